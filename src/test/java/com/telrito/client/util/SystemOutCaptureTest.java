/*
 * SystemOutCapture, between startCapture and stopCapture, redirects System.out and System.err into
 * a JTextPane, with out in blue and err in red; clear empties the pane.
 */
package com.telrito.client.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

public class SystemOutCaptureTest
{
	@Test
	public void capturesOutAndErrIntoThePaneInTheirColours() throws Exception
	{
		JTextPane pane = new JTextPane();
		SystemOutCapture capture = new SystemOutCapture(pane);
		capture.startCapture();
		try
		{
			System.out.print("out ");
			System.err.print("err");
		} finally
		{
			// In finally, so the streams are restored even if printing fails.
			capture.stopCapture();
		}
		// Waits for pane updates still queued on the event thread.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
		assertEquals("out err", pane.getText());
		StyledDocument doc = pane.getStyledDocument();
		assertEquals(Color.blue, StyleConstants.getForeground(doc.getCharacterElement(0).getAttributes()));
		// Offset 5 is the "e" of "err", after "out ".
		assertEquals(Color.red, StyleConstants.getForeground(doc.getCharacterElement(5).getAttributes()));
		capture.clear();
		assertEquals("", pane.getText());
	}
}
