/*
 * Holds a response as a string named resultJson plus a CRpcFlutterError, each with a plain getter
 * and setter.
 */
package flutter.rpc;

import cson.core.CsonPojo;

public class CRpcFlutterRsp extends CsonPojo{
	
	private static final long serialVersionUID = -1221527338315113402L;

	String resultJson;

	CRpcFlutterError error;
	
	public String getResultJson() {
		return resultJson;
	}
	
	public void setResultJson(String resultJson) {
		this.resultJson = resultJson;
	}

	public CRpcFlutterError getError() {
		return error;
	}

	public void setError(CRpcFlutterError error) {
		this.error = error;
	}
	
}
