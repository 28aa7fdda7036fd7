/*
 * Serializable description of an agent: its name, RDN, IP and RMI port. The name also acts as a
 * marker. IN_PROCESS_NAME means the server's own process and NATIVE means the local agent, and
 * both show localized text instead of the raw name. getInternalProcessWorkerInfo hands out one
 * shared instance describing the in-process worker.
 */
package com.telrito.common.util.ServerRPC;

import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;

public class AgentRuntimeInfo implements Serializable {

	private static final long serialVersionUID = -3403485663176035976L;
	public static final String PARAM_AGENT_INFO = "$AgentInfo$";
	public static final String IN_PROCESS_NAME = "Server Internal Process";
	public static final String NATIVE = "$Native";
	public static final String NATIVE_NAME_EN = "Local Mate Agent";

	String _agentName = "";
	String _agentRDN = "";
	String _IP;
	/**
	 * -1 until a port is set.
	 */
	int _rmiPort = -1;

	public String getAgentName() {
		return _agentName;
	}

	public String getAgentNameText() {
		// The in-process marker is checked before NATIVE; any other name is shown as is.
		if (isServerInternalProcess())
			return SrvRes.getString(IN_PROCESS_NAME);
		if (isLocalMateAgent())
			return SrvRes.getString(NATIVE_NAME_EN);
		return getAgentName();
	}

	public void setAgentName(String name) {
		_agentName = name;
	}

	public boolean isServerInternalProcess() {
		return isServerInternalProcess(getAgentName());
	}

	public static boolean isServerInternalProcess(String agentName) {
		return ToolUtilities.isStringEqual(IN_PROCESS_NAME, agentName);
	}

	public boolean isLocalMateAgent() {
		return ToolUtilities.isStringEqual(NATIVE, getAgentName());
	}

	public int getRmiPort() {
		return _rmiPort;
	}

	public void setRmiPort(int port) {
		_rmiPort = port;
	}

	public String getIP() {
		return _IP;
	}

	public void setIP(String ip) {
		_IP = ip;
	}

	@Override
	public String toString() {
		// The in-process worker shows only its name; other agents add IP and port as "name (ip :
		// port)".
		if (isServerInternalProcess())
			return this.getAgentNameText();
		return this.getAgentNameText() + " (" + this.getIP() + " : " + this.getRmiPort() + ")";
	}

	static AgentRuntimeInfo _inProcessWorkerInfo = null;

	public synchronized static AgentRuntimeInfo getInternalProcessWorkerInfo() {
		// Built once under the class lock with the loopback address and port 0; every caller
		// receives this same object.
		if (_inProcessWorkerInfo == null) {
			_inProcessWorkerInfo = new AgentRuntimeInfo();
			_inProcessWorkerInfo.setAgentRDN("");
			_inProcessWorkerInfo.setAgentName(IN_PROCESS_NAME);
			_inProcessWorkerInfo.setIP("127.0.0.1");
			_inProcessWorkerInfo.setRmiPort(0);
		}
		return _inProcessWorkerInfo;
	}

	public String getAgentRDN() {
		return _agentRDN;
	}

	public void setAgentRDN(String _agentRDN) {
		this._agentRDN = _agentRDN;
	}

}
