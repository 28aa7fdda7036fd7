/*
 * Runs commands asynchronously on two threads started by the constructor. Callers queue a command
 * with addBuffer, which stamps an id. The sender thread drains the buffer, records each command in
 * a sent log keyed by id, and hands it to the subclass's sendCommand. The waiter thread polls a
 * snapshot of that log, and for each command the subclass reports finished it builds a response
 * and passes it to makeRespond. makeRespond removes the command from the log, attaches the
 * response (waking threads in waitCommand or waitRespond) and calls OnCmdFinished.
 */
package com.telrito.common.util.rmiCmd;

import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public abstract class CmdQueue {
	static final String LOG = "Command Queue";

	public String getQName() {
		return _qName;
	}

	public CmdQueue(String sName) {
		_qName = sName;
		_sendThread.setPriority(Thread.MAX_PRIORITY);
		_waitRespThread.setPriority(Thread.MAX_PRIORITY);
		_sendThread.setName("Command Sender_" + getQName());
		_waitRespThread.setName("Command Waiter_" + getQName());
		// Field initializers, including the buffer and log, have already run before this body, so
		// both threads start with them in place.
		_waitRespThread.start();
		_sendThread.start();
	}

	/**
	 * Ids count up from 1; once _id reaches Long.MAX_VALUE - 2 the next call returns 0, so the
	 * value after MAX-2 is 0, then 1 again.
	 */
	protected synchronized long allocID() {
		if (_id >= (Long.MAX_VALUE - 2))
			_id = 0;
		else
			_id++;
		return _id;
	}

	/**
	 * 将命令加入队列
	 * 
	 * @param cmd
	 *            命令对象
	 * @return 返回发送ID
	 */
	public long addBuffer(RmiCmd cmd) {
		long lID = allocID();
		// The id is set before the command enters the buffer because popBuffer keys the sent log
		// by it.
		cmd.setId(lID);
		synchronized (_sendBuffer) {
			_sendBuffer.add(cmd);
			_sendBuffer.notify();
		}
		return lID;
	}

	/**
	 * 弹出队列数据，如果队列无数据，就一直等待
	 * 
	 * @return 命令列表
	 */
	public List<RmiCmd> popAndWait() {
		synchronized (_sendBuffer) {
			while (_sendBuffer.isEmpty()) {
				try {
					// The timed wait re-checks emptiness every 500 ms even without a notify; an
					// interrupt becomes a RuntimeException that leaves the sender loop.
					_sendBuffer.wait(500);
				} catch (InterruptedException exp) {
					throw new RuntimeException(exp);
				}
			}
			// popBuffer locks _sendBuffer again reentrantly, so locks are taken buffer first, then
			// log; makeRespond and the clone methods take only the log.
			return popBuffer();
		}
	}

	/**
	 * 弹出队列数据
	 * 
	 * @return 命令列表
	 */
	public List<RmiCmd> popBuffer() {
		List<RmiCmd> lstReturn = null;
		synchronized (_sendBuffer) {
			lstReturn = new ArrayList<RmiCmd>(_sendBuffer);
			_sendBuffer.clear();
		}
		// Commands enter the log before sendCommand is called on them, so a response that arrives
		// at once still finds its command.
		synchronized (_sendLog) {
			for (RmiCmd cmd : lstReturn) {
				_sendLog.put(Long.valueOf(cmd.getId()), cmd);
			}
		}
		return lstReturn;
	}

	/**
	 * 返回队列数据副本
	 * 
	 * @return 命令列表
	 */
	public List<RmiCmd> cloneBuffer() {
		synchronized (_sendBuffer) {
			return new ArrayList<RmiCmd>(_sendBuffer);
		}
	}

	/**
	 * 返回日志数据副本
	 * 
	 * @return 命令列表
	 */
	public Map<Long, RmiCmd> cloneSendedLog() {
		synchronized (_sendLog) {
			// The waiter iterates this copy, so makeRespond can remove entries from the real log
			// during the pass.
			return new TreeMap<Long, RmiCmd>(_sendLog);
		}
	}

	public RmiCmd getSendedCommand(long id) {
		synchronized (_sendLog) {
			return _sendLog.get(id);
		}
	}

	/**
	 * 响应命令
	 * 
	 * @param rsp
	 *            响应对象
	 * @return 命令对象
	 */
	public RmiCmd makeRespond(RmiCmdRsp rsp) {
		if (rsp == null) {
			return null;
		}
		RmiCmd cmd = null;
		long id = rsp.getId();
		synchronized (_sendLog) {
			cmd = _sendLog.get(id);
			// Each id is answered at most once; a second response for the same id finds nothing
			// and throws.
			if (cmd == null) {
				throw new RuntimeException("Received unknown command response. ID=" + rsp.getId() + "\n" + rsp);
			}
			_sendLog.remove(rsp.getId());
		}
		cmd.setRespond(rsp);
		OnCmdFinished(cmd);
		return cmd;
	}

	/**
	 * 命令响应等待
	 * 
	 * @param cmd
	 *            命令对象
	 * @return 响应对象
	 */
	public static RmiCmdRsp waitCommand(RmiCmd cmd) {
		// hasRespond is checked outside the monitor, so a notify between the check and wait can be
		// missed; the 1 s timeout bounds that delay.
		while (!cmd.hasRespond()) {
			synchronized (cmd) {
				try {
					cmd.wait(1000);
				} catch (InterruptedException exp) {
					throw new RuntimeException(exp);
				}
			}
		}
		return cmd.getRespond();
	}

	/**
	 * 执行命令
	 * 
	 * @param cmd
	 *            命令对象
	 */
	public abstract void sendCommand(RmiCmd cmd);

	/**
	 * 检查命令是否执行完成
	 * 
	 * @param cmd
	 *            命令对象
	 * @return boolean 命令是否执行完成
	 */
	public abstract boolean checkCmdFinished(RmiCmd cmd);

	/**
	 * 获取命令响应数据
	 * 
	 * @param cmd
	 *            命令对象
	 * @return 响应数据
	 */
	public abstract Serializable getCmdRespondData(RmiCmd cmd);

	public abstract void OnCmdFinished(RmiCmd cmd);

	Thread _sendThread = new Thread() {
		@Override
		public void run() {
			while (true) {
				List<RmiCmd> lstCmds = popAndWait();
				if (ToolUtilities.isCollectionEmpty(lstCmds)) { continue; }
				for (RmiCmd cmd : lstCmds) {
					try {
						sendCommand(cmd);
					} catch (Throwable exp) {
						// A failed send is still answered, with the Throwable as data, so callers
						// waiting on the command do not block forever.
						RmiCmdRsp rsp = cmd.createEmptyRespond();
						rsp.setData(exp);
						makeRespond(rsp);
						ToolUtilities.error(LOG, "Failed to send command\n[CMD] : " + cmd, exp);
						continue;
					}
				}
			}
		}
	};

	Thread _waitRespThread = new Thread() {
		@Override
		public void run() {
			while (true) {
				Map<Long, RmiCmd> mapCmds = cloneSendedLog();
				// With nothing outstanding the waiter sleeps 200 ms; otherwise it re-snapshots
				// right after each pass.
				if (mapCmds.isEmpty()) {
					ToolUtilities.sleep(200);
					continue;
				}
				for (RmiCmd cmd : mapCmds.values()) {
					if (checkCmdFinished(cmd)) {
						Serializable returnObj = null;
						try {
							// Any Throwable from fetching the result becomes the response data in
							// place of the result.
							returnObj = getCmdRespondData(cmd);
						} catch (Throwable exp) {
							returnObj = exp;
						}
						RmiCmdRsp rsp = cmd.createEmptyRespond();
						rsp.setData(returnObj);
						makeRespond(rsp);
					}
				}
			}
		}
	};

	long _id = 0;
	String _qName = LOG;
	Vector<RmiCmd> _sendBuffer = new Vector<RmiCmd>();
	/**
	 * Holds commands that have been sent but not yet answered, ordered by id.
	 */
	Map<Long, RmiCmd> _sendLog = new TreeMap<Long, RmiCmd>();
}
