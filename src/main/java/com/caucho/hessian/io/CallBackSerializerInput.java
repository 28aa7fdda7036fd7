package com.caucho.hessian.io;

import com.caucho.hessian.InputCallBackSerial;

import java.io.IOException;
import java.io.InputStream;
import java.util.IdentityHashMap;

/**
 * The Hessian reader under HessianObjectInputStream: carries the stream's callback to the
 * deserializers of ObjectStreamSerializerFactory and applies its resolveObject to every object
 * read. Like ObjectInputStream, an object is resolved once; later references to it give the
 * resolved object.
 */
public class CallBackSerializerInput extends HessianSerializerInput {

	private final InputStream is;

	private InputCallBackSerial callBack;

	private IdentityHashMap<Object, Object> resolved = new IdentityHashMap<Object, Object>();

	public CallBackSerializerInput(InputStream is) {
		super(is);
		this.is = is;
		setSerializerFactory(new ObjectStreamSerializerFactory(this));
	}

	public void setObjectOutputCallBack(InputCallBackSerial callBack) {
		this.callBack = callBack;
	}

	public InputCallBackSerial getInputCallBackSerial() {
		return callBack;
	}

	/**
	 * The callback of a reader made by this class, else null.
	 */
	public static InputCallBackSerial getCallBack(AbstractHessianInput in) {
		return in instanceof CallBackSerializerInput ? ((CallBackSerializerInput) in).callBack : null;
	}

	@Override
	public Object readObject() throws IOException {
		return resolve(super.readObject());
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object readObject(Class cl) throws IOException {
		return resolve(super.readObject(cl));
	}

	private Object resolve(Object obj) throws IOException {
		if (obj == null || callBack == null || !callBack.isResolveObject()) {
			return obj;
		}
		// readObject(Class) may hand the same value through readObject() again
		Object rep = resolved.get(obj);
		if (rep == null) {
			rep = callBack.resolveObject(obj);
			resolved.put(obj, rep);
			if (rep != null) {
				resolved.put(rep, rep);
			}
		}
		return rep;
	}

	/**
	 * Bytes the underlying stream can give without blocking (the reader's own buffer not
	 * counted).
	 */
	public int available() throws IOException {
		return is.available();
	}

	@Override
	public void reset() {
		super.reset();
		if (resolved != null) {
			resolved.clear();
		}
	}
}
