/*
 * Serves one server channel: the first HTTP request must be a WebSocket upgrade that the
 * IWsHandler cell accepts, and after a successful handshake the channel is registered with
 * CNioChannelSupervise. Close frames are answered through the handshaker, pings get a pong with
 * the same payload, pongs are dropped and data frames take the inherited path to the owner.
 * Channel close and errors go to the owner's OnClosed and OnCatchError.
 */
package com.telrito.common.nio.ws;

import cell.nio.ws.IWsHandler;

import com.telrito.common.nio.CNioChannelSupervise;
import com.telrito.common.nio.CNioCodec;
import com.telrito.common.nio.ws.cell.CChannelContextCell;
import com.telrito.common.nio.ws.cell.CHttpRequest;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcOwnerIntf;
import com.telrito.nio.crpc.exception.CRpcDisconnectException;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.nio.charset.StandardCharsets;

/**
 * Server side of a WebSocket connection of {@link CWsServer}: the handshake (checked by the
 * IWsHandler cell), control frames, and data frames for the owner.
 */
public class CWsServerHandler extends AbstractWsPocessor {

	final CWsServer _owner;
	/**
	 * Set by handleHttpRequest and used for close frames; it stays unset when the upgrade is
	 * refused, and then the channel is closed after the error response.
	 */
	WebSocketServerHandshaker _handshaker;

	public CWsServerHandler(CWsServer owner) {
		_owner = owner;
	}

	@Override
	public String getLOG() {
		return CWsServer.LOG;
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
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
		if (msg instanceof FullHttpRequest) {
			handleHttpRequest(ctx, (FullHttpRequest) msg);
		} else if (msg instanceof WebSocketFrame) {
			handleWebSocketFrame(ctx, (WebSocketFrame) msg);
		}
	}

	protected void handleHttpRequest(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception {
		// A request that failed to decode or lacks the header Upgrade: websocket gets 400, and the
		// channel closes.
		if (!req.decoderResult().isSuccess() || !"websocket".equalsIgnoreCase(req.headers().get(HttpHeaderNames.UPGRADE))) {
			sendHttpResponse(ctx, HttpResponseStatus.BAD_REQUEST, "WebSocket request only");
			return;
		}
		try {
			// Any throwable from the cell counts as a refusal: it is logged and sent back as 403
			// with its message, and no handshake follows.
			IWsHandler.get().verifyWsHandshake(new CChannelContextCell(ctx), new CHttpRequest(req));
		} catch (Throwable err) {
			ToolUtilities.warning(getLOG(), "Refused WebSocket handshake from " + ctx.channel().remoteAddress() + " : " + err);
			sendHttpResponse(ctx, HttpResponseStatus.FORBIDDEN, "" + err.getMessage());
			return;
		}
		String location = (_owner.isWssEnable() ? "wss://" : "ws://") + req.headers().get(HttpHeaderNames.HOST) + req.uri();
		WebSocketServerHandshakerFactory factory = new WebSocketServerHandshakerFactory(location, null, true);
		_handshaker = factory.newHandshaker(req);
		// A null handshaker means the client's WebSocket version is not supported; Netty answers
		// with the versions it accepts.
		if (_handshaker == null) {
			WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
			return;
		}
		_handshaker.handshake(ctx.channel(), req).addListener((ChannelFutureListener) future -> {
			// Only channels whose handshake succeeded are supervised.
			if (future.isSuccess()) {
				CNioChannelSupervise.addChannel(future.channel());
			}
		});
	}

	protected void sendHttpResponse(ChannelHandlerContext ctx, HttpResponseStatus status, String text) {
		DefaultFullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
				Unpooled.copiedBuffer(text, StandardCharsets.UTF_8));
		res.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=utf-8");
		// Content-Length is the UTF-8 byte count, not the character count; the CLOSE listener ends
		// the connection once the response is written.
		res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes());
		ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
	}

	protected void handleWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame) throws Exception {
		if (frame instanceof CloseWebSocketFrame) {
			// retain keeps the close frame alive while the handshaker writes it back, after the
			// inbound message is released.
			_handshaker.close(ctx.channel(), (CloseWebSocketFrame) frame.retain());
		} else if (frame instanceof PingWebSocketFrame) {
			ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
		} else if (!(frame instanceof PongWebSocketFrame)) {
			handlerWebSocketDataFrame(ctx, frame);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		// The exception names the remote host and port, so the owner learns which peer went away.
		_owner.OnClosed(ctx, new CRpcDisconnectException("Connection closed : " + ctx.channel().remoteAddress(),
				CmnUtil.getInetAddress(ctx.channel().remoteAddress()), CmnUtil.getInetPort(ctx.channel().remoteAddress())));
		super.channelInactive(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		_owner.OnCatchError(ctx, cause, null);
	}
}
