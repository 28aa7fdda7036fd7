/*
 * Static helpers for the WebSocket client and server: URI builders delegating to CmnUtil,
 * channel-locked writes, and sending payloads as binary frames. sendMessage serialises an object
 * with a CNioCodec, header first, while sendBinary sends raw bytes; both send a small payload as
 * one binary frame and a larger one as an empty non-final binary frame followed by continuation
 * frames cut by sliceBuf. Writes that must not interleave synchronise on the Channel object, so a
 * fragmented message from these helpers stays contiguous when other senders hold the same lock.
 */
package com.telrito.common.nio.ws;

import com.telrito.common.nio.CNioCodec;
import com.telrito.common.nio.ws.exp.SerializeException;
import com.telrito.common.nio.ws.exp.UnserializeException;
import com.telrito.common.util.ToolBasic;
import com.telrito.ms.tool.CmnUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.ContinuationWebSocketFrame;

import java.net.URI;
import java.net.URISyntaxException;

public class CWsUtil {
	/**
	 * Aggregation limit for the HTTP handshake request: 1024 * 320 = 327680 bytes.
	 */
	public static final int MAX_HTTP_HANDSHAKE_FRAME = 1024 * 320;
	/**
	 * Largest payload per frame when splitting, and also the size at which splitting starts.
	 */
	public static final int MAX_FRAME = 65000;
	
	public static URI buildURI(String uriText) throws URISyntaxException{
		return CmnUtil.buildWsUri(uriText);
	}
	
	public static URI buildURI(String host, int port) {
		return CmnUtil.buildWsUri(host, port);
	}
	
	public static URI buildWssURI(String host, int port) {
		return CmnUtil.buildWssUri(host, port);
	}
	
	public static URI buildURI(String host, int port, String path) {
		return CmnUtil.buildWsUri(host, port, path);
	}
	
	public static ChannelFuture writeAndFlush(Channel channel, Object msg){
		ChannelFuture future;
		// Locking on the channel orders this write against the fragmented sends in sendMessage and
		// sendBinary, which take the same lock.
		synchronized(channel){
			future = channel.writeAndFlush(msg);
		}
		return future;
	}
	
	public static ChannelFuture writeAndFlush(ChannelHandlerContext ctx, Object msg){
		return writeAndFlush(ctx.channel(), msg);
	}
	
	public static ChannelFuture writeAndFlush(ChannelFuture chf, Object msg){
		return writeAndFlush(chf.channel(), msg);
	}
	
 	/**
	 * 发送对象消息
	 * @param channel  ws 通道, 建立连接后
	 * @param codec    对象序列化器
	 * @param msg      发送的对象消息
	 * @throws Exception 发生序列化异常的时候会抛出异常
	 */
	public static void sendMessage(final Channel channel, final CNioCodec codec, final Object msg) throws Exception{ 
		final ByteBuf bf = Unpooled.buffer();
    	byte[] body = codec.convertToBytes(msg);
    	// The codec writes its header into the buffer ahead of the body, so frames carry both,
    	// while the size test below uses only the body length.
    	codec.writeHeader(bf, body, msg);
    	synchronized(channel){
    		bf.writeBytes(body);
    		if(body.length < MAX_FRAME){
        	    BinaryWebSocketFrame bFrame = new BinaryWebSocketFrame(bf);  
        	    channel.writeAndFlush(bFrame); 
        	}else{
    			// An empty binary frame opens the message; each slice of at most MAX_FRAME bytes
    			// then goes out as a continuation, and only the slice that empties the buffer
    			// carries the final flag. For 140000 buffered bytes that gives 65000, 65000 and a
    			// final 10000.
    			channel.write(new BinaryWebSocketFrame(false, 0, Unpooled.buffer()));
    			// Slicing starts at the buffer start, so the header bytes go out in the first
    			// slice.
    			bf.readerIndex(0);
    			while(bf.isReadable()){
    				final ByteBuf bfSlice = sliceBuf(bf, MAX_FRAME);
    				if(bfSlice == null){
    					return;
    				}
    				if(bf.isReadable()){/** 中间包 */
            			ContinuationWebSocketFrame f = new ContinuationWebSocketFrame(false, 0, bfSlice);
            			channel.write(f); 
    				}else{/** 尾部 */
    					ContinuationWebSocketFrame f = new ContinuationWebSocketFrame(true, 0, bfSlice);
    					// Only the final frame is flushed, which pushes out the queued earlier
    					// frames with it.
    					channel.writeAndFlush(f); 
    				}
    			}
        	}
		}
	}
	
	/**
	 * Same framing as sendMessage for raw bytes with no header; an array of exactly 65000 bytes
	 * already takes the fragmented path.
	 */
	public static void sendBinary(final Channel channel, final byte[] data) throws Exception{ 
		final ByteBuf bf = Unpooled.buffer();
    	synchronized(channel){
    		bf.writeBytes(data);
    		if(data.length < MAX_FRAME){
        	    BinaryWebSocketFrame bFrame = new BinaryWebSocketFrame(bf);  
        	    channel.writeAndFlush(bFrame); 
        	}else{
    			channel.write(new BinaryWebSocketFrame(false, 0, Unpooled.buffer()));
    			bf.readerIndex(0);
    			while(bf.isReadable()){
    				final ByteBuf bfSlice = sliceBuf(bf, MAX_FRAME);
    				if(bfSlice == null){
    					return;
    				}
    				if(bf.isReadable()){/** 中间包 */
            			ContinuationWebSocketFrame f = new ContinuationWebSocketFrame(false, 0, bfSlice);
            			channel.write(f); 
    				}else{/** 尾部 */
    					ContinuationWebSocketFrame f = new ContinuationWebSocketFrame(true, 0, bfSlice);
    					channel.writeAndFlush(f); 
    				}
    			}
        	}
		}
	}
    
    /**
     * Moves up to maxSize bytes out of bf into a new buffer, advancing bf's reader index; returns
     * null when nothing is readable or maxSize is not positive.
     */
    public static ByteBuf sliceBuf(ByteBuf bf, int maxSize){
		int length = Math.min(bf.readableBytes(), maxSize);
		if(length <= 0){
			return null;
		}
		return bf.readBytes(length);
    }
	
	public static void throwExceptionUnlessSerialize(Throwable err)throws Exception{
		// Errors caused by serialisation or unserialisation are swallowed; any other error goes to
		// CmnUtil.throwException.
		if(ToolBasic.isCausedBy(err, SerializeException.class) || ToolBasic.isCausedBy(err, UnserializeException.class)){
			;
		}else{
			CmnUtil.throwException(err);
		}
	}
	
	/**
	 * 构造 ws 选择的 host 对应的 request header 的值.
	 */
	public static String getHostHeader(URI uri) {
		if(!CmnUtil.isStringEmpty(uri.getScheme()) && "wss".equalsIgnoreCase(uri.getScheme())) {
			return uri.getScheme() + "://" + uri.getHost();
		}
		return uri.getHost();
	}
	
	/** 测试发送数据帧 */
	public static void sendTestFrame(Channel channel){
    	//发送头部二进制数据帧
        channel.write(new BinaryWebSocketFrame(false, 0, Unpooled.buffer()));
        
        //发送中间的二进制数据帧
        ByteBuf bf = Unpooled.buffer();
        // Sends an empty non-final binary frame, a 65535-byte continuation of '7' and a final
        // 65535-byte continuation of 'C', flushing only at the end and without taking the channel
        // lock.
        for(int i = 0; i < 65535; i++){
        	bf.writeByte('7');
        }
        channel.write(new ContinuationWebSocketFrame(false, 0, bf));
        
        /** 发送结束帧 */
        ByteBuf bf2 = Unpooled.buffer();
        for(int i = 0; i < 65535; i++){
        	bf2.writeByte('C');
        }
        channel.writeAndFlush(new ContinuationWebSocketFrame(true, 0, bf2));
	}
}
