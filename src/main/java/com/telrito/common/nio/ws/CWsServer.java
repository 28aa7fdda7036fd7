/*
 * Runs a Netty WebSocket server on one port, optionally behind TLS, and hands its lifecycle and
 * message events to overridable callbacks. startBlock builds each connection's pipeline (optional
 * TLS with its error handler, HTTP codec, handshake aggregator, then CWsServerHandler given this
 * server) and blocks until the listening channel closes; asyncStart runs the same call on a new
 * thread. The serving thread, bound channel future and alive flag are shared state set by
 * startBlock and reset in its finally block, which also fires OnClosed. setEnableWss must come
 * before starting, since the TLS context is built once at the top of startBlock.
 */
package com.telrito.common.nio.ws;

import com.telrito.common.nio.CNioCodec;
import com.telrito.common.nio.CNioHeader;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcOwnerIntf;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.ssl.NotSslRecordException;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.util.AttributeKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 *
 * 标准 WebSocket 服务器实现 
 * 二进制消息 Binary 帧, 对应 BinaryWebSocketFrame 类型帧和子帧
 * 支持大文件上传
 * 本实现不向通道追加扩展
 *
 */
public class CWsServer implements CRpcOwnerIntf{
	public static final String LOG = "CNIO Server";
	private int _port = 8888; 
	/**
	 * Codec that replies are serialised with (see the demo's use of CWsUtil.sendMessage); the
	 * constructor fills it through initCodec, which subclasses may override.
	 */
	protected CNioCodec    _codec;
	/**
	 * Thread blocked in startBlock; startBlock sets it, clearRuntime clears it, and shutdown
	 * interrupts it.
	 */
	protected Thread _servThread = null;
	protected ChannelFuture _channelFuture;
	/**
	 * Volatile because the serving thread writes it while other threads poll isAlive; true only
	 * between a successful bind and the end of startBlock.
	 */
	private volatile boolean _alive = false;
	protected boolean   wssEnable = false;
	protected File  sslCrtFile = null;
	protected File  sslKeyFile = null;
	/**
	 * Default thread counts for the accepting (boss) and I/O (worker) event loop groups.
	 */
	public static final int DEFAULT_BOSS = 1;
	public static final int DEFAULT_WORKER = 2;
	
	
	public CWsServer(int port){
		_port = port;
		this.initCodec();
	}
	protected void initCodec() {
		_codec = new CNioCodec(this);
	}
	
	public CNioCodec getCodec() {
		return _codec;
	}

	public void setCodec(CNioCodec codec) {
		this._codec = codec;
	}
	

	public boolean isWssEnable() {
		return wssEnable;
	}

	/** 设置需要开启 wss 通道 */
	public void setEnableWss(File crtFile, File keyFile){
		// Both files must exist before TLS is switched on; the separate setters below skip this
		// check and leave wssEnable unchanged.
		CmnUtil.assertTrue(crtFile.exists());
		CmnUtil.assertTrue(keyFile.exists());
		
		this.wssEnable = true;
		this.sslCrtFile = crtFile;
		this.sslKeyFile = keyFile;
	}
	
	public File getSslCrtFile() {
		return sslCrtFile;
	}

	public void setSslCrtFile(File sslCrtFile) {
		this.sslCrtFile = sslCrtFile;
	}

	public File getSslKeyFile() {
		return sslKeyFile;
	}

	public void setSslKeyFile(File sslKeyFile) {
		this.sslKeyFile = sslKeyFile;
	}

	public void asyncStart () throws Exception{
		asyncStart(DEFAULT_BOSS, DEFAULT_WORKER);
	}
	
	/** 在新的工作线程异步运行 RPC server */
	public synchronized void asyncStart(final int boss, final int worker){
		// A previous serving thread is interrupted and forgotten; the new thread records itself in
		// _servThread once startBlock begins.
		if(_servThread != null){
			_servThread.interrupt();
			_servThread = null;
		}
		new Thread("CRPC Server Thread On Port : " + _port){
			public void run() {
				try {
					startBlock(boss, worker); 
				} catch (Exception exp) {
					// Failures from startBlock end here after its own callbacks have run, and go
					// to ToolUtilities.error instead of propagating out of the thread.
					ToolUtilities.error(LOG, exp);
				}
			};
		}.start();
	}
	
	public boolean shutdown(){
		Thread thread = _servThread; // clearRuntime may null the field meanwhile
		if(thread == null){
			return true;
		}
		// Interrupting the thread waiting in sync() makes that wait throw InterruptedException, so
		// startBlock leaves through its catch and finally blocks.
		if(thread.isAlive()){
			thread.interrupt();
		}
		// Right after an interrupt this is usually still false while the thread unwinds, so
		// callers poll, as shutdownUntil does.
		return !thread.isAlive();
	}
	
	protected synchronized void clearRuntime(){
		_servThread = null;
		_channelFuture = null;
	}
	
	/**
	 * Calls shutdown repeatedly with no pause until it reports true or the limit passes; second is
	 * in seconds, so 5 gives 5000 ms.
	 */
	public void shutdownUntil(int second)throws TimeoutException{
		long time = System.currentTimeMillis();
		while(System.currentTimeMillis() - time < (second * 1000)){
			if(shutdown()){
				return;
			}
		}
		throw new TimeoutException("Timed out to shutdown rpc server");
	}
	
	/** 阻塞运行 RPC server */
	public void startBlock()throws Exception{
		startBlock(DEFAULT_BOSS, DEFAULT_WORKER);
	}

	/**
	 * Null means wss is off, which startBlock reads as plain ws; the certificate and key files are
	 * read each time this runs.
	 */
	public SslContext buildSslContext() throws SSLException{
		if(this.isWssEnable()){
		 	return SslContextBuilder.forServer(sslCrtFile, sslKeyFile).build();
		}
		return null;
	}
	
	public void startBlock(int boss, int worker) throws Exception{
		Throwable err = null;
		// Recorded so shutdown can interrupt this thread; under asyncStart it is the newly started
		// thread.
		_servThread = Thread.currentThread();
		final SslContext sslContext  = this.buildSslContext();
		
		// Boss threads accept connections at maximum priority; workers use Netty's default thread
		// factory.
		NioEventLoopGroup bossGroup = new NioEventLoopGroup(boss, new ThreadFactory() {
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
		             public void initChannel(SocketChannel ch) throws Exception { 
		             	// TLS goes first so every later handler sees decrypted bytes, and the
		             	// exception handler sits right after it to receive handshake and record
		             	// errors.
		             	if (sslContext != null) {
		             		ch.pipeline().addLast("ssl", sslContext.newHandler(ch.alloc()));
		                    ch.pipeline().addLast("ssl-exception-handler", new SslExceptionHandler());
		           		}
		                 ch.pipeline().addLast("http-codec", new HttpServerCodec()); 
		                 // Joins the HTTP upgrade request into one message for the WebSocket
		                 // handler, with a limit of 327680 bytes.
		                 ch.pipeline().addLast("aggregator", new HttpObjectAggregator(CWsUtil.MAX_HTTP_HANDSHAKE_FRAME)); 
		                 ch.pipeline().addLast("handler", new CWsServerHandler(CWsServer.this)); 
		             }
		         })
		     	.option(ChannelOption.SO_BACKLOG, 128)          
		     	.childOption(ChannelOption.SO_KEEPALIVE, true); 
	     	
	     	 // sync blocks until the port is bound and throws if binding fails, so _alive turns
	     	 // true only for a bound server.
	     	 _channelFuture = b.bind(_port).sync();
	     	 this._alive = true;
	         // Blocks until the listening channel closes or the wait is interrupted.
	         _channelFuture.channel().closeFuture().sync();
		} catch (Throwable exp) { 
			err = exp;
			// OnMajorError runs on this serving thread before the error is handed to
			// ToolUtilities.throwException.
			OnMajorError(exp);
			ToolUtilities.throwException(exp);
		} finally{
			// Runs after both a clean close and a failure; OnClosed gets a null context because
			// the event concerns the whole server, and err stays null after a clean close.
			this._alive = false;
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
			clearRuntime();
			OnClosed(null, err);
		}
	}
	
	public boolean isAlive() {
		return _alive;
	}
	
	/**
	 * 当服务器中出现无法恢复的错误时触发的回调事件
	 * 该方法为 CRPC Runtime 线程回调函数
	 * @param err 错误
	 */
    public void OnMajorError(Throwable err){};
	
    /** 当进行远程过程调用过程中发生异常的时候触发 */
    public void OnCatchError(ChannelHandlerContext ctx, Throwable cause, Object session){};
    
    
    /**
     * Empty defaults for the CRpcOwnerIntf callbacks; subclasses override them to handle decode
     * failures and incoming messages.
     */
    @Override
    public void handleDecodePayloadError(ChannelHandlerContext ctx, CNioHeader header, Throwable cause) throws Exception{};
    
    @Override
    public void OnRecieveMessage(ChannelHandlerContext ctx, Object obj){};
    
	/**
	 * Called once per startBlock run, from its finally block.
	 */
	public void OnClosed(ChannelHandlerContext ctx, Throwable err){};
    
	
    public static void main(String[] args) throws Exception {
    	// Demo server on port 8088 that echoes each received object through CWsUtil.sendMessage
    	// with its own codec and ends the process on a major error.
    	CWsServer srv = new CWsServer(8088){
    		public void OnMajorError(Throwable err) {
    			System.err.println("Major Error : " + err);
    			ToolUtilities.fatal(LOG, err);
    			System.exit(0);
    		};
    		public void OnCatchError(ChannelHandlerContext ctx, Throwable cause, Object session) {
    			ToolUtilities.error("Remote IO Exception : " + ctx.channel().remoteAddress(), cause);
    		}
    		
    		public void OnRecieveMessage(ChannelHandlerContext ctx, Object msg) {
    			System.out.println("Srv Recieved : " + msg);
    			System.out.println("Send Back");
    			try {
    				CWsUtil.sendMessage(ctx.channel(), this.getCodec(), msg);
				} catch (Exception exp) {
					exp.printStackTrace();
				}
    		};

    		public void OnClosed(ChannelHandlerContext ctx, Throwable err) {
    			System.err.println("Quit");
    			System.out.println(err);
    		}
    	};

    	srv.asyncStart();
    	
    	while(srv.isAlive()) {
    		ToolUtilities.sleep(100);
    	}
    }
    
    
    /**
     * 当握手过程发生失败的时候，打印调试日志
     */
	public static class SslExceptionHandler extends ChannelInboundHandlerAdapter {
	    /**
	     * Marks a channel whose SSL error has already been answered, so it gets at most one error
	     * response.
	     */
	    private static final AttributeKey<Boolean> SSL_ERROR_OCCURRED = AttributeKey.valueOf("SSL_ERROR_OCCURRED");
		
	    @Override
	    public void exceptionCaught(io.netty.channel.ChannelHandlerContext ctx, Throwable cause) throws Exception {
	        // Later exceptions on an already answered channel pass on to the next handler
	        // unchanged.
	        if(ctx.channel().attr(SSL_ERROR_OCCURRED).get() != null){
	        	super.exceptionCaught(ctx, cause);
	        	return;
	        }
	       
	        // These defaults cover any unrecognised exception: a generic text with status 500.
	        String errorDetail = "SSL/TLS Handshake Failed";
	        HttpResponseStatus status = HttpResponseStatus.INTERNAL_SERVER_ERROR;

	        // Recognised SSL failures get status 400 and a specific text; for example an
	        // SSLHandshakeException whose message contains certificate_unknown gets the
	        // certificate verification text.
	        if (cause instanceof NotSslRecordException) {
	            errorDetail = "Invalid SSL/TLS record: The client may be attempting a plaintext (ws://) connection to a secure (wss://) port.";
	            status = HttpResponseStatus.BAD_REQUEST;  
	        } else if (cause instanceof SSLHandshakeException) {
	            String message = cause.getMessage();
	            if (message != null && message.contains("WRONG_VERSION_NUMBER")) {
	                errorDetail = "SSL Protocol Error: Wrong version number. The client might be using an unsupported SSL/TLS version.";
	            } else if (message != null && message.contains("certificate_unknown")) {
	                errorDetail = "SSL Handshake Failure: Certificate verification failed.";
	            } else {
	                errorDetail = "SSL Handshake Failure: " + cause.getMessage();
	            }
	            status = HttpResponseStatus.BAD_REQUEST; 
	        }
	        // 处理其他 SSL 相关的解码错误
	        else if (cause instanceof DecoderException && cause.getCause() instanceof SSLException) {
	            errorDetail = "SSL Decoding Error: " + cause.getCause().getMessage();
	            status = HttpResponseStatus.BAD_REQUEST;
	        }

	        ToolUtilities.warnAndError(LOG, "SSL Error from " + ctx.channel().remoteAddress() + " : " + errorDetail);

	        // The text becomes the UTF-8 body of a plain HTTP/1.1 response.
	        DefaultFullHttpResponse response = new DefaultFullHttpResponse(
	                HttpVersion.HTTP_1_1,
	                status,
	                ctx.alloc().buffer().writeBytes(errorDetail.getBytes(StandardCharsets.UTF_8))
	        );
	        
	        // 尝试以 HTTP 方式响应客户端，但由于 SSL 引起的错误，可能无法到达客户端
	        response.headers().set("Content-Type", "text/plain; charset=utf-8");
	        // Tells the client the connection ends after this response.
	        response.headers().set("Connection", "close");
	        
	        // 写入响应并关闭连接
	        ctx.channel().attr(SSL_ERROR_OCCURRED).set(true);
	        // The flag is set before writing so errors raised while sending this response are
	        // passed along rather than answered again; the close runs once the write completes,
	        // whether it succeeded or not.
	        ctx.writeAndFlush(response).addListener(future -> {
	            ctx.close();
	        });
	    }
	}
}
