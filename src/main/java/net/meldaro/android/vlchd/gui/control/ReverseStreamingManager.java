package net.meldaro.android.vlchd.gui.control;

import java.io.File;
import java.io.IOException;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.httpinterface.control.HttpInterface;
import net.meldaro.android.vlchd.util.LockManager;
import net.meldaro.android.vlchd.util.NanoHTTPD;
import net.meldaro.android.vlchd.util.PortScanner;
import net.meldaro.android.vlchd.util.Preferences;
import net.meldaro.android.vlchd.util.Util;

/**
 * Deals with reverse streaming. Starts the HTTP server which provides files to VLC.
 *
 */
public class ReverseStreamingManager {

    /* The port to which a HTTP server will be bound to for reverse streaming */
    private int port = 8008;

    protected VlcRemoteActivity act;
    private VlcActionHandler actionHandler;
    private LockManager lockManager;

    /* Indicates whether reverse streaming should use SSL encryption */
    private final boolean SECURE = false;

    private NanoHTTPD httpd;

    /* The directory the running HTTP server is rooted at */
    private String servedDirectory;

    /**
     * Creates a new reverse streaming manager.
     * @param act Activity, needed for Preferences and notifications.
     * @param actionHandler Handler, needed to open the stream on the remote VLC.
     */
    public ReverseStreamingManager(VlcRemoteActivity act, VlcActionHandler actionHandler) {
        this.act = act;
        this.actionHandler = actionHandler;
        lockManager = new LockManager(act);

        // Try to apply a port defined by the user
        String portStr = Preferences.getString(act, R.string.key_reverse_streaming_port);
        // Integer.parseInt throws on null, empty or non-numeric input. Any failure keeps the
        // default port 8008.
        try {
            port = Integer.parseInt(portStr);
        } catch (Exception e) {
            Util.w("Could not parse port: " + portStr);
        }
    }

    /**
     * Starts the actual streaming and sends VLC the URL to the file.
     * @param filePath File to be streamed.
     */
    public void stream(final String filePath) {
        // The host lookup and the server start run on the pool, not on the calling thread.
        actionHandler.postToThreadPool(new Runnable() {
            @Override
            public void run() {
                prepareStream(filePath);
            }
        });
    }

    /**
     * Sets up the HTTP server and sends the URL to the VLC command executor.
     * @param filePath File to be streamed.
     */
    private void prepareStream(String filePath) {
        File file = new File(filePath).getAbsoluteFile();
        String directory = file.getParent();
        // A file directly under the filesystem root has no parent, so the separator itself becomes
        // the root.
        if (directory == null) {
            directory = File.separator;
        }
        String fileName = file.getName();
        String host = PortScanner.getHostAlt();

        if (host != null) {
            // Restart the server if it is rooted at another directory
            if (httpd != null && !directory.equals(servedDirectory)) {
                stopStreaming();
            }
            // Short-circuit: a server is only started when none is running.
            boolean canStream = httpd != null || startStreaming(host, directory);
            if (canStream) {
                sendToVlc(host, fileName);
            }
        } else {
            Util.w("Could not open on host: " + host);
        }
    }

    /**
     * Starts the HTTP server and prevents sleep by acquiring locks.
     * @param host The host name used in the URL.
     * @param directory Directory to which the user should be limited.
     * @return Whether streaming was started successfully or not.
     */
    private boolean startStreaming(String host, String directory) {
        boolean canStream;

        // The server is rooted at the directory of the streamed file
        File wwwRoot = new File(directory);

        try {
            // This throws IOException when the port cannot be bound. servedDirectory, the
            // notification and the locks are only set after it succeeds.
            httpd = new NanoHTTPD(port, wwwRoot);
            servedDirectory = directory;
            Util.v("HTTPd running on port " + port);
            lockManager.postNotification(R.string.notify_reverse_streaming);
            lockManager.lockPartial();
            lockManager.lockWifi();
            canStream = true;
        } catch (IOException e) {
            actionHandler.postToast(R.string.msg_nanohttpd_error);
            canStream = false;
            e.printStackTrace();
        }

        return canStream;
    }

    /**
     * Stops the HTTP server and re-allows sleep.
     */
    public void stopStreaming() {
        // Does nothing when no server runs, so repeated calls are harmless.
        if (httpd != null) {
            httpd.stop();
            httpd = null;
            servedDirectory = null;

            actionHandler.setReverseStreamingStatus(null);

            // Locks are released in the reverse order of acquisition in startStreaming.
            lockManager.unlockWifi();
            lockManager.unlockPartial();

            lockManager.cancelNotification(R.string.notify_reverse_streaming);
        }
    }

    /**
     * Sends the HTTP URL where VLC can load the file from.
     * @param host The host name used in the URL.
     * @param fileName The file to be streamed.
     */
    private void sendToVlc(String host, String fileName) {
        // The name is percent-encoded, but '/' stays literal so it still separates path segments
        // in the URL.
        String encodedFileName = HttpInterface.encode(fileName).replaceAll("%2F", "/");

        // rurl holds the readable name for logging and status display. eurl is the encoded form
        // actually sent to VLC.
        String rurl = String.format("http://%s:%s/%s", host, port, fileName);
        String eurl = String.format("http://%s:%s/%s", host, port, encodedFileName);

        if (!act.getVlcConfig().useNewStreamingMode()) {
            // In the old streaming mode, the readable URL is appended as a VLC option so it is
            // used as the title.
            eurl += " :meta-title=" + rurl;
        }
        boolean queue = false;

        Util.v("Opening " + rurl + " for reverse streaming");
        actionHandler.openRemote(eurl, queue);
        actionHandler.setReverseStreamingStatus(rurl);
    }
}
