/*
 * Drives a Bluetooth diagnostic adapter through a fixed, acknowledged setup sequence for one of
 * two protocol families, then relays vehicle request frames to it. The constructor turns the ECU
 * mode into a family base status (100 for CAN, 200 for KWP). A connect event sends the first setup
 * command, and each reply that uiNewValue parses goes to receiveData. receiveData then either
 * advances iscanStatus and sends the next step, or retries the current one. Once the last step is
 * acknowledged, onReadyCommand fires and writeCarCommData can wrap payloads in timing headers.
 * Every outgoing frame is built by createDatagram, and disconnect sends a mode reset before
 * dropping the link.
 */
package com.dorlavik.daelim.message;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.dorlavik.daelim.BtWrapper;
import com.dorlavik.daelim.BtWrapperUiCallbacks;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns one BtWrapper and the current setup status. Each write to the adapter goes through that
 * wrapper, and each reply arrives on btWrapperUiCallbacks.
 */
public class IScanG {
    /**
     * Result codes arrive as the first payload byte of an adapter reply. receiveData passes that
     * byte to onResult, and in the setup steps only RESULT_SUCCESS (0x00) counts as an
     * acknowledgement. Any other code, including every one listed below, makes most steps send
     * their command again.
     */
    public static final byte RESULT_SUCCESS = 0x00;

    public static final byte RESULT_SUCCESS_NO_RES = 0x01;
    public static final byte RESULT_COMMAND_UNDEFINED = 0x02; // 정의되지 않은 명령
    public static final byte RESULT_COMMAND_ILLEGAL_OPT = 0x03;
    public static final byte RESULT_COMMAND_WRONG_PARAM = 0x04;
    public static final byte RESULT_COMMAND_DATA_LESS = 0x05;
    public static final byte RESULT_COMMAND_DATA_OVER = 0x06;
    public static final byte RESULT_COMMAND_CHECKSUM_ERR = 0x07;
    public static final byte RESULT_COMMAND_NO_SERVICE = 0x08;

    public static final byte RESULT_COM_MODE_SET_ERROR = 0x11;
    public static final byte RESULT_COM_BAUDRATE_SET_ERROR = 0x12;
    public static final byte RESULT_COM_DLC_CH_SET_ERROR = 0x13;
    public static final byte RESULT_COM_REGISTER_SET_ERROR = 0x14;
    public static final byte RESULT_COM_IDLE_SIGNAL_SET_ERROR = 0x15;
    public static final byte RESULT_COM_TX_PORT_SELECT_WRONG = 0x16;
    public static final byte RESULT_COM_RX_PORT_SELECT_WRONG = 0x17;
    public static final byte RESULT_COM_MODE_SNAP_SET_ERROR = 0x18;
    public static final byte RESULT_COM_RX_ID_COUNT_OVER = 0x31;
    public static final byte RESULT_COM_RX_ID_SET_WRONG = 0x32;
    public static final byte RESULT_COM_RX_TIME_SET_ERROR = 0x33;
    public static final byte RESULT_COM_TX_TIME_SET_ERROR = 0x34;
    public static final byte RESULT_COM_TX_DATA_INVALID = 0x51;
    public static final byte RESULT_COM_TX_DATA_LESS = 0x52;
    public static final byte RESULT_COM_TX_DATA_OVER = 0x53;
    public static final byte RESULT_COM_TX_LINE_BUSY = 0x54;
    public static final byte RESULT_COM_RX_DATA_INVALID = 0x62;
    public static final byte RESULT_COM_RX_DATA_TIMEOUT = 0x61;
    public static final byte RESULT_COM_RX_DATA_LESS = 0x63;
    public static final byte RESULT_COM_RX_DATA_OVER = 0x64;
    public static final byte RESULT_COM_RX_LINE_BUSY = 0x65;
    public static final byte RESULT_COM_RX_SOF_ERROR = 0x66;
    public static final byte RESULT_COM_OPEN_ERROR = 0x41;
    public static final byte RESULT_COM_OPEN_PARAMETER_ERROR = 0x42;
    public static final byte RESULT_OBPS_SYNC_BYTE_TIME_OVER = 0x43;
    public static final byte RESULT_OBPS_KEY_BYTE_TIME_OVER = 0x44;
    public static final byte RESULT_OBPS_ADDR_COM_TIME_OVER = 0x45;
    /**
     * As a signed byte this constant is -1, so it only equals a received data[0] when compared as
     * a byte, as declared here.
     */
    public static final byte RESULT_RECEIVE_CHECKSUM_ERROR = (byte) 0xFF;

    public static final byte RESULT_RTC_DATE_SET_WRONG_ERROR = 0x25;

    /**
     * ECU 종류
     */
    public static final int MODE_KEFICO = 0x64;
    /**
     * Together with MODE_KEFICO above, these modes fall into two families by their hundreds part.
     * KEFICO 0x64 = 100 and BOSCH 0xC7 = 199 both give 100 (CAN). DELPHI 0xC8 = 200 and KEHIN 0xFA
     * = 250 both give 200 (KWP).
     */
    public static final int MODE_BOSCH = 0xC7;
    public static final int MODE_DELPHI = 0xC8;
    public static final int MODE_KEHIN = 0xFA;
    /**
     * 데이터 전송 속도
     */
    public static final int TIMING_SHORT = 0;
    /**
     * The TIMING values pick the header that writeCarCommData puts ahead of a payload. For CAN
     * only TIMING_SHORT is distinct, and every other value takes the long header. For KWP each of
     * the five values has its own header.
     */
    public static final int TIMING_LONG = 1;
    public static final int TIMING_MULTI = 2;
    public static final int TIMING_MULTI_LONG = 3;
    public static final int TIMING_MEDIUM = 4;
    /**
     * 통신 상태
     */
    private static final int NO_DEFINED = 0;
    /**
     * Every status in a family shares its hundreds part, so (status / 100) * 100 recovers
     * CAN_READY or KWP_READY from any step. For example, KWP_FAST_INIT_WAKEUP 208 gives 200.
     * NO_DEFINED (0) matches neither family, so connect, disconnect and writeCarCommData send no
     * family command for it.
     */
    private static final int CAN_READY = 100;
    /**
     * CAN setup runs MODE_SET, DLC_CH_SET, END_REG_SET, BAUDRATE_SET, RX_ID_SET,
     * SNAP_START_COMMAND, FLOW_CONTROL_DATA_SET, TEST_PRESENT_DATA_SET, then PARAM_TRANS_RECEIVE.
     * Each step advances only on its own acknowledgement.
     */
    private static final int CAN_MODE_SET = 101;
    private static final int CAN_DLC_CH_SET = 102;
    private static final int CAN_END_REG_SET = 103;
    private static final int CAN_BAUDRATE_SET = 104;
    private static final int CAN_RX_ID_SET = 105;
    private static final int CAN_SNAP_START_COMMAND = 106;
    private static final int CAN_RX_TIME_DATA_START = 107;
    private static final int CAN_RX_TIME_DATA_STOP = 108;
    private static final int CAN_FLOW_CONTROL_DATA_SET = 109;
    private static final int CAN_FLOW_CONTROL_DATA_STOP = 110;
    private static final int CAN_TEST_PRESENT_DATA_SET = 111;
    private static final int CAN_TEST_PRESENT_DATA_STOP = 112;
    private static final int CAN_PARAM_TRANS = 113;
    private static final int CAN_PARAM_RECEIVE = 114;
    /**
     * This is the status after CAN setup completes. receiveData has no case for it, so replies
     * from then on go only to onResult.
     */
    private static final int CAN_PARAM_TRANS_RECEIVE = 115;
    private static final int CAN_SNAP_STOP_COMMAND = 116;
    /**
     * Set by disconnect. A successful reset reply returns the status to CAN_READY.
     */
    private static final int CAN_MODE_RESET = 117;

    private static final int KWP_READY = 200;
    /**
     * KWP setup runs MODE_SET, DLC_CH_SET, DLC_HW_SET, BAUDRATE_SET, SNAP_START_COMMAND,
     * FAST_INIT_WAKEUP, TEST_PRESENT_DATA_SET, then PARAM_TRANS_RECEIVE. The wake-up step is the
     * only one that retries on a timer instead of at once.
     */
    private static final int KWP_MODE_SET = 201;
    private static final int KWP_DLC_CH_SET = 202;
    private static final int KWP_DLC_HW_SET = 203;
    private static final int KWP_BAUDRATE_SET = 204;
    private static final int KWP_SNAP_START_COMMAND = 205;
    private static final int KWP_RX_TIME_DATA_START = 206;
    private static final int KWP_RX_TIME_DATA_STOP = 207;
    private static final int KWP_FAST_INIT_WAKEUP = 208;
    private static final int KWP_TEST_PRESENT_DATA_SET = 209;
    private static final int KWP_TEST_PRESENT_DATA_STOP = 210;
    private static final int KWP_PARAM_TRANS = 211;
    private static final int KWP_PARAM_RECEIVE = 212;
    private static final int KWP_PARAM_TRANS_RECEIVE = 213;
    private static final int KWP_SNAP_STOP_COMMAND = 214;
    /**
     * Set by disconnect. A successful reset reply returns the status to KWP_READY.
     */
    private static final int KWP_MODE_RESET = 215;


    /**
     * Each ARR_ array holds a command byte followed by its payload. Callers send element 0 as the
     * command and copyOfRange(1, length) as the data, so the command byte must stay first. The
     * COMMAND_ constants are the command bytes that receiveData expects echoed in a successful
     * reply.
     */
    public static final byte COMMAND_PROTOCOL_SET = (byte) 0xA0;
    private static final byte[] ARR_CAN_MODE_SET = new byte[]{(byte) 0xA0, 0x02, 0x00, 0x00};
    private static final byte[] ARR_CAN_DLC_CH_SET = new byte[]{(byte) 0xA1, 0x03, 0x06, 0x0E};
    public static final byte COMMAND_DLC_HW_SET = (byte) 0xA2;
    /**
     * This array begins with 0xA2, the same byte as COMMAND_DLC_HW_SET, so its acknowledgement is
     * checked against that constant rather than a separate one.
     */
    private static final byte[] ARR_CAN_END_REG_SET = new byte[]{(byte) 0xA2, 0x10, 0x00};
    public static final byte COMMAND_DLC_CHANNEL_SET = (byte) 0xA1;
    public static final byte COMMAND_BAUDRATE = (byte) 0xA3;
    private static final byte[] ARR_CAN_BAUDRATE_SET = new byte[]{(byte) 0xA3, 0x04, 0x01, (byte) 0xF4};
    /**
     * The _BOSCH variants are chosen wherever mode == MODE_BOSCH. They differ from the default
     * arrays in only a few bytes.
     */
    private static final byte[] ARR_CAN_RX_ID_SET = new byte[]{(byte) 0xB3, 0x01, 0x00, 0x00, 0x07, (byte) 0xE8, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] ARR_CAN_RX_ID_SET_BOSCH = new byte[]{(byte) 0xB3, 0x01, 0x00, 0x00, 0x07, (byte) 0xE9, 0x00, 0x00, 0x00, 0x00};
    public static final byte COMMAND_RX_ID_SET = (byte) 0xB3;
    public static final byte COMMAND_SNAP_START = (byte) 0xB1;
    private static final byte[] ARR_CAN_SNAP_START_COMMAND = new byte[]{(byte) 0xB1, 0x02, 0x00, 0x00};
    private static final byte[] ARR_CAN_RX_TIME_DATA_START = {(byte) 0xC4, 0x01};
    private static final byte[] ARR_CAN_RX_TIME_DATA_STOP = {(byte) 0xC4, 0x00};

    public static final byte COMMAND_TX_RX_TIME_SET = (byte) 0xB4;
    private static final byte[] ARR_CAN_FLOW_CONTROL_DATA_SET = new byte[]{(byte) 0xB5, 0x00, 0x00, 0x07, (byte) 0xE0, 0x30, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] ARR_CAN_FLOW_CONTROL_DATA_SET_BOSCH = new byte[]{(byte) 0xB5, 0x00, 0x00, 0x07, (byte) 0xE1, 0x30, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};

    private static final byte[] ARR_CAN_FLOW_CONTROL_DATA_STOP = new byte[]{(byte) 0xB5};

    public static final byte COMMAND_CAN_FLOW_CONTROL = (byte) 0xB5;
    public static final byte COMMAND_TEST_PRESENT = (byte) 0xC6;
    private static final byte[] ARR_CAN_TEST_PRESENT_DATA_SET = new byte[]{(byte) 0xC6, 0x03, 0x01, 0x07, (byte) 0xD0, 0x00, 0x00, 0x00, (byte) 0xC8, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07, (byte) 0xE0, 0x02, 0x3E, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] ARR_CAN_TEST_PRESENT_DATA_SET_BOSCH = new byte[]{(byte) 0xC6, 0x03, 0x01, 0x07, (byte) 0xD0, 0x00, 0x00, 0x00, (byte) 0xC8, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07, (byte) 0xE1, 0x02, 0x3E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] ARR_CAN_TEST_PRESENT_DATA_STOP = new byte[]{(byte) 0xC6, 0x01, 0x00};
    private static final byte[] ARR_CAN_SNAP_STOP_COMMAND = new byte[]{(byte) 0xB1, 0x00};
    private static final byte[] ARR_CAN_MODE_RESET = new byte[]{(byte) 0xA0, 0x00, 0x00, 0x00};

    private static final byte[] ARR_KWP_MODE_SET = new byte[]{(byte) 0xA0, 0x01, 0x02, 0x00};
    private static final byte[] ARR_KWP_DLC_CH_SET = new byte[]{(byte) 0xA1, 0x03, 0x07, 0x0F};
    private static final byte[] ARR_KWP_DLC_HW_SET = new byte[]{(byte) 0xA2, (byte) 0xFF, 0x01, 0x00, 0x00, 0x00, 0x02, 0x02, 0x01, 0x05};
    private static final byte[] ARR_KWP_BAUDRATE_SET = new byte[]{(byte) 0xA3, 0x03, 0x00, 0x00, 0x28, (byte) 0xB1, 0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] ARR_KWP_SNAP_START_COMMAND = new byte[]{(byte) 0xB1, 0x01, 0x02, 0x00};
    private static final byte[] ARR_KWP_RX_TIME_DATA_START = {(byte) 0xC4, 0x01};
    private static final byte[] ARR_KWP_RX_TIME_DATA_STOP = {(byte) 0xC4, 0x00};
    private static final byte[] ARR_KWP_FAST_INIT_WAKEUP = new byte[]{(byte) 0xC5, 0x01, 0x01, 0x2C, 0x00, 0x32, 0x00, 0x19, 0x01, 0x00, 0x00, 0x64, 0x00, 0x14, 0x00, 0x32, 0x00, 0x05, (byte) 0x81, 0x11, (byte) 0xF1, (byte) 0x81, 0x04};
    private static final byte[] ARR_KWP_TEST_PRESENT_DATA_SET = new byte[]{(byte) 0xC6, 0x03, 0x01, 0x03, (byte) 0xE8, 0x00, 0x00, 0x00, 0x32, 0x00, 0x16, 0x00, 0x00, 0x00, 0x05, (byte) 0x81, 0x11, (byte) 0xF1, 0x3E, (byte) 0xC1};
    private static final byte[] ARR_KWP_TEST_PRESENT_DATA_STOP = new byte[]{(byte) 0xC6, 0x01, 0x00};
    private static final byte[] ARR_KWP_SNAP_STOP_COMMAND = new byte[]{(byte) 0xB1, 0x00};
    private static final byte[] ARR_KWP_MODE_RESET = new byte[]{(byte) 0xA0, 0x00, 0x00, 0x00};
    public static final byte COMMAND_WAKE_UP_SIGNAL = (byte) 0xC5;

    /**
     * The KEHIN arrays replace the generic KWP wake-up and test-present arrays when mode ==
     * MODE_KEHIN. The rest of the KWP sequence is shared.
     */
    private static final byte[] ARR_KEHIN_FAST_INIT_WAKEUP = new byte[]{(byte) 0xC5, 0x01, 0x01, 0x2C, 0x00, 0x32, 0x00, 0x19, 0x01, 0x00, 0x00, 0x64, 0x00, 0x14, 0x00, 0x32, 0x00, 0x05, (byte) 0xC1, 0x33, (byte) 0xF1, (byte) 0x81, 0x66};
    private static final byte[] ARR_KEHIN_TEST_PRESENT_DATA_SET = new byte[]{(byte) 0xC6, 0x03, 0x01, 0x03, (byte) 0xE8, 0x00, 0x00, 0x00, 0x64, 0x00, 0x32, 0x00, 0x00, 0x00, 0x05, (byte) 0xC1, 0x33, (byte) 0xF1, 0x3E, 0x23};

    /**
     * Every frame sent by writeCarCommData uses this command byte, with the timing header and the
     * caller's data as its payload.
     */
    public static final byte COMMAND_TX_RX_PARAM_SET = (byte) 0xC3;
    public static final byte COMMAND_GET_FIRMWARE_VERSION = (byte) 0x51;
    public static final byte COMMAND_START_FIRMWARE_UPDATE = (byte) 0x83;
    public static final byte COMMAND_SET_FIRMWARE_UPDATE_INFO = (byte) 0x81;
    public static final byte COMMAND_SEND_FIRMWARE_UPDATE_DATA = (byte) 0x82;
    /**
     * Each CAN header is 14 bytes and each KWP header is 10 bytes. writeCarCommData sizes its
     * buffers as 14 + n and 11 + n, so a header whose length changes needs those numbers changed
     * as well. Each Bosch header differs from its plain CAN counterpart only in its last byte.
     */
    private static final byte[] boschLongHeader = {0x01, 0x64, 0x07, (byte) 0xD0, 0x00, 0x00, 0x00, 0x32, 0x00, 0x00, 0x00, 0x00, 0x07, (byte) 0xE1};
    private static final byte[] canLongHeader = {0x01, 0x64, 0x07, (byte) 0xD0, 0x00, 0x00, 0x00, 0x32, 0x00, 0x00, 0x00, 0x00, 0x07, (byte) 0xE0};
    private static final byte[] kwpLongHeader = {0x01, 0x64, 0x07, (byte) 0xD0, 0x00, 0x14, 0x00, 0x32, 0x00, 0x05};
    private static final byte[] kwpMultiHeader = {0x02, 0x64, 0x01, (byte) 0xF4, 0x00, 0x14, 0x00, 0x32, 0x00, 0x05};
    private static final byte[] kwpMultiLongHeader = {0x02, 0x64, 0x07, (byte) 0xD0, 0x00, 0x14, 0x00, 0x32, 0x00, 0x05};
    private static final byte[] boschShortHeader = {0x01, 0x64, 0x00, 0x64, 0x00, 0x00, 0x00, 0x32, 0x00, 0x00, 0x00, 0x00, 0x07, (byte) 0xE1};
    private static final byte[] canShortHeader = {0x01, 0x64, 0x00, 0x64, 0x00, 0x00, 0x00, 0x32, 0x00, 0x00, 0x00, 0x00, 0x07, (byte) 0xE0};
    private static final byte[] kwpShortHeader = {0x01, 0x64, 0x00, 0x64, 0x00, 0x14, 0x00, 0x32, 0x00, 0x05};
    private static final byte[] kwpMediumHeader = {0x01, 0x64, 0x01, (byte) 0xF4, 0x00, 0x14, 0x00, 0x32, 0x00, 0x05};

    /**
     * Receives connection events and every non-empty parsed reply. It is called without a null
     * check, so the constructor's callbacks argument must not be null.
     */
    private IScanGCallbacks mCallbacks = null;

    /**
     * The current setup step. The reply parser, the connect handler, disconnect and
     * writeCarCommData all read or change it, and its hundreds part selects the protocol family.
     */
    private int iscanStatus = NO_DEFINED;
    /**
     * The ECU mode exactly as given. Besides setting the family, it selects the Bosch or Kehin
     * variant arrays during setup.
     */
    private int mode = NO_DEFINED;
    BtWrapper mBtWrapper;

    public IScanG(Context context, int mode, IScanGCallbacks callbacks) {
        super();
        this.mode = mode;

        // Integer division drops the vendor detail. For example, MODE_BOSCH 199 / 100 * 100 = 100
        // (CAN_READY) and MODE_KEHIN 250 gives 200 (KWP_READY), while any mode below 100 gives 0
        // and leaves setup idle.
        iscanStatus = (mode / 100) * 100;
        mCallbacks = callbacks;
        // The context must be an Activity, or the cast throws. btWrapperUiCallbacks is already set
        // here because instance field initializers run before the constructor body.
        mBtWrapper = new BtWrapper((Activity) context, btWrapperUiCallbacks);
    }

    /**
     * Holds the reply parser's state in its own fields and forwards connection events to
     * mCallbacks. Each override also calls the matching Null method.
     */
    private BtWrapperUiCallbacks.Null btWrapperUiCallbacks = new BtWrapperUiCallbacks.Null() {
        @Override
        public void uiTimeOut(final BluetoothDevice device) {
            mCallbacks.onTimeout();
            super.uiTimeOut(device);
        }

        @Override
        public void uiDeviceConnected(final BluetoothDevice device) {
            super.uiDeviceConnected(device);
            mCallbacks.onConnectDevice();

            // Reconnecting from any step restarts setup from the mode command. For example, status
            // 213 maps to 200 and becomes KWP_MODE_SET.
            switch ((iscanStatus / 100) * 100) {
                case CAN_READY:
                    // The status is set before the write so that the reply is judged against this
                    // step.
                    iscanStatus = CAN_MODE_SET;
                    mBtWrapper.write(createDatagram(ARR_CAN_MODE_SET[0], Arrays.copyOfRange(ARR_CAN_MODE_SET, 1, ARR_CAN_MODE_SET.length)));
                    break;
                case KWP_READY:
                    iscanStatus = KWP_MODE_SET;
                    mBtWrapper.write(createDatagram(ARR_KWP_MODE_SET[0], Arrays.copyOfRange(ARR_KWP_MODE_SET, 1, ARR_KWP_MODE_SET.length)));
                    break;
            }

        }

        @Override
        public void uiDeviceDisconnected(final BluetoothDevice device) {
            super.uiDeviceDisconnected(device);
            mCallbacks.onDisconnectDevice();
        }

        // Frame: F7 F1, command, 2-byte length, payload, XOR checksum
        int receiveOffset = 0;
        // Holds the payload only, up to 2048 bytes. A frame declaring more is abandoned once its
        // length is read.
        ByteBuffer receiveBuffer = ByteBuffer.allocate(2048);
        byte receiveCommand = 0;
        // After the second length byte arrives, this holds the whole frame size, which is the
        // payload length plus 6.
        int receivelength = 0;
        // A running XOR of every frame byte received so far, compared with the final byte.
        byte receiveChecksum = 0;

        @Override
        public synchronized void uiNewValue(final BluetoothDevice device, final String strValue, final byte[] rawValue, final String timestamp) {

            StringBuilder builder = new StringBuilder(5 + rawValue.length * 3);
            builder.append("rawValue : ");
            for (byte b : rawValue) {
                builder.append(String.format("%02x ", b));
            }

            // Logs each raw notification before parsing, whether or not it holds a whole frame.
            Log.e("AAAAAAA", builder.toString());
            for (byte b : rawValue) {
                switch (receiveOffset) {
                    case 0:
                        // Only 0xF7 opens a frame, and the payload buffer is emptied here so that
                        // bytes from an abandoned frame are not carried over.
                        if (b == (byte) 0xF7) {
                            receiveOffset++;
                            receiveBuffer.clear();
                            receiveChecksum = b;
                        } else {
                            receiveOffset = 0;
                        }
                        break;
                    case 1:
                        if (b == (byte) 0xF1) {
                            receiveOffset++;
                            receiveChecksum ^= b;
                        } else {
                            // A wrong second byte sends the parser back to hunting. This byte is
                            // not itself re-tested as a new 0xF7.
                            receiveOffset = 0;
                        }
                        break;
                    case 2:
                        receiveOffset++;
                        receiveCommand = b;
                        receiveChecksum ^= b;
                        break;
                    case 3:
                        receiveOffset++;
                        // The length arrives high byte first, so bytes 0x01 0x02 give 258.
                        receivelength = (b & 0xFF) << 8;
                        receiveChecksum ^= b;
                        break;
                    case 4:
                        receiveOffset++;
                        receivelength |= (b & 0xFF);
                        // Adding 6 covers the two start bytes, the command, the two length bytes
                        // and the checksum. For example, a declared length of 3 gives a 9-byte
                        // frame.
                        receivelength += 6;
                        receiveChecksum ^= b;
                        if (receivelength - 6 > receiveBuffer.capacity()) {
                            // After dropping an oversized frame, the following bytes are scanned
                            // for a new 0xF7.
                            receiveOffset = 0;
                        }
                        break;

                    default:
                        // Incrementing first makes the first payload byte offset 6. With a 2-byte
                        // payload (receivelength 8), offsets 6 and 7 are stored and offset 8 is
                        // the checksum. With a zero-length payload the very next byte is the
                        // checksum.
                        receiveOffset++;
                        if (receivelength > receiveOffset) {
                            receiveBuffer.put(b);
                            receiveChecksum ^= b;
                        } else if (receivelength == receiveOffset) {
                            // A frame is valid when the XOR of all bytes before the checksum
                            // equals the checksum byte itself.
                            if (receiveChecksum == b) {
                                // The buffer's position equals the number of payload bytes stored,
                                // so exactly that many are copied out from the start.
                                byte[] data = new byte[receiveBuffer.position()];
                                receiveBuffer.position(0);
                                receiveBuffer.get(data, 0, data.length);
                                // receiveData runs inside this synchronized method and may write
                                // the next setup command before the loop continues with the
                                // remaining bytes.
                                receiveData(receiveCommand, data);
                            } else {
                                // A checksum mismatch is reported as command 0x7F with payload
                                // {command, 0xE0}. Because 0x7F matches no expected command, most
                                // setup steps respond by resending their command.
                                receiveData((byte) 0x7F, new byte[]{receiveCommand, (byte) 0xE0});
                            }
                            // The parser resets after every checksum byte, matched or not, so the
                            // next byte is tested as a frame start.
                            receiveOffset = 0;
                        }
                        break;
                }
            }

            super.uiNewValue(device, strValue, rawValue, timestamp);
        }
    };

    private void receiveData(final byte command, byte[] data) {
        StringBuilder builder = new StringBuilder(10 + data.length * 3);
        builder.append("Receive : ");
        for (byte b : data) {
            builder.append(String.format("%02x ", b));
        }
        Log.e("AAAAAAA", builder.toString());
        // An empty payload is logged but reaches neither onResult nor the state machine, because
        // both read data[0].
        if (data.length == 0) {
            return;
        }
        // Every non-empty frame reaches the callback first, with data[0] as its result code, even
        // in statuses that have no case below.
        mCallbacks.onResult(command, data[0], data);

        switch (iscanStatus) {
            case CAN_MODE_SET:
                // A step succeeds only when the reply echoes the step's command with result 0x00.
                // Any other frame, including an unrelated one, sends the same command again, and
                // no count of attempts is kept.
                if (command == COMMAND_PROTOCOL_SET && data[0] == 0x00) {
                    iscanStatus = CAN_DLC_CH_SET;
                    mBtWrapper.write(createDatagram(ARR_CAN_DLC_CH_SET[0], Arrays.copyOfRange(ARR_CAN_DLC_CH_SET, 1, ARR_CAN_DLC_CH_SET.length)));
                } else {
                    mBtWrapper.write(createDatagram(ARR_CAN_MODE_SET[0], Arrays.copyOfRange(ARR_CAN_MODE_SET, 1, ARR_CAN_MODE_SET.length)));
                }
                break;
            case CAN_DLC_CH_SET:
                if (command == COMMAND_DLC_CHANNEL_SET && data[0] == 0x00) {
                    iscanStatus = CAN_END_REG_SET;
                    mBtWrapper.write(createDatagram(ARR_CAN_END_REG_SET[0], Arrays.copyOfRange(ARR_CAN_END_REG_SET, 1, ARR_CAN_END_REG_SET.length)));
                } else {
                    mBtWrapper.write(createDatagram(ARR_CAN_DLC_CH_SET[0], Arrays.copyOfRange(ARR_CAN_DLC_CH_SET, 1, ARR_CAN_DLC_CH_SET.length)));
                }
                break;
            case CAN_END_REG_SET:
                // The end-register step is acknowledged under COMMAND_DLC_HW_SET because
                // ARR_CAN_END_REG_SET is sent with command byte 0xA2.
                if (command == COMMAND_DLC_HW_SET && data[0] == 0x00) {
                    iscanStatus = CAN_BAUDRATE_SET;
                    mBtWrapper.write(createDatagram(ARR_CAN_BAUDRATE_SET[0], Arrays.copyOfRange(ARR_CAN_BAUDRATE_SET, 1, ARR_CAN_BAUDRATE_SET.length)));
                } else {
                    mBtWrapper.write(createDatagram(ARR_CAN_END_REG_SET[0], Arrays.copyOfRange(ARR_CAN_END_REG_SET, 1, ARR_CAN_END_REG_SET.length)));
                }
                break;
            case CAN_BAUDRATE_SET:
                if (command == COMMAND_BAUDRATE && data[0] == 0x00) {
                    iscanStatus = CAN_RX_ID_SET;
                    // The Bosch branch is repeated on both the success path and the retry path, so
                    // the variant array is resent on a failure too.
                    if (mode == MODE_BOSCH) {
                        mBtWrapper.write(createDatagram(ARR_CAN_RX_ID_SET_BOSCH[0], Arrays.copyOfRange(ARR_CAN_RX_ID_SET_BOSCH, 1, ARR_CAN_RX_ID_SET_BOSCH.length)));
                    } else {
                        mBtWrapper.write(createDatagram(ARR_CAN_RX_ID_SET[0], Arrays.copyOfRange(ARR_CAN_RX_ID_SET, 1, ARR_CAN_RX_ID_SET.length)));
                    }
                } else {

                    mBtWrapper.write(createDatagram(ARR_CAN_BAUDRATE_SET[0], Arrays.copyOfRange(ARR_CAN_BAUDRATE_SET, 1, ARR_CAN_BAUDRATE_SET.length)));
                }
                break;
            case CAN_RX_ID_SET:
                if (command == COMMAND_RX_ID_SET && data[0] == 0x00) {
                    iscanStatus = CAN_SNAP_START_COMMAND;
                    mBtWrapper.write(createDatagram(ARR_CAN_SNAP_START_COMMAND[0], Arrays.copyOfRange(ARR_CAN_SNAP_START_COMMAND, 1, ARR_CAN_SNAP_START_COMMAND.length)));
                } else {
                    if (mode == MODE_BOSCH) {
                        mBtWrapper.write(createDatagram(ARR_CAN_RX_ID_SET_BOSCH[0], Arrays.copyOfRange(ARR_CAN_RX_ID_SET_BOSCH, 1, ARR_CAN_RX_ID_SET_BOSCH.length)));
                    } else {
                        mBtWrapper.write(createDatagram(ARR_CAN_RX_ID_SET[0], Arrays.copyOfRange(ARR_CAN_RX_ID_SET, 1, ARR_CAN_RX_ID_SET.length)));
                    }
                }
                break;
            case CAN_SNAP_START_COMMAND:
                if (command == COMMAND_SNAP_START && data[0] == 0x00) {
                    iscanStatus = CAN_FLOW_CONTROL_DATA_SET;
                    if (mode == MODE_BOSCH) {
                        mBtWrapper.write(createDatagram(ARR_CAN_FLOW_CONTROL_DATA_SET_BOSCH[0], Arrays.copyOfRange(ARR_CAN_FLOW_CONTROL_DATA_SET_BOSCH, 1, ARR_CAN_FLOW_CONTROL_DATA_SET_BOSCH.length)));
                    } else {
                        mBtWrapper.write(createDatagram(ARR_CAN_FLOW_CONTROL_DATA_SET[0], Arrays.copyOfRange(ARR_CAN_FLOW_CONTROL_DATA_SET, 1, ARR_CAN_FLOW_CONTROL_DATA_SET.length)));
                    }
                } else {
                    mBtWrapper.write(createDatagram(ARR_CAN_SNAP_START_COMMAND[0], Arrays.copyOfRange(ARR_CAN_SNAP_START_COMMAND, 1, ARR_CAN_SNAP_START_COMMAND.length)));
                }
                break;
            case CAN_FLOW_CONTROL_DATA_SET:
                if (command == COMMAND_CAN_FLOW_CONTROL && data[0] == 0x00) {
                    iscanStatus = CAN_TEST_PRESENT_DATA_SET;
                    if (mode == MODE_BOSCH) {
                        mBtWrapper.write(createDatagram(ARR_CAN_TEST_PRESENT_DATA_SET_BOSCH[0], Arrays.copyOfRange(ARR_CAN_TEST_PRESENT_DATA_SET_BOSCH, 1, ARR_CAN_TEST_PRESENT_DATA_SET_BOSCH.length)));
                    } else {
                        mBtWrapper.write(createDatagram(ARR_CAN_TEST_PRESENT_DATA_SET[0], Arrays.copyOfRange(ARR_CAN_TEST_PRESENT_DATA_SET, 1, ARR_CAN_TEST_PRESENT_DATA_SET.length)));
                    }
                } else {
                    if (mode == MODE_BOSCH) {
                        mBtWrapper.write(createDatagram(ARR_CAN_FLOW_CONTROL_DATA_SET_BOSCH[0], Arrays.copyOfRange(ARR_CAN_FLOW_CONTROL_DATA_SET_BOSCH, 1, ARR_CAN_FLOW_CONTROL_DATA_SET_BOSCH.length)));
                    } else {
                        mBtWrapper.write(createDatagram(ARR_CAN_FLOW_CONTROL_DATA_SET[0], Arrays.copyOfRange(ARR_CAN_FLOW_CONTROL_DATA_SET, 1, ARR_CAN_FLOW_CONTROL_DATA_SET.length)));
                    }
                }
                break;
            case CAN_TEST_PRESENT_DATA_SET:
                if (command == COMMAND_TEST_PRESENT && data[0] == 0x00) {
                    // CAN setup ends here without sending anything further. The caller learns it
                    // may start writeCarCommData through onReadyCommand.
                    iscanStatus = CAN_PARAM_TRANS_RECEIVE;
                    mCallbacks.onReadyCommand();
                } else {
                    if (mode == MODE_BOSCH) {
                        mBtWrapper.write(createDatagram(ARR_CAN_TEST_PRESENT_DATA_SET_BOSCH[0], Arrays.copyOfRange(ARR_CAN_TEST_PRESENT_DATA_SET_BOSCH, 1, ARR_CAN_TEST_PRESENT_DATA_SET_BOSCH.length)));
                    } else {
                        mBtWrapper.write(createDatagram(ARR_CAN_TEST_PRESENT_DATA_SET[0], Arrays.copyOfRange(ARR_CAN_TEST_PRESENT_DATA_SET, 1, ARR_CAN_TEST_PRESENT_DATA_SET.length)));
                    }
                }
                break;
            case CAN_MODE_RESET:
                if (command == COMMAND_PROTOCOL_SET && data[0] == 0x00) {
                    // Returning to the base status keeps the CAN family visible to
                    // writeCarCommData and to the next connect.
                    iscanStatus = CAN_READY;
                } else {
                    mBtWrapper.write(createDatagram(ARR_CAN_MODE_RESET[0], Arrays.copyOfRange(ARR_CAN_MODE_RESET, 1, ARR_CAN_MODE_RESET.length)));
                }
                break;
            case KWP_MODE_SET:
                if (command == COMMAND_PROTOCOL_SET && data[0] == 0x00) {
                    iscanStatus = KWP_DLC_CH_SET;
                    mBtWrapper.write(createDatagram(ARR_KWP_DLC_CH_SET[0], Arrays.copyOfRange(ARR_KWP_DLC_CH_SET, 1, ARR_KWP_DLC_CH_SET.length)));
                } else {
                    mBtWrapper.write(createDatagram(ARR_KWP_MODE_SET[0], Arrays.copyOfRange(ARR_KWP_MODE_SET, 1, ARR_KWP_MODE_SET.length)));
                }
                break;
            case KWP_DLC_CH_SET:
                if (command == COMMAND_DLC_CHANNEL_SET && data[0] == 0x00) {
                    iscanStatus = KWP_DLC_HW_SET;
                    mBtWrapper.write(createDatagram(ARR_KWP_DLC_HW_SET[0], Arrays.copyOfRange(ARR_KWP_DLC_HW_SET, 1, ARR_KWP_DLC_HW_SET.length)));
                } else {
                    mBtWrapper.write(createDatagram(ARR_KWP_DLC_CH_SET[0], Arrays.copyOfRange(ARR_KWP_DLC_CH_SET, 1, ARR_KWP_DLC_CH_SET.length)));
                }
                break;
            case KWP_DLC_HW_SET:
                if (command == COMMAND_DLC_HW_SET && data[0] == 0x00) {
                    iscanStatus = KWP_BAUDRATE_SET;
                    mBtWrapper.write(createDatagram(ARR_KWP_BAUDRATE_SET[0], Arrays.copyOfRange(ARR_KWP_BAUDRATE_SET, 1, ARR_KWP_BAUDRATE_SET.length)));
                } else {
                    mBtWrapper.write(createDatagram(ARR_KWP_DLC_HW_SET[0], Arrays.copyOfRange(ARR_KWP_DLC_HW_SET, 1, ARR_KWP_DLC_HW_SET.length)));
                }
                break;
            case KWP_BAUDRATE_SET:
                if (command == COMMAND_BAUDRATE && data[0] == 0x00) {
                    iscanStatus = KWP_SNAP_START_COMMAND;
                    mBtWrapper.write(createDatagram(ARR_KWP_SNAP_START_COMMAND[0], Arrays.copyOfRange(ARR_KWP_SNAP_START_COMMAND, 1, ARR_KWP_SNAP_START_COMMAND.length)));
                } else {
                    mBtWrapper.write(createDatagram(ARR_KWP_BAUDRATE_SET[0], Arrays.copyOfRange(ARR_KWP_BAUDRATE_SET, 1, ARR_KWP_BAUDRATE_SET.length)));
                }
                break;
            case KWP_SNAP_START_COMMAND:
                if (command == COMMAND_SNAP_START && data[0] == 0x00) {
                    iscanStatus = KWP_FAST_INIT_WAKEUP;
                    // Kehin gets its own wake-up array, while the failure path below resends the
                    // shared snap-start command for every KWP mode.
                    if (mode == MODE_KEHIN) {
                        mBtWrapper.write(createDatagram(ARR_KEHIN_FAST_INIT_WAKEUP[0], Arrays.copyOfRange(ARR_KEHIN_FAST_INIT_WAKEUP, 1, ARR_KEHIN_FAST_INIT_WAKEUP.length)));
                    } else {
                        mBtWrapper.write(createDatagram(ARR_KWP_FAST_INIT_WAKEUP[0], Arrays.copyOfRange(ARR_KWP_FAST_INIT_WAKEUP, 1, ARR_KWP_FAST_INIT_WAKEUP.length)));
                    }
                } else {

                    mBtWrapper.write(createDatagram(ARR_KWP_SNAP_START_COMMAND[0], Arrays.copyOfRange(ARR_KWP_SNAP_START_COMMAND, 1, ARR_KWP_SNAP_START_COMMAND.length)));
                }
                break;
            case KWP_FAST_INIT_WAKEUP:
                // Only replies carrying the wake-up command are examined in this step. Any other
                // frame leaves the status unchanged and sends nothing.
                if (command == COMMAND_WAKE_UP_SIGNAL) {
                    if (mode == MODE_KEHIN) {
                        // The length check comes first so that a short reply cannot index past its
                        // end. Only the first 8 bytes must match, and any further bytes are
                        // ignored.
                        if (data.length >= 8 && data[0] == 0x01 && data[1] == (byte) 0x83 && data[2] == (byte) 0xF1 && data[3] == 0x12 && data[4] == (byte) 0xC1 && data[5] == (byte) 0xE9 && data[6] == (byte) 0x8F && data[7] == (byte) 0xBF) {
                            // Any pending wake-up retry is cancelled before moving on, so a late
                            // timer cannot resend the wake-up once test-present setup has begun.
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }
                            iscanStatus = KWP_TEST_PRESENT_DATA_SET;
                            mBtWrapper.write(createDatagram(ARR_KEHIN_TEST_PRESENT_DATA_SET[0], Arrays.copyOfRange(ARR_KEHIN_TEST_PRESENT_DATA_SET, 1, ARR_KEHIN_TEST_PRESENT_DATA_SET.length)));
                        } else {
                            // A wake-up reply that does not match replaces any pending timer with
                            // a single retry after 2000 ms. The retry runs on the Timer's own
                            // thread and leaves the status alone, so its reply is judged again in
                            // this case.
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {

                                    mBtWrapper.write(createDatagram(ARR_KEHIN_FAST_INIT_WAKEUP[0], Arrays.copyOfRange(ARR_KEHIN_FAST_INIT_WAKEUP, 1, ARR_KEHIN_FAST_INIT_WAKEUP.length)));
                                }
                            }, 2000);
                        }
                    } else {
                        // The expected reply for other KWP modes differs from the Kehin one only
                        // in bytes 3, 5 and 7.
                        if (data.length >= 8 && data[0] == 0x01 && data[1] == (byte) 0x83 && data[2] == (byte) 0xF1 && data[3] == 0x11 && data[4] == (byte) 0xC1 && data[5] == (byte) 0xEF && data[6] == (byte) 0x8F && data[7] == (byte) 0xC4) {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }
                            iscanStatus = KWP_TEST_PRESENT_DATA_SET;
                            mBtWrapper.write(createDatagram(ARR_KWP_TEST_PRESENT_DATA_SET[0], Arrays.copyOfRange(ARR_KWP_TEST_PRESENT_DATA_SET, 1, ARR_KWP_TEST_PRESENT_DATA_SET.length)));
                        } else {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {

                                    mBtWrapper.write(createDatagram(ARR_KWP_FAST_INIT_WAKEUP[0], Arrays.copyOfRange(ARR_KWP_FAST_INIT_WAKEUP, 1, ARR_KWP_FAST_INIT_WAKEUP.length)));
                                }
                            }, 2000);
                        }
                    }
                }
                break;
            case KWP_TEST_PRESENT_DATA_SET:
                if (command == COMMAND_TEST_PRESENT && data[0] == 0x00) {
                    // KWP setup ends here. As with CAN, the resulting status has no case in this
                    // switch.
                    iscanStatus = KWP_PARAM_TRANS_RECEIVE;
                    mCallbacks.onReadyCommand();
                } else {
                    if (mode == MODE_KEHIN) {
                        mBtWrapper.write(createDatagram(ARR_KEHIN_TEST_PRESENT_DATA_SET[0], Arrays.copyOfRange(ARR_KEHIN_TEST_PRESENT_DATA_SET, 1, ARR_KEHIN_TEST_PRESENT_DATA_SET.length)));
                    } else {
                        mBtWrapper.write(createDatagram(ARR_KWP_TEST_PRESENT_DATA_SET[0], Arrays.copyOfRange(ARR_KWP_TEST_PRESENT_DATA_SET, 1, ARR_KWP_TEST_PRESENT_DATA_SET.length)));
                    }
                }
                break;
            case KWP_MODE_RESET:
                if (command == COMMAND_PROTOCOL_SET && data[0] == 0x00) {
                    iscanStatus = KWP_READY;
                } else {
                    // A failed reset reply sends the reset again. Note that disconnect closes the
                    // link right after its first reset write.
                    mBtWrapper.write(createDatagram(ARR_KWP_MODE_RESET[0], Arrays.copyOfRange(ARR_KWP_MODE_RESET, 1, ARR_KWP_MODE_RESET.length)));
                }
                break;
        }
    }

    public boolean initialize() {
        return mBtWrapper.initialize();
    }

    public void connect(final String deviceAddress) {
        // Only starts the connection. Setup begins later, in uiDeviceConnected.
        mBtWrapper.connect(deviceAddress);
    }

    public void disconnect() {
        // The family's mode-reset command is written and the reset status recorded, but the link
        // is closed right after without waiting for the reply.
        switch ((iscanStatus / 100) * 100) {
            case CAN_READY:
                iscanStatus = CAN_MODE_RESET;
                mBtWrapper.write(createDatagram(ARR_CAN_MODE_RESET[0], Arrays.copyOfRange(ARR_CAN_MODE_RESET, 1, ARR_CAN_MODE_RESET.length)));
                break;
            case KWP_READY:
                iscanStatus = KWP_MODE_RESET;
                mBtWrapper.write(createDatagram(ARR_KWP_MODE_RESET[0], Arrays.copyOfRange(ARR_KWP_MODE_RESET, 1, ARR_KWP_MODE_RESET.length)));
                break;
        }
        // A wake-up retry still pending would write to the closed link.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        mBtWrapper.disconnect();
    }

    /**
     * Holds at most one pending wake-up retry. It is replaced on each new schedule and cleared on
     * a matching reply or on disconnect.
     */
    Timer timer;

    /**
     * Synchronized on this IScanG, which is a different lock from the one held by the reply
     * parser.
     */
    public synchronized void writeCarCommData(final int rxTiming, final byte[] data, int ecuMode) {
        // The family is taken from the hundreds part, so frames are sent in any step of the family
        // and not only after onReadyCommand. With NO_DEFINED nothing is sent.
        switch ((iscanStatus / 100) * 100) {
            case CAN_READY: {
                // The 14-byte CAN header is followed by the data, and CAN frames get no extra
                // checksum. For example, 3 data bytes give a 17-byte payload and a 23-byte
                // datagram.
                ByteBuffer buffer = ByteBuffer.allocate(14 + data.length);
                // TIMING_SHORT picks the Bosch header from the constructor's mode, while every
                // other timing picks it from the ecuMode argument.
                if (rxTiming == TIMING_SHORT) {
                    if (mode == MODE_BOSCH) {
                        buffer.put(boschShortHeader);
                    } else {
                        buffer.put(canShortHeader);
                    }
                } else {
                    if (ecuMode == MODE_BOSCH) {
                        buffer.put(boschLongHeader);
                    } else {
                        buffer.put(canLongHeader);
                    }
                }
                buffer.put(data);
                mBtWrapper.write(createDatagram(COMMAND_TX_RX_PARAM_SET, buffer.array()));
            }
            break;
            case KWP_READY: {
                // The 10-byte header, the data and one checksum byte make 11 + n. For example, 4
                // data bytes give a 15-byte payload and a 21-byte datagram.
                ByteBuffer buffer = ByteBuffer.allocate(11 + data.length);
                // Only the five TIMING constants put a header. For any other rxTiming the data
                // lands at the start of the buffer.
                if (rxTiming == TIMING_SHORT) {
                    buffer.put(kwpShortHeader);
                } else if (rxTiming == TIMING_LONG) {
                    buffer.put(kwpLongHeader);
                } else if (rxTiming == TIMING_MULTI) {
                    buffer.put(kwpMultiHeader);
                } else if (rxTiming == TIMING_MULTI_LONG) {
                    buffer.put(kwpMultiLongHeader);
                } else if (rxTiming == TIMING_MEDIUM) {
                    buffer.put(kwpMediumHeader);
                }
                buffer.put(data);
                // The KWP checksum covers the caller's data only, not the timing header.
                buffer.put(getKwpChecksum(data));
                mBtWrapper.write(createDatagram(COMMAND_TX_RX_PARAM_SET, buffer.array()));
            }
            break;
        }

    }

    public void close() {
        mBtWrapper.close();
    }

    private byte[] createDatagram(final byte command, final byte[] data) {
        // A null data array yields null and logs nothing, and that null is what reaches
        // mBtWrapper.write.
        byte[] datagram = null;
        if (data != null) {
            int len = data.length;
            ByteBuffer buffer = ByteBuffer.allocate(6 + len);
            // ByteBuffer writes big-endian, so this emits 0xF1 then 0xF7, the reverse of the 0xF7
            // 0xF1 start that the parser expects on incoming frames.
            buffer.putShort((short) 0xF1F7);
            buffer.put(command);
            // The length field counts payload bytes only. For ARR_CAN_MODE_SET, for example, it is
            // 3.
            buffer.putShort((short) len);
            buffer.put(data);
            datagram = buffer.array();
            // The XOR runs over the whole array while the last byte is still 0, which does not
            // change the result. For ARR_CAN_MODE_SET, F1^F7^A0^00^03^02^00^00 = 0xA7, giving the
            // 9-byte frame F1 F7 A0 00 03 02 00 00 A7.
            datagram[datagram.length - 1] = getChecksum(datagram);
            StringBuilder builder = new StringBuilder(7 + data.length * 3);
            builder.append("Send : ");
            for (byte b : datagram) {
                builder.append(String.format("%02x ", b));
            }
            Log.e("AAAAAAA", builder.toString());
        }
        return datagram;
    }

    public byte getChecksum(byte[] data) {
        // Starting from 0 means an empty array yields 0, and XOR makes the result independent of
        // byte order.
        byte sum = 0;
        for (byte b : data) {
            sum = (byte) (sum ^ b);
        }
        return sum;
    }

    public byte getKwpChecksum(byte[] data) {
        // This is an arithmetic sum kept to its low 8 bits, so signed bytes give the same result
        // as unsigned ones. For example, {0x01, 0x02, 0xFF} sums to 1 + 2 - 1 = 2 signed, or 258
        // unsigned, and both give 0x02.
        int sum = 0;
        for (byte b : data) {
            sum += b;
        }
        return (byte) (sum & 0xFF);
    }

}
