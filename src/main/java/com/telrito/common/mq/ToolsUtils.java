package com.telrito.common.mq;

import java.util.concurrent.TimeUnit;

/**
 * Small helpers of the MQ classes.
 */
public final class ToolsUtils
{
	private ToolsUtils()
	{
	}

	/** Closes quietly; null is ignored. */
	public static void close(AutoCloseable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (Exception e)
		{
			// quiet close
		}
	}

	/** Minutes to milliseconds. */
	public static long minu_toMillis(long minutes)
	{
		return TimeUnit.MINUTES.toMillis(minutes);
	}
}
