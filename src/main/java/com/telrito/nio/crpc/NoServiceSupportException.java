/*
 * Unchecked exception whose message names the missing service along with this host's name and NIO
 * port.
 */
package com.telrito.nio.crpc;

import com.telrito.common.util.ToolBasic;

public class NoServiceSupportException extends RuntimeException
{
	private static final long serialVersionUID= -1760412865121562542L;

	public NoServiceSupportException(String serviceName)
	{
		super(String.format("No supported service (%s) from server : [%s:%s]",serviceName,ToolBasic.getCurrentHostName(),CRpcServer.getNioPort()));
	}

}
