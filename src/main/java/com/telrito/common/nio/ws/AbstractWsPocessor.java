/*
 * Base Netty inbound handler for WebSocket data frames. Binary frames are decoded through the
 * subclass's codec, continuation fragments are collected per channel in CWsFrameBuffer and decoded
 * as one frame when the final fragment arrives, and text frames go to IWsHandler when the Cells
 * factory is valid. Decoded byte[] payloads go to CWsCsonRpcHandler for CRpc headers of type 100,
 * 102 or 103 and to IWsHandler otherwise, and any other decoded object goes to the owner's
 * OnRecieveMessage. On a decode failure the owner is told, the channel's pending fragments are
 * dropped, and the exception goes to CWsUtil.throwExceptionUnlessSerialize.
 */
package com.telrito.common.nio.ws;

import bap.cells.Cells;

import cell.nio.ws.IWsHandler;

import com.telrito.common.nio.CNioCodec;
import com.telrito.common.nio.CNioHeader;
import com.telrito.common.nio.ws.cell.CChannelContextCell;
import com.telrito.common.nio.ws.exp.UnserializeException;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcCodec;
import com.telrito.nio.crpc.CRpcOwnerIntf;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.ContinuationWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.util.List;

public abstract class AbstractWsPocessor extends
		SimpleChannelInboundHandler<Object> {

	public abstract String getLOG();

	public abstract CRpcOwnerIntf getOwner();

	public abstract CNioCodec getCodec();

	/**
	 * Frames of any other type are ignored here.
	 */
	protected void handlerWebSocketDataFrame(ChannelHandlerContext ctx,
			WebSocketFrame frame) throws Exception {
		if (frame instanceof BinaryWebSocketFrame) {
			decodePayload(ctx, (BinaryWebSocketFrame) frame);
		} else if (frame instanceof ContinuationWebSocketFrame) {
			handleContinueFrame(ctx, (ContinuationWebSocketFrame) frame);
		} else if (frame instanceof TextWebSocketFrame) {
			handleTextFrame(ctx, (TextWebSocketFrame) frame);
		}
	}

	/**
	 * Synchronized on the handler, as clearDirtyContinueFrames is. Each fragment is copied before
	 * buffering so it outlives the frame that carried it.
	 */
	protected synchronized void handleContinueFrame(ChannelHandlerContext ctx,
			ContinuationWebSocketFrame ctnFrame) throws Exception {
		String chKey = CWsFrameBuffer.getChannelKey(ctx.channel());
		CWsFrameBuffer.getMe().add(chKey, Unpooled.copiedBuffer(ctnFrame.content()));
		// Runs at most once because of the break. On the final fragment all buffered pieces are
		// popped and wrapped, without copying, into a new BinaryWebSocketFrame, which is a final
		// fragment, so decodePayload takes its decode path.
		while (ctnFrame.isFinalFragment()) {
			ByteBuf[] array = ToolUtilities.list2Array(CWsFrameBuffer.getMe().pop(chKey), ByteBuf.class);
			ByteBuf payload = Unpooled.wrappedBuffer(array);
			BinaryWebSocketFrame bf = new BinaryWebSocketFrame(payload);
			decodePayload(ctx, bf);
			break;
		}
	}
	
	protected void handleTextFrame(ChannelHandlerContext ctx , TextWebSocketFrame txtFrame) throws Exception{
		if(Cells.isValidFactory()){
			String request = txtFrame.text();
			
			IWsHandler.get().handleTextFrame(new CChannelContextCell(ctx), request);
		}else{
			System.out.println("RCV WS TEXT FRAME : " + txtFrame.text());
		}
	}
	
	/**
	 * Pops and discards whatever is buffered for the channel; logs and returns true only if
	 * something was there.
	 */
	protected synchronized boolean clearDirtyContinueFrames(String channelKey){
		List<ByteBuf> buf = CWsFrameBuffer.getMe().pop(channelKey);
		if(!CmnUtil.isObjectEmpty(buf)){
			String log = ToolUtilities.logString(buf, true);
			ToolUtilities.error(getLOG(), "Some excepted operation try to clear unfinished continue frames : " + log);
			return true;
		}else{
			return false;
		}
	}
	
	protected void decodePayload(ChannelHandlerContext ctx, BinaryWebSocketFrame frame) throws Exception {
		CNioHeader header = null;
		try{
			ByteBuf content = frame.content();

			// A non-final binary frame starts a new fragmented message, so pieces left from an
			// earlier unfinished one are cleared before this first piece is buffered.
			if (!frame.isFinalFragment()) {
				clearDirtyContinueFrames(
						CWsFrameBuffer.getChannelKey(ctx.channel())
				);
				CWsFrameBuffer.getMe().add(CWsFrameBuffer.getChannelKey(ctx.channel()), Unpooled.copiedBuffer(content));
				
				return;
			}

			ByteBuf payload = null;
			// Copied so that header parsing and conversion work on data independent of the frame's
			// own buffer.
			payload = Unpooled.copiedBuffer(content);

			if (payload == null) {
				return;
			}

			header = getCodec().parseHeader(payload);

			Object msgObj = null;
			try{
				// convertToObject gets a copy of payload's readable bytes as they stand after
				// parseHeader has run.
				msgObj = getCodec().convertToObject(header , Unpooled.copiedBuffer(payload).array());
			}catch(Throwable err){
				// Wrapping with the header lets the outer catch and throwExceptionUnlessSerialize
				// see which message failed to deserialize.
				throw new UnserializeException(header , err);
			}
			if (msgObj != null) {

				if(msgObj instanceof byte[]){
					
					// cson callback message types go to the cson rpc handler
					if(ToolBasic.isValidObject(header, CRpcCodec.CRpcHeader.class) 
							&& 
							(
									((CRpcCodec.CRpcHeader)header).getType() == 100
									||
									((CRpcCodec.CRpcHeader)header).getType() == 102
									||
									((CRpcCodec.CRpcHeader)header).getType() == 103
							)
					){
						CWsCsonRpcHandler.getMe().handleBinFrame(ctx , header, (byte[])msgObj);
					}else{
						IWsHandler.get().handleBinFrame(new CChannelContextCell(ctx) , header, (byte[])msgObj);
					}
					
				}else{
					getOwner().OnRecieveMessage(ctx, msgObj);
				}
			}
		}catch(Throwable err){
			
			// header is still null here if the failure came before parseHeader returned.
			Exception exp = getCodec().createDecodeException(ctx, header , err);
			
			if (getOwner() != null) {
				getOwner().handleDecodePayloadError(ctx, header , exp);
			}
			
			// Dropping this channel's fragments keeps a later fragmented message from picking up
			// pieces of the failed one.
			clearDirtyContinueFrames(
					CWsFrameBuffer.getChannelKey(ctx.channel())
			);
			
			CWsUtil.throwExceptionUnlessSerialize(exp);
		}
		
	}
	
}
