/*
 * Stand-in for the licence key server (Config.KEY_URL), which cannot be had here.
 * It refuses every key: each request, whatever its path or serial number, is answered
 * <termination>true</termination>. The program reaches it as an HTTP proxy:
 *
 *   java stubs/KeyServer.java 8181
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8181 -jar target/bamboo-3.1.3-jar-with-dependencies.jar
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class KeyServer
{
    public static void main(String[] args) throws Exception
    {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8181;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange ->
        {
            System.out.println("Refusing " + exchange.getRequestURI());
            byte[] body = "<key><termination>true</termination></key>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(body);
            }
        });
        server.start();
        System.out.println("Key server stand-in refusing every key on port " + port);
    }
}
