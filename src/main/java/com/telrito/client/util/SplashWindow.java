/*
 * An undecorated window that shows an image with a progress bar beneath it. While the window is
 * visible, a Swing timer advances the bar once per second. The bar's range runs from 0 to the wait
 * in seconds, and the window is sized to the image plus 20 pixels for the bar.
 */
package com.telrito.client.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.Timer;

public class SplashWindow extends JWindow {

	private static final long serialVersionUID = 8422556200307820812L;

	public static final int ONE_SECOND = 1000;

	private int timerCount = 0;

	private JProgressBar imgProgressBar;

	private Timer timer = null;

	private URL imgUrl = null;

	private int iWaitSeconds;

	public SplashWindow(int iSeconds, URL imgUrl) {
		try {
			iWaitSeconds = iSeconds;
			this.imgUrl = imgUrl;
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.getClass().getClassLoader();

		// The maximum equals the wait in seconds, so each timer tick stands for one second.
		imgProgressBar = new JProgressBar(0, iWaitSeconds);
		imgProgressBar.setStringPainted(true);
		imgProgressBar.setBorderPainted(false);

		ImageIcon imgForProgressbar = new ImageIcon(imgUrl);
		JLabel jlabel = new JLabel(imgForProgressbar);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new BorderLayout());
		progressPanel.setBackground(Color.lightGray);

		progressPanel.add(jlabel, BorderLayout.NORTH);
		progressPanel.add(imgProgressBar, BorderLayout.SOUTH);

		getContentPane().add(progressPanel);
		int imgHeight = imgForProgressbar.getIconHeight();
		int imgWidth = imgForProgressbar.getIconWidth();
		imgProgressBar.setPreferredSize(new Dimension(imgWidth, 20));
		// The extra 20 pixels match the bar's preferred height.
		setSize(imgWidth, (imgHeight + 20));
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b) {
			if (timer == null) {
				timer = new Timer(ONE_SECOND, new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// The value is set before the increment. For example, with a wait of 5,
						// ticks one to four set the values 0, 1, 2 and 3, and later ticks leave
						// the bar at 3.
						if (timerCount < iWaitSeconds - 1) {
							imgProgressBar.setValue(timerCount++);
						}
					}
				});
			}
			timer.start();
		} else {
			if (timer != null && timer.isRunning()) {
				timer.stop();
			}
		}
	}
}
