package Common;

import java.util.List;

/**
 * A product read from a product folder's teplate.xml
 */
public class TEProduct
{
    public String name;
    public String icon;
    public String plucode;
    public String productid;
    public String productfolder;
    public List<TEPrice> price;
    public TEPAR landscape;
    public TEPAR portrait;
}
