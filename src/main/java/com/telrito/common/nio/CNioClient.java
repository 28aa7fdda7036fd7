/*
 * Connects to a fixed host and port with Netty on a dedicated thread and passes traffic and errors
 * to overridable callbacks. asyncStart interrupts any earlier connection thread and spawns one
 * that runs startBlock. startBlock records itself as the current thread under a lock, connects,
 * sets the connected flag and blocks until the channel closes. send works only while that flag is
 * set. Shutdown interrupts the recorded thread, and the shutting-down flag keeps the resulting
 * error away from OnMajorError.
 */
package com.telrito.common.nio;

import com.telrito.client.util.CmnEvent.CmnRunnable;
import com.telrito.client.util.CmnEvent.EThreadPool;
import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class CNioClient implements CNioOwnerIntf{

	public static final int DEFAULT_WORKER=1;

	public static final String LOG="CNIO Client";

	protected final String _host;
	protected final int _port;

	protected CNioCodec _codec;

	/**
	 * Guards _servThread, which the connection thread sets and clears through setCurrentThread
	 * while other threads read or interrupt it.
	 */
	ReentrantLock _lockThread=new ReentrantLock();
	private Thread _servThread=null;
	private ChannelFuture _channelFuture;
	/**
	 * Volatile so threads calling send see the state written by the connection thread.
	 */
	private volatile boolean _connected=false;

	public CNioClient(String host,int port){
		_host=host;
		_port=port;
		initCodec();
	}

	public ChannelFuture getChannelFuture(){
		return _channelFuture;
	}
	
	public Channel getChannel(){
		return _channelFuture==null?null:_channelFuture.channel();
	}

	protected void initCodec(){
		setCodec(new CNioCodec(this));
	}

	public CNioCodec getCodec(){
		return _codec;
	}

	public void setCodec(CNioCodec codec){
		_codec=codec;
	}

	public String getHost(){
		return _host;
	}

	public int getPort(){
		return _port;
	}
	
	/**
	 * Gives -1 when there is no channel future, that is before connect completes or after
	 * startBlock has ended.
	 */
	public int getLocalPort(){
		return getChannel()==null?-1:CmnUtil.getInetPort(getChannel().localAddress());
	}

	public void asyncStart(){
		asyncStart(DEFAULT_WORKER);
	}

	/**
	 * Does nothing while a connection thread is alive, unlike asyncStart, which would interrupt
	 * it.
	 */
	public void tryAsyncStart(){
		if(isConnecting()) return;
		asyncStart(DEFAULT_WORKER);
	}

	/**
	 * True from when startBlock records its thread until its finally clears it, so this covers
	 * both connecting and connected phases.
	 */
	public boolean isConnecting(){
		_lockThread.lock();
		try{
			return _servThread!=null&&_servThread.isAlive();
		}finally{
			_lockThread.unlock();
		}
	}

	protected void checkAndStopThread(){
		_lockThread.lock();
		try{
			if(_servThread!=null){
				_servThread.interrupt();
				_servThread=null;
			}
		}finally{
			_lockThread.unlock();
		}
	}

	/**
	 * recStack captures the requester's stack now, so a failure logged from the new thread shows
	 * where the start was asked for. The old thread is interrupted first, and because startBlock
	 * is synchronized the new thread waits until the old call has finished.
	 */
	public void asyncStart(final int worker){
		final Exception recStack=new Exception();
		checkAndStopThread();
		new Thread("CRPC Connection - "+_host+":"+_port){
			public void run(){
				try{
					startBlock(worker);
				}catch(Throwable exp){					
					ToolUtilities.error(LOG,"Failed to connect NIO : "+getHost()+":"+getPort()+"\n--------------- Source Stack ----------------\n"+ToolUtilities.getExceptionStatck(recStack),exp);
					return;
				}
			}
		}.start();
	}

	/**
	 * Returns true only when no thread is recorded or the interrupted thread is already dead; a
	 * thread still unwinding gives false, so callers poll.
	 */
	public boolean shutdown(){
		_lockThread.lock();
		try{
			if(_servThread==null) return true;
			if(_servThread.isAlive()) _servThread.interrupt();
			return !_servThread.isAlive();
		}finally{
			_lockThread.unlock();
		}
	}

	volatile boolean _shutingDown=false;

	/**
	 * Busy-polls shutdown() and throws TimeoutException once second*1000 ms have passed, e.g. 10
	 * gives 10000 ms. The flag stays set for the whole wait and is cleared even on timeout.
	 */
	public void shutdownUntil(int second) throws TimeoutException{
		_shutingDown=true;
		try{
			long time=System.currentTimeMillis();
			do{
				if(System.currentTimeMillis()-time>=second*1000) throw new TimeoutException("Timed out to shutdown rpc server");
				;
			}while(!shutdown());
		}finally{
			_shutingDown=false;
		}
	}

	protected boolean isShutingdown(){
		return _shutingDown;
	}

	protected void setCurrentThread(Thread thrd){
		_lockThread.lock();
		try{
			_servThread=thrd;
		}finally{
			_lockThread.unlock();
		}
	}

	/**
	 * Each call makes its own event loop group with the given worker count and always shuts it
	 * down in finally. Closing the channel or interrupting this thread releases
	 * closeFuture().sync().
	 */
	public synchronized void startBlock(int worker) throws Exception{
		Throwable err=null;
		EventLoopGroup group=new NioEventLoopGroup(worker);
		setCurrentThread(Thread.currentThread());
		try{
			Bootstrap b=new Bootstrap();
			b.group(group).channel(NioSocketChannel.class).remoteAddress(new InetSocketAddress(_host,_port)).handler(new ChannelInitializer<SocketChannel>(){
				@Override
				protected void initChannel(SocketChannel socketChannel) throws Exception{
					// Outbound writes go through the encoder, and inbound bytes are decoded before
					// the handler sees them as objects.
					socketChannel.pipeline().addLast(_codec.newEncoder(),_codec.newDecoder(),
							new EchoClientHandler());
				}
			});
			_channelFuture=b.connect().sync();
			_connected=true;
			_channelFuture.channel().closeFuture().sync();
		}catch(Throwable exp){
			// Outside a shutdownUntil wait, the failure goes to OnMajorError and is rethrown to
			// asyncStart's thread, which logs it.
			err=exp;
			if(!isShutingdown()){
				OnMajorError(exp);
				ToolUtilities.throwException(exp);
			}
		}finally{
			// State is reset before OnClosed, so the callback sees the client as disconnected. It
			// receives a null context and the failure, or null after a normal close.
			_connected=false;
			_channelFuture=null;
			setCurrentThread(null);
			try{
				group.shutdownGracefully().sync();
			}catch(Throwable ine){
			}
			OnClosed(null,err);
		}
	}

	public class EchoClientHandler extends SimpleChannelInboundHandler<Object>{
		@Override
		protected void channelRead0(ChannelHandlerContext channelHandlerContext,Object msg) throws Exception{
			OnRecieveMessage(channelHandlerContext,msg);
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception{
		}

		/**
		 * Reports the error, then closes the channel, which ends startBlock's wait and the
		 * connection thread.
		 */
		@Override
		public void exceptionCaught(ChannelHandlerContext ctx,Throwable cause) throws Exception{
			OnCatchError(ctx,cause,null);
			ctx.close();
		}
	}

	/**
	 * Throws CNioConnectionException when not connected, or when the write failure has an
	 * IOException in its cause chain; other failures are rethrown unchanged.
	 */
	public void send(Object o) throws CNioConnectionException,Exception{
		assertConnected();
		try{
			CWsUtil.writeAndFlush(_channelFuture,o);
		}catch(Throwable err){
			if(ToolUtilities.isCausedBy(err,IOException.class)) throw new CNioConnectionException("Failed to send message",getHost(),getPort(),err);
			ToolUtilities.throwException(err);
		}
	}

	public boolean isConnected(){
		return _connected;
	}

	public void assertConnected() throws CNioConnectionException{
		if(!isConnected()) throw new CNioConnectionException("Connection was lost",getHost(),getPort());
	}

	//--------------------------------------------------------------- NIO Call Back ----------------------------------------------------------//

	@Override
	public void OnMajorError(Throwable err){
	}

	@Override
	public void OnCatchError(ChannelHandlerContext ctx,Throwable cause,Object msg){

	}

	@Override
	public void OnRecieveMessage(ChannelHandlerContext ctx,Object msg){

	}

	@Override
	public void OnClosed(ChannelHandlerContext ctx,Throwable err){
	}

	/**
	 * Demo that connects to a local port and sends one message from a pool thread. It then waits
	 * until the connection drops and calls shutdownUntil.
	 */
	public static void main(String[] args) throws Exception{
		final AtomicLong startTime=new AtomicLong();
		final AtomicLong endTime=new AtomicLong();

		final CNioClient client=new CNioClient("127.0.0.1",8088){
			public void OnRecieveMessage(ChannelHandlerContext ctx,Object msg){
				long time=System.currentTimeMillis();
				endTime.set(time);
				System.out.println("Recieve from server : "+msg+" -- "+(time-startTime.get())+"ms");
			};

			public void OnMajorError(Throwable err){
				System.err.println("Major Error : "+err);
				ToolUtilities.error(err);
				System.exit(0);
			};

			public void OnCatchError(ChannelHandlerContext ctx,Throwable cause,Object msg){
				System.err.println("Catch Error : "+cause);
				cause.printStackTrace();
			};

			@Override
			public void OnClosed(ChannelHandlerContext ctx, Throwable err){
				System.out.println("Quit");
			};
		};

		client.tryAsyncStart();
		while(!client.isConnected()){
			ToolUtilities.sleep(100);
		}

		startTime.set(System.currentTimeMillis());
		EThreadPool pool=new EThreadPool("Send",0,DEFAULT_WORKER,false);
		for(int i=0;i<1;i++){
			final int idx=i;
			pool.run(new CmnRunnable(){
				public void run(){
					try{
						client.send("Client Send ("+ToolUtilities.getProcessID()+") : "+idx);
					}catch(Exception exp){
						exp.printStackTrace();
					}
					System.out.println("Sent to server : "+idx);
				};
			});
		}
		while(pool.isAlive()){
			ToolUtilities.sleep(100);
		}
		System.out.println("Send Finished");

		while(client.isConnected()){
			ToolUtilities.sleep(1000);
		}
		ToolUtilities.sleep(5000);

		client.shutdownUntil(10000);
		System.out.println("Shutdown client");

		client.send("sdf");
		System.exit(0);
	}
}
