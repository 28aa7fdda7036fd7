/*
 * Base thread that reads an InputStream to its end as lines and hands each to the abstract
 * println. Lines are decoded with the charset from setCharset, or the JVM default when none is
 * set. setCharset returns this so it can be chained onto construction, and it must be called
 * before start to take effect. A read error ends the loop with a printed stack trace.
 */
package com.telrito.common.util.systemOut;

import com.telrito.common.util.ToolBasic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public abstract class StreamPrinter extends Thread
{
	Charset charset = null;
	InputStream inS;
	
	public StreamPrinter(InputStream in)
	{
		this.inS = in;
	}
	
	public StreamPrinter(String name, InputStream in)
	{
		super(name);
		this.inS = in;
	}
	
	public Charset getCharset()
	{
		return charset;
	}
	
	public StreamPrinter setCharset(Charset charset)
	{
		this.charset = charset;
		return this;
	}
	
	@Override
	public void run()
	{
		String line = null;
		var chs = getCharset() == null ? Charset.defaultCharset() : getCharset();
		var isr = new InputStreamReader(inS, chs);
		var br = new BufferedReader(isr);
		// Closing the BufferedReader also closes the wrapped input stream when the loop ends or
		// fails.
		try (br)
		{
			long pos = 0;
			while ((line = br.readLine()) != null)
			{
				println(line);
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
	}
	
	public abstract void println(String line);
}
