package Common;

/**
 * One price point of a product (from the quantity start on), or one item of a package's pricing
 */
public class TEPrice
{
    public int start;
    public double price;
    public String plucode;
}
