/*
 * Controls a media player's HTTP interface: opening and queueing files, driving a broadcast object
 * named "Current" through VLM commands, reading play time from cached status, finding the current
 * playlist entry and fetching cover art. open() picks its path from newOpenMode and the sout
 * chain, and sends either a playlist play or enqueue request or a del/new/setup/play VLM sequence.
 * Status, playlist and file-list fields come from the superclass and must already be loaded, or
 * most readers return -1 or null.
 */
package net.meldaro.android.vlchd.httpinterface.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import net.meldaro.android.vlchd.httpinterface.util.PlayTime;
import net.meldaro.android.vlchd.httpinterface.xmlentities.FileInfo;
import net.meldaro.android.vlchd.httpinterface.xmlentities.PlaylistItem;
import net.meldaro.android.vlchd.httpinterface.xmlentities.VlmItem;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcFileList;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlmList;
import net.meldaro.android.vlchd.util.Util;

import org.xml.sax.SAXException;

/**
 * Ok class names are getting a bit ridiculous, don't you think?
 *
 */
public class VlcControllerL3 extends VlcControllerL2 {

	/**
	 * Receives the "Current" VLM item; requestCurrentVlmItem calls it through
	 * fireVlmOnUpdateListener only when the item was found.
	 */
	public static interface VlmOnUpdateListener {
		public void onVlmUpdate(VlmItem vlmItem);
	}

	/**
	 * Whether to commence the newest open mode.
	 * Set to false to used the deprecated open mode.
	 */
	private boolean newOpenMode;
	
	/**
	 * Contains "#display", so with it isLocal() is true; SOUT_STREAM lacks it, so isLocal() is
	 * false and new-mode opens go through VLM.
	 */
	public static final String SOUT_PLAY = ":sout=#display";
	public static final String 
	SOUT_STREAM = ":sout=#transcode{venc=x264{profile=baseline,level=3,keyint=50,bframes=0,no-cabac,ref=1,no-interlaced,vbv-maxrate=512,vbv-bufsize=256,aq-mode=0,no-mbtree,partitions=none,no-weightb,weightp=0,me=dia,subme=0,no-mixed-refs,no-8x8dct,trellis=0},vcodec=h264,vb=512,vfilter=canvas{width=480,height=320,aspect=480:320,padd},soverlay,aenc=ffmpeg{aac-profile=low},acodec=mp4a,ab=128,channels=2,audio-sync}:gather:rtp{sdp=rtsp://0.0.0.0:5554/video.sdp,mp4a-latm}";

	
	public String getSout() {
		return sout;
	}


	public void setSout(String sout) {
		this.sout = sout;
	}


	/**
	 * Starts as SOUT_PLAY; isLocal() and vlmOpen call methods on it, so it must not be null there.
	 */
	private String sout = SOUT_PLAY;

	
	
	/**
	 * Sets whether to use the new or the old open mode.
	 * @param useNewOpenMode
	 */
	public void setUseNewOpenMode(boolean useNewOpenMode) {
		this.newOpenMode = useNewOpenMode;
	}
	
	
	public VlcControllerL3(String host, int port) {
		super(host, port);
	}

	public VlcControllerL3(String hostport) {
		super(hostport);
	}


	public void open(String fileName) throws HttpException {
		open(fileName, false);
	}

	public void enqueue(String fileName) throws HttpException {
		open(fileName, true);
	}

	/**
	 * 
	 * @param fileName
	 * @param enqueue
	 * @throws HttpException
	 */
	protected void open(String fileName, boolean enqueue) throws HttpException {
		// Only the new mode with a non-local output takes the VLM path, and the enqueue flag is
		// not used on it.
		if(newOpenMode && !isLocal()) {
			vlmOpen(fileName);
			return;
		}

		String mrl;
		// Backslashes become slashes so Windows paths split into segments like URL paths.
		mrl = fileName.replaceAll("\\\\", "/");
		mrl = encodeSegments(mrl);

		mrl = "file:///" + mrl.replaceAll("#", "%23");
		// Only the old mode attaches output options to the MRL itself.
		if(!newOpenMode && sout != null && sout.length() > 0) {
			mrl += " " + sout;
			// Use the bare file name as the stream's title
			String filename = fileName.replaceAll("[^/\\\\]*$", "");
			filename = fileName.replace(filename, "");
			String opts =  " :meta-title=" + filename;
			mrl += opts;
		}
		// The whole string, options included, is encoded once more for the request parameter.
		mrl = encode(mrl);
		if (!newOpenMode) {
			// Escape encoded single quotes for the old open mode
			mrl = mrl.replace("%27", "%5C%27");
		}

		Util.v("EMRL: " + mrl);
		// The enqueue flag selects between the superclass's queue and play requests.
		if(enqueue) in_enqueue(mrl);
		else in_play(mrl);
	}

	// Encodes each path segment on its own, keeping the separating slashes
	public static String encodeSegments(String path) {
		// split drops trailing empty strings, so "/a/b/" gives ["", "a", "b"]: the leading slash
		// survives and the trailing one is lost; touched puts a slash before every segment but the
		// first.
		StringBuilder encoded = new StringBuilder();
		String [] segments = path.split("/");
		boolean touched = false;
		for(int i = 0; i < segments.length; ++i) {
			if(touched){
				encoded.append("/");
			}
			encoded.append(encode(segments[i]));
			touched = true;
		}
		return encoded.toString();
	}


	/**
	 * Base on the sout string, try to determine
	 * whether open will open in local or remote
	 * mode. Can be used to determine safely whether
	 * to use local or remote methods.
	 */
	public boolean isLocal() {
		return sout.contains("#display");
	}



	/**
	 * VLM_OBJECT is the broadcast name passed as the first format argument of every VLM command.
	 */
	protected static final String VLM_CMD = "/requests/vlm_cmd.xml";
	protected static final String VLM_OBJECT = "Current";
	private static final String[] EMPTY_ARGS = {};
	/**
	 * Puts VLM_OBJECT ahead of the caller's arguments and formats the template, e.g. VLM_CMD_SEEK
	 * with "50" gives "control Current seek 50", which is encoded into the command parameter.
	 */
	public void vlm_cmd(String commandString, String ... stringArgs) throws HttpException {
		String [] concat = new String[stringArgs.length + 1];
		concat[0] = VLM_OBJECT;
		for(int i = 0; i < stringArgs.length; i++) {
			concat[i+1] = stringArgs[i];
		}

		httpGetInvoke(VLM_CMD, "?command=" + encode(String.format(commandString, (Object[])concat)));
	}

	/**
	 * The first %s in each template is always filled with VLM_OBJECT by vlm_cmd.
	 */
	protected static final String
	VLM_CMD_DEL = "del %s",
	VLM_CMD_NEW = "new %s broadcast",
	VLM_CMD_IN = "setup %s input %s",
	VLM_CMD_OUT = "setup %s output %s",
	VLM_CMD_ENABLE = "setup %s enabled",
	VLM_CMD_PLAY = "control %s play",
	VLM_CMD_SEEK = "control %s seek %s",
	VLM_CMD_PAUSE = "control %s pause",
	VLM_CMD_STOP = "control %s stop"
	;

	protected void vlmOpen(final String fileName) throws HttpException {
		// Unlike open(), no sout or title is added and no second encoding is applied here, since
		// vlm_cmd encodes the whole command.
		final String mrl = "file:///" + encodeSegments(fileName.replaceAll("\\\\", "/")).replaceAll("#", "%23");

		// The two arrays run in parallel: del clears any earlier object, new creates it, then
		// input, output and enable are set before play.
		final String[] 
				cmds = {VLM_CMD_DEL, VLM_CMD_NEW, VLM_CMD_IN, VLM_CMD_OUT, VLM_CMD_ENABLE, VLM_CMD_PLAY},
				args_lists[] = {EMPTY_ARGS, EMPTY_ARGS, { mrl }, { trimSout(sout) }, EMPTY_ARGS, EMPTY_ARGS};

		for(int i = 0; i < cmds.length; i++) {
			vlm_cmd(cmds[i], args_lists[i]);
		}
		
	}

	private static String trimSout(String sout) {
		// Drops only the first ":sout=" so the chain itself becomes the output value, e.g.
		// SOUT_PLAY becomes "#display".
		return sout.replaceFirst(":sout=", "");
	}

	public void vlmSeek(int percent) throws HttpException {
		vlm_cmd(VLM_CMD_SEEK, String.valueOf(percent));
	}

	public void vlmPlay() throws HttpException {
		vlm_cmd(VLM_CMD_PLAY);
	}

	public void vlmPause() throws HttpException {
		vlm_cmd(VLM_CMD_PAUSE);
	}

	public void vlmStop() throws HttpException {
		vlm_cmd(VLM_CMD_STOP);
	}


	protected static final String VLM = "/requests/vlm.xml";
	private VlmList vlmList;
	/**
	 * Creates the list lazily and parses into the same instance only when update is true, so
	 * callers holding the list see each refresh.
	 */
	public VlmList getVlmList(boolean update) throws HttpException {
		if(vlmList == null) 
			vlmList = new VlmList();
		if(update) {
			try {
				vlmList.parse(httpGetStream(VLM, null));
			}
			catch (IOException ex) {
				throw new HttpException(ex, this);
			}
			catch (SAXException ex) {
				throw new HttpException(ex, this);
			}
		}
		return vlmList;
	}
	public VlmItem getVlmItem() throws HttpException {
		// Always triggers a fresh request before looking up the "Current" object.
		return getVlmList(true).get(VLM_OBJECT);
	}


    private VlmOnUpdateListener vlmOnUpdateListener;
    public void registerVlmOnUpdateListener(VlmOnUpdateListener vlmOnUpdateListener) {
        this.vlmOnUpdateListener = vlmOnUpdateListener;
    }
    public void fireVlmOnUpdateListener(VlmItem vlmItem) {
        if(vlmOnUpdateListener != null)
            vlmOnUpdateListener.onVlmUpdate(vlmItem);
    }
    public void requestCurrentVlmItem() throws HttpException {
        VlmItem vlmItem = getVlmItem();
        if(vlmItem != null) {
            fireVlmOnUpdateListener(vlmItem);
        }
    }



	/**
	 * Toggles pause on the current playlist entry by id, or without an id when no entry is marked
	 * current.
	 */
	public void pp() throws HttpException {
		PlaylistItem pi = getCurrentPlaylistItem();
		if(pi != null)
			pl_pause(pi.id);
		else
			pl_pause();
	}

	/**
	 * Reads the cached status, not a fresh request; -1 means no status yet or an unparsable value.
	 */
	public int getCurrentTime() {
		if (vlcStatus != null) {
			try {
				return Integer.parseInt(vlcStatus.root.time);
			} catch (Exception e) {
				Util.w("Parsing of current time failed");
			}
		}

		return -1;
	}

	public int getTotalTime() {
		if (vlcStatus != null) {
			try {
				return Integer.parseInt(vlcStatus.root.length);
			} catch (Exception e) {
				Util.w("Parsing of current time failed");
			}
		}

		return -1;
	}

	/**
	 * Does nothing when the time is unknown; a negative delta seeks backwards from the cached
	 * time.
	 */
	public void seekRelative(final int delta) throws HttpException {
		int ct = getCurrentTime();

		if (ct > -1) {
			seek(ct + delta);
		}
	}

	public PlayTime getPlayTime() {
		PlayTime pt = null;
		int ct = getCurrentTime();
		int tt = getTotalTime();

		// Both values are needed, so either being -1 yields null.
		if (ct > -1 && tt > -1) {
			pt = new PlayTime(ct, tt);
		} else {
			Util.w("Failed to get playtime");
		}

		return pt;
	}


	/**
	 * Position of the first entry whose current field equals "current", or -1.
	 */
	public synchronized int getCurrentPlaylistItemIndex() {
		if(vlcPlayList == null) {
			return -1;
		}
		int i = 0;
		for(PlaylistItem pi : vlcPlayList) {
			if("current".equals(pi.current)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Walks the list because it is only iterated; a position out of range gives null.
	 */
	public synchronized PlaylistItem getCurrentPlaylistItemAt(int pos) {
		if(vlcPlayList == null) {
			return null;
		}
		int i = 0;
		for(PlaylistItem pi : vlcPlayList) {
			if(pos == i) {
				return pi;
			}
			i++;
		}
		return null;
	}

	public synchronized PlaylistItem getCurrentPlaylistItem() {
		if(vlcPlayList == null) {
			return null;
		}
		for(PlaylistItem pi : vlcPlayList) {
			if("current".equals(pi.current)) {
				return pi;
			}
		}
		return null;		
	}

	public void queueDir(String root) throws HttpException {
		// Does nothing until a file list has been loaded; only plain files directly in root are
		// queued, and the playlist is refreshed afterwards.
		if(vlcFileList != null) {
			VlcFileList childs = browse(root, false);
			queueFiles(childs);
			updatePlaylist();
		}
	}

	private void queueFiles(final VlcFileList flist) throws HttpException {
		if(flist != null) {
			for(FileInfo fi : flist) {
				if(BROWSE_TYPE_FILE.equals(fi.type))
					enqueue(fi.path);
			}
		}
	}

	public void browseLastOrCurrent() throws HttpException {
		// Removes ".." from the parent entry's path to browse that folder, or falls back to the
		// current item's folder.
		String cd = getCD();
		if(cd != null) {
			cd = cd.replace("..", "");
			browse(cd, true);
		} else {
			browseCP();
		}
	}

	public void browseCP() throws HttpException {
		// With no current item, an empty root is browsed.
		String root = "";

		PlaylistItem pi = getCurrentPlaylistItem();

		if(pi != null) {
			root = decode(pi.getPath());
		}
		Util.v(root);
		browse(root, true);
	}

	public synchronized String getCD() throws HttpException {
		// Starts from lastKnownDir and replaces it with the first entry whose path contains "..".
		String current = lastKnownDir;

		if(vlcFileList != null) {
			for(FileInfo fi : vlcFileList) {
				if(fi.path.contains("..")) {
					current = fi.path;
					break;
				}
			}
		}
		return current;
	}


	public Bitmap downloadCurrentTitleCover() throws IOException, HttpException {
		Bitmap bmp = null;
		PlaylistItem pi = getCurrentPlaylistItem();
		// Art is fetched by item id, and only when an art URL was reported; BitmapFactory returns
		// null if the stream cannot be decoded.
		if(pi != null && pi.art_url != null && !pi.art_url.equals("")) {
			InputStream inst = httpGetStream(ART, "?id=" + pi.id);
			bmp = BitmapFactory.decodeStream(inst);
		}
		return bmp;
	}
}
