/*
 * Checks local folder browsing and the launch-time dialogs. LocalFileBrowser and FileListAdapter
 * are run on a temporary folder holding two folders and two files with mixed-case names.
 * MetaSettings.onAppLaunch is run with a preset count of earlier launches and a set install age,
 * and the dialog it shows, if any, is read by title.
 */
package net.meldaro.android.vlchd.gui.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.io.File;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.TestApp;
import net.meldaro.android.vlchd.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Names mix cases so the sort checks show case is ignored: plain string order would put "Z"
     * before "b" and "C.mp3" before "a.mp3".
     */
    private File folderWithFiles() throws Exception {
        File dir = tmp.newFolder("music");
        new File(dir, "Z").mkdir();
        new File(dir, "b").mkdir();
        new File(dir, "C.mp3").createNewFile();
        new File(dir, "a.mp3").createNewFile();
        return dir;
    }

    @Test
    public void browserSortsFoldersFirstAndGoesUp() throws Exception {
        File dir = folderWithFiles();
        LocalFileBrowser browser = new LocalFileBrowser(dir.getAbsolutePath());
        // Folders come before files, and each group is sorted ignoring case.
        assertArrayEquals(new String[] { "b", "Z", "a.mp3", "C.mp3" }, browser.getFileNames());
        assertFalse(browser.isAtRoot());

        // ".." gives the parent's absolute path, and a child name gives the child's absolute path
        // even when the browser was built from getPath().
        assertEquals(dir.getParentFile().getAbsolutePath(), browser.changeDirectory(".."));
        assertEquals(new File(dir, "b").getAbsolutePath(), new LocalFileBrowser(dir.getPath()).changeDirectory("b"));

        // At "/" the browser reports being at root and has a null parent.
        LocalFileBrowser root = new LocalFileBrowser("/");
        assertTrue(root.isAtRoot());
        assertNull(root.getParent());
    }

    @Test
    public void adapterPutsParentFirstBelowRoot() throws Exception {
        File dir = folderWithFiles();
        FileListAdapter adapter = new FileListAdapter(TestApp.app(), dir.getAbsolutePath());
        // Four entries plus ".." make five; index 5 is past the end and yields null instead of
        // throwing.
        assertEquals(5, adapter.getCount());
        assertEquals("..", adapter.getItem(0).fileName);
        assertFalse(adapter.getItem(0).isFile);
        assertEquals("b", adapter.getItem(1).fileName);
        assertFalse(adapter.getItem(1).isFile);
        assertEquals("a.mp3", adapter.getItem(3).fileName);
        assertTrue(adapter.getItem(3).isFile);
        assertNull(adapter.getItem(5));

        FileListAdapter root = new FileListAdapter(TestApp.app(), "/");
        // At root there is no ".." row, so the count equals the number of entries in "/".
        assertEquals(new File("/").list().length, root.getCount());
        assertFalse("..".equals(root.getItem(0).fileName));
    }

    private static String title(Dialog dialog) {
        return dialog == null ? null : shadowOf((AlertDialog) dialog).getTitle().toString();
    }

    /**
     * Stores the count of earlier launches, runs one launch and returns the newest dialog the
     * shadow has seen.
     */
    private static Dialog launch(Activity activity, int previousLaunches) {
        Preferences.putInteger(activity, R.string.key_meta_launch_count, previousLaunches);
        new MetaSettings(activity).onAppLaunch();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratingDialogByLaunchesOrAge() {
        TestApp.installedDaysAgo(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String rate = activity.getString(R.string.msg_request_rate_title);

        // The first launch of a fresh install shows nothing and counts one launch.
        new MetaSettings(activity).onAppLaunch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, new MetaSettings(activity).getLaunchCount());
        // With 9 earlier launches there is no dialog; with 10 the rating dialog shows.
        assertNull(launch(activity, 9));

        Dialog dialog = launch(activity, 10);
        assertEquals(rate, title(dialog));

        // An install 2.1 days old shows the rating dialog even with no earlier launches.
        TestApp.installedDaysAgo(2.1);
        Dialog byAge = launch(activity, 0);
        assertNotSame(dialog, byAge);
        assertEquals(rate, title(byAge));
    }

    @Test
    public void proDialogNeedsLaunchesAndAgeAndNoRatingDialog() {
        TestApp.installedDaysAgo(4.1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no stored rating answer, the rating dialog shows even though the pro dialog's
        // conditions hold.
        assertEquals(activity.getString(R.string.msg_request_rate_title), title(launch(activity, 20)));

        Preferences.putString(activity, R.string.key_meta_rating, "rating_yes");
        // Clears the newest dialog so a null result below comes from these calls alone.
        ShadowDialog.reset();
        assertNull(launch(activity, 19));
        TestApp.installedDaysAgo(3.9);
        // Once rating is answered, the pro dialog needs both 20 earlier launches and more than 4
        // days; 19 launches or 3.9 days give none.
        assertNull(launch(activity, 25));
        TestApp.installedDaysAgo(4.1);
        assertEquals(activity.getString(R.string.msg_request_pro_title), title(launch(activity, 20)));
    }
}
