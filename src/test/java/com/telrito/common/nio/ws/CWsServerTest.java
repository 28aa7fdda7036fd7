/*
 * Covers two servers. A CWsServer sends each message back to a CWsClient that queues what it
 * receives: a short text, a 70000-character text, and a raw text frame that the server's handler
 * cell answers exactly once. Then a CRpcServer with RefusingWsHandler registered as the CWsHandler
 * plugin is reached by the JDK WebSocket client. A text frame gets a "Recieved : " answer there,
 * and a handshake on a path containing deny is refused with HTTP 403.
 */
package com.telrito.common.nio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cell.nio.ws.CWsHandler;

import com.telrito.common.nio.ws.cell.IChannelContextCell;
import com.telrito.common.nio.ws.cell.IHttpRequest;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.nio.crpc.CRpcServer;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The WebSocket library pair, and text frames on the CRPC port going to the IWsHandler cell.
 */
public class CWsServerTest {

	/** Handler cell that refuses handshakes to paths holding "deny". */
	public static class RefusingWsHandler extends CWsHandler {
		private static final long serialVersionUID = 1L;

		@Override
		public void verifyWsHandshake(IChannelContextCell ctx, IHttpRequest request) throws Exception {
			// Throwing here refuses the handshake, which the second test sees as status 403.
			if (request.getUri().contains("deny")) {
				throw new Exception("refused");
			}
		}
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Polls cond up to 200 times at 50 ms, about 10 s, and returns either way, leaving a timeout
	 * for the following assertions to report.
	 */
	static void waitFor(java.util.function.BooleanSupplier cond) {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			ToolUtilities.sleep(50);
		}
	}

	@Test
	public void clientAndServerEchoMessagesAndTextFrameAnswerReachesClientOnce() throws Exception {
		int port = freePort();
		CWsServer srv = new CWsServer(port) {
			@Override
			public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {
				try {
					CWsUtil.sendMessage(ctx.channel(), this.getCodec(), msg);
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		};
		BlockingQueue<Object> got = new LinkedBlockingQueue<>();
		CWsClient cli = new CWsClient("ws://127.0.0.1", port) {
			@Override
			public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {
				got.add(msg);
			}
		};
		srv.asyncStart();
		try {
			waitFor(srv::isAlive);
			cli.tryAsyncStart(5000);
			waitFor(cli::isConnected);
			cli.send("hello");
			assertEquals("hello", got.poll(5, TimeUnit.SECONDS));
			// 70000 characters exceed 65535, the largest length a WebSocket 16-bit length field
			// holds, so the text needs the 64-bit length form or must be split into continuation
			// frames and joined again.
			String big = ToolUtilities.duplicateChar('x', 70000);
			cli.send(big);
			assertEquals(big, got.poll(5, TimeUnit.SECONDS));
			// the server's handler cell answers a text frame: the answer reaches the client once
			CWsUtil.writeAndFlush(cli.getChannel(), new TextWebSocketFrame("hi"));
			Object answer = got.poll(5, TimeUnit.SECONDS);
			assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("Recieved : hi "));
			// Half a second with nothing in the queue shows that no second copy of the answer
			// arrived.
			assertNull(got.poll(500, TimeUnit.MILLISECONDS));
			// A later echo shows the connection stayed open after the raw text frame.
			cli.send("still open");
			assertEquals("still open", got.poll(5, TimeUnit.SECONDS));
		} finally {
			cli.shutdownUntil(5);
			srv.shutdownUntil(5);
		}
	}

	@Test
	public void textFramesGoToHandlerCellAndRefusedHandshakeIsClosed() throws Exception {
		int port = freePort();
		CRpcServer srv = new CRpcServer(port);
		// The plugin is registered before the server starts and removed in finally, so the
		// registration does not carry over into other tests.
		ClassFactory.registStaticPlugin(CWsHandler.class, RefusingWsHandler.class);
		srv.asyncStart(1, 2);
		try {
			waitFor(srv::isAlive);
			BlockingQueue<String> got = new LinkedBlockingQueue<>();
			WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder()
					.buildAsync(URI.create("ws://127.0.0.1:" + port + "/"), new WebSocket.Listener() {
						@Override
						public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
							got.add(data.toString());
							return WebSocket.Listener.super.onText(webSocket, data, last);
						}
					}).get(5, TimeUnit.SECONDS);
			ws.sendText("hi there", true);
			String answer = got.poll(5, TimeUnit.SECONDS);
			assertTrue(answer, answer.startsWith("Recieved : hi there"));
			ws.abort();

			// The refused handshake must fail the future; reaching fail() means it was accepted.
			try {
				HttpClient.newHttpClient().newWebSocketBuilder()
						.buildAsync(URI.create("ws://127.0.0.1:" + port + "/deny"), new WebSocket.Listener() {
						}).get(5, TimeUnit.SECONDS);
				fail();
			} catch (java.util.concurrent.ExecutionException err) {
				// The JDK client wraps the refusal in an ExecutionException whose cause is a
				// WebSocketHandshakeException carrying the server's HTTP response.
				assertTrue(String.valueOf(err.getCause()), err.getCause() instanceof java.net.http.WebSocketHandshakeException);
				assertEquals(403, ((java.net.http.WebSocketHandshakeException) err.getCause()).getResponse().statusCode());
			}
		} finally {
			ClassFactory.unregistStaticPlugin(CWsHandler.class);
			srv.shutdownUntil(5);
		}
	}
}
