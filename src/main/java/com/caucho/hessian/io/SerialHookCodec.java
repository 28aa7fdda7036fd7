package com.caucho.hessian.io;

import com.caucho.hessian.InputCallBackSerial;
import com.caucho.hessian.OutputCallBackSerial;
import com.telrito.common.util.concurrent.ConcurrentUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sun.misc.Unsafe;
import sun.reflect.ReflectionFactory;

/**
 * Java serialization, over Hessian, of a class whose serializable chain declares private
 * writeObject/readObject hooks. The object is a typed variable-length list holding, class by
 * class from the top of the chain, what that class's writeObject writes, or its fields when it
 * has no hook. A hook runs with the stream (HessianObjectOutputStream/HessianObjectInputStream)
 * as its ObjectOutputStream/ObjectInputStream and a Frame pushed through the stream's callback:
 * defaultWriteObject/putFields and defaultReadObject/readFields take the Frame and handle the
 * fields of that class. As with ObjectInputStream, the object is built with the no-arg
 * constructor of its first non-serializable superclass, and readResolve is honoured.
 */
public class SerialHookCodec extends AbstractDeserializer implements Serializer {

	static final Unsafe UNSAFE = ConcurrentUtils.getUnsafeInstance();

	private static final ConcurrentHashMap<Class<?>, SerialHookCodec> codecs = new ConcurrentHashMap<>();

	private final Class<?> type;
	/** The serializable classes of the chain, top first. */
	private final List<ClassSlot> slots = new LinkedList<>();
	private final Constructor<?> constructor;
	private final Method readResolve;

	/**
	 * True for the classes this codec serves: serializable classes out of the JDK (not a
	 * throwable, enum, array or proxy, without writeReplace) that have a hook in the chain, or
	 * that are maps or collections: Hessian would rebuild those as their JDK base, losing their
	 * class and own fields.
	 */
	public static boolean isHooked(Class<?> cl) {
		if (!Serializable.class.isAssignableFrom(cl) || cl.isArray() || cl.isEnum() || Proxy.isProxyClass(cl)
				|| Throwable.class.isAssignableFrom(cl) || isJdkClass(cl) || JavaSerializer.getWriteReplace(cl) != null) {
			return false;
		}
		if (Map.class.isAssignableFrom(cl) || Collection.class.isAssignableFrom(cl)) {
			return true;
		}
		for (Class<?> c = cl; c != null && Serializable.class.isAssignableFrom(c); c = c.getSuperclass()) {
			if (findHook(c, "writeObject", ObjectOutputStream.class) != null || findHook(c, "readObject", ObjectInputStream.class) != null) {
				return true;
			}
		}
		return false;
	}

	public static SerialHookCodec get(Class<?> cl) {
		return codecs.computeIfAbsent(cl, SerialHookCodec::new);
	}

	static boolean isJdkClass(Class<?> cl) {
		String name = cl.getName();
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.") || name.startsWith("sun.")
				|| name.startsWith("com.sun.");
	}

	/**
	 * The private, non-static void hook of that name declared by cl, or null.
	 */
	static Method findHook(Class<?> cl, String name, Class<?> streamType) {
		try {
			Method m = cl.getDeclaredMethod(name, streamType);
			int mods = m.getModifiers();
			return m.getReturnType() == void.class && Modifier.isPrivate(mods) && !Modifier.isStatic(mods) ? m : null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	SerialHookCodec(Class<?> cl) {
		this.type = cl;
		for (Class<?> c = cl; c != null && Serializable.class.isAssignableFrom(c); c = c.getSuperclass()) {
			slots.add(0, new ClassSlot(c));
		}
		this.constructor = ReflectionFactory.getReflectionFactory().newConstructorForSerialization(cl);
		Method resolve = null;
		for (Class<?> c = cl; c != null && resolve == null; c = c.getSuperclass()) {
			try {
				resolve = c.getDeclaredMethod("readResolve");
				resolve.setAccessible(true);
			} catch (NoSuchMethodException e) {
				resolve = null;
			}
		}
		this.readResolve = resolve;
	}

	@Override
	public Class<?> getType() {
		return type;
	}

	@Override
	public boolean isReadResolve() {
		return readResolve != null;
	}

	@Override
	public void writeObject(Object obj, AbstractHessianOutput out) throws IOException {
		if (out.addRef(obj)) {
			return;
		}
		OutputCallBackSerial call = CallBackSerializerOutput.getCallBack(out);
		out.writeListBegin(-1, type.getName());
		for (ClassSlot slot : slots) {
			if (slot.writeObject != null && call instanceof ObjectOutputStream) {
				Frame frame = new Frame(slot);
				call.pushCurrentSerializer(frame, obj, false, false);
				invoke(slot.writeObject, obj, call);
				// a hook that wrote no default fields leaves its frame
				if (!frame.used) {
					call.popCurrentSerializer();
				}
			} else {
				slot.writeFields(out, obj);
			}
		}
		out.writeListEnd();
	}

	@Override
	public Object readList(AbstractHessianInput in, int length) throws IOException {
		Object obj;
		try {
			obj = constructor.newInstance();
		} catch (Exception e) {
			throw new IOExceptionWrapper(type.getName() + ": no usable constructor for deserialization", e);
		}
		int ref = in.addRef(obj);
		InputCallBackSerial call = CallBackSerializerInput.getCallBack(in);
		for (ClassSlot slot : slots) {
			if (slot.readObject != null && call instanceof ObjectInputStream) {
				Frame frame = new Frame(slot);
				call.pushCurrentDeserializer(frame, obj, null, false, false);
				invoke(slot.readObject, obj, call);
				if (!frame.used) {
					call.popCurrentDeserializer();
				}
			} else {
				slot.readFields(in, obj);
			}
		}
		// what the last hook wrote and its reader left is skipped, as ObjectInputStream does
		while (!in.isEnd()) {
			in.readObject();
		}
		in.readListEnd();
		if (readResolve != null) {
			obj = invoke(readResolve, obj);
			in.setRef(ref, obj);
		}
		return obj;
	}

	private static Object invoke(Method m, Object obj, Object... args) throws IOException {
		try {
			return m.invoke(obj, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof IOException) {
				throw (IOException) t;
			} else if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			} else if (t instanceof Error) {
				throw (Error) t;
			}
			throw new IOExceptionWrapper(t);
		} catch (IllegalAccessException e) {
			throw new IOExceptionWrapper(e);
		}
	}

	/**
	 * One class of the chain: its hooks and its serializable fields (non-static, non-transient,
	 * by name).
	 */
	static final class ClassSlot {
		final Class<?> cl;
		final Method writeObject;
		final Method readObject;
		final Field[] fields;
		final long[] offsets;

		ClassSlot(Class<?> cl) {
			this.cl = cl;
			writeObject = accessible(findHook(cl, "writeObject", ObjectOutputStream.class));
			readObject = accessible(findHook(cl, "readObject", ObjectInputStream.class));
			List<Field> lst = new ArrayList<>();
			for (Field f : cl.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
					lst.add(f);
				}
			}
			fields = lst.toArray(new Field[0]);
			Arrays.sort(fields, Comparator.comparing(Field::getName));
			offsets = new long[fields.length];
			for (int i = 0; i < fields.length; i++) {
				offsets[i] = UNSAFE.objectFieldOffset(fields[i]);
			}
		}

		private static Method accessible(Method m) {
			if (m != null) {
				m.setAccessible(true);
			}
			return m;
		}

		void writeFields(AbstractHessianOutput out, Object obj) throws IOException {
			for (int i = 0; i < fields.length; i++) {
				Class<?> t = fields[i].getType();
				long off = offsets[i];
				if (t == boolean.class) {
					out.writeBoolean(UNSAFE.getBoolean(obj, off));
				} else if (t == byte.class) {
					out.writeInt(UNSAFE.getByte(obj, off));
				} else if (t == short.class) {
					out.writeInt(UNSAFE.getShort(obj, off));
				} else if (t == char.class) {
					out.writeInt(UNSAFE.getChar(obj, off));
				} else if (t == int.class) {
					out.writeInt(UNSAFE.getInt(obj, off));
				} else if (t == long.class) {
					out.writeLong(UNSAFE.getLong(obj, off));
				} else if (t == float.class) {
					out.writeDouble(UNSAFE.getFloat(obj, off));
				} else if (t == double.class) {
					out.writeDouble(UNSAFE.getDouble(obj, off));
				} else {
					out.writeObject(UNSAFE.getObject(obj, off));
				}
			}
		}

		void readFields(AbstractHessianInput in, Object obj) throws IOException {
			for (int i = 0; i < fields.length; i++) {
				Class<?> t = fields[i].getType();
				long off = offsets[i];
				if (t == boolean.class) {
					UNSAFE.putBoolean(obj, off, in.readBoolean());
				} else if (t == byte.class) {
					UNSAFE.putByte(obj, off, (byte) in.readInt());
				} else if (t == short.class) {
					UNSAFE.putShort(obj, off, (short) in.readInt());
				} else if (t == char.class) {
					UNSAFE.putChar(obj, off, (char) in.readInt());
				} else if (t == int.class) {
					UNSAFE.putInt(obj, off, in.readInt());
				} else if (t == long.class) {
					UNSAFE.putLong(obj, off, in.readLong());
				} else if (t == float.class) {
					UNSAFE.putFloat(obj, off, (float) in.readDouble());
				} else if (t == double.class) {
					UNSAFE.putDouble(obj, off, in.readDouble());
				} else {
					UNSAFE.putObject(obj, off, in.readObject(t));
				}
			}
		}
	}

	/**
	 * The fields of one class of one object, while its hook runs.
	 */
	public static final class Frame extends AbstractDeserializer implements Serializer {
		private final ClassSlot slot;
		boolean used;

		Frame(ClassSlot slot) {
			this.slot = slot;
		}

		/** The class whose hook runs. */
		@Override
		public Class<?> getType() {
			return slot.cl;
		}

		@Override
		public void writeObject(Object obj, AbstractHessianOutput out) throws IOException {
			throw new UnsupportedOperationException("a frame writes only default fields");
		}

		public void defaultWrite(AbstractHessianOutput out, Object object, boolean forName, boolean withEnd) throws IOException {
			used = true;
			slot.writeFields(out, object);
		}

		public void defaultRead(AbstractHessianInput in, Object object, Object[] fields, boolean forName, boolean withEnd) throws IOException {
			used = true;
			slot.readFields(in, object);
		}
	}
}
