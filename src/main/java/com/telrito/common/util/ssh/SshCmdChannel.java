/*
 * Runs one remote command over an exec channel and collects its output. createChannel sets the
 * command, fetches the stdout, stdin and stderr streams and connects. The static excute,
 * excuteNoWait and excuteAndWait each build a channel, run the matching instance method and
 * disconnect in a finally block. The instance methods poll: drain what is available on stdout and
 * stderr, check whether the channel has closed, and otherwise sleep one millisecond.
 */
package com.telrito.common.util.ssh;

import com.jcraft.jsch.JSchException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

public class SshCmdChannel extends AbsExcuteChannel {
	protected SshCmdChannel(SshSession session) throws JSchException {
		super(session);
	}

	/**
	 * 发送一组ssh命令
	 */
	protected static SshCmdChannel createChannel(SshSession session, String command) throws JSchException, IOException {
		return createChannel(session, command, 0);
	}

	/**
	 * 发送一组SSH命令
	 * 
	 */
	protected static SshCmdChannel createChannel(SshSession session, String command, int timeOut) throws JSchException, IOException {
		SshCmdChannel scp = new SshCmdChannel(session);
		scp.setCommand(command);
		try {
			// All three streams are fetched before connect, so the polling loops find them in the
			// cached fields.
			scp.getOutputStream();
			scp.getInputStream();
			scp.getExtInputStream();
			scp.connect(timeOut);
			return scp;
		} catch (IOException | JSchException e) {
			scp.disconnect();
			throw e;
		}
	}

	/**
	 * Stdout is gathered as bytes and decoded once at the end with the platform charset, so a
	 * multi-byte character split across reads stays whole. A null result still drains stdout but
	 * keeps nothing.
	 */
	protected void excute(StringBuffer result, StringBuffer errorResult) throws IOException, JSchException {
		byte[] tmp = new byte[1024];
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		while (true) {
			// 一次读取尽可能多的可读字节,比逐字节读取更加高效.
			// 另外一个关键点在于channel.isClosed(),并非只要in.available()<=0就表明执行完毕.
			// 并非只有in.available()>0的时候才会改变channel.isClosed()状态
			while (in.available() > 0) {
				int i = in.read(tmp);
				if (i < 0)
					break;
				if (result != null) {
					outBytes.write(tmp, 0, i);
				}
			}
			readErr(errBytes, tmp);
			// 如果已经结束了,可能仍然有数据
			if (channel.isClosed()) {
				// A closed channel may still hold buffered bytes, so the loop repeats until in is
				// empty before finishing.
				if (in.available() > 0)
					continue;
				if (result != null) {
					result.append(outBytes.toString());
				}
				// 执行完成后的执行状态
				// 这里扩展性一般,每种命令不一定都要执行完成 才算正常.
				if (channel.getExitStatus() == 0 || extInput == null) {
					break;
				}
				readErr(errBytes, tmp);
				if (errorResult != null) {
					errorResult.append(errBytes.toString());
				}
				break;
			}
			// Interruption restores the flag and surfaces as InterruptedIOException, which fits
			// the IOException signature.
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException();
			}
		}
	}

	/** 读取当前已有的错误输出 */
	private void readErr(ByteArrayOutputStream errBytes, byte[] tmp) throws IOException {
		// Drains only the bytes already available, so it does not wait for more.
		while (extInput != null && extInput.available() > 0) {
			int i = extInput.read(tmp);
			if (i < 0)
				break;
			errBytes.write(tmp, 0, i);
		}
	}

	/**
	 * 读取当前已有的输出,通道未关闭时立即返回.
	 */
	protected void excuteNoWait(StringBuffer result, StringBuffer errorResult) throws IOException, JSchException {
		// Returns right after one drain while the command is still running; only an already closed
		// channel is drained to the end. Each chunk is decoded on its own, and errorResult is not
		// written.
		byte[] tmp = new byte[1024];
		while (true) {
			while (in.available() > 0) {
				int i = in.read(tmp);
				if (i < 0)
					break;
				if (result != null) {
					result.append(new String(tmp, 0, i));
				}
			}
			if (!channel.isClosed()) {
				return;
			}
			if (in.available() <= 0)
				break;
		}
	}

	public static int excute(SshSession session, String command, StringBuffer result, StringBuffer errorResult) throws JSchException,
			IOException {
		return excute(session, command, result, errorResult, 0);
	}

	public static int excute(SshSession session, String command, StringBuffer result, StringBuffer errorResult, int timeOut)
			throws JSchException, IOException {
		SshCmdChannel scp = createChannel(session, command, timeOut);
		try {
			scp.excute(result, errorResult);
			// The exit status is read before the finally block disconnects the channel.
			return scp.getExitStatus();
		} finally {
			if (scp != null) {
				scp.disconnect();
			}
		}
	}

	/**
	 * 不等待命令执行完成,直接连接,然后断开.
	 */
	public static void excuteNoWait(SshSession session, String command) throws JSchException, IOException {
		excuteNoWait(session, command, 0);
	}

	/**
	 * 不等待命令执行完成,直接连接,然后断开.
	 */
	public static void excuteNoWait(SshSession session, String command, int timeOut) throws JSchException, IOException {
		SshCmdChannel scp = createChannel(session, command, timeOut);
		try {
			StringBuffer result = new StringBuffer();
			StringBuffer errorResult = new StringBuffer();
			scp.excuteNoWait(result, errorResult);
		} finally {
			if (scp != null) {
				scp.disconnect();
			}
		}
	}

	/**
	 * waitTimeOut counts milliseconds from the call. With 5000, once 5000 ms pass with the channel
	 * still open, the channel is disconnected and the loop ends. Whatever stdout arrived so far is
	 * still appended to result.
	 */
	protected void excuteAndWait(StringBuffer result, StringBuffer errorResult, long waitTimeOut) throws IOException, JSchException {
		byte[] tmp = new byte[1024];
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		// 改用绝对时间,某一时间段在该方法仅执行一次,所以为绝对时间即可
		long lStartTime = System.currentTimeMillis();
		while (true) {
			// 可能因为网络阻塞,将命令掺杂的前缀也丢失了,要求第三方排除此种情况
			// TODO 这里的处理不太完善

			// 并非只有in.available()>0的时候才会改变channel.isClosed()状态
			while (in.available() > 0) {
				int i = in.read(tmp);
				if (i < 0)
					break;
				outBytes.write(tmp, 0, i);
			}
			readErr(errBytes, tmp);
			// 检测同步的数据是否存在尾部
			if (channel.isClosed()) {
				if (in.available() > 0)
					continue;
			} else {
				// 如果没有返回,默认都为不成功
				if (System.currentTimeMillis() - lStartTime > waitTimeOut) {
					channel.disconnect();
					break;// 超时直接断开连接
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException();
				}
				continue;
			}
			// 执行完成后的执行状态
			// 这里扩展性一般,每种命令不一定都要执行完成 才算正常.
			if (channel.getExitStatus() == 0 || extInput == null) {
				break;
			}
			readErr(errBytes, tmp);
			if (errorResult != null) {
				errorResult.append(errBytes.toString());
			}
			break;
		}
		if (result != null) {
			result.append(outBytes.toString());
		}
	}

	public static int excuteAndWait(SshSession session, String command, StringBuffer result, StringBuffer errorResult, long waitTimeOut)
			throws JSchException, IOException {
		return excuteAndWait(session, command, result, errorResult, waitTimeOut, 0);
	}

	public static int excuteAndWait(SshSession session, String command, StringBuffer result, StringBuffer errorResult, long waitTimeOut,
			int connectTimeOut) throws JSchException, IOException {
		SshCmdChannel scp = createChannel(session, command, connectTimeOut);
		try {
			scp.excuteAndWait(result, errorResult, waitTimeOut);
			return scp.getExitStatus();
		} finally {
			if (scp != null) {
				scp.disconnect();
			}
		}
	}
}
