/*
 * Checked exception for a lost or failed connection that keeps the remote host and port and
 * appends them to the message, e.g. "Connection was lost : host:port". The URI form takes both
 * from the URI, where an absent port gives -1.
 */
package com.telrito.common.nio;

import java.net.URI;

public class CNioConnectionException extends Exception{

	private static final long serialVersionUID=2955432160706377960L;

	String host;
	int port;

	public CNioConnectionException(String host,int port){
		super("Nio connection was lost : "+host+":"+port);
		this.host=host;
		this.port=port;
	}

	public CNioConnectionException(String message,String host,int port){
		super(message+" : "+host+":"+port);
		this.host=host;
		this.port=port;
	}

	public CNioConnectionException(String message,String host,int port,Throwable cause){
		super(message+" : "+host+":"+port,cause);
		this.host=host;
		this.port=port;
	}

	public CNioConnectionException(String message,URI uri){
		super(message+" ("+uri+")");
		host=uri.getHost();
		port=uri.getPort();
	}

	public String getHost(){
		return host;
	}

	public void setHost(String host){
		this.host=host;
	}

	public int getPort(){
		return port;
	}

	public void setPort(int port){
		this.port=port;
	}

}
