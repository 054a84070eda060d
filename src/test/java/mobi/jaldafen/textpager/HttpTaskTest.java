/*
 * Runs real requests against an OfferServer on port 8766, started before each test, through tasks
 * attached to one ServiceBinding that is released after each test. Task lets a test hold
 * doInBackground on a latch, so a task can be caught while it is still running, and it records
 * which callback ran and on which thread; waitFor runs the main looper until one has.
 */
package mobi.jaldafen.textpager;

import static org.junit.Assert.*;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.OfferServer;

/** An HTTP task runs once, answers on the main looper, and its binding tracks it. */
public class HttpTaskTest extends ReaderTestBase {
    /**
     * Same port as the server started in serve().
     */
    static final String URL = "http://127.0.0.1:8766/";
    final ServiceBinding binding = new ServiceBinding();

    /** Records its outcome; a gate, when given, holds doInBackground until opened. */
    static class Task extends AsyncTaskBase {
        final CountDownLatch gate;
        /**
         * Set by the callbacks and polled through ended() by waitFor.
         */
        volatile Object result;
        volatile boolean failed;
        volatile Thread thread;

        Task(ServiceBinding sb, CountDownLatch gate) {
            this.gate = gate;
            attach(sb);
        }

        @Override
        protected Object doInBackground() {
            try {
                // cancel(true) interrupts this wait; the task then ends in onFailure, as
                // cancelledTaskEndsInFailure shows.
                if (gate != null) gate.await();
            } catch (InterruptedException e) {
                return null;
            }
            return super.doInBackground();
        }

        @Override
        protected void onResult(Object r) {
            result = r;
            thread = Thread.currentThread();
        }

        @Override
        protected void onFailure() {
            failed = true;
            thread = Thread.currentThread();
        }

        boolean ended() {
            // A null result with no failure counts as not ended yet.
            return result != null || failed;
        }
    }

    @Before
    public void serve() throws Exception {
        server = new OfferServer(8766);
    }

    @After
    public void releaseBinding() {
        binding.release();
    }

    static void assertIllegalStart(Task t) {
        try {
            t.start(URL + "activate");
            fail("a task runs once");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void getAnswersOnMainLooperAndRunsOnce() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        Task t = new Task(binding, gate);
        t.start(URL + "activate");
        // A second start throws while the gate still holds the first run.
        assertIllegalStart(t); // running
        gate.countDown();
        waitFor(t::ended);
        // Callbacks come on the main looper's thread, not on the worker.
        assertSame(Looper.getMainLooper().getThread(), t.thread);
        String config = new String(Files.readAllBytes(Paths.get("stubs/config.json")), "UTF-8");
        // The /activate path serves the config stub file byte for byte.
        assertEquals(config, ((ByteSlice) t.result).asString("UTF-8"));
        assertIllegalStart(t); // finished
    }

    @Test
    public void tagRefusedWhileHeldAndFreeAfterEnd() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        Task first = new Task(binding, gate);
        assertTrue(first.register("offers"));
        first.start(URL + "activate");
        // The tag is held from register until the task ends, so a second task asking for it is
        // refused.
        assertFalse(new Task(binding, null).register("offers"));
        gate.countDown();
        waitFor(first::ended);
        assertNotNull(first.result);
        assertTrue(new Task(binding, null).register("offers"));
    }

    @Test
    public void cancelledTaskEndsInFailure() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        Task t = new Task(binding, gate);
        t.start(URL + "activate");
        // Cancelled while blocked on the gate, before any request is made.
        t.cancel(true);
        gate.countDown();
        waitFor(t::ended);
        assertTrue(t.failed);
        assertNull(t.result);
    }

    @Test
    public void non200EndsInFailure() throws Exception {
        Task t = new Task(binding, null);
        // A path the server does not serve answers with a status other than 200.
        t.start(URL + "nothing");
        waitFor(t::ended);
        assertTrue(t.failed);
        assertNull(t.result);
    }

    @Test
    public void releaseCancelsClearsAndRenewsExecutor() throws Exception {
        Task held = new Task(binding, new CountDownLatch(1));
        assertTrue(held.register("offers"));
        held.start(URL + "activate");
        // The executor the task was started on, created on first use.
        ThreadPoolExecutor old = binding.getExecutor();
        binding.release();
        assertTrue(binding.tasksById.isEmpty());
        assertTrue(binding.tags.isEmpty());
        assertTrue(old.isShutdown());
        // release cancelled the held task, so it ends in failure.
        waitFor(held::ended);
        assertTrue(held.failed);

        Task next = new Task(binding, null);
        next.start(URL + "activate");
        waitFor(next::ended);
        assertNotNull(next.result);
        // The next task runs on a new executor made by getExecutor.
        assertNotSame(old, binding.getExecutor());
    }
}
