/*
 * Sets up rotating file capture for both standard streams: init creates one MySystemOut per stream
 * in dirName, each with ten files of 1 MiB. main is a demo with 1 KiB files that, 1000 times at
 * 100 ms intervals, prints a line and a stack trace, so files rotate quickly.
 */
package com.telrito.common.util.systemOut;

public class MySystemOutMgr
{
	public static final String systemErrFileName = "systemErr";
	public static final String systemOutFileName = "systemOut";
	public static final String systemErrName = "systemErr";
	public static final String systemOutName = "systemOut";
	
	public static void init(String dirName)
	{
		new MySystemOut(10, 1024 * 1024, true, dirName, systemErrFileName, systemErrName);
		new MySystemOut(10, 1024 * 1024, true, dirName, systemOutFileName, systemOutName);
	}
	
	public static void main(String ar[])
	{
		String dirName = "CKCKCK_test_systemout";
		new MySystemOut(10, 1024, true, dirName, systemOutFileName, systemOutName);
		new MySystemOut(10, 1024, true, dirName, systemErrFileName, systemErrName);
		int i = 1000;
		int k = 0;
		Object o = null;
		while (k < i)
		{
			System.out.println("I am out put index:" + k);
			try
			{
				// o is null, so this throws NullPointerException and its stack trace goes to
				// System.err.
				o.toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			k++;
		}
	}
}
