package ru.rennevia.moduleconfigurator.byteUtils;

import java.nio.ByteBuffer;

/**
 * Conversions between values and byte arrays, big-endian (most significant byte first), the order
 * BigInteger reads.
 */
public class BitConverter {

	public static short toShort(byte[] data) {
		return ByteBuffer.wrap(data).getShort();
	}

	public static int toInt(byte[] data) {
		return ByteBuffer.wrap(data).getInt();
	}

	public static float toFloat(byte[] data) {
		return ByteBuffer.wrap(data).getFloat();
	}

	public static byte[] toBytes(short data) {
		return ByteBuffer.allocate(2).putShort(data).array();
	}

	public static byte[] toBytes(int data) {
		return ByteBuffer.allocate(4).putInt(data).array();
	}

	public static byte[] toBytes(float data) {
		return ByteBuffer.allocate(4).putFloat(data).array();
	}
}
