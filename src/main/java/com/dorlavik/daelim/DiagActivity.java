/*
 * Runs a diagnostic session with a vehicle ECU through an IScanG link. It connects in onResume and
 * keeps a FIFO queue of request messages for the ECU family chosen by ecuMode. Screen fragments
 * ask for data through the listener methods, which queue requests with addMessage; only one
 * request is on the wire at a time. The onResult callback decodes the reply to the queue head,
 * pushes decoded values into the fragment held in a field, removes the head on success and sends
 * the next one. writeCarCommData arms a one-second Timer after each send whose task resends the
 * head; timeoutCnt and errorCnt bound the retries before the activity finishes with
 * RESULT_DISCONNECTED and the errorLog trace.
 */
package com.dorlavik.daelim;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.dorlavik.daelim.content.DiagContent;
import com.dorlavik.daelim.message.DaelimBosch;
import com.dorlavik.daelim.message.DaelimDelphi;
import com.dorlavik.daelim.message.DaelimKefico;
import com.dorlavik.daelim.message.DaelimKehin;
import com.dorlavik.daelim.message.IScanG;
import com.dorlavik.daelim.message.IScanGCallbacks;
import com.dorlavik.daelim.util.Convert;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity is the one owner of the IScanG link and of the request queues; every screen
 * fragment reaches the ECU only through the listener methods implemented here, and onResult writes
 * the decoded answers back into the fragment instances this class keeps in fields.
 */
public class DiagActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MenuItemRecyclerViewAdapter.OnListFragmentInteractionListener, DiagDtcFragment.OnDtcFragmentInteractionListener, DtcClearFragment.OnDtcClearFragmentInteractionListener, DiagServiceFragment.OnServiceFragmentInteractionListener, DiagServiceViewFragment.OnServiceViewFragmentInteractionListener, DiagActuatorFragment.OnActuatorFragmentInteractionListener, DiagActuatorRunFragment.OnActuatorRunFragmentInteractionListener, DiagEcuResetFragment.OnEcuResetFragmentInteractionListener, EcuResetFragment.OnEcuResetFragmentInteractionListener, DiagSystemFragment.OnSystemFragmentInteractionListener, DiagFreezeViewFragment.OnFreezeViewFragmentInteractionListener {
    /**
     * Values that changeSubScreen stores in menuStatus to record which sub screen was opened last;
     * MENU_DIAG is the start value, set before any sub screen is chosen.
     */
    private static final int MENU_DIAG = 0;
    private static final int MENU_DTC = 1;
    private static final int MENU_FREEZE = 2;
    private static final int MENU_SERVICE = 3;
    private static final int MENU_ACTUATOR = 4;
    private static final int MENU_SYSTEM = 5;
    private static final int MENU_ECURESET = 6;
    /**
     * Hex trace of the traffic: writeCarCommData appends a "Tx <" line and onResult an "Rx >"
     * line. It is emptied each time a request completes, so it holds only the exchanges since the
     * last success, and it goes out in the ERROR_LOG extra whenever the activity gives up on the
     * link.
     */
    public String errorLog = "";
    /**
     * Keys shared by the launching Intent extras and the saved instance state Bundle, so onCreate
     * reads the same four values back after a recreation as on a fresh start.
     */
    public static final String PARAM_MODEL = "MODEL";
    public static final String PARAM_DEV_NAME = "DEV_NAME";
    public static final String PARAM_DEV_ADDR = "DEV_ADDR";
    public static final String PARAM_ECU_TYPE = "ECU_TYPE";
    /**
     * Result code set just before finish when the link or the ECU stops answering, always together
     * with the ERROR_LOG extra. onCreate sets RESULT_OK first, so leaving with the back button
     * reports RESULT_OK.
     */
    public static final int RESULT_DISCONNECTED = 101;
    /**
     * One request queue per ECU family; only the queue matching ecuMode is filled. The head is the
     * request in flight: it stays queued until onResult accepts a reply to it, which is why both
     * the retry task and the reply decoder read it with peek() and only a success removes it with
     * poll().
     */
    ConcurrentLinkedQueue<DaelimKefico> messageKeficos = new ConcurrentLinkedQueue<DaelimKefico>();
    ConcurrentLinkedQueue<DaelimDelphi> messageDelphis = new ConcurrentLinkedQueue<DaelimDelphi>();
    ConcurrentLinkedQueue<DaelimBosch> messageBosches = new ConcurrentLinkedQueue<DaelimBosch>();
    ConcurrentLinkedQueue<DaelimKehin> messageKehins = new ConcurrentLinkedQueue<DaelimKehin>();

    /**
     * Result code for a link that drops while still connecting; its value 0 is the same as
     * Activity.RESULT_CANCELED.
     */
    private static final int COM_DISCONNECT = 0;
    /**
     * Retry timer and its task for the request in flight. Each place that creates a new pair
     * cancels and nulls the old one first, and each well-formed reply cancels it, so the task only
     * fires when a request went unanswered for a second.
     */
    Timer carCommDataTimer;
    CarCommDataTimerTask carCommDataTimerTask;

    /**
     * Screen fragment references, set when changeSubScreen or a click handler creates the screen.
     * onResult writes decoded values into whichever instance the field last held, so a reply is
     * shown on the screen that asked for it only while that field still points to it.
     */
    FragmentManager fragmentManager;
    private DiagDtcFragment diagDtcFragment;
    private DiagServiceViewFragment diagServiceViewFragment;
    private DiagServiceFragment diagServiceFragment;
    private DiagSystemFragment diagSystemFragment;
    private DiagFreezeViewFragment diagFreezeViewFragment;
    private DiagEcuResetFragment diagEcuResetFragment;
    private DiagActuatorFragment diagActuatorFragment;
    private DiagActuatorRunFragment diagActuatorRunFragment;

    /**
     * Round-robin cursor for MODE_KEHIN live data: onRequestServiceValues takes it modulo the size
     * of the selected list to choose the next item to read, and onClickSelectServiceButton resets
     * it to 0 for a new selection.
     */
    int serviceValueCount = 0;
    /**
     * Link state: onResume sets BT_CONNECTING, onConnectDevice BT_CONNECTED and onDisconnectDevice
     * returns it to BT_DISCONNECTED after using it to choose the activity result.
     */
    private static final int BT_DISCONNECTED = 0;
    private static final int BT_CONNECTING = 1;
    private static final int BT_CONNECTED = 2;
    private int btConnStatus = BT_DISCONNECTED;

    private int iscanStatus = 0;
    /**
     * Selects the ECU family: which queue and message enum are used, how onResult parses replies,
     * which screens changeSubScreen allows and which values are offered. onCreate reads it from
     * the Intent (MODE_KEFICO when absent) or from saved state, and onResume passes it to IScanG.
     */
    private int ecuMode;
    /**
     * Built once in onResume and kept across pauses; onPause disconnects and closes it, and the
     * next onResume calls initialize on the same object before connecting again.
     */
    private IScanG iScanG = null;
    private int menuStatus = MENU_DIAG;
    private String model;
    /**
     * Language code from the AppConf preferences; the handlers below rebuild a Locale from it and
     * push it into the resource configuration before they use getString, so toasts and labels come
     * out in that language.
     */
    private String language;
    private String languageName;

    private String devName;
    private String devAddr;
    /**
     * Dialog for the connecting and initialising phases; onConnectDevice dismisses any previous
     * one before showing its own, and onReadyCommand, onDisconnectDevice and onPause dismiss and
     * null it.
     */
    private ProgressDialog progressDialog;

    /**
     * Handlers for IScanG events. errorCnt counts consecutive bad or unexpected replies: it is
     * reset on connect and on each accepted reply, and the third failure in a row clears the
     * queues and finishes the activity with RESULT_DISCONNECTED.
     */
    private IScanGCallbacks.Null iScanGCallbacks = new IScanGCallbacks.Null() {
        public int errorCnt = 0;
        // Outcome codes for one reply in onResult: MSG_COMPLETED removes the head and sends the
        // next request, MSG_PENDING waits a second and lets the timer resend the same request,
        // MSG_NOT_SUPPORTED drops the head without counting an error, and MSG_ERROR, the start
        // value, keeps the head and counts toward errorCnt.
        private static final int MSG_NOT_SUPPORTED = 3;
        private static final int MSG_COMPLETED = 1;
        private static final int MSG_PENDING = 2;
        private static final int MSG_ERROR = 0;
        // Called by IScanG when its own timeout expires: ends the activity with
        // RESULT_DISCONNECTED and the current errorLog, the same result the retry task gives after
        // its last attempt.
        @Override
        public void onTimeout() {
            Intent intent = new Intent();
            intent.putExtra("ERROR_LOG", errorLog);
            Log.d("AAAAAAAAAAAAAAA", "GGGGGGGGGGGGGGGGG");
            setResult(RESULT_DISCONNECTED, intent);
            finish();
            super.onTimeout();
        }

        // The link is up but no ECU session is open yet, so the connecting dialog is replaced by a
        // non-cancelable initialising one that onReadyCommand later dismisses. runOnUiThread runs
        // the dialog work on the main thread whichever thread delivers this callback; btConnStatus
        // is set at once so a disconnect from here on reports RESULT_DISCONNECTED instead of
        // COM_DISCONNECT.
        @Override
        public void onConnectDevice() {
            errorCnt = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new ProgressDialog(DiagActivity.this);
                    progressDialog.setMessage(getString(R.string.INITIALINZING));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
            btConnStatus = BT_CONNECTED;
            super.onConnectDevice();
        }

        // Chooses the result by how far the link had come: while connecting it finishes with
        // COM_DISCONNECT, once connected with RESULT_DISCONNECTED plus ERROR_LOG, and when already
        // disconnected it only resets the state.
        @Override
        public void onDisconnectDevice() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (btConnStatus == BT_CONNECTING) {
                setResult(COM_DISCONNECT);
                finish();
            } else if (btConnStatus == BT_CONNECTED) {
                Intent intent = new Intent();
                intent.putExtra("ERROR_LOG", errorLog);
                setResult(RESULT_DISCONNECTED, intent);
                finish();
            }
            btConnStatus = BT_DISCONNECTED;
            super.onDisconnectDevice();
        }

        // The device is ready for ECU traffic: close the initialising dialog and queue the first
        // session request, PROG_OPEN for MODE_BOSCH or DIAG_OPEN for MODE_KEFICO. MODE_DELPHI and
        // MODE_KEHIN queue nothing here; their first request comes from whichever screen asks for
        // data.
        @Override
        public void onReadyCommand() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (ecuMode == IScanG.MODE_BOSCH) {
                addMessage(DaelimBosch.PROG_OPEN);
            } else if (ecuMode == IScanG.MODE_KEFICO) {
                addMessage(DaelimKefico.DIAG_OPEN);
            }
            super.onReadyCommand();
        }

        // Decodes each reply from IScanG. For COMMAND_TX_RX_PARAM_SET it peeks the head of the
        // ecuMode queue, extracts the payload in that family's framing, checks the reply code
        // expected for the head request, updates the fragment and classifies the result with the
        // MSG_ codes. A command 0x7f whose resultCode is COMMAND_TX_RX_PARAM_SET is a rejection
        // from the device and is retried; any other command is only logged and passed to super.
        @Override
        public void onResult(byte command, byte resultCode, byte[] data) {
            // The activity's lock, as in writeCarCommData and the retry task, so only one thread
            // at a time replaces carCommDataTimer and the message queues.
            synchronized (DiagActivity.this) {
            {
                // Re-applies the saved language so the getString calls below for toasts and system
                // labels use it.
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

            }
            Log.e("AAAAAAA", String.format("Command : %02x", command));
            Log.e("AAAAAAA", String.format("ResultCode : %02x", resultCode));
            // Sized for the "Rx > " prefix plus "xx " per byte; every received frame lands in
            // errorLog, whatever the outcome, until a completed request empties it.
            StringBuilder buffer = new StringBuilder(7 + data.length*3);
            buffer.append("Rx > ");
            for(byte byt : data) buffer.append(String.format("%02x ",byt));
            errorLog = errorLog + buffer.toString() + "\n";
            Log.e("AAAAAAA", buffer.toString());
            // Only replies to a transmit/receive request are decoded; the branch taken by ecuMode
            // reads the same queue that addMessage filled for that mode.
            if (command == IScanG.COMMAND_TX_RX_PARAM_SET) {
                Log.e("AAAAAAA", "A1");
                if (ecuMode == IScanG.MODE_BOSCH) {
                    // The head is the request this reply answers. A null head, after clearMessage
                    // or for a frame nobody asked for, or a frame of 7 bytes or fewer, takes the
                    // outer else branch below and counts as an error.
                    DaelimBosch lastMessage = messageBosches.peek();
                    int res = MSG_ERROR;
                    Log.e("AAAAAAA", "B1");
                    if ((lastMessage != null) && (data.length > 7)) {
                        Log.e("AAAAAAA", "C1");
                        ByteBuffer pureByteBuffer;
                        // Example for a first frame with data[5]=0x10 and data[6]=0x14: length 20,
                        // bytes 7..12 give 6, then the records at i=13 and i=25 give 7 each from
                        // offsets 18..24 and 30..36, leaving 0. ByteBuffer.allocate zero-fills, so
                        // any bytes the loop never reaches stay 0, and copyOfRange pads with zeros
                        // past the end of data.
                        if ((data[5] & (byte)0xf0) == (byte)0x10) {
                            // First frame of a multi-frame response: 12-bit length, then consecutive frames of 7 data bytes
                            Log.e("AAAAAAA", "D1");
                            int dataLen = ((data[5] & 0xf) << 8) | (data[6] & 0xff);
                            Log.e("AAAAAAA", "D1 :" + dataLen);
                            pureByteBuffer = ByteBuffer.allocate(dataLen);
                            int firstLen = (dataLen < 6) ? dataLen : 6;
                            pureByteBuffer.put(Arrays.copyOfRange(data, 7, 7 + firstLen));
                            dataLen -= firstLen;
                            // Each consecutive record is 12 bytes long and its data starts 5 bytes
                            // in; the loop stops as soon as the announced length is used up or no
                            // further record start lies inside the frame.
                            for(int i=13;i+5<=data.length && dataLen>0;i+=12){
                                int copyLen = (dataLen < 7) ? dataLen : 7;
                                pureByteBuffer.put(Arrays.copyOfRange(data, i+5, i+5+copyLen));
                                dataLen -= copyLen;
                            }
                        } else {
                            // Single frame: the low nibble of data[5] is the payload length and
                            // the payload starts at data[6]; data[5]=0x03 takes data[6..8]. A
                            // length of 0 gives an empty payload, which is classed as MSG_ERROR
                            // just below.
                            int dataLen = (data[5] & 0xf);
                            pureByteBuffer = ByteBuffer.allocate(dataLen);
                            pureByteBuffer.put(Arrays.copyOfRange(data, 6, 6+dataLen));
                        }
                        Log.e("AAAAAAA", "E1");
                        byte[] pureData = pureByteBuffer.array();
                        StringBuilder builder = new StringBuilder(11 + pureData.length*3);
                        builder.append("PureData : ");
                        for(byte byt : pureData) builder.append(String.format("%02x ",byt));
                        Log.e("AAAAAAA", builder.toString());
                        // An empty payload is an error; a payload whose first byte is 0x7f and
                        // third byte 0x78 is taken as response pending, which keeps the request at
                        // the head and lets the one-second timer resend it instead of counting an
                        // error.
                        if (pureData.length == 0) {
                            res = MSG_ERROR;
                        } else if (pureData.length > 2 && pureData[0] == 0x7f && pureData[2] == 0x78) {
                            Log.e("AAAAAAA", "MSG_PENDING");
                            res = MSG_PENDING;

                        } else {
                            // Each case checks the positive reply expected for the request at the
                            // head. A case that leaves res at MSG_ERROR makes the code below
                            // resend the same request at once, up to the errorCnt limit.
                            switch (lastMessage) {
                                case DIAG_OPEN:
                                    if (pureData[0] == 0x50 && pureData[1] == 0x01) res = MSG_COMPLETED;
                                    break;
                                case PROG_OPEN:
                                    if (pureData[0] == 0x50 && pureData[1] == 0x03) res = MSG_COMPLETED;
                                    break;
                                case READ_DTC:
                                    if (pureData[0] == 0x59) {

                                        // Each code takes three bytes: two printed as hex digits
                                        // and a status byte whose 0x40 bit adds the "H" suffix.
                                        // The count in pureData[1] is cut to what the payload
                                        // holds; 59 02 12 34 40 56 78 00 gives "1234H" and "5678".
                                        int dtcCnt = pureData[1];
                                        final CopyOnWriteArrayList<String> dtcCodes = new CopyOnWriteArrayList<String>();
                                        if (pureData.length < dtcCnt * 3 + 2) dtcCnt = (pureData.length -2) / 3;
                                        for (int i = 2; i < (dtcCnt * 3 + 2); i += 3) {
                                            StringBuilder dtc = new StringBuilder();
                                            dtc.append(String.format("%02X", pureData[i]));
                                            dtc.append(String.format("%02X", pureData[i + 1]));
                                            if ((pureData[i + 2] & 0x40) != 0) dtc.append("H");
                                            dtcCodes.add(dtc.toString());
                                        }
                                        // diagDtcFragment is the instance changeSubScreen created
                                        // for DIAG_DTC; the whole list replaces what the screen
                                        // showed, for the ecuMode passed with it.
                                        diagDtcFragment.setDtcCodes(dtcCodes, ecuMode);
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CLEAR_DTC:
                                    // Any reply completes the clear request; the 0x54 first byte
                                    // only picks the success or failure toast, and resumeDtc is
                                    // called on the DTC screen in both cases.
                                    if (pureData[0] == 0x54) {
                                        viewToast(getString(R.string.DTC_ERASE_TEXT));
                                    } else {
                                        viewToast(getString(R.string.DTC_ERASE_FAIL));
                                    }
                                    diagDtcFragment.resumeDtc();
                                    res = MSG_COMPLETED;
                                    break;
                                case READ_DATA:
                                    // Values are keyed by the Service ids built in
                                    // onRequestServiceList for MODE_BOSCH. Item "2" is scaled by
                                    // 0.078, so a byteToShort result of 160 shows 12.48.
                                    if (pureData[0] == 0x62 && pureData[1] == 0x02) {
                                        diagServiceViewFragment.changeServiceValue("0", Convert.byteToShort(pureData,2) * 1.0 , "");
                                        diagServiceViewFragment.changeServiceValue("1", Convert.byteToShort(pureData,3) * 1.0, "");
                                        diagServiceViewFragment.changeServiceValue("2", Convert.byteToShort(pureData,4) * .078, "");
                                        // Bits 0x01 and 0x02 of byte 5 give the 0/1 on-off items 3
                                        // and 4, while bits 0x04, 0x08, 0x40 and 0x80 give the
                                        // CLOSE/OPEN texts of items 5 to 8; bits 0x10 and 0x20 are
                                        // not shown.
                                        diagServiceViewFragment.changeServiceValue("3", (pureData[5]&0x01) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("4", (pureData[5]&0x02) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("5", 0, (pureData[5]&0x04) == 0 ? "CLOSE" : "OPEN");
                                        diagServiceViewFragment.changeServiceValue("6", 0, (pureData[5]&0x08) == 0 ? "CLOSE" : "OPEN");
                                        diagServiceViewFragment.changeServiceValue("7", 0, (pureData[5]&0x40) == 0 ? "CLOSE" : "OPEN");
                                        diagServiceViewFragment.changeServiceValue("8", 0, (pureData[5]&0x80) == 0 ? "CLOSE" : "OPEN");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case ACT_PUMP_MOTOR:
                                    // Actuator replies complete the request whether or not they
                                    // match 0x71 0xFB 0x06; a mismatch only shows the failure
                                    // toast and calls setFail on the run screen, so a refused test
                                    // never counts toward errorCnt.
                                    if ((pureData[0] == (byte)0x71) && (pureData[1] == (byte)0xFB) && (pureData[2] == 0x06)) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_FRONT_INLET_VALVE:
                                    if ((pureData[0] == (byte)0x71) && (pureData[1] == (byte)0xFB) && (pureData[2] == 0x06)) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_FRONT_OUTLET_VALVE:
                                    if ((pureData[0] == (byte)0x71) && (pureData[1] == (byte)0xFB) && (pureData[2] == 0x06)) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_REAR_INLET_VALVE:
                                    if ((pureData[0] == (byte)0x71) && (pureData[1] == (byte)0xFB) && (pureData[2] == 0x06)) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_REAR_OUTLET_VALVE:
                                    if ((pureData[0] == (byte)0x71) && (pureData[1] == (byte)0xFB) && (pureData[2] == 0x06)) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }

                                    res = MSG_COMPLETED;
                                    break;
                                // Same pattern as the valve tests, but the expected third byte is
                                // 0x0F instead of 0x06.
                                case ACT_ABS_LIGHT:
                                    if ((pureData[0] == (byte)0x71) && (pureData[1] == (byte)0xFB) && (pureData[2] == 0x0F)) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case READ_CUSTOMER_PARTNUM:
                                    // A 0x5a reply with the matching identifier byte shows bytes 2
                                    // to the end as text, decoded by String(byte[]) with the
                                    // default charset; a 0x7f reply shows "-"; anything else
                                    // leaves MSG_ERROR so the request goes out again. The null
                                    // check covers replies that arrive when the system screen was
                                    // never opened.
                                    if (pureData[0] == (byte) 0x5a && pureData[1] == (byte) 0x91) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine1(getString(R.string.SYS_b_1), new String(Arrays.copyOfRange(pureData, 2, pureData.length)));
                                        res = MSG_COMPLETED;
                                    } else if (pureData[0] == (byte)0x7f) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine1(getString(R.string.SYS_b_1), "-");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_BOSCH_SOFTWARE_ID:
                                    if (pureData[0] == (byte) 0x5a && pureData[1] == (byte) 0x94) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine2(getString(R.string.SYS_b_2), new String(Arrays.copyOfRange(pureData, 2, pureData.length)));
                                        res = MSG_COMPLETED;
                                    } else if (pureData[0] == (byte)0x7f) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine2(getString(R.string.SYS_b_2), "-");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_MANUFACTURER_DATA:
                                    if (pureData[0] == (byte) 0x5a && pureData[1] == (byte) 0x96) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine3(getString(R.string.SYS_b_3), new String(Arrays.copyOfRange(pureData, 2, pureData.length)));
                                        res = MSG_COMPLETED;
                                    } else if (pureData[0] == (byte)0x7f) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine3(getString(R.string.SYS_b_3), "-");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                // Any request without its own case completes on the first reply
                                // that passes the framing and pending checks.
                                default:
                                    res = MSG_COMPLETED;
                                    break;
                            }
                        }
                        // A well-formed reply restarts the timeout budget and stops the retry
                        // timer of the request it answers; a NullPointerException from the timer
                        // calls is swallowed.
                        timeoutCnt = 0;
                        try {
                            if (carCommDataTimerTask != null) {
                                carCommDataTimerTask.cancel();
                                carCommDataTimerTask = null;
                            }
                            if (carCommDataTimer != null) {
                                carCommDataTimer.cancel();
                                carCommDataTimer.purge();
                                carCommDataTimer = null;
                            }
                        } catch (NullPointerException e) {
                        }
                        // MSG_COMPLETED drops the head and the trace of its exchange; MSG_PENDING
                        // arms the one-second task, which resends the head and counts timeoutCnt
                        // if nothing else arrives first; any other outcome adds to errorCnt, and
                        // the third consecutive failure clears the queues and ends the session.
                        if (res == MSG_COMPLETED) {
                            Log.d("AAAAAAA", "MSG_COMPLETED_A");
                            errorCnt = 0;
                            messageBosches.poll();
                            errorLog = "";
                        } else if (res == MSG_PENDING) {
                            Log.d("AAAAAAA", "MSG_PENDING_2_A");
                            carCommDataTimer = new Timer();
                            carCommDataTimerTask = new CarCommDataTimerTask();
                            carCommDataTimer.schedule(carCommDataTimerTask, 1000L);
                        } else {
                            Log.d("AAAAAAA", "MSG_ETC_A");
                            if (++errorCnt > 2) {
                                clearMessage();
                                Intent intent = new Intent();
                                intent.putExtra("ERROR_LOG", errorLog);
                                setResult(RESULT_DISCONNECTED, intent);
                                finish();
                            }
                        }

                    } else {
                        // Frames of 7 bytes or fewer, or replies with nothing queued, count toward
                        // the same limit: errorCnt goes 1, 2, 3 over three such frames in a row,
                        // and the third ends the session.
                        if (++errorCnt > 2) {
                            clearMessage();
                            Intent intent = new Intent();
                            intent.putExtra("ERROR_LOG", errorLog);
                            setResult(RESULT_DISCONNECTED, intent);
                            finish();
                        }
                    }
                    // Unless waiting on a pending reply, send whatever is now at the head: the
                    // next request after a success, or the same one again after an error. After
                    // clearMessage the queue is empty and nothing goes out.
                    if (res != MSG_PENDING) {
                        DaelimBosch runningMessage = messageBosches.peek();
                        if (runningMessage != null) writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
                    }
                } else if (ecuMode == IScanG.MODE_KEFICO) {
                    // Same framing, pending test, timer handling and error limit as the MODE_BOSCH
                    // branch; only the reply codes and the decoded fields differ.
                    DaelimKefico lastMessage = messageKeficos.peek();
                    int res = MSG_ERROR;
                    if ((lastMessage != null) && (data.length > 7)) {
                        ByteBuffer pureByteBuffer;
                        if ((data[5] & (byte)0xf0) == (byte)0x10) {
                            // First frame of a multi-frame response: 12-bit length, then consecutive frames of 7 data bytes
                            int dataLen = ((data[5] & 0xf) << 8) | (data[6] & 0xff);
                            pureByteBuffer = ByteBuffer.allocate(dataLen);
                            int firstLen = (dataLen < 6) ? dataLen : 6;
                            pureByteBuffer.put(Arrays.copyOfRange(data, 7, 7 + firstLen));
                            dataLen -= firstLen;
                            for(int i=13;i+5<=data.length && dataLen>0;i+=12){
                                int copyLen = (dataLen < 7) ? dataLen : 7;
                                pureByteBuffer.put(Arrays.copyOfRange(data, i+5, i+5+copyLen));
                                dataLen -= copyLen;
                            }
                        } else {
                            int dataLen = (data[5] & 0xf);
                            pureByteBuffer = ByteBuffer.allocate(dataLen);
                            pureByteBuffer.put(Arrays.copyOfRange(data, 6, 6 + dataLen));
                        }
                        byte[] pureData = pureByteBuffer.array();
                        StringBuilder builder = new StringBuilder(11 + pureData.length*3);
                        builder.append("PureData. : ");
                        for(byte byt : pureData) builder.append(String.format("%02x ",byt));
                        Log.e("AAAAAAA", builder.toString());
                        // As in the MODE_BOSCH branch, an empty payload is an error and a 0x7f ...
                        // 0x78 payload keeps the request waiting for the timer.
                        if (pureData.length == 0) {
                            res = MSG_ERROR;
                        } else if (pureData.length > 2 && pureData[0] == 0x7f && pureData[2] == 0x78) {
                            Log.e("AAAAAAA", "MSG_PENDING");
                            res = MSG_PENDING;

                        } else {
                            Log.e("AAAAAAA", "lastMessage! : " + lastMessage);
                            switch (lastMessage) {
                                case CARB_02:
                                    // A 0x7f reply marks the freeze item as not supported, so it
                                    // is dropped. Otherwise the letter comes from the top two bits
                                    // of pureData[3] (00 P, 01 C, 10 B, 11 U) and the digits from
                                    // its low six bits and pureData[4]: 0x41 0x23 gives "C0123".
                                    if (pureData[0] == 0x7f) {
                                        res = MSG_NOT_SUPPORTED;
                                    } else if (pureData[0] == 0x42 && pureData[1] == 0x02 && pureData.length > 3) {
                                        StringBuilder dtc = new StringBuilder();
                                        switch(pureData[3] & 0xc0) {
                                            case 0x00:
                                                dtc.append("P");
                                                break;
                                            case 0x40:
                                                dtc.append("C");
                                                break;
                                            case 0x80:
                                                dtc.append("B");
                                                break;
                                            case 0xc0:
                                                dtc.append("U");
                                                break;
                                        }
                                        dtc.append(String.format("%02X", pureData[3] & 0x3f));
                                        dtc.append(String.format("%02X", pureData[4]));
                                        diagFreezeViewFragment.setDtcCode(dtc.toString());
                                        res = MSG_COMPLETED;
                                    } else {
                                        // Any other reply still completes, with an empty code
                                        // shown on the freeze screen.
                                        diagFreezeViewFragment.setDtcCode("");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_03:
                                    // Each status byte shows one text: the bits are tested from
                                    // 0x01 upward and the first set bit wins, so 0x03 reads "Open
                                    // loop". A byte with none of the five low bits set shows "-".
                                    if (pureData[0] == 0x42 && pureData[1] == 0x03) {
                                        if ((pureData[3] & 0x01) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "Open loop");
                                        } else if ((pureData[3] & 0x02) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "Closed loop");
                                        } else if ((pureData[3] & 0x04) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "Open loop Drive");
                                        } else if ((pureData[3] & 0x08) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "Open loop Fault");
                                        } else if ((pureData[3] & 0x10) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "Closed loop Fault");
                                        } else {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "-");
                                        }
                                        if ((pureData[4] & 0x01) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Open loop");
                                        } else if ((pureData[4] & 0x02) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Closed loop");
                                        } else if ((pureData[4] & 0x04) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Open loop Drive");
                                        } else if ((pureData[4] & 0x08) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Open loop Fault");
                                        } else if ((pureData[4] & 0x10) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Closed loop Fault");
                                        } else {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "-");
                                        }
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_04:
                                    if (pureData[0] == 0x42 && pureData[1] == 0x04) {
                                        // Percent of 255: a byteToShort result of 255 gives 100.0
                                        // and 128 gives about 50.2.
                                        diagFreezeViewFragment.changeServiceValue("04", Convert.byteToShort(pureData, 3) * 100.0 / 255.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_05:
                                    if (pureData[0] == 0x42 && pureData[1] == 0x05) {
                                        // Offset of 40: a byteToShort result of 130 gives 90.0 and
                                        // 0 gives -40.0.
                                        diagFreezeViewFragment.changeServiceValue("05", Convert.byteToShort(pureData, 3) * 1.0 - 40.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_06:
                                    if (pureData[0] == 0x42 && pureData[1] == 0x06) {
                                        // 199.22/255 is about 0.78125, so a result of 128 gives
                                        // about 0.0, 0 gives -100.0 and 255 gives about 99.2.
                                        diagFreezeViewFragment.changeServiceValue("06", Convert.byteToShort(pureData, 3) * 199.22 / 255.0 - 100.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_07:
                                    if (pureData[0] == 0x42 && pureData[1] == 0x07) {
                                        diagFreezeViewFragment.changeServiceValue("07", Convert.byteToShort(pureData, 3) * 199.22 / 255.0 - 100.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_0B:
                                    if (pureData[0] == 0x42 && pureData[1] == 0x0b) {
                                        // Shown as read, with no scaling.
                                        diagFreezeViewFragment.changeServiceValue("0B", Convert.byteToShort(pureData, 3) * 1.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_0C:
                                    if (pureData[0] == 0x42 && pureData[1] == 0x0c) {
                                        // Divided by 4: a shortToInt result of 4000 gives 1000.0.
                                        diagFreezeViewFragment.changeServiceValue("0C", Convert.shortToInt(pureData, 3) / 4.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_4E:
                                    if (pureData[0] == 0x42 && pureData[1] == 0x4e) {
                                        diagFreezeViewFragment.changeServiceValue("4E", Convert.shortToInt(pureData, 3), "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case DIAG_OPEN:
                                    // Session requests complete only on 0x50 followed by the byte
                                    // each case lists; any other reply resends the request until
                                    // the error limit.
                                    if (pureData[0] == 0x50 && pureData[1] == (byte)0x88)
                                        res = MSG_COMPLETED;
                                    break;
                                case PROG_OPEN:
                                    if (pureData[0] == 0x50 && pureData[1] == (byte)0x99)
                                        res = MSG_COMPLETED;
                                    break;
                                case READ_DTC:
                                    if (pureData[0] == 0x53) {

                                        // Two bytes per code with the same letter encoding as
                                        // CARB_02, and the count in pureData[1] is cut to the
                                        // payload: 53 02 01 23 C1 00 gives "P0123" and "U0100".
                                        int dtcCnt = pureData[1];
                                        final CopyOnWriteArrayList<String> dtcCodes = new CopyOnWriteArrayList<String>();
                                        if (pureData.length < dtcCnt * 2 + 2)
                                            dtcCnt = (pureData.length - 2) / 2;
                                        for (int i = 2; i < (dtcCnt * 2 + 2); i += 2) {
                                            StringBuilder dtc = new StringBuilder();
                                            switch(pureData[i] & 0xc0) {
                                                case 0x00:
                                                    dtc.append("P");
                                                    break;
                                                case 0x40:
                                                    dtc.append("C");
                                                    break;
                                                case 0x80:
                                                    dtc.append("B");
                                                    break;
                                                case 0xc0:
                                                    dtc.append("U");
                                                    break;
                                            }
                                            dtc.append(String.format("%02X", pureData[i] & 0x3f));
                                            dtc.append(String.format("%02X", pureData[i + 1]));
                                            dtcCodes.add(dtc.toString());
                                        }
                                        diagDtcFragment.setDtcCodes(dtcCodes, ecuMode);
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CLEAR_DTC:
                                    if (pureData[0] == 0x54) {
                                        viewToast(getString(R.string.DTC_ERASE_TEXT));
                                    } else {
                                        viewToast(getString(R.string.DTC_ERASE_FAIL));
                                    }
                                    diagDtcFragment.resumeDtc();
                                    res = MSG_COMPLETED;
                                    break;
                                case READ_DATA:
                                    // Offsets follow the reply layout and the ids match the
                                    // MODE_KEFICO services of onRequestServiceList. Item 4 is
                                    // 0.75*x-48, so 100 gives 27.0; item 8 is x*5/1024, so 512
                                    // gives 2.5; item 17 is x*4/1000, so 2500 gives 10.0.
                                    if (pureData[0] == 0x61 && pureData[1] == 0x01) {
                                        diagServiceViewFragment.changeServiceValue("0", Convert.shortToInt(pureData, 6), "");
                                        diagServiceViewFragment.changeServiceValue("1", Convert.shortToInt(pureData, 8), "");
                                        diagServiceViewFragment.changeServiceValue("2", Convert.byteToShort(pureData, 10) * 100.0 / 198.0, "");
                                        diagServiceViewFragment.changeServiceValue("3", Convert.shortToInt(pureData, 11) * 100.0/ 50688.0, "");
                                        diagServiceViewFragment.changeServiceValue("4", Convert.byteToShort(pureData, 13) * .75 - 48.0, "");
                                        diagServiceViewFragment.changeServiceValue("5", Convert.byteToShort(pureData, 14) * 1.0/9.0 + .7, "");
                                        diagServiceViewFragment.changeServiceValue("6", Convert.byteToShort(pureData, 15) * .75 - 48.0, "");
                                        diagServiceViewFragment.changeServiceValue("7", Convert.shortToInt(pureData, 16) * 1.5, "");
                                        diagServiceViewFragment.changeServiceValue("8", Convert.shortToInt(pureData, 18) * 5.0/1024.0, "");
                                        // Items 9 to 16 and 23 to 25 are single bits of bytes 20,
                                        // 21 and 32, shown as 0 or 1.
                                        diagServiceViewFragment.changeServiceValue("9", (pureData[20] & 0x01) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("10", (pureData[20] & 0x02) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("11", (pureData[20] & 0x04) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("12", (pureData[20] & 0x08) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("13", (pureData[21] & 0x01) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("14", (pureData[21] & 0x02) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("15", (pureData[21] & 0x04) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("16", (pureData[21] & 0x08) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("17", Convert.shortToInt(pureData, 22) * 4.0/1000.0, "");
                                        // Item 18 is 7.5*x-150, so 20 gives 0.0; item 19 is
                                        // x*30/32-30, so 32 gives 0.0.
                                        diagServiceViewFragment.changeServiceValue("18", Convert.byteToShort(pureData, 24) * 7.5 - 150.0, "");
                                        diagServiceViewFragment.changeServiceValue("19", Convert.byteToShort(pureData, 25) * 30.0/32.0 - 30.0, "");
                                        diagServiceViewFragment.changeServiceValue("20", Convert.shortToInt(pureData, 26) * 4.0/1000.0, "");
                                        // Items 21 and 22 are percent of 65535: a shortToInt
                                        // result of 65535 gives 100.0.
                                        diagServiceViewFragment.changeServiceValue("21", Convert.shortToInt(pureData, 28) * 100.0/65535.0, "");
                                        diagServiceViewFragment.changeServiceValue("22", Convert.shortToInt(pureData, 30) * 100.0/65535.0, "");
                                        diagServiceViewFragment.changeServiceValue("23", (pureData[32] & 0x01) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("24", (pureData[32] & 0x02) == 0 ? 0 : 1, "");
                                        diagServiceViewFragment.changeServiceValue("25", (pureData[32] & 0x04) == 0 ? 0 : 1, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case ACT_INJ_FUEL_CUT_OFF:
                                    // The positive reply is 0x70 followed by the actuator number
                                    // from onRequestActuatorList; as in MODE_BOSCH, the request
                                    // completes either way and only the toast and setFail differ.
                                    if (pureData[0] == (byte) 0x70 && pureData[1] == 0x01) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_IDLE_SPEED:
                                    if (pureData[0] == (byte) 0x70 && pureData[1] == 0x02) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_IGNI_COIL:
                                    if (pureData[0] == (byte) 0x70 && pureData[1] == 0x03) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_FUEL_PUMP_RELAY:
                                    if (pureData[0] == (byte) 0x70 && pureData[1] == 0x05) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_MALFUNC_LAMP:
                                    if (pureData[0] == (byte) 0x70 && pureData[1] == 0x06) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_HEAD_LAMP_RELAY:
                                    if (pureData[0] == (byte) 0x70 && pureData[1] == 0x07) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case ACT_ENG_SPEED_SIG:
                                    if (pureData[0] == (byte) 0x70 && pureData[1] == 0x08) {
                                        viewToast(getString(R.string.ACT_START_TEXT));
                                    } else {
                                        viewToast(getString(R.string.ACT_FAIL_TEXT));
                                        diagActuatorRunFragment.setFail();
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case READ_KEFICO_PARTNUM:
                                    if (pureData[0] == (byte) 0x5a && pureData[1] == (byte) 0x82) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine1(getString(R.string.SYS_1), new String(Arrays.copyOfRange(pureData, 2, pureData.length)));
                                        res = MSG_COMPLETED;
                                    } else if (pureData[0] == (byte)0x7f) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine1(getString(R.string.SYS_1), "-");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_CUSTOMER_PARTNUM:
                                    if (pureData[0] == (byte) 0x5a && pureData[1] == (byte) 0x81) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine2(getString(R.string.SYS_2), new String(Arrays.copyOfRange(pureData, 2, pureData.length)));
                                        res = MSG_COMPLETED;
                                    } else if (pureData[0] == (byte)0x7f) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine2(getString(R.string.SYS_2), "-");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_CALI_ID:
                                    if (pureData[0] == (byte) 0x5a && pureData[1] == (byte) 0x83) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine3(getString(R.string.SYS_3), new String(Arrays.copyOfRange(pureData, 2, pureData.length)));
                                        res = MSG_COMPLETED;
                                    } else if (pureData[0] == (byte)0x7f) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine3(getString(R.string.SYS_3), "-");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_SOFTWARE_ID:
                                    if (pureData[0] == (byte) 0x5a && pureData[1] == (byte) 0x84) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine4(getString(R.string.SYS_4), new String(Arrays.copyOfRange(pureData, 2, pureData.length)));
                                        res = MSG_COMPLETED;
                                    } else if (pureData[0] == (byte)0x7f) {
                                        if (diagSystemFragment != null) diagSystemFragment.setLine4(getString(R.string.SYS_4), "-");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case REQUEST_SEED:
                                    // Needs a 0x67 0x01 reply carrying a non-zero two-byte seed; a
                                    // zero seed leaves MSG_ERROR, so the seed request is sent
                                    // again. The key is written high byte first into bytes 3 and
                                    // 4, and setMessage stores the array back so the later
                                    // RESPONSE_SEED send carries it.
                                    if (pureData[0] == (byte) 0x67 && pureData[1] == 0x01) {
                                        int seed = Convert.shortToInt(pureData, 2);
                                        if (seed != 0) {
                                            // Compute the key from the seed and patch it into the pending response message
                                            int key = seed ^ 0x0d1a;
                                            byte[] keyByte = DaelimKefico.RESPONSE_SEED.getMessage();
                                            keyByte[3] = (byte) ((key >> 8) & 0xff);
                                            keyByte[4] = (byte) (key & 0xff);
                                            DaelimKefico.RESPONSE_SEED.setMessage(keyByte);
                                            res = MSG_COMPLETED;
                                        }
                                    }
                                    break;
                                case RESPONSE_SEED:
                                    if (pureData[0] == (byte) 0x67 && pureData[1] == 0x02) {
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case RESET_ECU:
                                    // The reset request completes whatever the reply; 0x71 0x03
                                    // only selects the success toast over the failure toast.
                                    if (pureData[0] == (byte) 0x71 && pureData[1] == 0x03) {
                                        viewToast(getString(R.string.LEARNINGVALUE_RESET));
                                    } else {
                                        viewToast(getString(R.string.LEARNINGVALUE_UNRESET));
                                    }
                                    res = MSG_COMPLETED;
                                    break;
                                case COMM_CLOSE:
                                    // Only a reply beginning with 0x50 closes; others resend the
                                    // close request up to the error limit.
                                    if (pureData[0] == 0x50) res = MSG_COMPLETED;
                                    break;
                                default:
                                    res = MSG_COMPLETED;
                                    break;
                            }
                        }
                        timeoutCnt = 0;
                        try {
                            if (carCommDataTimerTask != null) {
                                carCommDataTimerTask.cancel();
                                carCommDataTimerTask = null;
                            }
                            if (carCommDataTimer != null) {
                                carCommDataTimer.cancel();
                                carCommDataTimer.purge();
                                carCommDataTimer = null;
                            }
                        } catch (NullPointerException e) {
                        }
                        if (res == MSG_COMPLETED) {
                            errorCnt = 0;
                            messageKeficos.poll();
                            errorLog = "";
                        } else if (res == MSG_NOT_SUPPORTED) {
                            // Not supported drops the head like a success but also shows
                            // ECU_NOT_SUPPORTED, so a run of freeze items carries on with the next
                            // one.
                            errorCnt = 0;
                            messageKeficos.poll();
                            viewToast(getString(R.string.ECU_NOT_SUPPORTED));
                            errorLog = "";
                        } else if (res == MSG_PENDING) {
                            Log.d("AAAAAAA", "MSG_PENDING_2");
                            carCommDataTimer = new Timer();
                            carCommDataTimerTask = new CarCommDataTimerTask();
                            carCommDataTimer.schedule(carCommDataTimerTask, 1000L);
                        } else {
                            if (++errorCnt > 2) {
                                clearMessage();
                                Intent intent = new Intent();
                                intent.putExtra("ERROR_LOG", errorLog);
                                setResult(RESULT_DISCONNECTED, intent);
                                finish();
                            }
                        }

                    } else {
                        // Short frames and replies with nothing queued count toward the same
                        // three-failure limit as in MODE_BOSCH.
                        if (++errorCnt > 2) {
                            clearMessage();
                            Intent intent = new Intent();
                            intent.putExtra("ERROR_LOG", errorLog);
                            setResult(RESULT_DISCONNECTED, intent);
                            finish();
                        }
                    }

                    if (res != MSG_PENDING) {
                        DaelimKefico runningMessage = messageKeficos.peek();
                        if (runningMessage != null) writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
                    }
                } else if (ecuMode == IScanG.MODE_DELPHI) {
                    // Frames are checked by header instead of a length byte: data[1] must have bit
                    // 0x80 set, data[2] and data[3] must be 0xf1 and 0x11, and the payload is
                    // everything from data[4] on.
                    DaelimDelphi lastMessage = messageDelphis.peek();
                    int res = MSG_ERROR;
                    int packetCnt = Convert.byteToShort(data, 0);
                    if ((lastMessage != null) && (data.length > 4) && (data[1] & 0x80) == 0x80 && (data[2] == (byte) 0xf1) && (data[3] == (byte) 0x11)) {
                        byte[] pureData = Arrays.copyOfRange(data, 4, data.length);
                        switch (lastMessage) {
                            case CARB_02:
                                // Each freeze item in this branch maps a 0x7f reply to
                                // MSG_NOT_SUPPORTED, and the DTC letter and digits are built as in
                                // MODE_KEFICO.
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x02) {
                                    StringBuilder dtc = new StringBuilder();
                                    switch(pureData[3] & 0xc0) {
                                        case 0x00:
                                            dtc.append("P");
                                            break;
                                        case 0x40:
                                            dtc.append("C");
                                            break;
                                        case 0x80:
                                            dtc.append("B");
                                            break;
                                        case 0xc0:
                                            dtc.append("U");
                                            break;
                                    }
                                    dtc.append(String.format("%02X", pureData[3] & 0x3f));
                                    dtc.append(String.format("%02X", pureData[4]));
                                    diagFreezeViewFragment.setDtcCode(dtc.toString());
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CARB_03:
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x03) {
                                    if ((pureData[3] & 0x01) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_1", 0, "Open loop");
                                    } else if ((pureData[3] & 0x02) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_1", 0, "Closed loop");
                                    } else if ((pureData[3] & 0x04) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_1", 0, "Open loop Drive");
                                    } else if ((pureData[3] & 0x08) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_1", 0, "Open loop Fault");
                                    } else if ((pureData[3] & 0x10) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_1", 0, "Closed loop Fault");
                                    } else {
                                        diagFreezeViewFragment.changeServiceValue("03_1", 0, "-");
                                    }
                                    if ((pureData[4] & 0x01) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_2", 0, "Open loop");
                                    } else if ((pureData[4] & 0x02) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_2", 0, "Closed loop");
                                    } else if ((pureData[4] & 0x04) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_2", 0, "Open loop Drive");
                                    } else if ((pureData[4] & 0x08) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_2", 0, "Open loop Fault");
                                    } else if ((pureData[4] & 0x10) != 0) {
                                        diagFreezeViewFragment.changeServiceValue("03_2", 0, "Closed loop Fault");
                                    } else {
                                        diagFreezeViewFragment.changeServiceValue("03_2", 0, "-");
                                    }
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CARB_04:
                                // Percent of 255, as in MODE_KEFICO: 255 gives 100.0.
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x04) {
                                    diagFreezeViewFragment.changeServiceValue("04", Convert.byteToShort(pureData, 3) * 100.0 / 255.0, "");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CARB_05:
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x05) {
                                    diagFreezeViewFragment.changeServiceValue("05", Convert.byteToShort(pureData, 3) * 1.0 - 40.0, "");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CARB_07:
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x07) {
                                    // Scaled by 100/128 around 128: a byteToShort result of 128
                                    // gives 0.0 and 255 gives about 99.2.
                                    diagFreezeViewFragment.changeServiceValue("07", Convert.byteToShort(pureData, 3) * 100.0 / 128.0 - 100.0, "");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CARB_0B:
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x0b) {
                                    diagFreezeViewFragment.changeServiceValue("0B", Convert.byteToShort(pureData, 3) * 1.0, "");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CARB_0C:
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x0c) {
                                    // Divided by 4: a shortToInt result of 3000 gives 750.0.
                                    diagFreezeViewFragment.changeServiceValue("0C", Convert.shortToInt(pureData, 3) / 4.0, "");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CARB_0D:
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x0d) {
                                    // Shown as read, with no scaling.
                                    diagFreezeViewFragment.changeServiceValue("0D", Convert.byteToShort(pureData, 3) * 1.0, "");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CARB_11:
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x11) {
                                    diagFreezeViewFragment.changeServiceValue("11", Convert.byteToShort(pureData, 3) * 100.0 / 255.0, "");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CARB_7F:
                                if (pureData[0] == 0x7f) {
                                    res = MSG_NOT_SUPPORTED;
                                } else if (pureData[0] == 0x42 && pureData[1] == 0x7f) {
                                    // The two bytes from offset 3 are shown as read.
                                    diagFreezeViewFragment.changeServiceValue("7F", Convert.shortToInt(pureData, 3), "");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case DIAG_OPEN:
                                // Session requests need 0x50 followed by the byte each case lists;
                                // any other reply is an error and the request is resent.
                                if (pureData[0] == 0x50 && pureData[1] == (byte)0x81)
                                    res = MSG_COMPLETED;
                                break;
                            case PROG_OPEN:
                                if (pureData[0] == 0x50 && pureData[1] == (byte)0x85)
                                    res = MSG_COMPLETED;
                                break;
                            case READ_DTC:
                                if (pureData[0] == 0x58) {

                                    // Three bytes per code, low byte first and status byte last;
                                    // codes whose status byte is 0 are skipped. 58 01 23 01 20
                                    // gives "P0123": the letter and first two digits come from
                                    // 0x01, the last two from 0x23.
                                    int dtcCnt = pureData[1];
                                    final CopyOnWriteArrayList<String> dtcCodes = new CopyOnWriteArrayList<String>();
                                    if (pureData.length < dtcCnt * 3 + 2)
                                        dtcCnt = (pureData.length - 2) / 3;
                                    for (int i = 2; i < (dtcCnt * 3 + 2); i += 3) {
                                        if (pureData[i+2] != 0) {
                                            StringBuilder dtc = new StringBuilder();
                                            switch(pureData[i + 1] & 0xc0) {
                                                case 0x00:
                                                    dtc.append("P");
                                                    break;
                                                case 0x40:
                                                    dtc.append("C");
                                                    break;
                                                case 0x80:
                                                    dtc.append("B");
                                                    break;
                                                case 0xc0:
                                                    dtc.append("U");
                                                    break;
                                            }
                                            dtc.append(String.format("%02X", pureData[i + 1] & 0x3f));
                                            dtc.append(String.format("%02X", pureData[i]));
                                            dtcCodes.add(dtc.toString());
                                        }
                                    }
                                    // The list goes to the screen even when every entry was
                                    // skipped, so an empty list clears the shown codes.
                                    diagDtcFragment.setDtcCodes(dtcCodes, ecuMode);
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case CLEAR_DTC:
                                // Any reply completes; 0x54 only chooses the success toast, and
                                // resumeDtc is called either way.
                                if (pureData[0] == 0x54) {
                                    viewToast(getString(R.string.DTC_ERASE_TEXT));
                                } else {
                                    viewToast(getString(R.string.DTC_ERASE_FAIL));
                                }
                                diagDtcFragment.resumeDtc();
                                res = MSG_COMPLETED;
                                break;
                            case READ_DATA:
                                final byte b = pureData[0];
                                // This reply is checked one byte later than the others, at
                                // pureData[1] and [2], while the offsets below still count from
                                // pureData[0].
                                if (pureData[1] == 0x61 && pureData[2] == 0x01) {
                                    // Item 0 is x*4.88/10000, so a shortToInt result of 1024 gives
                                    // about 0.4997; item 3 is x*156.25/10000, so 64 gives 1.0.
                                    diagServiceViewFragment.changeServiceValue("0", Convert.shortToInt(pureData, 5) * 4.88/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("1", Convert.shortToInt(pureData, 7) * 4.88/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("2", Convert.shortToInt(pureData, 9) * 0.31/10000.0, "");

                                    diagServiceViewFragment.changeServiceValue("3", Convert.shortToInt(pureData, 29) * 156.25/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("4", Convert.shortToInt(pureData, 33) * 30.52/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("5", Convert.byteToShort(pureData, 37) * 1.0, "");
                                    // Items 6 and 19 are divided by 4, so 3200 gives 800.0; items
                                    // 7 to 9 are shown as read.
                                    diagServiceViewFragment.changeServiceValue("6", Convert.shortToInt(pureData, 40) / 4.0, "");
                                    diagServiceViewFragment.changeServiceValue("7", Convert.shortToInt(pureData, 44) * 1.0, "");
                                    diagServiceViewFragment.changeServiceValue("8", Convert.shortToInt(pureData, 46) * 1.0, "");
                                    diagServiceViewFragment.changeServiceValue("9", Convert.shortToInt(pureData, 48) * 1.0, "");
                                    // Items 10, 11, 14 and 15 read their two bytes with
                                    // getSignedShort instead of shortToInt, then scale by
                                    // 78.13/10000.
                                    diagServiceViewFragment.changeServiceValue("10", Convert.getSignedShort(pureData, 50) * 78.13/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("11", Convert.getSignedShort(pureData, 52) * 78.13/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("12", Convert.shortToInt(pureData, 56) * 156.25/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("13", Convert.shortToInt(pureData, 69) * 39.06/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("14", Convert.getSignedShort(pureData, 71) * 78.13/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("15", Convert.getSignedShort(pureData, 77) * 78.13/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("16", Convert.shortToInt(pureData, 79) * 4.88/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("17", Convert.shortToInt(pureData, 81) * 39.06/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("18", Convert.shortToInt(pureData, 89) * 156.25/10000.0, "");
                                    diagServiceViewFragment.changeServiceValue("19", Convert.shortToInt(pureData, 91) / 4.0, "");
                                    diagServiceViewFragment.changeServiceValue("20", Convert.shortToInt(pureData, 93) * 30.52/10000.0, "");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case ACT_DWELL_TIME:
                                // The positive reply is 0x70 followed by the actuator id byte from
                                // onRequestActuatorList; the request completes either way and only
                                // the toast and setFail differ.
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x80)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_SPARK_ADVANCE:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x81)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_MAP_READ_ANGLE:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x82)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_DESIRED_IDLE:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x83)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_AIR_FUEL_RATIO:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x84)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_EFF_CYLINDER1:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x85)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_EFF_CYLINDER2:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x86)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_IDLE_AIR_CONTROL:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x87)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_FUEL_PUMP_DUTY_CYCLE:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x88)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_DESIRED_TPS:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x89)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_DESIRED_ENGINE_SPEED:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x8a)) {
                                    viewToast(getString(R.string.ACT_START_TEXT));
                                } else {
                                    viewToast(getString(R.string.ACT_FAIL_TEXT));
                                    diagActuatorRunFragment.setFail();
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_DWELL_TIME_S:
                                // Stop requests complete on any well-formed reply; the test has an
                                // empty body, so the reply content has no effect and no toast is
                                // shown.
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x80)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_SPARK_ADVANCE_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x81)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_MAP_READ_ANGLE_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x82)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_DESIRED_IDLE_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x83)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_AIR_FUEL_RATIO_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x84)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_EFF_CYLINDER1_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x85)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_EFF_CYLINDER2_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x86)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_IDLE_AIR_CONTROL_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x87)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_FUEL_PUMP_DUTY_CYCLE_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x88)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_DESIRED_TPS_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x89)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case ACT_DESIRED_ENGINE_SPEED_S:
                                if ((pureData[0] == (byte)0x70) && (pureData[1] == (byte)0x8a)) {
                                }
                                res = MSG_COMPLETED;
                                break;
                            case READ_END_MODEL:
                                if (pureData[0] == 0x61 && pureData[1] == 0x03) {
                                    if (diagSystemFragment != null){
                                        // Bytes 2 to 5 are read in ByteBuffer's default big-endian
                                        // order and masked to an unsigned value, so FF FF FF FF
                                        // shows 4294967295 instead of -1.
                                        final long endModelVal = ByteBuffer.wrap(Arrays.copyOfRange(pureData, 2, 6)).getInt() & 0xFFFFFFFFL;
                                        diagSystemFragment.setLine1("End model P/N", String.format("%d", endModelVal));
                                    }
                                    res = MSG_COMPLETED;
                                } else if (pureData[0] == (byte)0x7f) {
                                    if (diagSystemFragment != null) diagSystemFragment.setLine1("End model P/N", "-");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case READ_BASE_MODEL:
                                if (pureData[0] == 0x61 && pureData[1] == 0x04) {
                                    if (diagSystemFragment != null){
                                        final long baseModelVal = ByteBuffer.wrap(Arrays.copyOfRange(pureData, 2, 6)).getInt() & 0xFFFFFFFFL;
                                        diagSystemFragment.setLine2("Base model P/N", String.format("%d", baseModelVal));
                                    }
                                    res = MSG_COMPLETED;
                                } else if (pureData[0] == (byte)0x7f) {
                                    if (diagSystemFragment != null) diagSystemFragment.setLine2("Base model P/N", "-");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case READ_MANUFACTURE_ENABLE_CNT:
                                // The counter is byte 2 read unsigned, so 0xFF shows 255.
                                if (pureData[0] == 0x61 && pureData[1] == (byte)0xa0) {
                                    if (diagSystemFragment != null){
                                        diagSystemFragment.setLine3("Manufacture enable counter", String.format("%d", pureData[2] & 0xff));
                                    }
                                    res = MSG_COMPLETED;
                                } else if (pureData[0] == (byte)0x7f) {
                                    if (diagSystemFragment != null) diagSystemFragment.setLine3("Manufacture enable counter", "-");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case READ_CALI_ID:
                                if (pureData[0] == 0x63) {
                                    // The text runs from byte 1 up to, but not including, the last
                                    // payload byte.
                                    if (diagSystemFragment != null)
                                        diagSystemFragment.setLine4("Calibration ID", new String(Arrays.copyOfRange(pureData, 1, pureData.length - 1)));
                                    res = MSG_COMPLETED;
                                } else if (pureData[0] == (byte)0x7f) {
                                    if (diagSystemFragment != null) diagSystemFragment.setLine4("Calibration ID", "-");
                                    res = MSG_COMPLETED;
                                }
                                break;
                            case RESET_ECU:
                                // The reset request completes whatever the reply; 0x70 0x8b only
                                // selects the success toast.
                                if (pureData[0] == (byte) 0x70 && pureData[1] == (byte)0x8b) {
                                    viewToast(getString(R.string.LEARNINGVALUE_RESET));
                                } else {
                                    viewToast(getString(R.string.LEARNINGVALUE_UNRESET));
                                }
                                res = MSG_COMPLETED;
                                break;
                            case COMM_CLOSE:
                                // Only a reply beginning with 0x50 closes; others resend the close
                                // request.
                                if (pureData[0] == 0x50) res = MSG_COMPLETED;
                                break;
                            default:
                                res = MSG_COMPLETED;
                                break;
                        }
                        timeoutCnt = 0;
                        try {
                            if (carCommDataTimerTask != null) {
                                carCommDataTimerTask.cancel();
                                carCommDataTimerTask = null;
                            }
                            if (carCommDataTimer != null) {
                                carCommDataTimer.cancel();
                                carCommDataTimer.purge();
                                carCommDataTimer = null;
                            }
                        } catch (NullPointerException e) {
                        }
                        // Success drops the head and the trace; a pending result arms the
                        // one-second resend; a third failure in a row clears the queues and ends
                        // the session.
                        if (res == MSG_COMPLETED) {
                            errorCnt = 0;
                            messageDelphis.poll();
                            errorLog = "";
                        } else if (res == MSG_PENDING) {
                            carCommDataTimer = new Timer();
                            carCommDataTimerTask = new CarCommDataTimerTask();
                            carCommDataTimer.schedule(carCommDataTimerTask, 1000L);
                        } else if (res == MSG_NOT_SUPPORTED) {
                            // Not supported here ends the whole operation: the queues are cleared,
                            // the back stack is popped and the mode's start fragment is put back.
                            // In this branch ecuMode is MODE_DELPHI, so the final else arm placing
                            // DiagFragment is the one taken.
                            errorCnt = 0;
                            messageDelphis.poll();
                            errorLog = "";
                            Log.d("aaaaaaaaaaaaaa", "MSG_NOT_SUPPORTED");
                            // The toast is posted to the main thread with the application context.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.ECU_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
                                }
                            });
                            clearMessage();
                            while(fragmentManager.getBackStackEntryCount() > 0) fragmentManager.popBackStack();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            if (ecuMode == IScanG.MODE_BOSCH) {
                                fragmentTransaction.replace(R.id.mainFrame, new DiagAbsFragment());
                            } else if (ecuMode == IScanG.MODE_KEHIN){
                                fragmentTransaction.replace(R.id.mainFrame, new DiagKehinFragment());
                            } else {
                                fragmentTransaction.replace(R.id.mainFrame, new DiagFragment());
                            }
                            fragmentTransaction.commit();
                        } else {
                            if (++errorCnt > 2) {
                                clearMessage();
                                Intent intent = new Intent();
                                intent.putExtra("ERROR_LOG", errorLog);
                                setResult(RESULT_DISCONNECTED, intent);
                                finish();
                            }
                        }
                    } else {
                        // Frames failing the header test, or replies with nothing queued, count
                        // toward the same three-failure limit.
                        if (++errorCnt > 2) {
                            clearMessage();
                            Intent intent = new Intent();
                            intent.putExtra("ERROR_LOG", errorLog);
                            setResult(RESULT_DISCONNECTED, intent);
                            finish();
                        }
                    }
                    // The head is sent after every reply in this mode, so after an error the same
                    // request goes out again at once.
                    DaelimDelphi runningMessage = messageDelphis.peek();
                    if (runningMessage != null) writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
                } else if (ecuMode == IScanG.MODE_KEHIN) {
                    // Replies may hold several packets; data[0] is read as the packet count, and
                    // the header test looks at bytes 1 to 3, the start of the first packet.
                    DaelimKehin lastMessage = messageKehins.peek();
                    int res = MSG_ERROR;
                    int packetCnt = Convert.byteToShort(data, 0);
                    if ((lastMessage != null) && (data.length > 3) && (data[1] & 0x80) == 0x80 && (data[2] == (byte) 0xf1) && (data[3] == (byte) 0x12)) {
                        // Split the buffer into packets and find the first one that is not a "response pending" reply
                        int dataIdx = 1;
                        // Index of the first packet that is a real answer; -1 until one is found.
                        int msgStartIdx = -1;
                        byte[][] pureData = new byte[packetCnt][];
                        int i;
                        for (i = 0; i < packetCnt && dataIdx + 3 < data.length; i++) {
                            // Each packet is a length byte whose low 7 bits give the payload size,
                            // two header bytes, the payload and one trailing byte, so the next
                            // packet starts packetLen + 4 later. Example after the count byte: 83
                            // f1 12 7f 01 78 xx, then 83 f1 12 41 05 7b yy.
                            int packetLen = Convert.byteToShort(data, dataIdx) & 0x7f;
                            Log.d("aaaaaaaaaaa", String.format("Pure data [%d] / dataIndex %d / packetLength %d", i, dataIdx + 3, packetLen));
                            // The first packet that is not a 0x7f ... 0x78 reply becomes
                            // msgStartIdx; a 0x7f packet with no third byte, or with another third
                            // byte, also counts as the answer. In the example the first payload 7f
                            // 01 78 is skipped and msgStartIdx becomes 1, at 41 05 7b.
                            if (msgStartIdx == -1 && ((data[dataIdx+3] != 0x7f) || ((data[dataIdx+3] == 0x7f) && (dataIdx + 5 >= data.length || data[dataIdx+5] != 0x78)))) msgStartIdx = i;
                            pureData[i] = Arrays.copyOfRange(data, dataIdx + 3, dataIdx + 3 + packetLen);
                            dataIdx += packetLen + 4;
                            // When the data is used up, the packet just read is counted and the
                            // loop stops, so packetCnt below is the number of packets actually
                            // filled, here 2.
                            if (data.length <= dataIdx) {i++; break;}
                        }
                        packetCnt = i;
                        Log.d("aaaaaaaaaaa", "packetStartIdx : " + msgStartIdx);
                        // Answers are matched against the head request; with no answer packet, a
                        // non-empty reply is treated as pending.
                        if (msgStartIdx != -1) {
                            {
                                Log.d("aaaaaaaaaaa", lastMessage.name());
                            }
                            switch (lastMessage) {
                                case DIAG_OPEN:
                                    // Both session requests accept the same three-byte reply c1 e9
                                    // 8f.
                                    if (pureData[msgStartIdx][0] == (byte)0xc1 && pureData[msgStartIdx][1] == (byte)0xe9 && pureData[msgStartIdx][2] == (byte)0x8f)
                                        res = MSG_COMPLETED;
                                    break;
                                case PROG_OPEN:
                                    if (pureData[msgStartIdx][0] == (byte)0xc1 && pureData[msgStartIdx][1] == (byte)0xe9 && pureData[msgStartIdx][2] == (byte)0x8f)
                                        res = MSG_COMPLETED;
                                    break;
                                case READ_DTC:
                                    final CopyOnWriteArrayList<String> dtcCodes = new CopyOnWriteArrayList<String>();
                                    boolean isdata = false;
                                    // Every packet from msgStartIdx that starts with 0x43 adds up
                                    // to three codes from byte pairs 1-2, 3-4 and 5-6, and a pair
                                    // of two zero bytes is an empty slot. 43 01 23 00 00 00 00
                                    // gives "P0123".
                                    for (int j = msgStartIdx; j < packetCnt; j++) {
                                        if (pureData[j][0] == 0x43) {
                                            isdata = true;
                                            for (i = 1; i < 7; i += 2) {
                                                if (pureData[j][i] != 0 || pureData[j][i + 1] != 0) {
                                                    StringBuilder dtc = new StringBuilder();
                                                    switch(pureData[j][i] & 0xc0) {
                                                        case 0x00:
                                                            dtc.append("P");
                                                            break;
                                                        case 0x40:
                                                            dtc.append("C");
                                                            break;
                                                        case 0x80:
                                                            dtc.append("B");
                                                            break;
                                                        case 0xc0:
                                                            dtc.append("U");
                                                            break;
                                                    }
                                                    dtc.append(String.format("%02X", pureData[j][i] & 0x3f));
                                                    dtc.append(String.format("%02X", pureData[j][i + 1]));
                                                    Log.d("aaaaaaaaaaaac", dtc.toString());
                                                    dtcCodes.add(dtc.toString());
                                                }
                                            }
                                        }
                                    }
                                    // The request completes as soon as one 0x43 packet came, even
                                    // with no codes in it, so an empty list still reaches the
                                    // screen; with none, it stays an error.
                                    if (isdata) {
                                        diagDtcFragment.setDtcCodes(dtcCodes, ecuMode);
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CLEAR_DTC:
                                    // Any answer completes; 0x44 only selects the success toast,
                                    // and resumeDtc is called either way.
                                    if (pureData[msgStartIdx][0] == 0x44) {
                                        viewToast(getString(R.string.DTC_ERASE_TEXT));
                                    } else {
                                        viewToast(getString(R.string.DTC_ERASE_FAIL));
                                    }
                                    diagDtcFragment.resumeDtc();
                                    res = MSG_COMPLETED;
                                    break;
                                case COMM_CLOSE:
                                    if (pureData[msgStartIdx][0] == (byte)0xc2) res = MSG_COMPLETED;
                                    break;
                                case READ_DATA_03:
                                    // Live values are 0x41 followed by the item number, with the
                                    // value from byte 2; the freeze cases below are 0x42, with the
                                    // value from byte 3. The status texts follow the same bit
                                    // order as the other freeze decoders.
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 3) {
                                        if ((pureData[msgStartIdx][2] & 0x01 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_1", 0, "Open loop");
                                        } else if ((pureData[msgStartIdx][2] & 0x02 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_1", 0, "Closed loop");
                                        } else if ((pureData[msgStartIdx][2] & 0x04 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_1", 0, "Open loop Drive");
                                        } else if ((pureData[msgStartIdx][2] & 0x08 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_1", 0, "Open loop Fault");
                                        } else if ((pureData[msgStartIdx][2] & 0x10 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_1", 0, "Closed loop Fault");
                                        } else {
                                            diagServiceViewFragment.changeServiceValue("03_1", 0, "-");
                                        }
                                        if ((pureData[msgStartIdx][3] & 0x01 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_2", 0, "Open loop");
                                        } else if ((pureData[msgStartIdx][3] & 0x02 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_2", 0, "Closed loop");
                                        } else if ((pureData[msgStartIdx][3] & 0x04 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_2", 0, "Open loop Drive");
                                        } else if ((pureData[msgStartIdx][3] & 0x08 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_2", 0, "Open loop Fault");
                                        } else if ((pureData[msgStartIdx][3] & 0x10 ) != 0) {
                                            diagServiceViewFragment.changeServiceValue("03_2", 0, "Closed loop Fault");
                                        } else {
                                            diagServiceViewFragment.changeServiceValue("03_2", 0, "-");
                                        }
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_DATA_04:
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 4) {
                                        // Percent of 255: a byteToShort result of 255 gives 100.0.
                                        diagServiceViewFragment.changeServiceValue("04", Convert.byteToShort(pureData[msgStartIdx], 2) * 100.0 / 255.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_DATA_05:
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 5) {
                                        // Offset of 40: 130 gives 90.0.
                                        diagServiceViewFragment.changeServiceValue("05", Convert.byteToShort(pureData[msgStartIdx], 2) * 1.0 - 40.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_DATA_06:
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 6) {
                                        // Scaled by 100/128 around 128: 128 gives 0.0 and 64 gives
                                        // -50.0.
                                        diagServiceViewFragment.changeServiceValue("06", Convert.byteToShort(pureData[msgStartIdx], 2) * 100.0 / 128.0 - 100.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_DATA_07:
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 7) {
                                        diagServiceViewFragment.changeServiceValue("07", Convert.byteToShort(pureData[msgStartIdx], 2) * 100.0 / 128.0 - 100.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_DATA_0C:
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 12) {
                                        // Divided by 4: a shortToInt result of 4000 gives 1000.0.
                                        diagServiceViewFragment.changeServiceValue("0C", Convert.shortToInt(pureData[msgStartIdx], 2)/4.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_DATA_0E:
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 14) {
                                        // Scaled by 156.25/10000: a byteToShort result of 64 gives
                                        // 1.0.
                                        diagServiceViewFragment.changeServiceValue("0E", Convert.byteToShort(pureData[msgStartIdx], 2)*156.25/10000.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_DATA_0F:
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 15) {
                                        diagServiceViewFragment.changeServiceValue("0F", Convert.byteToShort(pureData[msgStartIdx], 2) * 1.0 - 40.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_DATA_11:
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 17) {
                                        diagServiceViewFragment.changeServiceValue("11", Convert.byteToShort(pureData[msgStartIdx], 2)*100.0/255.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case READ_DATA_4D:
                                    if (pureData[msgStartIdx][0] == 0x41 && pureData[msgStartIdx][1] == 77) {
                                        // The two bytes from offset 2 are shown as read.
                                        diagServiceViewFragment.changeServiceValue("4D", Convert.shortToInt(pureData[msgStartIdx], 2), "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_02:
                                    // Only a 0x42 0x02 answer completes; unlike MODE_KEFICO there
                                    // is no empty-code fallback, so any other answer is resent.
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 0x02) {
                                        StringBuilder dtc = new StringBuilder();
                                        switch(pureData[msgStartIdx][3] & 0xc0) {
                                            case 0x00:
                                                dtc.append("P");
                                                break;
                                            case 0x40:
                                                dtc.append("C");
                                                break;
                                            case 0x80:
                                                dtc.append("B");
                                                break;
                                            case 0xc0:
                                                dtc.append("U");
                                                break;
                                        }
                                        dtc.append(String.format("%02X", pureData[msgStartIdx][3] & 0x3f));
                                        dtc.append(String.format("%02X", pureData[msgStartIdx][4]));
                                        diagFreezeViewFragment.setDtcCode(dtc.toString());
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_03:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 3) {
                                        if ((pureData[msgStartIdx][3] & 0x01 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0,"Open loop");
                                        } else if ((pureData[msgStartIdx][3] & 0x02 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "Closed loop");
                                        } else if ((pureData[msgStartIdx][3] & 0x04 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "Open loop Drive");
                                        } else if ((pureData[msgStartIdx][3] & 0x08 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "Open loop Fault");
                                        } else if ((pureData[msgStartIdx][3] & 0x10 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "Closed loop Fault");
                                        } else {
                                            diagFreezeViewFragment.changeServiceValue("03_1", 0, "-");
                                        }
                                        if ((pureData[msgStartIdx][4] & 0x01 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Open loop");
                                        } else if ((pureData[msgStartIdx][4] & 0x02 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Closed loop");
                                        } else if ((pureData[msgStartIdx][4] & 0x04 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Open loop Drive");
                                        } else if ((pureData[msgStartIdx][4] & 0x08 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Open loop Fault");
                                        } else if ((pureData[msgStartIdx][4] & 0x10 ) != 0) {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "Closed loop Fault");
                                        } else {
                                            diagFreezeViewFragment.changeServiceValue("03_2", 0, "-");
                                        }
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_04:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 4) {
                                        // Same scaling as the matching live values, read one byte
                                        // later at offset 3.
                                        diagFreezeViewFragment.changeServiceValue("04", Convert.byteToShort(pureData[msgStartIdx], 3) * 100.0 / 255.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_05:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 5) {
                                        diagFreezeViewFragment.changeServiceValue("05", Convert.byteToShort(pureData[msgStartIdx], 3) * 1.0 - 40.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_06:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 6) {
                                        diagFreezeViewFragment.changeServiceValue("06", Convert.byteToShort(pureData[msgStartIdx], 3) * 100.0 / 128.0 - 100.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_07:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 7) {
                                        diagFreezeViewFragment.changeServiceValue("07", Convert.byteToShort(pureData[msgStartIdx], 3) * 100.0 / 128.0 - 100.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_0C:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 12) {
                                        diagFreezeViewFragment.changeServiceValue("0C", Convert.shortToInt(pureData[msgStartIdx], 3)/4.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_0D:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 13) {
                                        diagFreezeViewFragment.changeServiceValue("0D", Convert.byteToShort(pureData[msgStartIdx], 3) * 1.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_0E:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 14) {
                                        diagFreezeViewFragment.changeServiceValue("0E", Convert.byteToShort(pureData[msgStartIdx], 3)*156.25/10000.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_0F:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 15) {
                                        diagFreezeViewFragment.changeServiceValue("0F", Convert.byteToShort(pureData[msgStartIdx], 3) * 1.0 - 40.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                case CARB_11:
                                    if (pureData[msgStartIdx][0] == 0x42 && pureData[msgStartIdx][1] == 17) {
                                        diagFreezeViewFragment.changeServiceValue("11", Convert.byteToShort(pureData[msgStartIdx], 3) * 100.0 / 255.0, "");
                                        res = MSG_COMPLETED;
                                    }
                                    break;
                                default:
                                    res = MSG_COMPLETED;
                                    break;
                            }
                        } else if (packetCnt > 0) {
                            // Every packet was a "response pending" reply: wait for the answer
                            res = MSG_PENDING;
                        }
                        // Success drops the head and the trace, then stops the retry timer and
                        // resets timeoutCnt; on the error path below timeoutCnt is left as it is,
                        // and the resend further down arms a fresh timer.
                        if (res == MSG_COMPLETED) {
                            errorCnt = 0;
                            messageKehins.poll();
                            Log.d("AAAAAA", "MSG_COMPLETED~~");
                            errorLog = "";
                            timeoutCnt = 0;
                            try {
                                if (carCommDataTimerTask != null) {
                                    carCommDataTimerTask.cancel();
                                    carCommDataTimerTask = null;
                                }
                                if (carCommDataTimer != null) {
                                    carCommDataTimer.cancel();
                                    carCommDataTimer.purge();
                                    carCommDataTimer = null;
                                }
                            } catch (NullPointerException e) {
                            }
                        } else if (res == MSG_PENDING) {
                            // A pending answer resets the budget and replaces the timer, so the
                            // head is resent one second later unless the real answer arrives
                            // first.
                            timeoutCnt = 0;
                            try {
                                if (carCommDataTimerTask != null) {
                                    carCommDataTimerTask.cancel();
                                    carCommDataTimerTask = null;
                                }
                                if (carCommDataTimer != null) {
                                    carCommDataTimer.cancel();
                                    carCommDataTimer.purge();
                                    carCommDataTimer = null;
                                }
                            } catch (NullPointerException e) {
                            }
                            carCommDataTimer = new Timer();
                            carCommDataTimerTask = new CarCommDataTimerTask();
                            carCommDataTimer.schedule(carCommDataTimerTask, 1000L);
                        } else {
                            // The third failure in a row clears the queues and ends the session
                            // with the trace.
                            if (++errorCnt > 2) {
                                clearMessage();
                                Intent intent = new Intent();
                                intent.putExtra("ERROR_LOG", errorLog);
                                Log.d("AAAAAAAAAAAAAAA", "CCCCCCCCCCCCCC");
                                setResult(RESULT_DISCONNECTED, intent);
                                finish();
                            }
                        }

                    } else {
                        // Frames failing the header test, or replies with nothing queued, count
                        // toward the same limit.
                        if (++errorCnt > 2) {
                            clearMessage();
                            Intent intent = new Intent();
                            intent.putExtra("ERROR_LOG", errorLog);
                            Log.d("AAAAAAAAAAAAAAA", "DDDDDDDDDDDDDDD");
                            setResult(RESULT_DISCONNECTED, intent);
                            finish();
                        }
                    }
                    // Send the next or the same request unless a pending answer is being waited
                    // on.
                    DaelimKehin runningMessage = messageKehins.peek();
                    if (runningMessage != null && res != MSG_PENDING) {
                        Log.d("aaaaaaaaaaaa", "messageKehins " + messageKehins.size());
                        writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
                    }
                }
            } else if ((command == 0x7f) && (resultCode == IScanG.COMMAND_TX_RX_PARAM_SET)) {
                if (++errorCnt > 2) {
                    clearMessage();
                    Intent intent = new Intent();
                    intent.putExtra("ERROR_LOG", errorLog);
                    Log.d("AAAAAAAAAAAAAAA", "EEEEEEEEEEEEEEEEEE");
                    setResult(RESULT_DISCONNECTED, intent);
                    finish();
                } else {
                    if (ecuMode == IScanG.MODE_KEFICO) {
                        DaelimKefico runningMessage = messageKeficos.peek();
                        if (runningMessage != null) writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
                    } else if (ecuMode == IScanG.MODE_DELPHI) {
                        DaelimDelphi runningMessage = messageDelphis.peek();
                        if (runningMessage != null) writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
                    } else if (ecuMode == IScanG.MODE_KEHIN) {
                        DaelimKehin runningMessage = messageKehins.peek();
                        if (runningMessage != null) writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
                    } else if (ecuMode == IScanG.MODE_BOSCH) {
                        DaelimBosch runningMessage = messageBosches.peek();
                        if (runningMessage != null) writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
                    }
                }
            }
            // Every reply, decoded or not, is passed on to the base callbacks last.
            super.onResult(command, resultCode, data);
            }
        }
    };

    /**
     * Stops the retry timer and empties all four queues, so nothing is resent and the next
     * addMessage starts a fresh send. A reply still on its way afterwards finds no head in
     * onResult and counts toward errorCnt.
     */
    private void clearMessage() {
        try {
            if (carCommDataTimerTask != null) {
                carCommDataTimerTask.cancel();
                carCommDataTimerTask = null;
            }
            if (carCommDataTimer != null) {
                carCommDataTimer.cancel();
                carCommDataTimer.purge();
                carCommDataTimer = null;
            }
        } catch (NullPointerException e) {
        }
        messageKeficos.clear();
        messageDelphis.clear();
        messageBosches.clear();
        messageKehins.clear();
    }
    
    /**
     * Queues a request and sends it at once only when it became the sole entry; otherwise onResult
     * sends it after the entries before it complete. onRequestFreezeValues in MODE_KEFICO queues
     * nine items, and only CARB_02 goes out immediately. The method lock is the activity, the same
     * one onResult takes.
     */
    private synchronized void addMessage(DaelimBosch message) {
        messageBosches.offer(message);
        if (messageBosches.size() == 1) {
            DaelimBosch runningMessage = messageBosches.peek();
            writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
        }
    }

    /**
     * Same as the DaelimBosch overload, for the DaelimKefico queue.
     */
    private synchronized void addMessage(DaelimKefico message) {
        messageKeficos.offer(message);
        if (messageKeficos.size() == 1) {
            DaelimKefico runningMessage = messageKeficos.peek();
            writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
        }
    }

    /**
     * Same as the DaelimBosch overload, for the DaelimDelphi queue.
     */
    private synchronized void addMessage(DaelimDelphi message) {
        messageDelphis.offer(message);
        if (messageDelphis.size() == 1) {
            DaelimDelphi runningMessage = messageDelphis.peek();
            writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
        }
    }

    /**
     * Same as the DaelimBosch overload, for the DaelimKehin queue.
     */
    private synchronized void addMessage(DaelimKehin message) {
        messageKehins.offer(message);
        if (messageKehins.size() == 1) {
            DaelimKehin runningMessage = messageKehins.peek();
            writeCarCommData(runningMessage.getRxTiming(), runningMessage.getMessage());
        }
    }

    /**
     * Sends one request through IScanG, logs it as a "Tx <" line and re-arms the one-second retry
     * timer. In this class every send, first try or retry, goes through here, so each one restarts
     * the wait; the timer task calls back here to resend.
     */
    private synchronized void writeCarCommData(int timing, byte[] data) {
        iScanG.writeCarCommData(timing, data, ecuMode);
        StringBuilder buffer = new StringBuilder(data.length*3);
        for(byte byt : data) buffer.append(String.format("%02x ",byt));
        errorLog = errorLog + "Tx < " + buffer.toString() + "\n";
        try {
            if (carCommDataTimerTask != null) {
                carCommDataTimerTask.cancel();
                carCommDataTimerTask = null;
            }
            if (carCommDataTimer != null) {
                carCommDataTimer.cancel();
                carCommDataTimer.purge();
                carCommDataTimer = null;
            }
        } catch (NullPointerException e) {
        }
        // A fresh Timer each time, because a cancelled java.util.Timer throws
        // IllegalStateException on schedule.
        carCommDataTimer = new Timer();
        carCommDataTimerTask = new CarCommDataTimerTask();
        carCommDataTimer.schedule(carCommDataTimerTask, 1000L);
    }

    /**
     * Applies the saved language before inflating the layout so the views get its strings, then
     * reads the session parameters and places the start fragment for ecuMode; the connection
     * itself starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppConf holds LANGUAGE and LANGUAGE_NAME; without them the app runs in "ko".
        SharedPreferences prefs = getSharedPreferences("AppConf", MODE_PRIVATE);
        languageName = prefs.getString("LANGUAGE_NAME", "한국어");
        language = prefs.getString("LANGUAGE", "ko");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_diag);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_diag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Default result; the disconnect and timeout paths overwrite it with RESULT_DISCONNECTED
        // or COM_DISCONNECT before finishing.
        setResult(RESULT_OK);
        fragmentManager = getSupportFragmentManager();
        // After a recreation the values come from onSaveInstanceState; otherwise from the
        // launching Intent, with MODE_KEFICO when no ECU type is given.
        if (savedInstanceState != null) {
            model = savedInstanceState.getString(PARAM_MODEL);
            devName = savedInstanceState.getString(PARAM_DEV_NAME);
            devAddr = savedInstanceState.getString(PARAM_DEV_ADDR);
            ecuMode = savedInstanceState.getInt(PARAM_ECU_TYPE);
        } else {
            Intent intent = getIntent();
            model = intent.getStringExtra(PARAM_MODEL);
            devName = intent.getStringExtra(PARAM_DEV_NAME);
            devAddr = intent.getStringExtra(PARAM_DEV_ADDR);
            ecuMode = intent.getIntExtra(PARAM_ECU_TYPE, IScanG.MODE_KEFICO);
        }

        // The start fragment is DiagAbsFragment for MODE_BOSCH, DiagKehinFragment for MODE_KEHIN
        // and DiagFragment for any other mode. It is not on the back stack, so the screens
        // changeSubScreen pushes pop back to it.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (ecuMode == IScanG.MODE_BOSCH) {
            fragmentTransaction.replace(R.id.mainFrame, new DiagAbsFragment());
        } else if (ecuMode == IScanG.MODE_KEHIN){
            fragmentTransaction.replace(R.id.mainFrame, new DiagKehinFragment());
        } else {
            fragmentTransaction.replace(R.id.mainFrame, new DiagFragment());
        }
        fragmentTransaction.commit();
        // The toggle links the toolbar's home button to the drawer; syncState sets its icon to the
        // drawer's current state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }


    /**
     * Stores the four values that onCreate reads back when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        outState.putString(PARAM_MODEL, model);
        outState.putString(PARAM_DEV_NAME, devName);
        outState.putString(PARAM_DEV_ADDR, devAddr);
        outState.putInt(PARAM_ECU_TYPE, ecuMode);
    }

    /**
     * A back press first closes an open drawer; otherwise pending requests and the retry timer are
     * dropped before the fragment back stack pops or the activity finishes, so no request of the
     * old screen is resent.
     */
    @Override
    public void onBackPressed() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            clearMessage();
            super.onBackPressed();
        }
    }

    /**
     * Can be called from onResult; runOnUiThread shows the toast on the main thread, posting it
     * when the caller is on another thread.
     */
    private void viewToast(final String msg) {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(DiagActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Starts the connection each time the activity comes to the foreground: IScanG is built once
     * with ecuMode and the callbacks, initialize must succeed or the activity finishes, and
     * connect(devAddr) leads to onConnectDevice and then onReadyCommand.
     */
    @Override
    protected void onResume() {
        super.onResume();
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
        if (iScanG == null) iScanG = new IScanG(this, ecuMode, iScanGCallbacks);
        if (!iScanG.initialize()) {
            finish();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getText(R.string.Connection));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set before connect so a disconnect during the attempt ends with COM_DISCONNECT instead
        // of RESULT_DISCONNECTED.
        btConnStatus = BT_CONNECTING;
        iScanG.connect(devAddr);
    }

    /**
     * Undoes onResume: stops the retry timer, dismisses the dialog, then disconnects and closes
     * IScanG; the queues are left as they are.
     */
    @Override
    protected void onPause() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
        try {
            if (carCommDataTimerTask != null) {
                carCommDataTimerTask.cancel();
                carCommDataTimerTask = null;
            }
            if (carCommDataTimer != null) {
                carCommDataTimer.cancel();
                carCommDataTimer.purge();
                carCommDataTimer = null;
            }
        } catch (NullPointerException e) {
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        iScanG.disconnect();
        iScanG.close();
        super.onPause();
    }

    /**
     * A drawer choice always starts from the start fragment: pending requests are dropped and the
     * back stack is popped synchronously before the chosen screen is pushed, and unlisted items
     * fall back to the DTC screen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
        clearMessage();
        int id = item.getItemId();
        while(fragmentManager.getBackStackEntryCount() > 0) fragmentManager.popBackStackImmediate();

        // Map drawer items to the sub screen indexes used by changeSubScreen
        switch (id) {
            case R.id.nav_dtc:
                id = DiagContent.DIAG_DTC;
                break;
            case R.id.nav_freeze:
                id = DiagContent.DIAG_FREEZE;
                break;
            case R.id.nav_service:
                id = DiagContent.DIAG_SERVICE;
                break;
            case R.id.nav_actuator:
                id = DiagContent.DIAG_ACTUATOR;
                break;
            case R.id.nav_system:
                id = DiagContent.DIAG_SYSTEM;
                break;
            case R.id.nav_ecureset:
                id = DiagContent.DIAG_ECURESET;
                break;
            default:
                id = DiagContent.DIAG_DTC;
                break;
        }
        changeSubScreen(id);

        // The drawer is closed after the new screen has been committed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Menu taps on the start fragment pass their DiagContent id straight to changeSubScreen.
     */
    @Override
    public void onListFragmentInteraction(MenuItemRecyclerViewAdapter.MenuItem item) {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
        changeSubScreen(item.id);
    }

    /**
     * Lets a fragment drop every pending request and stop the retry timer.
     */
    @Override
    public void onClearCommand() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
        clearMessage();
    }

    /**
     * Pushes the screen for a DiagContent id onto the back stack and keeps its instance in the
     * matching field for onResult. Combinations the mode lacks only show ECU_NOT_SUPPORTED: freeze
     * data in MODE_BOSCH, actuators and system info in MODE_KEHIN, ECU reset in MODE_BOSCH and
     * MODE_KEHIN.
     */
    private void changeSubScreen(int id) {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
        // Requests queued for the previous screen are dropped so none of them is sent after the
        // switch.
        clearMessage();
        switch(id) {
            case DiagContent.DIAG_DTC:
                menuStatus = MENU_DTC;
                diagDtcFragment = DiagDtcFragment.newInstance();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.mainFrame, diagDtcFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case DiagContent.DIAG_FREEZE:
                if (ecuMode == IScanG.MODE_BOSCH) {
                    Toast.makeText(this, R.string.ECU_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
                } else {
                    menuStatus = MENU_FREEZE;
                    // The freeze screen is built with ecuMode; onRequestFreezeValues queues the
                    // matching item requests for that mode.
                    diagFreezeViewFragment = DiagFreezeViewFragment.newInstance(ecuMode);
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.mainFrame, diagFreezeViewFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;
            case DiagContent.DIAG_SERVICE:
                menuStatus = MENU_SERVICE;
                diagServiceFragment = DiagServiceFragment.newInstance();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.mainFrame, diagServiceFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case DiagContent.DIAG_ACTUATOR:
                if (ecuMode == IScanG.MODE_KEHIN) {
                    Toast.makeText(this, R.string.ECU_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
                } else {
                    menuStatus = MENU_ACTUATOR;
                    diagActuatorFragment = DiagActuatorFragment.newInstance();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.mainFrame, diagActuatorFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
                break;
            case DiagContent.DIAG_SYSTEM:
                if (ecuMode == IScanG.MODE_KEHIN) {
                    Toast.makeText(this, R.string.ECU_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
                } else {
                    menuStatus = MENU_SYSTEM;
                    diagSystemFragment = DiagSystemFragment.newInstance();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.mainFrame, diagSystemFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;
            case DiagContent.DIAG_ECURESET:
                if (ecuMode == IScanG.MODE_BOSCH || ecuMode == IScanG.MODE_KEHIN) {
                    Toast.makeText(this, R.string.ECU_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
                } else {
                    menuStatus = MENU_ECURESET;
                    diagEcuResetFragment = DiagEcuResetFragment.newInstance();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.mainFrame, diagEcuResetFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;
        }
    }

    /**
     * Opens the confirmation dialog; the clear request is queued only from
     * onConfirmDtcClearButton.
     */
    @Override
    public void onClickDtcClearButton() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
        new DtcClearFragment().show(getSupportFragmentManager(), null);
    }

    /**
     * One READ_DTC per request; its reply fills the whole list on the DTC screen.
     */
    @Override
    public void onRequestDtcList() {
        if(ecuMode == IScanG.MODE_BOSCH) {
            addMessage(DaelimBosch.READ_DTC);
        } else if (ecuMode == IScanG.MODE_KEFICO) {
            addMessage(DaelimKefico.READ_DTC);
        } else if (ecuMode == IScanG.MODE_DELPHI) {
            addMessage(DaelimDelphi.READ_DTC);
        } else if (ecuMode == IScanG.MODE_KEHIN) {
            addMessage(DaelimKehin.READ_DTC);
        }
    }

    /**
     * MODE_KEFICO and MODE_DELPHI queue a second CLEAR_DTC_2 request; onResult has no case for it,
     * so it completes on any well-formed reply after CLEAR_DTC has shown its toast.
     */
    @Override
    public void onConfirmDtcClearButton() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
        if (ecuMode == IScanG.MODE_BOSCH) {
            addMessage(DaelimBosch.CLEAR_DTC);
        } else if (ecuMode == IScanG.MODE_KEFICO) {
            addMessage(DaelimKefico.CLEAR_DTC);
            addMessage(DaelimKefico.CLEAR_DTC_2);
        } else if (ecuMode == IScanG.MODE_DELPHI) {
            addMessage(DaelimDelphi.CLEAR_DTC);
            addMessage(DaelimDelphi.CLEAR_DTC_2);
        } else if (ecuMode == IScanG.MODE_KEHIN) {
            addMessage(DaelimKehin.CLEAR_DTC);
        }
    }

    /**
     * MODE_BOSCH queues PROG_OPEN before polling starts; serviceValueCount restarts the MODE_KEHIN
     * rotation at the first selected item, and the view fragment is committed and then handed the
     * selected services.
     */
    @Override
    public void onClickSelectServiceButton(ArrayList<Service> selectedServices) {
        if (ecuMode == IScanG.MODE_BOSCH) {
            addMessage(DaelimBosch.PROG_OPEN);
        }
        serviceValueCount = 0;
        diagServiceViewFragment = DiagServiceViewFragment.newInstance();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mainFrame, diagServiceViewFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        diagServiceViewFragment.addServices(selectedServices);
    }

    /**
     * Builds the selectable values. Each Service id is the key onResult passes to
     * changeServiceValue in the same mode, so an id changed here needs the same change in the
     * matching decoder.
     */
    @Override
    public void onRequestServiceList() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
        if (ecuMode == IScanG.MODE_BOSCH) {
            diagServiceFragment.addService(new Service(getString(R.string.cur_b_1), "0", Service.VIEW_ROUND_0, "Km/h"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_b_2), "1", Service.VIEW_ROUND_0, "Km/h"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_b_3), "2", Service.VIEW_ROUND_2, "V"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_b_4), "3", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_b_5), "4", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_b_6), "5", Service.VIEW_TEXT, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_b_7), "6", Service.VIEW_TEXT, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_b_8), "7", Service.VIEW_TEXT, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_b_9), "8", Service.VIEW_TEXT, ""));
        } else if (ecuMode == IScanG.MODE_KEFICO) {
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_1), "0", Service.VIEW_ROUND_0, "RPM"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_2), "1", Service.VIEW_ROUND_0, "RPM"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_3), "2", Service.VIEW_ROUND_0, "%"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_4), "3", Service.VIEW_ROUND_0, "%"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_5), "4", Service.VIEW_ROUND_1, "℃"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_6), "5", Service.VIEW_ROUND_1, "V"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_7), "6", Service.VIEW_ROUND_1, "℃"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_8), "7", Service.VIEW_ROUND_1, "Hpa"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_9), "8", Service.VIEW_ROUND_1, "V"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_10), "9", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_11), "10", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_12), "11", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_13), "12", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_14), "13", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_15), "14", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_16), "15", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_17), "16", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_18), "17", Service.VIEW_ROUND_0, "ms"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_19), "18", Service.VIEW_ROUND_1, "CRK"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_20), "19", Service.VIEW_ROUND_1, "CRK"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_21), "20", Service.VIEW_ROUND_0, "ms"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_22), "21", Service.VIEW_ROUND_0, "%"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_23), "22", Service.VIEW_ROUND_0, "%"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_24), "23", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_25), "24", Service.VIEW_ON_OFF, "-"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_k_26), "25", Service.VIEW_ON_OFF, "-"));
        } else if (ecuMode == IScanG.MODE_DELPHI) {
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_1), "0", Service.VIEW_ROUND_2, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_2), "1", Service.VIEW_ROUND_2, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_3), "2", Service.VIEW_ROUND_2, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_4), "3", Service.VIEW_ROUND_2, "ms"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_5), "4", Service.VIEW_ROUND_0, "%"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_6), "5", Service.VIEW_ROUND_0, "step"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_7), "6", Service.VIEW_ROUND_1, "rpm"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_8), "7", Service.VIEW_ROUND_0, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_9), "8", Service.VIEW_ROUND_0, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_10), "9", Service.VIEW_ROUND_1, "sec"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_11), "10", Service.VIEW_ROUND_0, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_12), "11", Service.VIEW_ROUND_0, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_13), "12", Service.VIEW_ROUND_2, "ms"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_14), "13", Service.VIEW_ROUND_2, "kPa"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_15), "14", Service.VIEW_ROUND_1, "℃"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_16), "15", Service.VIEW_ROUND_2, "℃"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_17), "16", Service.VIEW_ROUND_2, "V"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_18), "17", Service.VIEW_ROUND_2, "kPa"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_19), "18", Service.VIEW_ROUND_2, "mV"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_20), "19", Service.VIEW_ROUND_1, "rpm"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_d_21), "20", Service.VIEW_ROUND_2, "%"));
        } else if (ecuMode == IScanG.MODE_KEHIN) {
            // MODE_KEHIN ids are the item numbers onRequestServiceValues switches on to pick a
            // READ_DATA request.
            diagServiceFragment.addService(new Service(getString(R.string.fre_h_3_1), "03_1", Service.VIEW_TEXT, ""));
            diagServiceFragment.addService(new Service(getString(R.string.fre_h_3_2), "03_2", Service.VIEW_TEXT, ""));
            diagServiceFragment.addService(new Service(getString(R.string.cur_h_4), "04", Service.VIEW_ROUND_0, "%"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_h_5), "05", Service.VIEW_ROUND_1, "℃"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_h_6), "06", Service.VIEW_ROUND_2, "%"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_h_7), "07", Service.VIEW_ROUND_2, "%"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_h_C), "0C", Service.VIEW_ROUND_2, "rpm"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_h_E), "0E", Service.VIEW_ROUND_2, "ms"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_h_F), "0F", Service.VIEW_ROUND_1, "℃"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_h_11), "11", Service.VIEW_ROUND_0, "%"));
            diagServiceFragment.addService(new Service(getString(R.string.cur_h_4D), "4D", Service.VIEW_ROUND_0, "min"));
        }
    }

    /**
     * Queues one live-data read per call. MODE_BOSCH, MODE_KEFICO and MODE_DELPHI get all values
     * from a single READ_DATA; MODE_KEHIN reads one item per call.
     */
    @Override
    public synchronized void onRequestServiceValues(ArrayList<Service> serviceList) {
        Log.d("AAAAAAAAAAA", "onRequestServiceValues : " + serviceValueCount);
        if(ecuMode == IScanG.MODE_BOSCH) {
            addMessage(DaelimBosch.READ_DATA);
        } else if (ecuMode == IScanG.MODE_KEFICO) {
            addMessage(DaelimKefico.READ_DATA);
        } else if (ecuMode == IScanG.MODE_DELPHI) {
            addMessage(DaelimDelphi.READ_DATA);
        } else if (ecuMode == IScanG.MODE_KEHIN){
            // Kehin reads one value per request, cycling through the selected services
            switch (serviceList.get(serviceValueCount++%serviceList.size()).id) {
                // Both status texts come from READ_DATA_03, whose reply fills 03_1 and 03_2
                // together. With ids [04, 0C, 11] the calls request 04, 0C, 11, 04 and so on; an
                // empty list makes the modulo throw ArithmeticException.
                case "03_1":
                case "03_2":
                    addMessage(DaelimKehin.READ_DATA_03);
                    break;
                case "04":
                    addMessage(DaelimKehin.READ_DATA_04);
                    break;
                case "05":
                    addMessage(DaelimKehin.READ_DATA_05);
                    break;
                case "06":
                    addMessage(DaelimKehin.READ_DATA_06);
                    break;
                case "07":
                    addMessage(DaelimKehin.READ_DATA_07);
                    break;
                case "0C":
                    addMessage(DaelimKehin.READ_DATA_0C);
                    break;
                case "0E":
                    addMessage(DaelimKehin.READ_DATA_0E);
                    break;
                case "0F":
                    addMessage(DaelimKehin.READ_DATA_0F);
                    break;
                case "11":
                    addMessage(DaelimKehin.READ_DATA_11);
                    break;
                case "4D":
                    addMessage(DaelimKehin.READ_DATA_4D);
                    break;
            }
        }
    }

    /**
     * Restarts the freeze frame read: drops anything queued, then queues the item requests in the
     * order they are read. MODE_BOSCH queues nothing.
     */
    @Override
    public void onRequestFreezeValues(ArrayList<Service> serviceValues) {
        clearMessage();
        if (ecuMode == IScanG.MODE_KEFICO) {
            addMessage(DaelimKefico.CARB_02);
            addMessage(DaelimKefico.CARB_03);
            addMessage(DaelimKefico.CARB_04);
            addMessage(DaelimKefico.CARB_05);
            addMessage(DaelimKefico.CARB_06);
            addMessage(DaelimKefico.CARB_07);
            addMessage(DaelimKefico.CARB_0B);
            addMessage(DaelimKefico.CARB_0C);
            addMessage(DaelimKefico.CARB_4E);
        } else if (ecuMode == IScanG.MODE_DELPHI) {
            addMessage(DaelimDelphi.CARB_02);
            addMessage(DaelimDelphi.CARB_03);
            addMessage(DaelimDelphi.CARB_04);
            addMessage(DaelimDelphi.CARB_05);
            addMessage(DaelimDelphi.CARB_07);
            // CARB_09 has no case in onResult, so any well-formed reply completes it.
            addMessage(DaelimDelphi.CARB_09);
            addMessage(DaelimDelphi.CARB_0B);
            addMessage(DaelimDelphi.CARB_0C);
            addMessage(DaelimDelphi.CARB_0D);
            addMessage(DaelimDelphi.CARB_11);
            addMessage(DaelimDelphi.CARB_7F);
        } else if (ecuMode == IScanG.MODE_KEHIN) {
            addMessage(DaelimKehin.CARB_02);
            addMessage(DaelimKehin.CARB_03);
            addMessage(DaelimKehin.CARB_04);
            addMessage(DaelimKehin.CARB_05);
            addMessage(DaelimKehin.CARB_06);
            addMessage(DaelimKehin.CARB_07);
            addMessage(DaelimKehin.CARB_0C);
            addMessage(DaelimKehin.CARB_0E);
            addMessage(DaelimKehin.CARB_0F);
            addMessage(DaelimKehin.CARB_11);
        }
    }

    /**
     * Pushes the run screen and hands it the chosen actuator; the start and stop requests come
     * later through onStartActuator and onStopActuator.
     */
    @Override
    public void onClickActuatorItem(Actuator actuator) {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        diagActuatorRunFragment = DiagActuatorRunFragment.newInstance();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mainFrame, diagActuatorRunFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        diagActuatorRunFragment.setActuator(actuator);
    }

    /**
     * The first Actuator argument is the id onStartActuator and onStopActuator switch on; for
     * MODE_KEFICO and MODE_DELPHI it is also the byte that follows 0x70 in the positive reply.
     * MODE_KEHIN adds nothing.
     */
    @Override
    public void onRequestActuatorList() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        if (ecuMode == IScanG.MODE_BOSCH) {
            diagActuatorFragment.addActuator(new Actuator((byte)1, getString(R.string.act_b1), 3, getString(R.string.act_gudong), getString(R.string.act_con4)));
            diagActuatorFragment.addActuator(new Actuator((byte)2, getString(R.string.act_b2), 5, getString(R.string.act_gudong), getString(R.string.act_con4)));
            diagActuatorFragment.addActuator(new Actuator((byte)3, getString(R.string.act_b3), 5, getString(R.string.act_gudong), getString(R.string.act_con4)));
            diagActuatorFragment.addActuator(new Actuator((byte)5, getString(R.string.act_b4), 5, getString(R.string.act_gudong), getString(R.string.act_con4)));
            diagActuatorFragment.addActuator(new Actuator((byte)6, getString(R.string.act_b5), 5, getString(R.string.act_gudong), getString(R.string.act_con4)));
            diagActuatorFragment.addActuator(new Actuator((byte)7, getString(R.string.act_b6), 6, getString(R.string.act_gudong), getString(R.string.act_con3)));
        } else if (ecuMode == IScanG.MODE_KEFICO) {
            diagActuatorFragment.addActuator(new Actuator((byte)1, getString(R.string.act_k1), 1, getString(R.string.act_jungji), getString(R.string.act_con1)));
            diagActuatorFragment.addActuator(new Actuator((byte)2, getString(R.string.act_k2), 3, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)3, getString(R.string.act_k3), 1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)5, getString(R.string.act_k4), 3, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)6, getString(R.string.act_k5), 3, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)7, getString(R.string.act_k6), 3, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)8, getString(R.string.act_k7), 3, getString(R.string.act_gudong), getString(R.string.act_con2)));
        } else if (ecuMode == IScanG.MODE_DELPHI) {
            diagActuatorFragment.addActuator(new Actuator((byte)0x80, getString(R.string.act_d1), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x81, getString(R.string.act_d2), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x82, getString(R.string.act_d3), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x83, getString(R.string.act_d4), -1, getString(R.string.act_jungji), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x84, getString(R.string.act_d5), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x85, getString(R.string.act_d6), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x86, getString(R.string.act_d7), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x87, getString(R.string.act_d8), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x88, getString(R.string.act_d9), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x89, getString(R.string.act_d10), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
            diagActuatorFragment.addActuator(new Actuator((byte)0x8a, getString(R.string.act_d11), -1, getString(R.string.act_gudong), getString(R.string.act_con2)));
        }
    }

    /**
     * Maps the actuator id to its start request; ids without a case queue nothing, and MODE_KEHIN
     * has no mapping.
     */
    @Override
    public void onStartActuator(Actuator actuator) {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        if (ecuMode == IScanG.MODE_BOSCH) {
            switch (actuator.id) {
                case 1: addMessage(DaelimBosch.ACT_PUMP_MOTOR); break;
                case 2: addMessage(DaelimBosch.ACT_FRONT_INLET_VALVE); break;
                case 3: addMessage(DaelimBosch.ACT_FRONT_OUTLET_VALVE); break;
                case 5: addMessage(DaelimBosch.ACT_REAR_INLET_VALVE); break;
                case 6: addMessage(DaelimBosch.ACT_REAR_OUTLET_VALVE); break;
                case 7: addMessage(DaelimBosch.ACT_ABS_LIGHT); break;
            }
        } else if (ecuMode == IScanG.MODE_KEFICO) {
            switch (actuator.id) {
                case 1: addMessage(DaelimKefico.ACT_INJ_FUEL_CUT_OFF); break;
                case 2: addMessage(DaelimKefico.ACT_IDLE_SPEED); break;
                case 3: addMessage(DaelimKefico.ACT_IGNI_COIL); break;
                case 5: addMessage(DaelimKefico.ACT_FUEL_PUMP_RELAY); break;
                case 6: addMessage(DaelimKefico.ACT_MALFUNC_LAMP); break;
                case 7: addMessage(DaelimKefico.ACT_HEAD_LAMP_RELAY); break;
                case 8: addMessage(DaelimKefico.ACT_ENG_SPEED_SIG); break;
            }
        } else if (ecuMode == IScanG.MODE_DELPHI) {
            // The case labels use the same (byte) casts as the ids given in onRequestActuatorList,
            // so 0x80 to 0x8a match.
            switch (actuator.id) {
                case (byte)0x80: addMessage(DaelimDelphi.ACT_DWELL_TIME); break;
                case (byte)0x81: addMessage(DaelimDelphi.ACT_SPARK_ADVANCE); break;
                case (byte)0x82: addMessage(DaelimDelphi.ACT_MAP_READ_ANGLE); break;
                case (byte)0x83: addMessage(DaelimDelphi.ACT_DESIRED_IDLE); break;
                case (byte)0x84: addMessage(DaelimDelphi.ACT_AIR_FUEL_RATIO); break;
                case (byte)0x85: addMessage(DaelimDelphi.ACT_EFF_CYLINDER1); break;
                case (byte)0x86: addMessage(DaelimDelphi.ACT_EFF_CYLINDER2); break;
                case (byte)0x87: addMessage(DaelimDelphi.ACT_IDLE_AIR_CONTROL); break;
                case (byte)0x88: addMessage(DaelimDelphi.ACT_FUEL_PUMP_DUTY_CYCLE); break;
                case (byte)0x89: addMessage(DaelimDelphi.ACT_DESIRED_TPS); break;
                case (byte)0x8a: addMessage(DaelimDelphi.ACT_DESIRED_ENGINE_SPEED); break;
            }
        }
    }

    /**
     * Only MODE_DELPHI has stop requests, the _S messages; MODE_KEFICO shows KEFICO_NOT_SUPPORT
     * and MODE_BOSCH does nothing.
     */
    @Override
    public void onStopActuator(Actuator actuator) {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        if (ecuMode == IScanG.MODE_DELPHI) {
            switch (actuator.id) {
                case (byte)0x80: addMessage(DaelimDelphi.ACT_DWELL_TIME_S); break;
                case (byte)0x81: addMessage(DaelimDelphi.ACT_SPARK_ADVANCE_S); break;
                case (byte)0x82: addMessage(DaelimDelphi.ACT_MAP_READ_ANGLE_S); break;
                case (byte)0x83: addMessage(DaelimDelphi.ACT_DESIRED_IDLE_S); break;
                case (byte)0x84: addMessage(DaelimDelphi.ACT_AIR_FUEL_RATIO_S); break;
                case (byte)0x85: addMessage(DaelimDelphi.ACT_EFF_CYLINDER1_S); break;
                case (byte)0x86: addMessage(DaelimDelphi.ACT_EFF_CYLINDER2_S); break;
                case (byte)0x87: addMessage(DaelimDelphi.ACT_IDLE_AIR_CONTROL_S); break;
                case (byte)0x88: addMessage(DaelimDelphi.ACT_FUEL_PUMP_DUTY_CYCLE_S); break;
                case (byte)0x89: addMessage(DaelimDelphi.ACT_DESIRED_TPS_S); break;
                case (byte)0x8a: addMessage(DaelimDelphi.ACT_DESIRED_ENGINE_SPEED_S); break;
            }
        } else if (ecuMode == IScanG.MODE_KEFICO) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(DiagActivity.this, getString(R.string.KEFICO_NOT_SUPPORT), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opens the confirmation dialog; the reset is queued only from onConfirmEcuResetButton.
     */
    @Override
    public void onClickEcuResetButton() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        new EcuResetFragment().show(getSupportFragmentManager(), null);
    }

    /**
     * MODE_KEFICO needs this order: PROG_OPEN, then REQUEST_SEED, whose reply writes the key into
     * RESPONSE_SEED, then RESPONSE_SEED, RESET_ECU and DIAG_OPEN. Because the queue sends one
     * request at a time, RESPONSE_SEED goes out only after the seed reply has been decoded.
     */
    @Override
    public void onConfirmEcuResetButton() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        if (ecuMode == IScanG.MODE_KEFICO) {
            addMessage(DaelimKefico.PROG_OPEN);
            addMessage(DaelimKefico.REQUEST_SEED);
            addMessage(DaelimKefico.RESPONSE_SEED);
            addMessage(DaelimKefico.RESET_ECU);
            addMessage(DaelimKefico.DIAG_OPEN);
        } else if (ecuMode == IScanG.MODE_DELPHI) {
            addMessage(DaelimDelphi.RESET_ECU);
        }
    }

    @Override
    public void onRequestSystemInfo() {
        {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        diagSystemFragment.setModel(model);
        if(ecuMode == IScanG.MODE_BOSCH) {
            diagSystemFragment.setSystem("ABS");
            addMessage(DaelimBosch.READ_CUSTOMER_PARTNUM);
            addMessage(DaelimBosch.READ_BOSCH_SOFTWARE_ID);
            addMessage(DaelimBosch.READ_MANUFACTURER_DATA);
        } else if (ecuMode == IScanG.MODE_KEFICO) {
            diagSystemFragment.setSystem("Engine");
            addMessage(DaelimKefico.READ_KEFICO_PARTNUM);
            addMessage(DaelimKefico.READ_CUSTOMER_PARTNUM);
            addMessage(DaelimKefico.READ_CALI_ID);
            addMessage(DaelimKefico.READ_SOFTWARE_ID);
        } else if (ecuMode == IScanG.MODE_DELPHI) {
            diagSystemFragment.setSystem("Engine");
            addMessage(DaelimDelphi.READ_BASE_MODEL);
            addMessage(DaelimDelphi.READ_END_MODEL);
            addMessage(DaelimDelphi.READ_MANUFACTURE_ENABLE_CNT);
            addMessage(DaelimDelphi.READ_CALI_ID);
        }
    }

    /**
     * Timer firings since the last well-formed reply; onResult resets it and CarCommDataTimerTask
     * increments it.
     */
    int timeoutCnt = 0;

    /**
     * Runs on the Timer's thread one second after a send with no answer. Counting from timeoutCnt
     * 0, firings 1 to 4 resend the head through writeCarCommData, which arms the next firing, and
     * the fifth finishes with RESULT_DISCONNECTED about five seconds after the first send.
     */
    class CarCommDataTimerTask extends TimerTask {
        public void run() {
            if (timeoutCnt++ > 3) {
                Log.d("AAAAAAAA", "Time out!!!!");
                Intent intent = new Intent();
                intent.putExtra("ERROR_LOG", errorLog);
                Log.d("AAAAAAAAAAAAAAA", "FFFFFFFFFFFFFFF");
                setResult(RESULT_DISCONNECTED, intent);
                finish();
            } else {
                // With an empty queue nothing is resent, so no further firing is scheduled.
                Log.d("AAAAAAAA", "Retry!!!! " + timeoutCnt);
                if (ecuMode == IScanG.MODE_KEFICO) {
                    DaelimKefico lastMessage = messageKeficos.peek();
                    if (lastMessage != null) writeCarCommData(lastMessage.getRxTiming(), lastMessage.getMessage());
                } else if (ecuMode == IScanG.MODE_DELPHI) {
                    DaelimDelphi lastMessage= messageDelphis.peek();
                    if (lastMessage != null) writeCarCommData(lastMessage.getRxTiming(), lastMessage.getMessage());
                } else if (ecuMode == IScanG.MODE_BOSCH) {
                    DaelimBosch lastMessage= messageBosches.peek();
                    if (lastMessage != null) writeCarCommData(lastMessage.getRxTiming(), lastMessage.getMessage());
                } else if (ecuMode == IScanG.MODE_KEHIN) {
                    Log.d("AAAAAAAA", "messageKehins " + messageKehins.size());
                    DaelimKehin lastMessage= messageKehins.peek();
                    if (lastMessage != null) writeCarCommData(lastMessage.getRxTiming(), lastMessage.getMessage());
                }

            }
        }
    }
}
