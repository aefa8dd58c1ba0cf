/*
 * Loads product templates, package deals and per-client cart files from XML on disk, and turns a
 * cart into a priced receipt. Product templates are read from the products folder into TEProduct
 * objects with orientation layers and quantity price points. At checkout the cart files for a
 * remote address are read. The first package in ascending priority order whose rules are all met
 * rewrites the cart's prices, sales tax is appended as an extra line, a receipt may be written,
 * and the cart files are moved to the prints folder. Package pricing uses up the rule quantities
 * of the chosen TEPackage in place, so applying the same package object again starts from the
 * already reduced quantities.
 */
package Common;

import Bamboo.Config;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;

public class CProducts {
    /**
     * Builds the product list by parsing each product folder's template; folders whose template
     * yields no name are left out rather than added as null entries.
     */
    public static DefaultListModel<TEProduct> getProducts() {
        DefaultListModel productPaths = CFile.loadProducts(Config.DEFAULT_PRODUCTS_FOLDER);
        DefaultListModel<TEProduct> productList = new DefaultListModel<>();

        for (int i = 0; i < productPaths.size(); i++) {
            // Each product folder holds its template under the fixed name teplate.xml, so this
            // path is what getProductData parses.
            TEProduct tp = getProductData(productPaths.get(i).toString()+"/teplate.xml");
            if (tp != null) {
                productList.addElement(tp);
            }
        }

        return productList;
    }

    /**
     * Returns null when no name element is found. Orientation blocks are optional, but once
     * present their width, height and each layer's numeric fields must parse as integers, or
     * Integer.parseInt throws NumberFormatException and the whole load fails.
     */
    public static TEProduct getProductData(String filepath) {
        String fileContents = CFile.getFileContents(filepath);
        
        // Start with some basic info to ensure this is actually a product...
        String productName = CXml.parseXMLString(fileContents, "name", 0);
        TEProduct tp = null;

        if (productName != null) {
            CLog.passiveLog("Found name: "+productName);
            
            // Instantiate our class
            tp = new TEProduct();

            // Start filling in actual info
            tp.name = productName;
            tp.icon = CXml.parseXMLString(fileContents, "icon", 0);
            tp.plucode = CXml.parseXMLString(fileContents, "plucode", 0);
            tp.productid = CXml.parseXMLString(fileContents, "productid", 0);

            // getPriceList returns an empty list when no quantity entry is found under the price
            // node.
            tp.price = getPriceList(CXml.parseXMLNode(fileContents, "price", 0));            

            // Go through each landscape layer
            String landscapedata = CXml.parseXMLNode(fileContents, "landscape", 0);
            if (landscapedata != null) {
                TEPAR landscape = new TEPAR();
                int layerlevel = 0;
                landscape.width = Integer.parseInt(CXml.parseXMLString(landscapedata, "width", 0));
                landscape.height = Integer.parseInt(CXml.parseXMLString(landscapedata, "height", 0));

                String layer = CXml.parseXMLNode(landscapedata, "layer", layerlevel);

                // A layer string shorter than two characters counts as no layer, the same test the
                // loop uses to stop.
                if (layer != null && (layer.length() > 1)) {
                    for (;;) {

                        // The index is passed along so layerFromXML can read the type and zindex
                        // attributes of this same layer element from the enclosing landscape data.
                        TEPLayer teplayer = layerFromXML(layer, landscapedata, layerlevel);
                        landscape.layer.add(teplayer);

                        layerlevel++;

                        // Look for the next layer.
                        layer = CXml.parseXMLNode(landscapedata, "layer", layerlevel);

                        if (layer == null || layer.length() < 2) {
                            break;
                        }

                        if (layerlevel > 99) { // at most 100 layers are read
                            break;
                        }
                    }
                }
                tp.landscape = landscape;
            }

            // Now the portrait layers
            String portraitdata = CXml.parseXMLNode(fileContents, "portrait", 0);
            if (portraitdata != null) {
                TEPAR portrait = new TEPAR();

                int layerlevel = 0;
                portrait.width = Integer.parseInt(CXml.parseXMLString(portraitdata, "width",
                        0));
                portrait.height = Integer.parseInt(CXml.parseXMLString(portraitdata, "height",
                        0));

                // Portrait layers follow the landscape rules: at most 100, stopping at the first
                // missing or too-short layer node.
                String layer = CXml.parseXMLNode(portraitdata, "layer", layerlevel);

                if (layer != null && (layer.length() > 1)) {
                    for (;;) {

                        TEPLayer teplayer = layerFromXML(layer, portraitdata, layerlevel);
                        portrait.layer.add(teplayer);
                        layerlevel++;

                        // Look for the next layer.
                        layer = CXml.parseXMLNode(portraitdata, "layer", layerlevel);

                        if (layer == null || layer.length() < 2) {
                            break;
                        }

                        if (layerlevel > 99) { // at most 100 layers are read
                            break;
                        }
                    }
                }
                tp.portrait = portrait;
            }
            // The product folder is the parent directory of the template file
            String[] split = filepath.split("/");

            // For products/cards/teplate.xml the split gives three parts and the folder is cards;
            // a path with no slash leaves productfolder unset.
            if (split.length > 1) {
                tp.productfolder = split[split.length-2];
            }

        } else {
            CLog.log("No Name Found.  XML: "+fileContents);
        }
        return tp;
    }

    /**
     * The preference value Not Set! means no folder was chosen, so the default prints folder is
     * used; the result of CXml.saveDataFile is returned.
     */
    public static boolean savePrintFile(TEPrint print) {
        String filename = print.printid+".xml";
        String xmlcontent = CXml.generatePrintXML(print);
        String saveFolderPref = CPrefs.getStringPref("printsfolder");
        String saveFolder = (saveFolderPref.equalsIgnoreCase("Not Set!")) ? Config.DEFAULT_PRINTS_FOLDER : saveFolderPref;
        return CXml.saveDataFile(saveFolder+"/"+filename, xmlcontent);
    }
    
    /**
     * Writes nothing and returns false when the file path does not normalize to a location
     * strictly inside the address's cart subfolder, for example when printid contains .. segments.
     */
    public static boolean saveCartFile(TEPrint print, String remoteAddress) {
        String filename = print.printid+".xml";
        String xmlcontent = CXml.generatePrintXML(print);
        String saveFolder = Config.DEFAULT_CART_FOLDER+"/"+remoteAddress;
        if (!isInsideFolder(saveFolder, saveFolder+"/"+filename)) {
            return false;
        }
        return CXml.saveDataFile(saveFolder+"/"+filename, xmlcontent);
    }

    /**
     * Matches by suffix of the folder path, so an id of 12 also matches a folder ending in 112.
     * The loop does not stop at a match, so the last matching folder in list order wins; the
     * result is null when none match.
     */
    public static TEProduct searchProductData(String productid) {
        DefaultListModel productPaths = CFile.loadProducts(Config.DEFAULT_PRODUCTS_FOLDER);
        TEProduct tp = null;

        
        for (int i = 0; i < productPaths.size(); i++) {
            
            if (productPaths.get(i).toString().endsWith(productid)) {
                tp = getProductData(productPaths.get(i).toString()+"/teplate.xml");
            }
        }
        
        return tp;
    }
    
    /**
     * Reads each file in the packages folder as one package and returns them sorted by ascending
     * priority, or null when the folder has no files. priority and packageprice must parse as
     * numbers or the call throws.
     */
    public static DefaultListModel getTEPackages() {
        DefaultListModel packagepaths = CFile.getFolderContents(Config.DEFAULT_PACKAGES_FOLDER);
        DefaultListModel<TEPackage> packages = new DefaultListModel<>();
        int i,j,k;
        
        if (packagepaths.size() > 0) {
            
            for (i = 0; i < packagepaths.size(); i++) {
                String rawxml = CFile.getFileContents(packagepaths.get(i).toString()).trim();
                
                TEPackage tp = new TEPackage();
                // One package per file.  Parse one by one.
                tp.code = CXml.parseXMLString(rawxml, "packagecode", 0);
                tp.priority = Integer.parseInt(CXml.parseXMLString(rawxml, "priority", 0));
                tp.price = Double.parseDouble(CXml.parseXMLString(rawxml, "packageprice", 0));
                
                // Look at the package rules
                String rules = CXml.parseXMLNode(rawxml, "rules", 0);
                j=0;
                
                DefaultListModel packagerules = new DefaultListModel();
                
                // Rules are read by index until a rule node is missing or empty, at most 50 per
                // package.
                do {
                    String items = CXml.parseXMLNode(rules, "rule", j);
                    
                    if (items == null || items.length() < 1) {
                        break;
                    }
                    
                    String qtystring = CXml.getXMLFieldAttribute(rules, "rule", j, "totalqty");
                    
                    int qty;
                    
                    // A rule without a totalqty attribute needs one matching item; zero or
                    // negative values are also raised to 1 below, so every stored rule quantity is
                    // at least 1.
                    if (qtystring == null) {
                        qty = 1;
                    } else {
                        qty = Integer.parseInt(qtystring);
                    }
                    
                    TEPackageRule tpr = new TEPackageRule();
                    
                    tpr.quantity = (qty < 1) ? 1:qty;
                    k = 0;

                    DefaultListModel plucodes = new DefaultListModel();
                    
                    // Up to 50 plucode entries are collected per rule; the first missing one ends
                    // the list.
                    do {
                        String plucode = CXml.parseXMLString(items, "plucode", k);
                        
                        if (plucode != null) {
                            plucodes.addElement(plucode);
                        } else {
                            break;
                        }
                        
                        k++;
                    } while (k < 50);
                    
                    // A rule with no plucodes ends rule parsing for this package, so any rules
                    // after it are dropped as well.
                    if (plucodes.size() < 1) {
                        break;
                    }
                    
                    tpr.plucodes = plucodes;
                    
                    packagerules.addElement(tpr);
                    j++;
                } while (j < 50);
                
                tp.rules = packagerules;   
                
                String pricing = CXml.parseXMLNode(rawxml, "pricing", 0);
                j=0;
                DefaultListModel packageprices = new DefaultListModel();

                // Each pricing item's text is an override unit price and its plucode attribute
                // names the code it applies to. At most 50 are read, and the text must parse as a
                // double.
                do {
                    String priceitem = CXml.parseXMLString(pricing, "item", j);
                    
                    if (priceitem == null) {
                        break;
                    }

                    TEPrice tprice = new TEPrice();
                    tprice.price = Double.parseDouble(priceitem);
                    tprice.plucode = CXml.getXMLFieldAttribute(pricing, "item", j, "plucode");

                    packageprices.addElement(tprice);
                    
                    j++;
                } while (j < 50);

                tp.prices = packageprices;
                
                packages.addElement(tp);
            }

            // Order by priority
            List<TEPackage> list = new ArrayList<>();
            for (i = 0; i < packages.size(); i++) { list.add(packages.get(i)); }

            Collections.sort(list, new Comparator<TEPackage>() {
                @Override
                public int compare(TEPackage tp1, TEPackage tp2){
                // Lower priority numbers sort first and so are tried first by applyPackages: for
                // priorities 1 and 3 the result is -2, placing priority 1 ahead.
                return tp1.priority-tp2.priority;
            }});

            packages.removeAllElements();

            for(TEPackage s : list){
                packages.addElement(s);
            }                        
            
        } else {
            packages = null;
        }
        
        return packages;
    }
                
    /**
     * Applies only the first package, in the given order, whose every rule is met by the cart
     * quantities. A package with no rules always qualifies, since zero rules met equals zero
     * rules. When none qualify, the original cart model is returned.
     */
    public static DefaultListModel applyPackages(DefaultListModel cartItems, DefaultListModel<TEPackage> packages) {
        DefaultListModel<TEPCartItem> newCart = new DefaultListModel<>();
        
        for (int i = 0; i < packages.size(); i++) {
            TEPackage tpack = packages.get(i);
            int numrules = tpack.rules.size();
            int rulesmet = 0;
        
            for (int j = 0; j < numrules; j++) {
                TEPackageRule rule = tpack.rules.get(j);
                // For a rule needing 3 with matching cart lines of quantity 2 and 1, qtymet is 3
                // and the rule counts as met.
                int qtymet = plucodeInCart(rule.plucodes, cartItems);

                if (qtymet >= rule.quantity) {
                    rulesmet++;
                }
            }
            
            if (rulesmet >= numrules) {
                // Rules have been met.  Apply this package to cartItems and we are done.
                // The packages are ordered by priority.
                newCart = applyPackagePricing(tpack, cartItems);
                
                break;
            }
        }
        
        // applyPackagePricing always adds the package line, so an empty result here means no
        // package was applied.
        if (newCart.isEmpty()) {
            // unable to apply packages due to not meeting rules.  Return the original item set back.
            newCart = cartItems;
        }
        
        return newCart;        
    }
    
    /**
     * Matching ignores case. An item is counted once per matching entry in plucodes, so a code
     * listed twice adds that item's quantity twice.
     */
    public static int plucodeInCart(DefaultListModel<String> plucodes, DefaultListModel<TEPCartItem> cartItems) {
        int qty = 0;
        
        for (int i=0; i < cartItems.size(); i++) {
            TEPCartItem item = cartItems.get(i);
            for (int j=0; j<plucodes.size();j++) {
                String plucode = plucodes.get(j);

                if (item.plucode.equalsIgnoreCase(plucode)) {
                    qty += item.quantity;
                }
            }
        }
        
        return qty;
    }
    
    public static boolean plucodeInRule(String plucode, TEPackageRule rule) {
        for (int i=0; i < rule.plucodes.size();i++) {
            String ruleplu = rule.plucodes.get(i);
            if (ruleplu.equalsIgnoreCase(plucode)) {
                return true;
            } 
        }
        return false;
    }
    
    /**
     * Builds the priced cart: one PACKAGE line at the package price, then free lines for units
     * covered by rules, then charged lines for the remaining units. Cart items and the package's
     * rule quantities are both changed in place as rules are used up.
     */
    public static DefaultListModel applyPackagePricing(TEPackage tpack, DefaultListModel cartItems) {
        DefaultListModel<TEPCartItem> newcart = new DefaultListModel<>();
        
        HashMap<String, Double> pricetable = getPricingMap(tpack.prices);
        DefaultListModel<TEPackageRule> trules = tpack.rules;
        int i, j;

        
        // The package line comes first with quantity 1, so its price enters the tax subtotal once.
        TEPCartItem packageitem = new TEPCartItem();
        packageitem.printid = "PACKAGE";
        packageitem.plucode = "PACKAGE";
        packageitem.imagepath = "package";
        packageitem.quantity = 1;
        packageitem.unitprice = tpack.price;
        newcart.addElement(packageitem);        

        for (j = 0; j < cartItems.size(); j++) {
            TEPCartItem item = (TEPCartItem)cartItems.get(j);
            // chargeqty counts the units of this item still to be charged while rules absorb the
            // rest.
            item.chargeqty = item.quantity;
            
            for (i = 0; i < trules.size(); i++) {
                // A rule at quantity 0 has been used up by earlier items and is skipped.
                if (plucodeInRule(item.plucode, trules.get(i)) && (trules.get(i).quantity != 0)) {
                    // Only part of the item fits this rule. For example, with item quantity 5 and
                    // rule quantity 2, a free copy of 2 is added, chargeqty becomes 3, the rule
                    // drops to 0 and later rules may take more.
                    if (item.chargeqty > trules.get(i).quantity) { // not all
                        TEPCartItem free = new TEPCartItem(item);
                        free.unitprice = 0.0;
                        free.quantity = trules.get(i).quantity;
                        item.chargeqty -= trules.get(i).quantity;
                        trules.get(i).quantity = 0;

                        newcart.addElement(free);
                        // The original item now stands only for the remaining units, so the
                        // charged copy made below carries the right quantity.
                        item.quantity = item.chargeqty;
                    } else if (item.chargeqty <= trules.get(i).quantity) { // all
                        item.unitprice = 0.0;
                        trules.get(i).quantity -= item.chargeqty;
                        item.chargeqty = 0;

                        newcart.addElement(item);
                        break;
                    }
                }
            }
            
            // Units not absorbed by any rule are charged at the package's override price for their
            // plucode when one exists, and otherwise at the item's own unit price.
            if (item.chargeqty > 0) {
                
                TEPCartItem tpi = new TEPCartItem(item);
                Double unitprice = pricetable.get(tpi.plucode);

                if (unitprice != null) {
                    tpi.unitprice = unitprice;
                }

                newcart.addElement(tpi);
            }
        }

        return newcart;
    }
    
    /**
     * If a plucode appears more than once, the later entry replaces the earlier one.
     */
    public static HashMap<String,Double> getPricingMap(DefaultListModel pricing) {
        HashMap<String,Double> map = new HashMap<>();
        
        for (int i = 0; i < pricing.size(); i++) {
            TEPrice price = (TEPrice)pricing.get(i);
            
            map.put(price.plucode, price.price);
        }
        
        return map;
    }
    
    /**
     * Turns each cart file for the address into a TEPCartItem; quantity and price must parse as
     * numbers, and every item is flagged as a product.
     */
    public static DefaultListModel getTEPCartItems(String remoteAddress) {
        DefaultListModel cartFiles = getCartItems(remoteAddress);
        DefaultListModel cartItems = new DefaultListModel();
        
        for (int i = 0; i < cartFiles.size(); i++) {
            String rawxml = CFile.getFileContents(cartFiles.get(i).toString()).trim();
            
            TEPCartItem tci = new TEPCartItem();
            tci.printid = CXml.parseXMLString(rawxml, "printid", 0);
            tci.plucode = CXml.parseXMLString(rawxml, "plucode", 0);
            tci.imagepath = CXml.parseXMLString(rawxml, "imagepath", 0);
            tci.quantity = Integer.parseInt(CXml.parseXMLString(rawxml, "quantity", 0));
            tci.unitprice = Double.parseDouble(CXml.parseXMLString(rawxml, "price", 0));
            tci.product = true;
            
            cartItems.addElement(tci);
        }
        
        return cartItems;
    }
    
    public static DefaultListModel getCartItems(String remoteAddress) {
        String cartFolder = Config.DEFAULT_CART_FOLDER+"/"+remoteAddress;
        return CFile.getFolderContents(cartFolder);
    }

    public static void deleteCartItems(String remoteAddress) {
        String cartFolder = Config.DEFAULT_CART_FOLDER+"/"+remoteAddress;
        CFile.deleteFolderContents(cartFolder);
    }

    /**
     * Does nothing when printid would make the path resolve outside the address's cart folder.
     */
    public static void deleteCartItem(String remoteAddress, String printid) {
        String cartFolder = Config.DEFAULT_CART_FOLDER+"/"+remoteAddress;
        String cartItem = cartFolder+"/"+printid+".xml";
        if (!isInsideFolder(cartFolder, cartItem)) {
            return;
        }
        CFile.deleteFile(cartItem);
    }

    /**
     * Both paths are made absolute and normalized before comparing, so .. segments are resolved.
     * The folder itself does not count as inside, and a path string the platform rejects counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            Path base = Paths.get(folder).toAbsolutePath().normalize();
            Path target = Paths.get(path).toAbsolutePath().normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }
    
    /**
     * Items are read before the cart files are moved. Packages and tax are applied to build the
     * receipt, and only then are the files moved to the prints folder, even when no receipt is
     * written.
     */
    public static void checkoutCartItems(String remoteAddress, String name) {
        String cartFolder = Config.DEFAULT_CART_FOLDER+"/"+remoteAddress;
        String destFolder = CPrefs.getStringPref("printsfolder");
        
        DefaultListModel cartItems = getTEPCartItems(remoteAddress);
        
        DefaultListModel packages = getTEPackages();
        
        // Apply packages
        DefaultListModel newCart = null;
        if (packages == null) {
            newCart = cartItems;
        } else {
            newCart = applyPackages(cartItems, packages);
        }
        
        // The salestax preference must be numeric; Double.valueOf throws on other text before
        // anything is written or moved.
        Double salesTax = Double.valueOf(CPrefs.getStringPref("salestax"));
        
        // Tax is added only for a positive rate and a nonempty cart.
        if (salesTax > 0 && newCart.size() > 0) {
            newCart = addTax(newCart, salesTax);
        }
        
        String receipt = CXml.generateTEPCartXML(newCart, name);
        // The name combines the current time in milliseconds with a four-character code from
        // CNetwork.generateCode, so two checkouts in the same millisecond get different names
        // whenever their codes differ.
        String filename = "Receipt-"+System.currentTimeMillis()+CNetwork.generateCode(4)+".xml";
        
        if(destFolder.equalsIgnoreCase("Not Set!")) {
            destFolder = Config.DEFAULT_PRINTS_FOLDER;
        } 
        
        if (CPrefs.getBooleanPref("printreceipt")) {
            CXml.saveDataFile(destFolder+"/"+filename, receipt);
        }
        
        CFile.moveFolderContents(cartFolder, destFolder);
    }
    
    /**
     * type and zindex come from attributes of the layerlevel-th layer element in the enclosing
     * data, while the position, size, filename and prompt come from that layer's own content.
     * zindex, startx, starty, width and height must be integers or parsing throws.
     */
    private static TEPLayer layerFromXML(String layer, String layerdata, int layerlevel) {
        TEPLayer teplayer = new TEPLayer();

        teplayer.type = CXml.getXMLFieldAttribute(layerdata, "layer", layerlevel,
                        "type");
        teplayer.zindex = Integer.parseInt(CXml.getXMLFieldAttribute(layerdata,
                        "layer", layerlevel, "zindex"));

        teplayer.startx = Integer.parseInt(CXml.parseXMLString(layer, "startx", 0));
        teplayer.starty = Integer.parseInt(CXml.parseXMLString(layer, "starty", 0));
        teplayer.width = Integer.parseInt(CXml.parseXMLString(layer, "width", 0));
        teplayer.height = Integer.parseInt(CXml.parseXMLString(layer, "height", 0));
        teplayer.filename = CXml.parseXMLString(layer, "filename", 0);
        teplayer.prompt = CXml.parseXMLString(layer, "prompt", 0);

        return teplayer;
    }
    
    /**
     * Each quantity element is one price point: its start attribute becomes start and its text
     * becomes price, and both must be numeric. At most 100 are read, and reading stops at the
     * first missing or too-short entry.
     */
    private static List<TEPrice> getPriceList(String xmlData) {
        CLog.passiveLog("XML PRICE: "+xmlData);
        
        List<TEPrice> priceList = new ArrayList<>();
        
        int pricelevel = 0;
        String pricepart = CXml.parseXMLNode(xmlData, "quantity", pricelevel);

        if (pricepart != null && (pricepart.length() > 1)) {
            for (;;) {

                TEPrice tprice = new TEPrice();

                tprice.start = Integer.parseInt(CXml.getXMLFieldAttribute(xmlData,
                                "quantity", pricelevel, "start"));
                tprice.price = Double.parseDouble(CXml.parseXMLString(xmlData, "quantity", pricelevel));
                
                priceList.add(tprice);
                
                pricelevel++;

                // Look for the next price point.
                pricepart = CXml.parseXMLNode(xmlData, "quantity", pricelevel);

                if (pricepart == null || pricepart.length() < 2) {
                    break;
                }

                if (pricelevel > 99) { // at most 100 price points are read
                    break;
                }
            }
        }        
        return priceList;
    }
    
    /**
     * Sums unitprice times quantity over all lines and appends one SALESTAX line holding rate
     * percent of that sum. For a subtotal of 40.00 and a rate of 8.25 the tax is 0.0825 × 40 =
     * 3.30. The passed model itself is changed and returned.
     */
    public static DefaultListModel<TEPCartItem> addTax(DefaultListModel<TEPCartItem> cartItems, Double salesTax) {
        Double subtotal = 0.0;
        for (int i=0; i<cartItems.size(); i++) {
            TEPCartItem item = cartItems.get(i);
            subtotal += item.unitprice * item.quantity;
        }

        // salesTax is a percentage, hence the division by 100.
        Double tax = (salesTax/100d)*subtotal;

        TEPCartItem taxItem = new TEPCartItem();
        taxItem.chargeqty = 1;
        taxItem.imagepath = "salestax";
        taxItem.plucode = "SALESTAX";
        taxItem.printid = "salestax";
        taxItem.quantity = 1;
        taxItem.unitprice = tax;

        cartItems.addElement(taxItem);
        return cartItems;
    }
}
