/*
 * Shows a dialog with an icon, a read-only wrapped message, an OK button and a Details button that
 * expands a scrollable read-only details pane below. Constructors store the message before jbInit
 * builds the layout and fill in the details after it. Button labels come from the language field,
 * which field initialization prepares before any constructor body runs. The details toggle
 * switches the dialog between heights 177 and 301 and tracks that state in flag; OK disposes the
 * dialog.
 */
package com.telrito.client.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class CNOptionDialog extends JDialog {

	private static final long serialVersionUID = -6699369597884348271L;

	private BorderLayout borderLayout1 = new BorderLayout();

	private JPanel Panel = new JPanel();

	private JPanel infoPanel = new JPanel();

	private JPanel testPanel = new JPanel();

	private BorderLayout borderLayout3 = new BorderLayout();

	private BorderLayout borderLayout4 = new BorderLayout();

	private JPanel showPanel = new JPanel();

	private JPanel buttonPanel = new JPanel();

	private JButton DetailsButton = new JButton();

	private JButton CancleButton = new JButton();

	private JButton OkButton = new JButton();

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	private Border border1;

	private JScrollPane jScrollPane1 = null;

	private JTextArea DetailsTextArea = new JTextArea();

	private FlowLayout flowLayout1 = new FlowLayout();

	private JTextArea msgTextArea = new JTextArea();

	JLabel jLabel1;

	GridBagLayout gridBagLayout2 = new GridBagLayout();

	/**
	 * Applied once in jbInit to the details area's line wrapping.
	 */
	private boolean LineWrapFlag = true;


	/**
	 * True while the details pane is shown; read and flipped only by
	 * DetailsButton_actionPerformed.
	 */
	private boolean flag = false;

	/**
	 * Loads common_<locale>.properties from the given classpath folder; it is ready before any
	 * constructor body calls jbInit, which reads the button labels from it.
	 */
	protected CNLanguage language = new CNLanguage(
			"com/utstar/ems/omcs/common", "common");

	 /**
	  * Ownerless modal dialog with an empty title and no message.
	  */
	 public CNOptionDialog() {
		super((Frame) null, "", true);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 构造函数加了一个msg，msg表示提示信息
	public CNOptionDialog(Frame frame, String title, String msg,
			boolean modal) {
		super(frame, title, modal);
		try {
			setmsgTxt(msg);
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 构造函数加了两个参数，msg表示提示信息，details表示详细信息
	public CNOptionDialog(Frame frame, String title, String msg,
			String details, boolean modal) {
		// If jbInit throws, the exception is printed and the details are not set, since
		// setdetailsTxt comes after it in the same try.
		super(frame, title, modal);
		try {
			setmsgTxt(msg);
			jbInit();
			setdetailsTxt(details);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public CNOptionDialog(Frame frame, String title, String msg,
			String details) {
		super(frame, title, true);
		try {
			setmsgTxt(msg);
			jbInit();
			setdetailsTxt(details);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public CNOptionDialog(Frame frame, String title, String msg) {
		super(frame, title, true);
		try {
			setmsgTxt(msg);
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 构造函数加了一个msg，msg表示提示信息
	public CNOptionDialog(Dialog dialog, String title, String msg,
			boolean modal) {
		super(dialog, title, modal);
		try {
			setmsgTxt(msg);
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 构造函数加了两个参数，msg表示提示信息，details表示详细信息
	public CNOptionDialog(Dialog dialog, String title, String msg,
			String details, boolean modal) {
		super(dialog, title, modal);
		try {
			setmsgTxt(msg);
			jbInit();
			setdetailsTxt(details);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public CNOptionDialog(Dialog dialog, String title, String msg,
			String details) {
		super(dialog, title, true);
		try {
			setmsgTxt(msg);
			jbInit();
			setdetailsTxt(details);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CNOptionDialog(Dialog dialog, String title, String msg) {
		super(dialog, title, true);
		try {
			setmsgTxt(msg);
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CNOptionDialog(Dialog dialog, String title, boolean modal) {
		super(dialog, title, modal);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CNOptionDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the message background to null so it inherits its parent's color, then shows; for a
	 * modal dialog super.show blocks until it is closed.
	 */
	public void show() {
		msgTextArea.setBackground(null);
		super.show();

	}

	/**
	 * The four-argument constructor is modal, so the size printouts run only after the dialog is
	 * dismissed.
	 */
	public static void main(String[] args) {
		CNOptionDialog CNOptionDialog1 = new CNOptionDialog((Frame) null,
				"???????\ufffd\ufffd?\ufffd\ufffd", "?\ufffd\ufffd??????", "?\ufffd\ufffd??????");
		CNOptionDialog1.setSize(400, 177);
		CNOptionDialog1.show();
		System.out.println(CNOptionDialog1.getSize());
		System.out.println(CNOptionDialog1.infoPanel.getSize());

	}

	private void jbInit() throws Exception {
		// The icon path is resolved from the class loader root, not relative to this package.
		URL url = CNOptionDialog.class.getClassLoader().getResource(
				"com/utstar/client/util/exclamation mark.gif");

		ImageIcon icon = new ImageIcon(url);
		jLabel1 = new JLabel(icon);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		border1 = BorderFactory.createCompoundBorder(
				new EtchedBorder(0, Color.white, new Color(148, 145, 140)),
				BorderFactory.createEmptyBorder(2, 2, 2, 2));
		getContentPane().setLayout(borderLayout1);
		Panel.setLayout(gridBagLayout1);
		testPanel.setLayout(borderLayout3);
		infoPanel.setLayout(borderLayout4);
		DetailsButton.setText(language.getString("opt.Detail") + " >>");
		DetailsButton
				.addActionListener(new CNOptionDialog_DetailsButton_actionAdapter(
						this));
		CancleButton.setText(language.getString("opt.Cancel"));
		OkButton.setText(language.getString("opt.Ok"));
		OkButton
				.addActionListener(new CNOptionDialog_OkButton_actionAdapter(
						this));
		testPanel.setBorder(BorderFactory.createEtchedBorder());
		testPanel.setMaximumSize(new Dimension(0, 0));
		testPanel.setRequestFocusEnabled(true);
		testPanel.setPreferredSize(new Dimension(239, 150));
		infoPanel.setBorder(border1);
		infoPanel.setDebugGraphicsOptions(0);
		infoPanel.setPreferredSize(new Dimension(239, 120));
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		buttonPanel.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		jScrollPane1 = new JScrollPane();
		jScrollPane1
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane1
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		showPanel.setLayout(gridBagLayout2);
		buttonPanel.add(OkButton, null);
		this.getContentPane().add(Panel, BorderLayout.CENTER);
		// infoPanel and testPanel stack in one grid column with equal weights; while testPanel is
		// hidden, GridBagLayout gives infoPanel the whole area.
		Panel.add(infoPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 0), 0, 0));
		Panel.add(testPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 0), 0, 0));
		infoPanel.add(showPanel, BorderLayout.CENTER);
		// The message sits in column 1 with weightx 1 so it takes the spare width; the icon in
		// column 0 has zero weight and internal padding of 26 by 20.
		showPanel.add(msgTextArea, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						12, 4, 8, 20), 0, 0));
		showPanel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						12, 6, 12, 8), 26, 20));

		infoPanel.add(buttonPanel, BorderLayout.SOUTH);
		// Buttons line up right-aligned in the order OK, Cancel, Details; Cancel is hidden further
		// down.
		buttonPanel.add(CancleButton, null);
		buttonPanel.add(DetailsButton, null);
		testPanel.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(DetailsTextArea, null);

		// Fixed size, so the only size changes come from setSize here and in the details toggle.
		setResizable(false);
		// a newline is forced when the line width exceeds the display window width
		DetailsTextArea.setLineWrap(LineWrapFlag);
		DetailsTextArea.setAutoscrolls(true);
		DetailsTextArea.setEditable(false);
		CancleButton.setVisible(false);
		testPanel.setVisible(false);
		// 177 is the collapsed height, matching the toggle's starting state with flag false.
		setSize(400, 177);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * First click changes the label suffix to "<<", shows testPanel and grows the height from 177
	 * to 301; the next click reverses each step. validate lays the dialog out again after the
	 * visibility change.
	 */
	public void DetailsButton_actionPerformed(ActionEvent e) {
		if (!flag) {
			DetailsButton.setText(language.getString("opt.Detail") + " <<");
			testPanel.setVisible(true);
			setSize(400, 301);
			this.validate();
			flag = true;
		} else {
			DetailsButton.setText(language.getString("opt.Detail") + " >>");
			testPanel.setVisible(false);
			setSize(400, 177);
			this.validate();
			flag = false;
		}
	}

	/**
	 * Closes and releases the dialog; it is package-private and reached through the OK adapter.
	 */
	void OkButton_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Null becomes empty text.
	 */
	public void setdetailsTxt(String txt) {

		if (txt != null) {
			DetailsTextArea.setText(txt);
		} else
			DetailsTextArea.setText("");
	}

	/**
	 * Makes the message a read-only wrapped area whose null background inherits the parent's;
	 * constructors call it before jbInit.
	 */
	public void setmsgTxt(String txt) {
		msgTextArea.setBackground(null);
		msgTextArea.setEditable(false);
		msgTextArea.setLineWrap(true);
		if (txt != null)
			msgTextArea.setText(txt);
		else
			msgTextArea.setText(txt);
	}

}
