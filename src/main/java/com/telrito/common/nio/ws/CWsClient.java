/*
 * Connects to a websocket server over Netty and keeps the connection open on a dedicated thread.
 * asyncStart stops any thread registered earlier and starts a new one that runs startBlock.
 * startBlock registers that thread, builds the pipeline, connects, performs the handshake and
 * publishes the handshaken channel. It then blocks until the channel closes, and on the way out
 * clears the shared state and calls OnClosed. send only works between onConnected and that
 * cleanup. shutdown and shutdownUntil stop the connection by interrupting the registered thread,
 * and subclasses receive events through the empty CRpcOwnerIntf callbacks.
 */
package com.telrito.common.nio.ws;

import com.telrito.client.util.CmnEvent.CmnRunnable;
import com.telrito.client.util.CmnEvent.EThreadPool;
import com.telrito.common.nio.CNioCodec;
import com.telrito.common.nio.CNioConnectionException;
import com.telrito.common.nio.CNioHeader;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcOwnerIntf;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import ms.cmn.HostPort;

public class CWsClient implements CRpcOwnerIntf{

	public static final int DEFAULT_WORKER = 1;

	public static final String LOG= "CNIO Client";

	protected final URI          _uri;

	protected CNioCodec  _codec;

	/**
	 * Guards every read and write of _servThread, so isConnecting, shutdown and the thread's own
	 * registration see a consistent value.
	 */
	ReentrantLock _lockThread = new ReentrantLock();
	
	/**
	 * The thread currently inside startBlock. It is set at the start of startBlock, cleared in its
	 * finally block, and is null when no connection attempt or session is running.
	 */
	private Thread     _servThread = null;

	/**
	 * Assigned only after the websocket handshake completes, and reset to null when startBlock
	 * exits, so a non-null value means a usable session.
	 */
	private volatile ChannelFuture _channelFuture;

	/**
	 * Set by onConnected after the handshake and cleared in startBlock's finally block. It is
	 * volatile because the sender threads and the connection thread differ.
	 */
	private volatile boolean _connected = false;
	
	
	public CWsClient(String host,int port) throws URISyntaxException {
		this(CWsUtil.buildURI(host, port));
	}
	
	public CWsClient(URI uri){
		_uri   = uri;
		
		initCodec();
	}
	
	
	public ChannelFuture getChannelFuture(){
		return _channelFuture;
	}

	public Channel getChannel(){
		return _channelFuture == null ? null : _channelFuture.channel();
	}

	protected void initCodec()   {
		setCodec(new CNioCodec(this));
	}

	public CNioCodec getCodec(){
		return _codec;
	}

	public void setCodec(CNioCodec codec){
		this._codec = codec;
	}

	public URI getUri(){
		return _uri;
	}

	public String getHost(){
		return _uri.getHost();
	}

	public int getPort(){
		return _uri.getPort();
	}
	
	public String getPath(){
		return _uri.getPath();
	}

	public int getLocalPort(){
		// Returns -1 while there is no channel, that is before the handshake finishes or after the
		// connection ends.
		return getChannel() == null ? -1 : CmnUtil.getInetPort(getChannel().localAddress());
	}

	
	public void asyncStart(long timeout){
		asyncStart(DEFAULT_WORKER, timeout);
	}
	
	
	/**
	 * Skips the start while a registered connection thread is alive. The new thread registers
	 * itself only inside startBlock, so a call made right after asyncStart may still start a
	 * second attempt.
	 */
	public void tryAsyncStart(long timeout){
		if(isConnecting())
			return;

		asyncStart(DEFAULT_WORKER,timeout);
	}

	/**
	 * True from the moment startBlock registers its thread until its finally block clears it,
	 * including the whole time the session stays open.
	 */
	public boolean isConnecting(){
		_lockThread.lock();
		try{
			return _servThread != null && _servThread.isAlive();
		}finally{
			_lockThread.unlock();
		}
	}
	
	/**
	 * Interrupts the previous connection thread so that it leaves its blocking sync call, and
	 * forgets it so that the new thread can register.
	 */
	protected void checkAndStopThread(){
		_lockThread.lock();
		try{
			if(_servThread != null){
				_servThread.interrupt();
				_servThread = null;
			}
		}finally{
			_lockThread.unlock();
		}
	}
	
	public void asyncStart(final int worker,final long timeout){
		// Records the caller's stack so that a failure on the background thread can be logged
		// together with the place that asked for the connection.
		final Exception recStack = new Exception();

		checkAndStopThread();
		
		new Thread("CRPC Connection - " + getUri()){
			public void run() {
				try{
					startBlock(worker,timeout);

				}catch(Throwable exp){
					ToolUtilities.error(LOG,"Failed to connect NIO : " + getHost() + ":" + getPort() + 
							"\n--------------- Source Stack ----------------\n" + ToolUtilities.getExceptionStatck(recStack), exp);
				}
			}
		}.start();	    	
	}

	
	/**
	 * Returns true only when no thread is registered or the interrupted thread is already dead.
	 * Right after an interrupt the thread is usually still unwinding, so callers poll until true.
	 */
	public boolean shutdown(){
		
		_lockThread.lock();
		try{
			if(_servThread == null)
				return true;
			if(_servThread.isAlive()){
				_servThread.interrupt();
			}
	
			return !_servThread.isAlive();
		}finally{
			_lockThread.unlock();
		}
	}


	// 为服务器端提供的接口， 可以优雅的停止服务
	volatile boolean _shutingDown = false;
	/**
	 * Sets _shutingDown so that the InterruptedException caused by shutdown is not reported
	 * through OnMajorError. It then polls shutdown until it succeeds or the given number of
	 * seconds has passed.
	 */
	public void shutdownUntil(int second) throws TimeoutException{
		_shutingDown = true;
		
		try{
			long time = System.currentTimeMillis();
			do{
				if( (System.currentTimeMillis() - time) >= second * 1000){
					throw new TimeoutException("Timed out to shutdown rpc server");
				}
			}while(!shutdown());
			
		}finally{
			_shutingDown = false;
		}
	}
	
	protected boolean isShutingdown() {
		return _shutingDown;
	}

	protected void setCurrentThread(Thread thrd){
		_lockThread.lock();
		try{
			this._servThread = thrd;
		}finally{
			_lockThread.unlock();
		}
	}


	/**
	 * Runs one whole session on the calling thread and returns only when the channel closes or a
	 * step fails. Because it is synchronized, a second caller waits until the first session ends
	 * and only then registers its own thread.
	 */
	public synchronized void startBlock(int worker, long timeout) throws Exception {
		Throwable err = null;
		// Each session owns its own event loop group, which is shut down in the finally block.
		EventLoopGroup group = new NioEventLoopGroup(worker);
		setCurrentThread(Thread.currentThread());

		try{

			final URI websocketURI =  getUri();

			Bootstrap boot = new Bootstrap(); 

			boot.option(ChannelOption.SO_KEEPALIVE, true) 
			.option(ChannelOption.TCP_NODELAY, true) 
			.group(group) 
			.handler(new LoggingHandler(LogLevel.INFO))
			.channel(NioSocketChannel.class) 
			.handler(new ChannelInitializer<SocketChannel>() {
				@Override
				protected void initChannel(SocketChannel socketChannel) throws Exception {

					ChannelPipeline p = socketChannel.pipeline();
					// A wss URI gets a TLS handler first in the pipeline, so the HTTP and
					// websocket handlers see decrypted bytes. The host and port are passed for the
					// TLS peer.
					if (websocketURI.getScheme().equalsIgnoreCase("wss")) {
						final SslContext sslCtx = SslContextBuilder.forClient().build();
						final SslHandler sslHandler = sslCtx.newHandler(socketChannel.alloc(),websocketURI.getHost(), websocketURI.getPort());
						p.addLast(sslHandler);
					}

					p.addLast("http-codec", new HttpClientCodec());
					// The handshake response must arrive as one full HTTP message before
					// CWsClientHandler can complete the upgrade.
					p.addLast("aggregator", new HttpObjectAggregator(CWsUtil.MAX_HTTP_HANDSHAKE_FRAME));
					p.addLast("wsHandler", new CWsClientHandler(CWsClient.this));
				}
			});

			// The timeout is given in milliseconds and narrowed to int for the Netty option.
			boot.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, (int)timeout);


			HttpHeaders httpHeaders = new DefaultHttpHeaders(); 
			final WebSocketClientHandshaker handshaker = WebSocketClientHandshakerFactory.newHandshaker(websocketURI, WebSocketVersion.V13, null, true,httpHeaders); 

			// Blocks until the TCP connect succeeds, or throws once CONNECT_TIMEOUT_MILLIS
			// elapses.
			Channel channel = boot.connect(websocketURI.getHost(), websocketURI.getPort()).sync().channel();   

			ToolUtilities.infoAndOutput(LOG, "Connected : " + websocketURI);

			// The handler instance was created in initChannel under the name wsHandler. It needs
			// the handshaker before the handshake starts so that it can finish the upgrade when
			// the response arrives.
			CWsClientHandler handler = (CWsClientHandler) channel.pipeline().get("wsHandler");
			handler.setHandshaker(handshaker);
			handshaker.handshake(channel);
			// Waits for the handler's handshake future, so the channel is published only after the
			// upgrade has succeeded.
			_channelFuture =  handler.handshakeFuture().sync();
			
			onConnected();
			
			// Keeps this thread, and so isConnecting, busy for the whole life of the connection.
			_channelFuture.channel().closeFuture().sync();  

		}
		catch(Throwable exp){
			err = exp;

			// A failure during a shutdownUntil run is expected and is only passed to OnClosed. Any
			// other failure is printed, reported to OnMajorError and rethrown to the asyncStart
			// thread's logger.
			if(!isShutingdown()){
				exp.printStackTrace();
				OnMajorError(exp);
				ToolUtilities.throwException(exp);
			}
		}finally{
			// The cleanup runs on every exit path, so isConnected, getChannel and isConnecting all
			// report no session before OnClosed is called with any error.
			_connected = false;
			_channelFuture = null;
			setCurrentThread(null);
			try{
				group.shutdownGracefully().sync();
			}catch(Throwable e){}
			OnClosed(null, err);
		}

	}	

	public void send(Object msg) throws CNioConnectionException, Exception{
		assertConnected();
		// Reads the volatile field once, so a concurrent cleanup cannot null it between the check
		// and the send.
		ChannelFuture future = _channelFuture;
		if(future == null){
			throw new CNioConnectionException("Connection was lost",getUri());
		}
		try{
			CWsUtil.sendMessage(future.channel(), getCodec(), msg);
		}catch(Throwable err){
			// Failures caused by an IOException are turned into CNioConnectionException with the
			// host and port. Anything else is rethrown unchanged.
			if( ToolUtilities.isCausedBy(err, IOException.class) ){
				throw new CNioConnectionException("Failed to send message",  getHost(), getPort(), err);
			}

			ToolUtilities.throwException(err);
		}
	}
	
	
	protected void onConnected(){
		_connected  = true;
	}
	
	
	public boolean isConnected(){
		return _connected;
	}
	
	public void assertConnected() throws CNioConnectionException{
		if(!isConnected()){
			throw new CNioConnectionException("Connection was lost",getUri());
		}
	}
	
	@Override
	public void OnMajorError(Throwable err) {

	}


	@Override
	public void OnCatchError(ChannelHandlerContext ctx, Throwable cause,Object msg) {}
	
	@Override
	public void handleDecodePayloadError(ChannelHandlerContext ctx,
			CNioHeader header, Throwable cause) throws Exception {
		
	}

	@Override
	public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {}

	@Override
	public void OnClosed(ChannelHandlerContext ctx, Throwable err) {
		
	}

	/**
	 * Demonstrates the client against a local server: it starts asynchronously, polls isConnected,
	 * sends a string and an object from a pool, and then shuts down.
	 */
	public static void main(String[] args) throws Exception {

		final AtomicLong startTime = new AtomicLong();
		final AtomicLong endTime = new AtomicLong();
		
		final CWsClient client = new CWsClient("ws://127.0.0.1",8088){

			public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {
				long time = System.currentTimeMillis();
				endTime.set(time);
				System.out.println("Recieve from server : " + msg + " -- " + (time - startTime.get()) + "ms");
			};

			public void OnMajorError(Throwable err) {
				System.err.println("Major Error : " + err);
				ToolUtilities.error(err);
				System.exit(0);
			};

			public void OnCatchError(ChannelHandlerContext ctx, Throwable cause, Object msg) {
				System.err.println("Catch Error : " + cause);
				cause.printStackTrace();
			};

			public void OnClosed(io.netty.channel.ChannelHandlerContext ctx, Throwable err) {
				System.out.println("Quit");
			};

		};


		client.tryAsyncStart(10000);
		
		// Polls because asyncStart returns before the connection exists.
		while(!client.isConnected()){
			ToolUtilities.sleep(100);
		}

		startTime.set(System.currentTimeMillis());
		
		
		EThreadPool pool = new EThreadPool("Send",0, DEFAULT_WORKER,false);

		for(int i = 0; i < 1; i ++){
			final int idx  = i;
			pool.run(new CmnRunnable() {
				@Override
				public void run() {
					try {
						client.send("Client Send (" + ToolUtilities.getProcessID() + ") : " + idx);
						client.send(new HostPort().setHost("local").setPort(7777));
						
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					System.out.println("Sent to server : " + idx);
				}
			});
		}

		while(pool.isAlive()){
			ToolUtilities.sleep(100);
		}
		
		System.out.println("Send Finished");
		
		ToolUtilities.sleep(5000);
		
		client.shutdownUntil(10000);
		
		System.out.println("Shutdown client");
		
		client.send("sdf");
		
		System.exit(0);
	}


}
