/*
 * Shows the support screen and opens the maker's web pages in an external viewer. onCreate applies
 * the language saved in the "AppConf" preferences, sets up the toolbar and navigation drawer, and
 * puts a SupportFragment in the main frame. Drawer clicks (onNavigationItemSelected) and list
 * clicks from the fragment (onListFragmentInteraction) both lead to changeSubScreen. That method
 * records the chosen page in menuStatus and starts an ACTION_VIEW intent for the matching URL.
 * Drawer clicks first empty the fragment back stack, so the support list is what remains once the
 * page is closed.
 */
package com.dorlavik.daelim;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorlavik.daelim.content.SupportContent;

import java.util.Locale;

public class SupportActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        MenuItemRecyclerViewAdapter.OnListFragmentInteractionListener {

    /**
     * Bundle keys under which onSaveInstanceState writes model, devName and devAddr.
     */
    public static final String PARAM_MODEL = "MODEL";
    public static final String PARAM_DEV_NAME = "DEV_NAME";
    public static final String PARAM_DEV_ADDR = "DEV_ADDR";

    private ProgressDialog progressDialog;

    /**
     * Holds one of the MENU_ values; changeSubScreen sets it, and it starts at 0, which is
     * MENU_SUPPORT.
     */
    private int menuStatus = 0;
    private String model;
    private String devName;
    private String devAddr;

    /**
     * These differ from the SupportContent ids by one: SUPPORT_CALL_CENTER (0) is recorded as
     * MENU_CALL_CENTER (1), and SUPPORT_NEWSLETTER (3) as MENU_NEWSLETTER (4).
     */
    private static final int MENU_SUPPORT = 0;
    private static final int MENU_CALL_CENTER = 1;
    private static final int MENU_HOMEPAGE = 2;
    private static final int MENU_SHOWROOM = 3;
    private static final int MENU_NEWSLETTER = 4;

    /**
     * Each changeSubScreen case opens one of these pages.
     */
    private static final String URL_HOMEPAGE = "http://www.motor-maker.example/";
    private static final String URL_SHOWROOM = "http://www.motor-maker.example/WebPage2/promotion/index.php?part=showroom&path=showroom";
    private static final String URL_NEWSLETTER = "http://www.motor-maker.example/WebPage2/community/index.php?part=news&path=news";
    private static final String URL_CALL_CENTER = "http://www.motor-maker.example/Webpage2/community/index.php?part=qna&path=main";

    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // Reads the "LANGUAGE" code, defaulting to "ko", and makes it both the default Locale and
        // the resource configuration, so getString and resource lookups made after this resolve in
        // that language.
        SharedPreferences pref = getSharedPreferences("AppConf", MODE_PRIVATE);
        pref.getString("LANGUAGE_NAME", "한국어");
        String language = pref.getString("LANGUAGE", "ko");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set after setSupportActionBar so it appears on the toolbar.
        setTitle(R.string.title_activity_support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The caller that started this activity for a result receives RESULT_OK however the screen
        // is left.
        setResult(RESULT_OK);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace is not added to the back stack, so Back from the first screen goes to
        // super.onBackPressed rather than to an empty frame.
        fragmentTransaction.replace(R.id.mainFrame, new SupportFragment() );
        fragmentTransaction.commit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button, and syncState makes its
        // icon match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The three fields go into the state Bundle under the PARAM_ keys, so the Bundle later
        // passed to onCreate carries them.
        super.onSaveInstanceState(outState);
        outState.putString(PARAM_MODEL, this.model);
        outState.putString(PARAM_DEV_NAME, this.devName);
        outState.putString(PARAM_DEV_ADDR, this.devAddr);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does Back reach the
        // default handling and leave the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // popBackStackImmediate pops synchronously, so the count falls by one each turn and the
        // loop ends; a deferred pop would leave the count unchanged and keep the loop spinning.
        while(this.fragmentManager.getBackStackEntryCount() > 0){
            this.fragmentManager.popBackStackImmediate();
        }

        // Drawer items map to the SupportContent ids that changeSubScreen takes. An unmatched
        // item id keeps SUPPORT_CALL_CENTER and opens the call center page.
        int index = SupportContent.SUPPORT_CALL_CENTER;
        switch (id){
            case R.id.nav_call_center :
                index = SupportContent.SUPPORT_CALL_CENTER;
                break;
            case R.id.nav_homepage:
                index = SupportContent.SUPPORT_HOMEPAGE;
                break;
            case R.id.nav_showroom :
                index = SupportContent.SUPPORT_SHOWROOM;
                break;
            case R.id.nav_newsletter:
                index = SupportContent.SUPPORT_NEWSLETTER;
                break;
        }
        changeSubScreen(index);
        // The drawer is closed after the browser intent has been started.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onListFragmentInteraction(MenuItemRecyclerViewAdapter.MenuItem item) {
        // The list item's id is used directly as the changeSubScreen index.
        changeSubScreen(item.id);
    }

    /**
     * Required by the list listener interface; this screen has nothing to clear.
     */
    @Override
    public void onClearCommand() {
    }

    /**
     * A SupportContent id opens call center, homepage, showroom or newsletter, and any other value
     * does nothing.
     */
    private void changeSubScreen(int index){
        switch (index) {
            case SupportContent.SUPPORT_CALL_CENTER:
                this.menuStatus = MENU_CALL_CENTER;
                // The system picks an app able to view the http URI; if none is installed,
                // startActivity throws ActivityNotFoundException.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_CALL_CENTER));
                startActivity(browserIntent);
                break;
            case SupportContent.SUPPORT_HOMEPAGE:
                this.menuStatus = MENU_HOMEPAGE;
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_HOMEPAGE));
                startActivity(browserIntent);
                break;
            case SupportContent.SUPPORT_SHOWROOM:
                this.menuStatus = MENU_SHOWROOM;
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SHOWROOM));
                startActivity(browserIntent);
                break;
            case SupportContent.SUPPORT_NEWSLETTER:
                this.menuStatus = MENU_NEWSLETTER;
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_NEWSLETTER));
                startActivity(browserIntent);
                break;
        }
    }

}
