/*
 * Sequential TCP listener paired with the test client: it accepts one connection at a time, waits
 * up to a second for a message, and prints it with the peer socket. It then replies with the text
 * behind a fixed prefix and closes the connection before accepting the next. main reads the port
 * from the first argument and calls startListener, which never returns normally.
 */
package com.telrito.common.net;

import com.telrito.common.util.ToolUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class NetTestServer {
	
	/**
	 * Set only by startListener.
	 */
	ServerSocket _sock=null;
    public void startListener(int iport) throws UnknownHostException, IOException
    {
    	_sock=new ServerSocket(iport);
    	System.out.println("Start listen on port : "+iport);
    	while(true){
    		Socket sock=_sock.accept();
        	try{
                BufferedInputStream in=new BufferedInputStream(sock.getInputStream());
                BufferedOutputStream out=new BufferedOutputStream(sock.getOutputStream());

        		long lStartWaitTime=System.currentTimeMillis();
        		byte[] b=new byte[1024];    		
                // wait up to 1 second for the client's message
                while(true){
            		if(System.currentTimeMillis()>=lStartWaitTime+1000)break;
                	if(in.available()>0){
                    	in.read(b);
                    	String s=new String(b).trim();
                    	System.out.println("RCV : "+s+" ["+sock+"]");
                		out.write(("Server recieved : "+s).getBytes());
                		out.flush();
                		break;
                	}
                }
           }catch(Throwable err){
        	   // Failures while serving one client are printed and swallowed so the loop keeps
        	   // accepting; an exception from accept itself propagates out to main.
        	   err.printStackTrace();
           }
        	finally{
        		sock.close();
        	}
            
    	}
    }

    /**
     * @param args [port]
     */
    public static void main(String[] args) {
        try {
        	int iPort=ToolUtilities.getInteger(args[0]);
        	new NetTestServer().startListener(iPort);
        } catch (Exception exp) {
        	System.err.println("Input parameters : port");
        	exp.printStackTrace();
        }
    }

}
