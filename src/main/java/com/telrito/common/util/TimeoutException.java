package com.telrito.common.util;

/**
 * Checked exception that TimedWait throws once its deadline passes.
 */
public class TimeoutException extends Exception {

	private static final long serialVersionUID = -4962776262776983970L;

	public TimeoutException() {
		super("Timed Out");
	}

	/**
	 * Constructs an instance of <code>TimeoutException</code> with the
	 * specified detail message.
	 * @param s the detail message.
	 */
	public TimeoutException(String s) {
		super(s);
	}
	
	public TimeoutException(String s, Throwable cause) {
		super(s, cause);
	}

	public static void main(String[] args) {
		long lStart = System.currentTimeMillis();

		int i = 100;

		// Runs 101 times, since i counts from 100 down to 0 inclusive.
		while (i-- >= 0) {
			ToolUtilities.error("Test error");
			System.err.println(ToolUtilities.getCurrentStack(0, true, true, true));
		}
		System.out.println("Time:" + (System.currentTimeMillis() - lStart) + "ms");
	}
}
