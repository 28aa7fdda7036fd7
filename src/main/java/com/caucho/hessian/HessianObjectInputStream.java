/*
 * Adapts ObjectInputStream so that objects come from a CallBackSerializerInput instead of the JDK
 * stream format, while classes with their own readObject hooks still get working
 * defaultReadObject, readFields and registerValidation. The constructor wraps the source stream
 * and registers this object as that reader's callback. pushCurrentDeserializer records a frame
 * (deserializer, target object, fields and two flags) that defaultReadObject or readFields later
 * pops to fill the object's fields. A depth counter shared by readObjectOverride and readUnshared
 * lets only the outermost read run registered validations and clear the frame stack. Class names
 * resolve through ObjectInputStream's latest user-defined loader, reached by reflection, with
 * primitive type names as a fallback.
 */
package com.caucho.hessian;

import com.caucho.hessian.io.ClassTools;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.CallBackSerializerInput;
import com.caucho.hessian.io.SerialHookCodec;
import com.telrito.common.util.concurrent.ConcurrentUtils;
import com.telrito.lightrmi.handler.WeakClassHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.LinkedList;

import sun.misc.Unsafe;

public class HessianObjectInputStream extends ObjectInputStream implements
                InputCallBackSerial {

        /**
         * Reflective handle to ObjectInputStream's static latestUserDefinedLoader method, looked
         * up in the static block by name with no parameters and a ClassLoader result.
         */
        protected static Method latestUserDefinedLoader;
        protected static final Class<ObjectStreamClass> ObjectStreamClazz = ObjectStreamClass.class;
        protected static Unsafe UNSAFE;
        static {
                // Failing to get Unsafe, the loader method or the offset of ObjectStreamClass's
                // name field prints the trace and ends the JVM with status 3, because class
                // resolution and descriptor building below depend on all three.
                try {
                        UNSAFE = ConcurrentUtils.getUnsafeInstance();
                        latestUserDefinedLoader = ClassTools.getDeclaredMethod0(
                                        ObjectInputStream.class, "latestUserDefinedLoader",
                                        (Class<?>[]) null, ClassLoader.class);
                        // nameOffset is declared further down without an initializer, so the value
                        // stored here is not overwritten when that declaration is reached.
                        nameOffset = UNSAFE.objectFieldOffset(ObjectStreamClazz
                                        .getDeclaredField("name"));
                } catch (Exception e) {
                        e.printStackTrace();
                        System.exit(3);
                }
        }
        /**
         * Invokes the static method with no target and no arguments; runtime exceptions pass
         * through as they are, while checked ones such as IllegalAccessException or
         * InvocationTargetException become an InternalError carrying only the message.
         */
        protected static ClassLoader latestUserDefinedLoader() {
                try {
                        return (ClassLoader) latestUserDefinedLoader.invoke(null, (Object[]) null);
                } catch (RuntimeException e) {
                        throw e;
                } catch (Exception e) {
                        throw new InternalError(e.getMessage());
                }
        }
        /**
         * Per-class cache of bare descriptors that carry nothing but the class name, which is the
         * only part resolveClass reads from them.
         */
        static class ClassToObjectStreamClass extends
                        WeakClassHashMap<ObjectStreamClass> {
                @Override
                protected ObjectStreamClass computeValue(Class<?> clazz) {

                        try {
                                // allocate a descriptor without running its constructor and set only its name
                                ObjectStreamClass desc = (ObjectStreamClass) UNSAFE
                                                .allocateInstance(ObjectStreamClazz);
                                UNSAFE.putObject(desc, nameOffset, clazz.getName());
                                return desc;
                        } catch (InstantiationException e) {
                                // allocateInstance can only fail here if ObjectStreamClass cannot
                                // be instantiated at all, which is treated as an internal failure.
                                throw new InternalError(e.getMessage());
                        }
                }
        }
        private static long nameOffset;
        /**
         * Static, so the descriptor built for a class is shared by every stream in the JVM.
         */
        static ClassToObjectStreamClass classCache = new ClassToObjectStreamClass();
        private static final HashMap<String, Class<?>> primClasses;
        /**
         * Every object and primitive read below is delegated to this reader.
         */
        final CallBackSerializerInput in;

        /**
         * Validations registered during the current top-level read; run and discarded when that
         * read finishes.
         */
        private final ValidationList vlist;
        /**
         * Nesting level of readObject/readUnshared calls; a hook that reads an object while an
         * outer read is in progress pushes it above 1.
         */
        private int depth = 0;

        /**
         * The no-argument super constructor makes ObjectInputStream read no stream header and
         * route readObject to readObjectOverride, so every read goes through the wrapped reader.
         */
        public HessianObjectInputStream(InputStream in) throws IOException {
                super();
                this.in = new CallBackSerializerInput(in);
                this.in.setCloseStreamOnClose(true);
                this.in.setObjectOutputCallBack(this);
                vlist = new ValidationList();
        }

        /**
         * Identity hook; a subclass may override it to substitute objects.
         */
        public Object resolveObject(Object obj) throws IOException {
                return obj;
        }

        private boolean enableResolve;

        @Override
        public boolean isResolveObject() {
                return enableResolve;
        }

        /**
         * Returns the previous setting: turning resolving on while it is off sets the flag and
         * returns false, and asking for the current value returns that value unchanged.
         */
        @Override
        protected boolean enableResolveObject(boolean enable)
                        throws SecurityException {
                if (enable == enableResolve) {
                        return enable;
                }

                enableResolve = enable;
                return !enableResolve;
        }

        /**
         * Reached through ObjectInputStream.readObject. Example: an outer read raises depth to 1,
         * a nested read inside a hook raises it to 2 and drops back to 1, so only the outer call,
         * on returning to 0, runs the validations.
         */
        @Override
        protected Object readObjectOverride() throws IOException,
                        ClassNotFoundException {

                try {
                        depth++;
                        Object obj;
                        // The decrement sits in its own finally so depth is restored even when the
                        // read throws, keeping later reads from seeing a stale nesting level.
                        try {
                                obj = in.readObject();
                        } finally {
                                depth--;
                        }
                        if (depth == 0) {
                                vlist.doCallbacks();
                        }
                        return obj;
                } finally {
                        // Also runs when reading or a validation throws, so a failed top-level
                        // read leaves no pending validations or stale frames for the next one.
                        if (depth == 0) {
                                vlist.clear();
                                SerCall.clear();
                        }
                }
        }

        /**
         * Follows the same steps as readObjectOverride, also reading through in.readObject(), and
         * shares the same depth counter and cleanup.
         */
        public Object readUnshared() throws IOException, ClassNotFoundException {
                try {
                        depth++;
                        Object obj;
                        try {
                                obj = in.readObject();
                        } finally {
                                depth--;
                        }
                        if (depth == 0) {
                                vlist.doCallbacks();
                        }
                        return obj;
                } finally {
                        if (depth == 0) {
                                vlist.clear();
                                SerCall.clear();
                        }
                }
        }

        /**
         * Only a null callback is rejected; the callback runs when the outermost read in progress,
         * or the next one, completes.
         */
        @Override
        public void registerValidation(ObjectInputValidation obj, int prio)
                        throws NotActiveException, InvalidObjectException {
                vlist.register(obj, prio);
        }

        Deserializer _current = null;
        /**
         * Stack of frames pushed and popped at the list head; each frame serves one
         * defaultReadObject or readFields call from a class's readObject hook.
         */
        LinkedList<SerialObject<Deserializer>> SerCall = new LinkedList<SerialObject<Deserializer>>();

        /**
         * Records what defaultReadObject or readFields will need: the deserializer, the object
         * being filled, its fields and the isForName/withEnd flags passed on to defaultRead.
         */
        public void pushCurrentDeserializer(Deserializer ds, Object o, Object[] f,
                                                                                                        boolean isForName, boolean withEnd) {
                SerCall.push(new SerialObject<Deserializer>(ds, o, f, isForName,
                                withEnd));
        }

        /**
         * Removes the top frame without using it, for a hook that did not consume its frame
         * itself.
         */
        public Object popCurrentDeserializer() {
                return SerCall.pop();
        }

        /**
         * Pops the top frame, so calling this twice for one pushed frame consumes the next frame
         * down or hits the empty check. An empty stack or a frame without a deserializer raises
         * InternalError, and the deserializer must be a SerialHookCodec.Frame or the cast fails.
         */
        @Override
        public void defaultReadObject() throws IOException, ClassNotFoundException {

                if (SerCall.isEmpty()) {
                        throw new InternalError();
                }
                SerialObject<Deserializer> o = SerCall.pop();
                if (o != null && o.getSerial() != null) {
                        ((SerialHookCodec.Frame) o.getSerial()).defaultRead(in, o.getObject(), o.getFields(),
                                        o.isForName(), o.isWithEnd());
                } else {
                        throw new InternalError();
                }
        }

        /**
         * Reads the default fields exactly like defaultReadObject, then wraps the object and the
         * frame's type in a GetFieldImpl. For a class declaring serialPersistentFields, that
         * wrapper also reads one extra HashMap of field values from the stream.
         */
        @Override
        public GetField readFields() throws IOException, ClassNotFoundException {
                if (SerCall.isEmpty()) {
                        throw new InternalError();
                }
                SerialObject<Deserializer> o = SerCall.pop();
                if (o != null && o.getSerial() != null) {
                        ((SerialHookCodec.Frame) o.getSerial()).defaultRead(in, o.getObject(), o.getFields(),
                                        o.isForName(), o.isWithEnd());
                        GetFieldImpl filed = new GetFieldImpl(o.getObject(), o.getSerial().getType());
                        filed.readFields();
                        return filed;
                } else {
                        throw new InternalError();
                }
        }

        /**
         * Non-Serializable classes yield null rather than an exception. Otherwise the class is
         * passed by name through resolveClass, so a subclass override of resolveClass still
         * applies, and any failure is wrapped in an InvalidClassException with the cause attached.
         */
        public Class<?> resolveClass0(Class<?> clazz) throws IOException,
                        ClassNotFoundException {
                if (!Serializable.class.isAssignableFrom(clazz)) {
                        return null;
                }
                try {
                        return resolveClass(classCache.get(clazz));
                } catch (Exception ex) {
                        throw (InvalidClassException) new InvalidClassException(
                                        clazz.getName(), "unable to resolveClass instance").initCause(ex);
                }
        }

        /**
         * Public entry point that lets the wrapped reader reach the protected, overridable
         * resolveProxyClass.
         */
        public Class<?> resolveProxyClass0(String[] interfaces) throws IOException,
                        ClassNotFoundException {
                return resolveProxyClass(interfaces);
        }

        /**
         * Loads without initializing the class. Class.forName cannot load primitive types, so a
         * name such as "int" falls back to the primClasses table and yields Integer.TYPE; other
         * unknown names rethrow the original exception.
         */
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
                        ClassNotFoundException {
                String name = desc.getName();
                try {
                        return Class.forName(name, false, latestUserDefinedLoader());
                } catch (ClassNotFoundException ex) {
                        Class<?> cl = (Class<?>) primClasses.get(name);
                        if (cl != null) {
                                return cl;
                        } else {
                                throw ex;
                        }
                }
        }

        protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                ClassLoader latestLoader = latestUserDefinedLoader();
                ClassLoader nonPublicLoader = null;
                boolean hasNonPublicInterface = false;

                /* define proxy in class loader of non-public interface(s), if any */
                Class<?>[] classObjs = new Class<?>[interfaces.length];
                // Every non-public interface must come from the same loader. Example: a public A
                // plus package-private B and C from loader L puts the proxy in L, while B and C
                // from two different loaders raise IllegalAccessError.
                for (int i = 0; i < interfaces.length; i++) {
                        Class<?> cl = Class.forName(interfaces[i], false, latestLoader);
                        if ((cl.getModifiers() & Modifier.PUBLIC) == 0) {
                                if (hasNonPublicInterface) {
                                        if (nonPublicLoader != cl.getClassLoader()) {
                                                throw new IllegalAccessError(
                                                                "conflicting non-public interface class loaders");
                                        }
                                } else {
                                        nonPublicLoader = cl.getClassLoader();
                                        hasNonPublicInterface = true;
                                }
                        }
                        classObjs[i] = cl;
                }
                try {
                        // Without non-public interfaces the proxy is defined in the latest
                        // user-defined loader used to load the interfaces.
                        return Proxy.getProxyClass(hasNonPublicInterface ? nonPublicLoader
                                        : latestLoader, classObjs);
                } catch (IllegalArgumentException e) {
                        // Proxy.getProxyClass reports bad interface sets with
                        // IllegalArgumentException, which callers here see as
                        // ClassNotFoundException.
                        throw new ClassNotFoundException(null, e);
                }
        }

        private boolean isReset = false;

        /**
         * The isReset flag makes a reset that re-enters during in.reset() skip the clearing; the
         * flag is cleared again on every exit.
         */
        public void reset() {
                if (!isReset) {
                        isReset = true;
                        depth = 0;
                        SerCall.clear();
                        in.reset();
                }
                isReset = false;
        }

        /**
         * Returns the value of readInt from the wrapped reader, not a single byte.
         */
        @Override
        public int read() throws IOException {
                return in.readInt();
        }

        public int read(byte[] buf, int off, int len) throws IOException {
                if (buf == null) {
                        throw new NullPointerException();
                }
                // The endoff < 0 test catches int overflow: off = 1 and len = Integer.MAX_VALUE
                // wrap endoff negative and raise IndexOutOfBoundsException instead of reaching
                // readBytes.
                int endoff = off + len;
                if (off < 0 || len < 0 || endoff > buf.length || endoff < 0) {
                        throw new IndexOutOfBoundsException();
                }
                return in.readBytes(buf, off, len);
        }

        @Override
        public int available() throws IOException {

                return in.available();
        }

        /**
         * Clears pending validations and detaches this stream as the reader's callback after
         * closing, so the closed reader keeps no reference back to this stream. The reader was set
         * in the constructor to close its source stream as well.
         */
        @Override
        public void close() throws IOException {
                in.close();
                vlist.clear();
                in.setObjectOutputCallBack(null);

        }

        public boolean readBoolean() throws IOException {
                return in.readBoolean();
        }

        /**
         * Narrows whatever read() returns, which is the reader's readInt value.
         */
        public byte readByte() throws IOException {
                return (byte) read();
        }

        public int readUnsignedByte() throws IOException {
                return in.readByte();
        }

        public char readChar() throws IOException {
                return (char) in.readInt();
        }

        public short readShort() throws IOException {
                return in.readShort();
        }

        public int readUnsignedShort() throws IOException {
                return in.readInt();
        }

        public int readInt() throws IOException {
                return in.readInt();
        }

        public long readLong() throws IOException {
                return in.readLong();
        }

        public float readFloat() throws IOException {
                return in.readFloat();
        }

        public double readDouble() throws IOException {
                return in.readDouble();
        }

        /**
         * No bounds check is needed, since offset 0 and the full length always fit; a null buffer
         * fails on buf.length.
         */
        public void readFully(byte[] buf) throws IOException {
                in.readBytes(buf, 0, buf.length);
        }

        /**
         * Same bounds and overflow check as read(byte[], int, int), but the count returned by
         * readBytes is discarded.
         */
        public void readFully(byte[] buf, int off, int len) throws IOException {
                int endoff = off + len;
                if (off < 0 || len < 0 || endoff > buf.length || endoff < 0) {
                        throw new IndexOutOfBoundsException();
                }
                in.readBytes(buf, off, len);
        }

        public int skipBytes(int len) throws IOException {
                return 0;
        }

        public String readLine() throws IOException {
                return null;
        }

        /**
         * Strings are read in the reader's own string encoding rather than as JDK modified UTF-8.
         */
        public String readUTF() throws IOException {
                return in.readString();
        }

        /**
         * Singly linked list kept in descending priority order; doCallbacks consumes it from the
         * head.
         */
        private static class ValidationList {

                private Callback list;

                private static class Callback {

                        final ObjectInputValidation obj;
                        final int priority;
                        Callback next;
                        /**
                         * Access context captured at registration, so each callback later runs
                         * with the permissions of whoever registered it.
                         */
                        final AccessControlContext acc;

                        Callback(ObjectInputValidation obj, int priority, Callback next,
                                        AccessControlContext acc) {
                                this.obj = obj;
                                this.priority = priority;
                                this.next = next;
                                this.acc = acc;
                        }
                }

                ValidationList() {
                }

                /**
                 * Inserts after every entry with a strictly higher priority. Example: with [10, 5]
                 * a new 5 stops at the old 5 and lands before it, giving [10, 5new, 5old], so
                 * among equal priorities the latest registration runs first.
                 */
                void register(ObjectInputValidation obj, int priority)
                                throws InvalidObjectException {
                        if (obj == null) {
                                throw new InvalidObjectException("null callback");
                        }
                        Callback prev = null, cur = list;
                        while (cur != null && priority < cur.priority) {
                                prev = cur;
                                cur = cur.next;
                        }
                        AccessControlContext acc = AccessController.getContext();
                        if (prev != null) {
                                prev.next = new Callback(obj, priority, cur, acc);
                        } else {
                                list = new Callback(obj, priority, list, acc);
                        }
                }

                /**
                 * Advances the head after each successful callback, so the list is empty once all
                 * have run. The first failure drops the remaining callbacks and rethrows the
                 * InvalidObjectException, the only checked exception validateObject can throw.
                 */
                void doCallbacks() throws InvalidObjectException {
                        try {
                                while (list != null) {
                                        AccessController.doPrivileged(
                                                        new PrivilegedExceptionAction<Void>() {
                                                                public Void run()
                                                                                throws InvalidObjectException {
                                                                        list.obj.validateObject();
                                                                        return null;
                                                                }
                                                        }, list.acc);
                                        list = list.next;
                                }
                        } catch (PrivilegedActionException ex) {
                                list = null;
                                throw (InvalidObjectException) ex.getException();
                        }
                }

                public void clear() {
                        list = null;
                }
        }

        /**
         * Delegates to the output side so both directions agree on which fields are persistent.
         */
        public static ObjectStreamField[] getSerialPersistentFields(Class<?> cl) {
                return HessianObjectOutputStream.getSerialPersistentFields(cl);
        }

        /**
         * Only fields declared directly on cl are searched, never its superclasses. Static and
         * transient fields are rejected, and every failure is an IllegalArgumentException rather
         * than a negative offset.
         */
        private long getFieldOffset(Class<?> cl, String name, Class<?> type) {
                Field f = null;
                try {
                        f = cl.getDeclaredField(name);
                } catch (Exception e) {
                        throw new IllegalArgumentException("no such field " + name
                                        + " with type " + type);
                }
                if (f != null) {
                        Class<?> ftype = f.getType();
                        // A null type accepts any field; Object accepts any non-primitive field;
                        // any other type must be assignable from the field type. Example: asking
                        // for int on a long field fails, and asking for Object on a String field
                        // passes but on an int field fails.
                        if (type != null
                                        && (type != Object.class || ftype.isPrimitive())
                                        && (ftype == null || !type.isAssignableFrom(ftype))) {
                                f = null;
                        }
                }
                if (f == null || Modifier.isStatic(f.getModifiers())
                                || Modifier.isTransient(f.getModifiers())) {
                        throw new IllegalArgumentException("no such field " + name
                                        + " with type " + type);
                }
                return UNSAFE.objectFieldOffset(f);
        }

        /**
         * GetField view for one object and one class. Fields named in serialPersistentFields are
         * answered from a map read off the stream; all other fields are read straight from the
         * object, which defaultRead has already filled.
         */
        private class GetFieldImpl extends ObjectInputStream.GetField {

                final Object obj;
                private final Class<?> cl;
                /**
                 * field name to ObjectStreamField mapping
                 */
                final HashMap<String, ObjectStreamField> fieldNames;
                /**
                 * field name to deserialized field value mapping
                 */
                HashMap<String, Object> boundFields;

                /**
                 * cl is the class whose readObject runs: the fields are that class's own.
                 */
                GetFieldImpl(Object o, Class<?> cl) throws InvalidClassException {
                        this.obj = o;
                        this.cl = cl;
                        // A null result means the class declares no serialPersistentFields, so
                        // every lookup goes to the object's own fields.
                        ObjectStreamField[] serialPersistentFields = getSerialPersistentFields(cl);
                        if (serialPersistentFields == null) {
                                fieldNames = null;
                                boundFields = null;
                        } else {
                                fieldNames = new HashMap<String, ObjectStreamField>();
                                boundFields = null;
                                for (int i = 0; i < serialPersistentFields.length; i++) {
                                        ObjectStreamField spf = serialPersistentFields[i];
                                        String fname = spf.getName();
                                        // Two persistent fields with the same name would make the
                                        // map ambiguous, so the class is rejected.
                                        if (fieldNames.containsKey(fname)) {
                                                throw new InvalidClassException(
                                                                "multiple serializable fields named " + fname);
                                        }
                                        fieldNames.put(fname, spf);
                                }
                        }
                }

                /**
                 * True only once readFields has loaded a map and the name is declared persistent.
                 * A declared name asked for with an incompatible type raises
                 * IllegalArgumentException, using the same type rule as getFieldOffset.
                 */
                private boolean isContainField(String name, Class<?> type) {
                        if (fieldNames == null || boundFields == null)
                                return false;
                        ObjectStreamField f = fieldNames.get(name);
                        if (f == null) {
                                return false;
                        }
                        Class<?> ftype = f.getType();
                        if (type != null
                                        && (type != Object.class || ftype.isPrimitive())
                                        && (ftype == null || !type.isAssignableFrom(ftype))) {
                                throw new IllegalArgumentException("no such field " + name
                                                + " with type " + type);
                        }
                        return true;
                }

                /**
                 * Returns the cached descriptor, which carries only the class name.
                 */
                @Override
                public ObjectStreamClass getObjectStreamClass() {
                        return classCache.get(cl);
                }

                /**
                 * A persistent field counts as defaulted when the stream's map has no entry for
                 * it; any other name is checked against the object's declared fields.
                 */
                public boolean defaulted(String name) throws IOException {
                        if (isContainField(name, null))
                                return !boundFields.containsKey(name);
                        return getFieldOffset(cl, name, null) < 0;
                }

                /**
                 * Every typed get follows this pattern: a persistent field returns the mapped
                 * value, or the caller's default when the value is missing or null. Any other
                 * field returns the current value stored in the object at its field offset.
                 */
                public boolean get(String name, boolean val) throws IOException {
                        final Class<?> type = boolean.class;
                        if (isContainField(name, type)) {
                                Object o = boundFields.get(name);
                                return (o == null) ? val : ((Boolean) o).booleanValue();
                        } else {
                                long offset = getFieldOffset(cl, name, type);
                                return (offset >= 0) ? UNSAFE.getBoolean(obj, offset)
                                                : val;
                        }

                }

                public byte get(String name, byte val) throws IOException {
                        final Class<?> type = byte.class;

                        if (isContainField(name, type)) {
                                Object o = boundFields.get(name);
                                return (o == null) ? val : ((Byte) o).byteValue();
                        } else {
                                long offset = getFieldOffset(cl, name, type);
                                return (offset >= 0) ? UNSAFE.getByte(obj, offset) : val;
                        }

                }

                public char get(String name, char val) throws IOException {
                        final Class<?> type = char.class;
                        if (isContainField(name, type)) {
                                Object o = boundFields.get(name);
                                return (o == null) ? val : ((Character) o).charValue();
                        } else {
                                long offset = getFieldOffset(cl, name, type);
                                return (offset >= 0) ? UNSAFE.getChar(obj, offset) : val;
                        }
                }

                public short get(String name, short val) throws IOException {
                        final Class<?> type = short.class;
                        if (isContainField(name, type)) {
                                Object o = boundFields.get(name);
                                return (o == null) ? val : ((Short) o).shortValue();
                        } else {
                                long offset = getFieldOffset(cl, name, type);
                                return (offset >= 0) ? UNSAFE.getShort(obj, offset) : val;
                        }

                }

                public int get(String name, int val) throws IOException {
                        final Class<?> type = int.class;
                        if (isContainField(name, type)) {
                                Object o = boundFields.get(name);
                                return (o == null) ? val : ((Integer) o).intValue();
                        } else {
                                long offset = getFieldOffset(cl, name, type);
                                return (offset >= 0) ? UNSAFE.getInt(obj, offset) : val;
                        }
                }

                public long get(String name, long val) throws IOException {
                        final Class<?> type = long.class;
                        if (isContainField(name, type)) {
                                Object o = boundFields.get(name);
                                return (o == null) ? val : ((Long) o).longValue();
                        } else {
                                long offset = getFieldOffset(cl, name, type);
                                return (offset >= 0) ? UNSAFE.getLong(obj, offset) : val;
                        }
                }

                public float get(String name, float val) throws IOException {
                        final Class<?> type = float.class;
                        if (isContainField(name, type)) {
                                Object o = boundFields.get(name);
                                return (o == null) ? val : ((Float) o).floatValue();
                        } else {
                                long offset = getFieldOffset(cl, name, type);
                                return (offset >= 0) ? UNSAFE.getFloat(obj, offset) : val;
                        }

                }

                public double get(String name, double val) throws IOException {

                        final Class<?> type = double.class;

                        if (isContainField(name, type)) {
                                Object o = boundFields.get(name);
                                return (o == null) ? val : ((Double) o).doubleValue();
                        } else {
                                long offset = getFieldOffset(cl, name, type);
                                return (offset >= 0) ? UNSAFE.getDouble(obj, offset) : val;
                        }

                }

                /**
                 * For Object, any non-primitive field qualifies, so a String field can be read
                 * through this overload.
                 */
                public Object get(String name, Object val) throws IOException {
                        final Class<?> type = Object.class;
                        if (isContainField(name, type)) {
                                Object o = boundFields.get(name);
                                return (o == null) ? val : o;
                        } else {
                                long offset = getFieldOffset(cl, name, type);
                                return (offset >= 0) ? UNSAFE.getObject(obj, offset) : val;
                        }

                }

                /**
                 * Reads one object from the stream, and it must be a HashMap or the cast fails.
                 * Classes without serialPersistentFields read nothing extra.
                 */
                void readFields() throws IOException, ClassNotFoundException {
                        if (fieldNames != null) {
                                boundFields = (HashMap) readObject();
                        }
                }
        }

        static {
                // Runs after the field initializers above in textual order. It fills the fallback
                // table resolveClass uses for the primitive type names and "void".
                primClasses = new HashMap<String, Class<?>>(8, 1.0F);
                primClasses.put("boolean", Boolean.TYPE);
                primClasses.put("byte", Byte.TYPE);
                primClasses.put("char", Character.TYPE);
                primClasses.put("short", Short.TYPE);
                primClasses.put("int", Integer.TYPE);
                primClasses.put("long", Long.TYPE);
                primClasses.put("float", Float.TYPE);
                primClasses.put("double", Double.TYPE);
                primClasses.put("void", Void.TYPE);
        }

}
