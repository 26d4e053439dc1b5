/*
 * Wraps classic Bluetooth for the app: discovery, a serial-port connection, and a byte stream in
 * both directions, with every event reported through a BtWrapperUiCallbacks. initialize() fetches
 * the adapter and registers a receiver that forwards each ACTION_FOUND device; close() must later
 * unregister it. connect() starts BtConnectThread, which opens an RFCOMM socket, stores its
 * streams and starts BtSocketThread to read incoming bytes. write() sends a command and arms a
 * 10-second timer that raises uiTimeOut unless the reader receives data first. The connect thread,
 * the reader and disconnect/close all share the socket, streams and timer fields.
 */
package com.dorlavik.daelim;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BtWrapper {
    private static final int RSSI_UPDATE_TIME_INTERVAL = 1500;

    /**
     * Used in place of a null callback so every mUiCallback call below can skip a null check.
     */
    private static final BtWrapperUiCallbacks NULL_CALLBACK = new BtWrapperUiCallbacks.Null();
    /**
     * Well-known Serial Port Profile UUID; the remote device must offer this service for connect()
     * to succeed.
     */
    private static final UUID sppUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");


    private BtWrapperUiCallbacks mUiCallback = null;
    /**
     * Registered without a handler, so onReceive runs on the main thread; the filter admits only
     * ACTION_FOUND.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                mUiCallback.uiDeviceFound(device);
            }
        }
    };

    private Activity mParent = null;

    private boolean mConnected = false;
    /**
     * Address passed to the last connect(); it is only used to look up mBluetoothDevice.
     */
    private String mDeviceAddress = "";

    private BluetoothLeScanner mBluetoothLeScanner = null;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set by connect() and passed to every callback, including after disconnects.
     */
    private BluetoothDevice mBluetoothDevice = null;

    private BluetoothSocket mBluetoothSocket = null;
    private BtSocketThread mBtSocketThread = null;
    private BtConnectThread mBtConnectThread = null;
    /**
     * Set by the connect thread once the socket connects and nulled by disconnect(), close() or a
     * reader failure. write() sends only while both are set.
     */
    private InputStream inStream = null;
    private OutputStream outStream = null;


    private Handler mTimerHandler = new Handler();
    private boolean mTimerEnabled = false;

    /**
     * Pending reply timeout from the last write(). It is replaced on each write and cancelled by
     * incoming data or disconnect().
     */
    Timer timeoutTimer;

    /**
     * MANAGEMENT METHODS
     */

    public BtWrapper(Activity parent, BtWrapperUiCallbacks callback) {
        this.mParent = parent;

        this.mUiCallback = callback;
        if (mUiCallback == null) {
            mUiCallback = NULL_CALLBACK;
        }
    }

    public BluetoothManager getManager() {
        return mBluetoothManager;
    }
    public BluetoothAdapter getAdapter() {
        return mBluetoothAdapter;
    }
    public BluetoothDevice getDevice() {
        return mBluetoothDevice;
    }
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * BT API METHODS
     */

    public boolean checkBtHardwareAvailable() {
        // Checks that a Bluetooth adapter exists and the device reports the Bluetooth feature.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // For API level 18 and above, get a reference to
            // BluetoothAdapter through BluetoothManager.
            BluetoothManager mBluetoothManager = (BluetoothManager)mParent.getSystemService(Context.BLUETOOTH_SERVICE);

            if (mBluetoothManager == null) {
                return false;
            }

            BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();


            if (mBluetoothAdapter == null) {
                return false;
            }
        } else {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            }
        }

        // The manager and adapter above are locals shadowing the fields, so this check stores
        // nothing; initialize() is still needed before scanning or connecting.
        return mParent.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public boolean isBtEnabled() {
        boolean isBluetoothEnabled = false;

        // 18 is JELLY_BEAN_MR2. The result stays false when there is no manager or no adapter.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);

            if (bluetoothManager != null) {
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter != null) {
                    isBluetoothEnabled = mBluetoothAdapter.isEnabled();
                }
            }

        } else {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                isBluetoothEnabled = mBluetoothAdapter.isEnabled();
            }
        }

        return isBluetoothEnabled;
    }

    public void startScanning() {
        // mBluetoothAdapter is set only by initialize(), so that must have returned true first.
        // Found devices arrive asynchronously through mReceiver.
        mBluetoothAdapter.startDiscovery();
    }

    public void stopScanning() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }


    /**
     * Initialize a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On repeat calls the stored manager and adapter are reused; below API 18 the default
            // adapter is fetched again each time.
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager == null) {
                    return false;
                }
            }
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mBluetoothAdapter == null) {
            return false;
        }

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Each successful call registers the receiver, so each needs a matching close().
        mParent.registerReceiver(mReceiver, filter); // Unregistered in close()

        return true;
    }

    public boolean connect(String deviceAddress) {
        if (mBluetoothAdapter == null || deviceAddress == null) {
            return false;
        }

        // A running discovery slows down connecting, so it is cancelled first.
        mBluetoothAdapter.cancelDiscovery();

        mDeviceAddress = deviceAddress;
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
        if (mBluetoothDevice == null) {
            return false;
        }

        // True only means the thread started; the outcome comes later as uiDeviceConnected or
        // uiDeviceDisconnected from that thread.
        mBtConnectThread = new BtConnectThread();
        mBtConnectThread.setDaemon(true);
        mBtConnectThread.setPriority(Thread.MAX_PRIORITY);
        mBtConnectThread.start();

        return true;
    }

    public void disconnect(){
        Log.d("aaaaaaaa","disconnect !!!!");
        // Nulling the streams first makes any later write() drop its command instead of writing to
        // a closing socket.
        inStream = null;
        outStream = null;
        // A reply can no longer come, so the last write's timeout is dropped.
        cancelTimeout();
        if (mBtSocketThread != null) {
            // Interrupting does not unblock a pending read. Closing the socket below does, and the
            // reader's catch block then reports a disconnect of its own.
            mBtSocketThread.interrupt();
            mBtSocketThread = null;
        }
        if(mBluetoothSocket!=null){
            try {
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mUiCallback.uiDeviceDisconnected(mBluetoothDevice);
    }

    public void close() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow a successful initialize().
        mParent.unregisterReceiver(mReceiver);
        Log.d("aaaaaaaa","close !!!!");
        inStream = null;
        outStream = null;
        if (mBtSocketThread != null) {
            mBtSocketThread.interrupt();
            mBtSocketThread = null;
        }
        if(mBluetoothSocket!=null){
            try {
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mUiCallback.uiDeviceDisconnected(mBluetoothDevice);
    }

    public synchronized void write(byte[] command) {
        // Any earlier timeout is cancelled, so only the latest command's reply is awaited.
        cancelTimeout();
        if(inStream!=null && outStream!=null) {
            Log.d("aaaaaaaaaaaaaaaaa","kkkkkkkkkkkkkkkkkk1");
            // Armed before sending. If the reader gets no bytes within 10000 ms, TimeoutTimerTask
            // calls uiTimeOut on the Timer's thread.
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimeoutTimerTask(), 10000);

            try {
                outStream.write(command);
                mUiCallback.uiSuccessfulWrite(mBluetoothDevice,"Success");
            } catch (IOException e) {
                mUiCallback.uiFailedWrite(mBluetoothDevice,"Error");
            }

        }else{
            // Not connected: the command is dropped and no callback fires.
            Log.d("aaaaaaaaaaaaaaaaa","kkkkkkkkkkkkkkkkkk0");
        }
    }

    /**
     * Drops the pending timeout, if any. Synchronized like write(), so the reader thread and
     * disconnect() cannot null the field between another thread's check and cancel.
     */
    private synchronized void cancelTimeout() {
        if(timeoutTimer!=null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * BT CONN THREAD
     */

    private class BtConnectThread extends Thread {

        @Override
        public void run() {
            try {
                // Creates an RFCOMM socket to the SPP service that does not require an
                // authenticated link key. connect() blocks, which is why this runs on its own
                // thread.
                mBluetoothSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(sppUUID);
                if (mBluetoothSocket == null) {
                    mUiCallback.uiDeviceDisconnected(mBluetoothDevice);
                    return;
                }
                mBluetoothSocket.connect();
                // The streams are stored before the reader starts, since its first read uses
                // inStream.
                inStream = mBluetoothSocket.getInputStream();
                outStream = mBluetoothSocket.getOutputStream();

            } catch (IOException e) {
                e.printStackTrace();
                // A socket whose connect failed is closed, so its native resources are freed.
                if (mBluetoothSocket != null) {
                    try {
                        mBluetoothSocket.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                mUiCallback.uiDeviceDisconnected(mBluetoothDevice);
                return;
            }

            // The reader starts before uiDeviceConnected, so data arriving right after the
            // callback is not missed.
            mBtSocketThread = new BtSocketThread();
            mBtSocketThread.setDaemon(true);
            mBtSocketThread.setPriority(Thread.MIN_PRIORITY);
            mBtSocketThread.start();


            // Called on this background thread, not the UI thread.
            mUiCallback.uiDeviceConnected(mBluetoothDevice);
        }
    };

    /**
     * BT SOCK THREAD
     */

    private class BtSocketThread extends Thread {

        @Override
        public void run() {
            // Each read returns whatever is available, up to 1024 bytes, so one reply may arrive
            // across several uiNewValue calls.
            byte[] buffer = new byte[1024];


            // Keep listening to the InputStream while connected
            int bytes = 0;

            while (true) {
                try {
                    // Blocks until data arrives, returns -1 at end of stream, or throws when the
                    // socket is closed.
                    bytes = inStream.read(buffer);

                    // Any incoming data counts as the reply, so the pending write timeout is
                    // dropped.
                    cancelTimeout();


                    byte[] recData;
                    // Trims the buffer to the bytes read. A -1 from read makes copyOf throw
                    // NegativeArraySizeException, which the catch below handles like a closed
                    // stream.
                    recData = Arrays.copyOf(buffer, bytes);

                    // Timestamp string with millisecond precision, passed along with each chunk.
                    SimpleDateFormat currentDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
                    String Date = currentDate.format(new Date());

                    // Decoded with the platform default charset; the raw bytes are also passed for
                    // binary data.
                    String recDataStr = new String(recData);
                    mUiCallback.uiNewValue(mBluetoothDevice, recDataStr, recData, Date);
                } catch (Exception e) {
                    e.printStackTrace();

                    // The reader ends on any exception; clearing the streams makes write() stop
                    // sending until a new connect().
                    inStream = null;
                    outStream = null;

                    mUiCallback.uiDeviceDisconnected(mBluetoothDevice);

                    return;
                }

            }

        }
    }

    class TimeoutTimerTask extends TimerTask
    {
        public void run()  {
            // Runs on the Timer's thread; it is only reached if neither incoming data nor
            // disconnect() cancelled the timer first.
            mUiCallback.uiTimeOut(mBluetoothDevice);
        }
    }

}
