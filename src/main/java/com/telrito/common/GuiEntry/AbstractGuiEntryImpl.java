/*
 * Serves a client package in slices over RMI. The constructor hands the instance to RmiFactory,
 * and subclasses supply the path and the upgrade check. downloadClient returns one slice of the
 * file per call, so a caller pages through by passing increasing positions, as main does when it
 * rebuilds the file locally. remoteCallFunction passes a method name and its arguments to
 * ToolUtilities.callFunction with this object as the target.
 */
package com.telrito.common.GuiEntry;

import com.telrito.common.util.MultiPage.HugeMPageResult;
import com.telrito.common.util.ToolUtilities;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

public abstract class AbstractGuiEntryImpl extends RemoteObject implements GuiEntryIntf {

	private static final long serialVersionUID = -5395654588092073878L;

	/**
	 * Runs during construction, so RmiFactory receives the instance before any subclass
	 * constructor body has run.
	 */
	protected AbstractGuiEntryImpl() throws RemoteException {
		RmiFactory.getInstance().UnicastRemoteObject(this);
	}

	/** 检测现在的GUI版本是否需要升级 */
	@Override
	public abstract boolean checkNeedUpgrad(String guiVersion);

	/** 文件路径 */
	public abstract String getFileName();

	@Override
	public Object remoteCallFunction(String sFuncName, Object... params) throws Exception {
		return ToolUtilities.callFunction(this, sFuncName, params);
	}

	/**
	 * Total count is set to the file length on every call, even past the end. A position at or
	 * beyond the end returns a result with no data. Otherwise size is cut to the remaining bytes:
	 * a 2500-byte file with pos 2048 and size 1024 reads 452 bytes. Each byte is boxed and added
	 * in file order.
	 */
	@Override
	public HugeMPageResult<Byte> downloadClient(int pos, int size) throws Exception {
		HugeMPageResult<Byte> result = new HugeMPageResult<Byte>();
		File file = new File(getFileName());
		result.setTotalCount(file.length());
		if (pos >= file.length()) {
			return result;
		}
		if (pos + size > file.length()) {
			size = (int) (file.length() - pos);
		}
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] bb = new byte[size];
			in.skip(pos);
			in.read(bb);
			for (byte b : bb) {
				result.addData(new Byte(b));
			}
		} finally {
			in.close();
		}
		return result;
	}

	/**
	 * Fetches the file in 1024-byte slices and writes the first slice fresh, then appends the
	 * rest. It prints the running byte count after each request.
	 */
	public static void main(String[] args) throws Exception {

		AbstractGuiEntryImpl m = new AbstractGuiEntryImpl() {

			private static final long serialVersionUID = -4004457460653841436L;

			@Override
			public boolean checkNeedUpgrad(String guiVersion) {
				return false;
			}

			@Override
			public String getFileName() {
				return "E:\\code4\\dev\\Product_Branches\\DSP_4.1.3\\DFC\\jsp\\download\\dfc_client.zip";
			}

			@Override
			public long getFileLength() throws RemoteException {
				return 0;
			}

			@Override
			public String getWebUrl(String sip) {
				return null;
			}
		};

		int iSize = 1024;
		int iPos = 0;

		HugeMPageResult<Byte> fl = m.downloadClient(iPos, iSize);
		boolean isAppend = false;

		// The loop ends when a slice has no data or its reported start position reaches the total.
		while (fl.hasData() && fl.getStartPos() < fl.getTotalCount()) {
			byte[] ff = new byte[fl.getListData().size()];
			for (int i = 0; i < fl.getListData().size(); i++) {
				ff[i] = fl.getListData().get(i);
			}
			ToolUtilities.saveFile("D:\\mytest.zip", ff, isAppend);
			if (!isAppend) {
				isAppend = true;
			}
			iPos += fl.getListData().size();
			fl = m.downloadClient(iPos, iSize);
			System.out.println(ToolUtilities.fileSize2String(iPos));
		}

		System.exit(1);
	}

}
