package com.dorlavik.daelim;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dorlavik.daelim.content.DiagContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.IScanGStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Connect to the adapter, set it up for the ECU family and open the ECU session. */
@RunWith(RobolectricTestRunner.class)
public class DiagConnectTest extends AppDriver {

    @Test
    public void canEngineSessionOpensAndItsMenuShows() throws Exception {
        IScanGStandIn bike = bike(100);
        DiagActivity diag = diagnose(R.string.SQ_125);
        // Waiting for "10 88" ensures the connection steps have got as far as the session request
        // before the dialogs are inspected.
        waitForRequest(bike, "10 88");

        List<String> progress = new ArrayList<>();
        // ShadowDialog keeps every dialog shown during the test, so the progress messages are
        // collected in the order they appeared: connection first, then initialising.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                progress.add(shadowOf((ProgressDialog) d).getMessage().toString());
            }
        }
        assertEquals(Arrays.asList(diag.getString(R.string.Connection), diag.getString(R.string.INITIALINZING)), progress);
        assertNotNull(fragment(diag, DiagFragment.class));
        assertEquals(DiagContent.ITEMS.size(), texts(diag.findViewById(R.id.list)).size());
    }

    @Test
    public void kLineWakeUpReachesTheReadyStateAndItsMenuShows() throws Exception {
        IScanGStandIn bike = bike(250);
        DiagActivity diag = diagnose(R.string.VF100F);

        assertEquals(Arrays.asList("81"), bike.requests);
        assertNotNull(fragment(diag, DiagKehinFragment.class));
        assertEquals(Arrays.asList(diag.getString(R.string.menu_DTC), diag.getString(R.string.menu_FREEZE),
                diag.getString(R.string.menu_SENSOR)), texts(diag.findViewById(R.id.list)));
    }
}
