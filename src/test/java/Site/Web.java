/*
 * Test helper that starts the program once on a free local port with reset preferences, then sends
 * it HTTP requests and collects each reply's status, raw bytes and UTF-8 text. Tests call start
 * before any request, because request builds its URL from the shared static port.
 */
package Site;

import Bamboo.Bamboo;
import Bamboo.Config;

import Common.CPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.prefs.Preferences;

// Starts the program once for all tests and asks it for pages
public class Web {
    /**
     * Zero until the first start call picks a port, and kept for every later call.
     */
    public static int port;

    // fresh preferences (terms accepted, the test port), and the program started the first time
    public static synchronized void start() throws Exception {
        CPrefs.startPref(Config.PREF_LOC);
        Preferences.userRoot().node(Config.PREF_LOC).clear();
        if (port == 0) {
            // Binding port 0 lets the system choose a free port, and the socket is closed again
            // before the program binds it.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        CPrefs.setStringPref("serverport", String.valueOf(port));
        CPrefs.setStringPref("tou", Config.VERSION);
        // Later calls only reset the preferences, since the program is launched just once.
        if (Bamboo.ws == null) {
            Bamboo.main(new String[0]);
        }
    }

    public static class Reply {
        public int code;
        public byte[] bytes;
        public String body;
        public HttpURLConnection connection;
    }

    // a GET, or a POST of the given multipart body; headers as name, value pairs
    public static Reply request(String path, String multipart, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Headers come in name, value pairs, so ("Cookie", "a=1") sets one header and an odd count
        // throws on the last name.
        for (int i = 0; i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (multipart != null) {
            c.setDoOutput(true);
            // The multipart text must separate its parts with this same boundary.
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XBOUNDARYX");
            try (OutputStream os = c.getOutputStream()) {
                os.write(multipart.getBytes(StandardCharsets.UTF_8));
            }
        }
        Reply r = new Reply();
        r.connection = c;
        // Reading the code sends the request, so every header and body must be set above.
        r.code = c.getResponseCode();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // For codes of 400 and up the input stream throws, so the error stream is read, and a null
        // one leaves the body empty.
        try (InputStream is = (r.code < 400) ? c.getInputStream() : c.getErrorStream()) {
            if (is != null) {
                is.transferTo(baos);
            }
        }
        r.bytes = baos.toByteArray();
        r.body = new String(r.bytes, StandardCharsets.UTF_8);
        return r;
    }

    public static Reply get(String path, String... headers) throws Exception {
        return request(path, null, headers);
    }
}
