/*
 * Dialog that lists nearby classic Bluetooth devices and passes the chosen name and address to the
 * host activity. onCreate builds a BtWrapper whose device-found callback appends "name (address)"
 * strings to deviceList, and the dialog's ArrayAdapter shows that list directly. onResume either
 * asks the user to turn Bluetooth on or initializes the wrapper and starts a discovery that a
 * Timer stops after 15 seconds. onPause cancels that timer and stops and closes the wrapper, so
 * each resume/pause pair registers and unregisters the discovery receiver once.
 */
package com.dorlavik.daelim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BtConnFragment extends DialogFragment {
    private static final int ENABLE_BT_REQUEST_ID = 1;
    private static final long SCANNING_TIMEOUT = 15 * 1000; /* 15 seconds */

    /**
     * Null until onCreateDialog runs, which is why the callbacks and startDiscovery check it
     * before notifying.
     */
    ArrayAdapter<String> deviceAdapter;

    /**
     * Set by startDiscovery and cancelled and cleared in onPause.
     */
    Timer timer;
    /**
     * The host activity must implement this; onAttach throws otherwise. onSelectDevice gets the
     * name and address split from the tapped row, and onReDiscoveryButton is called for the retry
     * button.
     */
    public interface OnBtConnFragmentInteractionListener {
        void onReDiscoveryButton();
        void onSelectDevice(String name, String address);
    }

    private static final int STATUS_NONE = 0;
    private static final int STATUS_SERIAL_MODE_SET = 1;
    private static final int STATUS_SERIAL_DLC_CH_SET = 2;
    private static final int STATUS_SERIAL_DLC_HW_SET = 3;
    private static final int STATUS_SERIAL_BAUDRATE_SET = 4;
    private static final int STATUS_SERIAL_FASE_INIT = 5;
    private static final int STATUS_TEST_PRESENT_SET = 6;
    private static final int STATUS_TEST_PRESENT_STOP = 7;

    private BtConnFragment.OnBtConnFragmentInteractionListener mListener;
    /**
     * Backing list of deviceAdapter; the adapter reads it in place, so adding here and calling
     * notifyDataSetChanged is enough to refresh the dialog.
     */
    ArrayList<String> deviceList = new ArrayList<>();

    private BtWrapper btWrapper = null;
    /**
     * True only after initialize() succeeded. It guards onPause so that close(), which unregisters
     * the receiver, runs only when one was registered.
     */
    private boolean isInitialized = false;
    private BtWrapperUiCallbacks.Null btWrapperUiCallbacks = new BtWrapperUiCallbacks.Null() {
        @Override
        public void uiDeviceFound(BluetoothDevice device){
            String deviceName = device.getName();
            String deviceHardwareAddress = device.getAddress(); // MAC address

            // Rows must keep the exact "name (address)" shape, because the item click handler
            // splits them by fixed offsets from the end.
            deviceList.add(deviceName+" ("+deviceHardwareAddress+")");

            // A device can be found before the dialog exists; the list still fills and the adapter
            // shows it once created.
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void uiDeviceConnected(BluetoothDevice bluetoothDevice) {
            super.uiDeviceConnected(bluetoothDevice);
        }

        @Override
        public void uiDeviceDisconnected(BluetoothDevice bluetoothDevice) {
            super.uiDeviceDisconnected(bluetoothDevice);
        }

        @Override
        public void uiFailedWrite(BluetoothDevice device, String status) {
            super.uiFailedWrite(device, status);
        }
    };

    public BtConnFragment() {
        // Required empty public constructor
    }

    /**
     * Registers the parent activity as listener and applies the stored language.
     * @param context   the parent Activity
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        if (context instanceof BtConnFragment.OnBtConnFragmentInteractionListener) {
            mListener = (BtConnFragment.OnBtConnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBtConnFragmentInteractionListener");
        }

        // Update the language based on stored language code
        SharedPreferences pref = context.getSharedPreferences("AppConf", Context.MODE_PRIVATE);
        String language_name = pref.getString("LANGUAGE_NAME","한국어");
        // The stored code, "ko" by default, becomes both the default locale and the resource
        // configuration, so the dialog title and buttons load in that language.
        String language_id = pref.getString("LANGUAGE","ko");
        Locale locale = new Locale(language_id);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only constructs the wrapper; registering the receiver and scanning wait for onResume,
        // when Bluetooth is known to be on.
        btWrapper = new BtWrapper(getActivity(), btWrapperUiCallbacks);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        deviceAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, deviceList);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.bt_conn_title)
                .setAdapter(deviceAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        String address;
                        String name;

                        // Entries have the form "name (XX:XX:XX:XX:XX:XX)"
                        String device = deviceList.get(which);
                        // The 17-character address plus " (" and ")" is 20 characters. For "OBD
                        // (00:11:22:33:44:55)" (length 23), name is substring(0, 3) = "OBD" and
                        // address is substring(5, 22), the text inside the parentheses.
                        name = device.substring(0, device.length()-20);
                        address = device.substring(device.length()-18, device.length()-1);
                        mListener.onSelectDevice(name, address);
                    }
                })
                .setNeutralButton(R.string.bt_conn_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        // The listener decides what a retry does; this fragment does not restart
                        // discovery itself.
                        mListener.onReDiscoveryButton();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume. If the user accepts, this check runs again with
        // Bluetooth on and takes the else branch.
        if(!btWrapper.isBtEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
        }else {
            // initialize registers the discovery receiver. The close() call in onPause unregisters
            // it, so each initialize must be paired with one close(), even if Bluetooth is off by
            // then.
            isInitialized = btWrapper.initialize();
            startDiscovery();
        }
    }

    /**
     * Declining the prompt to turn Bluetooth on closes the dialog, or onResume would ask again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENABLE_BT_REQUEST_ID && resultCode != Activity.RESULT_OK) {
            dismiss();
        }
    }

    @Override
    public void onPause() {
        // Cancelling here stops the pending 15-second task from running, and touching the
        // activity, after the fragment has paused.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if(isInitialized){
            isInitialized = false;
            // Discovery is stopped before close() drops the receiver.
            btWrapper.stopScanning();
            btWrapper.close();
        }

        super.onPause();
    }

    private void startDiscovery() {
        // Clearing first keeps repeated discoveries from listing the same device twice.
        deviceList.clear();
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }

        btWrapper.startScanning();

        // A new Timer per discovery. Its task calls stopScanning after SCANNING_TIMEOUT (15000
        // ms).
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the toast is posted to the UI
                // thread.
                btWrapper.stopScanning();


                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        Toast toast = Toast.makeText(getActivity(), R.string.SEARCH_COMPLETE, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
            }
        }, SCANNING_TIMEOUT);

    }


}
