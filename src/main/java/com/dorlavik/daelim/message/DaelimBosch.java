package com.dorlavik.daelim.message;

public enum DaelimBosch {
	DIAG_OPEN(0, 
			new byte[] {}),

	PROG_OPEN(0,
			new byte[] {}),

	READ_DTC(0,
			new byte[] {}),

	CLEAR_DTC(0,
			new byte[] {}),

	READ_DATA(0,
			new byte[] {}),

	ACT_PUMP_MOTOR(1,
			new byte[] {}),

	ACT_FRONT_INLET_VALVE(1,
			new byte[] {}),

	ACT_FRONT_OUTLET_VALVE(1,
			new byte[] {}),

	ACT_REAR_INLET_VALVE(1,
			new byte[] {}),

	ACT_REAR_OUTLET_VALVE(1,
			new byte[] {}),

	ACT_ABS_LIGHT(1,
			new byte[] {}),

	READ_CUSTOMER_PARTNUM(0,
			new byte[] {}),

	READ_BOSCH_SOFTWARE_ID(0,
			new byte[] {}),

	READ_MANUFACTURER_DATA(0,
			new byte[] {});

	private final int rxTiming;
	private byte[] message;

	private DaelimBosch(int timing, byte[] msg) {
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
