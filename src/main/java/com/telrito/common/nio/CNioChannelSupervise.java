/*
 * Keeps every registered channel in one static group, plus a map from the id's long text to the
 * id, so channels can be looked up by string and broadcast to. Registration hooks the close
 * future. When a channel closes it is removed from both structures and from the websocket cache
 * group, and the handler is told, without the caller doing anything.
 */
package com.telrito.common.nio;

import cell.nio.ws.IWsHandler;

import com.telrito.common.nio.ws.cache.CWsChannelCacheGroup;
import com.telrito.common.util.ToolUtilities;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelId;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CNioChannelSupervise{

	public static final String LOG="CNioChannelSupervise";

	private static ChannelGroup GlobalGroup=new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

	//key : channel id long text
	private static ConcurrentMap<String,ChannelId> ChannelMap=new ConcurrentHashMap<>();

	public static void addChannel(Channel channel){
		channel.closeFuture().addListener(remover);
		GlobalGroup.add(channel);
		ChannelMap.put(channel.id().asLongText(),channel.id());
		CWsChannelCacheGroup.get().addChannel(channel);
	}

	/**
	 * Shared listener run when a registered channel closes; any failure in removal is swallowed
	 * here rather than passed into the close future's notification.
	 */
	private static final ChannelFutureListener remover=new ChannelFutureListener(){
		@Override
		public void operationComplete(ChannelFuture future) throws Exception{
			try{				
				CNioChannelSupervise.removeChannel(future.channel());
			}catch(Throwable e){
			}
		};
	};

	/**
	 * Each cleanup step after the group removal has its own try, so a failure in the cache group
	 * is logged and the handler is still notified.
	 */
	public static void removeChannel(Channel channel){
		String longKey=channel.id().asLongText();
		ChannelMap.remove(longKey);
		GlobalGroup.remove(channel);
		try{
			CWsChannelCacheGroup.get().removeChannel(channel);
		}catch(Throwable err){
			ToolUtilities.error(LOG,err);
		}

		try{
			IWsHandler.get().handleChannelRemoved(longKey,channel.remoteAddress());			
		}catch(Throwable err){
			ToolUtilities.error(LOG,err);
		}
	}

	/**
	 * Resolves string to ChannelId to live channel. A null argument or an unknown key gives null,
	 * and so does a channel no longer in the group.
	 */
	public static Channel findChannel(String idLongText){
		if(idLongText==null) return null;
		ChannelId cId=ChannelMap.get(idLongText);
		if(cId==null) return null;
		return GlobalGroup.find(cId);
	}

	public static void send2All(Object tws){
		GlobalGroup.writeAndFlush(tws);
	}

	public static void fireCheckHealth(){
		try{
			send2All(new PingWebSocketFrame());			
		}catch(Throwable err){
			ToolUtilities.fatal(LOG,"Failed to send broadcast NIO ping",err);
		}
	}
}
