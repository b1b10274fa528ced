/*
 * Turns stored preferences into the values the player needs: controller and streaming URLs, stream
 * output strings, seek step, search text and per-device favorites. Devices live in one JSON string
 * preference plus a selected index; every device lookup reparses that string, and storeFavorites
 * writes a whole new string back. Override flags let fixed URLs or a sout template from
 * preferences replace the selected device's values.
 */
package net.meldaro.android.vlchd.gui.data;

import android.content.Context;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.util.Preferences;
import net.meldaro.android.vlchd.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class VlcConfiguration {
    /**
     * Fallback used by getSeekDelta when the preference is missing or not a whole number.
     */
    private static final int SEEK_DELTA = 30;
    private Context context;
    public static final String var_chost = "$CHOST";
    public static final String var_surl = "$SURL";

    public VlcConfiguration(Context context) {
        this.context = context;
        Preferences.getInstance(context);
    }

    /**
     * True only when the stored index points inside the stored device list; unparseable JSON
     * counts as not selectable.
     */
    public boolean isDeviceSelectable() {
        String json = Preferences.getString(context, R.string.key_device_list);
        int index = Preferences.getInteger(context, R.string.key_device_index);
        try {
            VlcDeviceList deviceList = new VlcDeviceList(new JSONArray(json));
            return (index >= 0 && index < deviceList.size() && deviceList.size() > 0);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Without the override the selected device's controller URL is used; an out-of-range index, an
     * unreadable entry or bad JSON logs a problem and falls through to the manually entered
     * controller URL, which is also the answer when the override is set.
     */
    public String getControllerUrl() {
        boolean override = Preferences.getBoolean(context, R.string.key_override_control_url);
        if (!override) {
            String json = Preferences.getString(context, R.string.key_device_list);
            int index = Preferences.getInteger(context, R.string.key_device_index);
            try {
                VlcDeviceList deviceList = new VlcDeviceList(new JSONArray(json));
                if (index < deviceList.size() && index > -1) {
                    VlcDevice device = deviceList.get(index);
                    if (device != null) {
                        return device.controllerUrl;
                    }
                }
                Util.w("Something went wrong when parsing saved device list");
            } catch (JSONException e) {
                Util.e(e);
            }
        }
        return Preferences.getString(context, R.string.key_controller_url);
    }

    public String getStreamingUrl() {
        boolean override = Preferences.getBoolean(context, R.string.key_override_stream_url);
        String lsurl;
        if (override) {
            lsurl = Preferences.getString(context, R.string.key_streaming_url);
        } else {
            lsurl = lookForLocalStreamingUrl();

            // An empty result means no selected device was found, so the host is taken from the
            // controller URL instead.
            if (lsurl.length() <= 0) {
                String cSURL = getControllerUrl();
                String host = cSURL.replaceAll("(^http://)|(:[^:]*$)", "");
                lsurl = buildStreamingUrl(host);
            }
        }
        return lsurl;
    }

    private String lookForLocalStreamingUrl() {
        String json = Preferences.getString(context, R.string.key_device_list);
        int index = Preferences.getInteger(context, R.string.key_device_index);
        try {
            VlcDeviceList deviceList = new VlcDeviceList(new JSONArray(json));
            if (index < deviceList.size() && index > -1) {
                VlcDevice device = deviceList.get(index);
                if (device != null) {
                    return device.streamingUrl;
                }
            }
        } catch (JSONException e) {
            Util.e(e);
        }
        return "";
    }

    private String buildStreamingUrl(String host) {
        String port = Preferences.getString(context, R.string.key_sout_st_port);
        String path = Preferences.getString(context, R.string.key_sout_st_path);
        String lsurl;
        if (path == null || port == null) {
            lsurl = "rtsp://" + host + ":" + 5554 + "/stream.sdp";
        } else {
            lsurl = "rtsp://" + host + ":" + port + "/" + path;
        }
        return lsurl;
    }

    public String getLocalSout() {
        return Preferences.getString(context, R.string.key_sout_local);
    }

    /**
     * With the override on, each placeholder in the main sout template is replaced by its stored
     * preference value; with the override off or no template stored, the plain remote sout
     * preference is returned.
     */
    public String getRemoteSout() {
        boolean sout_override = Preferences.getBoolean(context, R.string.key_sout_override);
        if (sout_override) {
            String sout = Preferences.getString(context, R.string.key_sout_main);
            Util.v(sout);
            if (sout != null) {
                sout = replaceSoutVar(sout, R.string.var_sout_vb, R.string.key_sout_vb);
                sout = replaceSoutVar(sout, R.string.var_sout_ab, R.string.key_sout_ab);
                sout = replaceSoutVar(sout, R.string.var_sout_width, R.string.key_sout_width);
                sout = replaceSoutVar(sout, R.string.var_sout_heigth, R.string.key_sout_heigth);
                sout = replaceSoutVar(sout, R.string.var_sout_st_port, R.string.key_sout_st_port);
                sout = replaceSoutVar(sout, R.string.var_sout_st_path, R.string.key_sout_st_path);
                return sout;
            }
        }
        return Preferences.getString(context, R.string.key_sout_remote);
    }

    /**
     * Replaces every literal occurrence of the placeholder text from resources; if the value or
     * the placeholder is missing the template comes back untouched, so unset placeholders survive
     * into the output.
     */
    private String replaceSoutVar(String sout, int varId, int keyId) {
        String sVal = Preferences.getString(context, keyId);
        String sVar = context.getString(varId);
        if (sVal != null && sVar != null) {
            return sout.replace(sVar, sVal);
        }
        return sout;
    }

    /**
     * Parses the preference as an int, e.g. "15" gives 15 while "abc" or a missing value keeps 30.
     */
    public int getSeekDelta() {
        int delta = VlcConfiguration.SEEK_DELTA;
        String seekDeltaString = Preferences.getString(context, R.string.key_seek_delta);
        if (seekDeltaString != null) {
            try {
                delta = Integer.parseInt(seekDeltaString);
            } catch (Exception e) {
                //ignore
            }
        }
        return delta;
    }

    /**
     * Turns a media file name into search words, e.g. My_Show.S01E02.[720p].mkv loses .mkv,
     * becomes My Show S01E02 [720p], then loses the episode tag and the bracket group, leaving My
     * Show.
     */
    public String prepareSearchQuery(String fileName) {
        String searchString = fileName;

        // remove last part ".xxx"
        searchString = searchString.replaceAll("(\\.[^.]*$)", "");
        // replace underscores and dots with spaces
        searchString = searchString.replaceAll("_|\\.", " ");
        // remove everything in parentheses, brackets, curly brackets and episode numbers
        searchString = searchString.replaceAll("(\\s?\\([^\\)]*\\)\\s?)|(\\s?\\{[^\\}]*\\}\\s?)|(\\s?\\[[^\\]]*\\]\\s?)|(\\s?S?\\d?\\d?(x|E)?\\d\\d\\s?)", "");

        return searchString;
    }

    /**
     * Null and empty both become an empty string, so callers never receive null.
     */
    public String getDefaultFilePath() {
        String result = Preferences.getString(context, R.string.key_default_fb_path);
        if (result == null || result.length() <= 0) {
            result = "";
        }
        return result;
    }

    public boolean useNewStreamingMode() {
        return !Preferences.getBoolean(context, R.string.key_legacy_mode);
    }

    /**
     * Without a selected device this returns a new empty list that is not stored anywhere.
     */
    public JsonStringList getFavorites() {
        VlcDevice device = getDevice();
        return device != null ? device.getFavorites() : new JsonStringList();
    }

    /**
     * Rebuilds the selected device with the given favorites and writes the whole device list back
     * as one JSON string; when no device is selected nothing is saved.
     */
    public void storeFavorites(JsonStringList favorites) {
        Util.v("Config favorites store, input favorites: " + favorites.toString());
        int index = Preferences.getInteger(context, R.string.key_device_index);
        VlcDevice oldDevice = getDevice();
        if (oldDevice != null) {
            VlcDevice device = new VlcDevice(oldDevice, favorites);
            VlcDeviceList deviceList = getDeviceList();
            if (index < 0) {
                deviceList.add(device);
            } else {
                deviceList.put(index, device);
            }
            Util.v("Config favorites store, final devicelist: " + deviceList.toString());
            Preferences.putString(context, R.string.key_device_list, deviceList.toString());
        }
    }

    /**
     * Unparseable JSON gives an empty list, so callers can always call size and get.
     */
    private VlcDeviceList getDeviceList() {
        String deviceListJsonStr = Preferences.getString(context, R.string.key_device_list);
        VlcDeviceList result;

        Util.v("Config favorites load, devicelist: " + deviceListJsonStr);

        try {
            result = new VlcDeviceList(new JSONArray(deviceListJsonStr));
        } catch (JSONException e) {
            result = new VlcDeviceList();
        }
        return result;
    }

    /**
     * Returns null, after a warning, when the index is outside the list or the entry cannot be
     * read.
     */
    private VlcDevice getDevice() {
        int index = Preferences.getInteger(context, R.string.key_device_index);
        VlcDeviceList deviceList = getDeviceList();
        if (index < deviceList.size() && index > -1) {
            VlcDevice device = deviceList.get(index);
            if (device != null) {
                return device;
            }
        }
        Util.w("Something went wrong when parsing saved device list");
        return null;
    }
}
