/*
 * Tests the string-based XML helpers of CXml on a fixed product snippet. They cover the text of
 * the nth element, the inner markup of an element, attributes in double or single quotes, and null
 * for anything absent.
 */
package Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CXmlTest {
    private static final String XML = "<product><filename>a.png</filename><name>Mug &amp; Co</name>"
            + "<price><quantity start=\"1\">5.00</quantity><quantity start='5'>4.00</quantity></price>"
            + "<layer type=\"textbox\" zindex=\"2\"/></product>";

    @Test
    public void nthElementTextAndInnerXml() {
        // The index is zero-based, so 1 picks the second quantity, 4.00.
        assertEquals("4.00", CXml.parseXMLString(XML, "quantity", 1));
        assertEquals("<quantity start=\"1\">5.00</quantity><quantity start='5'>4.00</quantity>", CXml.parseXMLNode(XML, "price", 0));
        // A self-closing element has empty inner markup, not null.
        assertEquals("", CXml.parseXMLNode(XML, "layer", 0));
    }

    @Test
    public void attributesInEitherQuote() {
        assertEquals("1", CXml.getXMLFieldAttribute(XML, "quantity", 0, "start"));
        assertEquals("5", CXml.getXMLFieldAttribute(XML, "quantity", 1, "start"));
        assertEquals("2", CXml.getXMLFieldAttribute(XML, "layer", 0, "zindex"));
        assertNull(CXml.getXMLFieldAttribute(XML, "layer", 0, "index"));
    }

    @Test
    public void tagThatIsSuffixOfAnotherMatchesOnlyItself() {
        // The &amp; entity is decoded to &. filename also ends in name but is not counted, so
        // index 1 finds nothing.
        assertEquals("Mug & Co", CXml.parseXMLString(XML, "name", 0));
        assertNull(CXml.parseXMLString(XML, "name", 1));
    }

    @Test
    public void missingElementOrXmlGivesNull() {
        assertNull(CXml.parseXMLString(XML, "quantity", 2));
        assertNull(CXml.parseXMLString(XML, "icon", 0));
        assertNull(CXml.parseXMLNode(null, "price", 0));
        assertNull(CXml.getXMLFieldAttribute(XML, "icon", 0, "start"));
        // updateXMLFile returns null when the element to update is not there.
        assertNull(CXml.updateXMLFile("<data></data>", "marked", 0, "true"));
    }
}
