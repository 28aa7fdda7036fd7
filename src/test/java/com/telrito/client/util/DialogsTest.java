/*
 * Tests the Swing client's dialogs by opening each one, walking its component tree for buttons and
 * text components, clicking them, and checking the result or the window's height. Modal dialogs
 * are opened from the single-thread executor or a worker, so the test thread stays free to poll
 * Window.getWindows for them by title. Non-modal ones are built and shown on the event thread with
 * invokeAndWait. Each test is skipped without a display. After each test the executor is stopped
 * and every showing window is disposed on the event thread.
 */
package com.telrito.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.project.gui.common.GuiUtil;
import com.telrito.common.util.DetailErrorMsg;

import cmn.security.dto.UserPassword;
import gui.cmn.component.JUserInputPanel;

/** The dialogs of the Swing client; they need a display (CI runs them under Xvfb). */
public class DialogsTest
{
	/**
	 * Runs the blocking call that opens a modal dialog, so the test thread can find and click that
	 * dialog meanwhile.
	 */
	ExecutorService exec = Executors.newSingleThreadExecutor();

	@Before
	public void needDisplay()
	{
		// An assumption that fails makes JUnit skip the test instead of failing it, so a headless
		// run reports no errors here.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void closeAll()
	{
		// Interrupts the executor's thread; windows still open are then disposed through
		// invokeLater, so disposal happens on the event thread and does not race with Swing.
		exec.shutdownNow();
		for (final Window w : Window.getWindows())
			if (w.isShowing())
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						w.dispose();
					}
				});
	}

	/**
	 * Polls up to 250 times, 20 ms apart (about 5 s), for a showing Dialog with exactly this title
	 * and returns the first match. Frames and other non-Dialog windows never match. On timeout the
	 * AssertionError fails the calling test.
	 */
	static Window waitForWindow(String title) throws InterruptedException
	{
		for (int i = 0; i < 250; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle()))
					return w;
			Thread.sleep(20);
		}
		throw new AssertionError("no window " + title);
	}

	/**
	 * Depth-first, with a component added before its own children, so list order is tree order.
	 * The caller's list is filled and returned, which lets a call be chained with get(i).
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	/** The buttons that have a text, in the order they were added. */
	static List<JButton> buttons(Container c)
	{
		// Buttons with null or empty text are dropped, so index 0 is the first labelled button, as
		// the tests' "OK", "Cancel" and "Close" indexes assume.
		List<JButton> found = new ArrayList<JButton>();
		for (JButton b : find(c, JButton.class, new ArrayList<JButton>()))
			if (b.getText() != null && b.getText().length() > 0)
				found.add(b);
		return found;
	}

	/**
	 * The height of a shown window once the display has settled: under Xvfb without a window
	 * manager the answer to an earlier show or resize may still be on its way (about 2 s at most).
	 */
	static int settledHeight(final Window w, int expected) throws Exception
	{
		// One-element array so the anonymous Runnable can hand the height read on the event thread
		// back to this thread.
		final int[] h = new int[1];
		// Each round waits for the event queue to drain, reads the height on the event thread, and
		// returns once it equals expected or 2 s have passed. On timeout the last height read is
		// returned, so the caller's assertEquals shows the real value.
		for (long end = System.currentTimeMillis() + 2000; ; Thread.sleep(20))
		{
			new Robot().waitForIdle();
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					h[0] = w.getHeight();
				}
			});
			if (h[0] == expected || System.currentTimeMillis() > end)
				return h[0];
		}
	}

	@Test
	public void optionDialogShowsIconAndTogglesDetails() throws Exception
	{
		final CNOptionDialog[] shown = new CNOptionDialog[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				// Built and shown on the event thread; the array carries the instance out of the
				// Runnable.
				shown[0] = new CNOptionDialog((Frame) null, "Note", "the message", "the details", false);
				shown[0].setVisible(true);
			}
		});
		final CNOptionDialog dlg = shown[0];
		new Robot().waitForIdle();
		// A positive icon width shows the icon image was actually loaded.
		assertTrue(dlg.jLabel1.getIcon().getIconWidth() > 0);
		// 177 is the collapsed height; after the details toggle, 301 is expected.
		assertEquals(177, settledHeight(dlg, 177));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				// The details handler is called directly with a null event, on the event thread as
				// a real click would be.
				dlg.DetailsButton_actionPerformed(null);
			}
		});
		assertEquals(301, settledHeight(dlg, 301));
		// Index 1: in tree order the details area comes after another text area.
		assertEquals("the details", find(dlg.getContentPane(), JTextArea.class, new ArrayList<JTextArea>()).get(1).getText());
		buttons(dlg.getContentPane()).get(0).doClick(); // OK
		// Not displayable means the OK click disposed the dialog, not merely hid it.
		assertFalse(dlg.isDisplayable());
	}

	@Test
	public void waitDialogClosesWhenTheWorkerEnds() throws Exception
	{
		final WaitDialog dlg = new WaitDialog(null, "Working");
		WaitDialogWorker worker = new WaitDialogWorker(dlg)
		{
			@Override
			protected Object doInBackground() throws Exception
			{
				// Returning only once "Working" is showing makes the worker end after the modal
				// dialog is open, so setVisible below has something to wait for.
				waitForWindow("Working");
				return "done";
			}
		};
		worker.execute();
		dlg.setVisible(true); // modal: returns once the worker has hidden it
		// The timeout turns a worker that never ends into a failure instead of a hang.
		assertEquals("done", worker.get(5, TimeUnit.SECONDS));
		assertFalse(dlg.isVisible());
		// Closed because the worker ended, not by Cancel.
		assertFalse(dlg.isCanceled());
	}

	@Test
	public void imageWaitDialogAndSplashLoadTheirImages() throws Exception
	{
		ImageWaitDialog dlg = new ImageWaitDialog((Frame) null, "Busy", false, "msg");
		// setVisible returns here, since the test goes on while the dialog shows.
		dlg.setVisible(true);
		assertTrue(dlg.isShowing());
		dlg.setStatusMessage("almost");
		assertEquals("almost", dlg.getStatusMessage());
		assertFalse(dlg.getCancelEnable());
		dlg.setCancelEnable(true);
		// Cancel is enabled just before, so the click both records the cancel and hides the
		// dialog.
		buttons(dlg.getContentPane()).get(0).doClick(); // Cancel
		assertTrue(dlg.isCanceled());
		assertFalse(dlg.isVisible());

		final SplashWindow[] shown = new SplashWindow[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				shown[0] = new SplashWindow(3, ImageWaitDialog.class.getResource("waiting.gif"));
				shown[0].setVisible(true);
			}
		});
		SplashWindow splash = shown[0];
		new Robot().waitForIdle();
		assertTrue(splash.isShowing());
		// Waits until the splash reaches the expected height of 1 + 20 pixels.
		assertEquals(1 + 20, settledHeight(splash, 1 + 20));
		splash.setVisible(false);
	}

	@Test
	public void optionPanelWrapsTheMessage() throws Exception
	{
		// The break falls after "hello ", which keeps its trailing space, and "world foo" (9
		// characters) stays on one line.
		assertEquals("hello \nworld foo", UTOptioinPanel.autoWrapString("hello world foo", 10, 5));
		// Both "\r\n" and a lone "\r" become "\n". With 2 as the last argument only lines a and b
		// are kept, and c is replaced by "... ...".
		assertEquals("a\nb\n... ...", UTOptioinPanel.autoWrapString("a\r\nb\rc", 10, 2));
		// showMessageDialog blocks until closed, so it runs on the executor.
		Future<?> shown = exec.submit(new Runnable()
		{
			@Override
			public void run()
			{
				UTOptioinPanel.showMessageDialog(null, "some text", "Info", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		Window w = waitForWindow("Info");
		buttons((Container) w).get(0).doClick();
		// get rethrows any exception from the dialog call and fails if it has not returned within
		// 5 s.
		shown.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void errorDialogShowsMessageAndDetail() throws Exception
	{
		// Returns before the dialog is closed, since the same thread goes on to find it.
		DetailErrorMsg.showErrorMessage(null, "It failed", new IllegalStateException("bad state"), "Failure",
				JOptionPane.ERROR_MESSAGE, false);
		JDialog dlg = (JDialog) waitForWindow("Failure");
		// The dialog holds no text area until Show Detail is pressed.
		assertTrue(find(dlg.getContentPane(), JTextArea.class, new ArrayList<JTextArea>()).isEmpty());
		buttons(dlg.getContentPane()).get(0).doClick(); // Show Detail
		JTextArea detail = find(dlg.getContentPane(), JTextArea.class, new ArrayList<JTextArea>()).get(0);
		assertTrue(detail.isShowing());
		assertTrue(detail.getText().contains("bad state"));
		// Once the detail is shown, Close is the second labelled button.
		buttons(dlg.getContentPane()).get(1).doClick(); // Close
		assertFalse(dlg.isVisible());
	}

	@Test
	public void userInputDialogReturnsTheEnteredUserOrNullOnCancel() throws Exception
	{
		// Submitted twice below; each call opens a new "Login" dialog.
		Callable<UserPassword> ask = new Callable<UserPassword>()
		{
			@Override
			public UserPassword call()
			{
				return JUserInputPanel.showInputDialog(null, new UserPassword().setUser("old"), "Login");
			}
		};
		Future<UserPassword> answer = exec.submit(ask);
		Window w = waitForWindow("Login");
		// JPasswordField extends JTextField, so this search also matches the password field; index
		// 0 is the user field because it comes first in tree order.
		JTextField user = find((Container) w, JTextField.class, new ArrayList<JTextField>()).get(0);
		assertEquals("old", user.getText());
		user.setText("alice");
		find((Container) w, JPasswordField.class, new ArrayList<JPasswordField>()).get(0).setText("pw");
		((GuiUtil.JSimpleDialog) w).jBtn_OK.doClick();
		// The returned UserPassword carries the edited field values, not the "old" user passed in.
		UserPassword got = answer.get(5, TimeUnit.SECONDS);
		assertNotNull(got);
		assertEquals("alice", got.getUser());
		assertEquals("pw", got.getPassword());

		answer = exec.submit(ask);
		((GuiUtil.JSimpleDialog) waitForWindow("Login")).jBtn_Cancel.doClick();
		// Cancel makes showInputDialog return null.
		assertNull(answer.get(5, TimeUnit.SECONDS));
	}
}
