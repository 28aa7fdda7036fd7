/*
 * Carries one chunk of text and a level flag to a text pane. Log wraps them in a new instance and
 * queues it on the event dispatch thread. run then appends the text in a colour chosen by the flag
 * and selects the last character so the pane scrolls to it. With no pane, the text goes to
 * System.err for errors and to System.out otherwise.
 */
package com.telrito.client.util;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * 
 * The pipe of capturing stream.
 * 
 */
public class StreamPipe implements Runnable
{

	// the text panel would be flushed
	public JTextPane s_TextPanel = null;

	public String s_Data = "";

	/**
	 * Any value other than FLAG_INFO, FLAG_WARNING or FLAG_OPERATE, including the default of -1,
	 * is shown in red.
	 */
	public int s_Flag = -1;

	public static final int FLAG_INFO = 0;

	public static final int FLAG_WARNING = 1;

	public static final int FLAG_ERROR = 2;

	public static final int FLAG_OPERATE = 3;

	/**
	 * Runnable function
	 */
	public void run()
	{

		if (s_TextPanel == null)
		{
			if (s_Flag == FLAG_ERROR)
			{
				System.err.print(s_Data);
			}
			else
			{
				System.out.print(s_Data);
			}
			return;
		}

		StyledDocument doc = s_TextPanel.getStyledDocument();

		try
		{
			SimpleAttributeSet attrset = new SimpleAttributeSet();
			StyleConstants.setBold(attrset, false);
			StyleConstants.setFontSize(attrset, 12);

			if (s_Flag == FLAG_INFO)
			{
				StyleConstants.setForeground(attrset, new Color(0, 10, 50));
			}
			else if (s_Flag == FLAG_WARNING)
			{
				StyleConstants.setForeground(attrset, new Color(80, 80, 0));
			}
			else if (s_Flag == FLAG_OPERATE)
			{
				StyleConstants.setForeground(attrset, Color.blue);
			}
			else
			{
				StyleConstants.setForeground(attrset, Color.red);
			}

			// A document's end position lies one past its content, so offset minus 1 is the end of
			// the text; for "ab" the end offset is 3 and the text is inserted at 2.
			doc.insertString(doc.getEndPosition().getOffset() - 1, s_Data, attrset);
		}
		catch (Exception e)
		{
			// A failed insert is only printed, and the selection below still runs.
			System.err.println(e);
		}

		// Selects the last character; for "abc" the end offset is 4, so the range 2 to 3 covers
		// the "c".
		s_TextPanel.select(doc.getEndPosition().getOffset() - 2, doc.getEndPosition().getOffset() - 1);
	}

	/**
	 * Constructor
	 */
	public StreamPipe(JTextPane textPanel, String sData, int iFlag)
	{
		s_TextPanel = textPanel;
		s_Data = sData;
		s_Flag = iFlag;
	}

	public static void Log(JTextPane textPanel, String sData, int iFlag)
	{
		StreamPipe newPipe = new StreamPipe(textPanel, sData, iFlag);
		try
		{
			// Queuing with invokeLater lets Log be called from any thread while the document is
			// only changed on the event thread, with chunks appended in call order.
			SwingUtilities.invokeLater(newPipe);
		}
		catch (Throwable exp)
		{
			exp.printStackTrace();
		}
	}
}
