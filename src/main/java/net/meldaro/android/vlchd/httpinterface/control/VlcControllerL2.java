/*
 * Extends the controller with cached playlist and directory listings and with single-slot
 * listeners notified after each refresh. Every status refresh, including those issued by inherited
 * commands, now notifies the status listener. Inherited commands that refresh the playlist now
 * actually fetch and parse it. browse fetches and normalizes a directory listing and, when asked
 * to persist, makes it the current listing and directory; getFilelist is its persisting form.
 * Listeners run synchronously on the thread that issued the request.
 */
package net.meldaro.android.vlchd.httpinterface.control;

import net.meldaro.android.vlchd.httpinterface.xmlentities.FileInfo;
import net.meldaro.android.vlchd.httpinterface.xmlentities.PlaylistItem;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcFileList;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcPlaylist;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcStatus;

public class VlcControllerL2 extends VlcController {

	/**
	 * Cycled by aspect_cycle in this order.
	 */
	private static String[] ASPECT_RATIOS = new String[]{"Default", "1:1", "4:3", "16:9", "16:10", "235:100"};

	/**
	 * Counts aspect_cycle calls; only its value modulo the array length matters.
	 */
	private int currentRatio = 0;

	public static void main(String[] args) throws HttpInterface.HttpException {
		VlcControllerL2 vlcc = new VlcControllerL2("localhost", 8008);

		for (FileInfo fi : vlcc.browse("D:\\", false)) {
			System.out.println(fi.name);
		}

		System.out.println();

		for (PlaylistItem pi : vlcc.getPlayList(true)) {
			System.out.println(pi.name);

		}


	}

	public VlcControllerL2(String surl) {
		super(surl);

	}

	public VlcControllerL2(String host, int port) {
		super(host, port);

	}


	/**
	 * Refilled by updatePlaylist and replaced by browse with persist true; getters hand out these
	 * objects themselves.
	 */
	protected VlcPlaylist vlcPlayList = new VlcPlaylist();
	protected VlcFileList vlcFileList = new VlcFileList();

	private StatusChangeListener statusChangeListener;
	private PlaylistChangeListener playlistChangeListener;
	private FileListChangeListener fileListChangeListener;

	/**
	 * Directory of the last persisted browse, with a trailing /.. resolved by simpleCanonize.
	 */
	protected String lastKnownDir;

	/**
	 * Any failure, including one thrown by the playlist listener, is rethrown as HttpException;
	 * the listener runs only after a successful parse.
	 */
	@Override
    protected synchronized void updatePlaylist() throws HttpInterface.HttpException {
		try {
			if (vlcPlayList == null)
				vlcPlayList = new VlcPlaylist();
			vlcPlayList.parse(httpGetStream(PLAYLIST, null));
			triggerPlaylistChangeListener();
		} catch (Exception e) {
			throw new HttpException(e, this);
		}
	}

	@Override
	public void updateStatus() throws HttpInterface.HttpException {
		// Parsing comes first so the listener sees the new state.
		super.updateStatus();
		triggerStatusChangeListener();
	}

	public VlcPlaylist getPlayList(boolean forceUpdate) throws HttpInterface.HttpException {
		if (forceUpdate) {
			updatePlaylist();
		}

		return vlcPlayList;
	}

	/**
	 * The local list shadows the field, so with persist false the cached listing, lastKnownDir and
	 * the listener stay untouched.
	 */
	public synchronized VlcFileList browse(String dir, boolean persist) throws HttpInterface.HttpException {

		VlcFileList vlcFileList = new VlcFileList();
		// Backslashes become slashes before encoding; for example, D:\Music\ becomes D:/Music/ and
		// then D%3A%2FMusic%2F.
		String s = dir.replace("\\", "/");

		try {
			String edir = encode(s);
			vlcFileList.parse(httpGetStream(BROWSE, "?dir=" + edir));
		} catch (Exception e) {
			throw new HttpException(e, this);
		}

		// an empty listing of a non-root directory falls back to the root
		if (vlcFileList.getListItems().size() <= 0 && !"".equals(s)) {
			// The retry uses the empty root path, for which this branch cannot be taken again, so
			// the recursion is at most one level deep.
			vlcFileList = browse("", persist);
		} else {
			// Normalization runs even when persist is false, so callers always get slash-separated
			// paths.
			cleanFileList(vlcFileList, s);
			if (persist) {
				this.vlcFileList = vlcFileList;
				lastKnownDir = simpleCanonize(s);
				triggerFileListChangeListener();
			}
		}

		return vlcFileList;
	}

	/**
	 * Example: D:/Music/.. loses /.. to give D:/Music, which is then cut after its last slash to
	 * D:/; x/.. becomes the empty root. Other paths pass through unchanged.
	 */
	private static String simpleCanonize(String dir) {
		if (dir.endsWith("/..")) {
			dir = dir.substring(0, dir.length() - 3);
			dir = dir.substring(0, dir.lastIndexOf("/") + 1);
		}

		return dir;
	}

	public VlcFileList getFilelist(String dir) throws HttpInterface.HttpException {
		// Returns the field that browse has just set, which is the root listing when the requested
		// directory came back empty.
		browse(dir, true);

		return vlcFileList;
	}

	private static void cleanFileList(VlcFileList vlcFileList,
			String lastKnownDir) {

		boolean containsUp = false;

		// Changes the entries in place, turning backslashes into slashes in both path and name.
		for (FileInfo fileInfo : vlcFileList) {
			fileInfo.path = fileInfo.path.replace("\\", "/");
			fileInfo.name = fileInfo.name.replace("\\", "/");

			if (fileInfo.path.contains(".."))
				containsUp = true;
		}

		// Outside the root, an up entry pointing at FILEROOT is appended when no entry's path
		// contains ..
		if (!containsUp && !lastKnownDir.equals("")) {

			FileInfo fi = new FileInfo();
			fi.path = FILEROOT;
			fi.name = "..";
			fi.type = "dir";
			vlcFileList.add(fi);

		}

	}

	public String aspect_cycle() throws HttpInterface.HttpException{
		// The post-increment selects the current slot: the first call sends Default, the second
		// 1:1, and the seventh wraps back to Default.
		String ratio = ASPECT_RATIOS[(currentRatio++ % (ASPECT_RATIOS.length))];
		aspect_ratio(ratio);
		return ratio;
	}

	// ///////////////////////////////////////////////////////////////////////
	// event stuff

	public void registerStatusChangeListener(
			VlcControllerL2.StatusChangeListener statusChangeListener) {

		// One listener per kind is kept, as with the other two kinds; registering replaces the
		// previous one, and null turns notification off.
		this.statusChangeListener = statusChangeListener;
	}

	protected void triggerStatusChangeListener() {
		if (statusChangeListener != null) {
			statusChangeListener.onStatusChange(vlcStatus);
		}
	}

	public interface StatusChangeListener {
		void onStatusChange(VlcStatus vlcStatus);
	}

	public void registerPlaylistChangeListener(
			VlcControllerL2.PlaylistChangeListener playlistChangeListener) {

		this.playlistChangeListener = playlistChangeListener;
	}

	protected void triggerPlaylistChangeListener() {
		if (playlistChangeListener != null) {
			playlistChangeListener.onPlaylistChange(vlcPlayList);
		}
	}

	public interface PlaylistChangeListener {
		void onPlaylistChange(VlcPlaylist vlcPlaylist);
	}

	public void registerFileListChangeListener(
			VlcControllerL2.FileListChangeListener fileListChangeListener) {

		this.fileListChangeListener = fileListChangeListener;
	}

	protected void triggerFileListChangeListener() {

		if (fileListChangeListener != null) {
			// Passes the field, so the listener receives the listing persisted by browse.
			fileListChangeListener.onFileListChange(vlcFileList);
		}

	}

	public interface FileListChangeListener {
		void onFileListChange(VlcFileList vlcFileList);
	}

}
