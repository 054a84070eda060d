/*
 * Gives each test a launched ReaderActivity wired to a real ReaderService binder, an optional
 * offer server on port 8765, and two ways to run the main looper: idle for what is queued now, and
 * waitFor for results still coming from background threads.
 */
package mobi.jaldafen.textpager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.OfferServer;

/** Does the host's part for the tests: binds ReaderService as Android would, starts the activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
    OfferServer server;
    ActivityController<ReaderActivity> controller;

    @After
    public void stopServer() {
        // Only tests that called startServer, or set server themselves, have one to stop.
        if (server != null) server.stop();
    }

    void startServer() throws Exception {
        server = new OfferServer(8765);
    }

    ReaderActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ReaderService.class);
        ReaderService service = Robolectric.buildService(ReaderService.class, intent).create().get();
        // Hands this binder to any bindService for ReaderService, which Robolectric does not do by
        // itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReaderService.class), service.onBind(intent));
        controller = Robolectric.buildActivity(ReaderActivity.class).setup();
        // Delivers the service connection posted during setup.
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            // The pause lets worker threads run and post their results.
            Thread.sleep(10);
        }
        // One last idle even after a timeout; the test then fails on its own assertion.
        idle();
    }
}
