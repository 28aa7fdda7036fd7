/*
 * Command-line probe that opens TCP connections to a host and port, sends a greeting carrying the
 * local host name, and prints any reply with timings. main parses the arguments and calls one of
 * the two sayHello overloads five times, half a second apart. Each overload connects, reports the
 * connect time, and hands the socket to sayHelloAndClose, which owns it from then on and closes it
 * in its finally block.
 */
package com.telrito.common.net;

import com.telrito.common.util.ToolUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class NetTestClient {
	
    public static void sayHello(String ip,int iport) throws UnknownHostException, IOException
    {
    	long lStartTime=System.currentTimeMillis();
        Socket sock=new Socket(ip,iport);
    	System.out.println("Connect OK : "+sock+" ("+(System.currentTimeMillis()-lStartTime)+"ms)");
    	sayHelloAndClose(sock);
    	
    }

    public static void sayHello(String ip,int iport,int ilocalPort) throws UnknownHostException, IOException
    {
    	long lStartTime=System.currentTimeMillis();
        // Binds the local end to the given port on any local address, so the system picks the
        // interface that reaches the destination.
        Socket sock=new Socket(ip,iport,(InetAddress)null,ilocalPort);
    	System.out.println("Connect OK : "+sock+" ("+(System.currentTimeMillis()-lStartTime)+"ms)");
    	sayHelloAndClose(sock);
    	
    }

    public static void sayHelloAndClose(Socket sock) throws IOException {
    	// The time printed at the end covers the send, the wait and the close, not the connect
    	// already reported by the caller.
    	long lStartTime=System.currentTimeMillis();
    	try{
            BufferedOutputStream out=new BufferedOutputStream(sock.getOutputStream());
            BufferedInputStream in=new BufferedInputStream(sock.getInputStream());
            out.write(("This is client : "+ToolUtilities.getCurrentHostName()).getBytes());
            out.flush();
    		long lStartWaitTime=System.currentTimeMillis();
    		byte[] b=new byte[1024];    		
            // wait up to 5 seconds for the server's reply
            while(true){
        		// The deadline counts from after the flush, and available() is polled without
        		// blocking, so read is reached only once bytes are buffered and the wait cannot
        		// run past five seconds.
        		if(System.currentTimeMillis()>=lStartWaitTime+5000)break;
            	if(in.available()>0){
                	in.read(b);
                	// trim also drops the zero bytes left in the unused part of the buffer: a
                	// 30-byte reply leaves 994 zeros that would otherwise be printed.
                	String s=new String(b).trim();
                	System.out.print("RCV : "+s);
            		break;
            	}
            }

    	}
    	finally
    	{
    		sock.close();
    	}
    	
    	long lEndTime=System.currentTimeMillis();
    	System.out.println("("+(lEndTime-lStartTime)+"ms)");
	}

	/**
     * @param args [IP] [port]
     */
    public static void main(String[] args) {
        try {
        	// A missing first or second argument throws ArrayIndexOutOfBoundsException, which
        	// lands in the catch below and prints the usage line.
        	String ip=ToolUtilities.getString(args[0],"");
        	int iPort=ToolUtilities.getInteger(args[1]);
        	// Zero or any negative value selects the overload that lets the system choose the
        	// local port.
        	int iLocalPort=0;
        	if(args.length>2){
        		iLocalPort=ToolUtilities.getInteger(args[2], 0);
        	}

        	// The catch sits outside the loop, so an exception in any round ends all remaining
        	// rounds.
        	for(int i=0;i<5;i++){
            	if(iLocalPort<=0)
                    sayHello(ip,iPort);
            	else
                    sayHello(ip,iPort,iLocalPort);
            	ToolUtilities.sleep(500L);
            }
        } catch (Exception exp) {
        	System.err.println("Input parameters : [Dest IP] [Dest Port] ([Local Port])");
        	exp.printStackTrace();
        }
    }

}
