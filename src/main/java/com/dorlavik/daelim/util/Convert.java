package com.dorlavik.daelim.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Convert {

    private static final ByteBuffer buffer = ByteBuffer.allocate(16);

    // 말 그대로 byte 두개를 받아 short으로 변환 시켜줌
    public static short getSignedShort(byte[] b, int offset) {
        // 먼저 포지션을 0으로 초기화
        ((Buffer) buffer).rewind();

        // 0번째 위치에 b[offset]를 put
        buffer.put(b[offset]);
        // 1번째 위치에 b[offset + 1]를 put
        buffer.put(b[offset+1]);

        // 포지션을 다시 0으로 초기화
        ((Buffer) buffer).rewind();
        // ByteBuffer is big-endian by default, so b[offset] is the high byte: 0xFF, 0xFE gives -2.
        return buffer.getShort();
    }

    // byte를 받아 2바이트로 변환 이때 메모리의 가장 앞 바이트는 0으로 채움
    public static short byteToShort(byte[] b, int offset) {
        ((Buffer) buffer).rewind();
        // The zero high byte keeps the result in 0..255: 0xFF gives 255, not -1.
        buffer.put((byte) 0);
        buffer.put(b[offset]);
        ((Buffer) buffer).rewind();
        return buffer.getShort();
    }

    // byte 두개를 받아 4바이트로 변환 이때 메모리의 앞 두 바이트는 0으로 채움
    public static int shortToInt(byte[] b, int offset) {
        ((Buffer) buffer).rewind();
        // The zero high bytes keep the result in 0..65535: 0xFF, 0xFF gives 65535.
        buffer.put((byte) 0);
        buffer.put((byte) 0);
        buffer.put(b[offset]);
        buffer.put(b[offset+1]);
        ((Buffer) buffer).rewind();
        return buffer.getInt();
    }
}
