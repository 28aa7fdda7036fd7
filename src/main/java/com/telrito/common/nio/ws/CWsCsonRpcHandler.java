/*
 * Turns binary websocket frames into RPC calls and replies. handleBinFrame drops empty frames and
 * rejected header types, then reassembles split messages per channel through CWsFrameBuffer using
 * the flag in byte 0. A finished message goes to _rpcPool, where RpcRunn calls _doExecuteBinFrame
 * on a worker thread. That method decodes the CSON package and, depending on the header type,
 * either runs a service method through handleCommand and executeRpc and answers with sendReponse
 * or sendBack, or passes a callback response to CWsCallback. The instance is a lazily created
 * singleton whose pool is shared by every channel.
 */
package com.telrito.common.nio.ws;

import bap.cells.Cells;

import cmn.util.Nulls;

import com.telrito.client.util.CmnEvent.CmnRunnable;
import com.telrito.client.util.CmnEvent.EThreadPool;
import com.telrito.common.nio.CNioHeader;
import com.telrito.common.util.Pair;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcCodec.CRpcHeader;
import com.telrito.nio.crpc.CRpcServer;
import com.telrito.starter.ServerNotStartedException;
import com.telrito.starter.StarterMain;

import cson.CsonBin;
import cson.CsonUtil;

import flutter.coder.FlutterPojoCoder;
import flutter.rpc.CRpcCallbackRsp;
import flutter.rpc.CRpcFlutterCmd;
import flutter.rpc.CRpcFlutterError;
import flutter.rpc.CRpcFlutterRsp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles CSON binary RPC frames received over websocket.
 * <br>byte[0] - 0:SINGLE 2:START 3:CONTINUE 4:END
 * <br>byte[1...n] - content
 *
 */

public class CWsCsonRpcHandler{

	/**
	 * Created on the first getMe call. The constructor is protected so that a subclass can be
	 * placed here instead.
	 */
	protected static CWsCsonRpcHandler _me;
	
	/**
	 * Values of byte 0 of every incoming frame. Any other value makes assembleFrame return null,
	 * so the frame is dropped.
	 */
	public final static byte SINGLE_FRAME   = 0; 
	public final static byte START_FRAME   = 2;
	public final static byte CONTINUE_FRAME = 3;
	public final static byte END_FRAME      = 4;
	
	public final static int MAX_FRAME = 65000;


	public final static byte RSP_OK    = 1;
	public final static byte RSP_ERROR = 2;

	public static synchronized CWsCsonRpcHandler getMe(){
		if(_me == null)
			_me = new CWsCsonRpcHandler();
		return _me;
	}
	
	protected  CWsCsonRpcHandler(){
		
	}
	
	public void handleBinFrame(ChannelHandlerContext ctx,CNioHeader header,byte[] bin) throws Exception{
		
		if(CmnUtil.isObjectEmpty(bin)){
			return ;
		}
		
		// Frames whose header type is 102 are logged as illegal callback requests and never
		// reassembled or executed.
		if(((CRpcHeader)header).getType() == 102){
			ToolUtilities.error("Recieved illegal callback request message : " + header);
			return;
		}

		// A null result means the message is still incomplete or the flag is unknown. Only a
		// SINGLE or END frame gives a buffer.
		ByteBuf byteBuf = assembleFrame(ctx.channel(),bin);
		if(byteBuf == null){
			return ;
		}
		
		// Shrinks the heap buffer's capacity to its readable bytes, so the backing array holds
		// exactly the payload with the flag byte already removed.
		handleCompletedBinFrame(ctx, header, byteBuf.capacity(byteBuf.readableBytes()).array());
		
	}
	
	static ConcurrentHashMap<String,String> maprec = new ConcurrentHashMap<String,String>();
	static long time = System.currentTimeMillis();
	static void printLog(ChannelHandlerContext ctx){
		ToolBasic.putMapList(maprec,Thread.currentThread().hashCode()+"",ctx.channel().id().asLongText());
	
		long now = System.currentTimeMillis();
		if(now > time+1000){
			System.out.println(ToolUtilities.logString(maprec, false));
			time = now;
		}
	}

	/**
	 * Runs the RPC off the Netty event loop, so a slow service method does not stall other
	 * channels' I/O.
	 */
	public void handleCompletedBinFrame(ChannelHandlerContext ctx,CNioHeader header,byte[] bin){
		_rpcPool.run(new RpcRunn(ctx, header, bin));
	}
	
	/**
	 * Fragments are keyed by channel id. For example [2,a,b], then [3,c], then [4,d] on one
	 * channel gives a buffer a,b,c,d. A SINGLE frame, or a new START, discards any unfinished
	 * fragments for that channel.
	 */
	protected  ByteBuf assembleFrame(Channel channel,byte[] bin){
		byte flag = bin[0];
		
		String chKey = CWsFrameBuffer.getChannelKey(channel);
		if(SINGLE_FRAME == flag){//一个包，默认不拼包
			CWsFrameBuffer.getMe().clear(chKey);
			return Unpooled.copiedBuffer(bin,1,bin.length-1);

		}else if(START_FRAME == flag){//开始拼包
			CWsFrameBuffer.getMe().clear(chKey);
			
			CWsFrameBuffer.getMe().add(chKey, Unpooled.copiedBuffer(bin,1,bin.length-1));
			return null;
			
		}else if(CONTINUE_FRAME == flag){
			CWsFrameBuffer.getMe().add(chKey, Unpooled.copiedBuffer(bin,1,bin.length-1));
			return null;

		}else if(END_FRAME == flag){ //拼包结束
			ByteBuf buf = Unpooled.buffer();
			
			// Removes the stored fragments of this channel and copies them in the order they were
			// added, before the END frame's own content.
			for(ByteBuf frame : Nulls.get(CWsFrameBuffer.getMe().pop(chKey))){
				buf.writeBytes(frame);
			}
			
			buf.writeBytes(bin,1,bin.length-1 );

			buf.writerIndex();
			
			return buf;
		}
		else{ //未知指令
			return null;
		}
	}

	final static byte[] FixedHeader    = new byte[]{ 0x4c,0x56,0x01,0x0,0x65  }; //0x65 101  cson
	final static byte[] FixedHeaderZip = new byte[]{ 0x4c,0x56,0x01,0x1,0x65  }; //0x65 101  cson
	
	/**
	 * Each frame is the fixed 5-byte header, whose variant depends on zipCmd, then the 8-byte
	 * request id, then the CSON payload. A null csonBin sends the 13 header bytes alone.
	 */
	public void sendBack(ChannelHandlerContext ctx,long reqID,boolean zipCmd,CsonBin csonBin) throws Exception{
		
		ByteBuf bf = Unpooled.buffer();
		bf.writeBytes(zipCmd ? FixedHeaderZip: FixedHeader);
		bf.writeLong(reqID);
		bf.writeBytes(csonBin == null ? new byte[0] : csonBin.toPayload(zipCmd));
		
		CWsUtil.sendBinary(ctx.channel(), bf.capacity(bf.readableBytes()).array());
	}	
	
	
	static FlutterPojoCoder coder = new FlutterPojoCoder();
	
	
	/**
	 * Any failure, including one rethrown after a decode error, is caught by the outer block and
	 * logged only when DEBUG is set, so nothing propagates to RpcRunn.
	 */
	protected void _doExecuteBinFrame(final ChannelHandlerContext ctx,CNioHeader header,byte[] bin) throws Exception{
		try{
			if(bin == null)
				return ;

			boolean zipCmd = false;
			long reqID = -1;
			byte type = 0;

			if(ToolBasic.isValidObject(header,CRpcHeader.class)){
				reqID = ((CRpcHeader)header).getReqID();
				// The low bit of the header's minor version decides whether the incoming package
				// is compressed. The reply reuses the same setting.
				zipCmd = (((CRpcHeader)header).getVerSmall() & 1) != 0 ? true : false;
				type = ((CRpcHeader)header).getType();
			}

			// Publishes the channel for this worker thread before any service code runs, so
			// callbacks issued by a service can reach the same peer.
			CWsCallback.setContextChannel(ctx.channel());
			
			Pair<String, Map<Integer,byte[]>> cmdPkg;
			try{
				cmdPkg = CsonUtil.decodeCsonPackage(bin, zipCmd);
			}catch(Throwable err){
				// On a decode failure the peer still gets an answer. A type 100 request receives
				// an error response, and a pending callback with type 103 is completed with the
				// error, so neither side waits forever.
				Exception decodeErr = new Exception("Failed to parse partition table from binary package : " + ToolBasic.logString(bin, 1024,false),err);
				if(type == 100){
					CRpcFlutterRsp rsp = new CRpcFlutterRsp();
					rsp.setError(new CRpcFlutterError(decodeErr));
					sendBack(ctx, reqID, zipCmd, CsonUtil.toJson(rsp));
				}
				else if(type == 103){
					CRpcCallbackRsp rspErr = new CRpcCallbackRsp();
					rspErr.setReqId(reqID);
					rspErr.setResult(decodeErr);
					CWsCallback.handleResponse(rspErr);
				}
				throw decodeErr;
			}

			// Type 100 runs a command and always sends exactly one reply, either the result or the
			// error. Type 103 delivers a callback response, and other types are decoded and then
			// ignored.
			if(type == 100){
				try{
					Object ret = handleCommand(cmdPkg.left, cmdPkg.right);
					sendReponse(ctx, reqID, zipCmd, ret);
					
				}catch(Throwable e){
					
					Throwable exp = e;
					if(StarterMain.isStarting())//服务启动中时转换为ServerNotStartedException
						exp = new ServerNotStartedException(exp);
					
					CRpcFlutterError err = new CRpcFlutterError(exp);
					 
					CRpcFlutterRsp rsp = new CRpcFlutterRsp();
					rsp.setError(err);
					sendBack(ctx, reqID, zipCmd, CsonUtil.toJson(rsp));
				}

			}
			else if(type == 103){
				// If the callback response cannot be rebuilt, the waiting callback for reqID is
				// still completed, with an exception holding the raw JSON.
				try{
					CRpcCallbackRsp rsp = CsonUtil.fromJson(cmdPkg.left, CRpcCallbackRsp.class,cmdPkg.right);
					CWsCallback.handleResponse(rsp);
					
				}catch(Throwable err){
					CRpcCallbackRsp rspErr = new CRpcCallbackRsp();
					rspErr.setReqId(reqID);
					rspErr.setResult(new Exception("Failed to decode response from GUI : " + cmdPkg.left, err));
					CWsCallback.handleResponse(rspErr);
				}
			}

		}catch(Throwable err){
			if(DEBUG)
				ToolUtilities.error(this.getClass().getName(),"Failed to process WebSocketFrame",err);
		}
	}

	public static boolean DEBUG = true;
	
	/**
	 * The result's JSON is embedded as resultJson inside CRpcFlutterRsp, and its extra binary
	 * parts are moved to the outer CsonBin so they travel beside the response JSON. A null result
	 * sends a response with no result.
	 */
	public void sendReponse(ChannelHandlerContext ctx,long reqID,boolean zipCmd,Object ret) throws Exception {
		CRpcFlutterRsp rsp = new CRpcFlutterRsp();
		
		CsonBin cmbBin = new CsonBin();
		String rspJson = null;
		if(ret != null){
			CsonBin retBin = CsonUtil.toJson(ret);
			rsp.setResultJson(retBin.getJson());
			if(!CmnUtil.isObjectEmpty( retBin.getExtBytes())){
				cmbBin.setExtBytes(retBin.getExtBytes());
			}
		}
		
		rspJson = CsonUtil.toSimpleJson(rsp);
		
		cmbBin.setJson(rspJson);
		
		sendBack(ctx,reqID,zipCmd,cmbBin);
	}

	/**
	 * The single pool shared by every channel through the singleton. It runs the RpcRunn tasks.
	 */
	EThreadPool _rpcPool = new EThreadPool("JSON-BIN RPC Worker", 1 , 1000, false);

	public static final String PING_SERVICE = "[PING]";
	
	class RpcRunn extends CmnRunnable{

		ChannelHandlerContext ctx;
		CNioHeader header;
		byte[] bin;
		public RpcRunn(ChannelHandlerContext ctx,CNioHeader header,byte[] bin) {
			this.ctx = ctx;
			this.header = header;
			this.bin = bin;
		}

		@Override
		public void run() {
			// The channel context is stored for the duration of the call and cleared in finally,
			// because pool threads are reused for other channels.
			CRpcServer.setCurrentChannelContext(ctx);
			
			try{
				_doExecuteBinFrame(ctx, header, bin);

			}catch(Throwable err){
				ToolUtilities.error("JSON-BIN RPC", "Failed to handle JSON-BIN RPC command : " + header);

			}finally{
				CRpcServer.setCurrentChannelContext(null);
			}
		}

	}


	/**
	 * A PING_SERVICE command returns null, which sendReponse turns into an empty success reply,
	 * without loading any class.
	 */
	public Object handleCommand(String cmdJson,Map<Integer, byte[]> mapBytes) throws Exception{
		
		CRpcFlutterCmd cmd = CsonUtil.fromJson(cmdJson, CRpcFlutterCmd.class, mapBytes);
		
		if(PING_SERVICE.equals(cmd.service)){
			return null;
		}

		return executeRpc(cmd.service, cmd.func, cmd.params);
	}


	public Object executeRpc(String service,String func,List lstParams) throws Exception{
		
		// The method is looked up on the named class, while the instance comes from Cells when it
		// is registered there. Otherwise a concrete class is created through its no-argument
		// constructor.
		Class clsIntf = ClassFactory.loadClass(service);

		Object obj = Cells.tryGet(service);
		if(obj == null){
			Class clsGen  = ClassFactory.loadClass(service);
			if(clsGen.isInterface()){
				throw new Exception("General service should not be interface or check if this cell is loaded : " + service);
			}
			try{
				obj = clsGen.newInstance();
			}catch(Throwable err){
				throw new Exception("Cannot instantiate general service object : " + service);
			}
		}

		Method mth = null;
		int paramSize = ToolBasic.getObjectSize(lstParams);
		// Matching uses only the name and the parameter count. The first match in getMethods order
		// wins, so overloads with the same count cannot be told apart.
		for(Method m : clsIntf.getMethods()){
			if(m.getName().equals(func) && paramSize == ToolBasic.getObjectSize(m.getParameterTypes())){
				mth = m;
				break;
			}
		}
		
		// The error message notes that variable-argument methods are not supported.
		CmnUtil.assertNotNull(mth,"No matched method : " + func + "(NOTICE : Do no support variable parameters)");

		Class []  types = mth.getParameterTypes();
		if(CmnUtil.isObjectEmpty(types)){
			return mth.invoke(obj);
		}
		else{
			// lstParams is read only when the method takes parameters, and the values are passed
			// in list order.
			Object[] params = lstParams.toArray();
			
			// The first attempt passes the decoded values unchanged. Only when reflection rejects
			// them are they converted one by one and the call retried, and a second failure is
			// reported with the method's parameters and up to 20 arguments.
			try{
				return mth.invoke(obj,params);
			}catch(IllegalArgumentException argErr){
				try{
					for(int i = 0; i < types.length; i ++){
						Class type = types[i];
						// JSON numbers arrive as Double: read them again as the parameter's type; invoke unboxes the other values of a primitive
						params[i] = params[i] instanceof Number ? CsonUtil.fromJson(params[i].toString(), type) : type.isPrimitive() ? params[i] : type.cast(params[i]);
					}
					
					return mth.invoke(obj,params);
				}catch(ClassCastException castErr){
					throw new Exception("Illegal method "+func+"(" + ToolUtilities.logString(mth.getParameters(),false) +", Params=" + ToolUtilities.logString(params, 20, false), castErr);
				}catch(IllegalArgumentException argErr2){
					throw new Exception("Illegal method "+func+"(" + ToolUtilities.logString(mth.getParameters(),false) +", Params=" + ToolUtilities.logString(params, 20, false), argErr2);
				}
			}
		}

	}

}
