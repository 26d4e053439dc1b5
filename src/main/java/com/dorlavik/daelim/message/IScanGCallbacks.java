/*
 * Declares the events a listener receives: a result with command, result code and data, device
 * connect and disconnect, readiness for a command, and timeout.
 */
package com.dorlavik.daelim.message;

public interface IScanGCallbacks {
	void onResult(byte command, byte resultCode, byte[] data);

	void onConnectDevice();

	void onDisconnectDevice();

	void onReadyCommand();

	void onTimeout();

	/**
	 * Ignores every event, so it can be passed wherever a listener is required.
	 */
	public class Null implements IScanGCallbacks {
		@Override
		public void onResult(byte command, byte resultCode, byte[] data) {
		}

		@Override
		public void onConnectDevice() {
		}

		@Override
		public void onDisconnectDevice() {
		}

		@Override
		public void onReadyCommand() {
		}

		@Override
		public void onTimeout() {
		}
	}

}
