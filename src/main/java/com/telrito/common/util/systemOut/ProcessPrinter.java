/*
 * Thread that reads one stream of a Process line by line (the error stream if printErr, otherwise
 * standard output) and passes each line to the subclass's println, calling ToolUtilities.sleep(1)
 * after each. When the stream ends it waits for the process to exit and then calls onQuitProcess.
 */
package com.telrito.common.util.systemOut;

import com.telrito.common.util.ToolUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class ProcessPrinter extends Thread
{
	Process proc;
	boolean printErr = false;
	
	public ProcessPrinter(String name, Process proc, boolean printErr)
	{
		super(name);
		this.proc = proc;
		this.printErr = printErr;
	}
	
	@Override
	public void run()
	{
		String line = null;
		// No charset is given, so lines are decoded with the platform default.
		var isr = new InputStreamReader(printErr ? proc.getErrorStream() : proc.getInputStream());
		var br = new BufferedReader(isr);
		try
		{
			while ((line = br.readLine()) != null)
			{
				println(line);
				ToolUtilities.sleep(1);
			}
		}
		
		catch (IOException exp)
		{
			exp.printStackTrace();
		}
		// Called once the process has exited after its stream ends.
		try
		{
			proc.waitFor();
		}
		catch (InterruptedException exp)
		{
			// Restores the interrupt flag and returns without calling onQuitProcess.
			Thread.currentThread().interrupt();
			return;
		}
		onQuitProcess();
	}
	
	public void onQuitProcess()
	{
	};
	
	public abstract void println(String line);
}
