/*
 * Captures a Throwable as two strings, its message and its stack text, both filled from ToolBasic
 * helpers in the constructor.
 */
package flutter.rpc;

import com.telrito.common.util.ToolBasic;

import cson.core.CsonPojo;

public class CRpcFlutterError extends CsonPojo {

	private static final long serialVersionUID = 5665869649750659290L;

	String error;

	String errorStack;

	public CRpcFlutterError(Throwable err) {
		error = ToolBasic.getExceptionMessage(err);
		errorStack = ToolBasic.getExceptionStatck(err);
	}
	
}
