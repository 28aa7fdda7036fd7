/*
 * Runs a command and blocks until it finishes, like ProcessUtil, but drains standard output and
 * error each on its own StreamPrinter thread with the default charset and no printer callback.
 * Both threads append lines to one shared StringBuilder under its monitor, so lines of the two
 * streams may interleave. The caller polls every 10 ms and returns the buffer once the process and
 * both readers are done.
 */
package com.telrito.common.util.systemOut;

import com.telrito.common.util.ToolBasic;
import com.telrito.ms.tool.CmnUtil;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class ProcessUtil2
{
	public static String syncExecute(File dir, String cmd, String... params) throws IOException
	{
		StringBuilder sbRet = new StringBuilder();
		Process proc = Runtime.getRuntime().exec(CmnUtil.append(new String[] { cmd }, params), null, dir);
		// No setCharset call, so StreamPrinter decodes with Charset.defaultCharset().
		var err = new StreamPrinter(proc.getErrorStream())
		{
			@Override
			public void println(String line)
			{
				synchronized (sbRet)
				{
					sbRet.append(line).append("\n");
				}
			}
		};
		err.start();
		var out = new StreamPrinter(proc.getInputStream())
		{
			@Override
			public void println(String line)
			{
				synchronized (sbRet)
				{
					sbRet.append(line).append("\n");
				}
			}
		};
		out.start();
		// The reader threads are checked as well as the process, since they can still be consuming
		// buffered output after the process exits.
		while (proc.isAlive() || out.isAlive() || err.isAlive())
		{
			CmnUtil.sleep(10);
		}
		return sbRet.toString();
	}
	
	@Test
	public void test() throws IOException
	{
		String mvnHome = System.getenv("MAVEN_HOME");
		CmnUtil.assertNotEmpty(mvnHome, "There isn't valid MAVEN_HOME in environment variables");
		String cmd = mvnHome + "/bin/mvn";
		if (ToolBasic.isRunningOnWindows()) cmd = mvnHome + "/bin/mvn.cmd";
		String param = "dependency:tree";
		CmnUtil.out(syncExecute(new File("f:/mvn"), cmd, param));
		CmnUtil.err("---------------------------------------------------");
		CmnUtil.out(syncExecute(new File("f:/mvn"), cmd, "-f", "pom.xml", "dependency:copy-dependencies"));
	}
	
}
