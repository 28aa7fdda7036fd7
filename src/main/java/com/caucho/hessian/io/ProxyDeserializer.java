package com.caucho.hessian.io;

import com.caucho.hessian.InputCallBackSerial;
import com.telrito.common.util.concurrent.ConcurrentUtils;

import java.io.IOException;
import java.lang.reflect.Proxy;

import sun.misc.Unsafe;

/**
 * Reads the proxies ProxySerializer writes as objects of type "P": the interface names, then the
 * fields of java.lang.reflect.Proxy (its handler h). The proxy class comes from the stream's
 * resolveProxyClass (which reads what annotateProxyClass wrote), else from the interfaces.
 */
public class ProxyDeserializer extends AbstractDeserializer {

	public static final String TYPE = "P";

	public static final ProxyDeserializer INSTANCE = new ProxyDeserializer();

	private static final Unsafe UNSAFE;
	private static final long HANDLER_OFFSET;

	static {
		try {
			UNSAFE = ConcurrentUtils.getUnsafeInstance();
			HANDLER_OFFSET = UNSAFE.objectFieldOffset(Proxy.class.getDeclaredField("h"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Class<?> getType() {
		return Proxy.class;
	}

	/**
	 * The proxy stands for its interfaces, so it may be read where any type is expected.
	 */
	@Override
	public boolean isReadResolve() {
		return true;
	}

	@Override
	public Object[] createFields(int len) {
		return new String[len];
	}

	@Override
	public Object createField(String name) {
		return name;
	}

	@Override
	public Object readObject(AbstractHessianInput in, Object[] fields) throws IOException {
		String[] interfaces = new String[in.readInt()];
		for (int i = 0; i < interfaces.length; i++) {
			interfaces[i] = in.readString();
		}
		try {
			Class<?> cl = resolveProxyClass(in, interfaces);
			// registered before the handler is read, so the handler may refer to its proxy
			Object proxy = UNSAFE.allocateInstance(cl);
			in.addRef(proxy);
			for (Object field : fields) {
				Object value = in.readObject();
				if ("h".equals(field)) {
					UNSAFE.putObject(proxy, HANDLER_OFFSET, value);
				}
			}
			return proxy;
		} catch (IOException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOExceptionWrapper(e);
		}
	}

	@SuppressWarnings("deprecation")
	private Class<?> resolveProxyClass(AbstractHessianInput in, String[] interfaces) throws Exception {
		InputCallBackSerial call = CallBackSerializerInput.getCallBack(in);
		if (call != null) {
			return call.resolveProxyClass0(interfaces);
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Class<?>[] classes = new Class<?>[interfaces.length];
		for (int i = 0; i < interfaces.length; i++) {
			classes[i] = Class.forName(interfaces[i], false, loader);
		}
		return Proxy.getProxyClass(loader, classes);
	}
}
