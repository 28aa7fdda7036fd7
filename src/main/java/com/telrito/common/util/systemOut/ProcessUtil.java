/*
 * Runs an external command in a working directory, blocks until it finishes, and returns its
 * combined output. The error stream is drained on a separate StreamPrinter thread while the
 * calling thread reads standard output. Both decode with the same charset, append each line plus a
 * newline to one StringBuilder under its monitor, and optionally echo it to a LinePrinter. Because
 * the two streams are read concurrently, their lines can interleave in the result. The test method
 * runs Maven goals and a startup script.
 */
package com.telrito.common.util.systemOut;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.junit.Test;

public class ProcessUtil
{
	public static String syncExecute(File dir, String cmd, String... params) throws IOException
	{
		return syncExecute(null, null, dir, cmd, params);
	}
	
	public static String syncExecute(LinePrinter printer, File dir, String cmd, String... params) throws IOException
	{
		return syncExecute(printer, null, dir, cmd, params);
	}
	
	public static String syncExecute(LinePrinter printer, Charset charSet, File dir, String cmd, String... params) throws IOException
	{
		// A null charset falls back to CmnUtil.getSystemCharset().
		if (charSet == null)
			charSet = CmnUtil.getSystemCharset();
		// The argument array is cmd followed by params; a null environment makes the child inherit
		// this process's environment.
		Process proc = Runtime.getRuntime().exec(CmnUtil.append(new String[] { cmd }, params), null, dir);
		try
		{
			StringBuilder sbRet = new StringBuilder();
			// Reading stderr on its own thread stops the child from blocking on a full error pipe
			// while stdout is being read here.
			var printErr = new StreamPrinter(proc.getErrorStream())
			{
				@Override
				public void println(String line)
				{
					if (printer != null)
						printer.printErr(line);
					synchronized (sbRet)
					{
						sbRet.append(line).append("\n");
					}
				}
			}.setCharset(charSet);
			printErr.start();
			String line = null;
			InputStreamReader isr = new InputStreamReader(proc.getInputStream(), charSet);
			BufferedReader br = new BufferedReader(isr);
			try
			{
				long pos = 0;
				while ((line = br.readLine()) != null)
				{
					if (printer != null)
						printer.printOut(line);
					synchronized (sbRet)
					{
						sbRet.append(line).append("\n");
					}
					// yield briefly every 100 lines
					if (pos++ % 100 == 0)
					{
						ToolBasic.sleep(1);
					}
				}
			}
			
			catch (IOException exp)
			{
				exp.printStackTrace();
			}
			
			catch (Throwable err)
			{
				err.printStackTrace();
			}
			finally
			{
				br.close();
			}
			// Polls every 10 ms until the process has exited and the stderr thread has finished,
			// so every error line is in sbRet before it is returned.
			while (proc.isAlive() || printErr.isAlive())
			{
				CmnUtil.sleep(10);
			}
			
			return sbRet.toString();
		}
		finally
		{
			// Kills the child if it is still running, which can happen when an exception, such as
			// one from br.close, leaves this method early.
			if (proc.isAlive())
				proc.destroyForcibly();
		}
	}
	
	@Test
	public void test() throws IOException
	{
		String mvnHome = System.getenv("MAVEN_HOME");
		CmnUtil.assertNotEmpty(mvnHome, "There isn't valid MAVEN_HOME in environment variables");
		String cmd = mvnHome + "/bin/mvn";
		if (ToolBasic.isRunningOnWindows()) cmd = mvnHome + "/bin/mvn.cmd";
		String param = "dependency:tree";
		CmnUtil.out(syncExecute(new LinePrinter()
		{
		}, new File("f:/mvn"), cmd, param));
		ToolUtilities.sleep(1);
		CmnUtil.err("---------------------------------------------------");
		CmnUtil.out(syncExecute(new LinePrinter()
		{
		}, new File("f:/mvn"), cmd, "-f", "pom.xml", "dependency:copy-dependencies"));
		CmnUtil.out(syncExecute(null, CmnUtil.UTF8, new File(ToolUtilities.getCurrentDirectory()), "DFC/bin/startup.bat"));
		CmnUtil.out(syncExecute(new File(ToolUtilities.getCurrentDirectory()), "DFC/bin/startup.bat"));
	}
}
