/*
 * Tests VlcControllerL3 against a FakeVlc HTTP server that records each request path and query.
 * Every test gets a new server and a new controller pointed at it, and tearDown stops the server.
 * The inner Controller exposes the credentials stored in the HTTP client and can pass browse.xml
 * replies through browseXml before the controller parses them. The tests then compare the recorded
 * requests and the controller's parsed results and state against the expected values.
 */
package net.meldaro.android.vlchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import net.meldaro.android.vlchd.httpinterface.control.HttpInterface.HttpException;
import net.meldaro.android.vlchd.httpinterface.control.VlcControllerL3;
import net.meldaro.android.vlchd.httpinterface.xmlentities.FileInfo;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcFileList;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerRulesTest {

    private FakeVlc vlc;
    private Controller controller;
    /**
     * Null leaves every reply unchanged; a test sets it to rewrite browse.xml bodies.
     */
    private UnaryOperator<String> browseXml;

    private class Controller extends VlcControllerL3 {
        Controller(String url) {
            super(url);
        }

        Credentials credentials(int port) {
            return httpClient.getCredentialsProvider().getCredentials(new AuthScope("127.0.0.1", port));
        }

        @Override
        public InputStream httpGetStream(String path, String query) throws HttpException {
            InputStream in = super.httpGetStream(path, query);
            // Only browse.xml replies are rewritten; every other reply is passed through unread.
            if (browseXml == null || !path.endsWith("browse.xml")) {
                return in;
            }
            try {
                // The whole body is read into memory, changed and wrapped in a new stream.
                return new ByteArrayInputStream(browseXml.apply(new String(in.readAllBytes())).getBytes());
            } catch (IOException e) {
                // A read failure becomes the controller's own HttpException.
                throw new HttpException(e, this);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        vlc = new FakeVlc();
        controller = new Controller(vlc.url());
    }

    @After
    public void tearDown() {
        vlc.stop();
    }

    private static List<String> paths(VlcFileList list) {
        List<String> result = new ArrayList<>();
        for (FileInfo fi : list) {
            result.add(fi.name + "=" + fi.path + ":" + fi.type);
        }
        return result;
    }

    /**
     * Takes every recorded request that contains path plus "?command=", keeps what follows
     * "command=" (8 characters) and URL-decodes it; "/requests/status.xml?command=pl_pause" gives
     * "pl_pause".
     */
    private List<String> commands(String path) throws Exception {
        List<String> result = new ArrayList<>();
        for (String r : vlc.requestsWith(path + "?command=")) {
            result.add(URLDecoder.decode(r.substring(r.indexOf("command=") + 8), "UTF-8"));
        }
        return result;
    }

    @Test
    public void setUrlRegistersCredentials() throws Exception {
        vlc.password = "secret";
        // The greedy ".*:" removes everything up to the last colon, leaving the port at the end of
        // the fake's URL.
        int port = Integer.parseInt(vlc.url().replaceAll(".*:", ""));
        // Nothing is registered until setUrl is called with user info.
        assertNull(controller.credentials(port));
        // The user part before the colon is empty, so the credentials carry an empty user name and
        // the password.
        controller.setUrl("http://:secret@127.0.0.1:" + port);
        assertEquals("secret", controller.credentials(port).getPassword());
        assertEquals("", controller.credentials(port).getUserPrincipal().getName());
        // With the password registered the status request gets through, and the fake reports state
        // "playing" at time "30".
        controller.updateStatus();
        assertEquals("playing", controller.getStatus(false).root.state);
        assertEquals("30", controller.getStatus(false).root.time);
    }

    /** Two threads share the client's one connection, and each gets its body whole. */
    @Test
    public void concurrentRequestsReadWholeBodies() throws Exception {
        // The single-threaded reply is the reference that all 100 concurrent replies must equal.
        String expected = controller.httpGet("/requests/status.xml", null);
        List<String> bodies = new CopyOnWriteArrayList<>();
        Runnable reader = () -> {
            for (int i = 0; i < 50; i++) {
                try {
                    bodies.add(controller.httpGet("/requests/status.xml", null));
                } catch (HttpException e) {
                    // An exception is stored as text so it shows up in the list comparison rather
                    // than ending the thread.
                    bodies.add(e.toString());
                }
            }
        };
        Thread other = new Thread(reader);
        other.start();
        reader.run();
        other.join();
        // Two threads times 50 requests give 100 bodies, and each must be the complete reference
        // reply.
        assertEquals(Collections.nCopies(100, expected), bodies);
    }

    @Test
    public void browseFallsBackToRootAndKeepsCurrentDir() throws Exception {
        // The fake answers the sub directory with an empty listing, which makes the controller ask
        // again with an empty dir.
        vlc.emptyDir = "sub";
        VlcFileList list = controller.browse("/media/sub", true);
        // The second request has an empty dir value, which returns the root listing.
        assertEquals(Arrays.asList("/requests/browse.xml?dir=%2Fmedia%2Fsub", "/requests/browse.xml?dir="),
                vlc.requestsWith("browse.xml"));
        assertEquals(4, list.getListItems().size());
        // After the fallback the controller's current directory is "/media/..".
        assertEquals("/media/..", controller.getCD());

        vlc.emptyDir = null;
        // Removes the ".." element and writes the media paths with backslashes, to check how the
        // controller reads such a listing.
        browseXml = xml -> xml.replaceAll("<element[^>]*name='\\.\\.'[^>]*/>", "")
                .replace("path='/media/", "path='\\media\\");
        VlcFileList other = controller.browse("D:\\films", false);
        // The backslash in the requested path is sent as a forward slash.
        assertTrue(vlc.requests.contains("/requests/browse.xml?dir=D%3A%2Ffilms"));
        // Passing false leaves the current directory where the first browse put it.
        assertEquals("/media/..", controller.getCD());
        // The paths come back with forward slashes, and a ".." directory with an empty path is
        // added at the end to replace the one removed from the reply.
        assertEquals(Arrays.asList("My_Show.S01E02.[720p].wav=/media/My_Show.S01E02.[720p].wav:file",
                "sub=/media/sub:dir", "a clip.wav=/media/a clip.wav:file", "..=:dir"), paths(other));

        controller.browse("/media/sub/..", true);
        // Browsing "/media/sub/.." with true sets the current directory to "/media/".
        assertEquals("/media/", controller.getCD());
    }

    @Test
    public void aspectCycleWrapsAround() throws Exception {
        List<String> returned = new ArrayList<>();
        // Seven calls over six ratios wrap back to the first one.
        for (int i = 0; i < 7; i++) {
            returned.add(controller.aspect_cycle());
        }
        List<String> expected = Arrays.asList("Default", "1:1", "4:3", "16:9", "16:10", "235:100", "Default");
        assertEquals(expected, returned);
        List<String> sent = new ArrayList<>();
        for (String c : commands("status.xml")) {
            // Removing the parameter name leaves the value sent, which must match the value each
            // call returned.
            sent.add(c.replace("aspectratio&val=", ""));
        }
        assertEquals(expected, sent);
    }

    @Test
    public void openInOldModeEscapesForThePlaylist() throws Exception {
        // In the old mode the file URL is percent-encoded once and then encoded again as the input
        // parameter, so the apostrophe's %27 arrives as %2527 and a space as %2520. The title in
        // meta-title keeps the plain name with the apostrophe escaped by a backslash.
        controller.setUseNewOpenMode(false);
        controller.open("/media/it's #1.wav");
        assertEquals("/requests/status.xml?command=in_play&input="
                + "file%3A%2F%2F%2F%2Fmedia%2Fit%2527s%2520%25231.wav"
                + "%20%3Asout%3D%23display%20%3Ameta-title%3Dit%5C%27s%20%231.wav",
                vlc.requestsWith("in_play").get(0));
    }

    @Test
    public void openInNewModeUsesVlmOnlyForRemoteSout() throws Exception {
        // With the streaming sout, opening sends six VLM commands that rebuild the "Current"
        // broadcast and play it, and sends no in_play.
        controller.setUseNewOpenMode(true);
        controller.setSout(VlcControllerL3.SOUT_STREAM);
        controller.open("/media/a clip.wav");
        assertEquals(Arrays.asList("del Current", "new Current broadcast",
                "setup Current input file:////media/a%20clip.wav",
                "setup Current output " + VlcControllerL3.SOUT_STREAM.substring(":sout=".length()),
                "setup Current enabled", "control Current play"), commands("vlm_cmd.xml"));
        assertTrue(vlc.requestsWith("in_play").isEmpty());

        // With the play sout, opening uses in_play, and the count of VLM requests stays at the six
        // from the first open.
        controller.setSout(VlcControllerL3.SOUT_PLAY);
        controller.open("/media/a clip.wav");
        assertEquals(Arrays.asList("/requests/status.xml?command=in_play&input=file%3A%2F%2F%2F%2Fmedia%2Fa%2520clip.wav"),
                vlc.requestsWith("in_play"));
        assertEquals(6, vlc.requestsWith("vlm_cmd.xml").size());
    }

    @Test
    public void pauseSeekAndCurrentItemFollowTheState() throws Exception {
        // Before any playlist is read there is no current item, and a relative seek sends nothing.
        assertEquals(-1, controller.getCurrentPlaylistItemIndex());
        controller.seekRelative(30);
        assertTrue(vlc.requests.isEmpty());
        // Without a current item the pause command has no id.
        controller.pp();
        assertEquals("/requests/status.xml?command=pl_pause", vlc.requests.get(0));

        controller.getPlayList(true);
        // Reading the playlist makes its second entry current, and pause then sends that entry's
        // id, 4.
        assertEquals(1, controller.getCurrentPlaylistItemIndex());
        controller.pp();
        assertTrue(vlc.requests.contains("/requests/status.xml?command=pl_pause&id=4"));
        controller.seekRelative(-40);
        // Moving back 40 seconds from the fake's time of 30 sends the absolute value -10.
        assertTrue(vlc.requests.contains("/requests/status.xml?command=seek&val=-10"));
    }

    @Test
    public void queueDirEnqueuesOnlyFiles() throws Exception {
        // The fake's /media listing has two files and the sub directory; only the two files are
        // enqueued, in listing order, each input followed by a space and options.
        controller.queueDir("/media");
        List<String> queued = commands("status.xml");
        assertEquals(2, queued.size());
        assertTrue(queued.get(0), queued.get(0).startsWith("in_enqueue&input=file:////media/My_Show.S01E02.%5B720p%5D.wav "));
        assertTrue(queued.get(1), queued.get(1).startsWith("in_enqueue&input=file:////media/a%20clip.wav "));
    }
}
