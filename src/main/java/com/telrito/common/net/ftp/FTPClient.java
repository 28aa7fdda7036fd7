package com.telrito.common.net.ftp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPReply;

/**
 * The FTP client FtpUtil uses: connects on construction, passive mode, each call throws
 * IOException with the server's reply when the server refuses it.
 */
public class FTPClient
{
	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	public FTPClient(String host, int port) throws IOException
	{
		ftp.connect(host, port);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
		{
			String reply = ftp.getReplyString();
			close();
			throw new IOException("FTP server refused connection: " + reply);
		}
		ftp.enterLocalPassiveMode();
	}

	public void login(String user, String password) throws IOException
	{
		check(ftp.login(user, password), "login " + user);
	}

	public void chdir(String dir) throws IOException
	{
		check(ftp.changeWorkingDirectory(dir), "chdir " + dir);
	}

	public void setType(FTPTransferType type) throws IOException
	{
		check(ftp.setFileType(type.fileType), "type " + type);
	}

	/** Downloads remoteFile into the local file localPath. */
	public void get(String localPath, String remoteFile) throws IOException
	{
		try (OutputStream out = new FileOutputStream(localPath))
		{
			check(ftp.retrieveFile(remoteFile, out), "get " + remoteFile);
		}
	}

	/** Uploads the local file localPath as remoteFile. */
	public void put(String localPath, String remoteFile) throws IOException
	{
		try (InputStream in = new FileInputStream(localPath))
		{
			check(ftp.storeFile(remoteFile, in), "put " + remoteFile);
		}
	}

	public void quit() throws IOException
	{
		ftp.logout();
	}

	/** Closes the connection; no-op when already closed. */
	public void close() throws IOException
	{
		if (ftp.isConnected())
			ftp.disconnect();
	}

	private void check(boolean ok, String what) throws IOException
	{
		if (!ok)
			throw new IOException("FTP " + what + " failed: " + ftp.getReplyString());
	}
}
