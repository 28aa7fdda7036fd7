/*
 * Serializable pair of a class name and a line number, with an optional free-text label that
 * toString appends in parentheses, as in "p.A:12 (label)".
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;

public class LvClassLine implements Serializable {
	private static final long serialVersionUID = 5977389749021346281L;

	protected String fullClassName;
	protected int lineNum;

	public String extLabel;

	public LvClassLine(String clsName, int lineNum) {
		this.fullClassName = clsName;
		this.lineNum = lineNum;
	}

	public String getFullClassName() {
		return fullClassName;
	}
	

	public int getLineNum() {
		return lineNum;
	}

	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	/**
	 * Compares only the class name and the line; extLabel is ignored.
	 */
	public boolean equals(LvClassLine obj) {
		if (obj == null)
			return false;
		return ToolUtilities.isStringEqual(this.getFullClassName(), obj.getFullClassName()) && this.getLineNum() == obj.getLineNum();
	}

	public String getExtLabel() {
		return extLabel;
	}

	public void setExtLabel(String extLabel) {
		this.extLabel = extLabel;
	}

	/**
	 * The label part is omitted when extLabel is empty.
	 */
	public String toString() {
		return this.getFullClassName() + ":" + this.getLineNum()
				+ (ToolUtilities.isStringEmpty(this.getExtLabel()) ? "" : " (" + this.getExtLabel() + ")");
	}
}
