/*
 * Response to a command; CmdQueue fills id and key from the command, and data holds either the
 * result or the Throwable raised while producing it.
 */
package com.telrito.common.util.rmiCmd;

import java.io.Serializable;

/**
 * rmi命令响应对象
 * 
 *
 */
public class RmiCmdRsp implements Serializable {
	private static final long serialVersionUID = -2024631600322482204L;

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

	long _id = 0;
	String _key = null;
	Serializable _data = null;
}
