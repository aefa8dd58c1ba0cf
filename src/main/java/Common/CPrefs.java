/*
 * Keeps the app's settings as strings in a java.util.prefs node under the user root; startPref
 * must run first, or every get and set fails on the null node.
 */
package Common;

import Bamboo.Config;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class CPrefs
{

    private static Preferences prefs;

    /**
     * Open the preference node the settings are kept under
     */
    public static void startPref(String node)
    {
        prefs = Preferences.userRoot().node(node);
    }

    public static String getStringPref(String key)
    {
        // A missing key gives Config.PREF_NOTSET rather than null.
        return prefs.get(key, Config.PREF_NOTSET);
    }

    public static boolean getBooleanPref(String key)
    {
        return getStringPref(key).equalsIgnoreCase("true");
    }

    /**
     * Store a setting at once
     */
    public static void setStringPref(String key, String value)
    {
        prefs.put(key, value);

        try
        {
            // Flushing writes the change to the backing store at once; if that fails it is only
            // logged.
            prefs.flush();
        }
        catch (BackingStoreException ex)
        {
            CLog.logStackTrace(ex);
        }
    }
}
