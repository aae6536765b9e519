package com.fendabex.nbalivestream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fendabex.nbalivestream.util.SharedPreferencesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * Runs each test against the server stand-in on this machine, with the app's server_url pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected AppServer server;
    protected Context context;
    protected SharedPreferencesSettings settings;

    private final TimeZone savedZone = TimeZone.getDefault();

    /**
     * The app and the stand-in count days and game states in the default time zone: one where it is
     * now early afternoon (never UTC) keeps the day's games and replays the same whenever tests run.
     */
    @Before
    public void startServer() {
        int offset = 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset == 0 ? -1 : offset)));
        server = new AppServer(0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        settings = new SharedPreferencesSettings(context);
        settings.setPreferenceValue("server_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        TimeZone.setDefault(savedZone);
    }

    private int port;

    /** The server stops answering, as when the network fails. */
    protected void serverDown() throws Exception {
        port = new URL(server.baseUrl()).getPort();
        server.stop();
    }

    /** The server answers again on its port, from the given data file. */
    protected void serverBack(String dataFile) {
        server = new AppServer(port, dataFile);
        server.start();
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
