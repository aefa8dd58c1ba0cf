/*
 * Runs a registration web flow: one entry point reads the action from the request path, then
 * either renders an HTML form built from a template and boolean preferences, returns a scanning or
 * closing page, or stores a submitted registration. Submitted multipart parts are copied into one
 * TEPReg, appended as a CSV row and then inserted or updated in the database, and the reply page
 * redirects back after a delay. Pages built here are the shared header, a body and the footer,
 * joined in that order and sent with status 200. Stored values placed into form templates pass
 * through escapeHtml, and CSV values through csvField.
 */
package Site;

import Bamboo.Config;

import Common.CDatabase;
import Common.CFile;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CSource;
import Common.TEPReg;

import java.io.File;

import org.simpleframework.http.Path;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Registration {

   // dispatches on the action in the path: shows the registration, update and scan pages,
   // and saves submitted registrations to the CSV file and database
   public static void go(Request request, Response response) {
      String data = null;
      String action = CNetwork.getAction(request.getPath());
      String code = CNetwork.getQuery("code", request);
      // The scan flag is true only when this header equals "yes" in any case; a missing header
      // gives false.
      String scanheader = CNetwork.getHeader(request, "PhotoTouch-Scan");
      TEPReg reg = new TEPReg();
      Path path = request.getPath();
      // The controller tells the Tepsregistration route apart from the plain one; it is compared
      // case-insensitively when choosing the redirect and the form's submit path.
      String controller = CNetwork.getController(path);
      boolean scan = (scanheader == null) ? false : scanheader.equalsIgnoreCase("yes");

      // A path with no action falls to the default branch, which shows a blank form with the code
      // query prefilled.
      if (action == null)
         action = "default";

      // Lowercasing lets "Save" or "SAVE" match the lowercase case labels.
      action = action.toLowerCase();

      // The header is loaded before the switch so each branch only appends its body; the
      // updateform branch drops it when no registration is found.
      data = CSource.getSiteSource("regheader.html");
      switch (action) {
      case "save":	// saving their registration
         try {
            reg.code = request.getPart("code").getContent();
            reg.email = request.getPart("email").getContent();
            // The firstname part is used only when longer than one character. For example, "J" has
            // length 1, so the value of the "name" part is used instead.
            reg.name = (request.getPart("firstname").getContent().length() > 1) ? request.getPart("firstname").getContent() : request.getPart("name").getContent();
            reg.lastname = request.getPart("lastname").getContent();
            reg.phone = request.getPart("phone").getContent();
            reg.postalcode = request.getPart("postalcode").getContent();
            // An unchecked or absent optin part gives false; only "yes" in any case gives true.
            reg.optin = (request.getPart("optin") != null) && request.getPart("optin").getContent().equalsIgnoreCase("yes");
            // The CSV row is written before the database insert, so a failing insert still leaves
            // the row in the file while the user sees the error message.
            saveRegistrationToCSV(reg);
            saveRegistrationToDB(reg);
            data += "<div class=\"formbox\">\n" +
               "    <div class=\"formrow\">\n" +
               "        <div class=\"formtitle\">\n" +
               "            You are registered!\n" +
               "        </div>\n" +
               "    </div></div><br>";
         } catch (Exception ex) {
            CLog.log(ex.toString());
            CLog.logStackTrace(ex);
            data += "<div class=\"formbox\">\n" +
               "    <div class=\"formrow\">\n" +
               "        <div class=\"formtitle\">\n" +
               "            There was an error saving your registration data.  Please try again.\n" +
               "        </div>\n" +
               "    </div></div><br>";
         }
         // Tepsregistration submissions go to the close page with the shorter delay; others return
         // to the form.
         if(controller.equalsIgnoreCase("Tepsregistration"))
            data += SiteWorker.redirect("/registration/close", 3000);
         else
           data += SiteWorker.redirect("/registration", 5000);
         data += CSource.getFooter();
         CNetwork.send(response, data, 200);
         break;

      case "scan":	// Scan for code
         data += "<div>scanning</div>"
                 + "<div class=\"finishText\">\n"
                 + "     <button class=\"buttonLight\" onclick=\"window.location='/registration'\">Cancel</button>\n"
                 + " </div>";
         data += CSource.getFooter();
         // The return path leads back to the default branch, which reads the code query parameter
         // to prefill the form.
         String returnURL = "/registration/?code=[code]";
         CNetwork.sendScan(response, data, returnURL, "text/html", 200);
         break;
      case "close":
         data += "<div>Closing window...</div>"
                 + "<div class=\"finishText\">\n"
                 + "     <button class=\"buttonLight\" onclick=\"self.close();\">Close</button>\n"
                 + " </div>";
         data += CSource.getFooter();               
         CNetwork.sendClose(response, data, "text/html", 200);
         break;
      case "scanupdate":	// Scan for code
         data += "<div>scanning</div>"
                 + "<div class=\"finishText\">\n"
                 + "     <button class=\"buttonLight\" onclick=\"window.location='/registration/update/'\">Cancel</button>\n"
                 + " </div>";
         data += CSource.getFooter();
         // After scanning, updateform looks up the stored registration by this code.
         String updateReturnURL = "/registration/updateform/?code=[code]";
         CNetwork.sendScan(response, data, updateReturnURL, "text/html", 200);
         break;
      case "update":
            // The scan flag only switches the scan button between shown and hidden on the update
            // search page.
            data += getScanForm(scan);
            data += CSource.getFooter();               
            CNetwork.send(response, data, 200);
            break;
      case "saveupdate":
         try {
            reg.code = request.getPart("code").getContent();
            reg.email = request.getPart("email").getContent();
            // The update form sends a single "name" field, and no postalcode is read, so the CSV
            // row gets whatever value TEPReg starts with there.
            reg.name = request.getPart("name").getContent();
            reg.lastname = request.getPart("lastname").getContent();
            reg.phone = request.getPart("phone").getContent();
            reg.optin = (request.getPart("optin") != null) && request.getPart("optin").getContent().equalsIgnoreCase("yes");
            saveRegistrationToCSV(reg);
            // Unlike save, this updates the existing database row rather than inserting a new one.
            updateRegistrationToDB(reg);
            data += "<div class=\"formbox\">\n"
                    + "    <div class=\"formrow\">\n"
                    + "        <div class=\"formtitle\">\n"
                    + "            Registration Updated!\n"
                    + "        </div>\n"
                    + "    </div></div><br>";
         } catch (Exception ex) {
            CLog.log(ex.toString());
            CLog.logStackTrace(ex);
            data += "<div class=\"formbox\">\n"
                    + "    <div class=\"formrow\">\n"
                    + "        <div class=\"formtitle\">\n"
                    + "            There was an error saving your registration data.  Please try again.\n"
                    + "        </div>\n"
                    + "    </div></div><br>";
         }
         data += SiteWorker.redirect("/registration/update", 5000);
         data += CSource.getFooter();               
         CNetwork.send(response, data, 200);
         break;
      case "updateform":
         reg = CDatabase.getRegistration(code);
         // A lookup that finds nothing is detected by a null code; the error page is sent and the
         // method returns before any body is sent.
         if (reg.code == null) {
            ErrorPage.go(444, request, response);
            return;
         }
         data += getUpdateRegForm(reg);
         data += CSource.getFooter();               
         CNetwork.send(response, data, 200);
         break;
            
      default:
         // The code comes from the query string and may be null; getRegForm turns null into an
         // empty string.
         reg.code = code;
         data += getRegForm(reg, scan, controller.equalsIgnoreCase("Tepsregistration"));
         data += CSource.getFooter();               
         CNetwork.send(response, data, 200);
      }

   }

   // get the template and substitute in the data
   private static String getRegForm(TEPReg reg, boolean scan, boolean tepsreg) {
      boolean emailview = CPrefs.getBooleanPref("regemail");
      boolean emailrequired = CPrefs.getBooleanPref("regemailreq");
      boolean phoneview = CPrefs.getBooleanPref("regphone");
      boolean phonerequired = CPrefs.getBooleanPref("regphonereq");
      boolean nameview = CPrefs.getBooleanPref("regname");
      boolean namerequired = CPrefs.getBooleanPref("regnamereq");
      // When regfirstlast is on, it wins over regname: the first/last block is shown and the
      // single-name block hidden.
      boolean namelast = CPrefs.getBooleanPref("regfirstlast");
      boolean optinview = CPrefs.getBooleanPref("optin");
      boolean optinreq = CPrefs.getBooleanPref("optinreq");
      String optintext = CPrefs.getStringPref("optintext");
      boolean postalcodeview = CPrefs.getBooleanPref("postalcode");
      boolean postalcodereq = CPrefs.getBooleanPref("postalcodereq");

      String formdata = CSource.getSiteSource("registration.html");

      // Null becomes empty so the code field is blank rather than filled by escapeHtml's null
      // result.
      if (reg.code == null) {
         reg.code = "";
      }
      formdata = SiteWorker.replaceContent("codevalue", escapeHtml(reg.code), formdata);

      // Rewrites the form's submit path so a Tepsregistration form posts back to its own
      // controller.
      if(tepsreg) {formdata = formdata.replace("/registration/save/", "/tepsregistration/save/");}
      
      String scanview = "none;";
      if (scan) {
         scanview = "inline-block;";
      }
      formdata = SiteWorker.replaceContent("scanview", scanview, formdata);
      formdata = SiteWorker.replaceContent("emailview", emailview ? "block;" : "none;", formdata);
      formdata = SiteWorker.replaceContent("phoneview", phoneview ? "block;" : "none;", formdata);
      // Precedence is namelast, then nameview, then both blocks hidden; the two placeholders are
      // always filled with opposite or hidden values so neither is left unreplaced.
      if (namelast) {
         formdata = SiteWorker.replaceContent("namelastview", "block;", formdata);
         formdata = SiteWorker.replaceContent("nameview", "none;", formdata);
      } else if (nameview) {
         formdata = SiteWorker.replaceContent("nameview", "block;", formdata);
         formdata = SiteWorker.replaceContent("namelastview", "none;", formdata);

      } else {
         formdata = SiteWorker.replaceContent("nameview", "none;", formdata);
         formdata = SiteWorker.replaceContent("namelastview", "none;", formdata);
      }

      // Required flags go into the template as the text "true" or "false".
      formdata = SiteWorker.replaceContent("emailrequired", emailrequired ? "true" : "false", formdata);
      formdata = SiteWorker.replaceContent("namerequired", namerequired ? "true" : "false", formdata);
      formdata = SiteWorker.replaceContent("namelast", namelast ? "true" : "false", formdata);
      formdata = SiteWorker.replaceContent("phonerequired", phonerequired ? "true" : "false", formdata);
      formdata = SiteWorker.replaceContent("optinview", optinview ? "block;" : "none;", formdata);
      formdata = SiteWorker.replaceContent("optintext", optintext, formdata);
      formdata = SiteWorker.replaceContent("optinrequired", optinreq ? "true" : "false", formdata);
      formdata = SiteWorker.replaceContent("postalcodeview", postalcodeview ? "block;" : "none;", formdata);
      formdata = SiteWorker.replaceContent("postalcoderequired", postalcodereq ? "true" : "false", formdata);

      return formdata;
   }
   
   // get the template and substitute in the data
   private static String getUpdateRegForm(TEPReg reg) {
      boolean emailview = CPrefs.getBooleanPref("regemail");
      boolean phoneview = CPrefs.getBooleanPref("regphone");
      boolean nameview = CPrefs.getBooleanPref("regname");
      boolean optinview = CPrefs.getBooleanPref("optin");
      boolean optinreq = CPrefs.getBooleanPref("optinreq");
      String optintext = CPrefs.getStringPref("optintext");

      String formdata = CSource.getSiteSource("updateregistration.html");

      // Same null guard as the new form, so an empty code is shown rather than null.
      if (reg.code == null) {
         reg.code = "";
      }
      formdata = SiteWorker.replaceContent("codevalue", escapeHtml(reg.code), formdata);

      formdata = SiteWorker.replaceContent("emailview", emailview ? "block;" : "none;", formdata);
      formdata = SiteWorker.replaceContent("emailvalue", escapeHtml(reg.email), formdata);
      formdata = SiteWorker.replaceContent("phoneview", phoneview ? "block;" : "none;", formdata);
      formdata = SiteWorker.replaceContent("phonevalue", escapeHtml(reg.phone), formdata);
      formdata = SiteWorker.replaceContent("nameview", nameview ? "block;" : "none;", formdata);
      formdata = SiteWorker.replaceContent("namevalue", escapeHtml(reg.name), formdata);
      formdata = SiteWorker.replaceContent("optinview", optinview ? "block;" : "none;", formdata);
      formdata = SiteWorker.replaceContent("optintext", optintext, formdata);
      // The checkbox's checked state comes from the stored opt-in: "CHECKED" when true, otherwise
      // an empty string.
      formdata = SiteWorker.replaceContent("optinchecked", reg.optin ? "CHECKED" : "", formdata);
      formdata = SiteWorker.replaceContent("optinrequired", optinreq ? "true" : "false", formdata);

      return formdata;
   }
   
   // encodes text for use inside HTML content and attribute values
   private static String escapeHtml(String s) {
      // Null passes through as null, so callers get nothing for a field that was never set.
      if (s == null)
         return null;
      StringBuilder sb = new StringBuilder(s.length());
      // Each character is mapped on its own, so existing entities are not left intact; for example
      // "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;", and "&amp;" becomes "&amp;amp;".
      for (char c : s.toCharArray()) {
         switch (c) {
         case '&': sb.append("&amp;"); break;
         case '<': sb.append("&lt;"); break;
         case '>': sb.append("&gt;"); break;
         case '"': sb.append("&quot;"); break;
         case '\'': sb.append("&#39;"); break;
         default: sb.append(c);
         }
      }
      return sb.toString();
   }

   // get the template and substitute in the data
   private static String getScanForm(boolean scan) {
      
      String formdata = CSource.getSiteSource("scanforupdate.html");

      // Same display rule as the registration form: the scan button shows inline only for scan
      // clients.
      String scanview = "none;";
      if (scan) {
         scanview = "inline-block;";
      }
      formdata = SiteWorker.replaceContent("scanview", scanview, formdata);
      
      return formdata;
   }

   // appends one row: datetime, code, email, name, lastname, phone, postalcode, optin
   private static void saveRegistrationToCSV(TEPReg reg) {

      // The first column is the log timestamp, written as is without CSV quoting.
      String data = CLog.logTime();
      data += ",";
      data += csvField(reg.code);
      data += ",";
      data += csvField(reg.email);
      data += ",";
      data += csvField(reg.name);
      data += ",";
      data += csvField(reg.lastname);
      data += ",";
      data += csvField(reg.phone);
      data += ",";
      data += csvField(reg.postalcode);
      data += ",";
      // The opt-in column holds the words yes or no, not true/false.
      data += (reg.optin) ? "yes" : "no";
      data += "\r\n";

      // The directory prefix is joined by plain concatenation, so it has to end with a path
      // separator for the file to land inside that directory.
      String filepath = Config.DEFAULT_REGISTRATION_PATH + "registration.csv";
      File file = new File(filepath);

      // if it does not exist, then create it and lay out the headers
      if (!file.exists() || !file.isFile()) {
         // The header line is added only when no regular file exists yet, so it appears once at
         // the top of a new file.
         data = "datetime, code, email, name, lastname, phone, postalcode, optin\n" + data;
      }
      CFile.writeToFile(data, filepath);
   }

   // quotes a CSV field that holds a comma, a quote or a line break
   private static String csvField(String s) {
      // (?s) lets . match line breaks, so a break anywhere in the value triggers quoting. A null
      // value is returned unchanged and string concatenation writes it as the text "null".
      if (s == null || !s.matches("(?s).*[,\"\r\n].*"))
         return s;
      // Inner quotes are doubled and the value is wrapped: He said "hi" becomes "He said ""hi""",
      // and Smith, Jr becomes "Smith, Jr".
      return "\"" + s.replace("\"", "\"\"") + "\"";
   }

   private static void saveRegistrationToDB(TEPReg reg) {
      // The save branch calls this after the CSV write; an exception thrown here reaches the save
      // branch's catch.
      CDatabase.insertRegistration(reg);
   }
   
   private static void updateRegistrationToDB(TEPReg reg) {
      // Only the saveupdate branch uses this, again after the CSV row is written.
      CDatabase.updateRegistration(reg);
   }
}
