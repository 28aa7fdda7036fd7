/*
 * An RMI socket factory that can pin anonymous server exports to one configured port and gives
 * every client socket a read timeout.
 */
package com.telrito.common.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class MppFwkRmiSocketFactory extends RMISocketFactory implements Serializable {
	private static final long serialVersionUID = 5939009520288686011L;
	public static int UN_RISTRICT_PORT = -1;

	private int m_iServerPort = UN_RISTRICT_PORT;
	private int timeout;

	public MppFwkRmiSocketFactory(int iLimitedPort,int timeout) {
		m_iServerPort = iLimitedPort;
		this.timeout = timeout;
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		// Only a positive limit with a request for port 0 is changed: limit 5032 and port 0 gives
		// 5032, while an explicit port is kept.
		if (m_iServerPort > 0) {
			if (port == 0)
				port = m_iServerPort;
		}
		System.out.println("Create server socket : " + port);
		return new ServerSocket(port);
	}

	@Override
    public Socket createSocket(String host, int port)
            throws IOException {
        Socket socket = getDefaultSocketFactory().createSocket(host, port);
        // The timeout is held in seconds, so 10 becomes 10000 ms, and 0 means no read timeout.
        socket.setSoTimeout(timeout * 1000);
        if (ToolUtilities.isDebug()) {
            System.out.println("Create socket : " + socket);
        }
        return socket;
    }

}
