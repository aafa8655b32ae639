/*
 * Checks the tracking consent the app settles at start. With no setup wizard provider, an event
 * and a library exception both reach the TrackingUtils log. Once the wizard's provider answers
 * "false" and the app restarts, neither reaches it. awaitConsent waits on the app's own start log
 * before each check.
 */
package com.bravimex.cubes.helper;

import static org.junit.Assert.assertTrue;

import com.bravimex.cubes.CubesTest;
import com.bravimex.cubes.RowsProvider;
import com.telmera.foliolibrary.manager.tracking.TrackingBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends CubesTest {

    /**
     * Scans every TrackingUtils entry logged so far. Entries from earlier steps still count unless
     * the log was cleared.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackingUtils")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until CubesApplication has logged anything, then calls pass(100) before returning, so
     * the test logs only after that.
     */
    private static void awaitConsent() throws Exception {
        idleUntil(() -> !ShadowLog.getLogsForTag("CubesApplication").isEmpty());
        pass(100);
    }

    @Test
    public void withoutTheSetupWizardTrackingIsOnAndEventsAndExceptionsAreLogged() throws Exception {
        awaitConsent();
        TrackingHelper.getInstance().logEventOpenFolio();
        assertTrue(logged("open_folio"));
        TrackingBridge.getInstance().logException(new IllegalStateException("from a library"));
        assertTrue(ShadowLog.getLogsForTag("TrackingUtils").get(ShadowLog.getLogsForTag("TrackingUtils").size() - 1)
                .throwable.getMessage().equals("from a library"));
    }

    @Test
    public void whenTheSetupWizardSaysNotAcceptedTrackingIsOff() throws Exception {
        awaitConsent();
        // Registered before the restart so the next start can query it. Its single row holds
        // "false" under the one column, value.
        RowsProvider.serve("com.telmera.wikosetupwizard.sharedpreferences", "value").add("false");
        // Clearing here matters twice. awaitConsent's isEmpty check would otherwise return at once
        // on the first start's entry, and the final emptiness check must see only what follows the
        // restart.
        ShadowLog.clear();
        restart();
        awaitConsent();
        TrackingHelper.getInstance().logEventOpenFolio();
        TrackingBridge.getInstance().logException(new IllegalStateException("from a library"));
        assertTrue(ShadowLog.getLogsForTag("TrackingUtils").isEmpty());
    }
}
