/*
 * Forwards Details button clicks to the dialog's toggle handler, which switches the details pane
 * between shown and hidden.
 */
package com.telrito.client.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CNOptionDialog_DetailsButton_actionAdapter implements
        ActionListener {
    CNOptionDialog adaptee;

    CNOptionDialog_DetailsButton_actionAdapter(CNOptionDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.DetailsButton_actionPerformed(e);
    }

}
