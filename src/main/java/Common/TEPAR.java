package Common;

import java.util.ArrayList;
import java.util.List;

/**
 * The landscape or portrait form of a product template and its layers
 */
public class TEPAR
{
    public int width;
    public int height;
    public List<TEPLayer> layer = new ArrayList<>();
}
