package Common;

import javax.swing.DefaultListModel;

/**
 * A package read from a file in the packages folder
 */
public class TEPackage
{
    public String code;
    public int priority;
    public double price;
    public DefaultListModel<TEPackageRule> rules;
    public DefaultListModel<TEPrice> prices;
}
