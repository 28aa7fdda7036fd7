/*
 * Lazily created singleton that starts the RPC server on the configured NIO port and connects a
 * local client to prove the port is reachable before marking the service started. Any failure ends
 * the process with exit code 1.
 */
package com.telrito.nio.crpc;

import com.telrito.common.nio.CNioCodec;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;

public class NioService
{
	public static synchronized NioService getInstance()
	{
		if(_instance==null) _instance= new NioService();
		return _instance;
	}
	static NioService _instance= null;


	/**
	 * volatile so that isStarted sees the flag written by whichever thread started the service.
	 */
	volatile boolean started= false;
	CRpcServer server;
	CRpcClient client;


	public boolean isStarted()
	{
		return started;
	}
	
	
	public CRpcServer getServer()
	{
		return server;
	}


	public CRpcClient getClient()
	{
		return client;
	}
	

	public CNioCodec getCodec()
	{
		return getServer().getCodec();
	}


	/**
	 * Returns false without starting anything when the port is zero or negative, and true at once
	 * if already started.
	 */
	public boolean startNioService()
	{
		int nioPort=CRpcServer.getNioPort();
		if(nioPort<=0) return false;
		if(started) return true;
		try
		{
			if(!ToolBasic.isPortAvailable(nioPort))
				throw new Exception("NIO port is unavailable : "+nioPort);
			server= new CRpcServer(nioPort);
			server.asyncStart(2,10);
			System.out.println("Starting NIO service ... ... ");
			while(!server.isAlive()) ToolUtilities.sleep(100);
			client= CRpcServer.isConfWss()?CRpcClient.buildWss("127.0.0.1",nioPort):CRpcClient.build("127.0.0.1",nioPort);
			client.tryAsyncStart(CRpcUtil.getConnectTimeoutMs());
			// The local client must connect within the connect timeout, checked every 500 ms.
			long connectDeadline= System.currentTimeMillis()+CRpcUtil.getConnectTimeoutMs();
			while(!client.isConnected())
			{
				if(System.currentTimeMillis()>connectDeadline)
					throw new Exception("Unable to connect myself on NIO port : "+nioPort);
				System.out.println("Try connect myself on NIO port : "+nioPort);
				ToolUtilities.sleep(500);
			}
			client.shutdownUntil(60000);
			System.out.println("NIO Service Ready On : "+nioPort);
			started= true;
			return true;
		}
		catch(Exception exp)
		{
			ToolUtilities.fatal("Failed to start NIO service",exp);
			System.err.flush();
			System.exit(1);
			// Not reached after System.exit, but the method still needs a return value.
			return false;
		}
	}

}
