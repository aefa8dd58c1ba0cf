package Common;

import Bamboo.Config;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CLog
{

    //Folder that holds one log file a day
    private static String logFolder = Config.DEFAULT_LOG_FOLDER;

    public static void setLogFolder(String folder)
    {
        logFolder = folder;
    }

    /**
     * Log to the console and to the day's log file
     */
    public static void log(String text)
    {
        System.out.println(text);
        passiveLog(text);
    }

    /**
     * Log to the day's log file only
     */
    public static synchronized void passiveLog(String text)
    {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        CFile.writeToFile(logTime() + " " + text + System.lineSeparator(), logFolder + "/" + day + ".log");
    }

    public static void logStackTrace(Exception ex)
    {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        log(sw.toString());
    }

    /**
     * Current date and time as text
     */
    public static String logTime()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
