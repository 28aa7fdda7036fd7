/*
 * Serializable snapshot of where an RPC ran: agent description, host name, IP, working directory
 * and worker port. getRpcEnvInfo builds it from the current machine plus any agent info passed in
 * the call parameters, and toString renders it for display.
 */
package com.telrito.common.util.ServerRPC;

import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;
import java.util.Map;

/**
 * 描述RPC运行的环境信息
 */
public class RpcEnvInfo implements Serializable {

	private static final long serialVersionUID = 681541821601840491L;

	/**
	 * Defaults to the shared in-process worker description until another agent is set.
	 */
	AgentRuntimeInfo _agentInfo = AgentRuntimeInfo.getInternalProcessWorkerInfo();
	String _hostName = "localhost";
	String _IP = "127.0.0.1";
	String _workPath = "";
	int _workerPort = -1;

	public int getWorkerPort() {
		return _workerPort;
	}

	public void setWorkerPort(int port) {
		_workerPort = port;
	}

	public String getHostName() {
		return _hostName;
	}

	public void setHostName(String name) {
		_hostName = name;
	}

	public String getIP() {
		return _IP;
	}

	public void setIP(String ip) {
		_IP = ip;
	}

	public String getWorkPath() {
		return _workPath;
	}

	public void setWorkPath(String path) {
		_workPath = path;
	}

	public AgentRuntimeInfo getAgentInfo() {
		return _agentInfo;
	}

	public void setAgentInfo(AgentRuntimeInfo info) {
		_agentInfo = info;
	}

	public String getAgentNameCN() {
		// A null agent falls back to the raw IN_PROCESS_NAME, not its localized text.
		return this.getAgentInfo() == null ? AgentRuntimeInfo.IN_PROCESS_NAME : this.getAgentInfo().getAgentNameText();
	}

	@Override
	public String toString() {
		return SrvRes.getStringWithParam("Run_At_Agent", getAgentNameCN()) + " : " + getIP() + " (" + getHostName() + ") : "
				+ getWorkerPort();
	}

	public static RpcEnvInfo getRpcEnvInfo(Map<String, Object> rcParams) {
		RpcEnvInfo envInfo = new RpcEnvInfo();
		try {
			// The agent entry is optional; without it the in-process default and worker port -1
			// remain.
			AgentRuntimeInfo agtInfo = (AgentRuntimeInfo) (rcParams == null ? null
					: rcParams.get(AgentRuntimeInfo.PARAM_AGENT_INFO));
			if (agtInfo != null) {
				envInfo.setAgentInfo(agtInfo);
				envInfo.setWorkerPort(agtInfo.getRmiPort());
			}
			envInfo.setHostName(ToolUtilities.getCurrentHostName());
			envInfo.setIP(ToolUtilities.getCurrentIP());
			envInfo.setWorkPath(ToolUtilities.getCurrentDirectory());
		} catch (Throwable err) {
			ToolUtilities.error(err);
		}
		return envInfo;
	}
}
