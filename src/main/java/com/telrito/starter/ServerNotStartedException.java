/*
 * Checked exception whose message always says the server is still starting; the second constructor
 * also keeps the underlying cause.
 */
package com.telrito.starter;

public class ServerNotStartedException extends  Exception {
	private static final long serialVersionUID = -1283614758890469720L;

	public ServerNotStartedException() {
		super("Server is still starting now, please wait a moment.");
	}
	
	public ServerNotStartedException(Throwable cause) {
		super("Server is still starting now, please wait a moment.",cause);
	}

}
