package Common;

import Bamboo.Config;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class CKeys
{

    /**
     * This machine's id for the key server: the hardware address of its first network card
     */
    public static String getSerialNumber()
    {
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                byte[] mac = ni.getHardwareAddress();

                if (mac != null && mac.length > 0 && !ni.isLoopback())
                {
                    StringBuilder sb = new StringBuilder();

                    for (byte b : mac)
                    {
                        sb.append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        }
        catch (SocketException ex)
        {
            CLog.logStackTrace(ex);
        }

        return "";
    }

    /**
     * True only when the last key check found a valid key
     */
    public static boolean validKey()
    {
        return CPrefs.getStringPref(Config.PREF_LICENSEVALID).equals("true");
    }
}
