package Common;

import javax.swing.DefaultListModel;

import org.w3c.dom.Document;

/**
 * One print order of a product of a photo
 */
public class TEPrint
{
    public String printid;
    public TEProduct product;
    public int quantity;
    public String imagepath;
    public String text;
    public String textlayerzindex;
    public Document adjust;
    public DefaultListModel filepaths;
    public String searchBase;
}
