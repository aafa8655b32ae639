/*
 * Robolectric tests for the background-thread helpers in ThreadBlock and for SoftwareUtils, which
 * parses the "ro.custom.build.version" system property. The threading tests start work on named
 * handler threads and poll with idleUntil until callbacks or stored state show up. They use plain
 * lists as logs whose contents and order are the assertions. They cover result hand-back to the
 * main looper, dropping or forcing a single task while its queue is busy, delayed posting, and an
 * interval kept in shared preferences.
 */
package com.telmera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.bravimex.cubes.CubesTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends CubesTest {

    @Test
    public void newThreadRunsOffTheMainThreadAndHandsTheResultBackOnIt() throws Exception {
        // Collects four entries in order: the worker thread's name, whether onTerminate ran on the
        // main looper, the result and the exception.
        final List<Object> seen = new ArrayList<>();
        ThreadBlock.newThread("work", context(), new ThreadBlock.OnThread() {
            @Override
            public Object run() {
                seen.add(Thread.currentThread().getName());
                return "result";
            }

            @Override
            public void onTerminate(Object result, Exception e) {
                seen.add(Looper.myLooper() == Looper.getMainLooper());
                seen.add(result);
                seen.add(e);
            }
        });
        // Both callbacks must finish before the checks, so this waits until all four entries are
        // present.
        idleUntil(() -> seen.size() == 4);
        assertEquals("work", seen.get(0));
        assertEquals(true, seen.get(1));
        assertEquals("result", seen.get(2));
        assertNull(seen.get(3));
    }

    /**
     * Builds a task that only appends its name to ran, so the list shows which tasks ran and in
     * what order.
     */
    private static ThreadBlock.OnThread task(final List<String> ran, final String name) {
        return new ThreadBlock.OnThread() {
            @Override
            public Object run() {
                ran.add(name);
                return null;
            }

            @Override
            public void onTerminate(Object result, Exception e) {
            }
        };
    }

    @Test
    public void aSingleTaskIsDroppedWhileTheQueueIsBusyUnlessForced() throws Exception {
        final List<String> ran = new ArrayList<>();
        // Holds the first task inside run until released, so the "single" queue stays busy while
        // the next three calls are made.
        final CountDownLatch busy = new CountDownLatch(1);
        MyHandler handler = ThreadBlock.addSingleTask(null, "single", context(), new ThreadBlock.OnThread() {
            @Override
            public Object run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }

            @Override
            public void onTerminate(Object result, Exception e) {
            }
        });
        // Passing the existing handler with force set to true must return that same handler and
        // queue the task behind the blocked one.
        assertSame(handler, ThreadBlock.addSingleTask(handler, "single", context(), true, task(ran, "queued")));
        // Without force, a task offered while the queue is busy is expected never to run.
        ThreadBlock.addSingleTask(handler, "single", context(), task(ran, "dropped"));
        ThreadBlock.addSingleTask(handler, "single", context(), true, task(ran, "forced"));
        busy.countDown();
        // Also waits for the queue to go idle, so a dropped task that ran late would still show up
        // in ran.
        idleUntil(() -> ran.size() == 2 && handler.getLooper().getQueue().isIdle());
        assertEquals("[queued, forced]", ran.toString());
    }

    @Test
    public void postDelayRunsAfterTheDelay() throws Exception {
        final List<String> ran = new ArrayList<>();
        // Expected to return the handler whose looper runs the task 1000 after posting.
        MyHandler handler = ThreadBlock.postDelay(null, "delay", 1000, () -> ran.add("late"));
        pass(500);
        Thread.sleep(100);
        // Halfway through the delay, and after the sleep gives the handler thread time to run
        // anything due, nothing should have run yet.
        assertEquals(0, ran.size());
        idleUntil(() -> ran.size() == 1);
        // Stops the handler thread's looper once the check is done.
        handler.getLooper().quit();
    }

    @Test
    public void runWithIntervalRunsAtMostOncePerIntervalEvenAcrossRestarts() throws Exception {
        final List<String> ran = new ArrayList<>();
        MyHandler first = ThreadBlock.runWithInterval(null, context(), "sync", 3600, () -> ran.add("run"));
        // The run time is stored under the task name "sync" in the "ThreadBlock" preferences, and
        // the next step relies on it being there.
        idleUntil(() -> ran.size() == 1 && context().getSharedPreferences("ThreadBlock", 0).getLong("sync", 0) > 0);
        // A null handler means a new handler, as after a restart, but the stored time lies inside
        // the 3600 interval, so "again" is expected not to run.
        MyHandler second = ThreadBlock.runWithInterval(null, context(), "sync", 3600, () -> ran.add("again"));
        assertNotSame(first, second);
        // An interval of 0 has already passed, so this task runs on the reused handler.
        ThreadBlock.runWithInterval(second, context(), "sync", 0, () -> ran.add("interval over"));
        idleUntil(() -> ran.size() == 2);
        assertEquals("[run, interval over]", ran.toString());
    }

    @Test
    public void softwareUtilsReadTheFieldsOfTheCustomBuildVersion() {
        // Fields may be split by hyphens or dots; here "W-K300" becomes the model "W K300" and the
        // rest map to main, mini, carrier and SIM state.
        ShadowSystemProperties.override("ro.custom.build.version", "W-K300-V10.05.OPE.02-x");
        assertEquals("W K300", SoftwareUtils.getSoftwareModelName(context()));
        assertEquals("V10", SoftwareUtils.getSoftwareMainVersion(context()));
        assertEquals("05", SoftwareUtils.getSoftwareMiniVersion(context()));
        assertEquals("OPE", SoftwareUtils.getSoftwareCarrierId(context()));
        assertEquals("02", SoftwareUtils.getSoftwareSimState(context()));

        // Lower-case fields are expected back in upper case.
        ShadowSystemProperties.override("ro.custom.build.version", "k300-v12-07-org-01");
        assertEquals("K300", SoftwareUtils.getSoftwareModelName(context()));
        assertEquals("V12", SoftwareUtils.getSoftwareMainVersion(context()));
        assertEquals("07", SoftwareUtils.getSoftwareMiniVersion(context()));
        assertEquals("ORG", SoftwareUtils.getSoftwareCarrierId(context()));
        assertEquals("01", SoftwareUtils.getSoftwareSimState(context()));

        // When only a bracketed main version is found, the test expects carrier "OPE" and a null
        // SIM state.
        ShadowSystemProperties.override("ro.custom.build.version", "Build (V34)");
        assertEquals("V34", SoftwareUtils.getSoftwareMainVersion(context()));
        assertEquals("OPE", SoftwareUtils.getSoftwareCarrierId(context()));
        assertNull(SoftwareUtils.getSoftwareSimState(context()));
    }
}
