/*
 * Reads and writes small XML documents as plain text: lookups find an element's opening tag with a
 * regular expression and take everything up to the next matching closing tag, while the generators
 * build print, cart, registration and marked documents by appending escaped elements. A photo's
 * marked flag lives in an XML file beside it in the search folder, read by fileMarked. Only
 * getXMLDocument and serialize go through a DOM, the second to embed an adjust document inside a
 * print order.
 */
package Common;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class CXml
{

    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    /**
     * The n-th opening tag of this name (group 1 its attributes, group 2 "/" when it closes
     * itself), null when there is none
     */
    private static Matcher findElement(String xml, String tag, int n)
    {
        if (xml == null)
        {
            return null;
        }

        // The tag must be followed by whitespace, "/" or ">", so looking for marked does not hit
        // <markedby>; it does match <marked>, <marked a="1"> and <marked/>.
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*?)?(/?)>").matcher(xml);

        // n counts matches from 0 in document order, so n = 1 is the second element of this name.
        for (int i = 0; m.find(); i++)
        {
            if (i == n)
            {
                return m;
            }
        }
        return null;
    }

    /**
     * Inner XML of the n-th element of this name, null when there is none
     */
    public static String parseXMLNode(String xml, String tag, int n)
    {
        Matcher m = findElement(xml, tag, n);

        if (m == null)
        {
            return null;
        }
        if (!m.group(2).isEmpty())
        {
            return "";
        }

        // Example: <data><marked>true</marked></data> with tag marked and n 0 gives "true".
        int close = xml.indexOf("</" + tag + ">", m.end());
        return (close < 0) ? null : xml.substring(m.end(), close);
    }

    /**
     * Text of the n-th element of this name, null when there is none
     */
    public static String parseXMLString(String xml, String tag, int n)
    {
        String inner = parseXMLNode(xml, tag, n);
        return (inner == null) ? null : unescape(inner.trim());
    }

    /**
     * An attribute of the n-th element of this name, null when either is missing
     */
    public static String getXMLFieldAttribute(String xml, String tag, int n, String attribute)
    {
        Matcher m = findElement(xml, tag, n);

        if (m == null || m.group(1) == null)
        {
            return null;
        }

        // The lookbehind stops a longer name that ends in the attribute from matching: id does not
        // match data-id="7". Group 2 holds a double-quoted value, group 3 a single-quoted one.
        Matcher a = Pattern.compile("(?<![\\w:.-])" + Pattern.quote(attribute) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(m.group(1));

        if (!a.find())
        {
            return null;
        }
        return unescape(a.group(2) != null ? a.group(2) : a.group(3));
    }

    /**
     * The XML with the text of the n-th element of this name replaced, null when there is none
     */
    public static String updateXMLFile(String xml, String tag, int n, String value)
    {
        Matcher m = findElement(xml, tag, n);

        if (m == null || !m.group(2).isEmpty())
        {
            return null;
        }

        int close = xml.indexOf("</" + tag + ">", m.end());
        // Example: <data><marked>false</marked></data> with value true returns
        // <data><marked>true</marked></data>; the tags themselves are kept as found.
        return (close < 0) ? null : xml.substring(0, m.end()) + escape(value) + xml.substring(close);
    }

    /**
     * Replace the file with this text, making its folders; false when it could not be written
     */
    public static boolean saveDataFile(String path, String text)
    {
        try
        {
            File file = new File(path);
            // getAbsoluteFile gives a bare file name a parent folder, so mkdirs has something to
            // create; Files.write then creates or truncates the file.
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        catch (IOException ex)
        {
            CLog.logStackTrace(ex);
        }
        return false;
    }

    /**
     * DOM of the text, null when it does not parse
     */
    public static Document getXMLDocument(String text)
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        }
        catch (Exception ex)
        {
            CLog.log("Could not parse XML: " + ex.toString());
            return null;
        }
    }

    /**
     * Path of the XML file kept beside a photo of the search folder (DIR/NAME.jpg has DIR/NAME.xml)
     */
    public static String getAdjustXMLFilepath(String filepath)
    {
        // Example: with search folder S, events/IMG_1.jpg maps to S/events/IMG_1.xml; a path with
        // no folder gives S//IMG_1.xml.
        return CPrefs.getStringPref("searchfolder") + "/" + CSource.getFileDirectory(filepath) + "/" + CSource.getBaseName(filepath) + ".xml";
    }

    public static String generateMarkedXML(String marked)
    {
        return "<data><marked>" + escape(marked) + "</marked></data>";
    }

    public static boolean fileMarked(String filepath)
    {
        String xml = CSource.getPublicSource(getAdjustXMLFilepath(filepath));
        // A missing file gives null, so the lookup returns null and the photo counts as not
        // marked; the value is compared case-insensitively.
        return "true".equalsIgnoreCase(parseXMLString(xml, "marked", 0));
    }

    /**
     * One print order; its price is the unit price for the ordered quantity
     */
    public static String generatePrintXML(TEPrint print)
    {
        StringBuilder sb = new StringBuilder(XML_DECLARATION + "<print>\n");
        element(sb, "price", money(unitPrice(print.product.price, print.quantity)));
        element(sb, "printid", print.printid);
        element(sb, "plucode", print.product.plucode);
        element(sb, "productid", print.product.productid);
        element(sb, "productname", print.product.name);
        element(sb, "imagepath", print.imagepath);
        element(sb, "quantity", String.valueOf(print.quantity));
        element(sb, "text", print.text);
        element(sb, "textlayer", print.textlayerzindex);
        element(sb, "searchbase", print.searchBase);
        sb.append("<filepaths>\n");

        // A null file path list still writes an empty filepaths element.
        for (int i = 0; print.filepaths != null && i < print.filepaths.size(); i++)
        {
            element(sb, "filepath", print.filepaths.get(i).toString());
        }
        sb.append("</filepaths>\n");

        if (print.adjust != null)
        {
            // The adjust DOM is serialized without an XML declaration so it can sit inside the
            // print element.
            sb.append(serialize(print.adjust)).append("\n");
        }
        return sb.append("</print>\n").toString();
    }

    /**
     * The cart's lines and their total
     */
    public static String generateTEPCartXML(DefaultListModel cart, String name)
    {
        StringBuilder sb = new StringBuilder(XML_DECLARATION + "<cart>\n");
        element(sb, "name", name);
        double total = 0;

        for (int i = 0; i < cart.size(); i++)
        {
            // Every entry of the list model must be a TEPCartItem, or the cast throws.
            TEPCartItem item = (TEPCartItem) cart.get(i);
            sb.append("<item>\n");
            element(sb, "printid", item.printid);
            element(sb, "plucode", item.plucode);
            element(sb, "imagepath", item.imagepath);
            element(sb, "quantity", String.valueOf(item.quantity));
            element(sb, "unitprice", money(item.unitprice));
            sb.append("</item>\n");
            // Example: 2 at 1.50 and 1 at 3.00 give a total of 6.00.
            total += item.unitprice * item.quantity;
        }
        element(sb, "total", money(total));
        return sb.append("</cart>\n").toString();
    }

    public static String generateRegistrationXml(TEPReg reg)
    {
        StringBuilder sb = new StringBuilder(XML_DECLARATION + "<registration>\n");
        element(sb, "code", reg.code);
        element(sb, "email", reg.email);
        element(sb, "name", reg.name);
        element(sb, "lastname", reg.lastname);
        element(sb, "phone", reg.phone);
        element(sb, "postalcode", reg.postalcode);
        // The boolean is written as yes or no, not true or false.
        element(sb, "optin", reg.optin ? "yes" : "no");
        return sb.append("</registration>\n").toString();
    }

    /**
     * The price point with the largest start not above the quantity (the first one below them all)
     */
    private static double unitPrice(List<TEPrice> prices, int quantity)
    {
        TEPrice best = null;

        for (TEPrice tp : prices)
        {
            // Strictly greater keeps the first of two points with the same start. Example: points
            // starting at 1 (2.00) and 10 (1.50) give 1.50 for a quantity of 12 and 2.00 for 5.
            if (tp.start <= quantity && (best == null || tp.start > best.start))
            {
                best = tp;
            }
        }

        if (best == null)
        {
            // A quantity below every start, such as 0 here, falls back to the first point in the
            // list; no points at all give 0.
            return prices.isEmpty() ? 0 : prices.get(0).price;
        }
        return best.price;
    }

    private static String money(double value)
    {
        // Locale.US fixes the decimal point and two places: 6 becomes 6.00 on every system locale.
        return String.format(Locale.US, "%.2f", value);
    }

    private static void element(StringBuilder sb, String tag, String value)
    {
        // A null value gives an empty element, such as <text></text>.
        sb.append("<").append(tag).append(">").append(escape(value)).append("</").append(tag).append(">\n");
    }

    private static String serialize(Document document)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter sw = new StringWriter();
            transformer.transform(new DOMSource(document.getDocumentElement()), new StreamResult(sw));
            return sw.toString();
        }
        catch (Exception ex)
        {
            CLog.logStackTrace(ex);
            return "";
        }
    }

    private static String escape(String text)
    {
        if (text == null)
        {
            return "";
        }
        // The ampersand goes first so the & of the entities added after it is not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String text)
    {
        // &amp; is undone last, so &amp;lt; becomes the text &lt; and not <.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
