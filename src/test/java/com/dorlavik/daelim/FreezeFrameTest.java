/*
 * Reads the freeze frame in four cases: a Delphi model with every value scripted, a CAN model with
 * an all-zero frame, a CAN model whose first request has no scripted answer, and ABS, which has no
 * freeze frame. The tests wait on the DTC text view and the value list, reading list rows with
 * row(list, index).
 */
package com.dorlavik.daelim;

import android.widget.ListView;
import android.widget.TextView;

import com.dorlavik.daelim.content.DiagContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.IScanGStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The freeze frame. */
@RunWith(RobolectricTestRunner.class)
public class FreezeFrameTest extends AppDriver {

    @Test
    public void theFrozenCodeAndValuesShow() throws Exception {
        // Each "02 xx 00" request gets a "42 xx 00" reply; the "02 02 00" reply carries the frozen
        // code, which is shown as P0171.
        bike(200).reply("02 02 00", "42 02 00 01 71").reply("02 03 00", "42 03 00 02 00")
                .reply("02 04 00", "42 04 00 80").reply("02 05 00", "42 05 00 5A").reply("02 07 00", "42 07 00 80")
                .reply("02 09 00", "42 09 00 80").reply("02 0B 00", "42 0B 00 64").reply("02 0C 00", "42 0C 00 0B B8")
                .reply("02 0D 00", "42 0D 00 3C").reply("02 11 00", "42 11 00 33").reply("02 7F 00", "42 7F 00 01 2C");
        DiagActivity diag = diagnose(R.string.DX250);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_FREEZE);

        TextView dtc = (TextView) diag.findViewById(R.id.dtcView);
        ListView values = (ListView) diag.findViewById(R.id.freezeListView);
        // Waiting for both the DTC line and row 11 ("300 min") keeps the assertions below from
        // reading a partly filled frame.
        waitUntil("the frame", () -> dtc.length() > 0 && "300 min".equals(row(values, 11).get(1)));
        assertEquals("DTC : P0171 " + diag.getString(R.string.dtc_p0171_d), dtc.getText().toString());
        assertEquals(Arrays.asList(diag.getString(R.string.fre_d_3_1), "Closed loop"), row(values, 1));
        assertEquals(Arrays.asList(diag.getString(R.string.fre_d_5), "50 ℃"), row(values, 4));
        assertEquals(Arrays.asList(diag.getString(R.string.fre_d_C), "750.00 rpm"), row(values, 8));
    }

    @Test
    public void noFrozenCodeShowsNoFreezeFrame() throws Exception {
        IScanGStandIn bike = bike(100);
        // 4E is the last entry, so waiting for "02 4E 00" shows that the reading went on to the
        // end of the list.
        for (String pid : new String[]{"02", "03", "04", "05", "06", "07", "0B", "0C", "4E"}) {
            bike.reply("02 " + pid + " 00", "42 " + pid + " 00 00 00");
        }
        DiagActivity diag = diagnose(R.string.SQ_125);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_FREEZE);

        TextView dtc = (TextView) diag.findViewById(R.id.dtcView);
        // All-zero replies leave the DTC view reading "No Freeze Frame".
        waitUntil("the frame", () -> "No Freeze Frame".equals(dtc.getText().toString()));
        waitForRequest(bike, "02 4E 00");
    }

    @Test
    public void aRefusedFreezeFrameSaysNotSupportedAndTheRestIsRead() throws Exception {
        IScanGStandIn bike = bike(100);
        // "02" is missing from this list, so "02 02 00" has no scripted answer; the screen shows
        // ECU_NOT_SUPPORTED, keeps reading through "02 4E 00", and the activity does not finish.
        for (String pid : new String[]{"03", "04", "05", "06", "07", "0B", "0C", "4E"}) {
            bike.reply("02 " + pid + " 00", "42 " + pid + " 00 00 00");
        }
        DiagActivity diag = diagnose(R.string.SQ_125);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_FREEZE);

        waitForToast(diag.getString(R.string.ECU_NOT_SUPPORTED));
        waitForRequest(bike, "02 4E 00");
        assertFalse(diag.isFinishing());
    }

    @Test
    public void absHasNoFreezeFrame() throws Exception {
        bike(199);
        DiagActivity diag = diagnose(R.string.ABS);
        drawerSaysNotSupported(diag, R.id.nav_freeze, DiagFreezeViewFragment.class);
    }
}
