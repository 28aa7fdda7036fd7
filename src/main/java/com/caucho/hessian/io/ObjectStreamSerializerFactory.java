package com.caucho.hessian.io;

import com.caucho.hessian.InputCallBackSerial;

import java.io.IOException;
import java.lang.reflect.Proxy;

/**
 * Serializer factory of HessianObjectOutputStream/HessianObjectInputStream, giving Java
 * serialization rules over Hessian: classes whose serializable chain has private
 * writeObject/readObject hooks go through SerialHookCodec, proxies through
 * ProxySerializer/ProxyDeserializer (by their interfaces), everything else as Hessian writes it.
 * On the reading side each class name passes through the stream's resolveClass.
 */
public class ObjectStreamSerializerFactory extends SerializerFactory {

	private static ObjectStreamSerializerFactory shared;

	/** The reader whose callback resolves classes; null on the writing side. */
	private final CallBackSerializerInput input;

	public ObjectStreamSerializerFactory(CallBackSerializerInput input) {
		this.input = input;
	}

	/**
	 * One factory serves all writers: its serializers find the stream's callback through the
	 * writer they are given.
	 */
	public static synchronized ObjectStreamSerializerFactory getShared() {
		if (shared == null) {
			shared = new ObjectStreamSerializerFactory(null);
		}
		return shared;
	}

	@Override
	protected Serializer loadSerializer(Class<?> cl) throws HessianProtocolException {
		if (Proxy.isProxyClass(cl)) {
			return new ProxySerializer(cl);
		}
		if (SerialHookCodec.isHooked(cl)) {
			return SerialHookCodec.get(cl);
		}
		return super.loadSerializer(cl);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Deserializer loadDeserializer(Class cl) throws HessianProtocolException {
		if (SerialHookCodec.isHooked(cl)) {
			return SerialHookCodec.get(cl);
		}
		return super.loadDeserializer(cl);
	}

	@Override
	public Deserializer getDeserializer(String type) throws HessianProtocolException {
		if (ProxyDeserializer.TYPE.equals(type)) {
			return ProxyDeserializer.INSTANCE;
		}
		return super.getDeserializer(type);
	}

	@Override
	public Class<?> loadSerializedClass(String className) throws ClassNotFoundException {
		Class<?> cl = super.loadSerializedClass(className);
		InputCallBackSerial call = input == null ? null : input.getInputCallBackSerial();
		if (call != null) {
			try {
				// null for a class that is not Serializable: keep the one loaded
				Class<?> resolved = call.resolveClass0(cl);
				if (resolved != null) {
					cl = resolved;
				}
			} catch (IOException e) {
				throw new ClassNotFoundException(className, e);
			}
		}
		return cl;
	}
}
