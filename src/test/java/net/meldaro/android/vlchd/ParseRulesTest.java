/*
 * Checks the app's XML parsers and its time and URL helpers against the samples under /vlc on the
 * test class path and against inline strings, with no server or activity involved. Each parser
 * test builds a parser, feeds it one sample and reads the parsed fields or list items, while the
 * helpers are called directly with literal input. The expected values are tied to the sample
 * files, so changing a sample means changing the matching assertions here.
 */
package net.meldaro.android.vlchd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import net.meldaro.android.vlchd.httpinterface.control.HttpInterface;
import net.meldaro.android.vlchd.httpinterface.util.PlayTime;
import net.meldaro.android.vlchd.httpinterface.xmlentities.FileInfo;
import net.meldaro.android.vlchd.httpinterface.xmlentities.PlaylistItem;
import net.meldaro.android.vlchd.httpinterface.xmlentities.StatusCategoryItem;
import net.meldaro.android.vlchd.httpinterface.xmlentities.VlmItem;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.AbstractXmlParser;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcFileList;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcPlaylist;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcStatus;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseRulesTest {

    /**
     * Returns the same parser typed as the caller's subclass, so a test can reach fields such as
     * status.root that the base type does not expose; the resource stream is closed as soon as
     * parse returns.
     */
    private static <P extends AbstractXmlParser<?>> P parse(P parser, String file) throws Exception {
        try (InputStream in = ParseRulesTest.class.getResourceAsStream("/vlc/" + file)) {
            parser.parse(in);
        }
        return parser;
    }

    private static void assertTime(int current, int total, PlayTime time) {
        assertEquals(current, time.getCurrentSeconds());
        assertEquals(total, time.getTotalSeconds());
    }

    @Test
    public void playTimeParsingAndFormatting() {
        // 1:02:03 is 3600 + 120 + 3 = 3723 seconds and 1:30:00 is 90 * 60 = 5400; text without a
        // time, such as stopped, gives -1 for both.
        assertTime(3723, 5400, new PlayTime("1:02:03 / 1:30:00"));
        assertTime(125, 600, new PlayTime("02:05 / 10:00"));
        assertTime(-1, -1, new PlayTime("stopped"));

        // An hour part appears only from 3600 seconds up; below that the minutes keep two digits,
        // so 125 gives 02:05.
        assertEquals("1:02:05", PlayTime.secondsToString(3725));
        assertEquals("02:05", PlayTime.secondsToString(125));
        // The third part is elapsed minus total: 125 - 3725 = -3600, shown as -1:00:00.
        assertEquals("02:05 / 1:02:05 / -1:00:00", new PlayTime(125, 3725).toString());

        // Expected rule: values up to one million are taken as seconds and larger ones are divided
        // by one million, so 90000000 gives 90 and 1000001 gives 1 while 1000000 itself stays;
        // text that is not a number gives null.
        assertEquals(90, PlayTime.inferTimeString("90").getCurrentSeconds());
        assertEquals(90, PlayTime.inferTimeString("90000000").getCurrentSeconds());
        assertEquals(1000000, PlayTime.inferTimeString("1000000").getCurrentSeconds());
        assertEquals(1, PlayTime.inferTimeString("1000001").getCurrentSeconds());
        assertNull(PlayTime.inferTimeString("n/a"));
    }

    @Test
    public void statusReadsRootStatsAndStreamCategory() throws Exception {
        VlcStatus status = parse(new VlcStatus(), "status.xml");
        assertEquals("30", status.root.time);
        assertEquals("60", status.root.length);
        assertEquals("playing", status.root.state);
        assertEquals("256", status.root.volume);
        assertEquals("104448", status.stats.readbytes);

        List<StatusCategoryItem> categories = status.getListItems();
        // Of the two category items the first carries no codec, and the second holds the stream's
        // codec, sample rate and type.
        assertEquals(2, categories.size());
        assertNull(categories.get(0).codec);
        StatusCategoryItem stream = categories.get(1);
        assertEquals("PCM S16 LE (s16l)", stream.codec);
        assertEquals("8000 Hz", stream.samplerate);
        assertEquals("Audio", stream.type);
    }

    @Test
    public void playlistKeepsLeavesWithCurrentAndDecodesNames() throws Exception {
        List<PlaylistItem> items = parse(new VlcPlaylist(), "playlist.xml").getListItems();
        assertEquals(2, items.size());
        assertEquals("3", items.get(0).id);
        assertNull(items.get(0).current);
        PlaylistItem current = items.get(1);
        assertEquals("current", current.current);
        // The name keeps VLC's own title, while toString is built from the URI's last segment with
        // its percent escapes decoded, %5B and %5D becoming [ and ].
        assertEquals("My_Show S01E02", current.name);
        assertEquals("60", current.duration);
        assertEquals("The Band", current.artist);
        assertEquals("file:///media/My_Show.S01E02.%5B720p%5D.wav", current.uri);
        assertEquals("My_Show.S01E02.%5B720p%5D.wav", current.getFilename());
        assertEquals("My_Show.S01E02.[720p].wav", current.toString());
        assertEquals("b song.wav", items.get(0).toString());

        PlaylistItem windows = new PlaylistItem();
        // A drive-letter URI gives a path that starts at the drive with no leading slash, and an
        // item without any URI reports UNKNOWN as its file name.
        windows.process("uri", "file:///C:/Music/a%20b.mp3");
        assertEquals("C:/Music/", windows.getPath());
        assertEquals("UNKNOWN", new PlaylistItem().getFilename());
    }

    @Test
    public void fileListAndVlmAttributes() throws Exception {
        List<FileInfo> files = parse(new VlcFileList(), "browse.xml").getListItems();
        assertEquals(4, files.size());
        FileInfo up = files.get(0);
        assertEquals("..", up.name);
        // The parent entry keeps the listed path as given, /media/.., and is typed dir like any
        // folder.
        assertEquals("/media/..", up.path);
        assertEquals("dir", up.type);
        assertEquals("4096", up.size);
        assertEquals("1797430197", up.modificationTime);
        assertEquals("My_Show.S01E02.[720p].wav", files.get(1).name);
        assertEquals("file", files.get(1).type);

        // A list that has parsed nothing answers null for any name.
        assertNull(new VlmList().get("Current"));
        VlmItem vlm = parse(new VlmList(), "vlm.xml").get("Current");
        assertEquals("playing", vlm.state);
        assertEquals("30000000", vlm.time);
        assertEquals("60000000", vlm.length);
        assertEquals("0.5", vlm.position);

        // With two broadcasts, get picks the one whose name matches rather than the first, and
        // answers null for a name that is absent.
        VlmList two = new VlmList();
        two.parse(new ByteArrayInputStream(("<vlm><broadcast name=\"Other\"><instances><instance name=\"default\""
                + " state=\"paused\"/></instances></broadcast><broadcast name=\"Current\"><instances>"
                + "<instance name=\"default\" state=\"playing\"/></instances></broadcast></vlm>").getBytes()));
        assertEquals("playing", two.get("Current").state);
        assertNull(two.get("Gone"));
    }

    @Test
    public void hostUrlsAndEncoding() {
        // With credentials the result is user, password, host and port, the user being empty here;
        // without them the auth parser returns an empty array and the plain parser returns host
        // and port only, while the combined parser takes whichever form matches and gives an empty
        // array for anything else, such as ftp.
        assertArrayEquals(new String[] { "", "secret", "127.0.0.1", "8080" },
                HttpInterface.parseHostUrlWithAuth("http://:secret@127.0.0.1:8080"));
        assertArrayEquals(new String[] { "", "secret", "127.0.0.1", "8080" },
                HttpInterface.parseHostUrlWithOrWithoutAuth("http://:secret@127.0.0.1:8080"));
        assertEquals(0, HttpInterface.parseHostUrlWithAuth("http://127.0.0.1:8080").length);
        assertArrayEquals(new String[] { "127.0.0.1", "8080" },
                HttpInterface.parseHostUrlWithoutAuth("http://127.0.0.1:8080"));
        assertArrayEquals(new String[] { "127.0.0.1", "8080" },
                HttpInterface.parseHostUrlWithOrWithoutAuth("http://127.0.0.1:8080"));
        assertEquals(0, HttpInterface.parseHostUrlWithOrWithoutAuth("ftp://nothing").length);

        // A space becomes %20 rather than +, and +, & and = are escaped so they cannot split a
        // query value.
        assertEquals("a%20b", HttpInterface.encode("a b"));
        assertEquals("1%2B1%26x%3Dy", HttpInterface.encode("1+1&x=y"));
    }
}
