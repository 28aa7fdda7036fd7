package crpc;

import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcUtil;
import com.telrito.nio.crpc.CallbackCache;
import com.telrito.nio.crpc.CallbackUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of the callback implementations: it stays on its side and is called through proxies.
 */
public class BasicCallback implements CRpcCallbackIntf, Serializable {
	private static final long serialVersionUID = -1870245335137931265L;

	protected String __callbackUuid;
	/** Milliseconds; 0 or less takes the CRPC callback timeout setting. */
	protected long __callbackTimout;
	/** Milliseconds without access after which the cache drops it; 0 or less never. */
	protected long __expireTime;
	protected transient long __lastAccess = System.currentTimeMillis();

	public BasicCallback() {
	}

	@Override
	public String getCallbackUuid() {
		return __callbackUuid;
	}

	@Override
	public void setCallbackUuid(String uuid) {
		this.__callbackUuid = uuid;
	}

	@Override
	public synchronized String getOrAllocUuid() {
		if (__callbackUuid == null) {
			__callbackUuid = CmnUtil.allocUUIDWithUnderline();
		}
		return __callbackUuid;
	}

	@Override
	public long getTimeout() {
		return __callbackTimout > 0 ? __callbackTimout : CRpcUtil.getCallbackTimeoutS() * 1000L;
	}

	@Override
	public void setTimeout(long timeout) {
		this.__callbackTimout = timeout;
	}

	@Override
	public long getExpireTime() {
		return __expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.__expireTime = expireTime;
	}

	@Override
	public long getLastAccess() {
		return __lastAccess;
	}

	@Override
	public void updateLastAccess() {
		__lastAccess = System.currentTimeMillis();
	}

	@Override
	public boolean isProxy() {
		return false;
	}

	@Override
	public boolean isSupportBridge() {
		return false;
	}

	/** True when the cache may hold it softly, so that it goes with the stack that made it. */
	public boolean isStackScope() {
		return false;
	}

	@Override
	public Map<String, Object> getExtFields() {
		return CallbackUtil.buildStub(this).getExtFields();
	}

	@Override
	public void releaseLocalCache() {
		CallbackCache.releaseCallback(this);
	}

	@Override
	public CRpcCallbackStub _proxyGetRemoteStub() {
		return null;
	}

	@Override
	public void _proxySetRemoteStub(CRpcCallbackStub stub) {
		throw new UnsupportedOperationException("Not a callback proxy : " + this);
	}

	@Override
	public boolean isAlive() {
		return true;
	}

	@Override
	public void close() {
		if (__callbackUuid != null) {
			CallbackCache.releaseCallback(this);
		}
		onClose();
	}

	/** Called when the callback is closed. */
	public void onClose() {
	}
}
