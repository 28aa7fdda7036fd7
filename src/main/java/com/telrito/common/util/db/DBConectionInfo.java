/*
 * Records the use of one ExtendConnection: its creation time for an age check, the thread and
 * stack captured at the last use, and a use counter that cycles from 0 to checkTimes - 1. set
 * marks a use, reset clears the owner, and getStackInfo joins this record with the connection's
 * own stack text.
 */
package com.telrito.common.util.db;

public class DBConectionInfo extends DBElementInfo {
	private ExtendConnection con;
	protected String ThreadName = "";
	protected final int checkTimes = 100;
	protected int runTimes = 0;

	@Override
	public String getName() {
		return con.getName();
	}

	@Override
	protected String getIndent() {
		return "";
	}

	private long createTime;

	/**
	 * @param con        对应的真实连接
	 */
	public DBConectionInfo(ExtendConnection con) {
		this.con = con;
		createTime = System.currentTimeMillis();
	}

	/**
	 * True before the first set and then on every checkTimes-th call: the 100th set raises
	 * runTimes to 100, which wraps to 0.
	 */
	public boolean checkState() {
		return runTimes == 0;
	}

	public void setRunTimes(int runTimes) {
		if (runTimes >= 0) {
			this.runTimes = runTimes;
		}
	}

	/**
	 * 同创建时间比较一个时间间隔, 看是否需要重新关闭该连接
	 *
	 * @param millionSeconds 毫秒数
	 */
	public boolean isNeedToClose(long millionSeconds) {
		// A limit of 0 or less is always met.
		long diff = System.currentTimeMillis() - createTime;
		return diff >= millionSeconds;
	}

	public void set(String ThreadName, Exception stckException) {
		this.ThreadName = ThreadName;
		this.stackException = stckException;
		lastRunTime = System.currentTimeMillis();

		runTimes++;
		if (runTimes >= checkTimes) {
			runTimes = 0;
		}
		// The connection is reset on every recorded use, after the owner details are stored.
		con.reset();
	}

	@Override
	public String toString() {
		return getStackInfo();
	}

	/**
	 * Clears the owner but leaves runTimes untouched, so the counter keeps cycling across uses.
	 */
	public void reset() {
		this.ThreadName = "";
		this.stackException = null;
		lastRunTime = System.currentTimeMillis();
	}

	public long getLastRunTime() {
		return lastRunTime;
	}

	public ExtendConnection getConn() {
		return con;
	}

	@Override
	public String getStackInfo() {
		// 调用栈=========SQL调用栈
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(ThreadName);
		sb.append("] ");
		sb.append(getStackContent());
		sb.append("\n");
		sb.append(con.getStackInfo());
		return sb.toString();
	}

}
