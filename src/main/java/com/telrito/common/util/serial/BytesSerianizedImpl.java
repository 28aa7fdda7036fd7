/*
 * Writes a byte array as a length prefix from the shared long serializer followed by the raw
 * bytes; a null array becomes the one-byte null marker and decodes back to null, not to an empty
 * array. For example {1, 2, 3} becomes 0x13 01 02 03, where 0x13 is the short-length header
 * carrying 3.
 */
package com.telrito.common.util.serial;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Put the bytes start with size
 */
public final class BytesSerianizedImpl extends AbsSerializedImpl<byte[]> {

    @Override
    public void writeObject(OutputStream out, byte[] o) throws IOException {
        if (o == null) {
            longSerial.writeObject(out, null);
        } else {
            longSerial.writeObject(out, (long) o.length);
            out.write(o);
        }
    }

    @Override
    public void writeObject(PrintStream out, byte[] o) throws IOException {
        if (o == null) {
            longSerial.writeObject(out, null);
        } else {
            longSerial.writeObject(out, (long) o.length);
            out.write(o);
        }
    }

    @Override
    public byte[] encode(final byte[] in) throws IOException {
        if (in == null)
            return longSerial.encode(null);
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        writeObject(bytesOut, in);
        return bytesOut.toByteArray();
    }

    /**
     * Returns the given array itself, not a copy.
     */
    @Override
    public byte[] decode0(int firstByte, byte[] bytes) throws IOException, ClassNotFoundException {
        return bytes;
    }

    @Override
    public byte[] decode0(int firstByte, byte[] bytes, int offset, int length) throws IOException, ClassNotFoundException {
        // A negative length yields null and zero yields an empty array; otherwise the end of the
        // slice must lie within bytes before copying.
        if (length < 0) return null;
        if (length == 0) return new byte[0];
        rangeCheck(offset + length, 0, bytes.length);
        byte[] result = new byte[length];
        System.arraycopy(bytes, offset, result, 0, length);
        return result;
    }

    /**
     * Reads the prefix, then exactly that many bytes; readFully throws EOFException if the stream
     * ends first.
     */
    @Override
    public byte[] readObject(InputStream in) throws IOException, ClassNotFoundException {
        Long len = longSerial.readObject(in);
        if (len == null) return null;
        int byteLength = len.intValue();
        byte[] bytes = new byte[byteLength];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }
}
