package Bamboo;

import Common.CKeys;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CXml;
import Common.RequestObject;

import javax.swing.SwingWorker;

public class KeyWorker extends SwingWorker<Void, Void>
{

    @Override
    protected void done()
    {
        CLog.log("Finished getting key...");
        StatusWindow.updateKey();
    }

    @Override
    protected Void doInBackground() throws Exception
    {
        // Background thread
        CLog.passiveLog("Starting background thread to get key");

        //Get Serial Number
        String sn = CKeys.getSerialNumber();
        
        //Query server for response
        RequestObject sro = new RequestObject();
        sro.url = Config.KEY_URL + sn;

        RequestObject rro = CNetwork.sendGetRequest(sro);
        int statusCode = rro.statusCode;
        String response = rro.response;
        
        //Did we have a valid connection?
        if(statusCode == 200)
        {
            String termination = CXml.parseXMLString(response, "termination", 0);
            
            if(termination.equalsIgnoreCase("true"))
            {
                //Key Invalid
                invalidKey();
            }
            else
            {
                //This is a valid key
                String licenseCode = CXml.parseXMLString(response, "kserno", 0);
                String expires = CXml.parseXMLString(response, "dspexp", 0);
                String expiresTime = CXml.parseXMLString(response, "exptime", 0);

                CLog.log("License Code: " + licenseCode);
                CLog.log("Expires: " + expires);
                CLog.log("Expire Time: " + expiresTime);

                validKey(licenseCode, expires, expiresTime);
            }  
        }
        else
        {
            //We had no connection to the server, based on the last saved date if we're still valid or not
            
            //Get the expire time from the last check
            String expirestime = CPrefs.getStringPref(Config.PREF_LICENSEEXPIRESTIME);
            long exptime = Integer.valueOf(expirestime);
            
            //Get the current time
            long unixTime = System.currentTimeMillis() / 1000L;
            
            //If the license expire time is less than the current time, mark it as invald
            if(exptime < unixTime)
                invalidKey();
        }
                
        return null;
    }
    
        private static void invalidKey()
        {
            CPrefs.setStringPref(Config.PREF_LICENSEVALID, "false");
            CPrefs.setStringPref(Config.PREF_LICENSECODE, "Demo");
            CPrefs.setStringPref(Config.PREF_LICENSEEXPIRES, "Demo");
            CPrefs.setStringPref(Config.PREF_LICENSEEXPIRESTIME, "0");
        }

        private static void validKey(String code, String expires, String expiresTime)
        {
            CPrefs.setStringPref(Config.PREF_LICENSEVALID, "true");
            CPrefs.setStringPref(Config.PREF_LICENSECODE, code);
            CPrefs.setStringPref(Config.PREF_LICENSEEXPIRES, expires);
            CPrefs.setStringPref(Config.PREF_LICENSEEXPIRESTIME, expiresTime);
        }
    }
