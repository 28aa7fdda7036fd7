package com.telrito.client.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.JTextPane;

/**
 * Redirects System.out and System.err into a text pane. The text goes to txtPanel, not to this
 * text area.
 */
public class SystemOutCapture extends JTextArea
{
	private static final long serialVersionUID = -191787859250442528L;

	// The text panel to be captured
	JTextPane txtPanel = null;

	// Save the PrintStream of System.out
	final PrintStream oldOut = System.out;

	// Save the PrintStream of System.err
	final PrintStream oldErr = System.err;

	/*
	 * 
	 * The log level would vary according to the stream.
	 */
	public class WriteTextOutputStream extends OutputStream
	{
		/**
		 * The definition of the log level
		 */
		public int getFlag()
		{
			// Standard output is logged at FLAG_OPERATE, so StreamPipe shows it in blue.
			return StreamPipe.FLAG_OPERATE;
		}

		/**
		 * The capturing function
		 * 
		 */
		public void write(byte[] b, int off, int len) throws IOException
		{
			// Each write becomes a separate StreamPipe. The bytes are decoded with the platform
			// default charset.
			StreamPipe.Log(txtPanel, new String(b, off, len), getFlag());
		}

		/**
		 * The capturing function
		 * 
		 */
		public void write(int b) throws IOException
		{
			// A single-byte write maps the byte value directly to a char, without charset
			// decoding.
			char bb = (char) b;

			StreamPipe.Log(txtPanel, "" + bb, getFlag());
		}
	}

	/*
	 * The class capture the error information.
	 * 
	 */
	public class WriteTextErrorStream extends WriteTextOutputStream
	{

		/**
		 * The definition of the log level
		 */
		public int getFlag()
		{
			// Error output is logged at FLAG_ERROR, so StreamPipe shows it in red.
			return StreamPipe.FLAG_ERROR;
		}
	}

	/**
	 * The constructor, which would specify the text panel to be captured.
	 */
	public SystemOutCapture(JTextPane txtCmp)
	{
		// The streams restored by stopCapture are the ones current when this object was
		// constructed, not when startCapture ran.
		txtPanel = txtCmp;
	}

	/**
	 * Start the capturing function.
	 */
	public void startCapture()
	{
		// Change the out stream of system
		System.setOut(new PrintStream(new WriteTextOutputStream()));
		System.setErr(new PrintStream(new WriteTextErrorStream()));
	}

	/**
	 * Stop the capturing function.
	 */
	public void stopCapture()
	{
		// Restore the orignial out sream of system
		System.setOut(oldOut);
		System.setErr(oldErr);
	}

	/**
	 * Clear all the log.
	 */
	public void clear()
	{
		// Empties the pane whether or not capture is running.
		txtPanel.setText("");
	}
}
