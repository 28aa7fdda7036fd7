/*
 * Shows a fixed-size modal dialog with a message, an elapsed-time counter and a Cancel button
 * while work runs. The Swing timer starts at construction, so time counts from then, not from when
 * the dialog appears. Because the dialog is modal, setVisible(true) blocks the showing thread. The
 * work must run elsewhere, poll isCanceled() and call workFinished() to stop the timer and hide
 * the dialog. Cancel and the window's close box both stop the timer and set the flag.
 */
package com.telrito.client.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * 模式方框
 */
public class WaitDialog extends JDialog {
	private static final long serialVersionUID = 2499361577269223592L;
	/**
	 * Volatile so a worker thread polling isCanceled() sees a value set on the event thread.
	 */
	private volatile boolean isCanceled = false;  
  
  public static final int ONE_SECOND = 1000;
	  private int timerCount = 0;
  private Timer timer;
  
  JLabel lbMessage = new JLabel();
  JLabel lbTimer = new JLabel();
  JButton btCancel = new JButton();
  JPanel jPanel1 = new JPanel();
  JLabel jLabel1 = new JLabel();
  
  Component m_owner = null;
    
  public WaitDialog() {
    this(null);
  }

  public WaitDialog(Component owner) {
    m_owner = owner;
    
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    setModal(true);
  }
  
  public WaitDialog(Component owner,String title){
      this(owner);
      setTitle(title);
  }
  
  private void jbInit() throws Exception {
  	
  	  lbMessage.setFont(new Font("Dialog", 0, 12));
      lbMessage.setForeground(Color.black);
      lbMessage.setText(getString("Operation_in_progress"));
      lbMessage.setBounds(new Rectangle(21, 18, 309, 26));
      setSize(359, 160);
      setResizable(false);
	// Without an owner the dialog keeps its default location; otherwise it sits 20 pixels right of
	// and below the owner's location.
	if (m_owner != null) {
		Point pt = m_owner.getLocation();
		setLocation((int)(pt.getX() + 20), (int)(pt.getY() + 20));
	}
	setModal(true);
	setTitle(getString("Please_Wait_"));
	addWindowListener(new WindowAdapter() {
	  public void windowClosing(WindowEvent e) {
		this_windowClosing(e);
	  }
	});
	// Null layout: every component has absolute bounds, which fit only because the size is fixed
	// and resizing is off.
	getContentPane().setLayout(null);
    lbTimer.setFont(new Font("Dialog", 0, 12));
    lbTimer.setForeground(Color.black);
    lbTimer.setText("00:00");
    lbTimer.setBounds(new Rectangle(130, 47, 67, 28));
    btCancel.setFont(new Font("Dialog", 0, 12));
    btCancel.setText(getString("Cancel"));
    btCancel.setBounds(new Rectangle(118, 81, 99, 24));
    btCancel.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
		btCancel_actionPerformed(e);
	  }
	});
    jPanel1.setBounds(new Rectangle(4, 3, 346, 119));
    jPanel1.setLayout(null);
    jLabel1.setText(getString("Time_elapsed_"));
    jLabel1.setFont(new Font("Dialog", 0, 12));
    jLabel1.setForeground(Color.black);
    jLabel1.setBounds(new Rectangle(22, 44, 79, 28));
    getContentPane().add(jPanel1, null);
    jPanel1.add(btCancel, null);
    jPanel1.add(lbMessage, null);
    jPanel1.add(lbTimer, null);
    jPanel1.add(jLabel1, null);

    timer = new Timer(ONE_SECOND,
        // ActionListener that handles the timer events
        new ActionListener() {
	  public void actionPerformed(ActionEvent evt) {
	  	// Increment the timer count and display the time
	    timerCount++;
	    // Shows minutes:seconds, padding only the seconds: 75 ticks give "1:15" and 65 give
	    // "1:05". Minutes are not padded, so after the initial "00:00" the first tick shows
	    // "0:01".
	    int minute = timerCount / 60;
	    int second = timerCount % 60;
	    
	    String seperator = ":";
	    if (second < 10)
	      seperator += "0";

	    String timerDisplay = (String.valueOf(minute)) + seperator
	        + (String.valueOf(second));

	    lbTimer.setText(timerDisplay);
	  }
	}
    );
  	  timer.start();
  }
  
  public synchronized boolean isCanceled() {
  	return isCanceled;
  }
  
  public void setMessage(String message) {
  	lbMessage.setText(message);
  }

  /**
   * Does not set the flag, so isCanceled() stays false after normal completion.
   */
  public void workFinished() {
    timer.stop();
  	setVisible(false);
  }
  
  void btCancel_actionPerformed(ActionEvent e) {
  	timer.stop();
    isCanceled = true;
  	setVisible(false);
  }

  /**
   * Unlike Cancel, this does not hide the dialog itself; hiding is left to the dialog's close
   * operation.
   */
  void this_windowClosing(WindowEvent e) {
    timer.stop();
    isCanceled = true;
  }

  private String getString(String s) {
  	return CNCmnClientUtil.getString(s);
  }
}
