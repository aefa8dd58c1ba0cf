/*
 * Starts the HTTP server that hands every request to a SiteWorker on a pool of
 * Config.THREAD_POOL_SIZE threads, and records the outcome in Bamboo.serverRunning for the status
 * window.
 */
package Bamboo;

import Common.CLog;
import Common.CPrefs;

import Site.SiteWorker;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.simpleframework.http.core.ContainerSocketProcessor;
import org.simpleframework.transport.connect.SocketConnection;

public class WebServer
{

    //Port the server listens on
    public int port = Config.SERVER_PORT;

    public WebServer()
    {
        //Use the port preference when it is a number
        String portPref = CPrefs.getStringPref(Config.PREF_PORT);

        // Only an all-digit value overrides the default port; an unset or non-numeric preference
        // keeps Config.SERVER_PORT.
        if (portPref.matches("\\d+"))
        {
            port = Integer.parseInt(portPref);
        }

        try
        {
            SocketConnection connection = new SocketConnection(new ContainerSocketProcessor(new SiteWorker(), Config.THREAD_POOL_SIZE));
            // Binds the wildcard address on the port; a port already in use ends up in the catch
            // below.
            connection.connect(new InetSocketAddress(port));
            Bamboo.serverRunning = true;

            //The status page shows the port from the preferences
            CPrefs.setStringPref(Config.PREF_PORT, String.valueOf(port));
            CLog.log("Web server started on port " + port);
        }
        catch (IOException ex)
        {
            Bamboo.serverRunning = false;
            CLog.log("Could not start the web server on port " + port);
            CLog.logStackTrace(ex);
        }
    }
}
