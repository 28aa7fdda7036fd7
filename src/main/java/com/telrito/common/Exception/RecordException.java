/*
 * ExtException that also carries a numeric code from ErrorCode, which toString prints ahead of the
 * usual text.
 */
package com.telrito.common.Exception;

public class RecordException extends ExtException {
	private static final long serialVersionUID = -1466852461316967293L;
	int errorcode = ErrorCode.NoError;
	
	public int getErrcode() {
		return errorcode;
	}
	
	public RecordException(int errorcode) {
		// The message is the text registered for the code, or null when the code has none.
		super(ErrorCode.getErrMsg(errorcode));
		this.errorcode = errorcode;
	}
	
	public RecordException(int errorcode, String message) {
		super(message);
		this.errorcode = errorcode;
	}
	
	public RecordException(String message, Object[] datas) {
		// Constructors without a code leave errorcode at NoError.
		super(message);
		setData(datas);
	}
	
	public RecordException(String message, Throwable cause, Object[] datas) {
		super(message, cause);
		setData(datas);
	}
	
	public RecordException(Throwable cause, Object[] datas) {
		super(cause);
		setData(datas);
	}
	
	@Override
	public String toString() {
		// Example: code 21 with its registered text gives "ErrorCode=21|
		// com.telrito.common.Exception.RecordException: Reocde Not Found Error".
		return "ErrorCode=" + errorcode + "| " + super.toString();
	}
	
	@Override
	public String getMessage() {
		// Same as ExtException.getMessage, so '@' placeholders are filled from the data.
		return super.getMessage();
	}
}
