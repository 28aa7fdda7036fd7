/*
 * Maps numeric error codes to short English messages through a lazily created singleton. The
 * constructor fills the table from the int constants, and the static getErrMsg looks a code up in
 * that single instance. Codes are grouped by range: 10 to 31 for input and record errors, 100s for
 * SQL and expressions, 200s for SNMP, 300 and 600s for configuration and cancellation, and 500
 * upward for timeouts, unsupported features, ping, telnet, system and IO errors.
 */
package com.telrito.common.Exception;

import java.util.HashMap;

public class ErrorCode {
	/**
	 * Filled only in the constructor; putData replaces the text when a code is registered twice.
	 */
	private HashMap<Integer, String> errInfo = new HashMap<Integer, String>();
	
	protected ErrorCode() {
		// The codes used here are compile-time static final constants, so their values are
		// available although they are declared further down.
		putData(NoError, "No Error");
		putData(ParseError, "Input Format Error");
		putData(NotSupportCmd, "Cmd Not support now");
		putData(DuplicateGroup, "DuplicateGroup Error");
		putData(NotFoundReocde, "Reocde Not Found Error");
		putData(NotRemoveForGroup, "NotRemodeForGroup Error");
		putData(GroupHasChild, "GroupHasChild Error");
		putData(NodeTypeNotSupport, "NodeTypeNotSupport Error");
		putData(NoDataInCol, "No data in Col Error");
		putData(NoGroup, "No Group");
		putData(SNMPVERSIONNOTSUPPORT, "SNMPVERSIONNOTSUPPORT");
		putData(NumOfAttributeErr, "NumOfAttributeErr");
		putData(AttributeInputErr, "AttributeInputErr");
		putData(NodeHasBeenRemove, "NodeHasBeenRemove");
		putData(DuplicateName, "DuplicateName Error");
		putData(SqlErroe, "Sql Run Error");
		putData(ExpressionErr, "Expression Error");
		putData(SNMPOPErr, "SNMP OP Err");
		putData(SNMPGetTimeOut, "Get SNMP Request Time Out");
		putData(TimeOutError, "TimeOut Error");
		putData(SystemError, "System Runtime Error");
		putData(IOError, "IO Error");
		putData(PmConfigError, "Performance Mgr Configure Error");
		putData(moError, "mo Configure Error");
		putData(cmdCancelError, "Request cancel");
	}
	
	protected void putData(int errno, String errMsg) {
		errInfo.put(errno, errMsg);
	}
	
	private static ErrorCode instance = null;
	
	/**
	 * Synchronized so concurrent first calls create a single instance; it always builds a plain
	 * ErrorCode.
	 */
	public synchronized static ErrorCode getInstance() {
		if (instance == null)
			instance = new ErrorCode();
		return instance;
	}
	
	public static String getErrMsg(int errno) {
		// Returns null for a code that the constructor did not register, such as NotSupport,
		// PingTimeOut or TelnetError.
		return getInstance().errInfo.get(errno);
	}
	
	public static final int NoError = 0;
	public static final int NotSupportCmd = 15;
	public static final int ParseError = 10;
	public static final int DuplicateGroup = 20;
	public static final int NotFoundReocde = 21;
	public static final int NotRemoveForGroup = 22;
	public static final int GroupHasChild = 23;
	public static final int NodeTypeNotSupport = 24;
	public static final int NoDataInCol = 25;
	public static final int NoGroup = 26;
	public static final int SNMPVERSIONNOTSUPPORT = 27;
	public static final int NumOfAttributeErr = 28;
	public static final int AttributeInputErr = 29;
	public static final int NodeHasBeenRemove = 30;
	public static final int DuplicateName = 31;
	public static final int SqlErroe = 100; // Sql run error
	public static final int ExpressionErr = 101; // Expression parse error
	
	public static final int SNMPOPErr = 200;// SNMP request error
	public static final int SNMPGetTimeOut = 201; // SNMP request timeout
	
	public static final int PmConfigError = 300;// Pm 配置失败
	public static final int TimeOutError = 500;// 超时错误
	public static final int NotSupport = 501;// 不支持
	public static final int SystemError = 1000;// 系统错误
	public static final int IOError = 1001;// IO错误 
	public static final int moError = 600;// MO 定义错误
	public static final int cmdCancelError = 601;// 命令取消
	
	public static final int PingTimeOut = 700;
	public static final int TelnetError = 800;

}
