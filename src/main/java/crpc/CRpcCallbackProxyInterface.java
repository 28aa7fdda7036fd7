package crpc;

import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CallbackCache;

import java.util.Map;

/**
 * Implemented by the generated callback proxies; gives them the local methods that the generated
 * code does not write. The remote stub is kept in the proxy's public field __rmtStub.
 */
public interface CRpcCallbackProxyInterface extends CRpcCallbackIntf {

	@Override
	default String getOrAllocUuid() {
		return getCallbackUuid();
	}

	@Override
	default long getExpireTime() {
		return 0L;
	}

	@Override
	default long getLastAccess() {
		return System.currentTimeMillis();
	}

	@Override
	default void updateLastAccess() {
	}

	@Override
	default boolean isProxy() {
		return true;
	}

	@Override
	default boolean isSupportBridge() {
		return true;
	}

	@Override
	default Map<String, Object> getExtFields() {
		CRpcCallbackStub stub = _proxyGetRemoteStub();
		return stub == null ? null : stub.getExtFields();
	}

	/** Drops this proxy from the local cache when it was exported on as a bridge. */
	@Override
	default void releaseLocalCache() {
		String uuid = getCallbackUuid();
		if (uuid != null && CallbackCache.getCallback(uuid) == this) {
			CallbackCache.releaseCallback(uuid);
		}
	}

	@Override
	default CRpcCallbackStub _proxyGetRemoteStub() {
		return (CRpcCallbackStub) CmnUtil.getFieldValue(this, "__rmtStub");
	}

	@Override
	default void _proxySetRemoteStub(CRpcCallbackStub stub) {
		CmnUtil.setFieldValue(this, "__rmtStub", stub);
	}
}
