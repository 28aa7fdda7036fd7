/*
 * Exports itself for RMI on construction. A local thread can then block in waitSignal until a
 * remote caller invokes notifySignal, which records the status and wakes all waiters. A flag set
 * under the same lock makes a signal that arrives before the wait still count. The flag stays set,
 * so later waits return at once.
 */
package com.telrito.common.util.ServerRPC;

import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

/**
 * 异步Rpc执行的远程等待通知实现
 */
public class RpcWaiterImpl extends RemoteObject implements RPCWaiterIntf {

	private static final long serialVersionUID = -1493800959672802601L;

	String _NewestStatus = ServerRPCIntf.STATUS_INITED;
	/**
	 * Concatenating the hashCode builds a new String object per instance, so each waiter locks on
	 * its own object.
	 */
	String _lockWaitSignal = "_lockWaitSignal_" + hashCode();
	/** Set under _lockWaitSignal once notifySignal has been called. */
	boolean _signalled = false;

	public RpcWaiterImpl() throws RemoteException {
		super();
		RmiFactory.getInstance().UnicastRemoteObject(this);
	}

	public synchronized void setStatus(String sStatus) {
		_NewestStatus = sStatus;
	}

	@Override
	public synchronized String getStatus() {
		return _NewestStatus;
	}

	@Override
	public void notifySignal(String sStatus, RpcResult result) throws RemoteException {
		// The status is set before waiters are woken, so they read the new value.
		setStatus(sStatus);
		synchronized (_lockWaitSignal) {
			_signalled = true;
			_lockWaitSignal.notifyAll();
		}
	}

	/**
	 * 外部方法 阻塞等待
	 */
	public void waitSignal() {
		synchronized (_lockWaitSignal) {
			try {
				while (!_signalled) {
					_lockWaitSignal.wait();
				}
			} catch (InterruptedException exp) {
				throw new RuntimeException(exp);
			}
		}
	}

	/**
	 * 外部方法 阻塞等待
	 * 
	 * @param lTimeOut 等待超时（毫秒）
	 * @return 当前状态
	 */
	public String waitSignal(long lTimeOut) {
		synchronized (_lockWaitSignal) {
			try {
				if (!_signalled) {
					// Waits at most once; on timeout the returned status may still be the old one.
					_lockWaitSignal.wait(lTimeOut);
				}
			} catch (InterruptedException exp) {
				throw new RuntimeException(exp);
			}
		}
		return getStatus();
	}

	@Override
	public void destroyThis(boolean force) throws RemoteException, NoSuchObjectException {
		RmiFactory.getInstance().unexportObject(this, force);
	}

}
