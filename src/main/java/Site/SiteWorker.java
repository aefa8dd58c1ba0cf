/*
 * Routes each HTTP request of the site to a page by the first segment of its path. It also gives
 * pages two helpers: placeholder filling and a timed browser redirect. handle catches any
 * exception from a page, logs it and closes the response, so a failed page still ends its reply.
 */
package Site;

import Bamboo.Config;

import Common.CLog;
import Common.CNetwork;
import Common.CSource;

import java.io.IOException;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;

public class SiteWorker implements Container {
    // hands each request to the page of its controller, the first segment of the path
    @Override
    public void handle(Request request, Response response) {
        try {
            // The controller is lower-cased, so /Search/ and /search/ reach the same page.
            String controller = CNetwork.getController(request.getPath()).toLowerCase();
            switch (controller) {
            case "search":
                Search.go(request, response);
                break;
            case "api":
                Api.go(request, response);
                break;
            case "images":
                Images.go(request, response);
                break;
            // Two controller names lead to the same registration page.
            case "registration":
            case "tepsregistration":
                Registration.go(request, response);
                break;
            case "status":
                Status.go(request, response);
                break;
            // An empty controller is the bare root path; it gets only the header and footer as the
            // home page.
            case "":
                CNetwork.send(response, CSource.getSiteSource(Config.HTML_HEADER) + CSource.getFooter(), 200);
                break;
            // Unknown controllers get the 404 page; StartTest checks this with /nothing/.
            default:
                ErrorPage.go(404, request, response);
            }
        } catch (Exception ex) {
            CLog.logStackTrace(ex);
            try {
                response.close();
            } catch (IOException ioex) {
                CLog.logStackTrace(ioex);
            }
        }
    }

    // fills every {{name}} placeholder of the template
    public static String replaceContent(String name, String value, String template) {
        // A null value becomes an empty string before replace is called. Every occurrence is
        // filled, so a template using {{code}} twice gets the value twice.
        return template.replace("{{" + name + "}}", (value == null) ? "" : value);
    }

    // a script that opens url after ms milliseconds
    public static String redirect(String url, int ms) {
        // url and ms go into the script as given. For example, ("/", 3000) opens / after three
        // seconds.
        return "<script type=\"text/JavaScript\">setTimeout(function() { window.location = '" + url + "'; }, " + ms + ");</script>";
    }
}
