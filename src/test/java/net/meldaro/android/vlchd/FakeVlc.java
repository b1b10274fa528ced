package net.meldaro.android.vlchd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A VLC web interface on loopback for the tests: answers with VLC's XML formats from
 * src/test/resources/vlc and records every request it receives as "path?query".
 */
public class FakeVlc {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** When set, requests need Basic authentication with an empty user name, as VLC's. */
    public volatile String password;
    /** When set, browse.xml answers an empty listing for directories that contain it. */
    public volatile String emptyDir;
    /** When set, /art closes the connection without an answer. */
    public volatile boolean artFails;
    private final HttpServer server;

    public FakeVlc() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The recorded requests that contain the text, in order. */
    public List<String> requestsWith(String text) {
        List<String> result = new CopyOnWriteArrayList<>();
        for (String r : requests) {
            if (r.contains(text)) {
                result.add(r);
            }
        }
        return result;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (password != null && !("Basic " + Base64.getEncoder().encodeToString((":" + password).getBytes())).equals(auth)) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"VLC stream\"");
            send(ex, 401, "<html>Error 401</html>".getBytes());
            return;
        }
        requests.add(path + "?" + query);
        byte[] body;
        if (path.equals("/")) {
            body = "<html><title>VLC media player</title> VideoLAN</html>".getBytes();
        } else if (path.equals("/art") && artFails) {
            ex.close();
            return;
        } else if (path.equals("/art")) {
            body = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/no_cover.png"));
        } else if (path.equals("/requests/browse.xml") && emptyDir != null && query.contains(emptyDir)) {
            body = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n<root>\n</root>".getBytes();
        } else if (path.equals("/requests/vlm_cmd.xml")) {
            body = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n<vlm><error></error>\n</vlm>".getBytes();
        } else {
            try (InputStream in = FakeVlc.class.getResourceAsStream("/vlc" + path.replace("/requests", ""))) {
                if (in == null) {
                    send(ex, 404, new byte[0]);
                    return;
                }
                body = in.readAllBytes();
            }
        }
        send(ex, 200, body);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs the main looper until the condition holds, for the app's pool threads and posted
     * runnables; fails after five seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
