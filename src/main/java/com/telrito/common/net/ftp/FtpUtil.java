package com.telrito.common.net.ftp;

import java.io.File;

/**
 * Ftp操作工具
 */
public class FtpUtil {
	/**
	 * 下载一个文本文件
	 *
	 * @param server    ftp server name
	 * @param port    ftp server port
	 * @param user       user name
	 * @param password  user password
	 * @param path      server path
	 * @param filename  filename in server
	 * @param LocalDir  Local path
	 * @return result
	 * @throws Exception : Exception
	 */
	public static boolean FTPdownload(String server,int port,String user,String password,String path, String filename, String LocalDir) throws Exception {
		FTPClient ftp = null;
		try {
			ftp = new FTPClient(server,port);
			ftp.login(user,password);
			ftp.chdir(path);

			// ASCII mode lets the transfer convert line endings, so it suits text files only.
			ftp.setType(FTPTransferType.ASCII);
			// The local path is plain concatenation, so LocalDir must end with a separator. For
			// example, "/tmp/" + "a.txt" gives "/tmp/a.txt", but "/tmp" gives "/tmpa.txt".
			ftp.get(LocalDir + filename, filename);
			// Any earlier failure skips quit, leaves only close in finally, and propagates the
			// exception. So true is returned only when every step succeeded.
			ftp.quit();
		} finally {
			if (ftp != null) {
				ftp.close();
				ftp = null;
			}
		}
		return true;
	}


	/**
	 * 上传一个二进制文件
	 *
	 * @param server    ftp server name
	 * @param port      ftp server port
	 * @param user      user name
	 * @param password  user password
	 * @param path      server path
	 * @param filename  保存的文件名称
	 * @param localFile 要上传的本地文件全路径
	 * @return result
	 * @throws Exception : Exception
	 */
	public static boolean FTPuploadBin(String server,int port,String user,String password,String path, String filename, File localFile) throws Exception {
		FTPClient ftp = null;
		try {
			ftp = new FTPClient(server,port);
			ftp.login(user,password);
			ftp.chdir(path);

			// Binary mode sends the bytes unchanged.
			ftp.setType(FTPTransferType.BINARY);
			ftp.put(localFile.getAbsolutePath(), filename);
			ftp.quit();

		} finally {
			if (ftp != null) {
				ftp.close();
				ftp = null;
			}
		}
		return true;
	}

	/**
	 * 上传一个文本文件
	 *
	 * @param server    ftp server name
	 * @param port      ftp server port
	 * @param user      user name
	 * @param password  user password
	 * @param path      server path
	 * @param filename  提交的文件名
	 * @param LocalDir  本地路径
	 * @return result
	 * @throws Exception : Exception
	 */
	public static boolean FTPupload(String server,int port,String user,String password,String path, String filename, String LocalDir) throws Exception {
		FTPClient ftp = null;
		try {
			ftp = new FTPClient(server,port);
			ftp.login(user,password);
			ftp.chdir(path);
			ftp.setType(FTPTransferType.ASCII);

			// LocalDir must end with a separator here too, because the path is concatenated.
			ftp.put(LocalDir + filename, filename);
			ftp.quit();
		} finally {
			if (ftp != null) {
				ftp.close();
				ftp = null;
			}
		}
		return true;
	}


	public static void main(String[] args) {
		try {
			// Only creates this fixed file and its parent directories if they are missing. No FTP
			// call is made.
			File file = new File("D:/ant/test/test/test/readme.txt");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			System.out.println(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




}
