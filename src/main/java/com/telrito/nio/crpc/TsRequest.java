/*
 * RPC request carrying two optional flags, call tracing and compressed exception stacks, that
 * reports its class name as its service name.
 */
package com.telrito.nio.crpc;

import com.telrito.ms.tool.CmnUtil;

public class TsRequest extends CRpcRequest
{
	Boolean trackEnable;        //enables call-chain analysis when invoking tiny.method
	Boolean compressExceptionStack;//compress the exception stack info.
	private static final long serialVersionUID= 8811999366886277406L;


	public TsRequest()
	{
	}


	public TsRequest(String className,String funcName,Object... params)
	{
		super(className,funcName,params);
	}


	public Boolean getTrackEnable()
	{
		return trackEnable;
	}


	public void setTrackEnable(Boolean trackEnable)
	{
		this.trackEnable= trackEnable;
	}


	/**
	 * A null flag counts as disabled.
	 */
	public boolean isTrackEnable()
	{
		return trackEnable!=null&&trackEnable;
	}


	/**
	 * A null flag counts as false.
	 */
	public boolean isCompressExceptionStack()
	{
		return CmnUtil.getBoolean(compressExceptionStack,false);
	}


	public void setCompressExceptionStack(Boolean compressExceptionStack)
	{
		this.compressExceptionStack= compressExceptionStack;
	}


	public String getServiceName()
	{
		return getClassName();
	}

}
