package com.dorlavik.daelim.message;

public enum DaelimKefico {
	DIAG_OPEN(0,
			new byte[] {}),

	PROG_OPEN(0,
			new byte[] {}),

	COMM_CLOSE(0,
			new byte[] {}),

	READ_DTC(0,
			new byte[] {}),

	CLEAR_DTC(0,
			new byte[] {}),

	CLEAR_DTC_2(0,
			new byte[] {}),

	REQUEST_SEED(0,
			new byte[] {}),

	RESPONSE_SEED(0,
			new byte[] {}),

	READ_DATA(0,
			new byte[] {}),

	ACT_INJ_FUEL_CUT_OFF(1,
			new byte[] {}),

	ACT_IDLE_SPEED(1,
			new byte[] {}),

	ACT_IGNI_COIL(1,
			new byte[] {}),

	ACT_FUEL_PUMP_RELAY(1,
			new byte[] {}),

	ACT_MALFUNC_LAMP(1,
			new byte[] {}),

	ACT_HEAD_LAMP_RELAY(1,
			new byte[] {}),

	ACT_ENG_SPEED_SIG(1,
			new byte[] {}),

	READ_KEFICO_PARTNUM(0,
			new byte[] {}),

	READ_CUSTOMER_PARTNUM(0,
			new byte[] {}),

	READ_CALI_ID(0,
			new byte[] {}),

	READ_SOFTWARE_ID(0,
			new byte[] {}),

	RESET_ECU(0,
			new byte[] {}),

	CARB_01(0,
			new byte[] {}),

	CARB_02(0,
			new byte[] {}),

	CARB_03(0,
			new byte[] {}),

	CARB_04(0,
			new byte[] {}),

	CARB_05(0,
			new byte[] {}),

	CARB_06(0,
			new byte[] {}),

	CARB_07(0,
			new byte[] {}),

	CARB_0B(0,
			new byte[] {}),

	CARB_0C(0,
			new byte[] {}),

	CARB_4E(0,
			new byte[] {});

	private final int rxTiming;
	private byte[] message;

	private DaelimKefico(int timing, byte[] msg) {
		message = msg;
		rxTiming = timing;
	}

	public byte[] getMessage() {
		return message;
	}

	public void setMessage(byte[] msg) {
		this.message = msg;
	}

	public int getRxTiming() {
		return rxTiming;
	}
}
