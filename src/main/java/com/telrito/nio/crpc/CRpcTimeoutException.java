/*
 * Timeout error for a wait on a remote response, keeping remote host, remote port, local port and
 * timeout in milliseconds both as fields and inside the message text.
 */
package com.telrito.nio.crpc;

import com.telrito.common.util.TimeoutException;
import com.telrito.ms.tool.CmnUtil;

import java.net.SocketAddress;

public class CRpcTimeoutException extends TimeoutException {

	private static final long serialVersionUID = -7669511641384330530L;
	String rmtHost;
	int rmtPort;
	int localPort;
	long timeout;

	/**
	 * Splits the socket address into host and port through CmnUtil and delegates to the
	 * field-based constructor.
	 */
	public CRpcTimeoutException(String msg, SocketAddress addr, int localPort, long timeout) {
		this(msg, CmnUtil.getInetAddress(addr), CmnUtil.getInetPort(addr), localPort, timeout);
	}

	public CRpcTimeoutException(String msg, String host, int port, int localPort, long timeout) {
		// Example: msg "call", host "h", port 80, local port 5000, timeout 120000 yields "Timed
		// out to wait response from server : call[h : 80, Local Port=5000, Timeout=120000ms]".
		super("Timed out to wait response from server : " + msg + "[" + host + " : " + port + ", Local Port=" + localPort + ", Timeout=" + timeout + "ms]");
		this.rmtHost = host;
		this.rmtPort = port;
		this.localPort = localPort;
		this.timeout = timeout;
	}

	public String getRmtHost() {
		return rmtHost;
	}

	/**
	 * The setters change the fields only; the message fixed in the constructor keeps the original
	 * values.
	 */
	public void setRmtHost(String rmtHost) {
		this.rmtHost = rmtHost;
	}

	public int getRmtPort() {
		return rmtPort;
	}

	public void setRmtPort(int rmtPort) {
		this.rmtPort = rmtPort;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

}
