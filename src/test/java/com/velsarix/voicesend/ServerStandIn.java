/*
 * Runs the test server as a separate JVM on port 8765 and gives tests a polling wait for results
 * that arrive on background threads. start must come before any request and stop after the last
 * one, as ServerTest does around its class.
 */
package com.velsarix.voicesend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts and stops the server stand-in (stubs/server/AppServer.java) on 127.0.0.1:8765 for tests. */
public final class ServerStandIn {
    /**
     * The running server process; start overwrites it, and stop acts on the latest one.
     */
    private static Process server;

    /** Starts it, with the default price list or the prices file given. */
    public static void start(String... pricesFile) throws Exception {
        // The java launcher runs the single source file directly; the arguments are the port and
        // the price list.
        String[] command = {System.getProperty("java.home") + "/bin/java", "stubs/server/AppServer.java", "8765",
                pricesFile.length > 0 ? pricesFile[0] : "stubs/server/prices.csv"};
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the first output line, which must be the listening banner; a null line
        // means the process has already ended.
        String first = out.readLine();
        assertTrue("server stand-in: " + first, first != null && first.startsWith("AppServer listening"));
        // A daemon thread keeps reading the rest of the output, so the child never stalls on a
        // full pipe and the thread does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    public static void stop() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Waits for background calls, idling the main looper, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; the final assert fails when the condition never
        // held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
