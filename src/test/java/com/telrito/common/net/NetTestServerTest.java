/*
 * Runs NetTestServer.main on a daemon thread at a free port and then NetTestClient.main against
 * it. Both write to a captured System.out, which is searched for the client's hello and the
 * server's echo of it.
 */
package com.telrito.common.net;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;

/** NetTestServer.main and NetTestClient.main exchange their hello/echo on localhost. */
public class NetTestServerTest {
	@Test
	public void clientGetsTheServersEcho() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// System.out is swapped for a buffer and restored in finally, so later output prints
		// normally even if the client throws.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Thread server = new Thread(() -> NetTestServer.main(new String[] { String.valueOf(port) }));
			server.setDaemon(true);
			server.start();
			// The server starts on its own thread without a ready signal, so the client waits a
			// fixed 300 ms first.
			Thread.sleep(300);
			NetTestClient.main(new String[] { "127.0.0.1", String.valueOf(port) });
		} finally {
			System.setOut(old);
		}
		String text = buf.toString();
		assertTrue(text, text.contains("RCV : This is client : "));
		assertTrue(text, text.contains("RCV : Server recieved : This is client : "));
	}
}
