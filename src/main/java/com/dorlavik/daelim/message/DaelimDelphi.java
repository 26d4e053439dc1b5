package com.dorlavik.daelim.message;

public enum DaelimDelphi {
	// Each request is an ISO 14230 message less its checksum, which IScanG adds: format byte 80 +
	// length, target 11 (the ECU), source F1, request.
	// startDiagnosticSession 81, standardSession (reply 50 81)
	DIAG_OPEN(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x82, 0x11, (byte) 0xF1, 0x10, (byte) 0x81}),

	// startDiagnosticSession 85, programmingSession (reply 50 85)
	PROG_OPEN(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x82, 0x11, (byte) 0xF1, 0x10, (byte) 0x85}),

	// back to the standard session 81 of ISO 14230-3 (reply 50)
	COMM_CLOSE(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x82, 0x11, (byte) 0xF1, 0x10, (byte) 0x81}),

	// readDiagnosticTroubleCodesByStatus, status 02 = stored codes and their status, group
	// FF00 = all (ISO 14230-3); reply 58, count, 3 bytes a code
	READ_DTC(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x84, 0x11, (byte) 0xF1, 0x18, 0x02, (byte) 0xFF, 0x00}),

	// clearDiagnosticInformation, group FF00 = all (ISO 14230-3); reply 54
	CLEAR_DTC(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x14, (byte) 0xFF, 0x00}),

	// SAE J1979 mode 04, clear the emission-related codes and freeze frame; reply 44
	CLEAR_DTC_2(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x81, 0x11, (byte) 0xF1, 0x04}),

	// readDataByLocalIdentifier 01, the live data record; its reply is longer than 63 bytes and
	// comes with a length byte
	READ_DATA(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x82, 0x11, (byte) 0xF1, 0x21, 0x01}),

	// inputOutputControlByLocalIdentifier of the actuator (80 to 8A, reply 70 id) with
	// inputOutputControlParameter 07 shortTermAdjustment (ISO 14230-3)
	ACT_DWELL_TIME(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x80, 0x07}),

	ACT_SPARK_ADVANCE(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x81, 0x07}),

	ACT_MAP_READ_ANGLE(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x82, 0x07}),

	ACT_DESIRED_IDLE(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x83, 0x07}),

	ACT_AIR_FUEL_RATIO(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x84, 0x07}),

	ACT_EFF_CYLINDER1(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x85, 0x07}),

	ACT_EFF_CYLINDER2(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x86, 0x07}),

	ACT_IDLE_AIR_CONTROL(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x87, 0x07}),

	ACT_FUEL_PUMP_DUTY_CYCLE(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x88, 0x07}),

	ACT_DESIRED_TPS(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x89, 0x07}),

	ACT_DESIRED_ENGINE_SPEED(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x8A, 0x07}),

	// the same with 00 returnControlToECU, which stops the test (ISO 14230-3)
	ACT_DWELL_TIME_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x80, 0x00}),

	ACT_SPARK_ADVANCE_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x81, 0x00}),

	ACT_MAP_READ_ANGLE_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x82, 0x00}),

	ACT_DESIRED_IDLE_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x83, 0x00}),

	ACT_AIR_FUEL_RATIO_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x84, 0x00}),

	ACT_EFF_CYLINDER1_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x85, 0x00}),

	ACT_EFF_CYLINDER2_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x86, 0x00}),

	ACT_IDLE_AIR_CONTROL_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x87, 0x00}),

	ACT_FUEL_PUMP_DUTY_CYCLE_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x88, 0x00}),

	ACT_DESIRED_TPS_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x89, 0x00}),

	ACT_DESIRED_ENGINE_SPEED_S(IScanG.TIMING_LONG,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x8A, 0x00}),

	// readDataByLocalIdentifier 03, 04, A0; reply 61 id, then the value
	READ_END_MODEL(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x82, 0x11, (byte) 0xF1, 0x21, 0x03}),

	READ_BASE_MODEL(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x82, 0x11, (byte) 0xF1, 0x21, 0x04}),

	READ_MANUFACTURE_ENABLE_CNT(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x82, 0x11, (byte) 0xF1, 0x21, (byte) 0xA0}),

	// readMemoryByAddress, address 000000, size 10 (ISO 14230-3 gives the form, the ECU the
	// place); reply 63, then the text
	READ_CALI_ID(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x85, 0x11, (byte) 0xF1, 0x23, 0x00, 0x00, 0x00, 0x10}),

	// inputOutputControlByLocalIdentifier 8B with 04 resetToDefault (ISO 14230-3); reply 70 8B
	RESET_ECU(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x30, (byte) 0x8B, 0x04}),

	// SAE J1979 mode 02, freeze frame data: PID, frame 00; reply 42 PID 00 value
	CARB_02(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x02, 0x00}),

	CARB_03(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x03, 0x00}),

	CARB_04(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x04, 0x00}),

	CARB_05(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x05, 0x00}),

	CARB_07(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x07, 0x00}),

	CARB_09(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x09, 0x00}),

	CARB_0B(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x0B, 0x00}),

	CARB_0C(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x0C, 0x00}),

	CARB_0D(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x0D, 0x00}),

	CARB_11(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x11, 0x00}),

	CARB_7F(IScanG.TIMING_SHORT,
			new byte[] {(byte) 0x83, 0x11, (byte) 0xF1, 0x02, 0x7F, 0x00});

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
