/*
 * Builds and sends an error page. The message is chosen by status code, wrapped in the site header
 * and footer, and sent with that same code.
 */
package Site;

import Bamboo.Config;

import Common.CNetwork;
import Common.CSource;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class ErrorPage {
    // sends the page for an error code with that status
    public static void go(int code, Request request, Response response) {
        // 400 and 444 get their own text. Any other code, such as 404, falls to the not-found
        // message.
        String message;
        switch (code) {
        case 400:
            message = "Please enter a code to search for.";
            break;
        case 444:
            message = "This code is not registered.";
            break;
        default:
            message = "The page you asked for was not found.";
        }
        String data = CSource.getSiteSource(Config.HTML_HEADER);
        data += "<div class=\"messageText\">" + message + "</div>";
        data += CSource.getFooter();
        // The code is passed through as the HTTP status, so a browser sees 444 or 404 and not 200.
        CNetwork.send(response, data, code);
    }
}
