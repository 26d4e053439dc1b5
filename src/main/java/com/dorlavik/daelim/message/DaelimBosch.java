package com.dorlavik.daelim.message;

public enum DaelimBosch {
	// Each request is one ISO 15765-2 single frame: PCI byte 0N (N = request length), request,
	// 00 padding to 8 bytes. IScanG puts the CAN header before it.
	// diagnosticSessionControl 01, default session (reply 50 01)
	DIAG_OPEN(IScanG.TIMING_SHORT,
			new byte[] {0x02, 0x10, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00}),

	// diagnosticSessionControl 03, the extended session (reply 50 03)
	PROG_OPEN(IScanG.TIMING_SHORT,
			new byte[] {0x02, 0x10, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00}),

	// readDTCInformation reportDTCByStatusMask 02, mask FF = any status (ISO 14229-1);
	// reply 59, count, 3 bytes a code
	READ_DTC(IScanG.TIMING_SHORT,
			new byte[] {0x03, 0x19, 0x02, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00}),

	// clearDiagnosticInformation, groupOfDTC FFFFFF = all groups (ISO 14229-1); reply 54
	CLEAR_DTC(IScanG.TIMING_SHORT,
			new byte[] {0x04, 0x14, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00}),

	// readDataByIdentifier 02, the one-byte identifier the reply 62 02 echoes
	READ_DATA(IScanG.TIMING_SHORT,
			new byte[] {0x02, 0x22, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00}),

	// startRoutineByLocalIdentifier FB with the entry option that the reply 71 FB 06 echoes (0F
	// for the lamp), then the component as numbered in the actuator list
	ACT_PUMP_MOTOR(IScanG.TIMING_LONG,
			new byte[] {0x04, 0x31, (byte) 0xFB, 0x06, 0x01, 0x00, 0x00, 0x00}),

	ACT_FRONT_INLET_VALVE(IScanG.TIMING_LONG,
			new byte[] {0x04, 0x31, (byte) 0xFB, 0x06, 0x02, 0x00, 0x00, 0x00}),

	ACT_FRONT_OUTLET_VALVE(IScanG.TIMING_LONG,
			new byte[] {0x04, 0x31, (byte) 0xFB, 0x06, 0x03, 0x00, 0x00, 0x00}),

	ACT_REAR_INLET_VALVE(IScanG.TIMING_LONG,
			new byte[] {0x04, 0x31, (byte) 0xFB, 0x06, 0x05, 0x00, 0x00, 0x00}),

	ACT_REAR_OUTLET_VALVE(IScanG.TIMING_LONG,
			new byte[] {0x04, 0x31, (byte) 0xFB, 0x06, 0x06, 0x00, 0x00, 0x00}),

	ACT_ABS_LIGHT(IScanG.TIMING_LONG,
			new byte[] {0x04, 0x31, (byte) 0xFB, 0x0F, 0x07, 0x00, 0x00, 0x00}),

	// readEcuIdentification 91, 94, 96; reply 5A id, then the text
	READ_CUSTOMER_PARTNUM(IScanG.TIMING_SHORT,
			new byte[] {0x02, 0x1A, (byte) 0x91, 0x00, 0x00, 0x00, 0x00, 0x00}),

	READ_BOSCH_SOFTWARE_ID(IScanG.TIMING_SHORT,
			new byte[] {0x02, 0x1A, (byte) 0x94, 0x00, 0x00, 0x00, 0x00, 0x00}),

	READ_MANUFACTURER_DATA(IScanG.TIMING_SHORT,
			new byte[] {0x02, 0x1A, (byte) 0x96, 0x00, 0x00, 0x00, 0x00, 0x00});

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
