package com.telrito.common.util.systemOut;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The System.out / System.err that MySystemOut installs: writes go to the owner's current file
 * while it is enabled, then the owner checks the file length (rotation) and gets printExt.
 */
public class MyPrintStream extends PrintStream
{
	private final MySystemOut owner;

	public MyPrintStream(MySystemOut owner)
	{
		super(new CurrentFileStream(owner), true);
		this.owner = owner;
	}

	@Override
	public void print(String s)
	{
		super.print(s);
		owner.printExt(s, false);
	}

	@Override
	public void println(String s)
	{
		synchronized (this)
		{
			super.print(s);
			super.println();
		}
		owner.printExt(s, true);
	}

	/** Always writes into the owner's current file, which changes on rotation. */
	private static class CurrentFileStream extends OutputStream
	{
		private final MySystemOut owner;

		CurrentFileStream(MySystemOut owner)
		{
			this.owner = owner;
		}

		@Override
		public void write(int b) throws IOException
		{
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			synchronized (owner)
			{
				if (!owner.isEnable || owner.currentOut == null)
					return;
				owner.currentOut.write(b, off, len);
				owner.checkFileLength();
			}
		}
	}
}
