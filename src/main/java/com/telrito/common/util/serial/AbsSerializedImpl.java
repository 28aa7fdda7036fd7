package com.telrito.common.util.serial;

import com.telrito.common.util.Pair;
import com.telrito.common.util.Utils;
import com.telrito.common.util.reflect.RawTypeVisitor;
import com.telrito.common.util.reflect.TypeCapture;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base SerializedIntf implementation with length-prefixed decoding
 *
 * @param <T> data type
 */
public abstract class AbsSerializedImpl<T> extends TypeCapture implements SerializedIntf<T> {

	final static LongSerializedImpl longSerial = new LongSerializedImpl();
	final static BytesSerianizedImpl bytesSerial = new BytesSerianizedImpl();

	protected transient Class<?> rawClass = null;

	public synchronized Class<?> getRawClass() {
		if (rawClass == null)
			rawClass = RawTypeVisitor.getRawType(capture());
		return rawClass;
	}

	/**
	 * RunTimeException
	 *
	 * @param index Buffer index
	 * @param size  Buffer size
	 */
	protected void rangeCheck(int index, int size) {
		if (index >= size)
			throw new IndexOutOfBoundsException(//
					Utils.format("Index: {}, Size: {}", index, size));
	}

	/**
	 * RunTimeException
	 *
	 * @param index Buffer index
	 * @param off   Buffer start
	 * @param len   Buffer length
	 */
	protected void rangeCheck(int index, int off, int len) {
		if (off < 0 || len < 0 || index < 0 || off + len < index)
			throw new IndexOutOfBoundsException();
	}

	/**
	 * Reed target object length
	 *
	 * <pre>
	 * * Use longSerial.decode(byte[], int, int) as default
	 * * <b>When using the default implement</b>, the override method must
	 *             <b>be aware of</b> the default serial type
	 * * <b>When using the custom implement</b>, the override method must
	 *             <b>be aware of</b> the custom serial type
	 * * <b>DO NOT use other implement</b>, we can't ensure these output type
	 * </pre>
	 *
	 * @param bytes read bytes
	 * @param off   Read offset
	 * @param len   Read length
	 * @return The read size and object length
	 * @throws ClassNotFoundException The following exception can also be thrown
	 * @throws IOException            Input fail
	 */
	protected Pair<Integer, Long> readLength(byte[] bytes, int off, int len) throws ClassNotFoundException, IOException {
		return longSerial.decode(bytes, off, len);
	}

	@Override
	public T readObject(InputStream in) throws IOException, ClassNotFoundException {
		Long len = longSerial.readObject(in);
		if (len == null) return null;
		int byteLength = len.intValue();
		byte[] bytes = new byte[byteLength];
		new DataInputStream(in).readFully(bytes);
		return decode0(0, bytes);
	}

	@Override
	public Pair<Integer, T> decode(byte[] bytes, int offset, int length) throws IOException, ClassNotFoundException {
		Pair<Integer, Long> len = longSerial.decode(bytes, offset, length);
		if (len == null) return null;
		int readSize = len.getKey();
		Long v = len.getValue();
		if (v == null) return new Pair<>(readSize, null);
		int lenSize = v.intValue();
		return new Pair<>(readSize + lenSize, decode0(0, bytes, offset + readSize, lenSize));
	}
}
