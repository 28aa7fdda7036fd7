/*
 * Tests widgets that work without a window: the IP field's per-segment range, JMultiLabel's HTML
 * text, and JMySlider's two-way sync between slider and text field.
 */
package com.telrito.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.project.gui.component.JMySlider;

/** The input widgets that need no window: IP field, multi-line label, slider with text. */
public class InputWidgetsTest
{
	@Test
	public void ipFieldKeepsSegmentsWithinRange() throws Exception
	{
		IPTextField field = new IPTextField("192.168.1.10");
		assertEquals("192.168.1.10", field.getValue().toString());
		assertTrue(field.getValue().isValidValue());

		IPTextField typed = new IPTextField();
		// Three nines typed one at a time make 999 in the first segment, which is clamped to 255.
		// The address still lacks its other segments, so it is not valid.
		typed.getDocument().insertString(0, "9", null);
		typed.getDocument().insertString(1, "9", null);
		typed.getDocument().insertString(2, "9", null);
		assertEquals("255", typed.getText().substring(0, typed.getText().indexOf('.')));
		assertFalse(typed.getValue().isValidValue());

		// An empty segment between two dots makes the address invalid.
		assertFalse(new IPValue("10.0..1").isValidValue());
		assertTrue(new IPValue(new String[] { "10", "0", "0", "1" }).isValidValue());
	}

	@Test
	public void multiLabelShowsHtmlAndKeepsTheText()
	{
		JMultiLabel label = new JMultiLabel();
		label.setText("line1\nline2");
		// getRealText returns the text as set, while getText returns the HTML form used for
		// display.
		assertEquals("line1\nline2", label.getRealText());
		assertTrue(label.getText().startsWith("<html>"));
		assertTrue(label.getText().contains("line2"));
	}

	@Test
	public void sliderAndTextFollowEachOther() throws Exception
	{
		final JMySlider slider = new JMySlider();
		slider.getSlider().setValue(30);
		assertEquals("30", slider.getText().getText());
		slider.getText().setText("150");
		// An Enter key typed event is handed straight to the field's listeners, as there is no
		// shown window to dispatch it.
		KeyEvent enter = new KeyEvent(slider.getText(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n');
		for (KeyListener l : slider.getText().getKeyListeners())
			l.keyTyped(enter);
		// An empty task: invokeAndWait returns only after every task already queued on the event
		// thread has run, including any queued by the key listener.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
		// 150 is limited to the slider's maximum of 100, and the text is rewritten to match.
		assertEquals(100, slider.getSlider().getValue());
		assertEquals("100", slider.getText().getText());
	}
}
