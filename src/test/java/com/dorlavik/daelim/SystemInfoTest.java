/*
 * Checks the system information screen for the CAN engine, ABS and Delphi ECUs: the model, the
 * system and the identification lines read from the ECU. Replies carry text encoded with hex().
 * The texts inside mainFrame are compared in order, each label followed by its value.
 */
package com.dorlavik.daelim;

import com.dorlavik.daelim.content.DiagAbsContent;
import com.dorlavik.daelim.content.DiagContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Model, system and the identification lines read from the ECU. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest extends AppDriver {

    @Test
    public void engineShowsFourLinesAndADashForARefusedOne() throws Exception {
        // "1A 83" is not scripted, so the SYS_3 line shows "-".
        bike(100).reply("1A 82", "5A 82" + hex("39100-K2"))
                .reply("1A 81", "5A 81" + hex("39110-SQ")).reply("1A 84", "5A 84" + hex("SW 1.2"));
        DiagActivity diag = diagnose(R.string.SQ_125);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_SYSINFO);

        List<String> expected = Arrays.asList(diag.getString(R.string.sys_model), "SQ 125",
                diag.getString(R.string.sys_system), "Engine",
                diag.getString(R.string.SYS_1), "39100-K2", diag.getString(R.string.SYS_2), "39110-SQ",
                diag.getString(R.string.SYS_3), "-", diag.getString(R.string.SYS_4), "SW 1.2");
        waitUntil("the last line", () -> texts(diag.findViewById(R.id.mainFrame)).contains("SW 1.2"));
        assertEquals(expected, texts(diag.findViewById(R.id.mainFrame)));
    }

    @Test
    public void absShowsThreeLines() throws Exception {
        bike(199).reply("1A 91", "5A 91" + hex("58000-ABS"))
                .reply("1A 94", "5A 94" + hex("0 265")).reply("1A 96", "5A 96" + hex("2019"));
        DiagActivity diag = diagnose(R.string.ABS);
        tapRow(diag, DiagAbsContent.ITEMS, R.string.menu_SYSINFO);

        // ABS has only three identification lines; the last label and value of the layout stay as
        // two empty texts.
        List<String> expected = Arrays.asList(diag.getString(R.string.sys_model), "ABS",
                diag.getString(R.string.sys_system), "ABS",
                diag.getString(R.string.SYS_b_1), "58000-ABS", diag.getString(R.string.SYS_b_2), "0 265",
                diag.getString(R.string.SYS_b_3), "2019", "", "");
        waitUntil("the last line", () -> texts(diag.findViewById(R.id.mainFrame)).contains("2019"));
        assertEquals(expected, texts(diag.findViewById(R.id.mainFrame)));
    }

    @Test
    public void delphiNumbersShowUnsigned() throws Exception {
        // 0xB2D05E00 is 3000000000, above Integer.MAX_VALUE (2147483647), so it would be negative
        // if read as a signed int; 0xC8 is 200 but would be -56 as a signed byte.
        bike(200).reply("21 03", "61 03 B2 D0 5E 00").reply("21 A0", "61 A0 C8");
        DiagActivity diag = diagnose(R.string.DX250);
        tapRow(diag, DiagContent.ITEMS, R.string.menu_SYSINFO);

        waitUntil("the last line", () -> texts(diag.findViewById(R.id.mainFrame)).contains("Calibration ID"));
        List<String> texts = texts(diag.findViewById(R.id.mainFrame));
        // Each value is found as the text right after its label.
        assertEquals("3000000000", texts.get(texts.indexOf("End model P/N") + 1));
        assertEquals("200", texts.get(texts.indexOf("Manufacture enable counter") + 1));
    }
}
