/*
 * Acts as a WebSocket RPC client: it dispatches each incoming message by its type, matches
 * responses to callers through one shared map keyed by request id, and turns decode and remote
 * errors into error responses. sendRequest puts a Waiter under the request id before sending.
 * saveResponse swaps that Waiter for the response only while it is still there, then notifies it,
 * and popReturn takes the response out. Disconnects and major errors queue this client for removal
 * in CRpcClientFactory, and shutdown wakes every id still holding a Waiter with a disconnect
 * error. main is a command-line test driver.
 */
package com.telrito.nio.crpc;

import com.telrito.common.nio.CNioConnectionException;
import com.telrito.common.nio.CNioHeader;
import com.telrito.common.nio.ws.CWsClient;
import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.exception.CRpcDisconnectException;
import com.telrito.nio.crpc.exception.CRpcMsgExceptionIntf;
import com.telrito.nio.crpc.test.RpcHolder;
import com.telrito.nio.crpc.test.TestCRpcCallbackImpl;
import com.telrito.nio.crpc.test.TestCRpcCallbackIntf;
import com.telrito.nio.crpc.test.TestCRpcIntf;

import io.netty.channel.ChannelHandlerContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class CRpcClient extends CWsClient {

	public CRpcClient(String ip, int port) throws URISyntaxException {
		super(ip, port);
	}

	public static CRpcClient build(String host, int port) {
		return new CRpcClient(CWsUtil.buildURI(host, port));
	}

	public static CRpcClient buildWss(String host, int port) {
		return new CRpcClient(CWsUtil.buildWssURI(host, port));
	}

	public CRpcClient(URI uri) {
		super(uri);
	}

	@Override
	protected void initCodec() {
		setCodec(CRpcAdapter.initGlobalCodec(this));
	}

	// Be used to cache all return and waiters.
	ConcurrentHashMap<Long, Object> _mapRecieve = new ConcurrentHashMap<>();

	@Override
	public void OnRecieveMessage(io.netty.channel.ChannelHandlerContext ctx, Object msg) {
		// CRpcCallbackResponse is a subclass of CRpcResponse (one is assigned to a CRpcResponse
		// variable below), so it must be tested first or callback responses would fall into the
		// plain saveResponse branch.
		if (msg instanceof CRpcCallbackResponse) {
			CallbackUtil.saveResponse((CRpcCallbackResponse) msg);
		} else if (msg instanceof CRpcResponse) {
			CRpcResponse res = (CRpcResponse) msg;
			saveResponse(res);
		} else if (msg instanceof CRpcCallbackReq) {
			CRpcCallbackReq req = (CRpcCallbackReq) msg;
			// save and executeCallback to handler
			CallbackUtil.executeCallback(ctx, req);
		} else if (msg instanceof CRpcReleaseCallback) {
			CallbackCache.releaseCallback(((CRpcReleaseCallback) msg).getCallbackUuid());
		} else {
			// The context is null here, so the error log carries no channel details, and a
			// disconnect routed to OnClosed skips the channel cleanup.
			OnCatchError(null, new Exception("Recieved unknow package from nio server : " + msg), msg);
		}
	}

	@Override
	public void OnMajorError(Throwable err) {
		ToolUtilities.fatal("CNIO Client", "Got a major error of nio client. Will remove myself : " + getHost() + ":" + getPort(),
				err);
		try {
			// An interrupt is still logged as fatal, but it does not queue the client for removal.
			if (err instanceof InterruptedException) {
				return;
			}
			CRpcClientFactory.getInstance().lazyRemoveClient(getUri());
		} catch (Exception exp) {
			ToolUtilities.error("CNIO Client", exp);
		}
	}

	@Override
	public void handleDecodePayloadError(ChannelHandlerContext ctx, CNioHeader header, Throwable err) throws Exception {

		// -1 marks "unknown". A decoded CRpcHeader takes priority over ids carried by the
		// exception, and both type and id must be non-negative for the error to be routed.
		int type = -1;
		long reqID = -1;
		if (header != null && header instanceof CRpcCodec.CRpcHeader) {
			type = ((CRpcCodec.CRpcHeader) header).getType();
			reqID = ((CRpcCodec.CRpcHeader) header).getReqID();
		} else if (ToolUtilities.isCausedBy(err, CRpcMsgExceptionIntf.class)) {
			CRpcMsgExceptionIntf reqExp = ToolUtilities.getCauseExcpetion(err, CRpcMsgExceptionIntf.class);
			type = reqExp.getMsgType();
			reqID = reqExp.getReqID();
		}
		if (type >= 0 && reqID >= 0) {
			// Type 4 becomes a CRpcCallbackResponse kept through CallbackUtil, and type 2 becomes
			// a CRpcResponse that wakes a local waiter. Type 3 is instead answered back over the
			// channel, and every other type falls through to the exception below.
			if (type == 4) {
				CRpcCallbackResponse resCbk = new CRpcCallbackResponse();
				resCbk.setReqID(reqID);
				resCbk.setErr(err);
				CallbackUtil.saveResponse(resCbk);
				return;
			} else if (type == 2) {
				CRpcResponse rsp = new CRpcResponse();
				rsp.setReqID(reqID);
				rsp.setErr(err);
				saveResponse(rsp);
				return;
			} else {
				CRpcResponse res = null;
				if (type == 3) {
					res = new CRpcCallbackResponse();
					res.setReqID(reqID);
					res.setErr(err);
					try {
						CWsUtil.sendMessage(ctx.channel(), getCodec(), res);
					} catch (Exception exp) {
						ToolUtilities.fatal("CNIO Client", "Failed to send back error message response : " + res, exp);
					}
					return;
				}
			}
			throw new Exception("Can not handle illegal payload decode exception : " + header, err);
		} else {
			throw new Exception("Failed to handle unknown payload exception without valid RPC header", err);
		}
	}

	@Override
	public void OnCatchError(io.netty.channel.ChannelHandlerContext ctx, Throwable cause, Object msg) {
		// The error is only logged when wrapAndSendError could not turn it into a response or a
		// close.
		if (!wrapAndSendError(ctx, cause, msg)) {
			ToolUtilities.error("CNIO Client", "Catch remote exception : " + (ctx == null ? "" : ("" + ctx.isRemoved() + ctx.channel().remoteAddress())), cause);
		}
	}

	/**
	 * Returns true when the error was handled: either answered with an error response or, for
	 * disconnect errors, passed to OnClosed. It returns false otherwise, including when no
	 * CRpcMsgExceptionIntf cause can be extracted.
	 */
	public boolean wrapAndSendError(io.netty.channel.ChannelHandlerContext ctx, Throwable err, Object msg) {
		if (ToolUtilities.isCausedBy(err, CRpcMsgExceptionIntf.class)) {
			CRpcMsgExceptionIntf reqExp = ToolUtilities.getCauseExcpetion(err, CRpcMsgExceptionIntf.class);
			if (reqExp != null) {
				// A failed callback request is answered back over the channel. Otherwise the
				// request id comes from the message when it is a CRpcRequest, and from the
				// exception when it is not.
				if (msg != null && (msg instanceof CRpcCallbackReq)) {
					CRpcCallbackResponse resCbk = new CRpcCallbackResponse();
					resCbk.setReqID(((CRpcCallbackReq) msg).getReqID());
					resCbk.setErr(err);
					try {
						CWsUtil.sendMessage(ctx.channel(), getCodec(), resCbk);
					} catch (Exception exp) {
						ToolUtilities.fatal("CNIO Client", "Failed to send back error message response : " + resCbk, exp);
					}

				} else {
					CRpcResponse res = new CRpcResponse();
					if (msg != null && (msg instanceof CRpcRequest)) {
						res.setReqID(((CRpcRequest) msg).getReqID());
					} else {
						res.setReqID(reqExp.getReqID());
					}
					res.setErr(err);
					// If no waiter is registered for the id, saveResponse stores nothing and the
					// error response is dropped.
					saveResponse(res);
				}
				return true;
			}
		} else if (CRpcUtil.isDisconnectedException(err)) {
			OnClosed(ctx, err);
			return true;
		}
		return false;
	}

	/**
	 * <pre>
	 * 处理反馈的结果, 如果存在等待在结果则附加上去
	 * 
	 * @param res
	 */
	protected boolean saveResponse(CRpcResponse res) {
		// The response replaces the Waiter in the map before notify, so a thread woken on that
		// Waiter can collect it with popReturn. A response arriving after clearWaiter, or for an
		// id never sent, finds no Waiter and is discarded (returns false).
		Waiter wt = getWaiter(res.getReqID());
		if (wt != null) {
			_mapRecieve.put(res.getReqID(), res);
			synchronized (wt) {
				wt.notify();
			}
			return true;
		}
		return false;
	}

	/**
	 * Carries no data: it serves only as a monitor to notify and as a map marker meaning "sent, no
	 * answer yet".
	 */
	public static class Waiter {
	}

	/**
	 * send request without waiting and return back the waiter
	 * <p>
	 * <b>caller need deal all exception</b>
	 * 
	 * @param req
	 * @return waiter
	 * @throws Exception
	 */
	@Deprecated
	public Waiter sendRequest(CRpcRequest req) throws CNioConnectionException, Exception {
		// The Waiter is registered before sending so that a reply arriving immediately can still
		// find it. On any send failure the entry is removed again and the error is rethrown.
		Waiter wt = new Waiter();
		_mapRecieve.put(req.getReqID(), wt);
		try {
			CallbackUtil.exportOutputParams(getChannel(), req.getParams());
			super.send(req);
			return wt;
		} catch (Throwable err) {
			clearWaiter(req.getReqID());
			ToolUtilities.throwException(err);
			return null;
		}
	}

	public boolean checkChannel() {
		return CRpcUtil.checkChannel(getChannel());
	}

	/**
	 * Returns null both when the id is absent and when its slot already holds a response.
	 */
	public Waiter getWaiter(long id) {
		Object obj = _mapRecieve.get(id);
		if (obj != null && obj instanceof Waiter) {
			return (Waiter) obj;
		}
		return null;
	}

	/**
	 * Removes whatever is stored under the id, whether a Waiter or an unread response.
	 */
	public Object clearWaiter(long id) {
		return _mapRecieve.remove(id);
	}

	/**
	 * Only a response is removed; a Waiter left in the slot stays in place and null is returned.
	 */
	public CRpcResponse popReturn(long id) {
		Object obj = _mapRecieve.get(id);
		if (obj != null && obj instanceof CRpcResponse) {
			_mapRecieve.remove(id);
			return (CRpcResponse) obj;
		}
		return null;
	}

	@Override
	public void OnClosed(io.netty.channel.ChannelHandlerContext ctx, Throwable err) {
		try {
			// With a null context there is no channel whose callbacks need dropping, so only the
			// client removal runs.
			if (ctx != null) {
				CallbackCache.lazyCheckAndRmoveChannel(ctx);
				ToolUtilities.warning("CNIO Client", "CRPC catch disconnect exception : " + (ctx == null ? "" : ("" + ctx.isRemoved() + ctx.channel().remoteAddress())), err);
			}
			if (err instanceof InterruptedException) {
				return;
			}
			CRpcClientFactory.getInstance().lazyRemoveClient(getUri());
		} catch (Exception exp) {
			ToolUtilities.error("CNIO Client", exp);
		}
	}

	@Override
	public boolean shutdown() {
		// The keys are copied first because saveResponse writes to the map while the loop runs.
		// One shared disconnect exception is given to every id still holding a Waiter; ids already
		// holding unread responses are left unchanged, since saveResponse finds no Waiter there.
		boolean suc = super.shutdown();
		// TO remove all waiters
		HashSet<Long> set = new HashSet<>(_mapRecieve.keySet());
		if (!ToolUtilities.isObjectEmpty(set)) {
			CRpcDisconnectException exp = new CRpcDisconnectException("Remote connection was closed", getHost(), getPort());
			for (Long id : set) {
				CRpcResponse errRes = new CRpcResponse();
				errRes.setReqID(id);
				errRes.setErr(exp);
				saveResponse(errRes);
			}
		}
		return suc;
	}

	/**
	 * Arguments are optional and positional: host and port need at least two, loop count the
	 * third, sleep seconds the fourth.
	 */
	public static void main(String[] args) throws Exception {
		try {
			String host = "100.64.44.113";
			host = "localhost";
			int port = 8088;
			int loop = 300_000_000;
			int sleep = 5;
			if (args != null && args.length >= 2) {
				host = args[0].trim();
				port = CmnUtil.getInteger(args[1]);
			}
			if (args != null && args.length >= 3) {
				loop = CmnUtil.getInteger(args[2]);
			}
			if (args != null && args.length >= 4) {
				sleep = CmnUtil.getInteger(args[3]);
			}
			CmnUtil.out("Parameters : [host] [port] [loop times] [sleep seconds]");
			CmnUtil.out("Example : rpcClient 192.168.0.1 8088 3 30");
			CmnUtil.out("Try to connect : " + host + ":" + port + "[loop=" + loop + ",sleep=" + sleep + "]");
			CRpcClient cli = CRpcClientFactory.getInstance().connectClient(host, port, 60000);

			CRpcAdapter adp = new CRpcAdapter();
			TestCRpcIntf intf = adp.openService(cli, TestCRpcIntf.class);

			long time = System.currentTimeMillis();
			int cnt = 10000;
			for (int i = 0; i < cnt; i++) {
				intf.test("hello");
			}
			// Throughput is calls × 1000 / elapsed ms; for example, 10000 calls in 2000 ms prints
			// TPS=5000.
			CmnUtil.out("Speed TPS=" + (cnt * 1000 / (System.currentTimeMillis() - time)));

			try {
				// This call is expected to fail, and reaching the catch block is reported as
				// success.
				intf.testUnserial();
			} catch (Throwable err) {
				err.printStackTrace();
				CmnUtil.out("Test Unserialize exception OK");
			}

			// Test Complex
			RpcMap<TestCRpcCallbackIntf> rpcMap = new RpcMap<>();
			rpcMap.put("A", new TestCRpcCallbackImpl("MAP AAA"));
			// A null value is put in on purpose to check that the map handles empty entries.
			rpcMap.put("B", null);
			rpcMap.put("C", new TestCRpcCallbackImpl("MAP CCC"));
			RpcList rpcList = new RpcList("RPC List", new TestCRpcCallbackIntf[] { new TestCRpcCallbackImpl("LIST-AAA"), new TestCRpcCallbackImpl("LIST-BBB") });
			RpcHolder objWith = new RpcHolder("I'm a holder from client ^_^", new TestCRpcCallbackImpl("HIDE IN OBJECT"));

			RpcPair<TestCRpcCallbackIntf, TestCRpcCallbackIntf> pair = intf.testComplex(rpcList, rpcMap, objWith);
			CmnUtil.out("Test Pair : " + pair.getLeft().testCallback("Test Return Pair1", 1));
			CmnUtil.out("Test Pair : " + pair.getRight().testCallback("Test Return Pair2", 1));
			CmnUtil.out("================Finished complex testing=================");
			// Test create callback
			TestCRpcCallbackImpl callMe = new TestCRpcCallbackImpl();
			callMe.setExtValue1("test extend field 1");
			callMe.setExtValue2((int) ToolUtilities.randomInt(5));

			for (int i = 0; i < loop; i++) {
				// try-with-resources closes each callback proxy at the end of every iteration.
				try (TestCRpcCallbackIntf callServer = intf.testCallback(callMe, 1, 0);) {
					CmnUtil.out("Ext Fields From Server : " + ToolBasic.logString(callServer.getExtFields(), false));
					callServer.testCallback("I'm from Client : " + ToolUtilities.logString(ToolUtilities.getCurrentIPList(), false) + " [Callback=" + callServer.getCallbackUuid() + "]", 0);
				}
			}
			// The delay is sleep minus 5 seconds in ms: the default of 5 gives 0, and 30 gives
			// 25000.
			try (TestCRpcCallbackIntf callServer = intf.testCallback(callMe, loop, (sleep - 5) * 1000);) {
				callServer.testCallback("I'm from Client : " + ToolUtilities.logString(ToolUtilities.getCurrentIPList(), false) + "", 100);
			}

			for (int i = 0; i < loop; i++) {
				intf.ping();
				ToolUtilities.sleep(500);
			}
			System.out.println("Client = " + intf.test(ToolUtilities.getProcessID()));
			System.out.println("Sleep " + sleep + "s");
			ToolUtilities.sleep(sleep * 1000);
		} catch (Throwable err) {
			err.printStackTrace();
		} finally {
			// The process exits in the finally block whether or not the tests threw.
			System.exit(0);
		}
	}

	@Override
	public String toString() {
		return getHost() + ":" + getPort();
	}

}
