/*
 * Settings screen that first applies the language code saved under "LANGUAGE" in the "AppConf"
 * preferences, with "ko" when none is saved, and then lists the ConfContent rows. A tap on the
 * language row opens LanguageFragment. The fragment's choice comes back through onSelectLanguage,
 * which saves it to the same preferences and recreates the activity so that onCreate applies it. A
 * tap on the app-info row shows the package's version name in a dialog.
 */
package com.dorlavik.daelim;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dorlavik.daelim.content.ConfContent;

import java.util.Locale;

/**
 * Settings: the language, kept in the "AppConf" preferences that every screen reads, and the
 * app's name and version.
 */
public class ConfActivity extends AppCompatActivity
        implements MenuItemRecyclerViewAdapter.OnListFragmentInteractionListener,
        LanguageFragment.OnLanguageFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is set before setContentView so that the layout and the title are inflated
        // with the saved language's strings.
        SharedPreferences pref = getSharedPreferences("AppConf", MODE_PRIVATE);
        Locale locale = new Locale(pref.getString("LANGUAGE", "ko"));
        Locale.setDefault(locale);
        // A fresh Configuration carries only the locale, and updateConfiguration applies it to
        // this activity's resources.
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.menu_list);
        getSupportActionBar().setTitle(R.string.title_activity_conf);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity itself is the listener, so row taps come back to onListFragmentInteraction
        // below.
        recyclerView.setAdapter(new ConfMenuItemRecyclerViewAdapter(ConfContent.ITEMS, this));
    }

    @Override
    public void onListFragmentInteraction(MenuItemRecyclerViewAdapter.MenuItem item) {
        // Any id other than these two cases falls through, and the tap does nothing.
        switch (item.id) {
            case ConfContent.CONF_LANGUAGE:
                new LanguageFragment().show(getSupportFragmentManager(), null);
                break;
            case ConfContent.CONF_APP_INFO:
                String version;
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // When the package lookup fails, the dialog shows "-" in place of the version.
                    version = "-";
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(getString(R.string.app_version, version))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                break;
        }
    }

    /**
     * The listener interface requires this method, and here it does nothing.
     */
    @Override
    public void onClearCommand() {
    }

    @Override
    public void onSelectLanguage(LanguageFragment.LanguageInfo languageInfo) {
        // Both the code and its display name are saved. apply writes to disk later, but it updates
        // the in-memory values at once, so the recreated onCreate already reads the new code.
        getSharedPreferences("AppConf", MODE_PRIVATE).edit()
                .putString("LANGUAGE", languageInfo.language)
                .putString("LANGUAGE_NAME", languageInfo.name)
                .apply();
        // onCreate applies the saved language, and the screens opened later read it too.
        recreate();
    }
}
