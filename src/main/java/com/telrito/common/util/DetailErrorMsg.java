/*
 * Builds and shows a Swing dialog with an icon, a one-line message, a collapsible read-only detail
 * area, and buttons to save the detail, toggle it and close. Each showError, showErrorModelless
 * and showErrorMessage overload ends in the six-argument showErrorMessage. That method makes a
 * MsgDialog owned by parent's window, fills it, packs it, sets modality, keeps it on screen,
 * centres it and shows it. showMessage follows the same steps with plain detail text. Texts and
 * the info and warning icons come from s_Resource, chosen once per class load by the client
 * locale's country: TW gets the zh_TW file and any other country gets zh_CN, each with en_US as
 * the second file.
 */
package com.telrito.common.util;

import com.telrito.client.util.CNClientUtil;
import com.telrito.client.util.JMultiLabel;
import com.project.gui.common.GuiResource;
import com.project.gui.common.GuiUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class DetailErrorMsg
{
	public static ResourceUtil s_Resource = null;		    // 资源文件
	static
	{
		if (CNClientUtil.getLocale().getCountry().equalsIgnoreCase("TW"))// 繁体
		{
			s_Resource = new ResourceUtil(
					"com/project/gui/common/util/DetailErrorUtil/Res_zh_TW.properties",
					"com/project/gui/common/util/DetailErrorUtil/Res_en_US.properties",
					"com/project/gui/common/util/DetailErrorUtil/image/",
					CNClientUtil.getLocale());
		}
		else
		{
			s_Resource = new ResourceUtil(
					"com/project/gui/common/util/DetailErrorUtil/Res_zh_CN.properties",
					"com/project/gui/common/util/DetailErrorUtil/Res_en_US.properties",
					"com/project/gui/common/util/DetailErrorUtil/image/",
					CNClientUtil.getLocale());
		}
	}
	/**
	 * These must stay below the static block. Static initializers run in text order, so reading
	 * s_Resource any earlier would find it still null.
	 */
	final static String	s_sShow	= s_Resource.getResString("Show Detail");
	final static String	s_sHide	= s_Resource.getResString("Hide Detail");

	/**
	 * Owns the dialog widgets. The outer static methods write jLabel_Error, jTxt_Error and
	 * jLabel_Error_Icon directly instead of going through setters.
	 */
	private static class MsgDialog extends JDialog implements ActionListener
	{
		private static final long	serialVersionUID	= -6979081862867281001L;

		JLabel						jLabel_Error_Icon	= new JLabel(GuiResource.getIcon("error.png"));
		JMultiLabel					jLabel_Error		= new JMultiLabel();
		/**
		 * The dialog itself is handed to createToolButton, and actionPerformed routes a click from
		 * this button to OnBtnSave.
		 */
		JButton						jBtn_Save			= GuiUtil.createToolButton("save_16.png", SrvRes.getString("Save to file"),
																this);
		JButton						jBtn_ShowDetail		= new JButton(s_sShow);
		JButton						jBtn_Close			= new JButton(
																s_Resource.getResString("Close"));
		JTextArea					jTxt_Error			= new JTextArea("");
		/**
		 * Created in jbInit. isShowDetail and showDetail dereference it, so neither may run before
		 * jbInit.
		 */
		JScrollPane					jScr_Detail			= null;
		/**
		 * When this is null, the text area itself is the detail. When it is set, both detail
		 * getters rebuild their text from this throwable.
		 */
		Throwable					_error				= null;

		public MsgDialog() throws HeadlessException
		{
			jbInit();
		}

		public MsgDialog(Dialog owner) throws HeadlessException
		{
			super(owner);
			jbInit();
		}

		public MsgDialog(Frame owner) throws HeadlessException
		{
			super(owner);
			jbInit();
		}

		/**
		 * As a field initializer it already exists when a constructor body calls jbInit. The
		 * detail pane is added to it and removed from it on demand.
		 */
		Box vBox = Box.createVerticalBox();

		/**
		 * Stacks a top strut, the icon-and-message row, a strut and glue, then the button row; the
		 * glue takes spare height while the detail is hidden. The closing showDetail(false) is
		 * what sets the button text and leaves the pane out of vBox. It does not return early
		 * because a new JScrollPane starts visible.
		 */
		public void jbInit()
		{
			setTitle(s_Resource.getResString("Error Information"));
			jLabel_Error.setMinimumSize(new Dimension(400, 50));
			jBtn_Save.setPreferredSize(new Dimension(22, 22));
			jBtn_Save.setMaximumSize(new Dimension(22, 22));
			jBtn_ShowDetail.setMaximumSize(new Dimension(100, 22));
			jBtn_Close.setMaximumSize(new Dimension(100, 22));
			Box hBoxLabel = Box.createHorizontalBox();
			hBoxLabel.add(Box.createHorizontalStrut(15));
			hBoxLabel.add(jLabel_Error_Icon);
			hBoxLabel.add(Box.createHorizontalStrut(10));
			hBoxLabel.add(jLabel_Error);
			hBoxLabel.add(Box.createHorizontalGlue());
			hBoxLabel.setMaximumSize(new Dimension(1000, 32));

			Box hBoxButton = Box.createHorizontalBox();
			hBoxButton.add(Box.createHorizontalStrut(5));
			hBoxButton.add(jBtn_Save);
			hBoxButton.add(Box.createHorizontalGlue());
			hBoxButton.add(jBtn_ShowDetail);
			hBoxButton.add(Box.createHorizontalStrut(5));
			hBoxButton.add(jBtn_Close);
			hBoxButton.add(Box.createHorizontalStrut(5));
			jBtn_ShowDetail.addActionListener(this);
			jBtn_Close.addActionListener(this);
			hBoxButton.setMaximumSize(new Dimension(20000, 22));
			hBoxButton.setPreferredSize(new Dimension(650, 22));
			jTxt_Error.setEditable(false);
			jScr_Detail = new JScrollPane(jTxt_Error, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			vBox.add(Box.createVerticalStrut(15));
			vBox.add(hBoxLabel);
			vBox.add(Box.createVerticalStrut(10));
			vBox.add(Box.createVerticalGlue());
			vBox.add(hBoxButton);
			vBox.add(Box.createVerticalStrut(5));
			// A 1x1 grid stretches vBox over the whole content pane.
			this.getContentPane().setLayout(new GridLayout(1, 1));
			this.getContentPane().add(vBox);
			setMinimumSize(new Dimension(450, 200));
			showDetail(false);

			// 添加esc快捷键，隐藏窗口
			GuiUtil.setGlobalKeyAction(vBox, KeyEvent.VK_ESCAPE, 0, new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// Escape only hides the dialog, while the Close button also disposes it.
						setVisible(false);
					}
				});
		}

		/**
		 * The scroll pane's visibility is the sole record of whether the detail is shown.
		 */
		public boolean isShowDetail()
		{
			return jScr_Detail.isVisible();
		}

		private int	iOldDetailHeight	= 0;

		public void showDetail(boolean blShow)
		{
			// Skipping a no-op toggle keeps the pane from being added to vBox twice and the window
			// from being re-packed for nothing.
			if (isShowDetail() == blShow)
				return;
			jScr_Detail.setVisible(blShow);
			if (blShow)
			{
				jBtn_ShowDetail.setText(s_sHide + " <<< ");
				// A 250-pixel preferred height makes pack grow the dialog by about that much at
				// the current width. Clearing it after pack lets the pane follow later resizes
				// instead of staying pinned.
				jScr_Detail.setPreferredSize(new Dimension(this.getContentPane().getWidth(), 250));
				vBox.add(jScr_Detail);
				pack();
				jScr_Detail.setPreferredSize(null);
			}
			else
			{
				jBtn_ShowDetail.setText(s_sShow + " >>> ");
				// The width is kept across pack so collapsing only shrinks the height. For
				// example, a 700x480 dialog stays 700 wide at whatever height pack picks.
				iOldDetailHeight = (int) jScr_Detail.getSize().getHeight();
				int iOldWidth = (int) this.getSize().getWidth();
				vBox.remove(jScr_Detail);
				pack();
				this.setSize(new Dimension(iOldWidth, (int) this.getSize().getHeight()));
			}
			// 调整显示位置，防止越过屏幕显示区域
			GuiUtil.adjustWindowInsideScreen(this, 0.6F);
			this.doLayout();
		}

		/**
		 * Suggests Error.log in the last-used folder, remembers the chosen folder, and writes the
		 * full detail from getFullDetailError rather than the shorter text shown. A write failure
		 * is only printed to standard error, and the user sees no message.
		 */
		public void OnBtnSave()
		{
			JFileChooser fileChs = new JFileChooser(GuiUtil.getLastFolder());
			fileChs.setSelectedFile(new File("Error.log"));
			// Cancel or an error returns without writing anything.
			if (JFileChooser.APPROVE_OPTION != fileChs.showSaveDialog(this))
				return;
			File dstFile = fileChs.getSelectedFile();
			GuiUtil.setLastFolder(dstFile.getAbsoluteFile());
			try
			{
				String sLog = getFullDetailError();
				ToolUtilities.createFile(dstFile.getAbsolutePath(), sLog);
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
			}
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == jBtn_ShowDetail)
				showDetail(!isShowDetail());
			else if (e.getSource() == jBtn_Close)
			{
				// Hiding closes the window and ends a blocked modal show call; dispose then frees
				// its native resources.
				hide();
				dispose();
			}
			else if (e.getSource() == jBtn_Save)
				OnBtnSave();
		}

		/**
		 * 设置详细错误信息，调用ToolUtilities.getExceptionDetailMessage(err, false)获得精简的文本，并附上错误堆栈
		 */
		public void setDetailError(Throwable err)
		{
			// The throwable is stored first because getDetailError reads _error. With a null err,
			// the text area is rewritten with its own text, so it stays as it was.
			_error = err;
			setDetailError(getDetailError());
		}

		/**
		 * This leaves _error as it was, so the getters still rebuild from an earlier throwable if
		 * one was set.
		 */
		public void setDetailError(String sErr)
		{
			jTxt_Error.setText(sErr);
		}

		public String getDetailError()
		{
			if (_error == null)
				return jTxt_Error.getText();
			// The result is the short message, a blank line, the Stack separator line, then the
			// stack text. This branch never reads the text area.
			return ToolUtilities.getExceptionDetailMessage(_error, false) + "\n\n============= Stack =============\n"
					+ ToolUtilities.getExceptionStatck(_error);
		}

		/**
		 * 完整的显示错误信息和错误堆栈
		 */
		public String getFullDetailError()
		{
			if (_error == null)
				return jTxt_Error.getText();
			// Same layout with the full message and full stack, but only one line break before the
			// separator.
			return ToolUtilities.getFullExceptionMessage(_error) + "\n============= Stack =============\n" + ToolUtilities.getFullExceptionStack(_error);

		}
	}

	/**
	 * @param parent
	 *            父窗口
	 * @param sMsg
	 *            错误消息
	 * @param detailInfo
	 *            错误详细
	 * @param sTitle
	 *            标题
	 * @param iMessageType
	 *            ：error、info、warning类型和JOptionPane相对应
	 */
	public static void showErrorMessage(Component parent, String sMsg, String detailInfo, String sTitle,
			int iMessageType)
	{
		// Plain detail text is wrapped in a new Exception so the throwable path can show it. Null
		// stays null, which leaves the detail area empty.
		showErrorMessage(parent, sMsg, detailInfo == null ? null : new Exception(detailInfo), sTitle, iMessageType);
	}

	public static void showErrorMessage(Component parent, String sMsg, String detailInfo, String sTitle)
	{
		showErrorMessage(parent, sMsg, detailInfo, sTitle, JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorMessage(Component parent, String sMsg, Throwable err, String sTitle)
	{
		showErrorMessage(parent, sMsg, err, sTitle, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * 显示对话框，显示sMsg信息
	 * 
	 * @param sTitle
	 *            ：标题，如果为空，使用默认标题。
	 * @param iMessageType
	 *            ：error、info、warning类型和JOptionPane相对应
	 */
	public static void showErrorMessage(Component parent, String sMsg, Throwable err, String sTitle, int iMessageType)
	{
		showErrorMessage(parent, sMsg, err, sTitle, iMessageType, true);
	}

	/**
	 * 显示对话框，显示sMsg信息
	 * 
	 * @param sTitle
	 *            ：标题，如果为空，使用默认标题。
	 * @param iMessageType
	 *            ：error、info、warning类型和JOptionPane相对应
	 * @param isModel
	 *            : 是否模式对话框
	 */
	public static void showErrorMessage(Component parent, String sMsg, Throwable err, String sTitle, int iMessageType, boolean isModel)
	{
		// The dialog is owned by parent's Dialog or Frame when there is one, and is ownerless
		// otherwise.
		Window pWnd = GuiUtil.getWindowForComponent(parent);
		MsgDialog dlg = null;
		if (pWnd instanceof Dialog)
			dlg = new MsgDialog((Dialog) pWnd);
		else if (pWnd instanceof Frame)
			dlg = new MsgDialog((Frame) pWnd);
		else
			dlg = new MsgDialog();

		dlg.jLabel_Error.setText(sMsg);
		// A null or blank title keeps the localized default set in jbInit.
		if (sTitle != null && !sTitle.trim().equals(""))
			dlg.setTitle(sTitle);
		// A null err leaves the detail area with its initial empty text.
		dlg.setDetailError(err);
		// Moves the caret to the start of the detail text.
		dlg.jTxt_Error.setSelectionStart(0);
		dlg.jTxt_Error.setSelectionEnd(0);
		// Only the information and warning types swap the icon; error and any other value keep
		// error.png.
		if (iMessageType == JOptionPane.INFORMATION_MESSAGE)
		{
			dlg.jLabel_Error_Icon.setIcon(s_Resource.getIcon("info.png"));
		}
		else if (iMessageType == JOptionPane.WARNING_MESSAGE)
		{
			dlg.jLabel_Error_Icon.setIcon(s_Resource.getIcon("warning.png"));
		}
		// The dialog is packed before positioning so adjustWindowInsideScreen and centerWindow see
		// its final size. With modality on, show blocks the caller until the dialog is hidden.
		dlg.pack();
		dlg.setModal(isModel);
		// 调整显示位置，防止越过屏幕显示区域
		GuiUtil.adjustWindowInsideScreen(dlg, 0.6F);
		GuiUtil.centerWindow(dlg);
		dlg.show();
	}
	/**
	 * Same steps as the six-argument showErrorMessage, but the detail is given as text. No
	 * throwable is kept, so saving writes that text as it is.
	 */
	public static void showMessage(Component parent, String sMsg, String detailMsg, String sTitle, int iMessageType, boolean isModel)
	{
		Window pWnd = GuiUtil.getWindowForComponent(parent);
		MsgDialog dlg = null;
		if (pWnd instanceof Dialog)
			dlg = new MsgDialog((Dialog) pWnd);
		else if (pWnd instanceof Frame)
			dlg = new MsgDialog((Frame) pWnd);
		else
			dlg = new MsgDialog();

		dlg.jLabel_Error.setText(sMsg);
		if (sTitle != null && !sTitle.trim().equals(""))
			dlg.setTitle(sTitle);
		dlg.setDetailError(detailMsg);
		dlg.jTxt_Error.setSelectionStart(0);
		dlg.jTxt_Error.setSelectionEnd(0);
		if (iMessageType == JOptionPane.INFORMATION_MESSAGE)
		{
			dlg.jLabel_Error_Icon.setIcon(s_Resource.getIcon("info.png"));
		}
		else if (iMessageType == JOptionPane.WARNING_MESSAGE)
		{
			dlg.jLabel_Error_Icon.setIcon(s_Resource.getIcon("warning.png"));
		}
		dlg.pack();
		dlg.setModal(isModel);
		// 调整显示位置，防止越过屏幕显示区域
		GuiUtil.adjustWindowInsideScreen(dlg, 0.6F);
		GuiUtil.centerWindow(dlg);
		dlg.show();
	}
	public static void showError(Throwable exp)
	{
		showError(CNClientUtil.getTopoWindow(), exp);
	}

	public static void showError(Component parent, Throwable exp)
	{
		// The computed exception message then passes through s_Resource.getString in the
		// three-argument overload, like a resource key.
		showError(parent, ToolUtilities.getExceptionMessage(exp, true), exp);
	}

	public static void showError(String sErr, String sDetailErr)
	{
		showError(CNClientUtil.getTopoWindow(), s_Resource.getString(sErr), sDetailErr);
	}

	public static void showError(Component parent, String sErr, String sDetailErr)
	{
		// sErr is looked up with s_Resource.getString. Unlike the five-argument String overload, a
		// null sDetailErr is still wrapped in an Exception.
		showErrorMessage(parent, s_Resource.getString(sErr), new Exception(sDetailErr), null);
	}

	public static void showError(Component parent, String sErr, Throwable err)
	{
		showErrorMessage(parent, s_Resource.getString(sErr), err, null);
	}

	/**
	 * Same entry points as showError but with modality off, so the caller continues while the
	 * dialog is open.
	 */
	public static void showErrorModelless(Throwable exp)
	{
		showErrorModelless(CNClientUtil.getTopoWindow(), exp);
	}

	public static void showErrorModelless(Component parent, Throwable exp)
	{
		// Uses the one-argument getExceptionMessage and, unlike showError(Component, Throwable),
		// passes it as the message without an s_Resource lookup.
		showErrorMessage(parent, ToolUtilities.getExceptionMessage(exp), exp, null, JOptionPane.ERROR_MESSAGE, false);
	}

	public static void showErrorModelless(String sErr, String sDetailErr)
	{
		showErrorModelless(CNClientUtil.getTopoWindow(), s_Resource.getString(sErr), sDetailErr);
	}

	public static void showErrorModelless(Component parent, String sErr, String sDetailErr)
	{
		showErrorMessage(parent, s_Resource.getString(sErr), new Exception(sDetailErr), null, JOptionPane.ERROR_MESSAGE,
				false);
	}

	public static void showErrorModelless(Component parent, String sErr, Throwable err)
	{
		showErrorMessage(parent, s_Resource.getString(sErr), err, null, JOptionPane.ERROR_MESSAGE, false);
	}

	public static void main(String[] args)
	{
		// Sets a zh_CN client locale and exits with status 0.
		CNClientUtil.setLocale(new Locale("zh", "CN"));

		System.exit(0);
	}

}
