/*
 * Registry and remote entry point for progress objects. Each CRpcProgressImpl registers itself
 * here under its key. Remote clients call the keyed methods, which look up the object and forward
 * the call to it. A single lazily created instance is shared through getMe.
 */
package com.telrito.common.util.ProgressCtrl.rpc;

import com.telrito.common.util.CachePool;
import com.telrito.common.util.ToolBasic;

import java.rmi.RemoteException;

public class CRpcProgressServer implements CRpcProgressClient {

	/**
	 * Progress objects by key, built with the argument 100; all access goes through the
	 * synchronized methods below.
	 */
	CachePool.LRUCache<String, CRpcProgressImpl> _progMap = new CachePool.LRUCache<>(100);

	protected static CRpcProgressServer _me;

	public synchronized static CRpcProgressServer getMe() {
		// Creation happens under the class lock, so concurrent first calls get one instance.
		if (_me == null)
			_me = new CRpcProgressServer();
		return _me;
	}

	protected CRpcProgressServer() {
	}

	public synchronized void putProgress(String key, CRpcProgressImpl progImpl) {
		_progMap.put(key, progImpl);
	}

	public synchronized void removeProgress(String key) {
		_progMap.remove(key);
	}

	public synchronized CRpcProgressImpl getProgress(String key) {
		return _progMap.get(key);
	}

	public CRpcProgressImpl prepareImpl(String key) {
		CRpcProgressImpl impl = getProgress(key);
		// A key that was never registered, was destroyed or is no longer held fails here instead
		// of returning null to the caller.
		ToolBasic.assertNotNull(impl, "Progress controller is invalid or removed");
		return impl;
	}

	@Override
	public int getPercent(String key) {
		return prepareImpl(key).getPercent();
	}

	@Override
	public void setCancel(String key, boolean isCanceld) {
		prepareImpl(key).setCancel(isCanceld);
	}

	@Override
	public Object getProcessDetail(String key) throws RemoteException {
		return prepareImpl(key).getProcessDetail();
	}

	@Override
	public Object getResult(String key) {
		return prepareImpl(key).getResult();
	}

	@Override
	public boolean isAlive(String key) {
		return prepareImpl(key).isAlive();
	}

	@Override
	public boolean isResultOK(String key) {
		return prepareImpl(key).isResultOK();
	}

	@Override
	public String getLastLineMessage(String key) {
		return prepareImpl(key).getLastLineMessage();
	}

	@Override
	public Throwable getException(String key) {
		return prepareImpl(key).getException();
	}

	@Override
	public void ping() {
	}

	@Override
	public void destroy(String key) {
		// Only drops the registry entry; the progress object itself is not changed.
		removeProgress(key);
	}

}
