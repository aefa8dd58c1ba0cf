/*
 * Handles the shop's HTTP API, choosing one branch by the action taken from the request path and
 * answering with a plain "OK", an XML document, an error status, a script asset or a default page.
 * The print and addtocart branches build a TEPrint from request variables and the product lookup,
 * attach any adjustment XML stored beside the image, and hand it to CProducts to save. The cart
 * branches key everything on the client's remote address, so the same address always reads and
 * changes the same cart. Settings such as the search folder, sales tax and release code are read
 * from CPrefs on each request.
 */
package Site;

import Common.CDatabase;
import Common.CFile;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CProducts;
import Common.CSource;
import Common.CXml;
import Common.TEPReg;
import Common.TEPrint;
import Common.TEProduct;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.swing.DefaultListModel;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Api {    
    public static void go(Request request, Response response) {
        String data = null;
        InputStream asset;
        // The remote address is the cart key for every cart action; the search query is read for
        // every request but only addtocart uses it.
        String action = CNetwork.getAction(request.getPath());
        String remoteAddress = CNetwork.getRemoteAddress(request);
        String search = CNetwork.getQuery("search", request);
        if (action.equalsIgnoreCase("print")) {
            CLog.log("Got print request");
            String filepath = "(none)";
            try {
                // The filepath variable is URL-decoded here; UTF-8 is a charset every Java runtime
                // supports, so the catch is not expected to run, and filepath would then stay
                // "(none)".
                filepath = URLDecoder.decode(CNetwork.getVariable("filepath", request), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                CLog.logStackTrace(ex);
            }
            CLog.log("Print filepath: " + filepath);
            String productid = CNetwork.getVariable("productid", request);
            CLog.log("Print productid: " + productid);
            String quantity = CNetwork.getVariable("quantity", request);
            CLog.log("Print quantity: " + quantity);
	    String textvalue = CNetwork.getVariable("textvalue", request);
	    CLog.log("Print text value: " + textvalue);
	    String textlayer = CNetwork.getVariable("textlayer", request);
	    CLog.log("Print text layer: " + textlayer);
            TEProduct tp = CProducts.searchProductData(productid);
            TEPrint print = new TEPrint();
            print.product = tp;
            // The quantity must be a decimal integer string, because parseInt throws
            // NumberFormatException on anything else, including null, and the print is then never
            // saved.
            print.quantity = Integer.parseInt(quantity);
            print.imagepath = filepath;
            // The long and the string are joined as text, so a time of 1234 and a code "abcdefgh"
            // give the id "1234abcdefgh"; the millisecond prefix keeps ids roughly ordered, and
            // the random suffix separates two prints made in the same millisecond.
            print.printid = System.currentTimeMillis() + CNetwork.generateCode(8);
	    print.text = textvalue;
	    print.textlayerzindex = textlayer;

	    // The adjustment XML path is derived from the image path; when no such source exists,
	    // print.adjust stays unset.
	    String xmlpath = CXml.getAdjustXMLFilepath(filepath);
	    String adjustContents = CSource.getPublicSource(xmlpath);
	    if (adjustContents != null) {
		// The stored contents are wrapped in a single root element so they parse as one document
		// even when they hold several top-level elements.
		print.adjust = CXml.getXMLDocument("<wrap>" + adjustContents + "</wrap>");
	    }
			
            CProducts.savePrintFile(print);
            CNetwork.sendData(response, "OK", "text/html", 200);
        } else if (action.equalsIgnoreCase("addtocart")) {
            String filepath = "(none)";
            try {
                filepath = URLDecoder.decode(CNetwork.getVariable("filepath", request), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                CLog.logStackTrace(ex);
            }
            String productid = CNetwork.getVariable("productid", request);
            String quantity = CNetwork.getVariable("quantity", request);
	    String textvalue = CNetwork.getVariable("textvalue", request);
	    String textlayer = CNetwork.getVariable("textlayer", request);
			
            TEProduct tp = CProducts.searchProductData(productid);
            TEPrint print = new TEPrint();
            print.product = tp;
            print.quantity = Integer.parseInt(quantity);
            print.imagepath = filepath;
            print.printid = System.currentTimeMillis() + CNetwork.generateCode(8);
	    print.text = textvalue;
	    print.textlayerzindex = textlayer;

	    // When searchtoday is "true", searching is narrowed to the current date subfolder, and
	    // searchBase keeps that relative prefix: with a searchfolder of "/photos" and a date
	    // folder "D", searchPath becomes "/photos/D/" and searchBase becomes "D/".
	    String searchFolder = CPrefs.getStringPref("searchfolder") + "/";
	    String searchbase = "";
	    String searchPath = "";
	    if (CPrefs.getStringPref("searchtoday").equalsIgnoreCase("true")) {
		searchbase = CFile.currentDateFolder() + "/";
		searchPath = searchFolder + CFile.currentDateFolder() + "/";
	    } else {
		searchPath = searchFolder;
	    }

	    // File paths are only collected when the request carried a search query; otherwise
	    // filepaths and searchBase keep their defaults.
	    if (search != null) {
		print.filepaths = CFile.searchFolder(searchPath, search);
		print.searchBase = searchbase;
	    }

	    String xmlpath = CXml.getAdjustXMLFilepath(filepath);
	    String adjustContents = CSource.getPublicSource(xmlpath);
	    if (adjustContents != null) {
		// Here the stored root tags are renamed from data to adjust before parsing, unlike the
		// print branch, which wraps them instead.
		adjustContents = adjustContents.replaceAll("<data>","<adjust>");
		adjustContents = adjustContents.replaceAll("</data>","</adjust>");
		print.adjust = CXml.getXMLDocument(adjustContents);
	    }
			
            // The cart file is saved under the client's remote address, so clients sharing an
            // address share a cart.
            CProducts.saveCartFile(print, remoteAddress);
            CNetwork.sendData(response, "OK", "text/html", 200);
        } else if (action.equalsIgnoreCase("getcart")) {// Return parsed XML of current cart items
            DefaultListModel cartItems = CProducts.getTEPCartItems(remoteAddress);
            DefaultListModel packages = CProducts.getTEPackages();
            DefaultListModel newCart = null;
            // When no packages are defined, the raw cart items are used unchanged; otherwise
            // applyPackages builds the cart that is returned.
            if (packages == null) {
                newCart = cartItems;
            } else {
                newCart = CProducts.applyPackages(cartItems, packages);
            }
	    
	    // The salestax preference must parse as a double or valueOf throws; a value of "0" or an
	    // empty cart skips addTax.
	    Double salesTax = Double.valueOf(CPrefs.getStringPref("salestax"));
	    if (salesTax > 0 && newCart.size() > 0) {
		newCart = CProducts.addTax(newCart, salesTax);
	    }
            String resp = CXml.generateTEPCartXML(newCart, "");
            CNetwork.sendData(response, resp, "text/xml", 200);
        } else if (action.equalsIgnoreCase("deleteCart")) {
            CProducts.deleteCartItems(remoteAddress);
            CNetwork.sendData(response, "OK", "text/html", 200);
        } else if (action.equalsIgnoreCase("deleteCartItem")) {
            String printid = CNetwork.getVariable("printid", request);
            CProducts.deleteCartItem(remoteAddress, printid);
            CNetwork.sendData(response, "OK", "text/html", 200);
        } else if (action.equalsIgnoreCase("checkout")) {
            String name = CNetwork.getVariable("cartname", request);
            // The release code stays on the server: the checkout is refused unless it was typed
            String releasecode = CPrefs.getStringPref("releasecode");
            // The check only runs when a release code is configured, meaning it is longer than one
            // character and not "Not Set!"; when it runs, the submitted value must match exactly,
            // including case.
            if (releasecode.length() > 1 && !releasecode.equalsIgnoreCase("Not Set!") && !releasecode.equals(CNetwork.getVariable("releasecode", request))) {
                CNetwork.sendData(response, "The release code is not correct.", "text/plain", 403);
                return;
            }
            CProducts.checkoutCartItems(remoteAddress, name);
            CNetwork.sendData(response, "OK", "text/html", 200);
	} else if (action.equalsIgnoreCase("getEmail")) {
	    String code = CNetwork.getVariable("code", request);
	    // A missing code or one shorter than two characters is rejected with 400 before the
	    // registration lookup.
	    if (code == null || code.length() < 2) {
		CNetwork.sendData(response, "Invalid Code or Code Not Sent", "text/plain", 400);
	    } else {
		TEPReg tr = CDatabase.getRegistration(code);
		String rspxml = CXml.generateRegistrationXml(tr);
		CNetwork.sendData(response, rspxml, "text/xml", 200);
	    }
        } else if ((asset = CSource.getAssetInputStream(action.toLowerCase())) != null) {
            // inline JS
            CNetwork.sendFileStream(response, asset, "text/javascript", 200, true);
        } else {
            // Default Page
            data = CSource.getSiteSource("api.html") + CSource.getFooter();
            CNetwork.sendData(response, data, "text/html", 200);
        }
    }
}
