package Common;

import javax.swing.DefaultListModel;

/**
 * A package rule: this many units of any of these plucodes
 */
public class TEPackageRule
{
    public int quantity;
    public DefaultListModel<String> plucodes;
}
