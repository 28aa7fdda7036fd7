/*
 * Runs a Netty TCP server on one port and passes each decoded inbound message, each per-connection
 * error, a fatal start or run failure and the final close to four On* callbacks, which do nothing
 * here and are overridden in main. startBlock builds boss and worker event-loop groups and gives
 * each accepted connection the codec's encoder, the codec's decoder and an EchoServerHandler. It
 * then binds and blocks the calling thread until the server socket closes, and asyncStart runs it
 * on a new thread instead. The blocked thread is kept in _servThread so shutdown can interrupt it,
 * and startBlock's finally block resets _alive, the groups and the runtime fields before calling
 * OnClosed.
 */
package com.telrito.common.nio;

import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.util.concurrent.ThreadFactory;

public class CNioServer implements CNioOwnerIntf {

	public static final String LOG = "CNIO Server";
	
	/**
	 * The only constructor always replaces this default with its argument.
	 */
	private int _port = 8888;

	/**
	 * getCodec is read inside initChannel for every new connection, so a codec set through
	 * setCodec after start applies to connections accepted later.
	 */
	protected CNioCodec _codec;

	protected Thread _servThread = null;

	protected ChannelFuture _channelFuture;

	/**
	 * Volatile because the server thread writes it and isAlive reads it from other threads; it is
	 * true only between a successful bind and the end of startBlock.
	 */
	private volatile boolean _alive = false;

	public CNioServer(int port) {
		_port = port;

		// Called from the constructor, so a subclass override of initCodec runs before the
		// subclass's own field initializers.
		initCodec();
	}
	
	protected void initCodec(){
		_codec = new CNioCodec(this);
	}

	public CNioCodec getCodec() {
		return _codec;
	}

	public void setCodec(CNioCodec codec) {
		_codec = codec;
	}

	public void asyncStart() throws Exception {

		asyncStart(DEFAULT_BOSS, DEFAULT_WORKER);
	}
	
	public static final int
		DEFAULT_BOSS = 1
		;
	
	public static final int
		DEFAULT_WORKER = 2
		;

	/**
	 * A previously recorded server thread is interrupted first. The new thread records itself in
	 * _servThread only once startBlock begins, so the field stays null until then. Exceptions from
	 * startBlock are logged and not rethrown to the caller.
	 */
	public synchronized void asyncStart(final int boss , final int worker){

		if (_servThread != null) {
			_servThread.interrupt();
			_servThread = null;
		}

		new Thread("CRPC Server Thread On Port : " + _port) {
			@Override
			public void run() {
				try {
					startBlock(boss, worker);
				} catch (Exception exp) {
					
					ToolUtilities.error(LOG, exp);
				}
				
			}
		}.start();
	}

	/**
	 * Returns true when no server thread is recorded. Otherwise the liveness check runs right
	 * after the interrupt, so a thread that is still unwinding gives false and the caller has to
	 * ask again, as shutdownUntil does.
	 */
	public boolean shutdown() {
		Thread thread = _servThread; // clearRuntime may null the field meanwhile
		if (thread == null) {
			return true;
		}
		if (thread.isAlive()) {
			thread.interrupt();
		}

		return !thread.isAlive();
	}

	/**
	 * Synchronized like asyncStart, so these fields are not cleared while asyncStart is replacing
	 * the thread.
	 */
	protected synchronized void clearRuntime() {
		_servThread = null;
		_channelFuture = null;
	}

	/**
	 * Calls shutdown in a loop with no sleep until it returns true or the window ends, e.g. second
	 * = 3 gives a 3000 ms window before TimeoutException.
	 */
	public void shutdownUntil(int second) throws TimeoutException {
		long time = System.currentTimeMillis();
		while (System.currentTimeMillis() - time < second * 1000) {
			if (shutdown()) {
				return;
			}
		}

		throw new TimeoutException("Timed out to shutdown rpc server");
	}
	
	public void startBlock() throws Exception {
		startBlock(DEFAULT_BOSS, DEFAULT_WORKER);
	}

	public void startBlock(int boss, int worker) throws Exception {
		Throwable err = null;
		// Recorded so that shutdown interrupts whichever thread blocks on the close future below.
		_servThread = Thread.currentThread();
		
		// Boss threads, which accept connections, run at maximum priority; the worker group uses
		// Netty's default thread factory.
		NioEventLoopGroup bossGroup = new NioEventLoopGroup(boss ,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thr = new Thread(r);
						thr.setPriority(Thread.MAX_PRIORITY);
						return thr;
					}
				});
		NioEventLoopGroup workerGroup = new NioEventLoopGroup(worker);
		try {
			ServerBootstrap b = new ServerBootstrap();
			b.group(bossGroup, workerGroup)
					.channel(NioServerSocketChannel.class)
					.childHandler(new ChannelInitializer<SocketChannel>() {
						@Override
						public void initChannel(SocketChannel ch)
								throws Exception {
							// New handler instances are made for each connection. Inbound data
							// passes the decoder and then EchoServerHandler, and outbound writes
							// pass the encoder.
							ch.pipeline()
							
									.addLast(new ChannelHandler[]{
											getCodec().newEncoder(),
											getCodec().newDecoder(),
											new EchoServerHandler(ch)
									})
									;
						}
					}).option(ChannelOption.SO_BACKLOG, 128)
					.childOption(ChannelOption.SO_KEEPALIVE, true);

			// Bind and start to accept incoming connections.
			_channelFuture = b.bind(_port).sync();

			// Set only after bind succeeds, so a failed bind never makes isAlive report true.
			_alive = true;

			// Wait until the server socket is closed.
			_channelFuture.channel().closeFuture().sync();
		} catch (Throwable exp) {
			err = exp;
			
			// Called before the error is rethrown; main's override ends the JVM here.
			OnMajorError(exp);
			
			ToolUtilities.throwException(exp);
		} finally {
			
			// This runs after a normal close and after a failure; OnClosed then gets a null err
			// for a normal close and always gets a null context.
			_alive = false;

			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();

			clearRuntime();
			
			OnClosed(null , err);
		}
	}
	
	public boolean isAlive(){
		return _alive;
	}

	// /////////////////// Channel Handler //////////////////////////////
	public class EchoServerHandler extends ChannelInboundHandlerAdapter {

		/**
		 * One id per connection, since a handler is created for each channel.
		 */
		String _uuid = ToolBasic.allockUUID();

		SocketChannel _ch;

		public EchoServerHandler(SocketChannel channel) {
			_ch = channel;
		}

		public SocketChannel getChannel() {
			return _ch;
		}

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg)
				throws Exception {
			// Every object the decoder produces on this connection goes to the outer server's
			// OnRecieveMessage.
			OnRecieveMessage(ctx , msg);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			
			// The error is reported with a null third argument, and the connection is then closed.
			OnCatchError(ctx , cause , null);
			
			ctx.close();
		}

	}

	@Override
	public void OnMajorError(Throwable err) {
		
	}

	@Override
	public void OnCatchError(ChannelHandlerContext ctx , Throwable cause, Object obj) {
		
	}

	@Override
	public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {
		
	}

	@Override
	public void OnClosed(ChannelHandlerContext ctx , Throwable err) {
		
	}
	
	public static void main(String[] args) throws Exception {
		// Demo server that echoes each message back, logs per-connection errors, prints the close
		// and exits on a major error.
		CNioServer srv = new CNioServer(8088) {
			@Override
			public void OnMajorError(Throwable err) {
				System.err.println("Major Error : " + err);
				
				ToolUtilities.fatal(LOG, err);
				
				System.exit(0);
			}
			
			@Override
			public void OnCatchError(ChannelHandlerContext ctx, Throwable cause, Object obj) {
				ToolUtilities.error("Remote IO Exception : " + ctx.channel().remoteAddress() , cause);
			}
			
			@Override
			public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {
				System.out.println("Srv Recieved : " + msg);
				
				System.out.println("Send Back");
				
				CWsUtil.writeAndFlush(ctx, msg);
			}
			
			@Override
			public void OnClosed(ChannelHandlerContext ctx, Throwable err) {
				System.err.println("Quit");
				
				System.out.println(err);
			}
		};

		srv.asyncStart();
		
		// Polls isAlive every 100 ms and ends main once the server is no longer running.
		while(srv.isAlive()){
			ToolUtilities.sleep(100L);
		}
	}

}
