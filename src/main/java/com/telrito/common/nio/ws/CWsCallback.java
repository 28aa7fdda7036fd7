/*
 * Sends a callback command to a WebSocket peer and blocks the calling thread until the matching
 * response arrives, the channel closes, the wait is interrupted or the command's timeout passes.
 * _mapRecieve maps each request id first to the Waiter that sendPackage puts there. handleResponse
 * swaps that Waiter for the response and notifies it, and the waiting _callback loop removes the
 * response and turns it into a WsCallbackResult. A thread-local channel key also lets code on the
 * current thread find its channel through CNioChannelSupervise.
 */
package com.telrito.common.nio.ws;

import com.telrito.common.nio.CNioChannelSupervise;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcClient;
import com.telrito.nio.crpc.CRpcServer;
import com.telrito.nio.crpc.CRpcTimeoutException;
import com.telrito.nio.crpc.exception.CRpcDisconnectException;

import cson.CsonBin;
import cson.CsonUtil;
import flutter.rpc.FeException;

import flutter.rpc.CRpcCallbackCmd;
import flutter.rpc.CRpcCallbackRsp;
import flutter.rpc.WsCallbackResult;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.util.concurrent.ConcurrentHashMap;

public class CWsCallback {
	
	/**
	 * Stores the channel's long id text for the calling thread only; a null channel fails in
	 * assertNotNull.
	 */
	public static synchronized void setContextChannel(Channel channel){
		_channelKey.set(CmnUtil.assertNotNull(channel, "NULL channel").id().asLongText()); 
	}
	
	public static synchronized String getCurrentChannelKey(){
		return _channelKey.get(); 
	}
	
	public static synchronized Channel getCurrentChannel(){
		return CNioChannelSupervise.findChannel(getCurrentChannelKey());
	}
	
	static ThreadLocal<String> _channelKey = new ThreadLocal<String>(); 
	
	public static WsCallbackResult dirCallback(Channel channel , CRpcCallbackCmd cmd){
		return _callback(channel, cmd);
	}
	
	/**
	 * Waits at most timeout/2 between checks. With a timeout of 4000 it checks at about 2000, 4000
	 * and 6000 ms, and it returns the timeout error once elapsed time exceeds 4000. A timeout of 0
	 * or 1 gives an interval of 0, and wait(0) waits until notified.
	 */
	private static WsCallbackResult _callback(Channel channel , CRpcCallbackCmd cmd){
		
		CsonBin cmdBin = CsonUtil.toJson(cmd);
		
		long timeout = cmd.getTimeout();
		
		long interval = timeout / 2;
		
		long time = System.currentTimeMillis();
		
		WsCallbackResult ret = new WsCallbackResult();
		
		

		CRpcClient.Waiter waiter;
		try {
			waiter = sendPackage(channel , cmd.getReqId() , cmdBin);
		} catch (Throwable err) {
			return ret.setError(err);
		}

		try{
			while(true){

				// Checked before waiting, because a response stored before the first wait has
				// already sent its notify.
				CRpcCallbackRsp res = popReturn(cmd.getReqId());

				if(res != null){
					
					ret.setTracer(res.getStackTracer());
					
					Object result = res.getResult();
					
					if(result == null){
						ret.setResult(null);
						return ret;
					}
					
					// An FeException becomes an Exception whose message is its err and whose cause
					// holds its detail; any other Throwable is returned as the error, and anything
					// else is the result.
					if(result instanceof FeException){
						ret.setError(new Exception(
								((FeException)result).getErr(), 
								new Exception(((FeException)result).getDetail()))
						);
						
						return ret;
					}
					
					if(result instanceof Throwable){
						ret.setError((Throwable)result);
						return ret;
					}
					
					ret.setResult(result);
					
					return ret;
				}

				// wait releases the waiter's lock, which handleResponse needs in order to notify.
				synchronized (waiter) {
					try {
						waiter.wait(interval);
					} catch (InterruptedException exp) {
						return ret.setError(exp);
					}
				}
				
				if (!channel.isOpen()) {
					return ret.setError(new CRpcDisconnectException("Connection is invalid", channel.remoteAddress().toString(), -1));
				}

				if(System.currentTimeMillis() - time > timeout){
					return ret.setError(new CRpcTimeoutException("Timed out to wait cson call back response : " + cmd , channel.remoteAddress() , CRpcServer.getNioPort(), timeout));
				}
			}
			
		}finally {
			clearWaiter(cmd.getReqId());
		}
	}
	
	/**
	 * replace succeeds only while the entry still holds this waiter, so a response for an unknown,
	 * finished or already answered id is dropped without notifying.
	 */
	public static void handleResponse(CRpcCallbackRsp rsp){
		CRpcClient.Waiter wt = getWaiter(rsp.getReqId());
		if (wt != null && _mapRecieve.replace(rsp.getReqId(), wt, rsp)) {
			synchronized (wt) {
				wt.notify();
			}
		}
	}

	/**
	 * Each value is a Waiter while the call is pending or a CRpcCallbackRsp after the response
	 * arrives and before the caller removes it.
	 */
	static ConcurrentHashMap<Long, Object> _mapRecieve = new ConcurrentHashMap<Long, Object>();

	/**
	 * Written at the start of every callback packet, before the request id.
	 */
	static final byte[] CallbackHeader = new byte[]{
		//magic header
		0x4c,0x56,
		//version
		1,
		//动作
		1,
		//消息类型
		102
	};

	// ///////////////// WAITER UTIL //////////////////////////////////////
	private static CRpcClient.Waiter sendPackage(Channel channel ,long reqID , CsonBin pkg) throws Exception {
		// Registered before sending so that a fast response finds the waiter; if sending fails the
		// entry is removed and the error rethrown.
		CRpcClient.Waiter wt = new CRpcClient.Waiter();
		_mapRecieve.put(reqID, wt);
		try {
			
			postPackage(channel , reqID , pkg);
			
			return wt;
		} catch (Throwable err) {
			clearWaiter(reqID);
			ToolUtilities.throwException(err);
			return null;
		}
	}
	
	
	/**
	 * The packet is the header bytes, the request id as an 8-byte big-endian long and the Cson
	 * payload. The capacity is cut to the readable bytes so array() holds exactly the packet.
	 */
	public static void postPackage(Channel channel ,long reqID , CsonBin pkg) throws Exception{
		ByteBuf bf = Unpooled.buffer();
		bf.writeBytes(CallbackHeader);
		bf.writeLong(reqID);
		bf.writeBytes(pkg.toPayload(true));
		
		CWsUtil.sendBinary(channel , bf.capacity(bf.readableBytes()).array());
	}

	private static CRpcClient.Waiter getWaiter(long id) {
		Object obj = _mapRecieve.get(id);
		if (obj != null && obj instanceof CRpcClient.Waiter) {
			return (CRpcClient.Waiter) obj;
		} else {
			return null;
		}
	}

	private static Object clearWaiter(long id) {
		return _mapRecieve.remove(id);
	}
	
	/**
	 * Removes the entry only when it holds a response, leaving a pending waiter in place.
	 */
	private static CRpcCallbackRsp popReturn(long id) {
		Object obj = _mapRecieve.get(id);
		if (obj != null && obj instanceof CRpcCallbackRsp) {
			_mapRecieve.remove(id);
			return (CRpcCallbackRsp) obj;
		} else {
			return null;
		}
	}

}
