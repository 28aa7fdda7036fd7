/*
 * JSchException subtype thrown when a remote helper command exits non-zero or prints unexpected
 * output.
 */
package com.telrito.common.util.ssh;

import com.jcraft.jsch.JSchException;

public class JSchRunCmdException extends JSchException {
	private static final long serialVersionUID = -587871728391867224L;

	public JSchRunCmdException(String s){super(s);}
	public JSchRunCmdException(String s, Throwable e) {
		super(s, e);
	}
}
