/*
 * Callbacks an endpoint receives for fatal errors, caught handler errors, each decoded inbound
 * message and channel closure.
 */
package com.telrito.common.nio;

import io.netty.channel.ChannelHandlerContext;

public interface CNioCallBack{

	public void OnMajorError(Throwable err);

	public void OnCatchError(ChannelHandlerContext ctx,Throwable cause,Object msg);

	public void OnRecieveMessage(ChannelHandlerContext ctx,Object msg);

	public void OnClosed(ChannelHandlerContext ctx, Throwable err);

}
