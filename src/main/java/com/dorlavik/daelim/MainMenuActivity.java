/*
 * Main menu screen: it places a MainMenuFragment in the mainFrame container and starts other
 * activities when a menu item is tapped. It keeps a user number, taken from the launching intent
 * or from saved state after recreation. It passes that number on only to the vehicle type screen.
 * Before setting the title and the fragment, it applies the saved language, default "ko", to the
 * resources.
 */
package com.dorlavik.daelim;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorlavik.daelim.content.MainMenuContent;

import java.util.Locale;

public class MainMenuActivity extends AppCompatActivity implements MenuItemRecyclerViewAdapter.OnListFragmentInteractionListener {

    /**
     * Stays 0 when the intent carries no USER_NUM extra.
     */
    int userNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);

        // Saved state takes priority over the intent, so the number survives recreation;
        // onSaveInstanceState writes it under the same key.
        if(savedInstanceState != null){
            userNum = savedInstanceState.getInt("USER_NUM");
        }else {
            Intent intent = getIntent();
            userNum = intent.getIntExtra("USER_NUM", 0);
        }

        SharedPreferences pref = getSharedPreferences("AppConf", MODE_PRIVATE);
        String languageName = pref.getString("LANGUAGE_NAME", "한국어");
        String strLanguage = pref.getString("LANGUAGE", "ko");
        Locale locale = new Locale(strLanguage);

        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        // Updated before the title and the fragment are set, so those look up their strings in the
        // saved language.
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());

        getSupportActionBar().setTitle(R.string.app_name);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace is used rather than add, so the container holds only this fragment; on
        // recreation it also swaps in a new instance for any fragment the system restored.
        fragmentTransaction.replace(R.id.mainFrame, MainMenuFragment.newInstance(1));
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("USER_NUM", userNum);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListFragmentInteraction(MenuItemRecyclerViewAdapter.MenuItem item) {
        // MENU_DIAG opens vehicle type, MENU_SUPPORT opens support and MENU_CONF opens
        // configuration. Any other id, including MENU_INFO, does nothing.
        switch (item.id){
            case MainMenuContent.MENU_CONF:
            {
                Intent intent = new Intent(this, ConfActivity.class);
                startActivity(intent);
            }
            break;
            case MainMenuContent.MENU_SUPPORT:
            {
                Intent intent = new Intent(this, SupportActivity.class);
                startActivity(intent);
            }
            break;
            case MainMenuContent.MENU_DIAG:
            {
                Intent intent = new Intent(this, VehicleTypeActivity.class);
                intent.putExtra("USER_NUM", userNum);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClearCommand() {

    }
}
