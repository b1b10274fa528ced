package net.meldaro.android.vlchd.util;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * Serves the files below wwwRoot over HTTP on every interface, byte ranges included, from
 * construction until stop().
 */
public class NanoHTTPD extends SimpleWebServer {

    /**
     * @throws IOException when the port can't be bound
     */
    public NanoHTTPD(int port, File wwwRoot) throws IOException {
        super(null, port, wwwRoot, true);
        start();
    }
}
