/*
 * Downloads a remote file or directory tree with the scp source protocol. The static excute first
 * runs a shell test to see whether the remote path is a directory. For a directory it lists the
 * entries with a glob and recurses on each one. For a file it opens a channel running "scp -f",
 * and the instance excute reads each header and its content into local files. The sizes of all
 * received files are summed and returned, and each channel is disconnected in a finally block.
 */
package com.telrito.common.util.ssh;

import com.jcraft.jsch.JSchException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A channel for handling a file from a remote machine. 或者是一个远程文件，或者是一个远程远程目录
 * */
public class ScpCopyFromChannel extends AbsExcuteChannel {
	protected final String localFile;
	/**
	 * Shadows the inherited fields. connect fills both from the cached getters, so excute must
	 * only run after connect.
	 */
	protected OutputStream out;// used for send ack
	protected InputStream in;

	/**
	 * Set only when localFile is an existing directory at construction, in which case received
	 * files are written under it by the name in each header. Otherwise it is null and every file
	 * goes to localFile itself.
	 */
	final String prefix;

	protected ScpCopyFromChannel(SshSession session, String localFile) throws JSchException {
		super(session);
		this.localFile = localFile;
		if (new File(localFile).isDirectory()) {
			this.prefix = localFile + File.separator;
		} else {
			this.prefix = null;
		}
	}

	public void connect() throws JSchException, IOException {
		connect(0);
	}

	/**
	 * The streams are fetched before channel.connect so that the channel's pipes exist when the
	 * remote scp starts replying.
	 */
	public void connect(int timeOut) throws JSchException, IOException {
		out = getOutputStream();
		in = getInputStream();
		channel.connect(timeOut);
	}

	public void setCommand(String command) {
		super.setCommand(command);
	}

	/**
	 * 
	 * @param session
	 *            要使用的session
	 * @param lfile
	 *            本地文件路径,可以是目录
	 * @param rfile
	 *            远程文件路劲,必须是文件.
	 * */
	protected static ScpCopyFromChannel createChannel(SshSession session, String lfile, String rfile) throws JSchException,
			IOException {
		return createChannel(session, lfile, rfile, 0);
	}

	protected static ScpCopyFromChannel createChannel(SshSession session, String lfile, String rfile, int timeOut) throws JSchException,
			IOException {
		ScpCopyFromChannel scp = new ScpCopyFromChannel(session, lfile);
		String command = "scp -f " + rfile;
		scp.setCommand(command);
		try {
			scp.connect(timeOut);
			return scp;
		} catch (IOException | JSchException e) {
			scp.disconnect();
			throw e;
		}
	}

	/**
	 * Each pass sends one 0 byte to ask the remote for the next item, then checkAck reads the
	 * reply. 1 or 2 is an error and 'C' starts a file. Anything else, end of stream included, ends
	 * the transfer and returns the total of all file sizes read.
	 */
	protected long excute() throws IOException, JSchException {
		byte[] buf = new byte[8192];
		FileOutputStream fos = null;
		long filesize0 = 0;
		while (true) {
			buf[0] = 0;
			out.write(buf, 0, 1);
			out.flush();
			StringBuffer error = new StringBuffer();
			int c = checkAck(in, error);
			if (c == 1 || c == 2) {
				throw new JSchException("run error:" + error.toString());
			}
			if (c != 'C') {
				return filesize0;
			}
			// read '0644 '
			in.read(buf, 0, 5);
			// get the size of a file
			long filesize = 0;
			// After the 'C' and the five mode bytes such as "0644 ", the size is decimal digits
			// ended by a space: "1234 " gives ((1*10+2)*10+3)*10+4 = 1234.
			while (true) {
				if (in.read(buf, 0, 1) < 0) {
					// error
					break;
				}
				if (buf[0] == ' ')
					break;
				filesize = filesize * 10L + (buf[0] - '0');
			}
			filesize0 += filesize;
			String file = null;
			for (int i = 0;; i++) {
				in.read(buf, i, 1);
				if (buf[i] == (byte) 0x0a) {
					file = new String(buf, 0, i);
					break;
				}
			}
			// **** send '\0' ****//
			buf[0] = 0;
			// This 0 byte acknowledges the header; the remote sends the content only after it.
			out.write(buf, 0, 1);
			out.flush();
			// In directory mode the name sent by the remote goes through resolveInPrefix before
			// any file is created.
			fos = new FileOutputStream(prefix == null ? localFile : resolveInPrefix(file));
			int foo;
			try {
				while (true) {
					// Each read asks for at most min(8192, bytes left), so the following reply is
					// never consumed as content. A zero-size file reads zero bytes and stops at
					// once.
					if (buf.length < filesize)
						foo = buf.length;
					else
						foo = (int) filesize;
					foo = in.read(buf, 0, foo);
					if (foo < 0) {
						// error
						break;
					}
					fos.write(buf, 0, foo);
					filesize -= foo;
					if (filesize == 0)
						break;
				}
			} finally {
				fos.close();
				fos = null;
			}
			error = new StringBuffer();
			// After the content the remote sends its own status byte, which must be 0.
			if (checkAck(in, error) != 0) {
				throw new JSchException("run error:" + error.toString());
			}
		}
	}

	/**
	 * Rejects names that leave localFile, or point at it, once resolved against it and normalized.
	 * With base /tmp/d, "a.txt" passes and yields prefix + "a.txt". "../x" becomes /tmp/x and is
	 * refused. "." and an empty name both equal the base and are refused.
	 */
	private String resolveInPrefix(String name) throws IOException {
		Path base = new File(localFile).getAbsoluteFile().toPath().normalize();
		Path target = base.resolve(name).normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			throw new IOException("invalid file name:" + name);
		}
		return prefix + name;
	}

	/**
	 * 复制一个远程文件到本地
	 * */
	public static long excuteOneFile(SshSession session, File lfile, String rfile) throws JSchException, IOException {
		return excuteOneFile(session, lfile, rfile, 0);
	}

	/**
	 * 复制一个远程文件到本地
	 * */
	public static long excuteOneFile(SshSession session, File lfile, String rfile, int timeOut) throws JSchException, IOException {
		ScpCopyFromChannel scp = createChannel(session, lfile.getAbsolutePath(), rfile, timeOut);
		try {
			return scp.excute();
		} finally {
			if (scp != null) {
				scp.disconnect();
			}
		}
	}

	protected static List<String> parseResultList(String msg) {
		List<String> result = new LinkedList<String>();
		StringTokenizer lines = new StringTokenizer(msg, "\r\n", false);
		while (lines.hasMoreTokens()) {
			StringBuilder line = new StringBuilder(lines.nextToken());
			String s = line.toString().trim();
			if (s.charAt(s.length() - 1) == '*') {
				// 空目录时通配符未展开,跳过
				continue;
			}
			result.add(s);
		}
		return result;
	}

	/**
	 * linux 常见的文件内容传输
	 * @param session
	 * @param localFile 写入本地的完整路径,localFile可以是一个目录或者是一个文件.如果是一个目录,则复制远程文件列表到该目录.如果是文件,则直接写入文件.
	 * @param rfile 远程文件的完整路径.
	 * */
	public static long excute(SshSession session, File localFile, String rfile) throws JSchException, IOException {
		return excute(session, localFile, rfile, 0);
	}

	/**
	 * linux 常见的文件内容传输
	 * @param session
	 * @param localFile 写入本地的完整路径,localFile可以是一个目录或者是一个文件.如果是一个目录,则复制远程文件列表到该目录.如果是文件,则直接写入文件.
	 * @param rfile 远程文件的完整路径.
	 * @param timeOut 连接超时时间
	 * */
	public static long excute(SshSession session, File localFile, String rfile, int timeOut) throws JSchException, IOException {
		long totalSize = 0;// 传输的文件的总大小.
		String rfile0;
		// A null remote path means the remote home "~". Otherwise backslashes become slashes and
		// one trailing slash is removed, so "/data/" becomes "/data".
		if (rfile == null) {
			rfile0 = "~";// 默认就是文件当前的主目录
		} else {
			rfile0 = rfile;
			rfile0 = rfile0.replace('\\', '/');
			if (rfile0.charAt(rfile0.length() - 1) == '/') {// 先简单处理一下rfile。后面在具体进行处理
				rfile0 = rfile0.substring(0, rfile0.length() - 1);
			}
		}
		StringBuffer r = new StringBuffer();
		StringBuffer error = new StringBuffer();
		// The shell prints 1 for an existing directory and 2 otherwise, a missing path included,
		// so any reply other than "1" is handled as a single file.
		StringBuffer cmd = new StringBuffer("if [ -d ").append(rfile0).append(" ]; then echo 1; else echo 2; fi");
		if (SshCmdChannel.excute(session, cmd.toString(), r, error, timeOut) != 0) {
			// 远程目录不见了,或者无法执行命令.起码要保证远程启动了shell,可以看目录
			// TODO 这里的错误类型需要更加细化.
			// 比如连接是否已经断开，是否已经断开请到session检查，这里只负责报文错误
			throw new JSchRunCmdException(error.toString());
		}
		String result = r.toString().trim();
		boolean isDirectory = "1".equals(result);// echo 如果换行可能需要进行处理

		if (isDirectory) {
			// 如果存在，且是一个目录，则尝试列出所有的文件,并依次请求下载
			cmd = new StringBuffer("for a in ").append(rfile0).append("/*; do echo \"$a\"; done");// 记录所有的远程文件列表
			r = new StringBuffer();
			error = new StringBuffer();
			if (SshCmdChannel.excute(session, cmd.toString(), r, error, timeOut) != 0) {
				//执行报错
				throw new JSchRunCmdException(error.toString());
			}
			String msg = r.toString().trim();
			// 解析文件列表
			List<String> resultMsg = parseResultList(msg);
			// A missing local directory is created. An existing regular file at that path is
			// refused with FileAlreadyExistsException.
			if (!localFile.exists()) {// 不存在,就新建一个
				localFile.mkdir();
			} else {// 可能本地是一种文件,而远程是目录,需要做一下检查

				if (!localFile.isDirectory()) {
					throw new FileAlreadyExistsException(localFile.getAbsolutePath());// 有已经存在的文件
				}
			}
			// 遍历所有的文件列表
			for (String f : resultMsg) {
				// Takes the base name, skipping empty, "." and "..". Each entry recurses with its
				// quoted path, so a subdirectory is tested and listed again and a file is fetched
				// into localFile/name.
				String remoteFileName = f.substring(f.lastIndexOf("/") + 1);
				if (remoteFileName.isEmpty() || ".".equals(remoteFileName) || "..".equals(remoteFileName)) {
					continue;
				}
				// 同常规的linux一样,localFile可以是一个目录.如果本地不存在,返回异常的话,也可以不用判断
				totalSize += excute(session, new File(localFile, remoteFileName), shellQuote(f), timeOut);
			}

		} else {// 只复制一个文件
			// When the remote is a file and the local path is an existing directory, the file is
			// saved under the remote base name inside it: "/tmp/a.log" into directory d gives
			// d/a.log.
			if (localFile.exists() && localFile.isDirectory()) {// 本地是目录时,写入该目录下的同名文件
				String remoteFileName = rfile.substring(rfile.lastIndexOf("/") + 1);
				localFile = new File(localFile, remoteFileName);
			}
			totalSize += excuteOneFile(session, localFile, rfile, timeOut);
		}
		return totalSize;
	}

}
