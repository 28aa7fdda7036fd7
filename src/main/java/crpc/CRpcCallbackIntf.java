package crpc;

import java.util.Map;

/**
 * A callback object: passed over CRPC it stays where it is and the other side gets a proxy that
 * calls it back. Methods marked {@link CallbackLocalMethod} run locally on the proxy.
 */
public interface CRpcCallbackIntf extends AutoCloseable {

	@CallbackLocalMethod
	String getCallbackUuid();

	@CallbackLocalMethod
	void setCallbackUuid(String uuid);

	@CallbackLocalMethod
	String getOrAllocUuid();

	@CallbackLocalMethod
	long getTimeout();

	@CallbackLocalMethod
	void setTimeout(long timeout);

	@CallbackLocalMethod
	long getExpireTime();

	@CallbackLocalMethod
	long getLastAccess();

	@CallbackLocalMethod
	void updateLastAccess();

	@CallbackLocalMethod
	boolean isProxy();

	@CallbackLocalMethod
	boolean isSupportBridge();

	@CallbackLocalMethod
	Map<String, Object> getExtFields();

	@CallbackLocalMethod
	void releaseLocalCache();

	@CallbackLocalMethod
	CRpcCallbackStub _proxyGetRemoteStub();

	@CallbackLocalMethod
	void _proxySetRemoteStub(CRpcCallbackStub stub);

	@CallbackLocalMethod
	@Override
	void close();

	/** Runs on the side that holds the callback: a proxy asks it to check the callback. */
	boolean isAlive();
}
