package com.telrito.common.util.serial;

import com.telrito.common.util.Pair;
import com.telrito.common.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A simple framework for serialize objects
 * <p>
 * ** <b>Note </b>: The class which implement this interface must have structure contract.
 *
 * @param <T> Serial type
 */
public interface SerializedIntf<T> {
    /**
     * Null value start byte
     */
    byte TypeNull = 0;
    /**
     * Object value start byte
     */
    byte TypeObject = 1;

    /**
     * Read target value and auto parser
     *
     * @param in Input parameter
     * @return Result type
     * @throws IOException            IO Exception
     * @throws ClassNotFoundException Class not found exception
     */
    T readObject(InputStream in) throws IOException, ClassNotFoundException;

    /**
     * Serial target object
     *
     * <pre>
     * * Use encode(T) and OutputStream.write(byte[]) as default
     * * <b>When using the default implement</b>, the override method must
     *             <b>be aware of</b> the default serial type
     * * <b>When using the custom implement</b>, the override method must
     *             <b>be aware of</b> the custom serial type
     * * <b>DO NOT use other implement</b>, we can't ensure these output type
     * </pre>
     *
     * @param out Output parameter
     * @param o   Target
     * @throws IOException Output fail
     */
    default void writeObject(OutputStream out, T o) throws IOException {
        out.write(encode(o));
    }

    /**
     * Serial target object
     *
     * <pre>
     * * Use encode(T) and PrintStream.write(byte[]) as default
     * * <b>When using the default implement</b>, the override method must
     *             <b>be aware of</b> the default serial type
     * * <b>When using the custom implement</b>, the override method must
     *             <b>be aware of</b> the custom serial type
     * * <b>DO NOT use other implement</b>, we can't ensure these output type
     * </pre>
     *
     * @param out Output parameter
     * @param o   Target
     * @throws IOException Output fail
     */
    default void writeObject(PrintStream out, T o) throws IOException {
        out.write(encode(o));
    }

    /**
     * Encode target object
     * <pre>
     * * <b>DO NOT use other implement</b>, we can't ensure these output bytes
     * * Encode target value. If you
     *             want implementing SerializedIntf interface, be sure to override this method and
     *             {@link #decode0}
     * </pre>
     *
     * @param o Target object
     * @return Serial results
     * @throws IOException Output fail
     */
    byte[] encode(T o) throws IOException;

    /**
     * Decode target object
     * <p>
     * <pre>
     * * <b>DO NOT use other implement</b>, we can't ensure these output bytes
     * * Decode target object
     * * <b>When using the custom implement</b>, the override method must
     *             <b>be aware of</b> the custom serial type
     * </pre>
     *
     * @param firstByte Target first byte
     * @param bytes     Target bytes
     * @param offset    Target bytes offset
     * @param length    Target bytes length
     * @return Target object
     * @throws IOException            Input fail
     * @throws ClassNotFoundException The read object not found
     */
    T decode0(int firstByte, byte[] bytes, int offset, int length)
            throws IOException, ClassNotFoundException;

    /**
     * Decode target object
     * <p>
     * <pre>
     * * <B>DO NOT use other implement</B>,because we can't ensure these output
     *             bytes
     * * Decode target object
     * * <b>When using the custom implement</b>, the override method must
     *             <b>be aware of</b> the custom serial type
     * </pre>
     *
     * @param firstByte Target first byte
     * @param bytes     Target bytes
     * @return Target object
     * @throws IOException            Input fail
     * @throws ClassNotFoundException The read object not found
     */
    default T decode0(int firstByte, byte[] bytes)
            throws IOException, ClassNotFoundException {
        Utils.checkNotNull(bytes, "bytes");
        return decode0(firstByte, bytes, 0, bytes.length);
    }

    /**
     * Decode all object
     * <p>
     * <pre>
     * * <B>DO NOT use other implement</B>,because we can't ensure these output
     *             bytes
     * * Decode target object
     * * <b>When using the custom implement</b>, the override method must
     *             <b>be aware of</b> the custom serial type
     * </pre>
     *
     * @param bytes  Target bytes
     * @param offset Target bytes offset
     * @param length Target bytes length
     * @return Result <read size, object value>
     * @throws IOException            Input fail
     * @throws ClassNotFoundException The read object not found
     */
    Pair<Integer, T> decode(byte[] bytes, int offset, int length)
            throws IOException,
            ClassNotFoundException;

    /**
     * Decode object of bytes
     * <p>
     * <pre>
     * * <B>DO NOT use other implement</B>,because we can't ensure these output
     *             bytes
     * * Decode target object
     * * <b>When using the custom implement</b>, the override method must
     *             <b>be aware of</b> the custom serial type
     * </pre>
     *
     * @param bytes bytes
     * @return Result <read size, object value>
     * @throws IOException            Input fail
     * @throws ClassNotFoundException The read object not found
     */
    default Pair<Integer, T> decode(byte[] bytes)
            throws IOException, ClassNotFoundException {
        if (bytes == null) return null;
        return decode(bytes, 0, bytes.length);
    }
}
