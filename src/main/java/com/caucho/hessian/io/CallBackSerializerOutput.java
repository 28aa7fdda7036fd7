package com.caucho.hessian.io;

import com.caucho.hessian.HessianException;
import com.caucho.hessian.OutputCallBackSerial;

import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;

/**
 * The Hessian writer under HessianObjectOutputStream: carries the stream's callback to the
 * serializers of ObjectStreamSerializerFactory and applies its replaceObject to every object
 * written. Like ObjectOutputStream, an object is replaced once; later writes of it refer to its
 * replacement.
 */
public class CallBackSerializerOutput extends HessianSerializerOutput {

	private OutputCallBackSerial callBack;

	private IdentityHashMap<Object, Object> replaced = new IdentityHashMap<Object, Object>();

	public CallBackSerializerOutput(OutputStream os) {
		super(os);
		setSerializerFactory(ObjectStreamSerializerFactory.getShared());
	}

	public void setObjectOutputCallBack(OutputCallBackSerial callBack) {
		this.callBack = callBack;
	}

	public OutputCallBackSerial getObjectOutputCallBack() {
		return callBack;
	}

	/**
	 * The callback of a writer made by this class, else null.
	 */
	public static OutputCallBackSerial getCallBack(AbstractHessianOutput out) {
		return out instanceof CallBackSerializerOutput ? ((CallBackSerializerOutput) out).callBack : null;
	}

	@Override
	public void writeObject(Object obj) throws IOException {
		if (obj != null && callBack != null && callBack.isReplaceObject()) {
			if (!replaced.containsKey(obj)) {
				Object rep = callBack.replaceObject(obj);
				replaced.put(obj, rep);
				if (rep != null) {
					replaced.put(rep, rep);
				}
			}
			obj = replaced.get(obj);
		}
		super.writeObject(obj);
	}

	/**
	 * Writes out what is buffered first: Hessian2Output.reset drops the buffer.
	 */
	@Override
	public void reset() {
		try {
			flushBuffer();
		} catch (IOException e) {
			throw new HessianException(e.getMessage(), e);
		}
		super.reset();
		if (replaced != null) {
			replaced.clear();
		}
	}
}
