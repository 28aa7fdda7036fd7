/*
 * Base for exec channels. setCommand records the command and hands it to the underlying exec
 * channel, so it must run before connect. The static helpers serve the scp subclasses.
 */
package com.telrito.common.util.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbsExcuteChannel extends AbsSshChannel {
	protected AbsExcuteChannel(SshSession session) throws JSchException {
		super(session, "exec");
	}
	protected String lastCommond;
	/**设置即将执行的命令*/
	public void setCommand(String command) {
		lastCommond = command;
		((ChannelExec) channel).setCommand(command);
	}
	protected String getLastCommond(){return lastCommond;}
	/**
	 * Reads one scp reply byte. 0 means success and -1 means end of stream. For 1 or 2, the text
	 * up to a newline is appended to errString. Any other byte, such as 'C' for a file header, is
	 * returned and nothing more is read.
	 */
	static int checkAck(InputStream in, StringBuffer errString) throws IOException {
		int b = in.read();
		if (b == 0)
			return b;
		if (b == -1)
			return b;
		if (b == 1 || b == 2) {
			int c;
			do {
				c = in.read();
				if (c == -1)
					break;
				errString.append((char) c);
			} while (c != '\n');
		}
		return b;
	}
	/** 给shell参数加单引号,保留开头的"~/"以便主目录展开 */
	static String shellQuote(String s) {
		if (s.equals("~")) {
			return s;
		}
		String prefix = "";
		if (s.startsWith("~/")) {
			prefix = "~/";
			s = s.substring(2);
		}
		// Each ' becomes '\'' inside single quotes, so "~/it's" gives ~/'it'\''s' and the leading
		// ~/ stays open for expansion.
		return prefix + "'" + s.replace("'", "'\\''") + "'";
	}
	/**执行完成后的执行状态*/
	public int getExitStatus(){
		return channel.getExitStatus();
	}
	protected void executeApendix(String apendixCommand)throws IOException{
		OutputStream out=getOutputStream();
		out.write(apendixCommand.getBytes());
		out.flush();
	}
}
