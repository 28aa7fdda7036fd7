/*
 * Declares an exception whose getMessage returns its own err field, so it gives whatever setErr
 * last stored, or null after the no-argument constructor. A detail string sits beside it.
 */
package flutter.rpc;

public class FeException extends Exception {
	private static final long serialVersionUID = -1324639762447715491L;

	public static final String FIELD_OBJECT_TYPE_NAME = "_OBJECT_TYPE_";

	/**
	 * getClass() gives the runtime class, so an instance of a subclass stores the subclass name,
	 * not FeException.
	 */
	public String _OBJECT_TYPE_ = this.getClass().getName();

	String err;
	
	String detail;
	
	public FeException() {
		super();
	}

	public FeException(String msg, String detail) {
		super();
		setErr(msg);
		setDetail(detail);
	}
	
	@Override
	public String getMessage() {
		return getErr();
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	
}
