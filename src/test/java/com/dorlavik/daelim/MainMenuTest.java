/*
 * Checks the main menu's title and four rows, and which activity each row starts, by tapping the
 * row and reading Robolectric's next started intent.
 */
package com.dorlavik.daelim;

import android.content.Intent;

import com.dorlavik.daelim.content.MainMenuContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void fourRowsAndWhereEachLeads() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        assertEquals(menu.getString(R.string.app_name), menu.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList(menu.getString(R.string.title_activity_diag), menu.getString(R.string.title_activity_repairguide),
                menu.getString(R.string.title_activity_support), menu.getString(R.string.title_activity_conf)),
                AppDriver.texts(menu.findViewById(R.id.list)));

        assertEquals(VehicleTypeActivity.class.getName(), opened(menu, R.string.title_activity_diag));
        // The repair-guide row starts no activity, so opened returns null.
        assertNull(opened(menu, R.string.title_activity_repairguide));
        assertEquals(SupportActivity.class.getName(), opened(menu, R.string.title_activity_support));
        assertEquals(ConfActivity.class.getName(), opened(menu, R.string.title_activity_conf));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the activity
     * started by its own tap.
     */
    private static String opened(MainMenuActivity menu, int row) {
        AppDriver.tapRow(menu, MainMenuContent.ITEMS, row);
        Intent next = shadowOf(menu).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
