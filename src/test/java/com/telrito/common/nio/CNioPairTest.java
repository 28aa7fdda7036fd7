/*
 * Starts a CNioServer whose handler writes each received message back, and connects a CNioClient
 * that queues whatever it receives. It then checks that a serialized HostPort and a plain string
 * both come back intact and in the order they were sent.
 */
package com.telrito.common.nio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.ToolUtilities;

import io.netty.channel.ChannelHandlerContext;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ms.cmn.HostPort;

import org.junit.Test;

/**
 * The raw NIO pair as its mains join it: the server echoes, the client sends a serialized object.
 */
public class CNioPairTest {

	@Test
	public void lengthPrefixedObjectRoundTrips() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		CNioServer srv = new CNioServer(port) {
			@Override
			public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {
				CWsUtil.writeAndFlush(ctx, msg);
			}
		};
		BlockingQueue<Object> got = new LinkedBlockingQueue<>();
		CNioClient cli = new CNioClient("127.0.0.1", port) {
			@Override
			public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {
				got.add(msg);
			}
		};
		srv.asyncStart();
		try {
			// asyncStart returns at once, so these loops poll up to 100 times at 50 ms, about 5 s,
			// for the server to be alive and then for the client to be connected.
			for (int i = 0; i < 100 && !srv.isAlive(); i++) {
				ToolUtilities.sleep(50);
			}
			cli.asyncStart();
			for (int i = 0; i < 100 && !cli.isConnected(); i++) {
				ToolUtilities.sleep(50);
			}
			cli.send(new HostPort().setHost("local").setPort(7777));
			cli.send("text");
			// The first reply must be the HostPort rebuilt as an object, so its toString gives
			// "local:7777".
			HostPort back = (HostPort) got.poll(5, TimeUnit.SECONDS);
			assertEquals("local:7777", back.toString());
			assertEquals("text", got.poll(5, TimeUnit.SECONDS));
		} finally {
			cli.shutdownUntil(5);
			srv.shutdownUntil(5);
		}
		// After shutdownUntil the server should be stopped; if it still reports alive, shutdown()
		// must return true.
		assertTrue(!srv.isAlive() || srv.shutdown());
	}
}
