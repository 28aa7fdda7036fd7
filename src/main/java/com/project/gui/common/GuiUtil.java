package com.project.gui.common;

import com.telrito.common.util.ProgressCtrl.ProgressDialog;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.systemOut.MySystemOutMgr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Common Swing helpers of the clients.
 */
public class GuiUtil
{
	private static File s_LastFolder = null;

	/**
	 * Calls the method (of an object, or a static one of a class) on the Swing thread. Errors are
	 * printed.
	 */
	public static void invokeLater(final Object target, final String sMethod, final Object... args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ToolUtilities.callFunction(target, sMethod, args);
				} catch (Throwable err)
				{
					err.printStackTrace();
				}
			}
		});
	}

	public static String getString(String sKey)
	{
		return SrvRes.getString(sKey);
	}

	public static Window getWindowForComponent(Component cmp)
	{
		if (cmp == null)
			return null;
		if (cmp instanceof Frame || cmp instanceof Dialog)
			return (Window) cmp;
		return SwingUtilities.getWindowAncestor(cmp);
	}

	/** Centers the window on its owner, or on the screen when it has none. */
	public static void centerWindow(Window wnd)
	{
		wnd.setLocationRelativeTo(wnd.getOwner() != null && wnd.getOwner().isShowing() ? wnd.getOwner() : null);
	}

	/**
	 * Keeps the window within maxRatio of the screen size and moves it inside the screen.
	 */
	public static void adjustWindowInsideScreen(Window wnd, float maxRatio)
	{
		Rectangle scr = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int w = Math.min(wnd.getWidth(), Math.max((int) (scr.width * maxRatio), wnd.getMinimumSize().width));
		int h = Math.min(wnd.getHeight(), Math.max((int) (scr.height * maxRatio), wnd.getMinimumSize().height));
		wnd.setSize(w, h);
		int x = Math.max(scr.x, Math.min(wnd.getX(), scr.x + scr.width - w));
		int y = Math.max(scr.y, Math.min(wnd.getY(), scr.y + scr.height - h));
		wnd.setLocation(x, y);
	}

	/** Sets each column's preferred width to fit its header and cells. */
	public static void adjustTableColumnWidth(JTable table)
	{
		for (int col = 0; col < table.getColumnCount(); col++)
		{
			TableColumn column = table.getColumnModel().getColumn(col);
			TableCellRenderer hr = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
					: table.getTableHeader().getDefaultRenderer();
			int width = hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
					.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++)
			{
				Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}
			column.setPreferredWidth(Math.max(column.getPreferredWidth(), width + table.getIntercellSpacing().width + 8));
		}
	}

	/** Sends System.out and System.err to rotating files under logs/. */
	public static void redirectIOStreams()
	{
		MySystemOutMgr.init("logs");
	}

	public static JButton createToolButton(String sIcon, String sTip, ActionListener listener)
	{
		JButton btn = new JButton(GuiResource.getIcon(sIcon));
		btn.setToolTipText(sTip);
		btn.setFocusable(false);
		if (listener != null)
			btn.addActionListener(listener);
		return btn;
	}

	/** Runs the listener when the key is pressed anywhere in the component's window. */
	public static void setGlobalKeyAction(JComponent cmp, int iKeyCode, int iModifiers, ActionListener listener)
	{
		cmp.registerKeyboardAction(listener, KeyStroke.getKeyStroke(iKeyCode, iModifiers),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public static File getLastFolder()
	{
		return s_LastFolder;
	}

	public static void setLastFolder(File folder)
	{
		s_LastFolder = folder;
	}

	public static JSimpleDialog createSimpleDialog(Component content, Component parent, boolean modal)
	{
		return createSimpleDialog(content, parent, SrvRes.getInstance(), modal);
	}

	public static JSimpleDialog createSimpleDialog(Component content, Component parent,
			ProgressDialog.StringTranslator translator, boolean modal)
	{
		return new JSimpleDialog(getWindowForComponent(parent), content, translator, modal);
	}

	/** A label with right-aligned text and a fixed preferred width. */
	public static class RightLabel extends JLabel
	{
		private static final long serialVersionUID = 1L;

		public RightLabel(String sText, int iWidth)
		{
			super(sText, SwingConstants.RIGHT);
			setPreferredSize(new Dimension(iWidth, getPreferredSize().height));
			setMaximumSize(new Dimension(iWidth, Short.MAX_VALUE));
		}
	}

	/**
	 * A dialog showing a content component above OK and Cancel buttons.
	 */
	public static class JSimpleDialog extends JDialog implements ActionListener
	{
		private static final long serialVersionUID = 1L;

		public final JButton jBtn_OK;
		public final JButton jBtn_Cancel;
		private boolean m_isOK = false;

		public JSimpleDialog(Window owner, Component content, ProgressDialog.StringTranslator translator, boolean modal)
		{
			super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
			jBtn_OK = new JButton(translator == null ? "OK" : translator.translateMessage("OK"));
			jBtn_Cancel = new JButton(translator == null ? "Cancel" : translator.translateMessage("Cancel"));
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(jBtn_OK);
			buttons.add(jBtn_Cancel);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(content, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			jBtn_OK.addActionListener(this);
			jBtn_Cancel.addActionListener(this);
			getRootPane().setDefaultButton(jBtn_OK);
			setGlobalKeyAction(getRootPane(), KeyEvent.VK_ESCAPE, 0, this);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			m_isOK = e.getSource() == jBtn_OK;
			setVisible(false);
			dispose();
		}

		/** Shows the dialog; with modal true waits until it closes. @return true when OK was pressed */
		public boolean showModel(boolean modal)
		{
			m_isOK = false;
			setModal(modal);
			setVisible(true);
			return m_isOK;
		}
	}
}
