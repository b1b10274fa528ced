/*
 * Drives a remote media player through its HTTP control interface. Each command is a GET to the
 * status path with the command and its arguments in the query. Most commands are followed by a
 * fresh status fetch parsed into the shared vlcStatus, a playlist refresh, or both. updatePlaylist
 * does nothing here and is a hook, so what a command refreshes depends on the runtime class.
 * Arguments are appended unescaped, and every transport or parse failure arrives as
 * HttpInterface.HttpException.
 */
package net.meldaro.android.vlchd.httpinterface.control;

import java.io.IOException;
import java.io.InputStream;

import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcStatus;

import org.xml.sax.SAXException;

public class VlcController extends HttpInterface {

	public static void main(String[] args) throws HttpInterface.HttpException {
		// Sends one pause command to a player on localhost port 8008, with no credentials.
		VlcController vlcc = new VlcController("localhost", 8008);
		vlcc.pl_pause();
	}

	public static final String FILEROOT = "";


	
    /**
     * Request paths appended to the base address; STATUS both accepts commands and returns the
     * current state.
     */
    protected final static String STATUS = "/requests/status.xml";
    protected final static String PLAYLIST = "/requests/playlist.xml";
    protected final static String BROWSE = "/requests/browse.xml";
	public static final String BROWSE_TYPE_FILE = "file";
	protected final static String ART = "/art";

	/**
	 * Filled by consume on each status refresh and returned by getStatus as the same object.
	 */
	protected VlcStatus vlcStatus = new VlcStatus();

	public VlcController(String surl) {
		super(surl);

	}

	public VlcController(String host, int port) {
		super(host, port);
	}

	// ///////////////////////////////////////////////////////////////////////
	// general commands

	public void in_play(String mrl) throws HttpInterface.HttpException {
		// mrl goes into the query as given, so characters such as & or spaces must already be
		// encoded, e.g. with encode.
		httpGetInvoke(STATUS, "?command=in_play&input=" + mrl);
		updateStatus();
	}

	public void in_enqueue(String mrl) throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=in_enqueue&input=" + mrl);
		updatePlaylist();
	}

	// ///////////////////////////////////////////////////////////////////////
	// playlist commands

	public void pl_play(String id) throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_play&id=" + id);
		updateStatus();
		updatePlaylist();
	}

	public void pl_pause() throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_pause");
		updateStatus();
	}

	public void pl_pause(String pl_cur_id) throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_pause&id=" + pl_cur_id);
		updateStatus();
	}

	public void pl_stop() throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_stop");
		updateStatus();
	}

	public void pl_next() throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_next");
		updateStatus();
		updatePlaylist();
	}

	public void pl_previous() throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_previous");
		updateStatus();
		updatePlaylist();
	}

	public void pl_delete(String id) throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_delete&id=" + id);
		updatePlaylist();
	}

	public void pl_empty() throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_empty");
		updatePlaylist();
	}

	public void pl_sort(int sort, int order) throws HttpInterface.HttpException {
		// The order argument is sent as id and the sort key as val; for example, pl_sort(1, 0)
		// sends id=0&val=1.
		httpGetInvoke(STATUS, "?command=pl_sort&id=" + order + "&val=" + sort);
		updatePlaylist();
	}

	public void pl_shuffle() throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_random");
		updatePlaylist();
	}

	public void pl_loop() throws HttpInterface.HttpException {
		// This command, pl_repeat, pl_sd, fullscreen and snapshot refresh nothing, so cached
		// status and playlist may lag until the next update.
		httpGetInvoke(STATUS, "?command=pl_loop");
	}

	public void pl_repeat() throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_repeat");
	}

	public void pl_sd(String value) throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=pl_sd&val=" + value);
	}

	// ///////////////////////////////////////////////////////////////////////
	// video commands
	public void volumeDown() throws HttpInterface.HttpException {
		// A signed val is sent here, -20, and +20 in volumeUp.
		httpGetInvoke(STATUS, "?command=volume&val=-20");
		updateStatus();
	}

	public void volumeUp() throws HttpInterface.HttpException {
		// The plus is sent as %2B because a raw + in a query decodes to a space, which would lose
		// the sign.
		httpGetInvoke(STATUS, "?command=volume&val=%2B20");
		updateStatus();
	}

	public void volume(int value) throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=volume&val=" + value);
		updateStatus();
	}

	public void seek(int pos) throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=seek&val=" + pos);
		updateStatus();
	}

	public void fullscreen() throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=fullscreen");
	}

	public void snapshot() throws HttpInterface.HttpException {
		httpGetInvoke(STATUS, "?command=snapshot");
	}

	public void aspect_ratio(String value) throws HttpInterface.HttpException {

		httpGetInvoke(STATUS, "?command=aspectratio&val=" + value);
		updateStatus();
	}

	// ///////////////////////////////////////////////////////////////////////
	// misc commands
	public void hotkey(String str) throws HttpInterface.HttpException {
		// str is appended unencoded; afterwards both status and playlist are refreshed.
		httpGetInvoke(STATUS, "?command=key&val=" + str);
		updateStatus();
		updatePlaylist();
	}

	@Override
	protected void consume(InputStream httpGetStream) throws HttpException {

		// The field is protected and not final, so it is recreated if it has been set to null,
		// giving parse a target.
		if (vlcStatus == null)
			vlcStatus = new VlcStatus();
		try {
			vlcStatus.parse(httpGetStream);
		} catch (SAXException e) {
			throw new HttpException(e, this);
		} catch (IOException e) {
			throw new HttpException(e, this);
		}
	}

	public void updateStatus() throws HttpInterface.HttpException{
		// A null query fetches the state without issuing any command.
		consume(httpGetStream(STATUS, null));
	}
	
	/**
	 * Empty here; VlcControllerL2 overrides it, and every command that calls it then also
	 * refreshes the playlist.
	 */
	protected void updatePlaylist() throws HttpInterface.HttpException{

	}

	public VlcStatus getStatus(boolean forceUpdate) throws HttpInterface.HttpException{
		// With false, returns the last parsed state, which has not been filled from the player
		// until the first refresh.
		if(forceUpdate){
			updateStatus();
		}
		return vlcStatus;
	}


}
