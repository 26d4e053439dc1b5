/*
 * Checks that a lost link ends the diagnosis. No reply in time, repeated error replies, or a
 * dropped adapter link each make DiagActivity finish with RESULT_DISCONNECTED. Feeding that result
 * back to the vehicle screen shows the COM_LOST toast. The Kehin test covers the opposite case:
 * repeated "7F 03 78" replies keep the screen open until a real answer arrives.
 */
package com.dorlavik.daelim;

import android.os.Looper;
import android.widget.ListView;

import com.dorlavik.daelim.content.DiagContent;
import com.dorlavik.daelim.content.DiagKehinContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.IScanGStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A lost link ends the diagnosis, and the vehicle screen says so. */
@RunWith(RobolectricTestRunner.class)
public class LinkLossTest extends AppDriver {

    @Test
    public void noReplyInTime() throws Exception {
        // "13 FF 00" is left unanswered, so the DTC read waits for a reply that never comes.
        IScanGStandIn bike = bike(100).leaveUnanswered("13 FF 00");
        diagnoseUntilLost(bike, true);
    }

    @Test
    public void repeatedErrors() throws Exception {
        // Every code read gets the same error reply, "7F 13 22".
        IScanGStandIn bike = bike(100).reply("13 FF 00", "7F 13 22");
        diagnoseUntilLost(bike, true);
    }

    @Test
    public void droppedLink() throws Exception {
        IScanGStandIn bike = bike(100);
        diagnoseUntilLost(bike, false);
    }

    @Test
    public void kehinWaitsWhileTheEcuAsksForTime() throws Exception {
        IScanGStandIn bike = bike(250).reply("03", "7F 03 78");
        DiagActivity diag = diagnose(R.string.VF100F);
        tapRow(diag, DiagKehinContent.ITEMS, R.string.menu_DTC);
        // Even after four "03" requests, each answered "7F 03 78", the activity is still open.
        waitUntil("a fourth request", () -> Collections.frequency(bike.requests, "03") >= 4);
        assertFalse(diag.isFinishing());

        // Replacing the scripted reply for "03" lets the waiting read finish with one code.
        bike.reply("03", "43 01 20 00 00 00 00");
        ListView codes = (ListView) diag.findViewById(R.id.dtcListView);
        waitUntil("the code", () -> codes.getCount() == 1);
        assertEquals("P0120 " + diag.getString(R.string.dtc_p0120_h), codes.getItemAtPosition(0));
    }

    /** Reads the codes or drops the link, then hands DiagActivity's result to the vehicle screen. */
    private static void diagnoseUntilLost(IScanGStandIn bike, boolean readCodes) throws Exception {
        // The vehicle screen is built first so it can later receive the diagnosis result, as the
        // activity that started DiagActivity would.
        VehicleTypeActivity vehicle = vehicleScreen();
        ActivityController<DiagActivity> controller = startDiagnosis(pickModelAndAdapter(vehicle, R.string.SQ_125));
        DiagActivity diag = controller.get();
        // Waiting for the session request keeps the DTC tap or the link drop from happening before
        // the connection is set up.
        waitForRequest(bike, "10 88");
        if (readCodes) {
            tapRow(diag, DiagContent.ITEMS, R.string.menu_DTC);
        } else {
            bike.dropLink();
        }
        waitUntil("the diagnosis to close", diag::isFinishing);

        ShadowActivity result = shadowOf(diag);
        assertEquals(DiagActivity.RESULT_DISCONNECTED, result.getResultCode());
        // receiveResult gives vehicle the result along with the intent the controller started
        // DiagActivity with; idling then runs its handling, which posts the toast.
        shadowOf(vehicle).receiveResult(controller.getIntent(), result.getResultCode(), result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(vehicle.getString(R.string.COM_LOST), ShadowToast.getTextOfLatestToast());
    }
}
