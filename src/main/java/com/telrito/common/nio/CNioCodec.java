/*
 * Frames messages on a Netty pipeline as a 4-byte length followed by the serialized body. The
 * encoder converts a message to bytes and writes the length, then the body. The decoder reads the
 * length, waits until the whole body is buffered, then deserializes it. Failures in either
 * direction are wrapped and reported to the owner's OnCatchError.
 */
package com.telrito.common.nio;

import com.telrito.common.util.ToolUtilities;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

import java.lang.reflect.Array;
import java.util.List;

public class CNioCodec{

	public static final int HEAD_LENGTH=4;

	CNioOwnerIntf _owner;
	CNioSerializer _serializer=new CNioSerializer();

	public CNioCodec(){
	}

	public CNioCodec(CNioOwnerIntf owner){
		_owner=owner;
	}

	public CNioOwnerIntf getOwner(){
		return _owner;
	}

	public void setOwner(CNioOwnerIntf owner){
		_owner=owner;
	}

	public CNioSerializer getSerializer(){
		return _serializer;
	}


	public void setSerializer(CNioSerializer serializer){
		_serializer=serializer;
	}

	public class Object2ByterEncoder extends MessageToByteEncoder<Object>{
		@Override
		protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception{
			try{
				byte[] body=convertToBytes(msg);
				writeHeader(out,body,msg);
				out.writeBytes(body);
			}catch(Throwable err){
				Exception exp=createEncodeException(ctx,msg,err);
				if(getOwner()!=null) getOwner().OnCatchError(ctx,exp,msg);
				ToolUtilities.throwException(exp);
			}
		}
	}

	public Exception createEncodeException(ChannelHandlerContext ctx,Object msg,Throwable err){
		return new NioCodecException("Failed to encode IO package : "+msg,err);
	}

	public Object2ByterEncoder newEncoder(){
		return new Object2ByterEncoder();
	}

	public int getHeaderLength(){
		return HEAD_LENGTH;
	}

	/**
	 * Writes the body length as a big-endian int, e.g. a 10-byte body gets the prefix 00 00 00 0A.
	 * The returned header only carries that length.
	 */
	public CNioHeader writeHeader(ByteBuf out,byte[] body,Object msg){		
		CNioHeader h=new CNioHeader(Array.getLength(body));
		out.writeInt(Array.getLength(body));
		return h;
	}

	/**
	 * Gives null while fewer than 4 bytes are buffered. Otherwise it marks the reader index before
	 * consuming the length, so the decoder can rewind.
	 */
	public CNioHeader parseHeader(ByteBuf in){
		if(in.readableBytes()<getHeaderLength()) return null;
		in.markReaderIndex();
		int dataLength=in.readInt();
		return new CNioHeader(dataLength);
	}

	public class Byte2ObjectDecoder extends ByteToMessageDecoder{
		@Override
		protected void decode(ChannelHandlerContext ctx,ByteBuf in,List<Object> out) throws Exception{
			CNioHeader header=null;
			byte[] body=null;
			boolean isTryDecode=false;
			try{
				header=parseHeader(in);
				if(header==null) return;//ignore
				if(header.getLength()<0) ctx.close();
				// Partial frame, e.g. length 100 with 60 bytes buffered: rewinding to the mark
				// makes the next call re-read the length once more bytes arrive.
				if(in.readableBytes()<header.getLength()){
					in.resetReaderIndex();
					return;
				}
				body=new byte[header.getLength()];
				in.readBytes(body);
				isTryDecode=true;
				Object obj=convertToObject(header,body);
				out.add(obj);
			}catch(Throwable err){
				Exception exp=createDecodeException(ctx,header,err);
				if(getOwner()!=null) getOwner().OnCatchError(ctx,exp,null);
				// Errors after the body was consumed are only reported, dropping that frame while
				// the stream stays aligned; earlier errors are rethrown.
				if(!isTryDecode) ToolUtilities.throwException(exp);
			}
		}
	}

	public Exception createDecodeException(ChannelHandlerContext ctx,CNioHeader header,Throwable err){
		return new NioCodecException("Failed to decode IO package from : "+ctx.channel().remoteAddress(),err);
	}

	public Byte2ObjectDecoder newDecoder(){
		return new Byte2ObjectDecoder();
	}

	public Object convertToObject(CNioHeader header,byte[] b) throws Exception{
		return getSerializer().convertToObject(header,b);
	}

	public byte[] convertToBytes(Object o) throws Exception{
		// Byte arrays are written as they are, without serialization.
		if(o!=null&&o instanceof byte[]) return (byte[])o;
		return getSerializer().convertToBytes(o);
	}

}
