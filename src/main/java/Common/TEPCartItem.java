/*
 * One shopping-cart line, with a constructor that copies another line field by field.
 */
package Common;

/**
 * One line of a shopping cart
 */
public class TEPCartItem
{
    public String printid;
    public String plucode;
    public String imagepath;
    public int quantity;
    public int chargeqty;
    public double unitprice;
    public boolean product;

    public TEPCartItem()
    {
    }

    /**
     * Copies all seven fields, so reassigning a field of the copy leaves item as it was.
     */
    public TEPCartItem(TEPCartItem item)
    {
        printid = item.printid;
        plucode = item.plucode;
        imagepath = item.imagepath;
        quantity = item.quantity;
        chargeqty = item.chargeqty;
        unitprice = item.unitprice;
        product = item.product;
    }
}
