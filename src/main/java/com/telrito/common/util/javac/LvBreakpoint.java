/*
 * Describes a debugger breakpoint on a class line, extending LvClassLine with an optional code
 * key, an optional nested class name and an error message. getUniqueKey builds the identity that
 * equals relies on. isMatch checks the breakpoint against a JDI Location by line, then class, then
 * the code key read through LvJavad.
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.ToolUtilities;
import com.sun.jdi.Location;

public class LvBreakpoint extends LvClassLine {
	String codeKey = null;
	String nestedClass = null;
	String error = null;

	public LvBreakpoint(String clsName, int lineNum, String codeKey) {
		super(clsName, lineNum);
		this.codeKey = codeKey;
	}

	public String getCodeKey() {
		return codeKey;
	}

	public void setCodeKey(String codeKey) {
		this.codeKey = codeKey;
	}

	public String getError() {
		return this.error;
	}

	public void setError(String err) {
		this.error = err;
	}

	public boolean hasError() {
		return !ToolUtilities.isStringEmpty(this.error);
	}

	/**
	 * Equality uses only the unique key, so the nested class and the error are ignored.
	 */
	public boolean equals(LvBreakpoint obj) {
		if (obj == null)
			return false;
		return ToolUtilities.isStringEqual(this.getUniqueKey(), obj.getUniqueKey());
	}

	public String getNestedClass() {
		return nestedClass;
	}

	public void setNestedClass(String nestedClass) {
		if (ToolUtilities.isStringEqual(this.getFullClassName(), nestedClass))
			throw new RuntimeException("Nested class name is same with main");
		this.nestedClass = nestedClass;
	}

	public boolean isNestedClass() {
		return !ToolUtilities.isStringEmpty(this.getNestedClass());
	}

	public String getUniqueKey() {
		return getBreakpointKey(this.getFullClassName(), this.getLineNum(), this.getCodeKey());
	}

	public static String getBreakpointKey(String className, int line, String codeKey) {
		return LvJavac.getMainClassName(className) + ";" + line + ";" + codeKey;
	}

	public boolean isMatch(Location loc) {
		if (this.getLineNum() != loc.lineNumber()) {
			return false;
		}
		// A nested breakpoint needs the exact declaring type; otherwise both names are reduced to
		// their main class before they are compared.
		if (this.isNestedClass()) {
			if (!ToolUtilities.isStringEqual(loc.declaringType().name(), this.getNestedClass())) {
				return false;
			}
		} else {
			String locClassName = LvJavac.getMainClassName(loc.declaringType().name());
			String thisClassName = LvJavac.getMainClassName(this.getFullClassName());
			if (!ToolUtilities.isStringEqual(locClassName, thisClassName)) {
				return false;
			}
		}

		String srcKey = LvJavad.getDebugExtensionInfo(loc);
		// The code key rejects a match only when both it and the location's debug extension value
		// are non-empty and they differ.
		if (!ToolUtilities.isStringEmpty(srcKey) && !ToolUtilities.isStringEmpty(this.getCodeKey())
				&& !ToolUtilities.isStringEqual(srcKey, this.getCodeKey())) {
			return false;
		}
		return true;

	}

	public String toString() {
		return (this.isNestedClass() ? this.getNestedClass() : this.getFullClassName()) + ":" + this.getLineNum()
				+ (ToolUtilities.isStringEmpty(this.getExtLabel()) ? "" : " (" + this.getExtLabel() + ")");
	}
}
