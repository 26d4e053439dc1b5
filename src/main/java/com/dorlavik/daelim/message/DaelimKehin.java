package com.dorlavik.daelim.message;

public enum DaelimKehin {
	DIAG_OPEN(4,
			new byte[] {}),

	PROG_OPEN(4,
			new byte[] {}),

	COMM_CLOSE(4,
			new byte[] {}),

	READ_DTC(2,
			new byte[] {}),

	CLEAR_DTC(2,
			new byte[] {}),

	READ_DATA_03(4,
			new byte[] {}),

	READ_DATA_04(4,
			new byte[] {}),

	READ_DATA_05(4,
			new byte[] {}),

	READ_DATA_06(4,
			new byte[] {}),

	READ_DATA_07(4,
			new byte[] {}),

	READ_DATA_0C(4,
			new byte[] {}),

	READ_DATA_0E(4,
			new byte[] {}),

	READ_DATA_0F(4,
			new byte[] {}),

	READ_DATA_11(4,
			new byte[] {}),

	READ_DATA_4D(4,
			new byte[] {}),

	CARB_02(4,
			new byte[] {}),

	CARB_03(4,
			new byte[] {}),

	CARB_04(4,
			new byte[] {}),

	CARB_05(4,
			new byte[] {}),

	CARB_06(4,
			new byte[] {}),

	CARB_07(4,
			new byte[] {}),

	CARB_0C(4,
			new byte[] {}),

	CARB_0D(4,
			new byte[] {}),

	CARB_0E(4,
			new byte[] {}),

	CARB_0F(4,
			new byte[] {}),

	CARB_11(4,
			new byte[] {});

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
