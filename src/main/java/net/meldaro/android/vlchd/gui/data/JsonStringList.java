/*
 * Presents a JSON array of strings as a java.util list that can be edited and handed back as JSON.
 * Reads, add and put go straight to the wrapped array, while remove swaps in a rebuilt one, so an
 * array taken from toJSONArray stops tracking the list after a removal.
 */
package net.meldaro.android.vlchd.gui.data;

import java.util.AbstractList;

import net.meldaro.android.vlchd.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class JsonStringList extends AbstractList<String> {
    /**
     * Shared, not copied, when given to the constructor or returned by toJSONArray.
     */
    protected JSONArray ja;

    public JsonStringList() {
        ja = new JSONArray();
    }

    public JsonStringList(JSONArray ja) {
        this.ja = ja;
    }

    /**
     * If parsing throws either caught exception, a warning is logged and an empty list is returned
     * instead.
     */
    public static JsonStringList create(String json) {
        JsonStringList result;

        try {
            result = new JsonStringList(new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            Util.w("Could not parse JsonStringList: " + json);
            result = new JsonStringList();
        }

        return result;
    }

    /**
     * A missing key or a non-array value gives an empty list, so a device stored without favorites
     * still loads.
     */
    public static JsonStringList unparcel(JSONObject jo, String key) {
        JsonStringList result;

        try {
            result = new JsonStringList(jo.getJSONArray(key));
        } catch (JSONException e) {
            Util.w("Could not unparcel JsonStringList from: " + jo);
            result = new JsonStringList();
        }

        return result;
    }

    /**
     * Unreadable or out-of-range positions give null instead of throwing.
     */
    @Override
    public String get(int location) {
        String result = null;
        try {
            result = ja.getString(location);
        } catch (JSONException | NullPointerException e) {
            Util.w("Could not get item in JsonStringList at: " + location);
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

    public JSONArray toJSONArray() {
        return ja;
    }

    @Override
    public boolean add(String item) {
        ja.put(item);
        return true;
    }

    @Override
    public String remove(int location) {
        // Read before the rebuild; an out-of-range location copies every element and returns null.
        String result = get(location);
        JSONArray oldJa = ja;
        ja = new JSONArray();
        try {
            for (int i = 0; i < oldJa.length(); i++) {
                if (i != location) {
                    ja.put(oldJa.getString(i));
                }
            }
        } catch (JSONException e) {
            Util.w("Could not remove item in JsonStringList at: " + location);
            result = null;
        }
        return result;
    }

    public boolean put(int location, String item) {
        boolean result;
        try {
            ja.put(location, item);
            result = true;
        } catch (JSONException e) {
            Util.w("Could not put item in JsonStringList at: " + location);
            result = false;
        }
        return result;
    }
}
