package Bamboo;

import Common.CLog;
import Common.CPrefs;

public class Bamboo
{
    
    public static boolean serverRunning = false;
    public static WebServer ws;
    public static StatusWindow sw;
    public static TOUDialog tou;
    
    public static void main(String[] args) throws Exception 
    {
        //Enable native menu bar on mac
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        
        //Initialize the logging device and default the logging to the Bamboo/Log/ folder in the home folder
        CLog.setLogFolder(Config.DEFAULT_LOG_FOLDER);
        
        //Initialize the preference storing device
        CPrefs.startPref(Config.PREF_LOC);
        
        //Verify that we've accepted the TOU
        if(!CPrefs.getStringPref(Config.PREF_TERMSOFUSE).equalsIgnoreCase(Config.VERSION))
        {
            tou = new TOUDialog();
        }
        else
        {
            //Start the application if we've already accepted the TOU
            start();
        }

    }
    
    //Once the TOU is accepted or the current version is already accepted we will run this
    protected static void start()
    {
        //Start webserver
        ws = new WebServer();

        //Start Status Window
        sw = new StatusWindow();
    }
    
}
