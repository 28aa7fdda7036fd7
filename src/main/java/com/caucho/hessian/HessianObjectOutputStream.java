/*
 * Adapts java.io.ObjectOutputStream onto a Hessian CallBackSerializerOutput, so classes with their
 * own writeObject or PutField logic are written in Hessian form. Every write, primitive or object,
 * is forwarded to the wrapped output, which has this stream registered as its callback. While the
 * output serializes an object it pushes a frame (serializer, object, flags) onto SerCall. The
 * class's writeObject then calls defaultWriteObject or putFields, either of which pops that frame
 * and has it write the fields. The frame stack is shared state, cleared when the outermost write
 * returns or on reset.
 */
package com.caucho.hessian;

import com.caucho.hessian.io.CallBackSerializerOutput;
import com.caucho.hessian.io.SerialHookCodec;
import com.caucho.hessian.io.Serializer;
import com.telrito.common.util.concurrent.ConcurrentUtils;
import com.telrito.lightrmi.handler.WeakClassHashMap;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotActiveException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedList;

import sun.misc.Unsafe;

public class HessianObjectOutputStream extends ObjectOutputStream implements OutputCallBackSerial {
    final CallBackSerializerOutput out;
    private boolean enableReplace;

    /**
     * Nesting level of writeObject and writeUnshared calls. A write made from inside a class's
     * writeObject raises it above 1, and SerCall is cleared only when it falls back to 0.
     */
    private int depth = 0;

    /**
     * The implicit call to the protected no-arg ObjectOutputStream constructor makes
     * ObjectOutputStream.writeObject delegate to writeObjectOverride. Closing this stream also
     * closes the given one.
     */
    public HessianObjectOutputStream(OutputStream out) throws IOException {
        this.out = new CallBackSerializerOutput(out);
        this.out.setCloseStreamOnClose(true);
        this.out.setObjectOutputCallBack(this);
    }

    @Override
    protected void writeObjectOverride(Object obj) throws IOException {
        try {
            // The previous flag is put back afterwards, so a nested writeUnshared inside a class's
            // writeObject does not change the mode of the outer call.
            boolean previous = out.setUnshared(false);
            depth++;
            try {
                out.writeObject(obj);
            } finally {
                depth--;
            }
            out.setUnshared(previous);
        } finally {
            // Frames left by a serializer whose class never called defaultWriteObject or putFields
            // are dropped once the outermost write ends, so a later, unrelated object cannot pop
            // them.
            if (depth == 0) {
                SerCall.clear();
            }
        }
    }

    @Override
    public void writeUnshared(Object obj) throws IOException {
        try {
            // Same path as writeObjectOverride, but with the unshared flag set for this object.
            boolean previous = out.setUnshared(true);
            depth++;
            try {
                out.writeObject(obj);
            } finally {
                depth--;
            }
            out.setUnshared(previous);
        } finally {
            if (depth == 0) {
                SerCall.clear();
            }
        }
    }

    /**
     * Stack of pending serializer frames, newest first; push and pop both work at the head of the
     * list.
     */
    LinkedList<SerialObject<Serializer>> SerCall = new LinkedList<>();


    @Override
    public void pushCurrentSerializer(Serializer serializer, Object object, boolean forName, boolean withEnd) {
        SerCall.push(new SerialObject<>(serializer, object, null, forName, withEnd));
    }

    @Override
    public Object popCurrentSerializer() {
        // LinkedList.pop throws NoSuchElementException when the stack is empty.
        return SerCall.pop();
    }

    @Override
    public void defaultWriteObject() throws IOException {
        if (SerCall.isEmpty())
            throw new InternalError();
        // Consumes the frame pushed before the class's writeObject ran. A later defaultWriteObject
        // or putFields for the same object would take the next frame down, or hit the
        // InternalError on an empty stack.
        SerialObject<Serializer> serialObject = SerCall.pop();

        if (serialObject == null || serialObject.getSerial() == null)
            throw new InternalError();
        ((SerialHookCodec.Frame) serialObject.getSerial()).defaultWrite(out, serialObject.getObject(), serialObject.isForName(), serialObject.isWithEnd());
    }

    /**
     * PutField that routes values two ways. Names declared in the class's serialPersistentFields
     * go into boundFields, which is written afterwards as one map. Any other name is stored
     * straight into the object's own field through Unsafe, before the default field write.
     */
    private class PutFieldImpl extends ObjectOutputStream.PutField {

        final Object obj;
        final SerialHookCodec.Frame serializer;
        private final Class<?> cl;
        final boolean withEnd;
        final boolean forName;
        final HashMap<String, ObjectStreamField> fieldNames;
        final HashMap<String, Object> boundFields;


        PutFieldImpl(SerialObject<Serializer> serialObject) throws IOException {
            this.serializer = (SerialHookCodec.Frame) serialObject.getSerial();
            this.obj = serialObject.getObject();
            // the class whose writeObject runs: the fields are that class's own
            this.cl = serializer.getType();
            this.withEnd = serialObject.isWithEnd();
            this.forName = serialObject.isForName();
            ObjectStreamField[] serialPersistentFields = getSerialPersistentFields(cl);
            // A class without serialPersistentFields leaves both maps null, so isContainField
            // answers false and every put goes to the real field.
            if (serialPersistentFields == null) {
                fieldNames = null;
                boundFields = null;
            } else {
                fieldNames = new HashMap<>();
                boundFields = new HashMap<>();
                for (int i = 0; i < serialPersistentFields.length; i++) {
                    ObjectStreamField spf = serialPersistentFields[i];
                    String fname = spf.getName();
                    // Duplicate names in serialPersistentFields are rejected before any value is
                    // put.
                    if (fieldNames.containsKey(fname))
                        throw new InvalidClassException(
                                "multiple serializable fields named " + fname);
                    fieldNames.put(fname, spf);
                }
            }
        }

        private boolean isContainField(String name, Class<?> type) {
            if (fieldNames == null) {
                return false;
            }
            ObjectStreamField f = fieldNames.get(name);
            if (f == null)
                return false;
            Class<?> ftype = f.getType();
            // Passes when the put type is Object and the field is a reference type, or when the
            // put type is assignable from the field type. Example: put("x", 5) on a field declared
            // long compares int.class with long.class, fails and throws IllegalArgumentException.
            if (type != null &&
                    !(type == Object.class &&
                            !ftype.isPrimitive()) &&
                    !(ftype != null &&
                            type.isAssignableFrom(ftype))) {
                throw new IllegalArgumentException(
                        "no such field " + name + " with type " + type);
            }

            return true;
        }

        public void put(String name, boolean val) {
            Class<?> type = boolean.class;
            if (isContainField(name, type)) {
                boundFields.put(name, val);

            } else {
                // Name not declared in serialPersistentFields: the value goes into obj's own field
                // now, so the later defaultWrite picks it up. getFieldOffset throws for an
                // unknown, static, transient or mistyped field.
                long offset = getFieldOffset(cl, name, type);
                if (offset >= 0) {
                    UNSAFE.putBoolean(obj, offset, val);
                }
            }
        }

        public void put(String name, byte val) {
            Class<?> type = byte.class;
            if (isContainField(name, type)) {
                boundFields.put(name, val);

            } else {
                long offset = getFieldOffset(cl, name, type);
                if (offset >= 0) {
                    UNSAFE.putByte(obj, offset, val);
                }
            }

        }

        public void put(String name, char val) {
            Class<?> type = char.class;
            if (isContainField(name, type)) {
                boundFields.put(name, val);

            } else {
                long offset = getFieldOffset(cl, name, type);
                if (offset >= 0) {
                    UNSAFE.putChar(obj, offset, val);
                }
            }

        }

        public void put(String name, short val) {
            Class<?> type = short.class;
            if (isContainField(name, type)) {
                boundFields.put(name, val);

            } else {
                long offset = getFieldOffset(cl, name, type);
                if (offset >= 0) {
                    UNSAFE.putShort(obj, offset, val);
                }
            }

        }

        public void put(String name, int val) {
            Class<?> type = int.class;
            if (isContainField(name, type)) {
                boundFields.put(name, val);

            } else {
                long offset = getFieldOffset(cl, name, type);
                if (offset >= 0) {
                    UNSAFE.putInt(obj, offset, val);
                }
            }

        }

        public void put(String name, long val) {
            Class<?> type = long.class;
            if (isContainField(name, type)) {
                boundFields.put(name, val);

            } else {
                long offset = getFieldOffset(cl, name, type);
                if (offset >= 0) {
                    UNSAFE.putLong(obj, offset, val);
                }
            }

        }

        public void put(String name, float val) {
            Class<?> type = float.class;
            if (isContainField(name, type)) {
                boundFields.put(name, val);

            } else {
                long offset = getFieldOffset(cl, name, type);
                if (offset >= 0) {
                    UNSAFE.putFloat(obj, offset, val);
                }
            }

        }

        public void put(String name, double val) {
            Class<?> type = double.class;
            if (isContainField(name, type)) {
                boundFields.put(name, val);

            } else {
                long offset = getFieldOffset(cl, name, type);
                if (offset >= 0) {
                    UNSAFE.putDouble(obj, offset, val);
                }
            }

        }

        public void put(String name, Object val) {
            Class<?> type = Object.class;
            if (isContainField(name, type)) {
                boundFields.put(name, val);

            } else {
                long offset = getFieldOffset(cl, name, type);
                if (offset >= 0) {
                    // The type check only rules out primitive fields, so the caller must pass a
                    // value of the field's own class.
                    UNSAFE.putObject(obj, offset, val);
                }
            }

        }

        @Override
        public void write(final ObjectOutput out) throws IOException {
            // Only this stream may write these fields, since the frame came from its output.
            if (HessianObjectOutputStream.this != out)
                throw new IllegalArgumentException("wrong stream");

            // Object fields are written first, including values just stored through Unsafe, then
            // the bound values as one HashMap. Here out is the parameter, so the map passes
            // through writeObjectOverride as a nested object.
            serializer.defaultWrite(HessianObjectOutputStream.this.out, obj, forName, withEnd);
            if (fieldNames != null) {
                out.writeObject(boundFields);
            }
        }
    }

    /**
     * PutField returned by the last putFields call, consumed by writeFields.
     */
    private PutFieldImpl curPut = null;

    public PutField putFields() throws IOException {
        if (SerCall.isEmpty())
            throw new InternalError();
        SerialObject<Serializer> serialObject = SerCall.pop();
        if (serialObject == null || serialObject.getSerial() == null)
            throw new InternalError();
        return curPut = new PutFieldImpl(serialObject);
    }

    public void writeFields() throws IOException {
        if (curPut == null) {
            throw new NotActiveException("no current PutField object");
        }
        curPut.write(this);
        // Cleared after writing, so a second writeFields without a new putFields throws
        // NotActiveException.
        curPut = null;
    }


    /**
     * Makes a reset call that arrives while out.reset() is running skip the clearing and the inner
     * reset.
     */
    private boolean isReset = false;

    // Marker for classes that declare no serialPersistentFields
    static final ObjectStreamField[] NULL;

    static WeakClassHashMap<ObjectStreamField[]> ClassToObjectStreamFields;

    public void reset() throws IOException {
        if (!isReset) {
            isReset = true;
            // Drops the nesting count and pending frames, so the next write starts fresh.
            depth = 0;
            SerCall.clear();
            out.reset();
        }
        isReset = false;
    }

    @Override
    public void annotateClass0(Class<?> cl) throws IOException {
        // Proxy classes go to annotateProxyClass and others to annotateClass. Both do nothing
        // here, so a subclass overrides them to add data.
        if (Proxy.isProxyClass(cl)) {
            annotateProxyClass(cl);
        } else {
            annotateClass(cl);
        }
    }

    @Override
    protected void annotateClass(Class<?> cl) throws IOException {
    }


    @Override
    protected void annotateProxyClass(Class<?> cl) throws IOException {
    }

    @Override
    public Object replaceObject(Object obj) throws IOException {
        return obj;
    }

    @Override
    public boolean isReplaceObject() {
        return enableReplace;
    }

    @Override
    protected boolean enableReplaceObject(boolean enable)
            throws SecurityException {
        // Both branches return the previous setting. Example: switching from false to true stores
        // true and returns !true, which is false. Enabling needs SUBSTITUTION_PERMISSION when a
        // SecurityManager is installed.
        if (enable == enableReplace) {
            return enable;
        } else if (enable) {
            SecurityManager sm = System.getSecurityManager();
            if (sm != null) {
                sm.checkPermission(SUBSTITUTION_PERMISSION);
            }
        }
        enableReplace = enable;
        return !enableReplace;
    }

    @Override
    public void write(int val) throws IOException {
        // A single byte value here, and bytes, shorts and chars below, are written as Hessian
        // ints, and floats as doubles. They take the encoding of the wider type, not a fixed byte
        // count.
        out.writeInt(val);
    }

    @Override
    public void write(byte[] buf) throws IOException {
        out.writeBytes(buf);
    }

    @Override
    public void writeBoolean(boolean val) throws IOException {
        out.writeBoolean(val);
    }

    @Override
    public void writeByte(int val) throws IOException {
        out.writeInt(val);
    }

    @Override
    public void writeShort(int val) throws IOException {
        out.writeInt(val);
    }

    @Override
    public void writeChar(int val) throws IOException {
        out.writeInt(val);
    }

    @Override
    public void writeInt(int val) throws IOException {
        out.writeInt(val);
    }

    @Override
    public void writeLong(long val) throws IOException {
        out.writeLong(val);
    }

    @Override
    public void writeFloat(float val) throws IOException {
        out.writeDouble(val);
    }

    @Override
    public void writeDouble(double val) throws IOException {
        out.writeDouble(val);
    }

    @Override
    public void writeBytes(String str) throws IOException {
        // ISO-8859-1 gives one byte per char: 'é' (U+00E9) becomes 0xE9, and a char above U+00FF
        // becomes '?'.
        out.writeBytes(str.getBytes("ISO-8859-1"));
    }

    private void writeNull() throws IOException {
        out.writeNull();
    }

    /**
     * Compared by identity. A class that declares an empty serialPersistentFields array gets that
     * array back, not null, so PutFieldImpl still builds maps and writes an empty bound-field map.
     */
    public static ObjectStreamField[] getSerialPersistentFields(Class<?> cl) {
        ObjectStreamField[] objs = ClassToObjectStreamFields.get(cl);
        return objs == NULL ? null : objs;
    }

    @Override
    public void writeChars(String str) throws IOException {
        // A null string is written as a Hessian null rather than throwing.
        if (str == null) {
            writeNull();
            return;
        }
        int count = str.length();
        char[] value = new char[count];
        str.getChars(0, count, value, 0);
        out.writeString(value, 0, count);
    }

    @Override
    public void writeUTF(String str) throws IOException {
        out.writeString(str);
    }


    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        if (buf == null)
            throw new NullPointerException();
        int endoff = off + len;
        // endoff < 0 catches int overflow: off = 1 with len = Integer.MAX_VALUE wraps to a
        // negative end and is rejected.
        if (off < 0 || len < 0 || endoff > buf.length || endoff < 0)
            throw new IndexOutOfBoundsException();
        out.writeBytes(buf, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // This also closes the wrapped stream, because of setCloseStreamOnClose(true); the
        // callback link is dropped after.
        out.close();
        out.setObjectOutputCallBack(null);
    }

    /**
     * Looks only at fields declared by cl itself, not inherited ones. Every failure, including a
     * type mismatch by the same rule as isContainField, is reported as IllegalArgumentException.
     */
    private long getFieldOffset(Class<?> cl, String name, Class<?> type) {
        Field f;
        try {
            f = cl.getDeclaredField(name);
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "no such field " + name + " with type " + type);
        }
        if (f != null) {
            Class<?> ftype = f.getType();
            if (type != null &&
                    !(type == Object.class &&
                            !ftype.isPrimitive()) &&
                    !(ftype != null &&
                            type.isAssignableFrom(ftype)))
                f = null;
        }

        if (f == null || Modifier.isStatic(f.getModifiers())
                || Modifier.isTransient(f.getModifiers())) {
            throw new IllegalArgumentException(
                    "no such field " + name + " with type " + type);
        } else {
            return UNSAFE.objectFieldOffset(f);
        }
    }

    static {
        try {
            // Without Unsafe no field write or serialPersistentFields lookup can work, so a
            // failure ends the JVM with status 3.
            UNSAFE = ConcurrentUtils.getUnsafeInstance();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(3);
        }
        NULL = new ObjectStreamField[0];
        // Reads the static serialPersistentFields array of each class, or NULL if it has none
        ClassToObjectStreamFields = new WeakClassHashMap<ObjectStreamField[]>() {
            @Override
            protected ObjectStreamField[] computeValue(Class<?> remoteClass) {
                try {
                    // getDeclaredField throws for a class without the field, and the catch maps
                    // that, like any other failure, to NULL. The array is read through Unsafe, so
                    // a private field needs no setAccessible.
                    Field f = remoteClass.getDeclaredField("serialPersistentFields");
                    if (f == null)
                        return NULL;
                    long offset = UNSAFE.staticFieldOffset(f);
                    return (ObjectStreamField[]) UNSAFE.getObject(remoteClass, offset);
                } catch (Exception ex) {
                    return NULL;
                }
            }
        };
    }

    /**
     * Assigned in the static block above. Having no initializer, it is not reset after that block
     * runs.
     */
    protected static Unsafe UNSAFE;


}
