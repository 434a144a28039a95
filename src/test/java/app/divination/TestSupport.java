package app.divination;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.function.BooleanSupplier;

import stub.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the server stand-in, the permissions, and waiting for the app's tasks. */
final class TestSupport {
    private static AppServer server;

    private TestSupport() {
    }

    /** The stand-in at the address the app is pointed at (system property app.server), started once. */
    static synchronized AppServer server() throws Exception {
        if (server == null) {
            server = AppServer.start(URI.create(AppConstants.BASE_URL).getPort());
        }
        return server;
    }

    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the UI thread's tasks, delayed ones included, until the condition holds (worker threads run meanwhile). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from its launcher screen, as a new process would, and follows it to the main screen. */
    static MainActivity start() {
        app.AppGlobals.currentActivity = null;
        yt.ypqm.storage.KeLiRepository.records = null;
        grantPermissions();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }
}
