/*
 * Encodes a long in one to nine bytes and decodes it from arrays or streams. The header byte holds
 * a sign bit (0x80), a length class in bits 6 to 4 naming how many big-endian payload bytes follow
 * (0, 1, 2, 3, 4 or 8), and the magnitude's top four bits in its low nibble. Length class zero
 * instead marks a one-byte special value for zero, Long.MAX_VALUE, Long.MIN_VALUE or null.
 * parserSystemData reads the header for both decoders, and decode0 rebuilds the value.
 */
package com.telrito.common.util.serial;

import com.telrito.common.util.Pair;
import com.telrito.common.util.Utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class LongSerializedImpl extends AbsSerializedImpl<Long> {

	// Sign bit : 1000 0000 marks a negative value
	final static byte LENGTH0 = 0b00010000;
	final static byte LENGTH1 = 0b00100000;
	final static byte LENGTH2 = 0b00110000;
	final static byte LENGTH3 = 0b01000000;
	final static byte LENGTH4 = 0b01010000;
	final static byte LENGTH8 = 0b01100000;
	final static byte RESERVER = 0b01110000;

	// System : 0000 0000
	final static byte SYSTEM = 0b0000;
	final static byte ZERO = 0b0000;
	final static byte ZEROMINUS = 0b1111;
	final static byte MAX_VALUE = 1;
	final static byte MIN_VALUE = 10;
	final static byte NULL_VALUE = 14;

	/**
	 * Exclusive bounds on the magnitude per length class: a value equal to a bound moves up a
	 * class, so 15 is written as 0x20 0x0F.
	 */
	final static long MAXVALUE_0 = 15;// 2^4 -1
	final static long MAXVALUE_1 = 4095;// 2^(4 + 8) -1
	final static long MAXVALUE_2 = 1048575;// 2^(4 + 8 * 2) -1
	final static long MAXVALUE_3 = 268435455;// 2^(4 + 8 * 3) -1
	final static long MAXVALUE_4 = 68719476735l;// 2^(4 + 8 * 4) -1

	public static byte[] NullValue = new byte[]{NULL_VALUE};

	/**
	 * upper 4bits(4 + 8 * n) is type,lower 4bits(4 + 8 * n) is result
	 *
	 * @param value      long
	 * @param typeValue1 byte
	 * @return result
	 */
	protected byte[] longToBytes(long value, int typeValue1) {
		int typeValue = typeValue1;
		if (value < 0) {
			typeValue |= 0b1000_0000;
			value = -value;
		}
		int length;
		// Switches on the unsigned type so the sign bit doesn't change the payload size; any other
		// type gets eight bytes.
		switch (typeValue1) {
			case LENGTH0:
				length = 0;
				break;
			case LENGTH1:
				length = 1;
				break;
			case LENGTH2:
				length = 2;
				break;
			case LENGTH3:
				length = 3;
				break;
			case LENGTH4:
				length = 4;
				break;
			default:
				length = 8;
		}
		byte[] r = new byte[length + 1];
		// Fills the payload from last byte to first, so the lowest byte ends up at the end; the
		// bits left over go into the header nibble, and encode's bounds keep them within four
		// bits. For example, 300 gives 0x21 0x2C.
		for (int i = length; i > 0; i--) {
			r[i] = (byte) (value & 0xFFL);
			value >>= 8;
		}
		r[0] = (byte) ((value & 0xFL) | typeValue);
		return r;
	}

	public byte[] encode(long in) throws IOException {
		if (in == ZERO) return new byte[]{ZERO};
		if (in == ZERO) return new byte[]{ZEROMINUS};
		// Must precede Math.abs, since the absolute value of Long.MIN_VALUE overflows back to
		// itself.
		if (in == Long.MIN_VALUE) return new byte[]{MIN_VALUE};
		if (in == Long.MAX_VALUE) return new byte[]{MAX_VALUE};
		long absIn = Math.abs(in);
		if (absIn < MAXVALUE_0) {
			return longToBytes(in, LENGTH0);
		} else if (absIn < MAXVALUE_1) {
			return longToBytes(in, LENGTH1);
		} else if (absIn < MAXVALUE_2) {
			return longToBytes(in, LENGTH2);
		} else if (absIn < MAXVALUE_3) {
			return longToBytes(in, LENGTH3);
		} else if (absIn < MAXVALUE_4) {
			return longToBytes(in, LENGTH4);
		} else {
			return longToBytes(in, LENGTH8);
		}
	}

	@Override
	public byte[] encode(Long o) throws IOException {
		if (o == null) return NullValue;
		return this.encode(o.longValue());
	}

	@Override
	public Long decode0(int firstByte, byte[] bytes, int offset, int length) throws IOException, ClassNotFoundException {
		Utils.checkNotNull(bytes, "bytes");
		rangeCheck(0, offset, length);
		rangeCheck(offset + length, offset, bytes.length);
		// Starts from the header nibble, shifts in each payload byte, then applies the sign bit,
		// which survives a sign-extended firstByte. For 0x21 0x2C this gives 1, then 1 << 8 | 0x2C
		// = 300.
		long r = (firstByte & 0b1111);
		for (int i = 0; i < length; i++) {
			r = r << 8;
			r |= ((long) (bytes[offset + i] & 0xFF));
		}
		if ((firstByte & 0b1000_0000) == 0b1000_0000) r = -r;
		return r;
	}

	/**
	 * Outcome of reading a header: either a complete special value with one byte consumed, or the
	 * count of payload bytes still to read.
	 */
	static class Contain {

		enum Type {
			Data, Length
		}

		final int length;
		final Long result;
		final Type type;

		Contain(int l, Long r) {
			length = l;
			result = r;
			type = Type.Data;
		}

		Contain(int l) {
			length = l;
			result = null;
			type = Type.Length;
		}

		Pair<Integer, Long> getResult() {
			return new Pair<>(length, result);
		}

		int length() {
			return length;
		}

		boolean isData() {
			return this.type == Type.Data;
		}
	}

	Contain parserSystemData(byte c) {
		byte b = (byte) (c & 0b111_1_0000);
		if (b == RESERVER) throw new InternalError();
		// Drops the sign bit so negatives share the length classes; the SYSTEM case then matches
		// the whole byte, so any other byte there throws InternalError.
		b = (byte) (b & 0b0111_0000);
		int byteLength;
		switch (b) {
			case SYSTEM:
				switch (c) {
					case ZERO:
						return new Contain(1, 0l);
					case ZEROMINUS:
						return new Contain(1, 0l);
					case MAX_VALUE:
						return new Contain(1, Long.MAX_VALUE);
					case MIN_VALUE:
						return new Contain(1, Long.MIN_VALUE);
					case NULL_VALUE:
						return new Contain(1, null);
					default:
						throw new InternalError();
				}
			case LENGTH0:
				byteLength = 0;
				break;
			case LENGTH1:
				byteLength = 1;
				break;
			case LENGTH2:
				byteLength = 2;
				break;
			case LENGTH3:
				byteLength = 3;
				break;
			case LENGTH4:
				byteLength = 4;
				break;
			default:
				byteLength = 8;
		}
		return new Contain(byteLength);
	}

	@Override
	public Pair<Integer, Long> decode(byte[] bytes, int offset, int length) throws IOException, ClassNotFoundException {
		if (bytes == null || length <= 0) return null;
		rangeCheck(0, offset, length);
		byte c = bytes[offset];
		Contain contain = parserSystemData(c);
		if (contain.isData()) return contain.getResult();
		int byteLength = contain.length();
		rangeCheck(offset + byteLength, offset, length);
		long r = (c & 0b1111);
		for (int i = 0; i < byteLength; i++) {
			r = r << 8;
			r |= ((long) (bytes[offset + i] & 0xFF));
		}
		// The consumed size counts the header plus payload, and the payload starts just after the
		// header.
		return new Pair<>(byteLength + 1, this.decode0(c, bytes, offset + 1, byteLength));
	}

	@Override
	public Long readObject(InputStream in) throws IOException, ClassNotFoundException {
		// Special values, null included, return after one byte; otherwise exactly the payload
		// length is read.
		int c = in.read();
		if (c == -1) throw new EOFException();
		Contain contain = parserSystemData((byte) c);
		if (contain.isData()) return contain.getResult().getValue();
		int byteLength = contain.length();
		byte[] bytes = new byte[byteLength];
		new DataInputStream(in).readFully(bytes);
		return this.decode0((byte) c, bytes, 0, byteLength);
	}

}
