/*
 * Serializable carrier for a call's return value, together with its run log, trace text, mirror
 * node set, resource id, and start and end times.
 */
package com.telrito.common.util.ServerRPC;

import java.io.Serializable;
import java.util.Set;

/**
 * 方法调用返回包装
 */
public class RpcResult implements Serializable {

	Serializable result = null; // 返回结果
	RunLog runLog = null;
	String trace = null;
	/**
	 * Null until set; the set is stored as given.
	 */
	Set<String> mirrorNodes = null;
	String resUuid = null;
	/**
	 * Start and end times stay -1 until set.
	 */
	long startTime = -1;
	long endTime = -1;

	public Serializable getResult() {
		return result;
	}

	public void setResult(Serializable result) {
		this.result = result;
	}

	public RunLog getRunLog() {
		return runLog;
	}

	public void setRunLog(RunLog runLog) {
		this.runLog = runLog;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

	public Set<String> getMirrorNodes() {
		return mirrorNodes;
	}

	public void setMirrorNodes(Set<String> mirrorNodes) {
		this.mirrorNodes = mirrorNodes;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getResourceUuid() {
		return resUuid;
	}

	/**
	 * Stored in resUuid and read back through getResourceUuid.
	 */
	public void setResourceUuid(String resUuid) {
		this.resUuid = resUuid;
	}

}
