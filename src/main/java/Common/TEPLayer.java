package Common;

/**
 * One layer of a product template
 */
public class TEPLayer
{
    public String type;
    public int zindex;
    public int startx;
    public int starty;
    public int width;
    public int height;
    public String filename;
    public String prompt;
}
