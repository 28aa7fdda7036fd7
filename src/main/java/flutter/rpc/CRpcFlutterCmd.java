/*
 * Describes a remote call as a request id, a service name, a function name and a raw parameter
 * list, each with a plain getter and setter. reqId and service carry @NullSafe.
 */
package flutter.rpc;

import com.telrito.ms.tool.CmnUtil;

import cson.core.CsonPojo;

import flutter.coder.FlutterPojoCoder;
import flutter.coder.annt.NullSafe;

import java.util.List;

public class CRpcFlutterCmd extends CsonPojo{
	
	private static final long serialVersionUID = 5268402680266137568L;

	@NullSafe
	public long reqId;
	
	@NullSafe
	public String service;

	public String func;

	/**
	 * Raw List, so the element types are not checked at compile time.
	 */
	public List params;

	public long getReqId() {
		return reqId;
	}

	public void setReqId(long reqId) {
		this.reqId = reqId;
	}
	
	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getFunc() {
		return func;
	}
	
	public void setFunc(String func) {
		this.func = func;
	}

	public List getParams() {
		return params;
	}
	
	public void setParams(List params) {
		this.params = params;
	}
	
	/**
	 * Passes this class, CRpcFlutterError and CRpcFlutterRsp to FlutterPojoCoder.printCode and
	 * writes the returned text through CmnUtil.out.
	 */
	public static void main(String[] args) throws Exception {
		CmnUtil.out(FlutterPojoCoder.printCode(CRpcFlutterCmd.class ,CRpcFlutterError.class,CRpcFlutterRsp.class));
		
	}

}
