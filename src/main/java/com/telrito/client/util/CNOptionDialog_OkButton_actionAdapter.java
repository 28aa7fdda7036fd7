/*
 * Forwards OK clicks to the dialog's package-private handler, which disposes the dialog.
 */
package com.telrito.client.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CNOptionDialog_OkButton_actionAdapter implements ActionListener {
	CNOptionDialog adaptee;

	CNOptionDialog_OkButton_actionAdapter(CNOptionDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.OkButton_actionPerformed(e);
	}
}
