package com.telrito.common.mq;

import java.util.concurrent.TimeUnit;

import com.telrito.common.util.Utils;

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
		Utils.close(c);
	}

	/** Minutes to milliseconds. */
	public static long minu_toMillis(long minutes)
	{
		return TimeUnit.MINUTES.toMillis(minutes);
	}
}
