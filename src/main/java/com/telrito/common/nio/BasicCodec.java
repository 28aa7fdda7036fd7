/*
 * Holds an owner callback and a serializer. It turns payload bytes into objects and back by
 * delegating to that serializer. It also builds the exceptions that report encode or decode
 * failures. Unlike CNioCodec it creates no Netty handlers and does no length framing.
 */
package com.telrito.common.nio;

import io.netty.channel.ChannelHandlerContext;

public class BasicCodec{

	CNioOwnerIntf _owner;
	CNioSerializer _serializer=new CNioSerializer();

	public BasicCodec(){
	}

	public BasicCodec(CNioOwnerIntf owner){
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

	public Exception createEncodeException(ChannelHandlerContext ctx,Object msg,Throwable err){
		return new NioCodecException("Failed to encode IO package : "+msg,err);
	}

	/**
	 * The message names the channel's remote address; the header argument is not used.
	 */
	public Exception createDecodeException(ChannelHandlerContext ctx,CNioHeader header,Throwable err){
		return new NioCodecException("Failed to decode IO package from : "+ctx.channel().remoteAddress(),err);
	}

	public Object convertToObject(CNioHeader header,byte[] b) throws Exception{
		return getSerializer().convertToObject(header,b);
	}

	public byte[] convertToBytes(Object o) throws Exception{
		return getSerializer().convertToBytes(o);
	}

}
