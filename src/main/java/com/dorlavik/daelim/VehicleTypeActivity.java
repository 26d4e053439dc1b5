/*
 * Runs the first steps of a diagnosis: the user picks a vehicle model, then a Bluetooth device,
 * and DiagActivity is started with both. onCreate applies the saved language and places a
 * VehicleTypeFragment in the main frame. A list click stores the model name and ECU mode and shows
 * a BtConnFragment dialog. From that dialog, onReDiscoveryButton shows a new dialog after a delay,
 * and onSelectDevice starts DiagActivity for a result. onActivityResult turns that result into a
 * toast. model and ecuMode are read when the device is chosen, so they come from the list click
 * made before it.
 */
package com.dorlavik.daelim;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dorlavik.daelim.content.VehicleTypeContent;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VehicleTypeActivity extends AppCompatActivity
        implements MenuItemRecyclerViewAdapter.OnListFragmentInteractionListener ,
        BtConnFragment.OnBtConnFragmentInteractionListener {

    /**
     * Display name of the chosen vehicle, resolved from the list item's title string resource.
     */
    private String model;

    /**
     * Copied from the chosen item's details, which VehicleTypeContent fills with an IScanG mode.
     */
    private int ecuMode;

    /**
     * Bluetooth 関連
     */
    private static final int REQUEST_CONNECT = 101;
    /**
     * Set by onSelectDevice and passed on to DiagActivity as extras.
     */
    private String deviceName;
    private String deviceAddr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_type);

        // Same language setup as the other screens: the "LANGUAGE" code, defaulting to "ko",
        // becomes the default Locale and the resource configuration.
        SharedPreferences pref = getSharedPreferences("AppConf", MODE_PRIVATE);
        pref.getString("LANGUAGE_NAME", "한국어");
        String language = pref.getString("LANGUAGE", "ko");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        getSupportActionBar().setTitle(R.string.app_name);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace( R.id.mainFrame,
                VehicleTypeFragment.newInstance(2));

        fragmentTransaction.commit();
    }

    @Override
    public void onListFragmentInteraction(MenuItemRecyclerViewAdapter.MenuItem item) {
        // Searches VehicleTypeContent for an entry with the clicked id, but reads the values from
        // the clicked item itself. For example, id 12 sets the DX250 name and MODE_DELPHI. With no
        // match, both fields keep their earlier values.
        for(MenuItemRecyclerViewAdapter.MenuItem type : VehicleTypeContent.ITEMS){
            if(item.id == type.id){
                this.model      = getString(item.title);
                this.ecuMode    = item.details;
                break;
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        BtConnFragment btConnFragment = new BtConnFragment();
        // Shows the device picker with no tag; its callbacks come back through this activity's
        // listener methods.
        btConnFragment.show(fragmentManager, null);
    }

    @Override
    public void onClearCommand() {

    }

    @Override
    public void onReDiscoveryButton() {
        // Each press creates a new Timer, and a fresh connection dialog is shown 500 ms later. The
        // Timer ends its thread after that one task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                BtConnFragment btConnFragment = new BtConnFragment();
                btConnFragment.show(fragmentManager, null);
                timer.cancel();
            }
        }, 500);
    }

    @Override
    public void onSelectDevice(String deviceName, String deviceAddr) {
        this.deviceName = deviceName;
        this.deviceAddr = deviceAddr;

        // The four extras use DiagActivity's PARAM_ keys, and REQUEST_CONNECT lets
        // onActivityResult recognise the reply.
        Intent intent = new Intent(this, DiagActivity.class);
        intent.putExtra(DiagActivity.PARAM_MODEL, this.model);
        intent.putExtra(DiagActivity.PARAM_ECU_TYPE, this.ecuMode);
        intent.putExtra(DiagActivity.PARAM_DEV_NAME, this.deviceName);
        intent.putExtra(DiagActivity.PARAM_DEV_ADDR, this.deviceAddr);
        startActivityForResult(intent, REQUEST_CONNECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code are ignored.
        switch (requestCode) {
            case REQUEST_CONNECT:
                // RESULT_DISCONNECTED is DiagActivity's own result code, equal to REQUEST_CONNECT
                // in value only. RESULT_OK and any other code show no message.
                switch (resultCode) {
                    case RESULT_CANCELED :
                        Toast.makeText(this,
                                getString(R.string.NOT_SUPPORT),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case DiagActivity.RESULT_DISCONNECTED:
                        Toast.makeText(this,
                                getString(R.string.COM_LOST),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }
}
