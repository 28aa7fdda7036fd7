/*
 * Carries a command's id, key and payload, plus the response it is later given. The response is
 * guarded by the object's own monitor: setRespond stores it and calls notifyAll, which wakes
 * waitRespond here and CmdQueue.waitCommand.
 */
package com.telrito.common.util.rmiCmd;

import java.io.Serializable;

public class RmiCmd implements Serializable {
	private static final long serialVersionUID = -2024631600322482204L;

	long _id = 0;
	String _key = null;
	Serializable _data = null;
	RmiCmdRsp _respond = null;

	public long getId() {
		return _id;
	}

	public void setId(long _id) {
		this._id = _id;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String _key) {
		this._key = _key;
	}

	public Serializable getData() {
		return _data;
	}

	public void setData(Serializable _data) {
		this._data = _data;
	}

	public RmiCmdRsp waitRespond() {
		// Polls with a 1 s timed wait, so a notify missed between the check and wait delays the
		// return by at most that long.
		while (!hasRespond()) {
			synchronized (this) {
				try {
					wait(1000);
				} catch (InterruptedException exp) {
					throw new RuntimeException(exp);
				}
			}
		}
		return getRespond();
	}

	public RmiCmdRsp createEmptyRespond() {
		// Copies id and key so CmdQueue.makeRespond can match the response to the logged command.
		RmiCmdRsp rsp = new RmiCmdRsp();
		rsp.setId(getId());
		rsp.setKey(getKey());
		return rsp;
	}

	public synchronized void setRespond(RmiCmdRsp respond) {
		_respond = respond;
		notifyAll();
	}

	public synchronized boolean hasRespond() {
		return _respond != null;
	}

	public synchronized RmiCmdRsp getRespond() {
		return _respond;
	}
}
