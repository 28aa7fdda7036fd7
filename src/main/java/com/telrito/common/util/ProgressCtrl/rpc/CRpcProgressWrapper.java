/*
 * Serializable handle to a progress object registered on a server. It is built in the server
 * process with the progress key, the server's local address, a list of its other IP addresses and
 * its NIO port, and is then sent to a client. Each client-side call opens a CRpcProgressClient
 * service at that address and calls the matching keyed method. Copies that end up outside the
 * server queue a remote destroy of their key when collected.
 */
package com.telrito.common.util.ProgressCtrl.rpc;

import com.telrito.client.util.lazy.LazyPool;
import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.ProgressCtrl.SrvProgressIntf;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcAdapter;
import com.telrito.nio.crpc.CRpcServer;
import com.telrito.nio.crpc.CRpcUtil;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

public class CRpcProgressWrapper<T> implements SrvProgressIntf, Serializable {

	private static final long serialVersionUID = -4376542474381828844L;

	String _key;
	String _srvAddress;
	String[] _srvAddressList; // 多网卡时的IP备选
	int _srvPort;
	/**
	 * Transient, so a deserialized copy reads false and is treated as outside the server.
	 */
	transient boolean inServer = false;

	protected CRpcProgressWrapper() {
	}

	public static CRpcProgressWrapper buildInServer(CRpcProgressImpl impl) {
		return buildInServer(impl.getKey());
	}

	public static CRpcProgressWrapper buildInServer(String key) {
		CRpcProgressWrapper wrapper = new CRpcProgressWrapper();
		wrapper._key = key;
		wrapper._srvAddress = CmnUtil.getInetAddress(CRpcServer.getCurrentLocalAddress());
		wrapper._srvAddressList = ToolUtilities.getCurrentIPList(true);
		wrapper._srvPort = CRpcServer.getNioPort();
		wrapper.inServer = true;
		return wrapper;
	}

	public boolean isInServer() {
		return inServer;
	}

	@Override
	public String getKey() throws RemoteException {
		// A wrapper created only through the protected constructor has no key, so every remote
		// call fails here first.
		ToolBasic.assertNotNull(_key, "Please init remote key of progress");
		return _key;
	}

	public String getServerAddress() {
		return _srvAddress;
	}

	public int getServerPort() {
		return _srvPort;
	}

	public CRpcProgressClient getIntf() {
		// The recorded address is tried first. On failure each alternative IP is tried in order,
		// and the first that connects replaces _srvAddress so later calls go straight to it. If
		// all fail, the first failure is rethrown.
		try {
			return _getIntf(getServerAddress());
		} catch (Throwable exp) {
			// 处理可能出现的多网卡IP问题
			for (String address : _srvAddressList) {
				try {
					CRpcProgressClient cli = _getIntf(address);
					_srvAddress = address;
					return cli;
				} catch (Throwable e) {
					continue;
				}
			}
			ToolUtilities.throwRuntimeException(exp);
			return null;
		}
	}

	/**
	 * Each call opens the service afresh with the shared connect timeout; the returned proxy is
	 * not kept here.
	 */
	protected CRpcProgressClient _getIntf(String addr) throws Exception {
		return CRpcAdapter.getInstance().openService( //
				CWsUtil.buildURI(addr, getServerPort()), //
				CRpcProgressClient.class, //
				CRpcUtil.getConnectTimeoutMs() //
		);
	}

	@Override
	public int getPercent() throws RemoteException {
		return getIntf().getPercent(this.getKey());
	}

	@Override
	public void setCancel(boolean isCanceld) throws RemoteException {
		getIntf().setCancel(getKey(), isCanceld);
	}

	@Override
	public Object getProcessDetail() throws RemoteException {
		return getIntf().getProcessDetail(getKey());
	}

	@Override
	public T getResult() throws RemoteException {
		return (T) getIntf().getResult(getKey());
	}

	@Override
	public boolean isAlive() throws RemoteException {
		return getIntf().isAlive(getKey());
	}

	@Override
	public boolean isResultOK() throws RemoteException {
		return getIntf().isResultOK(getKey());
	}

	@Override
	public String getLastLineMessage() throws RemoteException {
		return getIntf().getLastLineMessage(getKey());
	}

	@Override
	public Throwable getException() throws RemoteException {
		return getIntf().getException(getKey());
	}

	static LazyPool<CRpcProgressWrapper> _lazyGc = new LazyPool<CRpcProgressWrapper>(1000L) {
		@Override
		public void handle(List<CRpcProgressWrapper> objects) {
			// Destroys the server-side entry of each queued wrapper; failures are swallowed, so an
			// unreachable server only leaves its entry in place.
			for (CRpcProgressWrapper wrapper : objects)
				try {
					wrapper.getIntf().destroy(wrapper.getKey());
				} catch (Throwable e) {
				}
		}
	};

	@Override
	protected void finalize() throws Throwable {
		// Only copies outside the server trigger remote cleanup; for wrappers built in the server,
		// the entry is left to CRpcProgressImpl's own removal.
		if (!isInServer())
			_lazyGc.add(this);
		super.finalize();
	}

}
