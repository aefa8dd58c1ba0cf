/*
 * Tests a registration from start to finish through the server. The steps are the form prefilled
 * with a code, saving a multipart form, looking the entry up by API, the update form and its save,
 * and the CSV row the update leaves. An update keeps the stored postal code, but the update's row
 * in the CSV has an empty postal code, as TEPReg's default gives.
 */
package Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Bamboo.Config;

import Common.CFile;
import Common.CNetwork;
import Common.CXml;

import org.junit.Before;
import org.junit.Test;

public class RegistrationTest {
    @Before
    public void start() throws Exception {
        Web.start();
    }

    // a multipart/form-data body of name, value pairs
    private static String form(String... fields) {
        // Arguments alternate name and value, and each pair becomes one part under the XBOUNDARYX
        // boundary. For example, form("a", "1") gives one part followed by the closing boundary.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            sb.append("--XBOUNDARYX\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
                .append(fields[i + 1]).append("\r\n");
        }
        return sb.append("--XBOUNDARYX--\r\n").toString();
    }

    @Test
    public void registrationIsSavedLookedUpAndUpdated() throws Exception {
        // A fresh code from generateCode(8) is used each run.
        String code = CNetwork.generateCode(8);
        assertTrue(Web.get("/registration/?code=" + code).body.contains("value=\"" + code + "\""));
        String saved = Web.request("/registration/save/", form("code", code, "email", "ann@example.org", "firstname", "",
                "name", "Ann", "lastname", "", "phone", "555", "postalcode", "12345", "optin", "yes")).body;
        assertTrue(saved.contains("You are registered!"));

        String xml = Web.get("/api/getEmail/?code=" + code).body;
        assertEquals("ann@example.org", CXml.parseXMLString(xml, "email", 0));
        assertEquals("12345", CXml.parseXMLString(xml, "postalcode", 0));
        // Without a code, the API answers 400.
        assertEquals(400, Web.get("/api/getEmail/").code);

        assertTrue(Web.get("/registration/updateform/?code=" + code).body.contains("value=\"ann@example.org\""));
        // The update form sends no postal code and no optin.
        String updated = Web.request("/registration/saveupdate/", form("code", code, "email", "new@example.org",
                "name", "Ann", "lastname", "", "phone", "555")).body;
        assertTrue(updated.contains("Registration Updated!"));
        xml = Web.get("/api/getEmail/?code=" + code).body;
        assertEquals("new@example.org", CXml.parseXMLString(xml, "email", 0));
        assertEquals("12345", CXml.parseXMLString(xml, "postalcode", 0));
        // Leaving optin out of the update stores no.
        assertEquals("no", CXml.parseXMLString(xml, "optin", 0));
        String csv = CFile.getFileContents(Config.DEFAULT_REGISTRATION_PATH + "registration.csv");
        // The row ends with the code, email, name, empty lastname, phone, empty postal code and
        // optin. What comes before the first comma is not checked.
        assertTrue(csv.endsWith("," + code + ",new@example.org,Ann,,555,,no\r\n"));

        // An unregistered code gets 444, ErrorPage's not-registered status.
        assertEquals(444, Web.get("/registration/updateform/?code=NOPE" + code).code);
    }
}
