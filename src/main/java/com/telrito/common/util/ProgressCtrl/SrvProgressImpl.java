/*
 * Holds a server task's progress state (key, min, max, position, last message line, alive flag,
 * result or exception, and cancel flag) and exports itself through RmiFactory so a remote client
 * can poll it. The task reports through sendProcess, setMessage, setMaximum and sendStopProcess,
 * and finishes with setResult or setException. Both of those clear the alive flag. The client
 * reads getPercent, getLastLineMessage, isAlive and the outcome, and may set the cancel flag. Each
 * method that touches state is synchronized or calls a synchronized method.
 */
package com.telrito.common.util.ProgressCtrl;

import com.telrito.common.util.ToolUtilities;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

/**
 * 进度条服务器端实现.按上下文类型参数,T为执行体的返回值类型
 */
public class SrvProgressImpl<T> extends RemoteObject implements SrvProgressIntf<T>, ProgressControllerFEIntf {
	private static final long serialVersionUID = 4272091480788975458L;

	String _key;

	int _min;

	int _max;

	int _pos;

	/**
	 * True from construction; reset leaves it unchanged.
	 */
	boolean _isAlive = true;

	String _lastLineMsg;

	boolean _resultOK;

	T _resultObj;

	Object _processDetail;

	Throwable _exception;

	boolean _canelByUser;

	boolean _terminateByUser;

	public SrvProgressImpl() throws RemoteException {
		RmiFactory.getInstance().UnicastRemoteObject(this);
		this.reset();
	}

	public synchronized void setKey(String sKey) {
		this._key = sKey;
	}

	public synchronized String getKey() {
		return this._key;
	}

	public synchronized boolean isAlive() {
		return this._isAlive;
	}

	public synchronized void setIsAlive(boolean alive) {
		this._isAlive = alive;
	}

	/**
	 * 
	 * @return 返回百分比
	 */
	public synchronized int getPercent() {
		// Ignores the minimum. For example, position 30 of maximum 200 gives 15, and a maximum of
		// 0 gives 0.
		return this._max == 0 ? 0 : this._pos * 100 / this._max;
	}

	public synchronized boolean isResultOK() {
		return this._resultOK;
	}

	public synchronized void setResult_OK() {
		this._resultOK = true;
		this.setIsAlive(false);
	}

	public synchronized Throwable getException() {
		return this._exception;
	}

	public synchronized String getLastLineMessage() {
		return this._lastLineMsg;
	}

	/**
	 * Stores the converted form from ToolUtilities.convertException2Remote, then marks the result
	 * not OK and the task no longer alive.
	 */
	public synchronized void setException(Throwable exception) {
		this._exception =  ToolUtilities.convertException2Remote(exception);
		this._resultOK = false;
		this.setIsAlive(false);
	}

	public synchronized int getMaximum() {
		return this._max;
	}

	public synchronized int getMinimum() {
		return this._min;
	}

	public synchronized boolean isCanceled() {
		return this._canelByUser;
	}

	public synchronized boolean isTerminated() {
		return this._terminateByUser;
	}

	/**
	 * _resultOK starts true, so a task reads as OK until setException is called; _exception and
	 * _isAlive are not touched.
	 */
	public synchronized void reset() {
		_key = null;
		_min = 0;
		_max = 100;
		_pos = 0;
		this._lastLineMsg = null;
		this._processDetail = null;
		this._resultOK = true;
		this._resultObj = null;
		this._canelByUser = false;
		this._terminateByUser = false;
	}
 

	@Override
	public void setMessage(String sMsg, boolean blNewLine) throws RemoteException {
		sendProcess(this._pos, sMsg, blNewLine);
	}

	@Override
	public void sendProcess(int process, String msg, boolean blNewLine) {
		sendProcess(process, msg, blNewLine, null);
	} 

	@Override
	public synchronized void sendProcess(int process, String msg, boolean blNewLine, Object userObject) {
		if (msg != null) {
			if (blNewLine) {
				this._lastLineMsg = msg;
			} else {
				if (this._lastLineMsg == null)
					this._lastLineMsg = "";
				this._lastLineMsg = this._lastLineMsg + msg;
			}
		}
		this._pos = process;
	}

	@Override
	public synchronized void sendStopProcess() {
		this._pos = this._max;
		this.setIsAlive(false);
	}

	@Override
	public synchronized void setMaximum(int value) {
		this._max = value;
	}

	@Override
	public synchronized void setMinimum(int value) {
		this._min = value;
	}

	@Override
	public int showConfirmDialog(String msg, String title, int operation) {
		return 0;
	}

	@Override
	public int showConfirmDialog(String msg, String title, int optionType, int messageType) {
		return 0;
	}

	@Override
	public void showMessageDialog(String msg, String title, int messageType) {

	}

	@Override
	public void showMessageDialog(String msg, String title) {

	}

	@Override
	public synchronized void setCancel(boolean isCanceld) {
		this._canelByUser = isCanceld;
	}

	@Override
	public synchronized T getResult() {
		return this._resultObj;
	}

	/**
	 * Stores the result and, through setResult_OK, marks it OK and the task no longer alive.
	 */
	public synchronized void setResult(T resultObj) {
		this._resultObj = resultObj;
		this.setResult_OK();
	}

	@Override
	public synchronized Object getProcessDetail() throws RemoteException {
		return this._processDetail;
	}

	public synchronized void setProcessDetail(Object processDetail) {
		this._processDetail = processDetail;
	}

}
