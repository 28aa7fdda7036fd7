/*
 * A wait dialog that shows an animated image beside a message and a cancel button, with all text
 * looked up through CNCmnClientUtil.getString. Every shorter constructor delegates to the Frame or
 * Dialog four-argument constructor, which stores the message key, builds the UI in jbInit and
 * centres on the owner. A caller shows the dialog, polls isCanceled while working, and calls
 * workFinished when done. Cancelling stays off, and window closing is ignored, until
 * setCancelEnable(true) is called. The cancel button or a window close then sets the cancel flag
 * and stops the one-second timer that setVisible starts and stops.
 */
package com.telrito.client.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ImageWaitDialog extends JDialog {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8698043092617169276L;
	/**
	 * Set on the event thread by the cancel paths and read from a worker through isCanceled, so it
	 * is volatile.
	 */
	private volatile boolean isCanceled = false;

	public static final int ONE_SECOND = 1000;
	/**
	 * Incremented once per timer tick while the dialog is shown.
	 */
	private int timerCount = 0;
	/**
	 * Created on the first setVisible(true) and reused on later shows.
	 */
	private Timer timer = null;
	private String sMessage = "";
	/**
	 * Holds the translated message; setStatusMessage later replaces its text as given.
	 */
	JLabel textLabel = null;
	private JButton cancelButt;

	/**
	 * Any exception from jbInit is only printed, which leaves the dialog partly built.
	 */
	public ImageWaitDialog(Frame fowner, String title, boolean modal, String sMsg) {
		super(fowner, title, modal);
		setTitle(getString(title));
		// Must be assigned before jbInit, because jbInit reads sMessage to build the label.
		sMessage = sMsg;
		try {
			jbInit();
			if (fowner != null) {
				setLocationRelativeTo(fowner);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ImageWaitDialog(Dialog fowner, String title, boolean modal, String sMsg) {
		super(fowner, title, modal);
		setTitle(getString(title));
		sMessage = sMsg;
		try {
			jbInit();
			if (fowner != null) {
				setLocationRelativeTo(fowner);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ImageWaitDialog(Frame fowner, String title, boolean modal) {
		this(fowner, title, modal, "Initing_Please_Wait_");
		setTitle(getString(title));
	}

	public ImageWaitDialog(Dialog fowner, String title, boolean modal) {
		this(fowner, title, modal, "Initing_Please_Wait_");
		setTitle(getString(title));
	}

	public ImageWaitDialog(Frame fowner) {
		this(fowner, "Message", true, "Initing_Please_Wait_");
		setTitle(getString("Message"));
	}

	public ImageWaitDialog() {
		// The cast selects the Frame overload, since a bare null would match both the Frame and
		// the Dialog constructors.
		this( (Frame) null, "", false);
		setTitle(getString("Message"));
	}

	private void jbInit() throws Exception {
		// The image is resolved relative to this class's package on the classpath.
		ImageIcon imgIcon = new ImageIcon(ImageWaitDialog.class.getResource("waiting.gif"));
		JLabel imagLabel = new JLabel(imgIcon);
		cancelButt = new JButton();
		cancelButt.setText(getString("cancel"));

		int imgHeight = imgIcon.getIconHeight();
		int imgWidth = imgIcon.getIconWidth();
		imagLabel.setPreferredSize(new Dimension(imgWidth, imgHeight));
		imagLabel.setPreferredSize(new Dimension(imgWidth, imgHeight));

		JPanel jpanel1 = new JPanel();
		jpanel1.setLayout(new GridBagLayout());
		// Fixes the message row at 300 pixels wide and at the image's height.
		jpanel1.setPreferredSize(new Dimension(300, imgHeight));
		jpanel1.setMaximumSize(new Dimension(300, imgHeight));
		jpanel1.setMinimumSize(new Dimension(300, imgHeight));
		textLabel = new JLabel(getString(sMessage));
		jpanel1.add(imagLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 13, 7, 0), 0, 19));
		jpanel1.add(textLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 23, 14, 40), 43, 4));

		JPanel southPanel = new JPanel();
		southPanel.add(cancelButt, null);

		this.setSize(300, 120);
		this.setResizable(false);
		getContentPane().setLayout(new BorderLayout());

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		centerPanel.add(jpanel1, BorderLayout.CENTER);
		centerPanel.add(southPanel, BorderLayout.SOUTH);

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				this_windowClosing(e);
			}
		});
		cancelButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btCancel_actionPerformed(e);
			}
		});

		// Starting disabled also sets DO_NOTHING_ON_CLOSE, so the dialog cannot be closed until
		// cancelling is enabled.
		setCancelEnable(false);
	}

	public synchronized boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * Hides the dialog through the overridden setVisible, which also stops the timer.
	 */
	public void workFinished() {
		if (timer != null) {
			timer.stop();
		}
		setVisible(false);
	}

	void btCancel_actionPerformed(ActionEvent e) {
		if (timer != null && timer.isRunning()) {
			timer.stop();
		}
		isCanceled = true;
		this.setVisible(false);
	}

	void this_windowClosing(WindowEvent e) {
		// A close request with cancel disabled is ignored. With cancel enabled, DISPOSE_ON_CLOSE
		// disposes the window after the flag is set here.
		if (!cancelButt.isEnabled()) {
			return;
		}

		if (timer != null && timer.isRunning()) {
			timer.stop();
		}
		isCanceled = true;
	}

	private String getString(String s) {
		return CNCmnClientUtil.getString(s);
	}

	/**
	 * Keeps the button state and the close operation in step, so closing the window acts like
	 * cancel exactly when the button can be used.
	 */
	public void setCancelEnable(boolean flag) {
		cancelButt.setEnabled(flag);
		if (flag == true) {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		}
		else {
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}
	}

	public boolean getCancelEnable() {
		return cancelButt.isEnabled();
	}

	/**
	 * The timer is created once, restarted on every show, and stopped on any hide.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b) {
			if (timer == null) {
				timer = new Timer(ONE_SECOND, new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						timerCount++;
					}
				});
			}
			timer.start();
		}
		else if (timer != null && timer.isRunning()) {
			timer.stop();
		}
	}

	/**
	 * The text is set as given, with no getString lookup.
	 */
	public void setStatusMessage(String statusMessage) {
		textLabel.setText(statusMessage);
	}

	public String getStatusMessage() {
		return textLabel.getText();
	}

}
