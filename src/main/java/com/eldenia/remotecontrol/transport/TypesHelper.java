/*
 * Reads and writes a four-byte int at an offset in a byte array, in ByteBuffer's default
 * big-endian order.
 */
package com.eldenia.remotecontrol.transport;

import java.nio.ByteBuffer;

public class TypesHelper {

    public static final int INT_SIZE_BYTES = 4;

    public static void putInt(int value, byte[] array, int offset) {
        ByteBuffer.wrap(array, offset, INT_SIZE_BYTES).putInt(value);
    }

    public static int getInt(byte[] array, int offset) {
        return ByteBuffer.wrap(array, offset, INT_SIZE_BYTES).getInt();
    }
}
