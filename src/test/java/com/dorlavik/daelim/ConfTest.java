/*
 * Drives the configuration screen in Robolectric. One test checks its rows, picks a language from
 * the dialog, and verifies that the choice is stored in the "AppConf" shared preferences and
 * changes the main menu's text. The other checks the title and version message of the app-info
 * dialog. Each test builds its own ConfActivity, and the only state they share is what the
 * preferences file holds.
 */
package com.dorlavik.daelim;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dorlavik.daelim.content.ConfContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The language setting and the app information. */
@RunWith(RobolectricTestRunner.class)
public class ConfTest {

    @Test
    public void aPickedLanguageIsSavedAndTheNextScreensShowIt() {
        ConfActivity conf = Robolectric.setupActivity(ConfActivity.class);
        // The expected texts alternate a row title with menu_appinfo_text, so both rows carry that
        // same second line.
        assertEquals(Arrays.asList(conf.getString(R.string.menu_language_setting), conf.getString(R.string.menu_appinfo_text),
                conf.getString(R.string.menu_appinfo), conf.getString(R.string.menu_appinfo_text)),
                AppDriver.texts(conf.findViewById(R.id.list)));

        AppDriver.tapRow(conf, ConfContent.ITEMS, R.string.menu_language_setting);
        AlertDialog languages = (AlertDialog) AppDriver.fragment(conf, LanguageFragment.class).getDialog();
        assertEquals(Arrays.asList("English", "Français", "español"), Arrays.asList(
                languages.getListView().getItemAtPosition(0).toString(), languages.getListView().getItemAtPosition(1).toString(),
                languages.getListView().getItemAtPosition(2).toString()));
        // Position 1 is "Français", per the assertion above; idling the main looper runs the
        // click's handling before the preferences are read.
        languages.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Mode 0 is Context.MODE_PRIVATE; the file name and keys must match the ones the language
        // dialog writes.
        SharedPreferences prefs = conf.getSharedPreferences("AppConf", 0);
        assertEquals("fr", prefs.getString("LANGUAGE", null));
        assertEquals("Français", prefs.getString("LANGUAGE_NAME", null));
        // A MainMenuActivity built after the pick shows its first row in French, "Diagnostic", so
        // the stored language reaches later screens.
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        assertEquals("Diagnostic", AppDriver.texts(menu.findViewById(R.id.list)).get(0));
    }

    @Test
    public void appInformationShowsNameAndVersion() {
        ConfActivity conf = Robolectric.setupActivity(ConfActivity.class);
        AppDriver.tapRow(conf, ConfContent.ITEMS, R.string.menu_appinfo);

        ShadowAlertDialog info = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(conf.getString(R.string.app_name), info.getTitle());
        // The message is the app_version format string filled with "1.0".
        assertEquals(conf.getString(R.string.app_version, "1.0"), info.getMessage());
    }
}
