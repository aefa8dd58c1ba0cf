/*
 * Drives the shop through the running server. One test prints a product straight to the prints
 * folder; the other fills a cart that takes a package price and sales tax, deletes from it and
 * checks out with a release code. Setup points the search and prints folders at new temporary
 * folders, turns on packages with 8.25 percent tax, writes the Mug-12 product and the TWO package,
 * and empties the cart, so each test starts from an empty cart.
 */
package Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Common.CPrefs;
import Common.CProductsTest;
import Common.CXml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

public class CartTest {
    private Path prints;

    @Before
    public void shop() throws Exception {
        Web.start();
        Path home = Paths.get(System.getProperty("user.home"));
        prints = Files.createTempDirectory(home, "prints");
        Path photos = Files.createTempDirectory(home, "photos");
        Files.write(photos.resolve("ABC_001.jpg"), new byte[0]);
        CPrefs.setStringPref("searchfolder", photos.toString());
        CPrefs.setStringPref("printsfolder", prints.toString());
        CPrefs.setStringPref("packages", "true");
        CPrefs.setStringPref("salestax", "8.25");
        CProductsTest.writeProduct();
        CProductsTest.clearPackages();
        CProductsTest.writePackage("TWO", 1, "20.00", 2);
        Web.get("/api/deleteCart/");
    }

    private String add(String photo) throws Exception {
        // Each call adds one Mug (product 12) under the search code ABC.
        return Web.get("/api/addtocart/?filepath=" + photo + "&productid=12&quantity=1&search=ABC").body;
    }

    @Test
    public void printWritesOneOrderPricedForItsQuantity() throws Exception {
        String page = Web.get("/search/?search=ABC").body;
        assertTrue(page.contains("onclick=\"printProduct("));
        // The product icon is served from the product folder named in the query.
        assertEquals(200, Web.get("/images/product/?file=icon.png&folder=Mug-12").code);

        // Quantity 5 reaches the price point that starts at 5, so the order is priced 10.00. The
        // text value arrives URL-decoded as "Hi there".
        assertEquals("OK", Web.get("/api/print/?filepath=ABC_001.jpg&productid=12&quantity=5&textvalue=Hi%20there&textlayer=2").body);
        File[] orders = prints.toFile().listFiles();
        assertEquals(1, orders.length);
        String order = new String(Files.readAllBytes(orders[0].toPath()));
        assertEquals("10.00", CXml.parseXMLString(order, "price", 0));
        assertEquals("Photo Mug", CXml.parseXMLString(order, "productname", 0));
        assertEquals("Hi there", CXml.parseXMLString(order, "text", 0));
        assertEquals("2", CXml.parseXMLString(order, "textlayer", 0));
    }

    @Test
    public void cartTakesPackageAndTaxDeletesAndChecksOut() throws Exception {
        CPrefs.setStringPref("shoppingcart", "true");
        CPrefs.setStringPref("printreceipt", "true");
        assertTrue(Web.get("/search/?search=ABC").body.contains("addProductToCart("));
        assertEquals("OK", add("ABC_001.jpg"));
        add("ABC_002.jpg");
        // Two MUGs meet TWO, so the cart is package 20.00 plus tax of 20.00 × 0.0825 = 1.65, a
        // total of 21.65. The lines are PACKAGE, the two items, then SALESTAX.
        String cart = Web.get("/api/getcart/").body;
        assertEquals("PACKAGE", CXml.parseXMLString(cart, "plucode", 0));
        assertEquals("SALESTAX", CXml.parseXMLString(cart, "plucode", 3));
        assertEquals("21.65", CXml.parseXMLString(cart, "total", 0));

        // printid 1 is the first MUG line after PACKAGE. Deleting it leaves one MUG and no
        // package: 12.00 + 0.99 tax = 12.99.
        Web.get("/api/deleteCartItem/?printid=" + CXml.parseXMLString(cart, "printid", 1));
        cart = Web.get("/api/getcart/").body;
        assertFalse(cart.contains("PACKAGE"));
        assertEquals("12.99", CXml.parseXMLString(cart, "total", 0));

        Web.get("/api/deleteCart/");
        assertEquals("0.00", CXml.parseXMLString(Web.get("/api/getcart/").body, "total", 0));

        add("ABC_001.jpg");
        // The release code must never appear in the search page.
        CPrefs.setStringPref("releasecode", "S3CRET");
        assertFalse(Web.get("/search/?search=ABC").body.contains("S3CRET"));
        // A wrong release code gets 403 and leaves the cart as it was.
        assertEquals(403, Web.get("/api/checkout/?cartname=Ann&releasecode=WRONG").code);
        assertEquals("12.99", CXml.parseXMLString(Web.get("/api/getcart/").body, "total", 0));
        Web.get("/api/checkout/?cartname=Ann&releasecode=S3CRET");
        assertEquals("0.00", CXml.parseXMLString(Web.get("/api/getcart/").body, "total", 0));
        // Checkout writes an order and a receipt whose name starts with Receipt-. The name test is
        // needed because listFiles returns the two files in no set order.
        File[] files = prints.toFile().listFiles();
        assertEquals(2, files.length);
        File receipt = files[0].getName().startsWith("Receipt-") ? files[0] : files[1];
        assertTrue(new String(Files.readAllBytes(receipt.toPath())).contains("<name>Ann</name>"));
    }
}
