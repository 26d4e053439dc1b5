package com.dorlavik.daelim;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavik.daelim.content.DiagContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.IScanGStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The actuator test. */
@RunWith(RobolectricTestRunner.class)
public class ActuatorTest extends AppDriver {

    @Test
    public void aTimedTestRunsForItsDurationAndARefusalShowsTheFailToast() throws Exception {
        // Family 100 opens its session, but no reply to the actuator request is set yet, so the
        // first start is refused.
        IScanGStandIn bike = bike(100);
        DiagActivity diag = diagnose(R.string.SQ_125);
        openActuator(diag, 7, 1, R.string.act_k2);
        assertEquals("3" + diag.getString(R.string.ACT_DURA3), text(diag, R.id.duration));
        assertEquals(diag.getString(R.string.act_gudong), text(diag, R.id.method));
        assertEquals(diag.getString(R.string.act_con2), text(diag, R.id.condition));
        // A timed test has no stop button, because it ends on its own.
        assertEquals(View.GONE, diag.findViewById(R.id.stopButton).getVisibility());
        assertEquals(diag.getString(R.string.DRV_STANDBY), text(diag, R.id.status));

        diag.findViewById(R.id.startButton).performClick();
        waitForToast(diag.getString(R.string.ACT_FAIL_TEXT));
        waitUntil("standby after the refusal", () -> diag.getString(R.string.DRV_STANDBY).equals(text(diag, R.id.status)));
        assertTrue(diag.findViewById(R.id.startButton).isEnabled());

        bike.reply("30 02 07", "70 02");
        // The start time is taken before the click, so the elapsed time covers the whole run.
        long start = System.currentTimeMillis();
        diag.findViewById(R.id.startButton).performClick();
        waitForToast(diag.getString(R.string.ACT_START_TEXT));
        waitUntil("the test running", () -> diag.getString(R.string.DRV_PROGRESS).equals(text(diag, R.id.status)));
        assertFalse(diag.findViewById(R.id.startButton).isEnabled());
        waitUntil("standby", () -> diag.getString(R.string.DRV_STANDBY).equals(text(diag, R.id.status)));
        // At least 3000 ms must pass between the click and standby, matching the "3" duration
        // checked above.
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }

    @Test
    public void aManualTestRunsUntilStop() throws Exception {
        IScanGStandIn bike = bike(200).reply("30 80 07", "70 80").reply("30 80 00", "70 80");
        DiagActivity diag = diagnose(R.string.DX250);
        openActuator(diag, 11, 0, R.string.act_d1);
        assertEquals(diag.getString(R.string.ACT_DURA1), text(diag, R.id.duration));

        diag.findViewById(R.id.startButton).performClick();
        waitUntil("the test running", () -> diag.getString(R.string.DRV_PROGRESS).equals(text(diag, R.id.status)));
        waitForRequest(bike, "30 80 07");
        diag.findViewById(R.id.stopButton).performClick();
        waitForRequest(bike, "30 80 00");
        waitUntil("standby", () -> diag.getString(R.string.DRV_STANDBY).equals(text(diag, R.id.status)));
    }

    @Test
    public void kLineObdEcuHasNoActuatorTest() throws Exception {
        // The default branch of bike gives the family with a K-line address.
        bike(250);
        DiagActivity diag = diagnose(R.string.VN100F);
        drawerSaysNotSupported(diag, R.id.nav_actuator, DiagActuatorFragment.class);
    }

    /**
     * count is the expected list size, and position is the zero-based row whose toString must
     * equal the name string.
     */
    private static void openActuator(DiagActivity diag, int count, int position, int name) throws Exception {
        tapRow(diag, DiagContent.ITEMS, R.string.menu_ACT);
        ListView actuators = (ListView) diag.findViewById(R.id.actuatorListView);
        assertEquals(count, actuators.getCount());
        assertEquals(diag.getString(name), actuators.getItemAtPosition(position).toString());
        // A null view is enough here, because the fragment's click listener uses only the
        // position.
        actuators.performItemClick(null, position, position);
        // Work posted by the click runs before the wait for the name starts.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the actuator", () -> diag.getString(name).equals(text(diag, R.id.name)));
    }

    private static String text(DiagActivity diag, int id) {
        return ((TextView) diag.findViewById(id)).getText().toString();
    }
}
