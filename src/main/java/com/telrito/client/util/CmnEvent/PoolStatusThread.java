/*
 * Prints TestCmnThreadPool's pool status once a second, with no end.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.ToolUtilities;

final class PoolStatusThread extends Thread
{
	public void run()
	{
		while(true)
		{
			TestCmnThreadPool.printPoolStatus();
			ToolUtilities.sleep(1000);
		}
	}
}
