/*
 * Stores objects with standard Java serialization, framing the ObjectOutputStream bytes with the
 * byte-array serializer's length prefix. Decoding copies the framed slice out and reads it with an
 * ObjectInputStream that checks the first resolved class against the raw type captured for this
 * serializer. A mismatch, or a result that is not an instance of that type, decodes as null
 * instead of throwing.
 */
package com.telrito.common.util.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class DefaultSerianizedImp<T> extends AbsSerializedImpl<T> {

    @Override
    public byte[] encode(T in) throws IOException {
        // A null object becomes a null array, so the output is just the null-marker byte.
        return bytesSerial.encode(objectToByte(in));
    }

    @Override
    public T decode0(int firstByte, byte[] bytes, int offset, int length) throws IOException, ClassNotFoundException {
        byte[] b1 = bytesSerial.decode0(firstByte, bytes, offset, length);
        return b1 == null ? null : objectFromByte(b1);
    }

    /**
     * Serial target object to bytes
     *
     * @param o Target
     * @return The serial bytes
     * @throws IOException Output fail
     */
    protected byte[] objectToByte(T o) throws IOException {
        if (o == null) return null;
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        ObjectOutputStream objOut = new ObjectOutputStream(bytesOut);
        objOut.writeObject(o);
        // Closing flushes data the object stream still buffers; reading bytesOut before this could
        // miss it.
        objOut.close();
        return bytesOut.toByteArray();
    }

    /**
     * Read and auto parser target object types
     *
     * @param o Target byte[]
     * @return T type object
     * @throws IOException            Input exceptions
     * @throws ClassNotFoundException Unserialized exceptions
     */
    protected T objectFromByte(byte[] o) throws IOException, ClassNotFoundException {
        return objectFromByte(o, 0, o == null ? 0 : o.length);
    }

    protected T objectFromByte(byte[] o, int offset, int length) throws IOException, ClassNotFoundException {
        if (o == null) return null;
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(o, offset, length);
        final Class<?> expected = getRawClass();
        // Shared with the anonymous stream: the first flag limits the check to the first class
        // resolved, and the second records that this check rejected it.
        final boolean[] rootState = new boolean[2]; // [0] root resolved, [1] root rejected
        ObjectInputStream objIn = new ObjectInputStream(bytesIn) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                checkRoot(cls, desc.getName());
                return cls;
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveProxyClass(interfaces);
                checkRoot(cls, cls.getName());
                return cls;
            }

            private void checkRoot(Class<?> cls, String name) throws InvalidClassException {
                if (rootState[0]) return;
                rootState[0] = true;
                // When the captured raw type is Class itself this test is skipped and only the
                // final isInstance check applies.
                if (expected != Class.class && !expected.isAssignableFrom(cls)) {
                    rootState[1] = true;
                    throw new InvalidClassException(name, "not assignable to " + expected.getName());
                }
            }
        };
        Object o1;
        try {
            o1 = objIn.readObject();
        } catch (InvalidClassException e) {
            // Only a rejection by checkRoot becomes null; any other InvalidClassException is
            // rethrown.
            if (rootState[1]) return null;
            throw e;
        } finally {
            objIn.close();
        }
        // Also returns null for any root that never passed through resolveClass and is not an
        // instance of the raw type.
        return expected.isInstance(o1) ? (T) o1 : null;
    }

    @Override
    public void writeObject(OutputStream out, T o) throws IOException {
        bytesSerial.writeObject(out, this.objectToByte(o));
    }

    @Override
    public void writeObject(PrintStream out, T o) throws IOException {
        bytesSerial.writeObject(out, this.objectToByte(o));
    }
}
