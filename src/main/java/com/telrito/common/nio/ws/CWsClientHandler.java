/*
 * Serves one client channel: handlerAdded creates the handshake promise, the first inbound message
 * completes or fails it, and every later message is a WebSocket frame. A ping gets a pong, a close
 * frame closes the channel, a pong is dropped, and other frames take the inherited data-frame
 * path, where text ends at the owner's OnRecieveMessage. setHandshaker must be called before the
 * first message arrives, since channelRead0 uses the handshaker at once.
 */
package com.telrito.common.nio.ws;

import com.telrito.common.nio.CNioCodec;
import com.telrito.nio.crpc.CRpcOwnerIntf;
import com.telrito.nio.crpc.exception.CRpcDisconnectException;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

/**
 * Client side of a WebSocket connection of {@link CWsClient}: finishes the handshake, answers
 * control frames and hands data frames to the owner.
 */
public class CWsClientHandler extends AbstractWsPocessor {

	final CWsClient _owner;
	WebSocketClientHandshaker _handshaker;
	/**
	 * Created in handlerAdded, so handshakeFuture returns null until the handler is in a pipeline.
	 */
	ChannelPromise _handshakeFuture;

	public CWsClientHandler(CWsClient owner) {
		_owner = owner;
	}

	public void setHandshaker(WebSocketClientHandshaker handshaker) {
		_handshaker = handshaker;
	}

	public ChannelFuture handshakeFuture() {
		return _handshakeFuture;
	}

	@Override
	public String getLOG() {
		return CWsClient.LOG;
	}

	@Override
	public CRpcOwnerIntf getOwner() {
		return _owner;
	}

	@Override
	public CNioCodec getCodec() {
		return _owner.getCodec();
	}

	@Override
	public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
		_handshakeFuture = ctx.newPromise();
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
		Channel ch = ctx.channel();
		// A failure here fails the promise and closes the channel, so a waiter on handshakeFuture
		// sees the cause.
		if (!_handshaker.isHandshakeComplete()) {
			try {
				_handshaker.finishHandshake(ch, (FullHttpResponse) msg);
				_handshakeFuture.setSuccess();
			} catch (Exception err) {
				_handshakeFuture.setFailure(err);
				ch.close();
			}
			return;
		}
		if (msg instanceof FullHttpResponse) {
			throw new IllegalStateException("Unexpected HTTP response after handshake : " + ((FullHttpResponse) msg).status());
		}
		WebSocketFrame frame = (WebSocketFrame) msg;
		if (frame instanceof PingWebSocketFrame) {
			// retain adds a reference so the payload outlives the release of the inbound frame.
			ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
		} else if (frame instanceof CloseWebSocketFrame) {
			ch.close();
		} else if (!(frame instanceof PongWebSocketFrame)) {
			handlerWebSocketDataFrame(ctx, frame);
		}
	}

	/** A text frame from the server goes to the owner, not to the server-side handler cell. */
	@Override
	protected void handleTextFrame(ChannelHandlerContext ctx, TextWebSocketFrame txtFrame) {
		_owner.OnRecieveMessage(ctx, txtFrame.text());
	}

	/** The owner hears of the close when its startBlock ends. */
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		// Fails the promise when the connection drops mid-handshake, so a waiter is not left on a
		// future that never finishes.
		if (!_handshakeFuture.isDone()) {
			_handshakeFuture.setFailure(new CRpcDisconnectException("Connection closed before handshake", _owner.getHost(), _owner.getPort()));
		}
		super.channelInactive(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Same for an error during the handshake; the owner hears of the error either way.
		if (!_handshakeFuture.isDone()) {
			_handshakeFuture.setFailure(cause);
		}
		_owner.OnCatchError(ctx, cause, null);
	}
}
