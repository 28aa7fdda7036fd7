/*
 * Stacks a user-name row and a password row, each with a label and input, in a vertical Box.
 * Values go in through showData and come out through getData. showDialog wraps the panel in a
 * modal GuiUtil dialog and returns the entered values, or null if the dialog is not confirmed.
 * showInputDialog chains these steps on a new panel.
 */
package gui.cmn.component;

import cmn.security.dto.UserPassword;

import com.telrito.client.util.MBox;
import com.project.gui.common.GuiUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Panel for entering a user name and password.
 */
public class JUserInputPanel extends JPanel {
	JTextField jTxtUser = new JTextField();
	JPasswordField jTxtPwd = new JPasswordField();

	public JUserInputPanel() {
		Box mainBox = Box.createVerticalBox();
		mainBox.add(MBox.VStrut(10));
		mainBox.add(MBox.createHBar(22,
				MBox.HStrut(15), new GuiUtil.RightLabel(GuiUtil.getString("User Name")
						+ " : ", 100),
				MBox.HStrut(5), jTxtUser,
				MBox.HStrut(25)));
		mainBox.add(MBox.VStrut(2));
		mainBox.add(MBox.createHBar(22,
				MBox.HStrut(15), new GuiUtil.RightLabel(GuiUtil.getString("Password")
						+ " : ", 100),
				MBox.HStrut(5), jTxtPwd,
				MBox.HStrut(25)));
		mainBox.add(MBox.VStrut(10));
		// A 1x1 GridLayout stretches the single Box to fill the whole panel.
		setLayout(new GridLayout(1, 1));
		add(mainBox);
		// Rows add up to 10+22+2+22+10 = 66 pixels, which fits within the 70-pixel preferred
		// height.
		setPreferredSize(new Dimension(280, 70));
	}

	public void showData(UserPassword user) {
		// A null user leaves both fields as they are, which is empty on a new panel.
		if (user == null)
			return;
		jTxtUser.setText(user.getUser());
		jTxtPwd.setText(user.getPassword());
	}

	public UserPassword getData() {
		// The password char array is copied into a new String so it fits UserPassword's setter.
		return new UserPassword().setUser(jTxtUser.getText()).setPassword(
				new String(jTxtPwd.getPassword()));
	}

	public UserPassword showDialog(Component parent, UserPassword user,
			String title) {
		GuiUtil.JSimpleDialog dlg = GuiUtil.createSimpleDialog(this, parent, true);
		dlg.setTitle(title);
		dlg.pack();
		// showModel(true) returning false, for example on cancel, yields null; otherwise the
		// current field values are read.
		if (!dlg.showModel(true))
			return null;
		return getData();
	}

	public static UserPassword showInputDialog(Component parent,
			UserPassword user, String title) {
		JUserInputPanel panel = new JUserInputPanel();
		panel.showData(user);
		return panel.showDialog(parent, user, title);
	}
}
