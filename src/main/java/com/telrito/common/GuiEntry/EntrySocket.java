/*
 * Runs a blocking TCP listener that reads each connection's whole payload as text and hands it to
 * OnRcv, which subclasses override. Connections are handled one at a time, and the accept loop
 * never returns.
 */
package com.telrito.common.GuiEntry;

import com.telrito.common.util.ToolUtilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class EntrySocket {

	ServerSocket _sock;

	/** 开启监听 */
	public void startListener(int iport) throws UnknownHostException, IOException {
		_sock = new ServerSocket(iport);
		System.out.println("Start listen on port : " + iport);
		listen: while (true) {
			Socket sock = null;
			try {
				sock = _sock.accept();
				BufferedInputStream in = new BufferedInputStream(sock.getInputStream());

				// The do-while checks for data 21 times as the counter runs from 20 down to 0,
				// with a ToolUtilities.sleep(10) pause between checks. A client that has sent
				// nothing by then is dropped.
				long lRetry = 20; // 没有数据时等待重试，超时则关闭该连接，继续监听
				do {
					if (in.available() > 0) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] bf = new byte[1024];
						int n;
						// Reads to end of stream, which arrives only when the client closes its
						// output.
						while ((n = in.read(bf)) != -1) {
							bos.write(bf, 0, n);
						}
						// Bytes are decoded with the platform default charset and trimmed, and
						// blank payloads are not passed on.
						String s = new String(bos.toByteArray()).trim();
						in.close();
						if (!ToolUtilities.isStringEmpty(s))
							OnRcv(s);
						continue listen;
					}
					ToolUtilities.sleep(10);
				} while (lRetry-- > 0);
				continue listen;
			} catch (Throwable err) {
				err.printStackTrace();
			} finally {
				if (sock != null)
					sock.close();
			}
		}
	}

	public void OnRcv(String s) {
	};

}
