/*
 * Picks sensors on the live-data screen and checks the value, min and max shown. The CAN engine
 * ECU sends one "21 01" record; the Kehin ECU is sent one "01 xx" request per ticked sensor.
 * serviceListView first shows the sensor choices, and after selectServiceButton it shows the value
 * rows. Value rows start at index 1 and are read with row(list, index); on the CAN screen their
 * cells are name, value, min and max. The last test counts threads named "Timer-" to check that
 * refreshing does not pile up timers.
 */
package com.dorlavik.daelim;

import android.os.Looper;
import android.widget.ListView;

import com.dorlavik.daelim.content.DiagContent;
import com.dorlavik.daelim.content.DiagKehinContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.IScanGStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick sensors, then watch their values with min and max. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest extends AppDriver {

    /** A live data record of the CAN engine ECU: engine speed at [6], coolant at [13]. */
    private static String record(String engineSpeed) {
        // Builds a 33-byte reply: "61 01", four zero bytes, the two engine-speed bytes at [6] and
        // [7], five zero bytes, A0 at [13], then 19 more " 00" made by replacing each NUL of a
        // 19-char string.
        return "61 01 00 00 00 00 " + engineSpeed + " 00 00 00 00 00 A0" + new String(new char[19]).replace("\0", " 00");
    }

    @Test
    public void chosenValuesShowWithMinAndMax() throws Exception {
        // "05 DC" is 0x05DC = 1500, shown as "1500 RPM".
        IScanGStandIn bike = bike(100).reply("21 01", record("05 DC"));
        DiagActivity diag = diagnose(R.string.SQ_125);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_SENSOR);
        ListView sensors = (ListView) diag.findViewById(R.id.serviceListView);
        waitUntil("the sensor list", () -> sensors.getCount() == 26);

        diag.findViewById(R.id.selectServiceButton).performClick();
        // Pressing the button with nothing ticked shows SERVICEDATA_CHECK_TEXT instead of opening
        // the values.
        assertEquals(diag.getString(R.string.SERVICEDATA_CHECK_TEXT), ShadowToast.getTextOfLatestToast());
        // The two menu items tick all 26 rows, then none.
        shadowOf(diag).clickMenuItem(R.id.action_check_all_item);
        assertEquals(26, sensors.getCheckedItemCount());
        shadowOf(diag).clickMenuItem(R.id.action_uncheck_all_item);
        assertEquals(0, sensors.getCheckedItemCount());

        sensors.performItemClick(null, 0, 0);
        sensors.performItemClick(null, 4, 4);
        diag.findViewById(R.id.selectServiceButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView values = (ListView) diag.findViewById(R.id.serviceListView);
        waitUntil("the values", () -> "1500 RPM".equals(row(values, 1).get(1)));
        // After a single reading, the coolant value, min and max are all 72.0.
        assertEquals(Arrays.asList(diag.getString(R.string.cur_k_5), "72.0 ℃", "72.0", "72.0"), row(values, 2));

        // The new record carries 0x0640 = 1600; min stays at 1500 and max becomes 1600.
        bike.reply("21 01", record("06 40"));
        waitUntil("the new value", () -> "1600 RPM".equals(row(values, 1).get(1)));
        assertEquals(Arrays.asList(diag.getString(R.string.cur_k_1), "1600 RPM", "1500", "1600"), row(values, 1));
    }

    @Test
    public void kehinAsksForEachTickedRowAndNoOther() throws Exception {
        // Rows 0, 1 and 3 are ticked and shown at indices 1 to 3; "01 04" is scripted but belongs
        // to an unticked row, so it must never be sent.
        IScanGStandIn bike = bike(250).reply("01 03", "41 03 02 04")
                .reply("01 04", "41 04 80").reply("01 05", "41 05 7D");
        DiagActivity diag = diagnose(R.string.VF100F);
        tapRow(diag, DiagKehinContent.ITEMS, R.string.menu_SENSOR);
        ListView sensors = (ListView) diag.findViewById(R.id.serviceListView);
        waitUntil("the sensor list", () -> sensors.getCount() == 11);

        sensors.performItemClick(null, 0, 0);
        sensors.performItemClick(null, 1, 1);
        sensors.performItemClick(null, 3, 3);
        diag.findViewById(R.id.selectServiceButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView values = (ListView) diag.findViewById(R.id.serviceListView);
        waitUntil("the coolant", () -> "85.0 ℃".equals(row(values, 3).get(1)));
        assertEquals("Closed loop", row(values, 1).get(1));
        assertEquals("Open loop Drive", row(values, 2).get(1));
        assertFalse(bike.requests.contains("01 04"));
    }

    @Test
    public void refreshingKeepsToOneTimerThread() throws Exception {
        bike(100).reply("21 01", record("05 DC"));
        DiagActivity diag = diagnose(R.string.SQ_125);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_SENSOR);
        ListView sensors = (ListView) diag.findViewById(R.id.serviceListView);
        waitUntil("the sensor list", () -> sensors.getCount() == 26);
        sensors.performItemClick(null, 0, 0);
        diag.findViewById(R.id.selectServiceButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView values = (ListView) diag.findViewById(R.id.serviceListView);
        waitUntil("the value", () -> "1500 RPM".equals(row(values, 1).get(1)));

        // Thread counts taken before and after two seconds of refreshing may differ by at most
        // one.
        int threads = timerThreads();
        run(2000);
        int now = timerThreads();
        assertTrue(threads + " timer threads, then " + now, now - threads <= 1);
    }

    private static int timerThreads() {
        int count = 0;
        // Counts live threads whose names start with "Timer-", the prefix java.util.Timer gives
        // its unnamed threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }
}
