/*
 * Renders the status page: status.html has its clientip, appversion, serverport, serverip and
 * transitstartcode placeholders filled, is wrapped in the shared header and footer, and is sent
 * with status 200.
 */
package Site;

import Bamboo.Config;

import Common.CNetwork;
import Common.CPrefs;
import Common.CSource;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Status {
  
  public static void go( Request request, Response response ) {
		String data = CSource.getSiteSource( "header.html" );
		String status = CSource.getSiteSource( "status.html" );
    // The client IP is the textual host address of the request's client socket address.
    status = SiteWorker.replaceContent("clientip", request.getClientAddress().getAddress().getHostAddress(), status);
    status = SiteWorker.replaceContent("appversion", Config.VERSION, status);
    status = SiteWorker.replaceContent("serverport", CPrefs.getStringPref("serverport"), status);
    status = SiteWorker.replaceContent("serverip", CNetwork.getIPAddress(), status);    
    status = SiteWorker.replaceContent("transitstartcode", CPrefs.getStringPref("transitstartcode"), status);
		data += status;
    data += CSource.getFooter();
    CNetwork.send( response, data, 200);
  }
  
  
}
