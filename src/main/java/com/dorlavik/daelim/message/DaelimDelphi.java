package com.dorlavik.daelim.message;

public enum DaelimDelphi {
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

	READ_DATA(0,
			new byte[] {}),

	ACT_DWELL_TIME(1,
			new byte[] {}),

	ACT_SPARK_ADVANCE(1,
			new byte[] {}),

	ACT_MAP_READ_ANGLE(1,
			new byte[] {}),

	ACT_DESIRED_IDLE(1,
			new byte[] {}),

	ACT_AIR_FUEL_RATIO(1,
			new byte[] {}),

	ACT_EFF_CYLINDER1(1,
			new byte[] {}),

	ACT_EFF_CYLINDER2(1,
			new byte[] {}),

	ACT_IDLE_AIR_CONTROL(1,
			new byte[] {}),

	ACT_FUEL_PUMP_DUTY_CYCLE(1,
			new byte[] {}),

	ACT_DESIRED_TPS(1,
			new byte[] {}),

	ACT_DESIRED_ENGINE_SPEED(1,
			new byte[] {}),

	ACT_DWELL_TIME_S(1,
			new byte[] {}),

	ACT_SPARK_ADVANCE_S(1,
			new byte[] {}),

	ACT_MAP_READ_ANGLE_S(1,
			new byte[] {}),

	ACT_DESIRED_IDLE_S(1,
			new byte[] {}),

	ACT_AIR_FUEL_RATIO_S(1,
			new byte[] {}),

	ACT_EFF_CYLINDER1_S(1,
			new byte[] {}),

	ACT_EFF_CYLINDER2_S(1,
			new byte[] {}),

	ACT_IDLE_AIR_CONTROL_S(1,
			new byte[] {}),

	ACT_FUEL_PUMP_DUTY_CYCLE_S(1,
			new byte[] {}),

	ACT_DESIRED_TPS_S(1,
			new byte[] {}),

	ACT_DESIRED_ENGINE_SPEED_S(1,
			new byte[] {}),

	READ_END_MODEL(0,
			new byte[] {}),

	READ_BASE_MODEL(0,
			new byte[] {}),

	READ_MANUFACTURE_ENABLE_CNT(0,
			new byte[] {}),

	READ_CALI_ID(0,
			new byte[] {}),

	RESET_ECU(0,
			new byte[] {}),

	CARB_02(0,
			new byte[] {}),

	CARB_03(0,
			new byte[] {}),

	CARB_04(0,
			new byte[] {}),

	CARB_05(0,
			new byte[] {}),

	CARB_07(0,
			new byte[] {}),

	CARB_09(0,
			new byte[] {}),

	CARB_0B(0,
			new byte[] {}),

	CARB_0C(0,
			new byte[] {}),

	CARB_0D(0,
			new byte[] {}),

	CARB_11(0,
			new byte[] {}),

	CARB_7F(0,
			new byte[] {});

	private final byte[] message;
	private final int rxTiming;

	private DaelimDelphi(int timing, byte[] msg) {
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
