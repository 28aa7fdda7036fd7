/*
 * Holds the progress of one long-running task: a position within a range, the last message line, a
 * cancel flag, a result or exception, and an alive flag. Each instance registers itself under a
 * fresh key in the CRpcProgressServer singleton, so remote clients can reach it by that key. The
 * worker reports through sendProcess and then finishes with setResult or setException. Either way
 * of finishing clears the alive flag, which pollers read along with isResultOK, getResult and
 * getException. Every method that touches state is synchronized on the instance, directly or by
 * delegating.
 */
package com.telrito.common.util.ProgressCtrl.rpc;

import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;
import com.telrito.common.util.ProgressCtrl.SrvProgressIntf;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;

import java.rmi.RemoteException;

public class CRpcProgressImpl<T> implements SrvProgressIntf<T>, ProgressControllerFEIntf {

	private static final long serialVersionUID = 5258460975782119202L;

	/**
	 * Registry key; set once in the constructor and left alone by reset.
	 */
	String _key;

	int _min;
	int _max;
	int _pos;
	boolean _isAlive = true; // 默认处于存活状态
	String _lastLineMsg;

	boolean _resultOK; // 结果是否正常
	Object _processDetail;
	T _resultObj; // 结果对象
	Throwable _exception;

	boolean _canelByUser; // 用户取消操作
	boolean _terminateByUser;

	public CRpcProgressImpl() {
		// The key is allocated and registered once here; reset() keeps it.
		reset();
		_key = ToolBasic.allocUuidHex();
		CRpcProgressServer.getMe().putProgress(_key, this);
	}

	@Override
	public synchronized String getKey() {
		return _key;
	}

	@Override
	public synchronized boolean isAlive() {
		return _isAlive;
	}

	public synchronized void setIsAlive(boolean alive) {
		_isAlive = alive;
	}

	@Override
	public synchronized int getPercent() {
		// Percent is _pos * 100 / _max in integer arithmetic, e.g. _pos 37 of _max 200 gives 18; a
		// zero maximum yields 0 instead of dividing by zero.
		return _max == 0 ? 0 : (_pos * 100 / _max);
	}

	@Override
	public synchronized boolean isResultOK() {
		return _resultOK;
	}

	/**
	 * Success and failure both end the task, so each also clears the alive flag.
	 */
	public synchronized void setResult_OK() {
		_resultOK = true;
		setIsAlive(false);
	}

	@Override
	public synchronized Throwable getException() {
		return _exception;
	}

	@Override
	public synchronized String getLastLineMessage() {
		return _lastLineMsg;
	}

	public synchronized void setException(Throwable exception) {
		// Stored in the form returned by ToolUtilities.convertException2Remote, which is what
		// getException hands out.
		_exception = ToolUtilities.convertException2Remote(exception);
		_resultOK = false;
		setIsAlive(false);
	}

	@Override
	public synchronized int getMaximum() {
		return _max;
	}

	@Override
	public synchronized int getMinimum() {
		return _min;
	}

	@Override
	public synchronized boolean isCanceled() {
		return _canelByUser;
	}

	@Override
	public synchronized boolean isTerminated() {
		return _terminateByUser;
	}

	@Override
	public synchronized void reset() {
		_min = 0;
		_max = 100;
		_pos = 0;
		_lastLineMsg = null;
		// A fresh or reset progress counts as OK; only setException turns this false.
		_resultOK = true;
		_resultObj = null;

		_canelByUser = false;
		_terminateByUser = false;
	}

	@Override
	public synchronized void setMessage(String sMsg, boolean blNewLine) throws RemoteException {
		// Reuses the current position, so only the message changes.
		this.sendProcess(_pos, sMsg, blNewLine);
	}

	@Override
	public void sendProcess(int process, String msg, boolean blNewLine) {
		sendProcess(process, msg, blNewLine, null);
	}

	@Override
	public synchronized void sendProcess(int process, String msg, boolean blNewLine, Object userObject) {
		// A null msg leaves the message as it is; a new line replaces it, otherwise the text is
		// appended, e.g. "Copying" then " 3 files" gives "Copying 3 files".
		if (msg != null) {
			if (blNewLine) {
				_lastLineMsg = msg;
			} else {
				if (_lastLineMsg == null)
					_lastLineMsg = "";
				_lastLineMsg += msg;
			}
		}
		// The position is stored as given, without clamping to _min or _max.
		_pos = process;
	}

	@Override
	public synchronized void sendStopProcess() {
		// Stopping jumps the position to the maximum, so getPercent reads 100 whenever the maximum
		// is nonzero.
		_pos = _max;
		setIsAlive(false);
	}

	@Override
	public synchronized void setMaximum(int value) {
		_max = value;

	}

	@Override
	public synchronized void setMinimum(int value) {
		_min = value;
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
		_canelByUser = isCanceld;
	}

	@Override
	public synchronized T getResult() {
		return _resultObj;
	}

	public synchronized void setResult(T resultObj) {
		_resultObj = resultObj;
		setResult_OK();
	}

	@Override
	public synchronized Object getProcessDetail() throws RemoteException {
		return _processDetail;
	}

	public synchronized void setProcessDetail(Object processDetail) {
		_processDetail = processDetail;
	}

	@Override
	protected void finalize() throws Throwable {
		// On collection the key is dropped from the server registry, so it stops resolving.
		CRpcProgressServer.getMe().removeProgress(this.getKey());
		super.finalize();
	}

}
