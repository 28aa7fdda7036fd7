/*
 * Uploads a local file or directory tree with the scp sink protocol. The static excute makes sure
 * the remote directory exists through shell commands run by SshCmdChannel and recurses over a
 * local directory's entries. For each file it opens a channel running "scp -p -t" on the target.
 * connect waits for the remote's first ack, then excute sends the times, the header, the content
 * and a closing 0 byte, checking an ack after each. The sizes of all files sent are summed, and
 * every channel is disconnected in a finally block.
 */
package com.telrito.common.util.ssh;

import com.jcraft.jsch.JSchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A channel for copying a local file to a remote machine. 目标或者是一个远程文件，或者是一个远程远程目录。
 * */
public class ScpCopyToChannel extends AbsExcuteChannel {
	protected final String localFile;

	protected ScpCopyToChannel(SshSession session, String localFile) throws JSchException {
		super(session);
		this.localFile = localFile;
	}

	public void connect() throws JSchException, IOException {
		connect(0);
	}

	/**
	 * The remote scp sends a 0 byte once it is ready. Reading it here makes a failed start surface
	 * as an exception from connect, before any data is sent.
	 */
	public void connect(int timeOut) throws JSchException, IOException {
		getOutputStream();
		getInputStream();
		channel.connect(timeOut);
		StringBuffer error = new StringBuffer();
		if (checkAck(in, error) != 0) {
			throw new JSchException("run error:" + error.toString());
		}
	}

	/**
	 * 
	 * @param session
	 *            要使用的session
	 * @param lfile
	 *            本地文件路径,一定是一个文件。
	 * @param rfile
	 *            远程文件路劲,可以是目录.
	 * */
	protected static ScpCopyToChannel createChannel(SshSession session, String lfile, String rfile) throws JSchException, IOException {
		return createChannel(session, lfile, rfile, 0);
	}

	protected static ScpCopyToChannel createChannel(SshSession session, String lfile, String rfile, int timeOut) throws JSchException,
			IOException {

		ScpCopyToChannel scp = new ScpCopyToChannel(session, lfile);
		// lfile 已经在构造函数中处理了
		String command = "scp -p -t " + shellQuote(rfile);
		scp.setCommand(command);
		try {
			scp.connect(timeOut);
			return scp;
		} catch (IOException e) {
			scp.disconnect();
			throw e;
		} catch (JSchException e) {
			scp.disconnect();
			throw e;
		}
	}

	protected long excute() throws IOException, JSchException {
		/** 获取本地文件 */
		File _lfile = new File(localFile);
		/** Send "C0644 filesize filename", where filename should not include '/' */
		/*
		 * shell> scp remote_source localfilename shell> protocol: local> T1219437615 0 1219437614 0 local> C
		 * 0644 27551 localfilename local> remote> \0 local> remote> \0
		 */

		 /* Format is also: T<mtime-secs> .* <atime-secs> .* */
		//设置修改时间和访问时间
		StringBuffer command = new StringBuffer();
		// The T line carries the modification and access times in whole seconds, both taken from
		// lastModified: 12345678 ms becomes "T12345 0 12345 0\n". -p makes the remote apply them.
		command.append("T").append(_lfile.lastModified() / 1000).append(" 0");
		command.append(" ").append(_lfile.lastModified() / 1000).append(" 0\n");
		out.write(command.toString().getBytes());
		out.flush();
		StringBuffer error = new StringBuffer();
		if (checkAck(in, error) != 0) {
			throw new JSchException("run error:" + error.toString());
		}

		//设置文件名和文件大小.
		long filesize = _lfile.length();
		// The C line gives mode 0644, the byte length and the bare local name, e.g. "C0644 27551
		// a.txt\n". The remote writes to the target, or inside it when the target is a directory.
		command = new StringBuffer("C0644 ");
		command.append(filesize).append(" ");
		command.append(new File(localFile).getName());// 无法有引号防止转义,这是scp命令采用的是shell协议
		command.append("\n");
		out.write(command.toString().getBytes());
		out.flush();
		error = new StringBuffer();
		if (checkAck(in, error) != 0) {
			throw new JSchException("run error:" + error.toString());
		}

		// send a content of lfile
		FileInputStream fis = new FileInputStream(_lfile);
		try {
			byte[] buf = new byte[8192];
			int len;
			// Content is streamed in 8192-byte chunks with no framing; the remote relies on the
			// size in the C line to find its end.
			while ((len = fis.read(buf, 0, buf.length)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			fis.close();
		}
		// send '\0'
		byte[] buf = new byte[8192];
		// A single 0 byte marks the end of the content, and the final ack confirms the remote
		// accepted the file.
		buf[0] = 0;
		out.write(buf, 0, 1);
		out.flush();
		error = new StringBuffer();
		if (checkAck(in, error) != 0) {
			throw new JSchException("run error:" + error.toString());
		}
		return filesize;
	}

	/**
	 * 复制一个本地文件到远程机器*
	 * @param session 使用的session
	 * */
	protected static long excuteOneFile(SshSession session, File lfile, String rfile) throws JSchException, IOException {
		return excuteOneFile(session, lfile, rfile, 0);
	}

	/**
	 * 复制一个本地文件到远程机器
	 * @param session 使用的session
	 * */
	protected static long excuteOneFile(SshSession session, File lfile, String rfile, int timeOut) throws JSchException, IOException {
		assert (lfile.isFile());
		ScpCopyToChannel scp = createChannel(session, lfile.getAbsolutePath(), rfile, timeOut);
		try {
			return scp.excute();
		} finally {
			if (scp != null) {
				scp.disconnect();
			}
		}
	}

	/**
	 * 还是借鉴linux的scp吧
	 * @param session
	 * @param localFile 本地文件的完整路径,localFile可以是一个目录或者是一个文件.如果是一个目录,则复制所有内容到远程目录,如果是一个文件,则直接复制到远程主机.
	 * @param rfile 远程目录的完整路径.
	 * */
	public static long excute(SshSession session, File localFile, String rfile) throws JSchException, IOException {
		return excute(session, localFile, rfile, 0);
	}

	/**
	 * 还是借鉴linux的scp吧
	 * @param session
	 * @param localFile 本地文件的完整路径,localFile可以是一个目录或者是一个文件.如果是一个目录,则复制所有内容到远程目录,如果是一个文件,则直接复制到远程主机.
	 * @param rfile 远程目录的完整路径.
	 * @param timeOut 连接超时时间
	 * */
	public static long excute(SshSession session, File localFile, String rfile, int timeOut) throws JSchException, IOException {
		long totalSize = 0;// 传输的文件的总大小.
		if (localFile.isDirectory()) {// 是一个目录,复制这个目录中所有的岑内容.
			String rfile0;
			// Directory target: null means "~". Otherwise a trailing slash is ensured and
			// backslashes become slashes, so "data\out" becomes "data/out/".
			if (rfile == null) {
				rfile0 = "~";// 默认就是文件当前的主目录
			} else {
				// 原本复制linux目录到linux目录，目标目录是否已经存在是无所谓的
				// 这里是复制本地文件到linux,建议要求目标目录不存在.
				// 设置成这样对开发人员太过麻烦,这里就先这么做了.TODO
				rfile0 = rfile;
				if (!(rfile.endsWith("/") || rfile.endsWith("\\"))) {
					rfile0 += "/";
				}
				rfile0 = rfile0.replace('\\', '/');
				StringBuffer r = new StringBuffer();
				StringBuffer error = new StringBuffer();
				// mkdir -p runs only when the path is not already a directory, and any text
				// printed on stdout is treated as failure.
				StringBuffer cmd = new StringBuffer("if [ ! -d ").append(shellQuote(rfile)).append(" ]; then mkdir -p ").append(shellQuote(rfile0)).append(" ; fi");
				if (SshCmdChannel.excute(session, cmd.toString(), r, error, timeOut) != 0) {
					// 远程目录不见了,或者无法执行命令.起码要保证远程启动了shell,可以看目录
					// TODO 这里的错误类型需要更加细化.比如连接是否已经断开，是否已经断开请到session检查，这里只负责报文错误
					throw new JSchRunCmdException(error.toString());
				}
				// 检测创建一下远程目录
				String msg = r.toString().trim();
				if (msg.length() != 0) {
					throw new JSchRunCmdException(msg);
				}
				r = new StringBuffer();
				// A second test prints 1 if the path is still not a directory, for example when a
				// regular file of that name exists, and that aborts the copy.
				cmd = new StringBuffer("if [ ! -d ").append(shellQuote(rfile)).append(" ]; then echo 1; else echo 0; fi");
				error = new StringBuffer();
				if (SshCmdChannel.excute(session, cmd.toString(), r, error, timeOut) != 0) {
					// 远程目录不见了,或者无法执行命令.起码要保证远程启动了shell,可以看目录
					// TODO 这里的错误类型需要更加细化.比如连接是否已经断开，是否已经断开请到session检查，这里只负责报文错误
					throw new JSchRunCmdException(error.toString());
				}
				String result = r.toString().trim();
				if ("1".equals(result)) {
					// 试图创建目录失败,或者linux端出现了同名文件.目前抛出异常.
					throw new JSchException("create dirctory error:" + rfile);
				}
			}
			// list returns null on an I/O error, in which case nothing is copied and 0 is added.
			String[] childFiles = localFile.list();
			if (childFiles != null) {
				// The slash check matters for "~", which becomes "~/" so each child goes to
				// "~/child". Each child recurses, so subdirectories are recreated remotely.
				for (String child : childFiles) {
					// 请确保本地文件中已经不存在linux的目录分隔符.
					// 传输中对目录分隔符进行处理，一律不支持本地文件中的目录分隔符(比如'/'),传输到linux就变子目录了
					if (rfile0.charAt(rfile0.length() - 1) != '/') {
						rfile0 += "/";
					}
					totalSize += excute(session, new File(localFile, child), rfile0 + child, timeOut);
				}
			}
		} else {// 只复制一个文件
			String rfile0;
			// Single file: a null target means "~/name". A target ending in '/' is the directory
			// itself, so "/opt/app/" with a.jar gives "/opt/app/a.jar". Otherwise the parent is
			// the directory, and a bare "b.jar" gives ".".
			if (rfile == null) {// 是否存在目录,图方便就直接创建了，对于使用api的调用者，这个方法耗时也就无所谓了
				rfile0 = "~/" + localFile.getName();
			} else {
				// 原本复制linux目录到linux目录，目标目录是否已经存在是无所谓的
				// 这里是复制本地文件到linux,建议要求目标目录不存在.设置成这样对开发人员太过麻烦,这里就先这么做了.
				String dir;
				rfile0 = rfile.trim();// 只处理头尾格式问题.
				rfile0 = rfile0.replace('\\', '/');
				if (rfile0.endsWith("/")) {// 只有一个目录
					dir = rfile0;
					rfile0 = rfile0 + localFile.getName();
				} else {
					dir = new File(rfile0).getParent();
					if (dir == null) {
						dir = ".";
					}
				}
				dir = dir.replace('\\', '/');// 无法识别点符号目录,仍然创建
				StringBuffer r = new StringBuffer();
				StringBuffer error = new StringBuffer();
				StringBuffer cmd = new StringBuffer("if [ ! -d ").append(shellQuote(dir)).append(" ]; then mkdir -p ").append(shellQuote(dir)).append(" ; fi");
				if (SshCmdChannel.excute(session, cmd.toString(), r, error, timeOut) != 0) {
					// 远程目录不见了,或者无法执行命令.起码要保证远程启动了shell,可以看目录
					// TODO 这里的错误类型需要更加细化.比如连接是否已经断开，是否已经断开请到session检查，这里只负责报文错误
					throw new JSchRunCmdException(error.toString());
				}
				// 检测创建一下远程目录
				String msg = r.toString().trim();
				if (msg.length() != 0) {
					throw new JSchRunCmdException(msg);
				}
			}
			totalSize += excuteOneFile(session, localFile, rfile0, timeOut);
		}
		return totalSize;
	}

}
