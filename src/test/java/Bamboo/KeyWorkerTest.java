/*
 * Checks that when the key server refuses the key, KeyWorker marks the licence invalid and falls
 * back to the Demo code. The local server is set as the HTTP proxy through system properties, so
 * the worker's plain-HTTP requests land on it.
 */
package Bamboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import Common.CKeys;
import Common.CPrefs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class KeyWorkerTest {
    @Test
    public void refusedKeyLeavesDemoLicence() throws Exception {
        // a key server, reached as the proxy, that refuses every key
        HttpServer refusing = HttpServer.create(new InetSocketAddress(0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "<key><termination>true</termination></key>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        try {
            CPrefs.startPref(Config.PREF_LOC);
            // The licence is set valid first, so the asserts show that the worker changed it.
            CPrefs.setStringPref(Config.PREF_LICENSEVALID, "true");
            new KeyWorker().doInBackground();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            refusing.stop(0);
        }
        assertEquals("false", CPrefs.getStringPref(Config.PREF_LICENSEVALID));
        assertEquals("Demo", CPrefs.getStringPref(Config.PREF_LICENSECODE));
        assertFalse(CKeys.validKey());
    }
}
