package com.galbeno.musicdownloader;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import stubserver.MusicStubServer;

/**
 * Test helper: the stubs/ server on the port that the build's address properties name (property stub.port),
 * serving a copy of stubs/data in target/stub-data that tests may edit; and waiting for async work.
 */
public final class TestStubs {
    private static MusicStubServer server;

    private TestStubs() {
    }

    public static final File DATA = new File("target/stub-data");

    public static synchronized void startServer() throws IOException {
        if (server == null) {
            try {
                DATA.mkdirs();
                for (File f : new File("stubs/data").listFiles()) {
                    Files.copy(f.toPath(), new File(DATA, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                server = MusicStubServer.start(Integer.getInteger("stub.port", 18080), DATA);
            } catch (BindException alreadyRunning) {
                // another sandbox of this run started it
            }
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds: network work ends on an I/O thread and posts back. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
