/*
 * Drives CWsCsonRpcHandler in two ways: directly through handleCommand with CSON-encoded
 * CRpcFlutterCmd objects, and over a WebSocket to a CRpcServer using binary frames built by frame.
 * The direct tests check that JSON numbers and booleans bind to int, long and boolean parameters.
 * The socket test sends a type 100 call and gets the service's type 102 callback first. It answers
 * with 103, and only then receives the 101 reply that carries the original request id.
 */
package com.telrito.common.nio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cell.flutter.test.ITestFlutterService;
import cell.nio.ws.CWsCallbackChannel;
import cell.nio.ws.WsSession;

import com.telrito.common.util.Pair;
import com.telrito.common.util.ToolUtilities;
import com.telrito.nio.crpc.CRpcServer;

import cson.CsonBin;
import cson.CsonUtil;

import flutter.rpc.CRpcCallbackCmd;
import flutter.rpc.CRpcCallbackRsp;
import flutter.rpc.CRpcFlutterCmd;
import flutter.rpc.CRpcFlutterRsp;
import flutter.rpc.WsCallbackResult;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A front end's CSON binary RPC (type 100, answered with 101) on the CRPC port, with a callback
 * from the service to the front end (102, answered with 103).
 */
public class CWsCsonRpcHandlerTest {

	/** General service the front end calls: it asks the front end back before it answers. */
	public static class FrontCaller {
		/**
		 * Sends the question to the front end as the session id of a callback command and appends
		 * the front end's result; with the answer "fine", "how are you" becomes "how are you ->
		 * fine".
		 */
		public String ask(String question) {
			CRpcCallbackCmd cmd = new CRpcCallbackCmd();
			cmd.setData(new WsSession().setSessionId(question));
			WsCallbackResult ret = CWsCallbackChannel.buildFromThread(null).callbackFront(cmd);
			return question + " -> " + ret.getResult();
		}
	}

	/** General service with a number beside a boolean parameter. */
	public static class Pager {
		public String page(int n, boolean asc) {
			return n + (asc ? " asc" : " desc");
		}
	}

	/**
	 * Header layout: 'L', 'V', 1, 0 and the type fill 5 bytes, the request id fills 8 bytes from
	 * offset 5, and SINGLE_FRAME fills the one byte at offset 13. That makes 14 bytes before the
	 * payload, so a 20-byte payload gives a 34-byte array.
	 */
	static byte[] frame(int type, long reqId, byte[] payload) {
		ByteBuffer bb = ByteBuffer.allocate(14 + payload.length);
		bb.put(new byte[] { 'L', 'V', 1, 0, (byte) type }).putLong(reqId).put(CWsCsonRpcHandler.SINGLE_FRAME).put(payload);
		return bb.array();
	}

	@Test
	public void jsonNumbersPassToIntAndLongParameters() throws Exception {
		CRpcFlutterCmd cmd = new CRpcFlutterCmd();
		cmd.setService(ITestFlutterService.class.getName());
		cmd.setFunc("listOrders");
		// A string and the Integer 3 are passed, and the result must be a list of size 3, so the
		// number has to reach the service's numeric parameter.
		cmd.setParams(Arrays.asList("o-7", 3));
		CsonBin bin = CsonUtil.toJson(cmd);
		assertEquals(3, ((List<?>) CWsCsonRpcHandler.getMe().handleCommand(bin.getJson(), bin.getExtBytes())).size());
		cmd.setFunc("findName");
		// A Long 42 must bind too, and findName is expected to answer null for it.
		cmd.setParams(Arrays.asList(42L));
		bin = CsonUtil.toJson(cmd);
		assertNull(CWsCsonRpcHandler.getMe().handleCommand(bin.getJson(), bin.getExtBytes()));
	}

	@Test
	public void jsonNumberAndBooleanPassToIntAndBooleanParameters() throws Exception {
		CRpcFlutterCmd cmd = new CRpcFlutterCmd();
		cmd.setService(Pager.class.getName());
		cmd.setFunc("page");
		// The Integer 2 and Boolean true become "2 asc" through Pager.page.
		cmd.setParams(Arrays.asList(2, true));
		CsonBin bin = CsonUtil.toJson(cmd);
		assertEquals("2 asc", CWsCsonRpcHandler.getMe().handleCommand(bin.getJson(), bin.getExtBytes()));
	}

	@Test
	public void frontCallRunsServiceAndCallbackReachesFront() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		CRpcServer srv = new CRpcServer(port);
		srv.asyncStart(1, 2);
		try {
			for (int i = 0; i < 100 && !srv.isAlive(); i++) {
				ToolUtilities.sleep(50);
			}
			BlockingQueue<byte[]> got = new LinkedBlockingQueue<>();
			WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder()
					.buildAsync(URI.create("ws://127.0.0.1:" + port + "/"), new WebSocket.Listener() {
						// Parts of one binary message are gathered here until last is true, so
						// each queued array is a whole frame.
						ByteArrayOutputStream buf = new ByteArrayOutputStream();

						@Override
						public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
							byte[] b = new byte[data.remaining()];
							data.get(b);
							buf.write(b, 0, b.length);
							if (last) {
								got.add(buf.toByteArray());
								buf.reset();
							}
							return WebSocket.Listener.super.onBinary(webSocket, data, last);
						}
					}).get(5, TimeUnit.SECONDS);

			CRpcFlutterCmd cmd = new CRpcFlutterCmd();
			cmd.setService(FrontCaller.class.getName());
			cmd.setFunc("ask");
			cmd.setParams(Arrays.asList("how are you"));
			ws.sendBinary(ByteBuffer.wrap(frame(100, 77, CsonUtil.toJson(cmd).toPayload(false))), true);

			byte[] callback = got.poll(10, TimeUnit.SECONDS);
			assertNotNull(callback);
			// Byte 4 holds the frame type; the callback 102 comes before any answer, because ask
			// needs the front end's result before it can return.
			assertEquals(102, callback[4]);
			// The payload is decoded from offset 13, after the 5 header bytes and the 8-byte id,
			// and the low bit of byte 3 is passed as the decoder's flag.
			Pair<String, Map<Integer, byte[]>> pkg = CsonUtil.decodeCsonPackage(Arrays.copyOfRange(callback, 13, callback.length), (callback[3] & 1) != 0);
			CRpcCallbackCmd asked = CsonUtil.fromJson(pkg.left, CRpcCallbackCmd.class, pkg.right);
			assertEquals("how are you", ((WsSession) asked.getData()).getSessionId());

			CRpcCallbackRsp rsp = new CRpcCallbackRsp();
			// The response reuses the callback's request id in both its body and the frame header,
			// which ties it to the pending callback.
			rsp.setReqId(asked.getReqId());
			rsp.setResult("fine");
			ws.sendBinary(ByteBuffer.wrap(frame(103, asked.getReqId(), CsonUtil.toJson(rsp).toPayload(false))), true);

			byte[] answer = got.poll(10, TimeUnit.SECONDS);
			assertNotNull(answer);
			assertEquals(101, answer[4]);
			// The answer carries the original call's id 77, read as a long at offset 5.
			assertEquals(77L, ByteBuffer.wrap(answer, 5, 8).getLong());
			pkg = CsonUtil.decodeCsonPackage(Arrays.copyOfRange(answer, 13, answer.length), (answer[3] & 1) != 0);
			CRpcFlutterRsp res = CsonUtil.fromJson(pkg.left, CRpcFlutterRsp.class, pkg.right);
			// The result is JSON held inside the response, so it is decoded a second time with the
			// same extension bytes to get the plain string.
			assertEquals("how are you -> fine", CsonUtil.fromJson(res.getResultJson(), String.class, pkg.right));
			ws.abort();
		} finally {
			srv.shutdownUntil(5);
		}
	}
}
