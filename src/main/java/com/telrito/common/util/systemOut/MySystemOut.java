/*
 * Points System.out or System.err, chosen by outName, at a MyPrintStream built on this object,
 * which writes into a rotating set of numbered files under rootDir. The constructor creates the
 * directory and opens fileName plus index 1. When the current file exceeds fileMaxLength,
 * checkFileLength moves to the next index, wrapping after maxFilesForOut back to 1, and reopens.
 * Each open truncates its file and closes the previous stream.
 */
package com.telrito.common.util.systemOut;

import java.io.File;
import java.io.FileOutputStream;

public class MySystemOut
{
	int maxFilesForOut = 10;
	long fileMaxLength = 1024 * 1024;
	FileOutputStream currentOut;
	int currentIndex = 1;
	private String currentFullName;
	boolean isEnable;
	private String rootDir;
	private String fileName;
	private String outName;
	
	public MySystemOut(int maxFilesForOut, long fileMaxLength, boolean enable, String rootDir, String fileName, String outName)
	{
		this.maxFilesForOut = maxFilesForOut;
		this.fileMaxLength = fileMaxLength;
		this.isEnable = enable;
		this.rootDir = rootDir;
		this.fileName = fileName;
		this.outName = outName;
		init();
	}
	
	private void init()
	{
		new File(rootDir + "/").mkdirs();
		setOut();
	}
	
	void checkFileLength()
	{
		// With maxFilesForOut 10, the file with index 10 growing too large wraps the index to 1,
		// so file 1 is overwritten.
		if (new File(currentFullName).length() > fileMaxLength)
		{
			currentIndex++;
			if (currentIndex > maxFilesForOut)
			{
				currentIndex = 1;
			}
			setOut();
		}
	}
	
	private void setOut()
	{
		currentFullName = rootDir + "/" + fileName + currentIndex;
		File f = new File(currentFullName);
		try
		{
			if (!f.exists())
			{
				f.createNewFile();
			}
			// The new stream is opened before the old one is closed, so a failed open leaves the
			// current stream in use.
			FileOutputStream newOut = new FileOutputStream(currentFullName);
			if (currentOut != null)
				currentOut.close();
			currentOut = newOut;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On failure the return skips installing a new print stream.
			return;
		}
		// Names match case-insensitively; an outName matching neither constant opens files but
		// replaces no system stream.
		if (outName.compareToIgnoreCase(MySystemOutMgr.systemErrName) == 0)
			System.setErr(new MyPrintStream(this));
		else if (outName.compareToIgnoreCase(MySystemOutMgr.systemOutName) == 0)
			System.setOut(new MyPrintStream(this));
	}
	
	protected void printExt(String s, boolean newLine)
	{
	}
}
