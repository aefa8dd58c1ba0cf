/*
 * Starts the program and requests the home page, status page, API index and an unknown path. Each
 * reply's status code or content is checked.
 */
package Bamboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Site.Web;

import org.junit.Test;

public class StartTest {
    @Test
    public void startedProgramServesHomeStatusApiAndNotFound() throws Exception {
        Web.start();
        assertTrue(Bamboo.serverRunning);

        Web.Reply home = Web.get("/");
        assertEquals(200, home.code);
        // The home page must hold a search form that sends the search field to /search/.
        assertTrue(home.body.contains("action=\"/search/\""));
        assertTrue(home.body.contains("name=\"search\""));

        Web.Reply status = Web.get("/status/");
        assertTrue(status.body.contains("3.1.3"));
        assertTrue(status.body.contains(String.valueOf(Web.port)));
        // The status page must show the caller's address, in either the IPv4 or the IPv6 loopback
        // form.
        assertTrue(status.body.matches("(?s).*<td>(127\\.0\\.0\\.1|0:0:0:0:0:0:0:1)</td>.*"));

        assertTrue(Web.get("/api/").body.contains("/api/getEmail/"));

        Web.Reply missing = Web.get("/nothing/");
        assertEquals(404, missing.code);
        assertTrue(missing.body.contains("not found"));
    }
}
