package com.telrito.common.nio.ws;

import com.telrito.common.util.ToolUtilities;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.ContinuationWebSocketFrame;

import java.util.concurrent.atomic.AtomicLong;

public class CWsTestFrame {

	public static void main(String[] args)throws Throwable {
		final AtomicLong startTime = new AtomicLong();
		final AtomicLong endTime = new AtomicLong();
		  
		CWsClient client = new CWsClient("ws://127.0.0.1", 8088){
			@Override
			public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {
				long time= System.currentTimeMillis();
				endTime.set(time);
				System.out.println("Recieve from server : " + msg +  " -- " + (time - startTime.get()) + "ms");
			}
			
			@Override
			public void OnMajorError(Throwable err) {
				System.err.println("Major Error : " + err);
				ToolUtilities.error(err);
				System.exit(0);
			}
			public void OnCatchError(ChannelHandlerContext ctx, Throwable cause, Object msg) {
				System.err.println("Catch Error : " + cause);
				cause.printStackTrace();
			}

			public void OnClosed(ChannelHandlerContext ctx, Throwable err) {
				System.out.println("Quit");
			}
		};
		
		client.tryAsyncStart(10000);
		
		while(!client.isConnected()){
			ToolUtilities.sleep(100);
		}
		
		startTime.set(System.currentTimeMillis());
		// write only queues a frame; the writeAndFlush of the final frame flushes all three in
		// order.
		client.getChannel().write(new BinaryWebSocketFrame(false, 0, Unpooled.buffer()));
		ByteBuf bf = Unpooled.buffer();
		for(int i = 0; i < 65530; i++){
			bf.writeByte('7');
		}
		client.getChannel().write(new ContinuationWebSocketFrame(false, 0, bf));
		ByteBuf bf2 = Unpooled.buffer();
		bf2.writeByte('C');
		client.getChannel().writeAndFlush(new ContinuationWebSocketFrame(true, 0, bf2));
		
		System.out.println("Send Finished");
		
		System.out.println("Shutdown client");
		ToolUtilities.sleep(5000);
		client.shutdownUntil(5000);
		
		System.exit(0);
	}

}
