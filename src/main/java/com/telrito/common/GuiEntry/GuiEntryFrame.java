/*
 * Manages one locally stored client bundle per server address. Each bundle lives in a
 * working-directory folder named from a fixed prefix, the IP and the port, and is shown as a row
 * in a table. Refresh rebuilds the rows from those folders, reading each label file and release
 * version, then checks each server in the background and writes the result into the Status cell.
 * Download fetches a zip from a URL the server supplies, unzips it into the entry folder and
 * refreshes the table. Launch re-checks the status and runs the bundle's batch script. main keeps
 * a single instance by listening on a local TCP port.
 */
package com.telrito.common.GuiEntry;

import com.telrito.client.util.MBox;
import com.telrito.common.util.DetailErrorMsg;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.OSProcessCtrl;
import com.telrito.common.util.ProgressCtrl.ProgressControllerFEImpl;
import com.telrito.common.util.ProgressCtrl.ProgressCtrlUtil;
import com.telrito.common.util.ReleaseInfoParser;
import com.telrito.common.util.SortButtonRenderer;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.StringLock;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.ZipUtils;
import com.project.gui.common.ClientObjectFactory;
import com.project.gui.common.GuiResource;
import com.project.gui.common.GuiUtil;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class GuiEntryFrame extends JFrame implements ActionListener
{
	/**
	 * Appended to the window title in main.
	 */
	public static final String Version = "V1.3";
	public static final String PREFIX_ENTRY_FOLDER = "GUIENTRY";
	public static final String ENTRY_NAME_SPLITOR = "__";
	public static final String ENTRY_LABEL_FILE = "LABEL.txt";
	public static final String ENTRY_SUB_FOLDER = "dfc_client";
	
	/**
	 * Status codes are the raw values stored in the Status column. getStatusDesc and the renderer
	 * map them to display text, colour and icon.
	 */
	public static final String STATUS_CONNECTING = "STATUS_CONNECTING";
	public static final String STATUS_CONNECT_OK = "STATUS_CONNECT_OK";
	public static final String STATUS_CONNECT_FAILED = "STATUS_CONNECT_FAILED";
	public static final String STATUS_DO_NOT_SUPPORT = "STATUS_DO_NOT_SUPPORT";
	public static final String STATUS_NEED_UPGRAD = "STATUS_NEED_UPGRAD";
	
	
	/**
	 * The order here must match the _col_ indices below, because those indices address both model
	 * cells and the columns that get a width or a renderer.
	 */
	public static final String[] _header = new String[] { "Label", "IP",
			"Port","Version", "Status" };
	static int _col_Label = 0;
	static int _col_IP = 1;
	static int _col_Port = 2;
	static int _col_Ver = 3;
	static int _col_Status = 4;

	/**
	 * Each row holds label, IP, port, client version and a status code, all as strings.
	 * getSelectIP, getSelectPort and updateStatus cast the cells back to String.
	 */
	public SortButtonRenderer.SortableModel _model = new SortButtonRenderer.SortableModel();
	public JTable jTbl_List = new JTable(_model);
	JButton jbtn_Refresh = new JButton(SrvRes.getString("Refresh"),GuiResource.getIcon("GuiEntry/refresh.png"));
	JButton jbtn_SetLabel = new JButton(SrvRes.getString("Edit Label"),GuiResource.getIcon("GuiEntry/modify.png"));
	JButton jbtn_Download = new JButton(SrvRes.getString("Download Client"),GuiResource.getIcon("GuiEntry/download.png"));
	JButton jbtn_Delete = new JButton(SrvRes.getString("Delete Client"),GuiResource.getIcon("GuiEntry/remove.png"));
	JButton jbtn_Open = new JButton(SrvRes.getString("Launch Client"),GuiResource.getIcon("GuiEntry/enter.png"));

	/**
	 * Installed only on the Status column. It shows the localized text and picks a colour and icon
	 * per status code. Any value that is not one of the five codes falls into the red "remove"
	 * branch.
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			this.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

			Color Color_OK = new Color(160, 255, 120);
			Color Color_Connecting = new Color(180, 230, 255);
			Color Color_Failed = new Color(255, 0, 0);
			Color Color_Donot_Support = new Color(255, 100, 180);
			Color Color_Upgrade = new Color(255, 180, 0);

			// The same renderer component is reused for every cell it paints, so the icon is
			// cleared first. Otherwise a previous cell's icon would carry over.
			this.setIcon(null);
			
			if (_col_Status == column)
			{
				// A null cell becomes the string "null", which matches no code and so is painted
				// as unknown.
				String s = value + "";
				this.setText(getStatusDesc(s));
				if (ToolUtilities.isStringEqual(s, STATUS_CONNECT_OK))
				{
					this.setBackground(Color_OK);
					this.setIcon(GuiResource.getIcon("GuiEntry/OK_16.png"));
				} else if (ToolUtilities.isStringEqual(s, STATUS_CONNECT_FAILED))
				{
					this.setBackground(Color_Failed);
					this.setIcon(GuiResource.getIcon("GuiEntry/remove.png"));
				} else if (ToolUtilities.isStringEqual(s, STATUS_DO_NOT_SUPPORT))
				{
					this.setBackground(Color_Donot_Support);
					this.setIcon(GuiResource.getIcon("GuiEntry/waning.png"));
				} else if (ToolUtilities.isStringEqual(s, STATUS_CONNECTING))
				{
					this.setBackground(Color_Connecting);
					this.setIcon(GuiResource.getIcon("GuiEntry/busy.png"));
				} else if (ToolUtilities.isStringEqual(s, STATUS_NEED_UPGRAD))
				{
					this.setBackground(Color_Upgrade);
					this.setIcon(GuiResource.getIcon("GuiEntry/upgrade.png"));
				} else
				{
					this.setBackground(Color.red);
					this.setIcon(GuiResource.getIcon("GuiEntry/remove.png"));
				}
			} 

			return this;
		}
	};

	/**
	 * If the first refresh fails, the stack trace is printed and the window still opens with
	 * whatever rows were added.
	 */
	public GuiEntryFrame()
	{
		jbInit();
		try
		{
			OnBtnRefresh();
		} catch (Throwable err)
		{
			err.printStackTrace();
		}
	}

	public void jbInit()
	{
		for (String h : _header)
		{
			_model.addColumn(SrvRes.getString(h));
		}
		// Single selection is required because getSelectIP and getSelectPort read just one
		// selected row.
		jTbl_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With reordering off, view column indices stay equal to the _col_ constants used for
		// width, renderer and cell access.
		jTbl_List.getTableHeader().setReorderingAllowed(false);
		jTbl_List.getColumnModel().getColumn(_col_Port).setMaxWidth(60);
		jTbl_List.getColumnModel().getColumn(_col_Status)
				.setCellRenderer(new MyTableCellRenderer());
		jTbl_List.getColumnModel().getColumn(_col_Status).setPreferredWidth(200);
		jTbl_List.setRowHeight(34);
		
		// A left double-click launches the selected client, the same as the Launch button.
		jTbl_List.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
				{
					try
					{
						OnOpenClient();
					} catch (Exception exp)
					{
						DetailErrorMsg.showError(GuiEntryFrame.this, exp);
					}
				}
			}
		});

		Box mainBox = MBox.createVerticalBox();
		
		mainBox.add(MBox.createToolBar(22, jbtn_Refresh,jbtn_SetLabel,jbtn_Download,jbtn_Delete,
				MBox.newSeparator(), jbtn_Open, MBox.HGlue()));
		mainBox.add(new JScrollPane(jTbl_List));
		
		
		this.add(mainBox);

		jbtn_Refresh.addActionListener(this);
		jbtn_SetLabel.addActionListener(this);
		jbtn_Download.addActionListener(this);
		jbtn_Delete.addActionListener(this);
		jbtn_Open.addActionListener(this);
	}

	public static String getEntryName(String ip, String port)
	{
		return ip + ENTRY_NAME_SPLITOR + port;
	}
	public static String getEntryFileName(String ip, String port)
	{
		return PREFIX_ENTRY_FOLDER + ENTRY_NAME_SPLITOR + ip + ENTRY_NAME_SPLITOR + port + ".zip";
	}

	public static String getEntryFolder(String ip, String port)
	{
		return PREFIX_ENTRY_FOLDER + ENTRY_NAME_SPLITOR + ip + ENTRY_NAME_SPLITOR + port + "/";
	}

	public static String getEntrySubFolder(String ip, String port)
	{
		return getEntryFolder(ip, port) + ENTRY_SUB_FOLDER + "/";
	}

	/**
	 * Holds the user label as UTF-8. It is written by OnBtnModifyLabel and read by getLabel, and
	 * it sits outside dfc_client, so re-downloading keeps it.
	 */
	public static String getEntryLabelFile(String ip, String port)
	{
		return getEntryFolder(ip, port) + File.separator + ENTRY_LABEL_FILE;
	}
	/**
	 * Does nothing when no row is selected or the confirm dialog does not return 0 (YES). The
	 * finally block restores the cursor and rebuilds the table even if the folder delete throws.
	 */
	public void OnBtnDelete()
	{
		String sIP = this.getSelectIP();
		String sPort = getSelectPort();
		if (ToolUtilities.isStringEmpty(sIP)||ToolUtilities.isStringEmpty(sPort))
		{
			return;
		}
		if (0 != JOptionPane.showConfirmDialog(this, 
				SrvRes.getString("Are you sure want to delete this client")+"?", "", JOptionPane.YES_NO_OPTION))
		{
			return;
		}
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			File file = new File(getEntryFolder(sIP, sPort));
			ToolUtilities.deleteFileFolder(file);
		}finally
		{
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			this.OnBtnRefresh();
		}
	}
	public void OnBtnDownload() throws Exception
	{
		JTextField jTxt_IP = new JTextField(ToolUtilities.isStringEmpty(getSelectIP()) ? "127.0.0.1" : getSelectIP());
		JTextField jTxt_Port = new JTextField(ToolUtilities.isStringEmpty(getSelectPort()) ? "10000" : getSelectPort());

		Box box = MBox
				.createHBar(22,
						MBox.HStrut(5),
						new JLabel(SrvRes.getString("IP") + " : "),
						jTxt_IP,
						MBox.HStrut(5),
						new JLabel(SrvRes.getString("Port") + " : "),
						jTxt_Port, MBox.HStrut(5));
		box.setPreferredSize(new Dimension(270, 25));
		JPanel panel = new JPanel();
		panel.add(box);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
		GuiUtil.JSimpleDialog dlg = GuiUtil.createSimpleDialog(panel, this,
				SrvRes.getInstance(), true);
		dlg.pack();
		GuiUtil.centerWindow(dlg);
		if (!dlg.showModel(true))
		{
			return;
		}
		String sIP = jTxt_IP.getText().trim();
		String sPort = jTxt_Port.getText().trim();
		
		
		ProgressCtrlUtil.startProgressDialog(this, SrvRes.getString("Downloading and unzip"), this, "_doDownloadFile", sIP, sPort);
	}
	
	/**
	 * Runs under the progress dialog with the IP and port typed in OnBtnDownload. Progress goes to
	 * 90% while downloading, jumps to 92% before unzipping, and is then finished. The temporary
	 * zip is always removed afterwards.
	 */
	public void _doDownloadFile(ProgressControllerFEImpl prog,String sIP, String sPort) throws Exception
	{
		String sDestFile = getEntryFileName(sIP, sPort);
		String sDestFolder = getEntryFolder(sIP, sPort);
		String sDestSubFolder = getEntrySubFolder(sIP, sPort);
		try
		{
			// Chunks are saved one after another into the same zip path, so any leftover zip from
			// an earlier run is removed first to keep old bytes from preceding the new ones.
			ToolUtilities.deleteFileFolder(new File(sDestFile));
			
			long lStartTime = System.currentTimeMillis();
			ProgressCtrlUtil.sendProcess(prog, 0, SrvRes.getString("Begin connect server")+" ... ",true);
			
			// A null service means the server lacks GUI-entry support. getClientStatus maps the
			// same null to STATUS_DO_NOT_SUPPORT.
			GuiEntryIntf entryIntf = (GuiEntryIntf) ClientObjectFactory.getInstance(sIP, sPort).getService(GuiEntryIntf.SERVICE_GUI_ENTRY);
			if(entryIntf == null){
				throw new Exception(SrvRes.getString("Server does not support GUI entry"));
			}
			// The server builds the download URL from the address the client used to reach it.
			URL urlFile = new URL(entryIntf.getWebUrl(sIP));
			
			ProgressCtrlUtil.sendProcess(prog, 0, SrvRes.getString("OK"),false);
			
			long iWriteSize = 0;
			
			// Total size comes from the service rather than the HTTP response. It is the divisor
			// for the percentage and the "of" figure in the message.
			long lLength = entryIntf.getFileLength();
			String sFileLength = ToolUtilities.fileSize2String(lLength);
			
			InputStream input = urlFile.openStream();
			
			try
			{
				// Reads in chunks of 512,000 bytes.
				int iSize = 1024 * 500;
				byte[] buffer = new byte[iSize];
				int byteRead = 0;
				// read returns -1 at end of stream. With a non-empty buffer it does not return 0,
				// so the loop ends only at the end of the stream.
				while ((byteRead = input.read(buffer)) > 0)
				{
					ProgressCtrlUtil.assertCancel(prog);  //判断页面是否点击了进度对话框上的取消按钮.
					iWriteSize += byteRead;
					// A short read is trimmed to the bytes actually read so no stale tail is
					// saved. For example, 1,200 bytes read gives a 1,200-byte array.
					if(byteRead < iSize){
						buffer = ToolUtilities.copyByteArray(buffer, byteRead);
					}
					ToolUtilities.saveFile(sDestFile, buffer, true);
					
					// Download fills 0–90% of the bar. For example, 256,000 of 1,024,000 bytes
					// gives 256000*90/1024000 = 22.
					int iPercent = (int) (iWriteSize * 90 / lLength);
					ProgressCtrlUtil.sendProcess(prog, iPercent,
							SrvRes.getString("Downloaded") + " : "
									+ ToolUtilities.fileSize2String(iWriteSize)
									+ " / " + sFileLength
									+ "                             ("
									+ ToolUtilities.timeTick2String(
											System.currentTimeMillis()
													- lStartTime, false) + ")",
							true);
					
					// A fresh full-size buffer is needed because a trimmed buffer from a short
					// read would be too small for the next read.
					buffer = new byte[iSize];
				}
			} finally
			{
				input.close();
			}
			ProgressCtrlUtil.sendProcess(prog, 92, SrvRes.getString("Begin unzip file to")+" : "+sDestFolder,true);
			// Removes only the old dfc_client folder so files dropped from the new zip do not
			// linger, while LABEL.txt in the entry folder survives.
			ToolUtilities.deleteFileFolder(new File(sDestSubFolder));
			ZipUtils.unzip(sDestFile, sDestFolder);
		} finally
		{
			ProgressCtrlUtil.sendFinishProcess(prog);
			ToolUtilities.deleteFileFolder(new File(sDestFile));
			GuiUtil.invokeLater(this, "OnBtnRefresh");
		}
	}
	
	/**
	 * The selected IP and port are read before the rows are cleared, so the same entry can be
	 * reselected after the rebuild. Each new row starts as STATUS_CONNECTING, and its real status
	 * arrives later from _doRefreshStatus.
	 */
	public void OnBtnRefresh()
	{
		String selIP = getSelectIP();
		String selPort = getSelectPort();
		while (_model.getRowCount() > 0)
		{
			_model.removeRow(0);
		}
		
		File currFolder = new File(ToolUtilities.getCurrentDirectory());
		File[] childFiles = currFolder.listFiles();
		// An empty or failed listing leaves the table empty and skips reselection and column
		// sizing.
		if(ToolUtilities.isObjectEmpty(childFiles)){
			return;
		}
		for (File childFile : childFiles)
		{
			// The zip written during a download is a file, not a directory, so it is never listed.
			if(childFile.exists() && childFile.isDirectory() && childFile.getName().startsWith(PREFIX_ENTRY_FOLDER)){
				// The prefix is stripped and the rest split on "__". Folders that do not yield
				// exactly an IP and a port are ignored.
				String sFolderName = ToolUtilities.replaceAll(childFile.getName(), PREFIX_ENTRY_FOLDER, "");
				List<String> lst = ToolUtilities.getSplitedString(sFolderName, ENTRY_NAME_SPLITOR, true);
				if(lst.size() == 2){
					String sIP = lst.get(0);
					String sPort = lst.get(1);
					String sLabel = getLabel(sIP, sPort);
					String sVer = getClientVersion(sIP, sPort);
					_model.addRow(new Object[]{sLabel,sIP,sPort,sVer,STATUS_CONNECTING});
					// Each status check is started by method name, "_doRefreshStatus", with IP,
					// port and version. The table fills without waiting for servers to answer.
					ToolUtilities.asynCallFunction(this, "_doRefreshStatus", sIP,sPort,sVer);
				}
			}
		}
		GuiUtil.adjustTableColumnWidth(jTbl_List);
		// Rows follow the directory listing order, so the earlier selection is found again by IP
		// and port, not by index.
		int existRow = findRow(selIP,selPort);
		if(existRow >= 0)
		{
			jTbl_List.getSelectionModel().setSelectionInterval(existRow, existRow);
		}
	}
	/**
	 * This script is what OnOpenClient launches. Its folder becomes the process working directory
	 * and the log location.
	 */
	public String getClientBinPath(String sIP, String sPort){
		return getEntryFolder(sIP, sPort)+"/"+ENTRY_SUB_FOLDER+"/startClient.bat";
	}
	
	/**
	 * Returns "" when the label file is missing or cannot be read. A read error is printed, not
	 * thrown.
	 */
	public String getLabel(String sIP, String sPort)
	{
		try
		{
			File labelFile = new File(getEntryLabelFile(sIP, sPort));
			if (!labelFile.exists())
			{
				return "";
			}
			return new String(ToolUtilities.readFile(labelFile.getAbsolutePath()),"UTF-8");
		} catch (Throwable exp)
		{
			exp.printStackTrace();
		}
		return "";
	}
	/**
	 * Reads the server version from the release info file inside dfc_client. On any failure it
	 * returns "unknown", which is then still sent to the server's upgrade check.
	 */
	public String getClientVersion(String sIP, String sPort){
		try
		{
			String sConfFile = getEntryFolder(sIP, sPort) + "/"+ ENTRY_SUB_FOLDER + "/"+ReleaseInfoParser.inputXMLFile;
			ReleaseInfoParser parser = ReleaseInfoParser.createAnotherParser(sConfFile);
			return parser.getServerVersion();
		} catch (Throwable err)
		{
			err.printStackTrace();
		}
		return "unknown";
	}
	/**
	 * Tracks entries whose status check is running. It is keyed by getEntryName.
	 */
	StringLock _lockStatus = new StringLock(1000);
	/**
	 * If a check for the same entry is still running, this call returns at once. The rebuilt row
	 * then stays "Connecting" until the earlier check's updateStatus lands. That update still
	 * reaches the new row because updateStatus matches on IP and port.
	 */
	public void _doRefreshStatus(String sIP, String sPort,String sClientVersion) throws TimeoutException{
		if(_lockStatus.isLocked(getEntryName(sIP, sPort))){
			return;
		}
		StringLock.LockObject lock = _lockStatus.lockDN(getEntryName(sIP, sPort));
		try
		{
			String sStatus = getClientStatus(sIP,sPort,sClientVersion);
			// updateStatus is named by string here.
			GuiUtil.invokeLater(this, "updateStatus", sIP,sPort,sStatus);
		} finally
		{
			lock.unlockIfExist();
		}
	}
	
	/**
	 * Finds the row by IP and port rather than by index, since the table may have been rebuilt
	 * while the check ran. If no row matches, the result is dropped.
	 */
	public void updateStatus(String sIP, String sPort, String sStatus){
		int iCnt = _model.getRowCount();
		for (int i = 0 ; i < iCnt; i++)
		{
			String rowIP = (String) _model.getValueAt(i, _col_IP);
			String rowPort = (String) _model.getValueAt(i, _col_Port);
			if(ToolUtilities.isStringEqual(sIP, rowIP) && ToolUtilities.isStringEqual(sPort, rowPort)){
				_model.setValueAt(sStatus, i, _col_Status);
				return;
			}
		}
	}
	/**
	 * Returns STATUS_DO_NOT_SUPPORT when the service is missing, STATUS_CONNECT_OK or
	 * STATUS_NEED_UPGRAD from the server's version check, and STATUS_CONNECT_FAILED for any
	 * throwable, including lookup or connection errors.
	 */
	public String getClientStatus(String sIP, String sPort, String sClientVersion)
	{
		try
		{
			GuiEntryIntf entryIntf = (GuiEntryIntf) ClientObjectFactory.getInstance(sIP, sPort).getService(GuiEntryIntf.SERVICE_GUI_ENTRY);
			if(entryIntf == null){
				return STATUS_DO_NOT_SUPPORT;
			}
			if(!entryIntf.checkNeedUpgrad(sClientVersion))
			{
				return STATUS_CONNECT_OK;
			}else
			{
				return STATUS_NEED_UPGRAD;
			}
		} catch (Throwable exp)
		{
			exp.printStackTrace();
		}
		return STATUS_CONNECT_FAILED;
	}
	public static String getStatusDesc(String status){
		if(ToolUtilities.isStringEqual(status, STATUS_CONNECT_OK))
		{
			return SrvRes.getString("Connectable");
		}else if(ToolUtilities.isStringEqual(status, STATUS_CONNECT_FAILED))
		{
			return SrvRes.getString("Connect Failed");
		}else if(ToolUtilities.isStringEqual(status, STATUS_DO_NOT_SUPPORT))
		{
			return SrvRes.getString("Server does not support GUI entry");
		}else if(ToolUtilities.isStringEqual(status, STATUS_CONNECTING))
		{
			return SrvRes.getString("Connecting");
		}else if(ToolUtilities.isStringEqual(status, STATUS_NEED_UPGRAD))
		{
			return SrvRes.getString("Need Upgrade");
		}else{
			return SrvRes.getString("Unknown Status");
		}
	}

	/**
	 * Any throwable from a button handler is shown in an error dialog instead of escaping the
	 * event handler.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == jbtn_Download){
				OnBtnDownload();
			}else if(e.getSource() == jbtn_Refresh){
				OnBtnRefresh();
			}else if(e.getSource() == jbtn_Delete){
				OnBtnDelete();
			}else if(e.getSource() == jbtn_Open){
				OnOpenClient();
			}else if(e.getSource() == jbtn_SetLabel){
				OnBtnModifyLabel();
			}
		} catch (Throwable err)
		{
			DetailErrorMsg.showError(this, err);
		}
	}
	/**
	 * Both are set by tray(). tray is still null if tray() returned early or threw.
	 */
	SystemTray tray;
	TrayIcon trayIcon;
	/**
	 * When the system has no tray support, nothing is added and minimizing behaves normally.
	 * Otherwise minimizing puts an icon in the tray and hides and disposes the window.
	 * Double-clicking the icon removes it and restores the window. The Exit menu item ends the
	 * JVM.
	 */
	private void tray() {
		// 判断系统是否支持系统托盘
		if (!SystemTray.isSupported()) {
			return;
		}
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowIconified(WindowEvent e) {
				try {
					tray.add(trayIcon);
					setVisible(false);
					dispose();
				} catch (AWTException e1) {
					e1.printStackTrace();
				}
			}
		});
		tray = SystemTray.getSystemTray();
		ImageIcon icon = GuiResource.getIcon("GuiEntry/door.png");
		PopupMenu pop = new PopupMenu();
		MenuItem exit = new MenuItem("Exit");
		pop.add(exit);
		trayIcon = new TrayIcon(icon.getImage(), "DSP " + SrvRes.getString("GUI Entry Point"), pop);
		trayIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) { // 双击事件
					tray.remove(trayIcon);
					setExtendedState(JFrame.NORMAL);
					setVisible(true);
					toFront();
				}
			}
		});
		
		exit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				System.exit(0);
			}
		});
	}
	
	/**
	 * A config load failure is ignored, so the listen port falls back to 1937. If another process
	 * already accepts on that port, a message is sent to it and this start returns without a
	 * window.
	 */
	public static void main(String[] args)
	{
		try
		{
			MppContext.init("conf/base.conf");
		} catch (Exception e1)
		{
		}
		final int iPort = MppContext.getInt("port", 1937);
		if(tryConnectExistFrame(iPort))
		{
			System.out.println("Another instance started at port : "+iPort);
			return;
		}
		GuiUtil.redirectIOStreams();
		try
		{
			// Look-and-feel failures are ignored, leaving the default look.
			UIManager.setLookAndFeel("com.jtattoo.plaf.aero.AeroLookAndFeel");
		} catch (Throwable e1)
		{
		}

		final GuiEntryFrame frame = new GuiEntryFrame();
		frame.setIconImage(GuiResource.getImage("GuiEntry/door.png"));
		frame.setTitle(SrvRes.getString("GUI Entry Point")+" ("+Version+")");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setPreferredSize(new Dimension(680, 315));
		frame.pack();
		try
		{
			frame.tray();
		} catch (Throwable err)
		{
			err.printStackTrace();
		}
		GuiUtil.centerWindow(frame);
		frame.setVisible(true);
		// Each received message, whatever its text, brings the window forward. showThis is named
		// by string.
		EntrySocket socket = new EntrySocket()
		{
			@Override
			public void OnRcv(String s)
			{
				System.out.println("Recieved TCP msg : "+s);
				GuiUtil.invokeLater(frame, "showThis");
			}
		};
		try
		{
			socket.startListener(iPort);
			System.out.println("Started at port : "+iPort);
		} catch (Throwable err)
		{
			tryConnectExistFrame(iPort);
			System.exit(1);
		}
	}
	/**
	 * Toggling always-on-top raises the window above others. It is then reset so the window does
	 * not stay pinned.
	 */
	public void showThis(){
		this.setAlwaysOnTop(true);
		this.setVisible(true);
		this.setExtendedState(JFrame.NORMAL);   //最小化窗口恢复
		this.setAlwaysOnTop(false);
	}
	/**
	 * Returns true when anything accepts a connection on the local port, not only another instance
	 * of this frame. The socket is closed in every case.
	 */
	public static boolean tryConnectExistFrame(int iPort)
	{
		Socket sock = null;
		try
		{
			sock = new Socket("localhost", iPort);
			BufferedOutputStream out = new BufferedOutputStream(sock.getOutputStream()); 
			out.write("Show yourself".getBytes());
			out.flush();
			out.close();
			return true;
		}catch(Exception exp)
		{
			return false;
		} finally
		{
			try
			{
				if(sock!=null){
					sock.close();
				}
			} catch (IOException exp)
			{
				exp.printStackTrace();
			}
		}
	}
	
	/**
	 * Compares cell values as strings. Returns -1 when no row has both the IP and the port.
	 */
	public int findRow(String sIP, String sPort){
		for (int i = 0; i < _model.getRowCount(); i++)
		{
			if(ToolUtilities.isStringEqual(sIP, _model.getValueAt(i, _col_IP)+"") &&
					ToolUtilities.isStringEqual(sPort, _model.getValueAt(i, _col_Port)+""))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null when no row is selected. Callers treat null as "nothing to do".
	 */
	public String getSelectIP()
	{
		int iSelRow = jTbl_List.getSelectedRow();
		if(iSelRow < 0)
		{
			return null;
		}
		return (String) _model.getValueAt(iSelRow, _col_IP);
	}
	public String getSelectPort()
	{
		int iSelRow = jTbl_List.getSelectedRow();
		if(iSelRow < 0)
		{
			return null;
		}
		return (String) _model.getValueAt(iSelRow, _col_Port);
	}

	/**
	 * Checks the status on the calling thread before launching, with the wait cursor shown. A
	 * failed connection shows a message and stops. An upgrade prompt that is declined also stops.
	 * Accepting it opens the download dialog, then launch still proceeds. Unsupported and OK
	 * statuses launch straight away.
	 */
	public void OnOpenClient() throws Exception
	{
		String sIP = getSelectIP();
		String sPort = getSelectPort();
		if (ToolUtilities.isStringEmpty(sIP) || ToolUtilities.isStringEmpty(sPort))
		{
			return;
		}
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			String sClientVer = getClientVersion(sIP, sPort);
			String status = getClientStatus(sIP, sPort, sClientVer);
			if(ToolUtilities.isStringEqual(status,STATUS_NEED_UPGRAD))
			{
				if (0 != JOptionPane.showConfirmDialog(this, 
						SrvRes.getString("Need to upgrade version, do you want to download and upgrade")+"?", "", JOptionPane.YES_NO_OPTION))
				{
					return;
				}
				OnBtnDownload();
			}else if(ToolUtilities.isStringEqual(status, STATUS_CONNECT_FAILED))
			{
				JOptionPane.showMessageDialog(this, getStatusDesc(status));
				return;
			}

			final String sPath = new File(getClientBinPath(sIP, sPort)).getAbsolutePath();

			// The script receives IP, port and "../" as arguments and runs from its own folder.
			List<String> lstCmd = new ArrayList<String>();
			lstCmd.add(sPath);
			lstCmd.add(sIP);
			lstCmd.add(sPort);
			lstCmd.add("../");
			String relPath = ToolUtilities.getDirectory(sPath);
			
			final long maxLength = 20000000L;  //20M
			
			// Output and error logs are appended as GBK under gui_output. Once a log passes
			// 20,000,000 bytes it is deleted, so the next write starts a new file.
			final String outFile = relPath+"/gui_output/output.log";
			final String errFile = relPath+"/gui_output/error.log";
			OSProcessCtrl p = new OSProcessCtrl(getEntryName(sIP, sPort),relPath,lstCmd,true)
			{
				
				@Override
				public void printInfo(String s)
				{
					try
					{
						ToolUtilities.saveFile(outFile, s, "GBK", true);
						
						if(new File(outFile).length() > maxLength){
							ToolUtilities.deleteFileFolder(outFile);
						}
					} catch (Exception exp)
					{
						exp.printStackTrace();
					}
				}
				
				@Override
				public void printError(String s)
				{
					try
					{
						ToolUtilities.saveFile(errFile, s, "GBK", true);
						
						if(new File(errFile).length() > maxLength){
							ToolUtilities.deleteFileFolder(errFile);
						}
					} catch (Exception exp)
					{
						exp.printStackTrace();
					}
				}
				
			};
			
			// Waits up to 10 × 200 ms = 2 s with the busy cursor. It returns early once the
			// process is no longer alive.
			for (int i = 0; i < 10; i++)
			{
				if(!p.isAlive()){
					return;
				}
				ToolUtilities.sleep(200);
			}
		}finally
		{
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Does nothing without a selection, when the dialog is cancelled (null), or when the label is
	 * unchanged. The label file is overwritten, not appended. If the row has vanished, the whole
	 * table is rebuilt instead of updating one cell.
	 */
	public void OnBtnModifyLabel() throws UnsupportedEncodingException, IOException
	{
		String sIP = getSelectIP();
		String sPort = getSelectPort();
		if (ToolUtilities.isStringEmpty(sIP) || ToolUtilities.isStringEmpty(sPort))
		{
			return;
		}
		String orgLabel = getLabel(sIP, sPort);
		
		String sNewLabel = JOptionPane.showInputDialog(this, SrvRes.getString("Input new lable")+" : ",orgLabel);
		if(sNewLabel == null || ToolUtilities.isStringEqual(sNewLabel,orgLabel)){
			return;
		}
		ToolUtilities.saveFile(getEntryLabelFile(sIP, sPort), sNewLabel,"UTF-8", false);
		
		int iRow = findRow(sIP,sPort);
		if(iRow >= 0){
			this._model.setValueAt(sNewLabel, iRow, _col_Label);
		}else
		{
			this.OnBtnRefresh();
		}
	}
}
