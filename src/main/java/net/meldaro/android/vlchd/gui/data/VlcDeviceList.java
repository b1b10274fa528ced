/*
 * Presents the stored JSON array of device objects as a java.util list of VlcDevice. Each get
 * builds a fresh VlcDevice from the stored object, so edits to a returned device change nothing
 * until it is written back with add or put, which store its toJson form. Inserting and removing
 * build a new array by copying the old one, keeping null slots as null.
 */
package net.meldaro.android.vlchd.gui.data;

import java.util.AbstractList;

import net.meldaro.android.vlchd.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class VlcDeviceList extends AbstractList<VlcDevice> {

    protected JSONArray ja;

    public VlcDeviceList() {
        ja = new JSONArray();
    }

    protected VlcDeviceList(JSONArray ja) {
        this.ja = ja;
    }

    /**
     * Unparseable JSON logs a warning and yields an empty list.
     */
    public static VlcDeviceList create(String json) {

        VlcDeviceList result;

        try {
            result = new VlcDeviceList(new JSONArray(json));
        } catch (JSONException e) {
            Util.w("Could not create devicelist from JSON: " + json);
            result = new VlcDeviceList();
        }

        return result;
    }

    /**
     * Out-of-range positions and null slots give null instead of throwing.
     */
    @Override
    public VlcDevice get(int location) {
        VlcDevice result;
        try {
            result = new VlcDevice(ja.getJSONObject(location));
        } catch (JSONException | NullPointerException e) {
            Util.w("Could not get item in devicelist at: " + location);
            result = null;
        }
        return result;
    }

    @Override
    public int size() {
        return ja.length();
    }

    @Override
    public String toString() {
        return ja.toString();
    }

    @Override
    public boolean add(VlcDevice item) {
        boolean result;
        try {
            ja.put(item.toJson());
            result = true;
        } catch (JSONException e) {
            result = false;
        }
        return result;
    }

    /**
     * Inserts before the element at location, e.g. in [A, B] location 1 gives [A, X, B] and
     * location 2 gives [A, B, X]; a negative location or one beyond the end inserts nothing.
     */
    @Override
    public void add(int location, VlcDevice object) {
        JSONArray oldJa = ja;
        ja = new JSONArray();
        try {
            for (int i = 0; i < oldJa.length(); i++) {
                if (i == location) {
                    ja.put(object.toJson());
                }
                // A null slot left by put is copied as null.
                ja.put(oldJa.isNull(i) ? null : oldJa.getJSONObject(i));
            }
            // inserting at the end appends
            if (location == oldJa.length()) {
                ja.put(object.toJson());
            }
        } catch (JSONException e) {
            Util.w("Could not add item in devicelist at: " + location);
        }
    }

    @Override
    public VlcDevice remove(int location) {
        // Read before the rebuild; an out-of-range location copies every element and returns null.
        VlcDevice result = get(location);
        JSONArray oldJa = ja;
        ja = new JSONArray();
        try {
            for (int i = 0; i < oldJa.length(); i++) {
                if (i != location) {
                    ja.put(oldJa.isNull(i) ? null : oldJa.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            Util.w("Could not remove item in devicelist at: " + location);
            result = null;
        }
        return result;
    }

    /**
     * Overwrites the slot at location; writing past the end pads the gap with null slots.
     */
    public boolean put(int location, VlcDevice item) {
        boolean result;
        try {
            ja.put(location, item.toJson());
            result = true;
        } catch (JSONException e) {
            Util.w("Could not put item in devicelist at: " + location);
            result = false;
        }
        return result;
    }
}
