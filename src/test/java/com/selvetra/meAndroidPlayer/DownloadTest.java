/*
 * Serves a fixed 5000-byte random body from an in-process HTTP server and checks that
 * MeAndroidPlayerActivity.download saves it and that progress ends at -1. Each test starts the
 * server on a free port, waits by polling progress in real time, and stops the server afterwards.
 */
package com.selvetra.meAndroidPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

/** Downloads from a server of the test's own on 127.0.0.1. */
public class DownloadTest extends PlayerTestBase {
    private final byte[] body = new byte[5000];
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Seed 7 makes the body identical on every run, so the file comparison is repeatable.
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /files/data.bin exists; any other path gets a 404 with length -1, which means
            // no body.
            boolean found = exchange.getRequestURI().getPath().equals("/files/data.bin");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found)
                    out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void awaitFinished() throws InterruptedException {
        // 400 polls of 25 ms give the download about 10 seconds.
        for (int i = 0; i < 400; i++) {
            float progress = MeAndroidPlayerActivity.getDownloadProgress();
            if (progress == -1.0f)
                return;
            // Every value seen before the end must lie between 0 and 1.
            assertTrue(progress >= 0.0f && progress <= 1.0f);
            Thread.sleep(25);
        }
        throw new AssertionError("the download did not finish");
    }

    @Test
    public void downloadSavesTheBodyInTheFilesFolder() throws Exception {
        MeAndroidPlayerActivity.download(base + "data.bin");
        awaitFinished();
        assertEquals(-1.0f, MeAndroidPlayerActivity.getDownloadProgress(), 0);
        assertArrayEquals(body, Files.readAllBytes(new File(activity.getFilesDir(), "data.bin").toPath()));
    }

    @Test
    public void failedDownloadEndsAtMinusOne() throws Exception {
        MeAndroidPlayerActivity.download(base + "missing.bin");
        awaitFinished();
        // The 404 makes the connection throw before the output file opens, so no empty file is
        // left behind.
        assertFalse(new File(activity.getFilesDir(), "missing.bin").exists());
    }
}
