package com.dorlavik.daelim;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.dorlavik.daelim.content.DiagContent;
import com.dorlavik.daelim.content.DiagKehinContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.IScanGStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read the trouble codes, clear them. */
@RunWith(RobolectricTestRunner.class)
public class DtcTest extends AppDriver {

    @Test
    public void codesShowWithTheirDescriptionAndAreReadAgain() throws Exception {
        // The reply yields two rows: P0120 with its description, and P0999, which has no
        // description and is shown as "-".
        IScanGStandIn bike = bike(100).reply("13 FF 00", "53 02 01 20 09 99");
        DiagActivity diag = diagnose(R.string.SQ_125);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_DTC);

        ListView codes = (ListView) diag.findViewById(R.id.dtcListView);
        waitUntil("the codes", () -> codes.getCount() == 2);
        assertEquals("P0120 " + diag.getString(R.string.dtc_p0120_k), codes.getItemAtPosition(0));
        assertEquals("P0999 -", codes.getItemAtPosition(1));
        // A second "13 FF 00" shows that the screen keeps reading the codes while it is open, not
        // only once.
        waitUntil("a second reading", () -> Collections.frequency(bike.requests, "13 FF 00") >= 2);
    }

    @Test
    public void noCodesShowsTheNoDtcLine() throws Exception {
        // A reply with all zero bytes after "43" gives one row, the NODTC line, rather than an
        // empty list.
        bike(250).reply("03", "43 00 00 00 00 00 00");
        DiagActivity diag = diagnose(R.string.VF100F);
        tapRow(diag, DiagKehinContent.ITEMS, R.string.menu_DTC);

        ListView codes = (ListView) diag.findViewById(R.id.dtcListView);
        waitUntil("the list", () -> codes.getCount() == 1);
        assertEquals(diag.getString(R.string.NODTC), codes.getItemAtPosition(0));
    }

    @Test
    public void clearingAfterYesSendsBothRequestsAndReadsAgain() throws Exception {
        // The read, "14 FF 00" and "04" are all answered; the test expects both clear requests,
        // with "14 FF 00" sent before "04".
        IScanGStandIn bike = bike(100).reply("13 FF 00", "53 01 01 20")
                .reply("14 FF 00", "54").reply("04", "44");
        DiagActivity diag = diagnose(R.string.SQ_125);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_DTC);
        waitForRequest(bike, "13 FF 00");

        diag.findViewById(R.id.dtcClearButton).performClick();
        // Idling runs the click so that the confirmation fragment exists before confirm() answers
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        confirm(diag, DtcClearFragment.class);
        waitForToast(diag.getString(R.string.DTC_ERASE_TEXT));
        // Comparing lastIndexOf with indexOf("04") proves that a read came after the clear, not
        // only before it.
        waitUntil("a reading after the clear", () -> bike.requests.contains("04")
                && bike.requests.lastIndexOf("13 FF 00") > bike.requests.indexOf("04"));
        assertTrue(bike.requests.indexOf("14 FF 00") < bike.requests.indexOf("04"));
    }

    @Test
    public void aRefusedClearShowsTheFailToast() throws Exception {
        // Only the read is scripted; the "04" clear has no scripted answer, and the test expects
        // the DTC_ERASE_FAIL toast.
        IScanGStandIn bike = bike(250).reply("03", "43 01 20 00 00 00 00");
        DiagActivity diag = diagnose(R.string.VF100F);
        tapRow(diag, DiagKehinContent.ITEMS, R.string.menu_DTC);
        ListView codes = (ListView) diag.findViewById(R.id.dtcListView);
        waitUntil("the code", () -> codes.getCount() == 1);
        // The Kehin ECU gives the same code P0120 the dtc_p0120_h text, where the CAN ECU uses
        // dtc_p0120_k.
        assertEquals("P0120 " + diag.getString(R.string.dtc_p0120_h), codes.getItemAtPosition(0));

        diag.findViewById(R.id.dtcClearButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(diag, DtcClearFragment.class);
        waitForToast(diag.getString(R.string.DTC_ERASE_FAIL));
        assertTrue(bike.requests.contains("04"));
    }

    @Test
    public void noClearsNothingAndReadingGoesOn() throws Exception {
        IScanGStandIn bike = bike(200).reply("18 02 FF 00", "58 01 20 01 E0");
        DiagActivity diag = diagnose(R.string.DX250);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_DTC);
        waitForRequest(bike, "18 02 FF 00");

        diag.findViewById(R.id.dtcClearButton).performClick();
        // After run(1000) the number of reads so far is taken as a baseline, and the later wait
        // must see it exceeded.
        run(1000);
        int readings = Collections.frequency(bike.requests, "18 02 FF 00");
        press(diag, DtcClearFragment.class, DialogInterface.BUTTON_NEGATIVE);
        waitUntil("a reading after the no", () -> Collections.frequency(bike.requests, "18 02 FF 00") > readings);
        // Pressing "No" must send no clear request at all.
        assertFalse(bike.requests.contains("14 FF 00"));
    }
}
