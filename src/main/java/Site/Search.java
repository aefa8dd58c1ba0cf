/*
 * Builds the HTML page for a search request, or a scanner page that feeds a scanned code back into
 * a search. go reads the search and view query values and finds matching files under the
 * configured search folder. It appends one box per file through imageBox, which chooses video or
 * image markup and records a random id for each box. Those ids later become a JavaScript array,
 * and when packages are enabled each image also gets product panels built from the shared product
 * list. Preferences decide the date scope, cart, timeout and video behaviour.
 */
package Site;

import Common.CFile;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CProducts;
import Common.CSource;
import Common.CXml;
import Common.TEPAR;
import Common.TEPLayer;
import Common.TEProduct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.DefaultListModel;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Search {

	/**
	 * Serves both the scan action and a plain search; the path's action decides which, and the
	 * search and view query values may each be null.
	 */
	public static void go(Request request, Response response) {	
    // One code is made per page and added as the v parameter to each image URL whose file has an
    // original, so all boxes on the page share it.
    String viewCode = CNetwork.generateCode( 8 );
    String action = CNetwork.getAction( request.getPath() );
    String search = CNetwork.getQuery( "search", request );
    String view = CNetwork.getQuery( "view", request );
    String data = null;
    String searchPath = null;
    if (action.equalsIgnoreCase( "scan" ) ) {
      // We are expecting a response from a scanner. If no search terms are provided
      // the return URL holds only [code]. If some are provided they are followed
      // by [code]
      data = CSource.getSiteSource( "header.html" );
      data += CSource.getSiteSource( "scan.html" );
      String returnURL;
      // With no terms the scanner's code becomes the whole search; otherwise it goes after a
      // comma, so search=red followed by a scan of 123 returns to search=red,123.
      if (search == null) returnURL = "/search/?search=[code]"; 
      else                returnURL = "/search/?search=" + search + ",[code]";
		  CNetwork.sendScan( response, data, returnURL, "text/html", 200 );
      return;
    } else {
      // A search has been requested.
      if (search == null) {
        // No search field was supplied, so send an error.
        ErrorPage.go(400, request, response);
        return;
      } else {
        // Perform the search
        search = search.trim();
        data = CSource.getSiteSource( "header.html" );
        data += CSource.getSiteSource( "working.html" );
       	// The searchfolder preference with a slash appended; it is also passed down so hasOriginal
       	// can be given full paths.
       	String searchFolder = CPrefs.getStringPref("searchfolder") + "/";
        String searchbase = "";
        // When searchtoday is true only today's date folder is searched, and searchbase holds that
        // folder name so each result can be prefixed into a path relative to searchFolder; for
        // searchFolder photos/ and date folder D, searchPath is photos/D/ and a returned name
        // a.jpg becomes D/a.jpg. Otherwise searchbase stays empty.
        if (CPrefs.getStringPref("searchtoday").equalsIgnoreCase( "true" )) {
          // We are only searching today
          searchbase = CFile.currentDateFolder() + "/";
          searchPath = searchFolder + CFile.currentDateFolder() + "/";
        } else {
          // We are searching all folders
          searchPath = searchFolder;
        }

        // Build up products if available
        boolean products = CPrefs.getStringPref( "packages" ).equalsIgnoreCase( "true" );
        // Stays null when packages are off; getImageContent uses that null to choose the layout
        // without product panels.
        DefaultListModel<TEProduct> productList = null;
        if (products) {
          // Embed the product data in hidden divs for the page's javascript
          productList = CProducts.getProducts();
          data += productInfo( productList );
          // Each product gets two hidden divs, one per orientation, holding textareas for its
          // textbox layers; ids join the orientation word and product id, for example
          // landscapebaseproductdata7.
          for (int i = 0; i < productList.size(); i++) {
            TEProduct tp = productList.getElementAt( i );
            data += "<div style=\"display: none;\" id=\"landscapebaseproductdata" + tp.productid + "\">";
            data += getTeparLayers( tp.landscape );
            data += "</div>";
            data += "<div style=\"display: none;\" id=\"portraitbaseproductdata" + tp.productid + "\">";
            data += getTeparLayers( tp.portrait );
            data += "</div>";           
          }
        }

        // Search for images based on our tag
        CLog.log( "Searching for " + search + " in " + searchPath );
        DefaultListModel images = CFile.searchFolder(searchPath, search);
        // Filled by imageBox with each box id in result order, turned into the page's imagelist
        // script, then emptied.
        DefaultListModel<String> imagelist = new DefaultListModel<String>();
        if (images.size() > 0) {
          // Each result gets searchbase in front before it becomes the file path used in URLs,
          // flags and the view match.
          for (int i = 0; i < images.size(); i++) data += imageBox( searchbase + images.getElementAt( i ), viewCode, searchFolder, search, view, productList, imagelist);
          // Must run after every imageBox call, since it reads the ids they added.
          data += scrollImages( imagelist );
          imagelist.clear();
          data += CSource.getSiteSource( "search.html" );
        } else data += CSource.getSiteSource( "search-no-results.html" );
        if (CPrefs.getStringPref( "shoppingcart" ).equalsIgnoreCase( "true" )) data += getCart();
        String timeout = CPrefs.getStringPref( "timeout" );
        // The timeout script is added only when the value is not 0, not empty and not the Not Set!
        // marker.
        if (!timeout.equalsIgnoreCase( "0" ) && timeout.length() > 0 && !timeout.equalsIgnoreCase("Not Set!")) data += setTimeout(timeout);
        String scanner = CNetwork.getHeader( request, "PhotoTouch-Scan" );
        // The Add Code tab appears only when the request carries the PhotoTouch-Scan header set to
        // yes, compared without regard to case.
        if (scanner != null && scanner.equalsIgnoreCase("yes")) data += addCode( search );
        data += CSource.getFooter();
        CNetwork.send( response, data, 200 );
      }
    }
  }

  /**
   * Wraps one result in an imgBox div; the random id it draws links the thumbnail, its flag label,
   * the full-screen view and the preview, and is added to imagelist as a side effect.
   */
  private static String imageBox(String filepath, String viewCode , String searchFolder, String search, String view, DefaultListModel<TEProduct> productList, DefaultListModel<String> imagelist) {
    int id = CFile.getRandomNumber();
		boolean marked = CXml.fileMarked( filepath );
		String s = "<div class=\"imgBox\">";
    String contentType = CSource.getContentType( filepath );
    // Any content type starting with video gets the video layout and everything else the image
    // layout; only the image layout receives the search terms, converted by jsString.
    if (contentType.startsWith( "video" )) s += getVideoContent(filepath, id, contentType, marked);
    else s += getImageContent( filepath, id, contentType, marked, viewCode, searchFolder, jsString( search ), view, productList );
		s += "</div>";
		// The id is recorded after the markup is built, so imagelist keeps the same order as the
		// boxes.
		imagelist.addElement( String.valueOf( id ) );
		return s;
	}
  
  /**
   * Builds the video thumbnail, its title box with flag, and a full-screen player; both video tags
   * use the same source and a poster named after the file with .jpg added.
   */
  private static String getVideoContent(String filepath, int id, String contentType, boolean marked) {
    String s = "";
    try {
      // Display the thumbnail icon
      s += "<video class=\"videoIcon\" onclick=\"";
      // With videofullscreen true the thumbnail click calls showvideo, otherwise showimage;
      // setVideo then runs with the same id in both cases.
      if (CPrefs.getStringPref( "videofullscreen" ).equalsIgnoreCase( "true" )) s += "showvideo";
      else s += "showimage";
      s += "(" + id + ");setVideo(" + id + ")\" poster=\"/images/image/" + URLEncoder.encode(CSource.getFilename( filepath ), "UTF-8" ) + ".jpg?filename=" + URLEncoder.encode( filepath, "UTF-8" ) + ".jpg\">";
      s += "<source src=\"/images/video/" + URLEncoder.encode(CSource.getFilename( filepath ), "UTF-8") + "?filename=";
			s += URLEncoder.encode( filepath, "UTF-8" );
			s += "\" type=\"" + contentType + "\">";
      s += "</video>";      
      // Display the title box
      s += "<div class=\"imagedata\"><div class=\"flaglabel\" id=\"icon" + id + "\">";
      // The flag shows the current mark and its click calls the opposite action, markImage or
      // unmarkImage, with the file path and box id.
      if (marked) s += "<img src=\"/images/flag-on.png\" class=\"flagimg\" onclick=\"unmarkImage('" + filepath + "','" + id + "')\">";
      else s += "<img src=\"/images/flag-off.png\" class=\"flagimg\" onclick=\"markImage('" + filepath + "','" + id + "')\">";
      s += "</div>";
      s += CSource.getFilename( filepath );
      s += "</div></div>";
      // Display full screen version
      s += "<div class=\"fullscreen\" id=\"" + id + "\">";
      // Closing pauses the full-screen video before hiding it.
      s += " <div class=\"fullscreenbutton\">\n" +
           "     <button class=\"buttonSmallLight\" onclick=\"pausevid(" + id + ");hideimage(" + id + ");\">CLOSE</button>\n" +
           " </div>";
      // Display video
      s += "<video class=\"fullscreenvideo\" id=\"video" + id + "\" controls poster=\"/images/image/" + URLEncoder.encode( CSource.getFilename( filepath ),"UTF-8" ) + ".jpg?filename=" + URLEncoder.encode( filepath, "UTF-8" ) + ".jpg\">";
      s += "<source src=\"/images/video/" + URLEncoder.encode( CSource.getFilename( filepath ),"UTF-8") + "?filename=";
			s += URLEncoder.encode( filepath, "UTF-8" );
			s += "\" type=\"" + contentType + "\">";
      s += "</video>";
      s += getMarked( filepath, id, marked );
    } catch (UnsupportedEncodingException ex) {
      CLog.logStackTrace( ex );
    }
    return s;
  }
  
  /**
   * Builds an image's thumbnail, title box, full-screen view, preview overlay and hidden path div;
   * search is written between single quotes in the edit and revert handlers, so it must already be
   * a jsString body.
   */
  private static String getImageContent(String filepath, int id, String contentType, boolean marked, String viewCode, String searchFolder, String search, String view, DefaultListModel<TEProduct> productList) {
    String s = "";
    try {
      // Display the thumbnail image
			s += "<img class=\"imgIcon\" style=\"image-orientation: from-image\" src=\"/images/image/" + URLEncoder.encode( CSource.getFilename( filepath ),"UTF-8") + "?filename=";
			s += URLEncoder.encode( filepath, "UTF-8" );
      // The v parameter is added only when an original exists for the file under searchFolder; the
      // same check guards the REVERT button and each later image URL.
      if (CFile.hasOriginal( searchFolder + filepath )) s += "&v=" + viewCode;
      s += "\" onclick=\"showimage(" + id + ")\">";
      // Display the title box
      s += "<div class=\"imagedata\"><div class=\"flaglabel\" id=\"icon" + id + "\">";
      if (marked) s += "<img src=\"/images/flag-on.png\" class=\"flagimg\" onclick=\"unmarkImage('" + filepath + "','" + id + "')\">";
      else s += "<img src=\"/images/flag-off.png\" class=\"flagimg\" onclick=\"markImage('" + filepath + "','" + id + "')\">";
      s += "</div>";
      s += CSource.getFilename( filepath );
      s += "</div></div>";
      // Display the packages    
      if (productList != null) {
        // products are available
        s += "<div class=\"fullscreen\" id=\"" + id + "\">";
        s += "<div class=\"fullscreenleft\">";
        s += " <div class=\"fullscreenbutton\">\n" +
             "     <button class=\"buttonSmallLight\" onclick=\"hideimage(" + id + ")\">CLOSE</button>\n";
        s += "     <button class=\"buttonSmallLight\" onclick=\"editimage(" + id + ",'" + search + "')\">EDIT</button>\n";
        if (CFile.hasOriginal( searchFolder + filepath )) {
          s += "<button class=\"buttonSmallLight\" onclick=\"revertimage(" + id + ",'" + search + "')\">REVERT</button>";
        }
        s += " </div>";
        s += "<div class=\"leftbutton\" onclick=\"previousimage(" + id + ")\" >&nbsp;</div>";
		    s += "<div class=\"rightbutton\" onclick=\"nextimage(" + id + ")\">&nbsp;</div>";
        s += "<img id=\"src" + id + "\" class=\"fullscreenimage\" src=\"/images/image/" + URLEncoder.encode( CSource.getFilename( filepath ),"UTF-8") + "?filename=";
			  s += URLEncoder.encode( filepath, "UTF-8" );
        if (CFile.hasOriginal( searchFolder + filepath )) s += "&v=" + viewCode;
        s += "\" onclick=\"showpreview(" + id + ")\">";
        s += getMarked( filepath, id, marked );
        s += "</div>";
        s += getPackages( id, productList, search );
        s += "</div>";
      } else {
        // products are not available
        s += "<div class=\"fullscreen\" id=\"" + id + "\">";
        s += " <div class=\"fullscreenbutton\">\n" +
             "     <button class=\"buttonSmallLight\" onclick=\"hideimage(" + id + ")\">CLOSE</button>\n";
        s += "     <button class=\"buttonSmallLight\" onclick=\"editimage(" + id + ",'" + search + "')\">EDIT</button>\n";
        if (CFile.hasOriginal( searchFolder + filepath )) {
          s += "<button class=\"buttonSmallLight\" onclick=\"revertimage(" + id + ",'" + search + "')\">REVERT</button>";
        }
        s += " </div>";
        s += "<div class=\"leftbutton\" onclick=\"previousimage(" + id + ")\" >&nbsp;</div>";
		    s += "<div class=\"rightbutton\" onclick=\"nextimage(" + id + ")\">&nbsp;</div>";
        s += "<img class=\"fullscreenimage\" src=\"/images/image/" + URLEncoder.encode( CSource.getFilename( filepath ),"UTF-8") + "?filename=";
			  s += URLEncoder.encode( filepath, "UTF-8" );
        if (CFile.hasOriginal( searchFolder + filepath )) s += "&v=" + viewCode;
        s += "\" onclick=\"showpreview(" + id + ")\">";
        s += getMarked( filepath, id, marked );
        s += "</div>";
      }
        
      // Add preview function
      s += "<div class=\"preview\" id=\"preview" + id + "\">";
      s += "<img class=\"previewImg\" src=\"/images/image/" + URLEncoder.encode( CSource.getFilename( filepath ),"UTF-8") + "?filename=";
			s += URLEncoder.encode( filepath, "UTF-8" );
      if (CFile.hasOriginal( searchFolder + filepath )) s += "&v=" + viewCode;
      s += "\" onclick=\"hidepreview(" + id + ")\">";
      s += "</div>";
      s += "<div class=\"preview\" id=\"cartpreview\">";
      s += "<img class=\"previewImg\" id=\"cartpreviewimg\" src=\"\" onclick=\"hidecartpreview()\">";
      s += "</div>";
      // The URL-encoded path is kept in a hidden div keyed by the box id.
      s += "<div style=\"display: none;\" id=\"filepath" + id +"\">" + URLEncoder.encode( filepath, "UTF-8" ) + "</div>";      
      // When the view value names this file, compared without regard to case, a script opens its
      // full-screen view on load; a null view matches nothing.
      if(filepath.equalsIgnoreCase(view)) s += addView(id);
    } catch (UnsupportedEncodingException ex) {
      CLog.logStackTrace( ex );
    }
    return s;
  }
  
  /**
   * Same flag markup as the title box but with the fullscreenflagimg class and a full prefix on
   * the label id, so the thumbnail flag (icon prefix) and the full-screen flag stay distinct.
   */
  private static String getMarked(String filepath, int id, boolean marked) {
    String s ="";
      s += "<div class=\"fullscreenimagedata\"><div class=\"flaglabel\" id=\"full" + id + "\">";
      if (marked) s += "<img src=\"/images/flag-on.png\" class=\"fullscreenflagimg\" onclick=\"unmarkImage('" + filepath + "','" + id + "')\">";
      else s += "<img src=\"/images/flag-off.png\" class=\"fullscreenflagimg\" onclick=\"markImage('" + filepath + "','" + id + "')\">";
      s += "</div>";
      s += CSource.getFilename( filepath );
      s += "</div>";
    return s;
  }

  // search is already written as a JavaScript string body
  private static String getPackages(int id, DefaultListModel<TEProduct> productList, String search) {
    // The pattern gives two decimals and at least one integer digit, so 5 prints as 5.00 and 0.5
    // as 0.50.
    NumberFormat priceFormatter = new DecimalFormat("#0.00");
    String s = "";
    try {
      s+= "<div class=\"fullscreenright\">";      
      // Each product first gets a button in the visible packagesBox, then a hidden tools panel
      // that displayProductTools reveals.
      if (productList != null && productList.size() > 0) {
        s += "<div class=\"packagesBox\" id=\"productsbox" + id + "\">";
        for (int i = 0; i < productList.size(); i++) {
          TEProduct tp = productList.getElementAt( i );
          // With the shopping cart on, buttons show the first price entry; otherwise only the icon
          // and name.
          if (CPrefs.getStringPref( "shoppingcart" ).equalsIgnoreCase( "true" )) {
            s += "<div class=\"shoppingButton\" onclick=\"displayProductTools('" + id + "','" + tp.productid + "');\">";
            s += "<img class=\"productButtonIcon\" src=\"/images/product/?file=" + URLEncoder.encode( tp.icon,"UTF-8" ) + "&folder=" + URLEncoder.encode( tp.productfolder,"UTF-8" ) + "\">";
            s += "<div class=\"shoppingButtonName\">" + tp.name + "</div>";
            s += "<div class=\"shoppingButtonPrice\">$" + priceFormatter.format( tp.price.get(0).price ) + "</div>";
            s += "</div>";
          } else {
            s += "<div class=\"productButton\" onclick=\"displayProductTools('" + id + "','" + tp.productid + "');\">";
            s += "<img class=\"productButtonIcon\" src=\"/images/product/?file=" + URLEncoder.encode( tp.icon,"UTF-8" ) + "&folder=" + URLEncoder.encode( tp.productfolder,"UTF-8" ) + "\">";
            s += "<div class=\"productName\">" + tp.name + "</div>";
            s += "</div>";
          }
        }
        s += "</div>";

        for (int i = 0; i < productList.size(); i++) {
          TEProduct tp = productList.getElementAt( i );
          // Ids join the box id and product id with no separator, so box 42 and product 7 give
          // producttools427.
          s += "<div class=\"packagesBox\" style=\"display: none;\" id=\"producttools" + id + tp.productid + "\">";
          s += "<div class=\"productToolTitle\">";
          s += "<img class=\"productButtonIcon\" src=\"/images/product/?file=" + URLEncoder.encode( tp.icon,"UTF-8" ) + "&folder=" + URLEncoder.encode( tp.productfolder,"UTF-8" ) + "\">";
          s += tp.name;
          s += "</div>";
          s += "<div id=\"productoptions" + id + tp.productid + "\"></div>";
          s += "<div>";
          s += "<div class=\"buttonRound\" onclick=\"decqty('" + id + tp.productid + "')\">-</div>";
          s += "<div class=\"quantityBox\" id=\"quantity" + id + tp.productid + "\">1</div>";
          s += "<div class=\"buttonRound\" onclick=\"incqty('" + id + tp.productid + "')\">+</div>";
          // In cart mode the quantity row also shows the price and a subtotal slot, and the panel
          // adds to the cart; otherwise it offers Print. Both branches close the quantity row and
          // then the panel.
          if (CPrefs.getStringPref( "shoppingcart" ).equalsIgnoreCase("true")) {
            s += "<span class=\"productInfo\">";
            s += " @ $<span id=\"price" + id + tp.productid + "\">";
            s += priceFormatter.format( tp.price.get( 0 ).price );
            s += "</span></span>";
            s += "</div>";
            s += "<div class=\"productToolTitle\">";
            s += "Subtotal: $";
            s += "<span id=\"subtotal" + id + tp.productid + "\"></span>";
            s += "</div>";
            s += "<div class=\"shoppingToolButton\" onclick=\"addProductToCart('" + id + "','" + tp.productid + "','" + search +"')\">Add to Cart</div>";
            s += "<div class=\"productToolButton\" onclick=\"closeProductTools('" + id + "','" + tp.productid + "')\">Cancel</div>";
            s += "</div>";
            // Runs decqty once for this panel as soon as the script is parsed.
            s += "<script type=\"text/JavaScript\">decqty('" + id + tp.productid + "')</script>";
          } else {
            s += "</div>";
            s += "<div class=\"productToolButton\" onclick=\"printProduct('" + id + "','" + tp.productid + "')\">Print</div>";
            s += "<div class=\"productToolButton\" onclick=\"closeProductTools('" + id + "','" + tp.productid + "')\">Cancel</div>";
            s += "</div>";
          }
        }
      } else s += "There are no packages available";
      s += "</div>";
    } catch (Exception e) {
      CLog.logStackTrace( e );
    }
    return s;
  }
  
  /**
   * The timeout preference is placed in the call unquoted, as given.
   */
  private static String setTimeout(String timeout) {
    return "<script type=\"text/JavaScript\">startTimeout(" + timeout + ");</script>";
  }
  
  /**
   * Only layers of type textbox, matched without regard to case, produce markup; each becomes a
   * prompt title and a textarea named layer plus the layer's zindex.
   */
  private static String getTeparLayers(TEPAR tepar) {
    String data = "";
    for (int j = 0; j < tepar.layer.size(); j++) {
      TEPLayer teplayer = tepar.layer.get( j );
      if (teplayer.type.equalsIgnoreCase("textbox")) {
        data += "<div class=\"productlayer\">";
        data += "<div class=\"layertitle\">" + teplayer.prompt + "</div>";        
        data += "<textarea class=\"layertextarea\" name=\"layer" + teplayer.zindex + "\"></textarea>";
        data += "</div>";
      } 
    }
    return data;
  }

  /**
   * Fills the CHECKOUTCONFIRMATION placeholder of cart.html with the checkout prompt.
   */
  private static String getCart() {
		String data = CSource.getSiteSource( "cart.html" );
    // By default cartname is a hidden empty field; with collectname set it becomes a visible name
    // input instead.
    String content = "Are sure you want to checkout?<input type=\"hidden\" name=\"cartname\" id=\"cartname\" value=\"\">";
    if (CPrefs.getBooleanPref("collectname")) {
      content = "Please enter your name to complete the checkout process:<br>&nbsp;<br>\n" +
        "            <input type=\"text\" class=\"searchField\" name=\"cartname\" id=\"cartname\" placeholder=\"Name\">";
    }
    // Release code fields are added only when releasecode is longer than one character and not the
    // Not Set! marker, so a one-character code shows nothing.
    if (CPrefs.getStringPref( "releasecode" ).length() > 1 && !CPrefs.getStringPref( "releasecode" ).equalsIgnoreCase( "Not Set!" )) {
			content += "<div class=\"messageTextSmall\">Release Code Required (Please see staff for assistance):</div>\n";
			content += "<input type=\"text\" class=\"textFieldSmall\" name=\"releasecode\" id=\"releasecode\" placeholder=\"Release Code\">";
		}
    data = SiteWorker.replaceContent( "CHECKOUTCONFIRMATION", content, data );
    return data;
  }

  /**
   * Emits one hidden div per product keyed by its plucode, holding the product id, name and first
   * price as child tags; the price is written unformatted, unlike on the package buttons, and an
   * empty or null list gives an empty string.
   */
  private static String productInfo(DefaultListModel<TEProduct> productList) {
    String s = "";
    if (productList != null && productList.size() > 0) {
      for (int i = 0; i < productList.size(); i++) {
        TEProduct tp = productList.getElementAt( i );
        s += "<div style=\"display: none;\" id=\"productinfo" + tp.plucode + "\">";
        s += "<productid>" + tp.productid + "</productid>";
        s += "<productname>" + tp.name + "</productname>";
        s += "<productprice>" + tp.price.get( 0 ).price + "</productprice>";
        s += "</div>";
      }
    }
		return s;
  }

  /**
   * Opens the given box's full-screen view as soon as the script is parsed.
   */
  private static String addView(int id) {
     String s = "<script language=\"javascript\">";
     s += "showimage(" + id + ");";
     s += "</script>";
     return s;
   }

  /**
   * Ids 12 and 34 give var imagelist = ["12","34"]; an empty or null list gives no script at all.
   */
  private static String scrollImages(DefaultListModel<String> imagelist) {
		String s = "";
		if (imagelist != null && imagelist.size() > 0) {
			s += "<script>\n";
			s += "var imagelist = [";
			for (int i = 0; i < imagelist.size(); i++)	{
				s += "\"" + imagelist.elementAt( i ) + "\"";
				if (i < imagelist.size() - 1) s += ",";
			}
			s += "];\n";
			s += "</script>\n";
		}
		return s;
	}
  
  /**
   * Links back to the scan action carrying the current terms, so the next scanned code is appended
   * to them.
   */
  private static String addCode(String code) {
    String s = "";
    s += "<div class=\"addCodeTab\" onclick=\"window.location='/search/scan/?search=" + jsString( code ) + "'\">";
    s += "Add Code";
    s += "</div>";
    return s;   
  }

  // Writes a value as the body of a quoted JavaScript string inside an HTML attribute
  private static String jsString(String value) {
    if (value == null) return "null";
    StringBuilder sb = new StringBuilder();
    for (char c : value.toCharArray()) {
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == ',' || c == '.' || c == '-' || c == '_' || c == ' ') sb.append( c );
      else sb.append( String.format( "\\u%04x", (int) c ) );
    }
    return sb.toString();
  }
}
