/*
 * One temporary folder is made when the class loads and is kept as ROOT. start() launches a server
 * on the port of Constant.BASE_URL the first time and returns that same server on later calls.
 * stop() shuts it down and clears it, so a later start() makes a new one. put() writes files under
 * ROOT for the server to serve by path, and await() runs the main looper until a condition holds.
 */
package io.dcloud.youcai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in on the port of the app's setting, serving a fresh folder. */
public class Backend {
    /**
     * Shared by every test class in the JVM; nothing here deletes files, so anything written stays
     * until overwritten.
     */
    public static final File ROOT;
    private static HttpServer server;

    static {
        try {
            // A failed folder creation becomes an IllegalStateException, which fails loading of
            // the class.
            ROOT = Files.createTempDirectory("backend").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static HttpServer start() throws IOException {
        // A second call does not bind the port again.
        if (server == null) {
            server = BackendServer.start(ROOT, URI.create(Constant.BASE_URL).getPort());
        }
        return server;
    }

    public static void stop() {
        // Stops at once with no grace delay; server is cleared even if it was never started.
        if (server != null) server.stop(0);
        server = null;
    }

    public static File put(String path, byte[] body) throws IOException {
        File f = new File(ROOT, path);
        // Makes parent folders, so nested paths such as api/music/list work; an existing file is
        // overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body);
        return f;
    }

    public static File put(String path, String body) throws IOException {
        // Text bodies are written as UTF-8 bytes.
        return put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The looper is idled and the condition checked before the deadline is tested, so the
        // condition is checked at least once. The 20 ms sleep gives background threads time
        // between checks.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
