/*
 * Serializes strings as their UTF-8 bytes framed by the byte-array serializer, so the wire form is
 * a length prefix followed by the encoded bytes. Null strings map to the null marker and decode
 * back to null, while an empty string round-trips as an empty byte slice.
 */
package com.telrito.common.util.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public final class StringSerianizedImp extends AbsSerializedImpl<String> {

    @Override
    public void writeObject(OutputStream out, String o) throws IOException {
        bytesSerial.writeObject(out, o == null ? null : o.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeObject(PrintStream out, String o) throws IOException {
        bytesSerial.writeObject(out, o == null ? null : o.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public byte[] encode(String o) throws IOException {
        return bytesSerial.encode(o == null ? null : o.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String decode0(int firstByte, byte[] bytes, int offset, int length) throws IOException, ClassNotFoundException {
        byte[] b1 = bytesSerial.decode0(firstByte, bytes, offset, length);
        return b1 == null ? null : new String(b1, StandardCharsets.UTF_8);
    }

    @Override
    public String readObject(InputStream in) throws IOException, ClassNotFoundException {
        // Returns null when the length prefix is the null marker, keeping null apart from an empty
        // string.
        byte[] bytes = bytesSerial.readObject(in);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

}
