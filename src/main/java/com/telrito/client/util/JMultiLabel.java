/*
 * A label that keeps the caller's raw text and displays it converted by ToolUtilities.textToHtml,
 * wrapped in an HTML size-4 subscript.
 */
package com.telrito.client.util;

import com.telrito.common.util.ToolUtilities;

import javax.swing.JLabel;

public class JMultiLabel extends JLabel
{
	private static final long serialVersionUID = -5087062011655503970L;
	protected String sOrigText = "";

	public void setText(String text)
	{
		try
		{
			sOrigText = text;
			String sDispText = sOrigText + "";
			sDispText = ToolUtilities.textToHtml(sDispText);
			
			String sHtml = "<html> <font size=\"4\"><sub>" + sDispText + "</sub></font>";
			super.setText(sHtml);
		}
		catch (Exception exp)
		{
			super.setText(text);
		}
	}

	public String getRealText()
	{
		return sOrigText;
	}
}
