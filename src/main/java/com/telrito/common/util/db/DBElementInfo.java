/*
 * Base for diagnostic records of database objects, keeping the stack captured where the object was
 * made and a last-run time. getStackContent formats these as indent, name, timestamp and stack
 * text.
 */
package com.telrito.common.util.db;

import com.telrito.common.util.ToolUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DBElementInfo {

	protected Exception stackException = new Exception();
	protected long lastRunTime = System.currentTimeMillis();

	public Exception getStackException() {
		return stackException;
	}

	abstract public String getStackInfo();

	protected abstract String getIndent();

	public abstract String getName();

	protected String getStackContent() {
		// Built per call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		sb.append(getIndent());
		sb.append(getName());
		sb.append(" ");
		sb.append(sdf.format(new Date(lastRunTime)));
		sb.append(" ===>: ");
		sb.append(ToolUtilities.getStackInfo(stackException, getIndent()));
		return sb.toString();
	}

}
