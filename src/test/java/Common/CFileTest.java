/*
 * Tests CFile.searchFolder over a temporary folder of empty files. A code matches files whose name
 * before the underscore equals it in any case, subfolders are searched too, and the view-type
 * preference limits results to images or videos. Results are gathered into a sorted set, so the
 * order searchFolder returns them in is not checked.
 */
package Common;

import static org.junit.Assert.assertEquals;

import Bamboo.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

import org.junit.Before;
import org.junit.Test;

public class CFileTest {
    private Path dir;

    @Before
    public void folder() throws Exception {
        CPrefs.startPref(Config.PREF_LOC);
        CPrefs.setStringPref(Config.PREF_VIEWTYPE, Config.DEFAULT_VIEWTYPE);
        // The files are empty because only their names matter to the search.
        dir = Files.createTempDirectory(Paths.get(System.getProperty("user.home")), "search");
        Files.createDirectories(dir.resolve("day"));
        // ABCD_1.jpg checks that a longer prefix is not matched. ABC_3.txt checks that a text file
        // is left out. day/abc_4.png checks that subfolders and lower case are found.
        for (String name : new String[] {"ABC_1.jpg", "ABC_2.mp4", "ABCD_1.jpg", "ABC_3.txt", "XYZ_1.jpg", "day/abc_4.png"}) {
            Files.write(dir.resolve(name), new byte[0]);
        }
    }

    private Set<String> search(String codes) {
        // Paths come back relative to dir, for example day/abc_4.png.
        DefaultListModel found = CFile.searchFolder(dir.toString(), codes);
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < found.size(); i++) {
            names.add((String) found.get(i));
        }
        return names;
    }

    @Test
    public void codesMatchTheNameBeforeTheUnderscoreInAnyCase() {
        assertEquals(new TreeSet<>(Arrays.asList("ABC_1.jpg", "ABC_2.mp4", "day/abc_4.png")), search("abc"));
        // Codes are comma-separated, and ABC,XYZ returns the matches of both.
        assertEquals(new TreeSet<>(Arrays.asList("ABC_1.jpg", "ABC_2.mp4", "day/abc_4.png", "XYZ_1.jpg")), search("ABC,XYZ"));
    }

    @Test
    public void viewTypeLeavesOutTheOtherKind() {
        CPrefs.setStringPref(Config.PREF_VIEWTYPE, Config.VIEW_IMAGES);
        assertEquals(new TreeSet<>(Arrays.asList("ABC_1.jpg", "day/abc_4.png")), search("ABC"));
        CPrefs.setStringPref(Config.PREF_VIEWTYPE, Config.VIEW_VIDEOS);
        assertEquals(new TreeSet<>(Arrays.asList("ABC_2.mp4")), search("ABC"));
    }
}
