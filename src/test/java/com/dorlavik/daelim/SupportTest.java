/*
 * Opens the support screen from the main menu and checks each of its four list rows against the
 * drawer item at the same position. Both must open the same page through an ACTION_VIEW intent,
 * drawer titles must match row titles, and the four pages must all differ.
 */
package com.dorlavik.daelim;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.dorlavik.daelim.content.MainMenuContent;
import com.dorlavik.daelim.content.SupportContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The support pages, from the list and from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void eachRowAndItsDrawerItemOpenTheSameWebPage() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        AppDriver.tapRow(menu, MainMenuContent.ITEMS, R.string.title_activity_support);
        // The support activity is built from the intent that the menu tap started.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(support.getString(R.string.title_activity_support), support.getTitle());
        NavigationView drawer = (NavigationView) support.findViewById(R.id.nav_view);
        // Drawer item ids are listed in the same order as SupportContent.ITEMS, so index i pairs a
        // row with its drawer item.
        int[] items = {R.id.nav_call_center, R.id.nav_homepage, R.id.nav_showroom, R.id.nav_newsletter};
        assertEquals(4, drawer.getMenu().size());

        Set<Uri> pages = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            AppDriver.tapRow(support, SupportContent.ITEMS, SupportContent.ITEMS.get(i).title);
            Uri page = viewed(support);
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // Idling runs the drawer action's handling before its intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, viewed(support));
            assertEquals(support.getString(SupportContent.ITEMS.get(i).title), drawer.getMenu().getItem(i).getTitle());
            pages.add(page);
        }
        // Four distinct URIs in the set show that no two rows open the same page.
        assertEquals(4, pages.size());
    }

    private static Uri viewed(SupportActivity support) {
        Intent intent = shadowOf(support).getNextStartedActivity();
        // Each call takes the next started intent off the queue and fails unless it is a view
        // intent.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }
}
