/*
 * Runs the WebSocket RPC server side: decoded messages arrive in OnRecieveMessage on the I/O
 * thread, pings and callback releases are settled there, and every other message is queued as a
 * Job on the server's thread pool. A Job publishes the channel in a thread-local for the call's
 * duration and dispatches by message type. Callback responses are stored, callback requests are
 * executed, and plain requests are resolved through Cells or the static service registry, invoked
 * reflectively, and answered with a CRpcResponse. Decode and handling failures are turned into
 * error responses whenever a request ID can be recovered from the header or the cause chain.
 */
package com.telrito.nio.crpc;

import bap.cells.Cells;

import com.telrito.client.util.CmnEvent.CmnRunnable;
import com.telrito.client.util.CmnEvent.EThreadPool;
import com.telrito.common.nio.CNioHeader;
import com.telrito.common.nio.ws.CWsCallback;
import com.telrito.common.nio.ws.CWsServer;
import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.ProgressCtrl.rpc.CRpcProgressClient;
import com.telrito.common.util.ProgressCtrl.rpc.CRpcProgressServer;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.exception.CRpcMsgExceptionIntf;
import com.telrito.nio.crpc.test.TestCRpcImpl;
import com.telrito.nio.crpc.test.TestCRpcIntf;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.net.SocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CRpcServer extends CWsServer {

	/**
	 * Read by getNioPort, which returns -1 when the key is not configured.
	 */
	public static final String CONF_NIO_PORT = "com.telrito.nio.port";
	public static final int DEFAULT_NIO_PORT = -1;

	/**
	 * The three keys below are read by tryInitWss; WSS stays off unless the enable flag is set to
	 * true.
	 */
	public static final String CONF_NIO_WSS_ENABLE = "com.bap.nio.wss.enable";
	public static final String CONF_NIO_WSS_FILE_CRT = "com.bap.nio.wss.file.crt";
	public static final String CONF_NIO_WSS_FILE_KEY = "com.bap.nio.wss.file.key";

	/**
	 * Process-wide registry shared by every server instance, keyed by interface class name or any
	 * chosen name; a second registration under the same name replaces the first, and a null
	 * service object is rejected by ConcurrentHashMap with NullPointerException.
	 */
	static ConcurrentHashMap<String, Object> _service = new ConcurrentHashMap<String, Object>();
	static ConcurrentHashMap<String, Class> _cacheClass = new ConcurrentHashMap<String, Class>();
	/**
	 * Set by Job.run before dispatch and reset to null in its finally block, so it holds a value
	 * only on a pool thread while a job runs.
	 */
	static ThreadLocal<ChannelHandlerContext> _currentChannelCtx = new ThreadLocal<ChannelHandlerContext>();

	/**
	 * 返回当前线程节点的上下文，远程调用线程有，只提供给远程调用使用
	 * @return
	 */
	public static ChannelHandlerContext getCurrentChannelContext() {
		return _currentChannelCtx.get();
	}

	/**
	 * Only usable inside a running Job; on any other thread the context is null and this chain
	 * throws NullPointerException.
	 */
	public static SocketAddress getCurrentRemoteAddress() {
		return getCurrentChannelContext().channel().remoteAddress();
	}

	public static SocketAddress getCurrentLocalAddress() {
		return getCurrentChannelContext().channel().localAddress();
	}

	public static void setCurrentChannelContext(ChannelHandlerContext ctx) {
		_currentChannelCtx.set(ctx);
	}

	/**
	 * Certificate and key paths are read during construction, before the server is started.
	 */
	public CRpcServer(int port) {
		super(port);
		tryInitWss();
	}

	/**
	 * Both paths are taken from configuration as-is and handed to the base class together.
	 */
	protected void tryInitWss() {
		if ( isConfWss()) {
			File crtFile = new File(MppContext.getString(CONF_NIO_WSS_FILE_CRT));
			File keyFile = new File(MppContext.getString(CONF_NIO_WSS_FILE_KEY));
			super.setEnableWss(crtFile, keyFile);
		}
	}

	@Override
	protected void initCodec() {
		// Replaces the base codec with the RPC codec built by CRpcAdapter for this server; the
		// same codec is later passed to every CWsUtil.sendMessage call.
		setCodec(CRpcAdapter.initGlobalCodec(this));
	}

	public static int getNioPort() {
		return MppContext.getInt(CONF_NIO_PORT, DEFAULT_NIO_PORT);
	}

	public static boolean isConfWss() {
		return MppContext.getBoolean(CONF_NIO_WSS_ENABLE, false);
	}

	public static void registService(Class serviceIntfClass, Object servObj) {
		registService(serviceIntfClass.getName(), servObj);
	}

	public static void registService(String serviceName, Object servObj) {
		_service.put(serviceName, servObj);
	}

	/**
	 * Cells is consulted first, so a valid cell name shadows a registered service with the same
	 * name; cells are fetched with an empty argument array.
	 */
	public static Object getService(String servicName) throws ClassNotFoundException {
		if (Cells.isValidCell(servicName)) {
			//如果是有效的cell，则调用cell
			return Cells.get(servicName, new Object[0]);
		} else {
			return _service.get(servicName);
		}
	}
	/**
	 * Runs on the network thread: pings are dropped and callback releases applied inline, while
	 * everything else goes to the pool so slow service calls do not stall reading.
	 */
	@Override
	public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {

		if (msg instanceof CRpcPing) {
			return;
		}
		if (msg instanceof CRpcReleaseCallback) {
			CallbackCache.releaseCallback(((CRpcReleaseCallback) msg).getCallbackUuid());
			return;
		}

		runJob(ctx, msg);
	}

	@Override
	public void OnMajorError(Throwable err) {
		ToolUtilities.error("CNIO Server", "Major Error : ", err);

	}

	@Override
	public void OnClosed(ChannelHandlerContext ctx, Throwable err) {
		// Every close is logged, but callbacks bound to the channel are scheduled for removal only
		// when the error counts as a disconnect under CRpcUtil.isDisconnectedException.
		ToolUtilities.warning("CNIO Server", "Client connection closed : " + ToolUtilities.getExceptionStatck(err));
		if (CRpcUtil.isDisconnectedException(err)) {
			CallbackCache.lazyCheckAndRmoveChannel(ctx);
		}


	}

	/**
	 * Recovers type and request ID from an RPC header, else from a CRpcMsgExceptionIntf in the
	 * cause chain; both start at -1. Example: null header and a cause reporting type 1 with
	 * request ID 42 send back a CRpcResponse with ID 42 carrying err.
	 */
	@Override
	public void handleDecodePayloadError(ChannelHandlerContext ctx, CNioHeader header, Throwable err) throws Exception {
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
		// Without a usable type and ID no reply can be matched to a caller, so the failure is
		// rethrown to the base class.
		if (type < 0 || reqID < 0) {
			// 未知异常，直接抛出
			throw new Exception("Failed to handle unknown payload exception without valid RPC header", err);
		}
		// Type 4 sends nothing over the wire; the error response is stored locally through
		// CallbackUtil.saveResponse so the waiting side picks it up.
		if (type == 4) {
			//回调rpc解析失败的情况，需要保存异常状态

			CRpcCallbackResponse resCbk = new CRpcCallbackResponse();
			resCbk.setReqID(reqID);
			resCbk.setErr(err);
			CallbackUtil.saveResponse(resCbk);//转交给请求处理过程来处理，这里直接发回错误，无法实现回调错误记录
		} else {
			CRpcResponse res = null;
			if (type == 1) {//普通请求
				res = new CRpcResponse();

			} else if (type == 3) {//回调请求

				res = new CRpcCallbackResponse();

			} else {
				// Any type other than 1, 3 or 4 (for example 2) is rethrown with the header in the
				// message.
				throw new Exception("Can not handle illegal payload decode exception : " + header, err);
			}

			res.setReqID(reqID);
			res.setErr(err);

			try {
				CWsUtil.sendMessage(ctx.channel(), getCodec(), res);//直接再次报错
			} catch (Exception exp) {
				// A failed send is logged as fatal and swallowed, so the decode error itself is
				// not propagated further.
				ToolUtilities.fatal("CNIO Server", "Failed to send back error message response : " + res, exp);
			}
		}

	}

	@Override
	public void OnCatchError(ChannelHandlerContext ctx, Throwable cause, Object msg) {

		// Logs only errors that wrapAndSendError could neither answer nor treat as a disconnect.
		if (!wrapAndSendError(ctx, cause, msg)) {
			ToolUtilities.error("Remote IO Exception : " + ctx.channel().remoteAddress(), cause);
		}

	}

	/**
	 * Returns true when err was answered or treated as a disconnect; a cause-chain match whose
	 * extracted exception is null falls through to false. Callback requests get a
	 * CRpcCallbackResponse, anything else a CRpcResponse, both carrying the full original err.
	 */
	public boolean wrapAndSendError(ChannelHandlerContext ctx, Throwable err, Object msg) {
		if (ToolUtilities.isCausedBy(err, CRpcMsgExceptionIntf.class)) {
			CRpcMsgExceptionIntf reqExp = ToolUtilities.getCauseExcpetion(err, CRpcMsgExceptionIntf.class);
			if (reqExp != null) {//内部的rpc异常,如响应header却无法解析的情况
				//返回响应

				if (msg != null && msg instanceof CRpcCallbackReq) {
					//说明是响应回调请求,需处理异常
					CRpcCallbackResponse resCbk = new CRpcCallbackResponse();
					resCbk.setReqID(((CRpcCallbackReq) msg).getReqID());
					resCbk.setErr(err);
					try {
						CWsUtil.sendMessage(ctx.channel(), getCodec(), resCbk);//直接发回错误
					} catch (Exception exp) {
						ToolUtilities.fatal("CNIO Server", "Failed to send back error message response : " + resCbk, exp);
					}
				} else {//普通rpc请求
					CRpcResponse res = new CRpcResponse();
					if (msg != null && msg instanceof CRpcMsgIntf) {
						res.setReqID(((CRpcMsgIntf) msg).getReqID());
					} else {
						// Used when msg is null or not an RPC message, so the ID comes from the
						// exception instead.
						res.setReqID(reqExp.getReqID());
					}

					res.setErr(err);

					try {
						CWsUtil.sendMessage(ctx.channel(), getCodec(), res);//直接再次报错
					} catch (Exception exp) {
						ToolUtilities.fatal("CNIO Server", "Failed to send back error message response : " + res, exp);
					}
				}
				return true;
			}
		} else if (CRpcUtil.isDisconnectedException(err)) {
			// Disconnects reuse the close handling, which may drop the channel's callbacks.
			OnClosed(ctx, err);
			return true;
		}
		return false;
	}

	/**
	 * One pool per server instance; its third argument comes from config key nio.rpc.pool.size,
	 * defaulting to 2000.
	 */
	EThreadPool _pool = new EThreadPool("CRPC Execute Pool", 2, MppContext.getInt("nio.rpc.pool.size", 2000), false);

	static {

		// Runs at class load, so the progress service is resolvable before any server instance
		// exists.
		registService(CRpcProgressClient.class, CRpcProgressServer.getMe());//注册进度控制服务
	}

	/**
	 * One pool task per received message; it keeps the channel so the reply goes back on the
	 * connection the message came from.
	 */
	class Job extends CmnRunnable {
		ChannelHandlerContext ctx;
		Object msg;

		public Job(ChannelHandlerContext ctx, Object msg) {
			this.ctx = ctx;
			this.msg = msg;
		}

		@Override
		public void run() {

			// Set before dispatch so service code can call getCurrentChannelContext or CWsCallback
			// during the call.
			setCurrentChannelContext(ctx);
			CWsCallback.setContextChannel(ctx.channel());
			// Incremented before the try so the finally decrement always balances it, even when
			// dispatch throws.
			_runningCnt.incrementAndGet();
			try {
				if (msg instanceof CRpcCallbackResponse) {
					CallbackUtil.saveResponse((CRpcCallbackResponse) msg);
					return;
				} else if (msg instanceof CRpcCallbackReq) {
					CRpcCallbackReq req = (CRpcCallbackReq) msg;
					CallbackUtil.executeCallback(ctx, req);
					return;
				} else if (msg instanceof CRpcRequest) {
					CRpcRequest req = (CRpcRequest) msg;
					// The request ID is copied first so that success and error replies alike match
					// the caller's pending request.
					CRpcResponse res = new CRpcResponse();
					res.setReqID(req.getReqID());
					if (req instanceof CRpcPing) { //ping 请求
						// Ping requests get no reply at all.
						return;
					}
					try {
						Object objRet = null;

						if (req instanceof TsRequest) {//远程服务组件程序
							CallbackUtil.convertRequestParam(ctx.channel(), req.getParams());//转换请求参数

							objRet = TsRpcExecuter.executeRequest((TsRequest) req);
						} else {//远程函数，本地服务
							// For non-component requests the service lookup happens before
							// parameter conversion, so an unknown class name fails before any
							// parameter is converted.
							Object srv = getService(req.getClassName());
							if (srv == null) {
								throw new NoServiceSupportException(req.getClassName());
							}
							CallbackUtil.convertRequestParam(ctx.channel(), req.getParams());//转换请求参数
							objRet = executeLocalFunction(srv, req);
						}
						objRet = CallbackUtil.exportRpcObject(ctx.channel(), objRet);//执行过程中在方法中进行对象转换，以支持可能的回调
						res.setResult(objRet);
					} catch (Throwable err) {
						res.setErr(err);
					}
					try {
						CWsUtil.sendMessage(ctx.channel(), getCodec(), res);
					} catch (Throwable err) {
						res.setResult(null);
						res.setErr(ToolUtilities.convertException2Remote(err)); // 发送失败时转换为可远程传输的异常再发送
						CWsUtil.sendMessage(ctx.channel(), getCodec(), res);
					}
					return;
				} else {
					// Unrecognised messages are logged and written back to the sender unchanged.
					ToolUtilities.error(CRpcServer.class.getSimpleName(), "Srv Unknown Message : " + msg);
					CWsUtil.sendMessage(ctx.channel(), getCodec(), msg);
				}

			} catch (Throwable err) {
				ToolUtilities.error("CNIO Server", err);
			} finally {

				_runningCnt.decrementAndGet();
				setCurrentChannelContext(null);
			}
		}
	}

	//当前执行任务数
	private static AtomicInteger _runningCnt = new AtomicInteger(0);

	/**
	 * Static counter shared by all server instances; counts jobs between their increment and their
	 * finally block.
	 */
	public static int getRunning() {
		return _runningCnt.get();
	}

	/**
	 * The request's context is installed as thread context only for the reflective call and
	 * cleared in finally, so it does not leak into the next job on the same pool thread.
	 */
	public Object executeLocalFunction(Object srv, CRpcRequest req) throws Exception {
		CRpcAdapter.setThreadContext(req.getContext());//设置请求级变量上下文
		try {
			return ToolUtilities.callFunction(srv, req.getFunction(), req.getParams());
		} finally {
			CRpcAdapter.clearThreadContext();//清除请求级变量上下文
		}
	}

	public void runJob(ChannelHandlerContext ctx, Object msg) {
		// Returns immediately; the job runs later on a pool thread.
		_pool.run(new Job(ctx, msg));//不阻塞远程处理过程

	}

	public static void main(String[] args) throws Exception {
		
		// Test entry point: the port defaults to 8088 unless the first argument supplies one, and
		// the loop polls isAlive every 100 ms to keep the main thread waiting.
		int port = 8088;
		if (args != null && args.length >= 1) {
			port = CmnUtil.getInteger(args[0]);
		}
		registService(TestCRpcIntf.class.getName(), new TestCRpcImpl());
		CmnUtil.out("Server listen on : " + port);
		
		CRpcServer srv = new CRpcServer(port);
		srv.asyncStart(2,4);
		while (srv.isAlive()) {
			ToolUtilities.sleep(100);
		}

	}

}
