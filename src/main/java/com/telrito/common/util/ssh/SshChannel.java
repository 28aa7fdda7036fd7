/*
 * Abstracts an SSH channel backed by JSch: callers connect, optionally with a timeout, exchange
 * data through its streams, read the exit status once done, then disconnect.
 */
package com.telrito.common.util.ssh;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshChannel {
	OutputStream getOutputStream() throws IOException;
	InputStream getInputStream() throws IOException;

	void disconnect();

	/** 高级功能调用; */
	Channel getChannel();

	void connect() throws JSchException, IOException;
	void connect(int timeOut) throws JSchException, IOException;

	/** 执行完成后的执行状态 */
	int getExitStatus();
}
