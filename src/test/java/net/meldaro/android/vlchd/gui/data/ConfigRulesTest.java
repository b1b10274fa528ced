/*
 * Checks VlcConfiguration and the JSON-backed list types by writing preferences directly and
 * reading the results. It covers search-query cleanup of file names, the sout template, how
 * streaming and controller URLs are chosen, seek-delta parsing and per-device favourites. It also
 * covers editing device and string lists and a VlcDevice surviving JSON and Parcel round trips.
 * Each test writes preferences after the config is built, and the next call already sees them.
 */
package net.meldaro.android.vlchd.gui.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.preference.PreferenceManager;

import java.util.Arrays;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.TestApp;
import net.meldaro.android.vlchd.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    private Application app;
    private VlcConfiguration config;

    @Before
    public void setUp() {
        app = TestApp.app();
        config = new VlcConfiguration(app);
    }

    private void putBoolean(int key, boolean value) {
        // commit writes at once, so the next config call sees the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    private void remove(int key) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(key)).commit();
    }

    private void storeDevices(VlcDevice... devices) {
        VlcDeviceList list = new VlcDeviceList();
        list.addAll(Arrays.asList(devices));
        // The list's toString output is the JSON stored under key_device_list.
        Preferences.putString(app, R.string.key_device_list, list.toString());
    }

    private static String names(VlcDeviceList list) {
        StringBuilder s = new StringBuilder();
        for (VlcDevice d : list) {
            // A null entry prints as "-", so gaps left by put past the end are visible.
            s.append(d == null ? "-" : d.getName());
        }
        return s.toString();
    }

    @Test
    public void searchQueryDropsExtensionTagsEpisodesAndYears() {
        // Underscores and dots become spaces, and the S01E02 tag, the bracketed tag and the
        // extension are dropped.
        assertEquals("My Show", config.prepareSearchQuery("My_Show.S01E02.[720p].mkv"));
        assertEquals("Movie", config.prepareSearchQuery("Movie (Director's Cut) {extended}.avi"));
        // A four-digit year is dropped along with what follows; the 3x07 episode form is dropped
        // too.
        assertEquals("Some Film", config.prepareSearchQuery("Some.Film.1999.mp4"));
        assertEquals("Show", config.prepareSearchQuery("Show 3x07.avi"));
    }

    @Test
    public void remoteSoutFillsTemplateOnlyWithOverride() {
        Preferences.putString(app, R.string.key_sout_main, "vb=$VB,ab=$AB,w=$WIDTH,h=$HEIGHT,rtsp://:$PORT/$PATH");
        Preferences.putString(app, R.string.key_sout_remote, ":sout=#remote");
        Preferences.putString(app, R.string.key_sout_vb, "800");
        Preferences.putString(app, R.string.key_sout_width, "640");
        Preferences.putString(app, R.string.key_sout_heigth, "360");
        Preferences.putString(app, R.string.key_sout_st_port, "6000");
        Preferences.putString(app, R.string.key_sout_st_path, "live.sdp");
        remove(R.string.key_sout_ab);
        // Without the override flag, the key_sout_remote value is returned as stored.
        assertEquals(":sout=#remote", config.getRemoteSout());

        putBoolean(R.string.key_sout_override, true);
        // With the override, the main template's $VB, $WIDTH, $HEIGHT, $PORT and $PATH are filled;
        // $AB stays literal because its preference was removed.
        assertEquals("vb=800,ab=$AB,w=640,h=360,rtsp://:6000/live.sdp", config.getRemoteSout());
    }

    @Test
    public void streamingUrlFromDeviceControllerHostOrOverride() {
        storeDevices(new VlcDevice("a", "http://10.0.0.5:8080", "rtsp://10.0.0.9:1/x.sdp"),
                new VlcDevice("b", "http://10.0.0.5:8080", ""));
        // Device a carries its own streaming URL, which is used as is.
        assertEquals("rtsp://10.0.0.9:1/x.sdp", config.getStreamingUrl());

        Preferences.putInteger(app, R.string.key_device_index, 1);
        Preferences.putString(app, R.string.key_sout_st_port, "6000");
        Preferences.putString(app, R.string.key_sout_st_path, "live.sdp");
        assertEquals("rtsp://10.0.0.5:6000/live.sdp", config.getStreamingUrl());

        remove(R.string.key_sout_st_port);
        remove(R.string.key_sout_st_path);
        // With port and path removed, the defaults 5554 and stream.sdp are used.
        assertEquals("rtsp://10.0.0.5:5554/stream.sdp", config.getStreamingUrl());

        putBoolean(R.string.key_override_stream_url, true);
        Preferences.putString(app, R.string.key_streaming_url, "rtsp://own:7/o.sdp");
        // The override flag makes the stored streaming URL win over the device.
        assertEquals("rtsp://own:7/o.sdp", config.getStreamingUrl());
    }

    @Test
    public void controllerUrlSeekDeltaAndSelectableIndex() {
        storeDevices(new VlcDevice("a", "http://a:1", ""), new VlcDevice("b", "http://b:2", ""));
        Preferences.putString(app, R.string.key_controller_url, "http://own:3");
        Preferences.putInteger(app, R.string.key_device_index, 1);
        // Index 1 selects device b; after that, the override flag replaces it with
        // key_controller_url.
        assertEquals("http://b:2", config.getControllerUrl());
        assertTrue(config.isDeviceSelectable());
        putBoolean(R.string.key_override_control_url, true);
        assertEquals("http://own:3", config.getControllerUrl());

        storeDevices(new VlcDevice("a", "http://a:1", ""));
        // Selectable means the stored index lies inside the list: index 1 on a one-device list and
        // index -1 both fail, while 0 passes.
        assertFalse(config.isDeviceSelectable());
        Preferences.putInteger(app, R.string.key_device_index, -1);
        assertFalse(config.isDeviceSelectable());
        Preferences.putInteger(app, R.string.key_device_index, 0);
        assertTrue(config.isDeviceSelectable());
        Preferences.putString(app, R.string.key_device_list, "not json");
        // A device list that is not JSON makes no index selectable.
        assertFalse(config.isDeviceSelectable());

        remove(R.string.key_seek_delta);
        // A missing or non-numeric seek delta falls back to 30.
        assertEquals(30, config.getSeekDelta());
        Preferences.putString(app, R.string.key_seek_delta, "10");
        assertEquals(10, config.getSeekDelta());
        Preferences.putString(app, R.string.key_seek_delta, "ten");
        assertEquals(30, config.getSeekDelta());
    }

    @Test
    public void favoritesAreKeptPerDevice() {
        storeDevices(new VlcDevice("a", "http://a:1", ""), new VlcDevice("b", "http://b:2", ""));
        Preferences.putInteger(app, R.string.key_device_index, 0);
        // Favourites belong to the selected device, and storeFavorites writes them back into the
        // stored device list.
        JsonStringList favorites = config.getFavorites();
        favorites.add("/media");
        config.storeFavorites(favorites);

        assertEquals(Arrays.asList("/media"), new VlcConfiguration(app).getFavorites());
        Preferences.putInteger(app, R.string.key_device_index, 1);
        assertTrue(config.getFavorites().isEmpty());
        // The device list keeps both devices in order after favourites are stored.
        assertEquals("ab", names(VlcDeviceList.create(Preferences.getString(app, R.string.key_device_list))));
    }

    @Test
    public void deviceListEdits() {
        VlcDeviceList list = VlcDeviceList.create("[]");
        list.add(new VlcDevice("A", "u", ""));
        list.add(new VlcDevice("B", "u", ""));
        // Inserting at an index inside the list shifts the later items right.
        list.add(1, new VlcDevice("X", "u", ""));
        assertEquals("AXB", names(list));
        // Index 3 equals the size, so the item is appended.
        list.add(3, new VlcDevice("E", "u", ""));
        assertEquals("AXBE", names(list));
        list.add(9, new VlcDevice("Z", "u", ""));
        list.add(-1, new VlcDevice("Z", "u", ""));
        // Indexes 9 and -1 are out of range, so both inserts are ignored.
        assertEquals("AXBE", names(list));

        assertEquals("X", list.remove(1).getName());
        assertEquals("ABE", names(list));
        assertTrue(list.put(0, new VlcDevice("Q", "u", "")));
        assertTrue(list.put(4, new VlcDevice("P", "u", "")));
        // put at 4 on a three-item list pads index 3 with null, and put returns true both times.
        assertEquals("QBE-P", names(list));
        list.add(1, new VlcDevice("X", "u", ""));
        assertEquals("QXBE-P", names(list));
        list.remove(0);
        assertEquals("XBE-P", names(list));
        // get past the end yields null, and broken JSON gives an empty list.
        assertNull(list.get(9));
        assertEquals(0, VlcDeviceList.create("{broken").size());
    }

    @Test
    public void stringListEdits() {
        // JsonStringList follows the same remove, put and get rules as the device list.
        JsonStringList list = JsonStringList.create("[\"a\",\"b\",\"c\"]");
        assertEquals("b", list.remove(1));
        assertEquals(Arrays.asList("a", "c"), list);
        assertTrue(list.put(0, "z"));
        assertEquals(Arrays.asList("z", "c"), list);
        assertNull(list.get(2));
        assertEquals(0, JsonStringList.create("{broken").size());
    }

    @Test
    public void deviceSurvivesJsonAndParcel() {
        // The URL has an empty user and a password, and one favourite has a space; all must
        // survive both round trips.
        VlcDevice device = new VlcDevice("pc", "http://:s@h:1", "rtsp://h:2/s.sdp");
        device.getFavorites().add("/a");
        device.getFavorites().add("/b c");

        VlcDeviceList list = new VlcDeviceList();
        list.add(device);
        VlcDevice fromJson = VlcDeviceList.create(list.toString()).get(0);

        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 before createFromParcel reads what was written.
        parcel.setDataPosition(0);
        VlcDevice fromParcel = VlcDevice.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        for (VlcDevice copy : new VlcDevice[] { fromJson, fromParcel }) {
            assertEquals("pc", copy.getName());
            assertEquals("http://:s@h:1", copy.getControllerUrl());
            assertEquals("rtsp://h:2/s.sdp", copy.getStreamingUrl());
            assertEquals(Arrays.asList("/a", "/b c"), copy.getFavorites());
        }
    }
}
