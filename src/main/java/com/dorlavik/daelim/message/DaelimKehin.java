package com.dorlavik.daelim.message;

public enum DaelimKehin {
	// Each request is an ISO 14230 message less its checksum, which IScanG adds: format byte C0 +
	// length for functional addressing, target 33, source F1, request. The ECU answers from 12.
	// startCommunication, as the wake-up sends it (reply C1 E9 8F)
	DIAG_OPEN(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC1, 0x33, (byte) 0xF1, (byte) 0x81}),

	PROG_OPEN(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC1, 0x33, (byte) 0xF1, (byte) 0x81}),

	// stopCommunication (reply C2)
	COMM_CLOSE(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC1, 0x33, (byte) 0xF1, (byte) 0x82}),

	// SAE J1979 mode 03, stored codes; reply 43 and three codes a message
	READ_DTC(IScanG.TIMING_MULTI,
			new byte[] {(byte) 0xC1, 0x33, (byte) 0xF1, 0x03}),

	// SAE J1979 mode 04, clear the codes; reply 44
	CLEAR_DTC(IScanG.TIMING_MULTI,
			new byte[] {(byte) 0xC1, 0x33, (byte) 0xF1, 0x04}),

	// SAE J1979 mode 01, current data of the PID; reply 41 PID value
	READ_DATA_03(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x03}),

	READ_DATA_04(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x04}),

	READ_DATA_05(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x05}),

	READ_DATA_06(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x06}),

	READ_DATA_07(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x07}),

	READ_DATA_0C(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x0C}),

	READ_DATA_0E(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x0E}),

	READ_DATA_0F(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x0F}),

	READ_DATA_11(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x11}),

	READ_DATA_4D(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC2, 0x33, (byte) 0xF1, 0x01, 0x4D}),

	// SAE J1979 mode 02, freeze frame data: PID, frame 00; reply 42 PID 00 value
	CARB_02(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x02, 0x00}),

	CARB_03(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x03, 0x00}),

	CARB_04(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x04, 0x00}),

	CARB_05(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x05, 0x00}),

	CARB_06(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x06, 0x00}),

	CARB_07(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x07, 0x00}),

	CARB_0C(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x0C, 0x00}),

	CARB_0D(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x0D, 0x00}),

	CARB_0E(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x0E, 0x00}),

	CARB_0F(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x0F, 0x00}),

	CARB_11(IScanG.TIMING_MEDIUM,
			new byte[] {(byte) 0xC3, 0x33, (byte) 0xF1, 0x02, 0x11, 0x00});

	private final byte[] message;
	private final int rxTiming;

	private DaelimKehin(int timing, byte[] msg) {
		message = msg;
		rxTiming = timing;
	}

	public byte[] getMessage() {
		return message;
	}

	public int getRxTiming() {
		return rxTiming;
	}
}
