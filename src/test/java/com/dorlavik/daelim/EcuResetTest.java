package com.dorlavik.daelim;

import android.os.Looper;

import com.dorlavik.daelim.content.DiagContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.IScanGStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The ECU learned-value reset. */
@RunWith(RobolectricTestRunner.class)
public class EcuResetTest extends AppDriver {

    @Test
    public void canEngineResetSendsTheKeyComputedFromTheSeed() throws Exception {
        IScanGStandIn bike = bike(100).reply("10 99", "50 99").reply("27 01", "67 01 12 34")
                .reply("27 02 1F 2E", "67 02").reply("31 03", "71 03");
        DiagActivity diag = diagnose(R.string.SQ_125);
        waitForRequest(bike, "10 88");
        confirmReset(diag);

        waitForToast(diag.getString(R.string.LEARNINGVALUE_RESET));
        waitUntil("the diagnostic session again", () -> bike.requests.size() == 6);
        // The "10 88" session comes first and again last, with "10 99", the seed request, the key
        // and "31 03" in between, in that order.
        assertEquals(Arrays.asList("10 88", "10 99", "27 01", "27 02 1F 2E", "31 03", "10 88"), bike.requests);
    }

    @Test
    public void aRefusedKLineResetShowsTheNotResetToast() throws Exception {
        IScanGStandIn bike = bike(200);
        DiagActivity diag = diagnose(R.string.TRAVIS);
        confirmReset(diag);

        waitForToast(diag.getString(R.string.LEARNINGVALUE_UNRESET));
        // Nothing is scripted for TRAVIS, so after the wake-up "81" only "30 8B 04" is sent before
        // the not-reset toast appears.
        assertEquals(Arrays.asList("81", "30 8B 04"), bike.requests);
    }

    @Test
    public void absHasNoReset() throws Exception {
        bike(199);
        DiagActivity diag = diagnose(R.string.ABS);
        drawerSaysNotSupported(diag, R.id.nav_ecureset, DiagEcuResetFragment.class);
    }

    private static void confirmReset(DiagActivity diag) {
        // Opens the reset row, presses the button, and idles the main looper so that
        // EcuResetFragment is showing before it is confirmed.
        tapRow(diag, DiagContent.ITEMS, R.string.menu_ECUVALUERESET);
        diag.findViewById(R.id.ecuResetButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(diag, EcuResetFragment.class);
    }
}
