/*
 * Lets cell-based code, such as the IWsHandler handshake check, work with a Netty channel through
 * IChannelContextCell without holding Netty types.
 */
package com.telrito.common.nio.ws.cell;

import bap.cells.BasicCell;

import com.telrito.common.nio.ws.CWsUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.net.SocketAddress;

/**
 * Wraps a Netty channel context as a cell; every method goes straight to the wrapped context.
 */
public class CChannelContextCell extends BasicCell implements IChannelContextCell {
	private static final long serialVersionUID = 5212418045262525361L;

	/**
	 * Transient, so a serialized copy carries no context, and its channel methods cannot work
	 * after deserialization.
	 */
	transient ChannelHandlerContext ctx;

	public CChannelContextCell(ChannelHandlerContext ctx) {
		super();
		this.ctx = ctx;
	}

	@Override
	public int getChannelHashCode() {
		// The hash and the long id text both come from the channel, not this wrapper, so two cells
		// on one channel give the same values.
		return ctx.channel().hashCode();
	}

	@Override
	public String getChannelLongKey() {
		return ctx.channel().id().asLongText();
	}

	@Override
	public void sendBinary(byte[] bytes) throws Exception {
		CWsUtil.sendBinary(ctx.channel(), bytes);
	}

	@Override
	public void flush() {
		ctx.flush();
	}

	@Override
	public void disconnect() {
		ctx.disconnect();
	}

	@Override
	public void write(Object msgObj) {
		// write only queues the message; it reaches the peer after flush or writeAndFlush.
		ctx.write(msgObj);
	}

	@Override
	public void writeAndFlush(Object msgObj) {
		CWsUtil.writeAndFlush(ctx, msgObj);
	}

	@Override
	public void writeAndFlushTextFrame(String msgText) {
		CWsUtil.writeAndFlush(ctx, new TextWebSocketFrame(msgText));
	}

	@Override
	public boolean isOpen() {
		return ctx.channel().isOpen();
	}

	@Override
	public boolean isActive() {
		return ctx.channel().isActive();
	}

	@Override
	public SocketAddress remoteAddress() {
		return ctx.channel().remoteAddress();
	}

	@Override
	public SocketAddress localAddress() {
		return ctx.channel().localAddress();
	}
}
