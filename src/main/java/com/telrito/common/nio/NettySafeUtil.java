/*
 * Reads a given number of bytes from a ByteBuf into a byte array or a String, releasing the
 * intermediate buffer made by readBytes whether or not the conversion throws.
 */
package com.telrito.common.nio;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.Charset;

public class NettySafeUtil {

	public static byte[] readBytes(ByteBuf buf , int byteLength){
		ByteBuf newBuf = buf.readBytes(byteLength);
		try{
			return Unpooled.copiedBuffer(newBuf).array();
		}finally{
			releaseAbsolutely(newBuf);
		}
	}
	
	public static String readString(ByteBuf buf , int byteLength , Charset charset){
		ByteBuf newBuf = buf.readBytes(byteLength);
		try{
			return newBuf.toString(charset);
		}finally{
			releaseAbsolutely(newBuf);
		}
	}
	
	
	/**
	 * Calls release until the reference count reaches zero, however many references are still
	 * held.
	 */
	public static void releaseAbsolutely(ByteBuf buf){
		while(buf.refCnt() > 0 ) {
			buf.release();
		}
	}
}
