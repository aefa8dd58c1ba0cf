/*
 * Wraps the Simple HTTP framework for the site: it reads parts of a request, writes text, images
 * and files to a response, makes random codes and makes outbound GET requests. Every response
 * writer ends in writeStream, which sets the status, content type, optional cache headers and a
 * known length, then copies the body in 8 KB blocks. The Request overload of sendFileStream first
 * turns a Range header into a start offset and a length.
 */
package Common;

import Bamboo.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.simpleframework.http.Path;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.Status;

public class CNetwork
{

    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * First segment of the path, "" when there is none
     */
    public static String getController(Path path)
    {
        String[] segments = path.getSegments();
        // Example: the path /photos/view/A1 gives controller photos and action view; the root path
        // gives "" for both.
        return (segments.length > 0) ? segments[0] : "";
    }

    /**
     * Second segment of the path, "" when there is none
     */
    public static String getAction(Path path)
    {
        String[] segments = path.getSegments();
        return (segments.length > 1) ? segments[1] : "";
    }

    /**
     * Value of a query string variable, null when absent
     */
    public static String getQuery(String name, Request request)
    {
        return request.getQuery().get(name);
    }

    /**
     * Value of a request parameter, null when absent
     */
    public static String getVariable(String name, Request request)
    {
        return request.getParameter(name);
    }

    public static String getHeader(Request request, String name)
    {
        return request.getValue(name);
    }

    public static String getRemoteAddress(Request request)
    {
        return request.getClientAddress().getAddress().getHostAddress();
    }

    /**
     * This machine's IPv4 address on the local network
     */
    public static String getIPAddress()
    {
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                // Interfaces that are down or loopback are skipped, and the first IPv4 address of
                // the first remaining interface wins.
                if (!ni.isUp() || ni.isLoopback())
                {
                    continue;
                }

                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                {
                    if (address instanceof Inet4Address)
                    {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            CLog.logStackTrace(ex);
        }

        // With no usable interface, or when listing them fails, the loopback address is returned
        // so the status line still shows a URL.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /**
     * Random code of letters and digits
     */
    public static String generateCode(int length)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++)
        {
            // Each character is drawn uniformly from the 36 letters and digits; six characters
            // give 36^6, about 2.18 billion, codes. A length of 0 or less gives "".
            sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    public static void send(Response response, String html, int code)
    {
        sendData(response, html, "text/html", code);
    }

    public static void sendData(Response response, String text, String type, int code)
    {
        // The length sent is the UTF-8 byte count, not the character count: "é" is one character
        // but two bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeStream(response, new ByteArrayInputStream(bytes), type + "; charset=UTF-8", code, false, 0, bytes.length);
    }

    /**
     * Send a page and ask the kiosk app to scan a code and open returnURL with [code] replaced
     */
    public static void sendScan(Response response, String html, String returnURL, String type, int code)
    {
        // Custom headers are set before sendData writes the body, the same order sendClose uses.
        response.setValue("PhotoTouch-Scan-Return", returnURL);
        sendData(response, html, type, code);
    }

    /**
     * Send a page and ask the kiosk app to close its window
     */
    public static void sendClose(Response response, String html, String type, int code)
    {
        response.setValue("PhotoTouch-Close", "yes");
        sendData(response, html, type, code);
    }

    public static void sendFileStream(Response response, InputStream is, String type, int code, boolean cache)
    {
        writeStream(response, is, type, code, cache, 0, -1);
    }

    public static void sendFileStream(Response response, BufferedImage bi, String type, int code, boolean cache, long filelength)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The encoder follows the MIME type: png and gif by name, anything else as JPEG; the
            // length sent is the encoded size, which is only known after encoding.
            String format = type.contains("png") ? "png" : type.contains("gif") ? "gif" : "jpg";
            ImageIO.write(bi, format, baos);
            writeStream(response, new ByteArrayInputStream(baos.toByteArray()), type, code, cache, 0, baos.size());
        }
        catch (IOException ex)
        {
            CLog.logStackTrace(ex);
        }
    }

    /**
     * Send a file, or the part of it that a "Range: bytes=a-b" header asks for
     */
    public static void sendFileStream(Response response, InputStream is, String type, int code, boolean cache, long filelength, Request request)
    {
        long start = 0;
        long end = filelength - 1;
        String range = request.getValue("Range");

        if (range != null && range.startsWith("bytes="))
        {
            // Only the first range of a comma-separated list is used; it is split into the parts
            // before and after the dash.
            String[] parts = range.substring(6).split(",")[0].trim().split("-", 2);

            if (parts[0].isEmpty())
            {
                // Suffix form: with a 1000-byte file, bytes=-200 gives start 800 and end 999, the
                // last 200 bytes.
                start = Math.max(0, filelength - Long.parseLong(parts[1]));
            }
            else
            {
                start = Long.parseLong(parts[0]);

                if (!parts[1].isEmpty())
                {
                    // For a 1000-byte file, bytes=100- keeps end at 999 and bytes=0-499 gives end
                    // 499; an end past the file is cut to its last byte.
                    end = Math.min(end, Long.parseLong(parts[1]));
                }
            }
            // Any Range header turns the reply into 206 Partial Content with a Content-Range such
            // as bytes 0-499/1000, whatever code the caller passed.
            code = 206;
            response.setValue("Content-Range", "bytes " + start + "-" + end + "/" + filelength);
        }
        response.setValue("Accept-Ranges", "bytes");
        // Without a Range header this sends the whole file: start 0 and length filelength; with
        // bytes=0-499 the length is 500.
        writeStream(response, is, type, code, cache, start, end - start + 1);
    }

    /**
     * Write length bytes of the stream from start on (all of it when length is below 0)
     */
    private static void writeStream(Response response, InputStream is, String type, int code, boolean cache, long start, long length)
    {
        if (is == null)
        {
            // A null stream becomes a plain 404; sendData passes a non-null stream, so this does
            // not recurse again.
            sendData(response, "Not Found", "text/plain", 404);
            return;
        }

        try (InputStream in = is; OutputStream os = response.getOutputStream())
        {
            response.setCode(code);
            response.setDescription(Status.getDescription(code));
            response.setValue("Content-Type", type);

            if (cache)
            {
                response.setValue("Cache-Control", "max-age=" + Config.CACHE_TIME);
                response.setValue("Expires", CFile.getGMTTime(Config.CACHE_TIME));
            }

            if (length >= 0)
            {
                response.setContentLength(length);
            }
            // Skips to the start of the range before copying; if the stream holds fewer bytes,
            // skipNBytes throws EOFException and the error is logged.
            in.skipNBytes(start);

            byte[] buffer = new byte[8192];
            long left = (length >= 0) ? length : Long.MAX_VALUE;
            int read;

            // Each read is capped at the bytes still owed, so a range never sends past its end,
            // and the int cast is safe because the cap is at most 8192. An unknown length counts
            // down from Long.MAX_VALUE and so stops only at the end of the stream.
            while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0)
            {
                os.write(buffer, 0, read);
                left -= read;
            }
        }
        catch (IOException ex)
        {
            CLog.logStackTrace(ex);
        }
    }

    /**
     * HTTP GET; the answer holds the status code (0 when there was no connection) and the body
     */
    public static RequestObject sendGetRequest(RequestObject request)
    {
        RequestObject answer = new RequestObject();
        answer.url = request.url;

        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(Config.HTTP_TIMEOUT);
            connection.setReadTimeout(Config.HTTP_READTIMEOUT);
            answer.statusCode = connection.getResponseCode();
            // Status codes of 400 and up carry their body on the error stream, which can be null;
            // that case gives an empty body.
            InputStream is = (answer.statusCode < 400) ? connection.getInputStream() : connection.getErrorStream();
            answer.response = (is == null) ? "" : CFile.convertStreamToString(is);
        }
        catch (IOException ex)
        {
            CLog.log("No connection to " + request.url + ": " + ex.toString());
            // 0 marks that no HTTP answer was received at all, such as a refused connection or a
            // timeout.
            answer.statusCode = 0;
        }

        return answer;
    }
}
