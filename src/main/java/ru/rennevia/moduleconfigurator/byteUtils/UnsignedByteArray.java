/*
 * Wraps a byte array and reads or writes values at given offsets. Single bytes come back as shorts
 * in 0..255. Two-byte unsigned values are big-endian. Shorts, ints and floats get their byte
 * layout from BitConverter. Static helpers convert between short[] and byte[] by keeping only the
 * low 8 bits of each short.
 */
package ru.rennevia.moduleconfigurator.byteUtils;

import android.util.Log;

public class UnsignedByteArray {
	private final byte[] _rawData;

	public UnsignedByteArray(int length)
	{
		_rawData = new byte[length];
	}

	public UnsignedByteArray(byte[] rawData) {
		// The caller's array reference is stored, so writes through this object change that array,
		// and GetRawData returns the same array.
		_rawData = rawData;
	}

	public UnsignedByteArray(byte[] rawData, int startIndex, int length) {
		_rawData = new byte[length];
		System.arraycopy(rawData, startIndex, _rawData, 0, length);
	}

	public UnsignedByteArray(short[] rawData, int startIndex, int length) {
		_rawData = new byte[length];
		for(int i=0; i < length; i++) {
			// Only the low 8 bits are kept, so 300 (0x12C) is stored as 44 (0x2C).
			_rawData[i] = ToUnsignedByte(rawData[startIndex+i]);
		}
	}

	public static UnsignedByteArray FromShortArray(short[] rawData) {
		return new UnsignedByteArray(ToUnsignedByte(rawData));
	}

	public int length() {
		// Returns -1 only when a null array was passed to the byte[] constructor.
		return _rawData == null ? - 1 : _rawData.length;
	}

	public byte[] GetRawData()
	{
		return _rawData;
	}
	public void SetByte(int offset, byte newValue)
	{
		_rawData[offset] = newValue;
	}
	
	public void SetByte(int offset, short newValue) throws Exception
	{
		// Checked before storing; 255 then lands in the array as the signed byte -1.
		if(newValue < 0 || newValue > 255)
			throw new Exception("Value out of range [0,255]");

		_rawData[offset] = ToUnsignedByte(newValue);
	}
	
	public short GetByte(int offset)
	{
		return FromUnsignedByte(_rawData[offset]);
	}

	public void SetUshort(int offset, char data) {
		// High byte goes first: 0x1234 is written as 0x12 at offset and 0x34 at offset+1.
		_rawData[offset] = (byte) ((data & 0xff00) >> 8);
		_rawData[offset+1] = (byte) (data & 0x00ff);
	}

	public short GetUshort( int offset)
	{
		// Masking with 0xff stops sign extension of each byte. The final cast to short turns
		// results above 32767 negative: bytes 0xFF,0x00 give 65280, returned as -256.
		int result = ((_rawData[offset] & 0xff) << 8) |
				(_rawData[offset + 1] & 0xff);
		return (short) (result);
	}

	public short GetShort( int offset)
	{
		byte[] shortData = new byte[2];
		
		shortData[0] = _rawData[offset];
		shortData[1] = _rawData[offset + 1];

		// The byte order is whatever BitConverter.toShort uses, not the explicit big-endian layout
		// of GetUshort.
		return BitConverter.toShort(shortData);
	}
	
	public void SetShort(int offset, short data)
	{
		byte[] buff = BitConverter.toBytes(data); 
		
		_rawData[offset]	 = buff[0];
		_rawData[offset + 1] = buff[1];
	}
	
	public int GetInt(int offset)
	{
		byte[] intData = new byte[4];
		
		intData[0] = _rawData[offset];
		intData[1] = _rawData[offset + 1];
		intData[2] = _rawData[offset + 2];
		intData[3] = _rawData[offset + 3];

		return BitConverter.toInt(intData);
	}
	
	public void SetInt(int offset, int data)
	{
		byte[] buff = BitConverter.toBytes(data); 
		
		_rawData[offset]	 = buff[0];
		_rawData[offset + 1] = buff[1];
		_rawData[offset + 2] = buff[2];
		_rawData[offset + 3] = buff[3];
	}

	public void SetFloatValue(int offset,float value)
	{
		byte[] buff = BitConverter.toBytes(value); 
		
		_rawData[offset]	 = buff[0];
		_rawData[offset + 1] = buff[1];
		_rawData[offset + 2] = buff[2];
		_rawData[offset + 3] = buff[3];  
	}
	
	public float GetFloatValue(int offset)
	{
		byte[] floatData = new byte[4];

		floatData[0] = _rawData[offset];
		floatData[1] = _rawData[offset + 1];
		floatData[2] = _rawData[offset + 2];
		floatData[3] = _rawData[offset + 3];

		return BitConverter.toFloat(floatData);
	}
	
	public short[] GetUnsignedByteArray()
	{
		return FromUnsignedByte(_rawData);
	}
	
	public void SetBytesArray(int offset, UnsignedByteArray source)
	{
		byte[] sourceData = source.GetRawData();
		
		// The whole source is copied starting at offset. If offset + source length exceeds this
		// array, an ArrayIndexOutOfBoundsException is thrown after the earlier bytes have already
		// been written.
		for(int i = 0; i < sourceData.length; i++)
			_rawData[i + offset] = sourceData[i];  		
	}
	
	public UnsignedByteArray GetReverseBytesArray(int offset, int length)
	{
		byte[] result = new byte[length];

		// The byte at offset goes to the last position: offset 2, length 3 over [a,b,c,d,e] gives
		// [e,d,c].
		for(int i = 0; i < length; i ++)
			result[length - i - 1] = _rawData[i + offset];

		return new UnsignedByteArray(result);
	}

	static byte[] ToUnsignedByte(short[] rawData) {
		byte[] result = new byte[rawData.length];
		for (int i = 0; i < rawData.length; i++) {
			result[i] = ToUnsignedByte(rawData[i]);
		}
		return result;
	}

	static short[] FromUnsignedByte(byte[] rawData) {
		short[] result = new short[rawData.length];

		for (int i = 0; i < rawData.length; i++) {
			result[i] = FromUnsignedByte(rawData[i]);
		}

		return result;
	}

	static short FromUnsignedByte(byte b) {
		// Masking undoes sign extension, so the byte -1 becomes 255.
		return (short) (b & 0x00FF);
	}

	static byte ToUnsignedByte(short s) {
		return (byte) (s & 0x00FF);
	}

	/**
	 * Writes each byte twice, first as the signed Java value and then as 0..255, under an empty
	 * log tag.
	 */
	public void Log(String caption) {
		StringBuilder builder = new StringBuilder();
		builder.append(caption+": raw [");
		for(int i=0;i<_rawData.length;i++){
			if(i != 0)
				builder.append(", ");
			builder.append(_rawData[i]);
		}
		builder.append("] usigned [");
		for(int i=0;i<_rawData.length;i++){
			if(i != 0)
				builder.append(", ");
			builder.append(FromUnsignedByte(_rawData[i]));
		}
		builder.append(']');

		Log.d("", builder.toString());
	}

}
