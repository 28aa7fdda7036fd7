/*
 * Holds partial websocket messages per channel until their last fragment arrives. All methods
 * synchronize on the singleton, so event loop threads can share it.
 */
package com.telrito.common.nio.ws;

import com.telrito.ms.tool.CmnUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;

import java.util.HashMap;
import java.util.List;

/**
 * 临时存储拼包（用于websocket收包处理）
 *
 */

public class CWsFrameBuffer {
	
	private static CWsFrameBuffer _me;
	
	public static synchronized CWsFrameBuffer getMe(){
		if(_me == null)
			_me = new CWsFrameBuffer();
		return _me;
	}
	
	private CWsFrameBuffer(){
		
	}
	
	private HashMap<String,List<ByteBuf>> _buffer = new HashMap<String, List<ByteBuf>>();
	
	/**
	 * Returns null for a missing channel or id.
	 */
	public static String getChannelKey(Channel channel){
		return (channel != null && channel.id()!= null)?channel.id().asLongText():null;
	}
	
	
	public synchronized void add(String key,ByteBuf buf){
		CmnUtil.putMapList(_buffer,key, buf, false);
	}
	
	public synchronized void clear(String key){
		_buffer.remove(key);
	} 
	
	public synchronized java.util.List<ByteBuf> pop(String key){
		return _buffer.remove(key);
	}

}
