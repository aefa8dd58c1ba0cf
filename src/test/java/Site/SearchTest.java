/*
 * Tests the search and image pages against a photo folder built for each test. Today's date folder
 * holds an ABC photo, an ABC video with a .jpg thumbnail beside it, and an XYZ photo; an older
 * date folder holds one more ABC photo. The tests cover listing, the today-only setting, the scan
 * header, searches running at the same time, upright serving of a turned JPEG, refusing paths
 * outside the folder, byte ranges on video, marking, and demo assets.
 */
package Site;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Common.CFile;
import Common.CPrefs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

public class SearchTest {
    private Path photos;
    private String today;
    /**
     * 1000 bytes whose byte i is (byte) i, filled in setup, so any range can be compared exactly.
     */
    private byte[] video = new byte[1000];

    // a 40x20 photo, red left and blue right, whose EXIF orientation (6) says to turn it 90 degrees
    static byte[] turnedPhoto(boolean withExif) throws Exception {
        // The left half is red and the right half blue, so after a 90-degree turn they become top
        // and bottom.
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 20);
        g.setColor(Color.BLUE);
        g.fillRect(20, 0, 20, 20);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        byte[] jpg = out.toByteArray();
        if (!withExif) {
            return jpg;
        }
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
            0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        // The EXIF segment is spliced in right after the two-byte JPEG start marker, ahead of the
        // rest of the file.
        out.reset();
        out.write(jpg, 0, 2);
        out.write(exif);
        out.write(jpg, 2, jpg.length - 2);
        return out.toByteArray();
    }

    @Before
    public void photos() throws Exception {
        Web.start();
        photos = Files.createTempDirectory(Paths.get(System.getProperty("user.home")), "photos");
        CPrefs.setStringPref("searchfolder", photos.toString());
        today = CFile.currentDateFolder();
        Path day = Files.createDirectories(photos.resolve(today));
        Path old = Files.createDirectories(photos.resolve("20000101"));
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        Files.write(day.resolve("ABC_001.jpg"), turnedPhoto(true));
        Files.write(day.resolve("ABC_002.mp4"), video);
        // The .mp4.jpg file is the video's thumbnail and must not be listed as a photo.
        Files.write(day.resolve("ABC_002.mp4.jpg"), turnedPhoto(false));
        Files.write(day.resolve("XYZ_001.jpg"), turnedPhoto(false));
        // 20000101 is an older date folder: a normal search finds it, but search-today does not.
        Files.write(old.resolve("ABC_009.jpg"), turnedPhoto(false));
    }

    @Test
    public void searchListsTheCodesPhotosAndVideos() throws Exception {
        // A timeout of 30 reaches the page as startTimeout(30).
        CPrefs.setStringPref("timeout", "30");
        String page = Web.get("/search/?search=ABC").body;
        assertTrue(page.contains(">ABC_001.jpg</div>"));
        assertTrue(page.contains(">ABC_009.jpg</div>"));
        assertTrue(page.contains("/images/video/ABC_002.mp4?filename="));
        assertFalse(page.contains("ABC_002.mp4.jpg</div>"));
        assertFalse(page.contains("XYZ_001"));
        assertTrue(page.contains("startTimeout(30)"));

        assertTrue(Web.get("/search/?search=NOPE").body.contains("No photos"));
        // A request with no search parameter gets 400, ErrorPage's enter-a-code message.
        assertEquals(400, Web.get("/search/").code);
    }

    @Test
    public void searchTodayLooksOnlyInTodaysFolder() throws Exception {
        CPrefs.setStringPref("searchtoday", "true");
        String page = Web.get("/search/?search=ABC").body;
        assertTrue(page.contains(">ABC_001.jpg</div>"));
        assertFalse(page.contains("ABC_009"));
    }

    @Test
    public void scanAsksTheKioskForACode() throws Exception {
        Web.Reply scan = Web.get("/search/scan/?search=ABC");
        // The scan route answers with a header holding the return URL, with a [code] slot for the
        // caller to fill.
        assertEquals("/search/?search=ABC,[code]", scan.connection.getHeaderField("PhotoTouch-Scan-Return"));
        assertFalse(Web.get("/search/?search=ABC").body.contains("addCodeTab"));
        // The add-code tab appears only when the request carries the scan header.
        assertTrue(Web.get("/search/?search=ABC", "PhotoTouch-Scan", "yes").body.contains("addCodeTab"));
    }

    @Test
    public void searchesAtTheSameTimeEachKeepTheirOwnPhotosAndCode() throws Exception {
        // 30 MANY photos against the single XYZ photo give the two searches different counts.
        for (int i = 0; i < 30; i++) {
            Files.write(photos.resolve("MANY_" + i + ".jpg"), new byte[0]);
        }
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<String>> pages = new ArrayList<>();
        // 40 searches run on 8 threads and alternate between MANY and XYZ. Each page must list its
        // own code's photos and link back to its own code, which shows that searches running
        // together do not mix results.
        for (int i = 0; i < 40; i++) {
            String code = (i % 2 == 0) ? "MANY" : "XYZ";
            pages.add(pool.submit(() -> Web.get("/search/?search=" + code, "PhotoTouch-Scan", "yes").body));
        }
        for (int i = 0; i < 40; i++) {
            String page = pages.get(i).get();
            String code = (i % 2 == 0) ? "MANY" : "XYZ";
            int count = (i % 2 == 0) ? 30 : 1;
            // Cuts out the imagelist array and counts its comma-separated entries: 30 for MANY and
            // 1 for XYZ.
            assertEquals(count, page.replaceAll("(?s).*var imagelist = \\[([^\\]]*)\\].*", "$1").split(",").length);
            assertTrue(page.contains("/search/scan/?search=" + code + "'"));
        }
        pool.shutdown();
    }

    @Test
    public void photoIsServedUprightAndPathsOutsideTheFolderRefused() throws Exception {
        // The filename query is today/ABC_001.jpg, URL-encoded.
        Web.Reply photo = Web.get("/images/image/ABC_001.jpg?filename=" + today + "%2FABC_001.jpg");
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(photo.bytes));
        // The 40x20 photo comes back 20x40, with red on top and blue below, so it was turned as
        // its EXIF tag says.
        assertEquals(20, img.getWidth());
        assertEquals(40, img.getHeight());
        assertTrue(new Color(img.getRGB(10, 5)).getRed() > 200);
        assertTrue(new Color(img.getRGB(10, 35)).getBlue() > 200);

        // secret.jpg sits beside the photos folder and can be reached only through ../, and that
        // request gets 404.
        Files.write(photos.resolveSibling("secret.jpg"), turnedPhoto(false));
        assertEquals(404, Web.get("/images/image/x?filename=..%2Fsecret.jpg").code);
    }

    @Test
    public void videoAnswersAByteRange() throws Exception {
        // bytes=0-99 asks for the first 100 bytes. The answer is 206 with Content-Range bytes
        // 0-99/1000.
        Web.Reply part = Web.get("/images/video/ABC_002.mp4?filename=" + today + "%2FABC_002.mp4", "Range", "bytes=0-99");
        assertEquals(206, part.code);
        assertEquals("bytes 0-99/1000", part.connection.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOf(video, 100), part.bytes);
        // Without a Range header, the whole file comes back.
        assertArrayEquals(video, Web.get("/images/video/ABC_002.mp4?filename=" + today + "%2FABC_002.mp4").bytes);
    }

    @Test
    public void markingIsKeptBesideThePhoto() throws Exception {
        String file = "?filename=" + today + "%2FABC_001.jpg";
        // After mark, ismarked answers TRUE, and after unmark it answers FALSE.
        Web.get("/images/mark/" + file);
        assertEquals("TRUE", Web.get("/images/ismarked/" + file).body);
        // The regex ties the flag-on icon to the markImage call for this photo's relative path.
        assertTrue(Web.get("/search/?search=ABC").body.matches("(?s).*flag-on.png\"[^>]*markImage\\('" + today + "/ABC_001.jpg'.*"));
        Web.get("/images/unmark/" + file);
        assertEquals("FALSE", Web.get("/images/ismarked/" + file).body);
    }

    @Test
    public void assetsAndDemoArtWhileUnlicensed() throws Exception {
        // While unlicensed, /images/banner serves the demo banner resource byte for byte.
        byte[] demo = SearchTest.class.getResourceAsStream("/assets/Bamboo_web_banner_demo.png").readAllBytes();
        assertArrayEquals(demo, Web.get("/images/banner").bytes);
        assertEquals(200, Web.get("/images/flag-on.png").code);
        // A request for an asset that does not exist gets 404.
        assertEquals(404, Web.get("/images/nothing.png").code);
    }
}
