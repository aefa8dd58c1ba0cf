/*
 * Static file-system helpers, shared as a plain toolbox with no fields. The folder helpers list a
 * directory into a Swing DefaultListModel, delete files, or move them. searchFolder recurses into
 * subfolders and filters by name prefix, media type and the view-type preference. Moving is built
 * in layers: moveFolderContents calls moveFile for each file, and moveFile calls copyFile and
 * deletes the source only once the copy checks out. The remaining methods format the current time,
 * pick random numbers, and read or append whole files as text.
 */
package Common;

import Bamboo.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.DefaultListModel;

public class CFile
{

    /**
     * Read an InputStream to a string
     */
    public static String convertStreamToString(InputStream is)
    {
        // The "\\A" delimiter matches only at the start of input, so the single token is the whole
        // stream; an empty stream has no token and yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Search folder for matching filenames
     */
    public static DefaultListModel searchFolder(String dirpath, String search)
    {
        //Holds matching filenames
        DefaultListModel filenames = new DefaultListModel();

        //Open folder
        File datadir = new File(dirpath);
        // listFiles returns null when the path is not a readable directory, so a bad path produces
        // an empty model rather than an exception.
        File[] files = datadir.listFiles();

        if (files != null)
        {
            //Each file in the folder
            for (final File file : files)
            {
                //File is folder
                if (file.isDirectory())
                {
                    //Recursively search
                    DefaultListModel subfolderMatches = searchFolder(file.getAbsolutePath(), search);

                    // Nested matches are prefixed with their folder name, so "abc_1.jpg" found
                    // inside folder "Day1" is returned as "Day1/abc_1.jpg", a path relative to the
                    // starting folder.
                    if (subfolderMatches.size() > 0)
                    {
                        for (int i = 0; i < subfolderMatches.size(); i++)
                        {
                            filenames.addElement(file.getName() + "/" + subfolderMatches.getElementAt(i));
                        }
                    }
                }

                String fname = file.getName();
                
                //File List from Comma Seperated String
                Set<String> searchlist = new HashSet<String>();
                
                // A comma-separated search becomes a set of terms, so "abc,def" gives
                // {"abc","def"} and an exact duplicate term collapses. Terms differing only in
                // case stay distinct, and a file matching both is added twice.
                if(search.contains(","))
                {
                    searchlist = new HashSet<String>(Arrays.asList(search.split(",")));
                }
                else
                {
                    searchlist.add(search);
                }
                
                // A match needs the lowercase name to start with the lowercase term plus "_", so
                // "ABC_0001.jpg" matches "abc" but "abcd_1.jpg" does not.
                for(String searchterm : searchlist)
                {
                    //If the file starts with what we search for and it is an image or video
                    if (fname.toLowerCase().startsWith(searchterm.toLowerCase()+"_") && CSource.validMediaFile(file.getAbsolutePath()))
                    {
                        // The preference is read once per match. Any value other than the
                        // images-only or videos-only setting keeps every valid media file.
                        String viewPref = CPrefs.getStringPref(Config.PREF_VIEWTYPE);
                    
                        if (viewPref.equalsIgnoreCase(Config.VIEW_IMAGES))
                        {
                            if (CSource.isImage(fname))
                            {
                                filenames.addElement(fname);
                            }
                        }
                        else if (viewPref.equalsIgnoreCase(Config.VIEW_VIDEOS))
                        {
                            if (CSource.isVideo(fname))
                            {
                                filenames.addElement(fname);
                            }
                        }
                        else
                        {
                            filenames.addElement(fname);
                        }
                    
                    }
                }
            }
        }

        return filenames;
    }

    /**
     * Load All Products Available
     */
    public static DefaultListModel loadProducts(String dirpath)
    {
        //Hold Filepaths where the products are stored
        DefaultListModel filepaths = new DefaultListModel();

        //Open folder
        File basedir = new File(dirpath);
        File[] files = basedir.listFiles();

        if (files != null)
        {
            //Each file in the folder
            for (final File file : files)
            {
                //File is folder
                if (file.isDirectory())
                {
                    // A subfolder counts as a product only if one of its direct children is named
                    // "teplate.xml", ignoring case. The break makes sure each folder is added at
                    // most once.
                    File[] productparts = file.listFiles();

                    if (productparts != null)
                    {
                        for (final File productpart : productparts)
                        {
                            if (productpart.getName().equalsIgnoreCase("teplate.xml"))
                            {
                                filepaths.addElement(file.getAbsolutePath());
                                break;
                            }
                        }
                    }
                }
            }
        }
        return filepaths;
    }

    /**
     * Get Folder Contents
     */
    public static DefaultListModel getFolderContents(String dirpath)
    {
        //Hold Filepaths of the files in the folder
        DefaultListModel filepaths = new DefaultListModel();

        //Open folder
        File basedir = new File(dirpath);
        File[] files = basedir.listFiles();

        if (files != null)
        {
            //Each file in the folder
            for (final File file : files)
            {
                // Only regular files at the top level are listed; subfolders and names starting
                // with a dot are skipped.
                if (file.isFile())
                {
                    if (file.getName().startsWith("."))
                    {
                        //Not accessing a hidden file
                    }
                    else
                    {
                        filepaths.addElement(file.getAbsolutePath());
                    }

                }
            }
        }
        return filepaths;
    }

    /**
     * Delete Folder Contents
     */
    public static void deleteFolderContents(String dirpath)
    {
        //Open folder
        File basedir = new File(dirpath);
        File[] files = basedir.listFiles();

        if (files != null)
        {
            //Each file in the folder
            for (final File file : files)
            {
                if (file.isFile())
                {
                    if (file.getName().startsWith("."))
                    {
                        //Not accessing a hidden file
                    }
                    else
                    {
                        // The result of delete is ignored, so files that cannot be removed stay in
                        // place without any log entry.
                        file.delete();
                    }

                }
            }
        }
    }

    /**
     * Delete a file
     */
    public static void deleteFile(String filepath)
    {
        File file = new File(filepath);
        
        // Directories and missing paths are not deleted; they are only logged.
        if (file.isFile())
        {
            file.delete();
        }
        else
        {
            CLog.log("Error deleting file: "+filepath);
        }
    }

    /**
     * Copy Folder Contents
     */
    public static void copyFolderContents(String fromPath, String toPath)
    {
        //Open folder
        File basedir = new File(fromPath);
        File[] files = basedir.listFiles();

        if (files != null)
        {
            //Each file in the folder
            for (final File file : files)
            {
                if (file.isFile())
                {
                    if (file.getName().startsWith("."))
                    {
                        //Not accessing a hidden file
                    }
                    else
                    {
                    }

                }
            }
        }
    }

    /**
     * Gets current date
     */
    public static String currentDateFolder()
    {
        //Get date preference
        String dformat = CPrefs.getStringPref(Config.PREF_DATEFOLDERFORMAT);

        // When the stored format equals the not-set marker, the default "yyyyMMdd" pattern is
        // used, which gives an eight-digit year-month-day folder name.
        if (dformat.equalsIgnoreCase(Config.PREF_NOTSET))
        {
            dformat = Config.DEFAULT_DATEFOLDERFORMAT;
        }

        //Make new data
        Date date = new Date();

        //Parse date
        DateFormat formatter = new SimpleDateFormat(dformat);

        //Give formatted date back
        return formatter.format(date);
    }

    /**
     * Gets current time as GMT
     */
    public static String getGMTTime(int secondsOffset)
    {
        Calendar cal = Calendar.getInstance();
        // The offset may be negative, and Calendar carries the change into minutes, hours and days
        // as needed.
        cal.add(Calendar.SECOND, secondsOffset);
        
        Date date = new Date(cal.getTimeInMillis());
        
        //Parse date
        DateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss zzz");
        
        //Set timezone
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        //Give formatted date back
        return formatter.format(date);
    }

    public static int getRandomNumber()
    {
        int max = 999999999;

        Random rand = new Random();

        // nextInt excludes its bound, so results range from 0 to 999999998.
        return rand.nextInt(max);
    }

    /**
     * Read a file to a string and return it
     */
    public static String getFileContents(String filepath)
    {
        String response = null;

        try
        {
            File file = new File(filepath);

            //File Input stream
            byte[] encoded = new byte[(int) file.length()];
            // The buffer is sized from the file length cast to int and filled by read. Any
            // exception is logged and leaves the response null.
            try (FileInputStream fis = new FileInputStream(file))
            {
                fis.read(encoded);
            }

            // Bytes are decoded as UTF-8 no matter how the file was written.
            response = new String(encoded, "UTF-8");
        }
        catch (Exception ex)
        {
            CLog.log("CFile.getFileContents Error: " + ex.toString());
            CLog.logStackTrace(ex);
        }

        return response;
    }

    /**
     * Get last X characters in string
     */
    public static String getLastString(String original, int length)
    {
        String rsp;

        // Example: "abcdefgh" with length 3 becomes "...fgh", which is three characters longer
        // than length. Strings no longer than length come back unchanged.
        if (original.length() > length)
        {
            rsp = "..." + original.substring(original.length() - length, original.length());
        }
        else
        {
            rsp = original;
        }

        return rsp;
    }

    /**
     * Copy file
     *
     * @param src
     * @param dest
     */
    public static boolean copyFile(String src, String dest)
    {
        
        FileChannel source = null;
        FileChannel destination = null;
        File sourceFile = new File(src);
        File destFile = new File(dest);
        
        //Source file DNE
        if(!sourceFile.exists())
        {
            return false;
        }
        
        try
        {
            // Missing parent folders are created first so that the output stream can open at the
            // destination path.
            destFile.getParentFile().mkdirs();
            
            if (!destFile.exists())
            {
                boolean didItCreate = destFile.createNewFile();
                
                if(!didItCreate)
                {
                    CLog.log("Could not create file "+dest+" for copying");
                }
            }
            
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            long count = 0;
            long size = source.size();

            // transferFrom may move fewer bytes than requested, so count grows until it reaches
            // size. For example, with size 10 and a first call moving 6, the next call asks for
            // the remaining 4 from position 6.
            while ((count += destination.transferFrom(source, count, size - count)) < size)
            {
            }
            
            source.close();
            destination.close();
            
            // Success is judged only by the source and destination having equal lengths once both
            // channels are closed.
            return (sourceFile.length() == destFile.length());
        }
        catch (Exception e)
        {
            CLog.log("Error copying file...");
            CLog.logStackTrace(e);
        }
        finally
        {
            try
            {
                if (source != null)
                {
                    source.close();
                }
                if (destination != null)
                {
                    destination.close();
                }
            }
            catch (IOException e)
            {
                CLog.logStackTrace(e);
            }
        }

        // Reached only when an exception was caught during the copy.
        return false;
    }
    
    /**
     * Move File
     * @param src
     * @param dest
     * @return 
     */
    public static boolean moveFile(String src, String dest)
    {
        // The source is deleted only after copyFile reports matching lengths. If the delete then
        // fails, false is returned but the copy remains at dest.
        boolean copy = copyFile(src, dest);
        
        if(!copy)
        {
            return false;
        }

        File srcFile = new File(src);
        
        return srcFile.delete();
    }
    
    /**
     * Move Folder Contents
     * @param src
     * @param dest
     * @return 
     */
    public static boolean moveFolderContents(String src, String dest)
    {
        //Open folder
        File srcFolder = new File(src);
        File[] files = srcFolder.listFiles();

        if (files != null)
        {
            //Each file in the folder
            for (final File file : files)
            {
                if (file.isFile())
                {
                    if (file.getName().startsWith("."))
                    {
                        //Not accessing a hidden file
                    }
                    else
                    {
                        // The destination keeps the same file name inside dest; dest is expected
                        // to be a folder path without a trailing slash.
                        String destPath = dest+"/"+file.getName();
                        CLog.log("Dest Path: "+destPath);
                        
                        boolean moveSuccess = moveFile(file.getAbsolutePath(),destPath);
                        
                        if(!moveSuccess)
                        {
                            // Stops at the first failed move: files already moved stay moved and
                            // the rest are left in src.
                            return false;
                        }
                    }

                }
            }
        }
        
        return true;
    }
    
    
    
    /**
     * Check if the file exists
     * @param filepath
     * @return 
     */
    public static boolean fileExists(String filepath)
    {
        File fileh = new File(filepath);
        return fileh.exists();
    }
    
    /**
     * Check if we have the original file
     * @param filepath
     * @return 
     */
    public static boolean hasOriginal(String filepath)
    {
        CLog.log("Searching for original: "+filepath);
        // Looks for a sibling file with ".original" appended to the full name, so "a.jpg" is
        // checked as "a.jpg.original".
        File fileh = new File(filepath+".original");
        return fileh.exists();
    }
    
    public static void writeToFile(String data, String filePath)
    {
        try
        {
            File destFile = new File(filePath);
            
            // Parent folders are created first so that opening the writer cannot fail on a missing
            // directory.
            destFile.getParentFile().mkdirs();
            
            //Open output stream with ability to append, closed when done
            try (BufferedWriter out = new BufferedWriter(new FileWriter(filePath, true)))
            {
                // The writer opens in append mode, so data goes after any existing content with no
                // newline added; a missing file is created.
                out.write(data);
            }
        }
        catch (IOException ex)
        {
            CLog.logStackTrace(ex);
        }

    }

}
