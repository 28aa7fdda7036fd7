/*
 * Line sink whose defaults send standard-output lines to CmnUtil.out and error lines to
 * CmnUtil.err.
 */
package com.telrito.common.util.systemOut;

import com.telrito.ms.tool.CmnUtil;

public interface LinePrinter
{
	public default void printOut(String line)
	{
		CmnUtil.out(line);
	}
	
	public default void printErr(String line)
	{
		CmnUtil.err(line);
	}
}
