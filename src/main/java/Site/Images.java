/*
 * Serves the site's images, videos and bundled assets, and records a "marked" flag for photos,
 * with the branch chosen from the action in the request path. For the background and banner
 * actions, and their registration-page variants, a demo asset is sent while CKeys reports no valid
 * key. Otherwise the configured file is sent, with a fallback chain ending in a bundled default
 * when a preference reads "Not Set!". Requests naming a file under the search folder or the
 * products folder pass isWithinFolder first, and createMarkedFile uses the same check before
 * writing an XML file beside the photo. An action that matches no branch is looked up as a bundled
 * asset by its lower-cased name, and a 404 is sent when none exists.
 */
package Site;

import Bamboo.Config;

import Common.CFile;
import Common.CKeys;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CSource;
import Common.CXml;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Images {
    public static void go(Request request, Response response) {	        
        String action = CNetwork.getAction(request.getPath());
        if (action.equalsIgnoreCase("background")) {
	    String backgroundPath = CPrefs.getStringPref("background");
	    // The key check comes first, so an invalid key always yields the demo image, whatever the
	    // preference holds.
	    if (!CKeys.validKey()) {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream("Bamboo_web_BG_demo.jpg"), "image/jpg", 200, true);
	    } else if (backgroundPath.equalsIgnoreCase("Not Set!")) {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream("Bamboo_web_BG.jpg"), "image/jpg", 200, true);
	    } else {
		// The configured path is served with a content type worked out from that path, not a fixed
		// image/jpg.
		InputStream is = CSource.getPublicInputStream(backgroundPath);
                CNetwork.sendFileStream(response, is, CSource.getContentType(backgroundPath), 200, true);
	    }
            return;
        }

        if (action.equalsIgnoreCase("banner")) {
	    String bannerPath = CPrefs.getStringPref("banner");
	    if (!CKeys.validKey()) {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream("Bamboo_web_banner_demo.png"), "image/png", 200, true);
	    } else if (bannerPath.equalsIgnoreCase("Not Set!")) {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream("bamboo_web_banner.png"), "image/png", 200, true);
	    } else {
		InputStream is = CSource.getPublicInputStream(bannerPath);
                CNetwork.sendFileStream(response, is, CSource.getContentType(bannerPath), 200, true);
	    }
            return;
        }

        if (action.equalsIgnoreCase("regbackground")) {
	    String backgroundPath = CPrefs.getStringPref("background");
	    String regBackgroundPath = CPrefs.getStringPref("regbg");
	    // Order of choice: the demo image when the key is invalid, then the registration
	    // background, then the main background, then the bundled default when both preferences
	    // read "Not Set!".
	    if (!CKeys.validKey()) {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream("Bamboo_web_BG_demo.jpg"), "image/jpg", 200, true);
	    } else if (regBackgroundPath.equalsIgnoreCase("Not Set!")) {
		if (backgroundPath.equalsIgnoreCase("Not Set!")) {
			CNetwork.sendFileStream(response, CSource.getAssetInputStream("Bamboo_web_BG.jpg"), "image/jpg", 200, true);
			return;
		}
		InputStream is = CSource.getPublicInputStream(backgroundPath);
                CNetwork.sendFileStream(response, is, CSource.getContentType(backgroundPath), 200, true);
	    } else {
		InputStream is = CSource.getPublicInputStream(regBackgroundPath);
                CNetwork.sendFileStream(response, is, CSource.getContentType(regBackgroundPath), 200, true);
	    }
            return;
        }

        if (action.equalsIgnoreCase("regbanner")) {
	    String bannerPath = CPrefs.getStringPref("banner");
	    String regBannerPath = CPrefs.getStringPref("regbanner");
	    // The same chain as regbackground, using the regbanner, banner and bundled banner assets.
	    if (!CKeys.validKey()) {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream("Bamboo_web_banner_demo.png"), "image/png", 200, true);
	    } else if (regBannerPath.equalsIgnoreCase("Not Set!")) {
		if (bannerPath.equalsIgnoreCase("Not Set!")) {
			CNetwork.sendFileStream(response, CSource.getAssetInputStream("bamboo_web_banner.png"), "image/png", 200, true);
			return;
		}
		InputStream is = CSource.getPublicInputStream(bannerPath);
		CNetwork.sendFileStream(response, is, CSource.getContentType(bannerPath), 200, true);
	    } else {
		InputStream is = CSource.getPublicInputStream(regBannerPath);
                CNetwork.sendFileStream(response, is, CSource.getContentType(regBannerPath), 200, true);
	    }
            return;
        }

	if (action.equalsIgnoreCase("image")) {
	    String filepath = CNetwork.getVariable("filename", request);
	    // A filename of exactly "package", in any case, skips the folder lookup and serves the
	    // bundled asset named after the lower-cased action.
	    if ("package".equalsIgnoreCase(filepath)) {
		String filename = action.toLowerCase();
		String contentType = CSource.getFileTypeFromExtension(filename);
		InputStream is = CSource.getAssetInputStream(filename);
		if (is == null) {
			ErrorPage.go(404, request, response);
		} else {
			CNetwork.sendFileStream(response, is, contentType, 200, true);
		}
		return;
	    }
	    if (filepath == null) {
		ErrorPage.go(404, request, response);           
		return;
	    }
	    String fullpath = CPrefs.getStringPref("searchfolder") + "/" + filepath;
	    // The requested name is joined to the search folder and refused with 404 if the normalized
	    // result leaves it, so a name such as "../x" is not served.
	    if (!isWithinFolder(CPrefs.getStringPref("searchfolder") + "/", fullpath)) {
		ErrorPage.go(404, request, response);
		return;
	    }
	
	    String filetype = CSource.getContentType(fullpath);
	    // Falls back to a generic binary type when the content type can't be worked out from the
	    // path.
	    if (filetype == null) {
		filetype = "application/octet-stream";
	    }
	
	    int rotation = CSource.getRotation(fullpath);
	    // A non-zero rotation makes the image be rotated in memory and sent as a BufferedImage
	    // along with the source file's length; a rotation of 0 streams the file unchanged.
	    if (rotation != 0) {
		File sourceFile = new File(fullpath);
		long filelength = sourceFile.length();
		BufferedImage bi = CSource.rotateImage(sourceFile, rotation);
			
		CNetwork.sendFileStream(response, bi, filetype, 200, true, filelength);
	    } else {
		CNetwork.sendFileStream(response, CSource.getPublicInputStream(fullpath), filetype, 200, true);
	    }
	    return;
	}

	if (action.equalsIgnoreCase("product")) {
	    String folder = CNetwork.getVariable("folder", request);
	    String file = CNetwork.getVariable("file", request);
	    if (file == null || folder == null) {
		ErrorPage.go(404, request, response);           
		return;
	    }
	    // Both folder and file are required; they are joined under the products folder and checked
	    // against it like the search-folder paths.
	    String filepath = Config.DEFAULT_PRODUCTS_FOLDER + folder + "/" + file;
	    if (!isWithinFolder(Config.DEFAULT_PRODUCTS_FOLDER, filepath)) {
		ErrorPage.go(404, request, response);
		return;
	    }
			
	    CNetwork.sendFileStream(response, CSource.getPublicInputStream(filepath), CSource.getContentType(filepath), 200, true);
	    return;
	}

	if (action.equalsIgnoreCase("video")) {
	    String vfilepath = CNetwork.getVariable("filename", request);
	    if (vfilepath == null) {
		ErrorPage.go(404, request, response);           
		return;
            }
	    String vfullpath = CPrefs.getStringPref("searchfolder") + "/" + vfilepath;
	    // Video paths get the same search-folder containment check as images before anything is
	    // read.
	    if (!isWithinFolder(CPrefs.getStringPref("searchfolder") + "/", vfullpath)) {
		ErrorPage.go(404, request, response);
		return;
	    }
	    File vfile = new File(vfullpath);
	    long filelength = vfile.length();
	
					
	    String vfiletype = CSource.getContentType(vfullpath);
	
	    // Unlike the other branches, this call is also given the file length and the request
	    // itself.
	    CNetwork.sendFileStream(response, CSource.getPublicInputStream(vfullpath), vfiletype, 200, true, filelength, request);
	    return;
	}

	if (action.equalsIgnoreCase("mark")) {
	    String markpath = CNetwork.getVariable("filename", request);
	    // "OK" is sent whether or not createMarkedFile wrote anything, since that method returns
	    // silently when the path leaves the search folder.
	    createMarkedFile(markpath, "true");
	    CNetwork.sendData(response, "OK", "text/plain", 200);
	    CLog.log("Marking "+markpath);
	    return;
	}

	if (action.equalsIgnoreCase("unmark")) {
	    String unmarkpath = CNetwork.getVariable("filename", request);
	    createMarkedFile(unmarkpath, "false");
	    CNetwork.sendData(response, "OK", "text/plain", 200);
	    CLog.log("Unmarking "+unmarkpath);
	    return;
	}
	
	if (action.equalsIgnoreCase("ismarked")) {
	    String checkpath = CNetwork.getVariable("filename", request);
	    // The answer is the literal text "TRUE" or "FALSE".
	    if (CXml.fileMarked(checkpath)) {
		CNetwork.sendData(response, "TRUE", "text/plain", 200);
	    } else {
		CNetwork.sendData(response, "FALSE", "text/plain", 200);
	    }
	    return;
	}
			
        // Any other action names a bundled asset, whose content type comes from its extension;
        // when no asset exists, a 404 page is sent.
        String filename = action.toLowerCase();
        String contentType = CSource.getFileTypeFromExtension(filename);
        InputStream is = CSource.getAssetInputStream(filename);
        if (is == null) {
            ErrorPage.go(404, request, response);
        } else {
            CNetwork.sendFileStream(response, is, contentType, 200, true);
        }
    }
    
    /**
     * Writes the marked flag ("true" or "false") into an XML file with the photo's base name, in
     * the photo's directory under the search folder.
     */
    private static void createMarkedFile(String filename, String marked) {
	String xmlname = CSource.getBaseName(filename) + ".xml";
	String dir = CSource.getFileDirectory(filename);
	String xmlPath = CPrefs.getStringPref("searchfolder") + "/" + dir + "/" + xmlname;
	// The XML path is checked against the search folder before any file is touched; when it lies
	// outside, nothing is written.
	if (!isWithinFolder(CPrefs.getStringPref("searchfolder") + "/", xmlPath)) {
	    return;
	}
				
	File xmlFile = new File(xmlPath);
	if (xmlFile.exists()) {
	    String oldXml = CFile.getFileContents(xmlPath);
	    // An existing XML file has its "marked" value at index 0 updated in place, so its other
	    // contents are kept.
	    String newXml = CXml.updateXMLFile(oldXml, "marked", 0, marked);

	    // When the update returns null, the file is overwritten with freshly generated marked XML,
	    // and its earlier contents are dropped.
	    if (newXml == null) {
		String xmldata = CXml.generateMarkedXML(marked);
		CXml.saveDataFile(xmlPath, xmldata);
	    } else {
		CXml.saveDataFile(xmlPath, newXml);
	    }
	} else {
	    String xmldata = CXml.generateMarkedXML(marked);
	    CXml.saveDataFile(xmlPath, xmldata);
	}
    }

    /**
     * Both paths are made absolute and normalized, so "." and ".." segments are resolved before
     * comparing; for example, a folder "/photos/" and a path "/photos/../etc/x" give a target of
     * "/etc/x", which is rejected.
     */
    private static boolean isWithinFolder(String folder, String path) {
	try {
	    Path base = new File(folder).getAbsoluteFile().toPath().normalize();
	    Path target = new File(path).getAbsoluteFile().toPath().normalize();
	    // Path.startsWith compares whole name elements, so "/photos2/a" is not treated as inside
	    // "/photos".
	    return target.startsWith(base);
	} catch (InvalidPathException ex) {
	    // A path string that can't be turned into a Path counts as outside the folder.
	    return false;
	}
    }
}
