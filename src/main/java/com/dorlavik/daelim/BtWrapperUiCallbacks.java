/*
 * Callbacks through which BtWrapper reports discovery, connection changes, incoming data, write
 * results and reply timeouts. Only uiDeviceFound always comes from the main-thread broadcast
 * receiver. The connect thread, the reader thread and the timeout Timer deliver the others on
 * background threads, so UI work must be posted to the main thread.
 */
package com.dorlavik.daelim;

import android.bluetooth.BluetoothDevice;

/**
 * When implementing this interface you have to take its methods.
 */
public interface BtWrapperUiCallbacks {
  void uiDeviceConnected(BluetoothDevice bluetoothDevice);
  void uiDeviceDisconnected(BluetoothDevice bluetoothDevice);
  /**
   * The same received chunk as a string and as bytes, plus its receive timestamp.
   */
  void uiNewValue(BluetoothDevice bluetoothDevice, String recDataString, byte[] recDataByte, String Date);

  void uiSuccessfulWrite(BluetoothDevice bluetoothDevice, String description);
  void uiFailedWrite(BluetoothDevice bluetoothDevice, String description);
  void uiDeviceFound(BluetoothDevice device);
  void uiTimeOut(BluetoothDevice bluetoothDevice);

  /**
   * No-op implementation that lets subclasses override only the events they need; BtWrapper also
   * uses it when given null.
   */
  class Null implements BtWrapperUiCallbacks {

    @Override
    public void uiTimeOut(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void uiDeviceConnected(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void uiDeviceDisconnected(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void uiNewValue(BluetoothDevice bluetoothDevice, String recDataString, byte[] recDataByte, String Date) {

    }

    @Override
    public void uiSuccessfulWrite(BluetoothDevice bluetoothDevice, String description) {
    }

    @Override
    public void uiFailedWrite(BluetoothDevice bluetoothDevice, String description) {

    }

    @Override
    public void uiDeviceFound(BluetoothDevice device) {}
  }
}
