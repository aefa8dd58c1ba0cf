/*
 * Tests CProducts: reading a product's teplate.xml into a TEProduct, loading package files ordered
 * by priority, and applying a package and sales tax to a cart. writeProduct, writePackage and
 * clearPackages are public static so CartTest can build the same product and packages. They write
 * into the default products and packages folders, so each test clears the packages first.
 */
package Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import Bamboo.Config;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.DefaultListModel;

import org.junit.Before;
import org.junit.Test;

public class CProductsTest {
    public static final Path PACKAGES = Paths.get(Config.DEFAULT_PACKAGES_FOLDER);

    // the README's product, in the folder Mug-12 of the products folder
    public static void writeProduct() throws Exception {
        // The folder name ends in -12, and searchProductData("12") finds this folder by that
        // number.
        Path folder = Files.createDirectories(Paths.get(Config.DEFAULT_PRODUCTS_FOLDER, "Mug-12"));
        try (InputStream is = CProductsTest.class.getResourceAsStream("/teplate.xml")) {
            Files.write(folder.resolve("teplate.xml"), is.readAllBytes());
        }
        // The icon is only three bytes, enough for the image route to have a file to serve.
        Files.write(folder.resolve("icon.png"), new byte[] {1, 2, 3});
    }

    // a package: totalqty MUGs for the price, further MUGs at 9.00
    public static void writePackage(String code, int priority, String price, int totalqty) throws Exception {
        Files.createDirectories(PACKAGES);
        // The rule lists OTHER and lower-case mug while cart lines use MUG. Because the tests
        // pass, rule plucodes match MUG without regard to case.
        Files.write(PACKAGES.resolve(code + ".xml"), ("<package><packagecode>" + code + "</packagecode><priority>" + priority
                + "</priority><packageprice>" + price + "</packageprice><rules><rule totalqty=\"" + totalqty
                + "\"><plucode>OTHER</plucode><plucode>mug</plucode></rule></rules><pricing><item plucode=\"MUG\">9.00</item>"
                + "</pricing></package>").getBytes());
    }

    public static void clearPackages() throws Exception {
        CFile.deleteFolderContents(PACKAGES.toString());
    }

    /**
     * Each argument becomes one MUG line at 12.00, with printid p0, p1 and so on.
     */
    private static DefaultListModel<TEPCartItem> cart(int... quantities) {
        DefaultListModel<TEPCartItem> cart = new DefaultListModel<>();
        for (int q : quantities) {
            TEPCartItem item = new TEPCartItem();
            item.printid = "p" + cart.size();
            item.plucode = "MUG";
            item.imagepath = "a.jpg";
            item.quantity = q;
            item.unitprice = 12.0;
            cart.addElement(item);
        }
        return cart;
    }

    @Before
    public void start() throws Exception {
        CPrefs.startPref(Config.PREF_LOC);
        // Packages from earlier tests are removed, so only the ones written here are loaded.
        clearPackages();
    }

    @Test
    public void productTemplateIsRead() throws Exception {
        writeProduct();
        TEProduct tp = CProducts.searchProductData("12");
        assertEquals("Photo Mug", tp.name);
        assertEquals("MUG", tp.plucode);
        assertEquals("Mug-12", tp.productfolder);
        assertEquals(2, tp.price.size());
        assertEquals(5, tp.price.get(1).start);
        assertEquals(10.0, tp.price.get(1).price, 0.001);
        assertEquals(1800, tp.landscape.width);
        assertEquals(2, tp.landscape.layer.size());
        TEPLayer text = tp.landscape.layer.get(1);
        assertEquals("textbox", text.type);
        assertEquals(2, text.zindex);
        assertEquals(1000, text.starty);
        assertEquals("Your message", text.prompt);
        assertEquals(1, tp.portrait.layer.size());

        // A template without a name element is rejected: getProductData returns null.
        Path other = Files.createDirectories(Paths.get(Config.DEFAULT_PRODUCTS_FOLDER, "NoName-13"));
        Files.write(other.resolve("teplate.xml"), "<product><filename>x</filename></product>".getBytes());
        assertNull(CProducts.getProductData(other.resolve("teplate.xml").toString()));
    }

    @Test
    public void lowestPriorityPackageWhoseRulesAreMetApplies() throws Exception {
        writePackage("TWO", 2, "20.00", 2);
        writePackage("THREE", 1, "25.00", 3);
        // THREE has the lower priority number and comes first, though it was written second.
        DefaultListModel packages = CProducts.getTEPackages();
        assertEquals("THREE", ((TEPackage) packages.get(0)).code);

        // Two MUGs meet TWO's rule of 2 but not THREE's rule of 3, so TWO applies. The first line
        // becomes PACKAGE at 20.00, and the next line is priced 0.
        DefaultListModel<TEPCartItem> two = CProducts.applyPackages(cart(1, 1), packages);
        assertEquals("PACKAGE", two.get(0).plucode);
        assertEquals(20.0, two.get(0).unitprice, 0.001);
        assertEquals(0.0, two.get(1).unitprice, 0.001);

        // Quantities 2 and 1 make 3 MUGs, which meets both rules. THREE, with priority 1, wins, so
        // the package price is 25.00.
        DefaultListModel<TEPCartItem> three = CProducts.applyPackages(cart(2, 1), CProducts.getTEPackages());
        assertEquals(25.0, three.get(0).unitprice, 0.001);
    }

    @Test
    public void unmetRulesLeaveTheCartAsItWas() throws Exception {
        writePackage("TWO", 1, "20.00", 2);
        DefaultListModel<TEPCartItem> one = cart(1);
        // With one MUG no rule is met, and the very same cart object comes back, not a copy.
        assertSame(one, CProducts.applyPackages(one, CProducts.getTEPackages()));
    }

    @Test
    public void unitsBeyondTheRuleTakeThePricingTableThenTax() throws Exception {
        writePackage("TWO", 1, "20.00", 2);
        // Three MUGs against a rule of 2 give three lines: PACKAGE, 2 units at 0, then the 1
        // leftover unit at the pricing table's 9.00.
        DefaultListModel<TEPCartItem> priced = CProducts.applyPackages(cart(3), CProducts.getTEPackages());
        assertEquals(3, priced.size());
        assertEquals(2, priced.get(1).quantity);
        assertEquals(0.0, priced.get(1).unitprice, 0.001);
        assertEquals(9.0, priced.get(2).unitprice, 0.001);
        assertEquals(1, priced.get(2).quantity);

        // a plucode the pricing table does not list keeps its own price beyond the rule
        DefaultListModel<TEPCartItem> other = cart(5);
        // With 5 OTHER units, 2 go into the package. The other 3 keep the cart price of 12.00,
        // because the pricing table lists only MUG.
        other.get(0).plucode = "OTHER";
        priced = CProducts.applyPackages(other, CProducts.getTEPackages());
        assertEquals(2, priced.get(1).quantity);
        assertEquals(3, priced.get(2).quantity);
        assertEquals(12.0, priced.get(2).unitprice, 0.001);

        // A tax of 8.25 percent on one 12.00 MUG is 12 × 0.0825 = 0.99, added as a SALESTAX line
        // after the item.
        DefaultListModel<TEPCartItem> taxed = CProducts.addTax(cart(1), 8.25);
        assertEquals("SALESTAX", taxed.get(1).plucode);
        assertEquals(0.99, taxed.get(1).unitprice, 0.001);
    }
}
