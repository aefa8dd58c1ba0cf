package Common;

import Bamboo.Config;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.imageio.ImageIO;

public class CSource
{

    //Site templates and assets are resources in these folders
    private static final String SITE_FOLDER = "/site/";
    private static final String ASSET_FOLDER = "/assets/";

    //Content types by file extension
    private static final Map<String, String> CONTENT_TYPES = Map.ofEntries(
            Map.entry("jpg", "image/jpeg"),
            Map.entry("jpeg", "image/jpeg"),
            Map.entry("png", "image/png"),
            Map.entry("gif", "image/gif"),
            Map.entry("mp4", "video/mp4"),
            Map.entry("m4v", "video/mp4"),
            Map.entry("mov", "video/quicktime"),
            Map.entry("webm", "video/webm"),
            Map.entry("css", "text/css"));

    /**
     * Text of a site template
     */
    public static String getSiteSource(String name)
    {
        InputStream is = CSource.class.getResourceAsStream(SITE_FOLDER + name);
        return (is == null) ? null : CFile.convertStreamToString(is);
    }

    public static String getFooter()
    {
        return getSiteSource(Config.HTML_FOOTER);
    }

    /**
     * Stream of an asset, null when there is none by that name
     */
    public static InputStream getAssetInputStream(String name)
    {
        if (name.isEmpty())
        {
            return null;
        }
        return CSource.class.getResourceAsStream(ASSET_FOLDER + name);
    }

    /**
     * Stream of a file, null when it is missing
     */
    public static InputStream getPublicInputStream(String path)
    {
        try
        {
            return new FileInputStream(path);
        }
        catch (FileNotFoundException ex)
        {
            return null;
        }
    }

    /**
     * Text of a file, null when it is missing
     */
    public static String getPublicSource(String path)
    {
        return new File(path).isFile() ? CFile.getFileContents(path) : null;
    }

    /**
     * MIME type by the file's extension, null when unknown
     */
    public static String getContentType(String path)
    {
        String name = getFilename(path);
        int dot = name.lastIndexOf('.');
        return (dot < 0) ? null : CONTENT_TYPES.get(name.substring(dot + 1).toLowerCase());
    }

    public static String getFileTypeFromExtension(String name)
    {
        return getContentType(name);
    }

    /**
     * File name without its folder
     */
    public static String getFilename(String path)
    {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * File name without its folder and extension
     */
    public static String getBaseName(String path)
    {
        String name = getFilename(path);
        int dot = name.lastIndexOf('.');
        return (dot < 0) ? name : name.substring(0, dot);
    }

    /**
     * Folder of the file, "" when it has none
     */
    public static String getFileDirectory(String path)
    {
        int slash = path.lastIndexOf('/');
        return (slash < 0) ? "" : path.substring(0, slash);
    }

    public static boolean isImage(String path)
    {
        String type = getContentType(path);
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideo(String path)
    {
        String type = getContentType(path);
        return type != null && type.startsWith("video/");
    }

    /**
     * A photo or a video; a video's poster (NAME.mp4.jpg) belongs to its video and is not one
     */
    public static boolean validMediaFile(String path)
    {
        return isVideo(path) || (isImage(path) && !isVideo(getBaseName(path)));
    }

    /**
     * Degrees to turn the photo upright by its EXIF orientation, 0 when it has none
     */
    public static int getRotation(String path)
    {
        try
        {
            Metadata metadata = ImageMetadataReader.readMetadata(new File(path));
            ExifIFD0Directory exif = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);

            if (exif != null && exif.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
            {
                switch (exif.getInt(ExifIFD0Directory.TAG_ORIENTATION))
                {
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                    default:
                        return 0;
                }
            }
        }
        catch (Exception ex)
        {
            CLog.passiveLog("No orientation for " + path + ": " + ex.toString());
        }

        return 0;
    }

    /**
     * The photo turned clockwise by 90, 180 or 270 degrees
     */
    public static BufferedImage rotateImage(File file, int degrees)
    {
        try
        {
            BufferedImage source = ImageIO.read(file);
            int w = source.getWidth();
            int h = source.getHeight();
            boolean sideways = (degrees == 90 || degrees == 270);
            BufferedImage turned = new BufferedImage(sideways ? h : w, sideways ? w : h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = turned.createGraphics();
            g.translate(turned.getWidth() / 2.0, turned.getHeight() / 2.0);
            g.rotate(Math.toRadians(degrees));
            g.translate(-w / 2.0, -h / 2.0);
            g.drawImage(source, 0, 0, null);
            g.dispose();
            return turned;
        }
        catch (IOException ex)
        {
            CLog.logStackTrace(ex);
            return null;
        }
    }
}
