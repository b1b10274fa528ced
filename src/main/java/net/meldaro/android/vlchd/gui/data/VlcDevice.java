/*
 * Holds one VLC device, meaning a name, controller URL, streaming URL and favorites list, and
 * converts it both to the JSON object kept in the device list preference and to an Android Parcel.
 * The JSON form uses the four key constants below; the parcel form writes the three strings and
 * then the favorites as JSON text, and readFromParcel must read them back in that same order.
 */
package net.meldaro.android.vlchd.gui.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class VlcDevice implements Parcelable {

    public static final String NAME = "name";
    public static final String CURL = "curl";
    public static final String SURL = "surl";
    public static final String FAVORITES = "favorites";

    public static final String PARCEL_NAME = VlcDevice.class.toString();
    /**
     * Lets Android rebuild devices from parcels through the Parcel constructor.
     */
    public static final Parcelable.Creator<VlcDevice> CREATOR = new Parcelable.Creator<VlcDevice>() {
        @Override
        public VlcDevice createFromParcel(Parcel in) {
            return new VlcDevice(in);
        }

        @Override
        public VlcDevice[] newArray(int size) {
            return new VlcDevice[size];
        }
    };

    private String name;
    protected String controllerUrl;
    protected String streamingUrl;
    protected JsonStringList favorites;

    public String getName() {
        return name;
    }

    public String getControllerUrl() {
        return controllerUrl;
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    public JsonStringList getFavorites() {
        return favorites;
    }

    @Override
    public String toString() {
        return name + ": " + controllerUrl;
    }

    public VlcDevice(String name, String controllerUrl, String streamingUrl) {
        this.name = name;
        this.controllerUrl = controllerUrl;
        this.streamingUrl = streamingUrl;
        this.favorites = new JsonStringList();
    }

    /**
     * Copies the given device's strings but keeps the passed favorites list itself, not a copy.
     */
    public VlcDevice(VlcDevice device, JsonStringList favorites) {
        this(device.name, device.controllerUrl, device.streamingUrl);
        this.favorites = favorites;
    }

    /**
     * A missing name or URL key is rethrown unchecked, while missing favorites only yield an empty
     * list.
     */
    VlcDevice(JSONObject jo) {
        try {
            this.name = jo.getString(NAME);
            this.controllerUrl = jo.getString(CURL);
            this.streamingUrl = jo.getString(SURL);
            this.favorites = JsonStringList.unparcel(jo, FAVORITES);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(NAME, name);
        result.put(CURL, controllerUrl);
        result.put(SURL, streamingUrl);
        // Stores the favorites list's own backing array, not a copy.
        result.put(FAVORITES, favorites.toJSONArray());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.controllerUrl);
        out.writeString(this.streamingUrl);
        out.writeString(this.favorites.toString());
    }

    public void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.controllerUrl = in.readString();
        this.streamingUrl = in.readString();
        // Favorites travel as JSON text; text that fails to parse comes back as an empty list.
        this.favorites = JsonStringList.create(in.readString());
    }

    public VlcDevice(Parcel parcel) {
        readFromParcel(parcel);
    }

}
