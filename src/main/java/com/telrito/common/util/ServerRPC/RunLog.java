/*
 * Serializable log of one server request: the list of running executions, environment info,
 * extension key-value pairs and the RC prepare time. All text rendering goes to one static
 * RunLogFormater shared by every instance. setFormater swaps it for all callers, and the instance
 * format methods just pass this object to the static ones.
 */
package com.telrito.common.util.ServerRPC;

import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务端请求执行的日志信息
 */
public class RunLog implements Serializable {

	private static final long serialVersionUID = 6403821263471729882L;
	public static final String TRACE_HEADER = "[TRACE] : ";
	public static final String TRACE_TAB = "        ";
	public static final String PARAM_RC_PREPARE_TIME = "$RC_PREPARE_TIME$";

	List<RunningExeIntf> _lstRunExe;
	RpcEnvInfo _envInfo;
	/**
	 * Replaced by whatever map the constructor receives, so its type and thread safety depend on
	 * the caller.
	 */
	Map<String, String> _extInfo = new ConcurrentHashMap<>();
	long _prepareRcTime = -1;

	public RunLog(List<RunningExeIntf> lstExe, RpcEnvInfo envInfo, Map<String, String> extInfo, long prepareRcTime) {
		this.setListRunnExe(lstExe);
		this.setEnvInfo(envInfo);
		_extInfo = extInfo;
		_prepareRcTime = prepareRcTime;
	}

	public static RunLog getFromRpc(ServerRPCIntf rpc) {
		try {
			// A null rpc gives null; a failing remote fetch is logged and also gives null, so
			// callers cannot tell the two apart.
			return rpc == null ? null : rpc.getRunningExeClone();
		} catch (Throwable err) {
			ToolUtilities.error("RunLog", err);
			return null;
		}
	}

	public List<RunningExeIntf> getListRunnExe() {
		return _lstRunExe;
	}

	public void setListRunnExe(List<RunningExeIntf> exe) {
		_lstRunExe = exe;
	}

	public RpcEnvInfo getEnvInfo() {
		return _envInfo;
	}

	public void setEnvInfo(RpcEnvInfo info) {
		_envInfo = info;
	}

	public Map<String, String> getExtendInfo() {
		return _extInfo;
	}

	public long getRcPrepareTime() {
		return _prepareRcTime;
	}

	public String format() {
		return format(this);
	}

	/**
	 * Volatile, so a formatter set by one thread is seen by later format calls on other threads.
	 */
	static volatile RunLogFormater _formatter = new RunLogFormater();

	public static RunLogFormater getFormater() {
		return _formatter;
	}

	public static void setFormater(RunLogFormater formater) {
		_formatter = formater;
	}

	public static String format(RunLog runLog) {
		return getFormater().format(runLog);
	}

	/**
	 * 精简跟踪，包含跟踪时间
	 */
	public static String formatPureTrace(RunLog runLog) {
		// Same as the two-argument form with trace time included.
		return getFormater().formatPureTrace(runLog, true);
	}

	public static String formatPureTrace(RunLog runLog, boolean withTraceTime) {
		return getFormater().formatPureTrace(runLog, withTraceTime);
	}

	public static String formatExtendInfo(RunLog runLog) {
		return getFormater().formatExtendInfo(runLog);
	}

	public String formatMemo() {
		return formatMemo(this);
	}

	public static String formatMemo(RunLog runLog) {
		return getFormater().formatMemo(runLog);
	}

	public static String formatExe(RunningExeIntf exe) {
		return getFormater().formatExe(exe);
	}

}
