/*
 * Checked exception that gathers several failures from one operation, plus an optional result
 * value, so work can go on after an error and report everything at the end. Callers add
 * throwables, then call tryThrowException, which does nothing when the list is empty, passes a
 * lone failure to ToolUtilities, and otherwise throws this exception. With acceptMultiError off,
 * each added exception goes to ToolUtilities.throwRuntimeException at once. The message and
 * stack-trace methods number the failures from 1; the detail message, brief message and printed
 * trace cap the listing, while the full variants do not.
 */
package com.telrito.common.Exception;

import com.telrito.common.util.ToolUtilities;

import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

public class MultipleException extends Exception {
	private static final long serialVersionUID = -1416053052507978778L;
	/**
	 * Created on the first add; null and empty both count as having no child exceptions.
	 */
	Vector<Throwable> m_lstMultipleException;
	/**
	 * Set by tryThrowException(Object) before any throw, so whoever catches this exception can
	 * read the result with getResult.
	 */
	Object _result;
	boolean acceptMultiError = true;
	
	public MultipleException() {
	}
	
	public List<Throwable> getExceptionList() {
		return m_lstMultipleException;
	}
	
	public int size() {
		if (m_lstMultipleException != null) {
			return m_lstMultipleException.size();
		}
		return 0;
	}
	
	public void addException(String msg, Throwable cause) {
		addException(new Exception(msg, cause));
	}
	
	public void addException(Throwable exp) {
		if (m_lstMultipleException == null) {
			m_lstMultipleException = new Vector<Throwable>();
		}
		// Stored before the acceptMultiError check, so the list still holds it if the immediate
		// throw is caught.
		m_lstMultipleException.add(exp);
		if (!acceptMultiError) { //不接受多个错误时，直接抛出当前这个错误。
			ToolUtilities.throwRuntimeException(exp);
		}
	}
	
	public boolean isAcceptMultiError() {
		return acceptMultiError;
	}
	
	public void setAcceptMultiError(boolean acceptMultiError) {
		this.acceptMultiError = acceptMultiError;
	}
	
	public void addAllException(List<Throwable> lst) {
		if (m_lstMultipleException == null) {
			m_lstMultipleException = new Vector<Throwable>();
		}
		// Unlike addException, this never throws immediately, whatever acceptMultiError says.
		m_lstMultipleException.addAll(lst);
	}
	
	public void addException(String sMsg) {
		addException(new Exception(sMsg));
	}
	
	public boolean hasChildException() {
		return m_lstMultipleException != null && !m_lstMultipleException.isEmpty();
	}
	
	public MultipleException(String message) {
		super(message);
	}
	
	public void tryThrowException(Object result) throws Exception {
		setResult(result);
		if (hasChildException()) {
			// A single failure goes to ToolUtilities.throwRuntimeException instead of throwing
			// this wrapper.
			if (m_lstMultipleException.size() == 1) {
				ToolUtilities.throwRuntimeException(m_lstMultipleException.get(0));
			} else {
				throw this;
			}
		}
	}
	
	public void tryThrowException() throws Exception {
		if (hasChildException()) {
			if (getExceptionList().size() == 1) {
				ToolUtilities.throwException(getExceptionList().get(0));
			}
			// Reached for several failures, or if the single-failure helper returns without
			// throwing.
			throw this;
		}
	}
	
	public String getDetailMessage() {
		String sMsg = super.getMessage();
		if (!ToolUtilities.isCollectionEmpty(m_lstMultipleException)) {
			sMsg += "\n";
			for (int i = 0; i < m_lstMultipleException.size(); i++) {
				// With _max_count at 100 the test is i > 100, so entries 1 to 101 are listed, then
				// e.g. "102 ...... more ...... 150" for 150 failures.
				if (i > _max_count) {
					sMsg += (i + 1) + " ...... more ...... " + m_lstMultipleException.size();
					return sMsg;
				}
				Throwable exp = m_lstMultipleException.get(i);
				sMsg += (i + 1) + " , " + ToolUtilities.getExceptionMessage(exp, true) + "\n";
			}
		}
		return sMsg;
	}
	
	public String getChildBriefMessage() {
		// Starts without this exception's own message; the test i > 2 lists three entries and then
		// "4 ...... more ...... N".
		String sMsg = "";
		if (!ToolUtilities.isCollectionEmpty(m_lstMultipleException)) {
			for (int i = 0; i < m_lstMultipleException.size(); i++) {
				if (i > 2) {
					sMsg += (i + 1) + " ...... more ...... " + m_lstMultipleException.size();
					return sMsg;
				}
				Throwable exp = m_lstMultipleException.get(i);
				sMsg += (i + 1) + " , " + ToolUtilities.getExceptionMessage(exp, true) + "\n";
			}
		}
		return sMsg;
	}
	
	/**
	 * Lists every child without a cap, each through ToolUtilities.getFullExceptionMessage.
	 */
	public synchronized String getFullExceptionMessage() {
		String sErr = super.getMessage();
		if (!ToolUtilities.isCollectionEmpty(m_lstMultipleException)) {
			sErr += "\n";
			for (int i = 0; i < m_lstMultipleException.size(); i++) {
				Throwable exp = m_lstMultipleException.get(i);
				sErr += (i + 1) + " , " + ToolUtilities.getFullExceptionMessage(exp);
			}
		}
		return sErr;
	}
	
	/**
	 * Throwable.printStackTrace() with no argument prints to System.err through this overload, so
	 * the children's traces appear there too; the inherited PrintWriter overload does not list the
	 * children.
	 */
	public void printStackTrace(PrintStream s) {
		// Locking the stream keeps other threads' output from interleaving with the numbered
		// sections.
		synchronized (s) {
			s.println(this);
			if (m_lstMultipleException != null) {
				for (int i = 0; i < m_lstMultipleException.size(); i++) {
					if (i > _max_count) {
						s.print((i + 1) + " ...... more ...... " + m_lstMultipleException.size());
						break;
					}
					
					Throwable exp = m_lstMultipleException.get(i);
					s.print("------------------------------------ [ " + (i + 1)
							+ " ] ------------------------------------ \n");
					exp.printStackTrace(s);
					s.print("\n");
				}
			}
		}
	}
	
	public synchronized String getFullStackTrace() {
		String sRet = "";
		if (m_lstMultipleException != null) {
			for (int i = 0; i < m_lstMultipleException.size(); i++) {
				Throwable exp = m_lstMultipleException.get(i);
				// Tabs in each child stack are doubled so its frames sit one level deeper than the
				// numbered headers.
				sRet += (i == 0 ? "" : "\n") + (i + 1) + " , "
						+ ToolUtilities.replaceAll(ToolUtilities.getFullExceptionStack(exp), "\t", "\t\t");
			}
		}
		return sRet;
	}
	
	/**
	 * Highest zero-based index still listed before the "more" line in getDetailMessage and
	 * printStackTrace.
	 */
	static final int _max_count = 100;
	
	public Object getResult() {
		return _result;
	}
	
	public void setResult(Object result) {
		this._result = result;
	}
	
}
