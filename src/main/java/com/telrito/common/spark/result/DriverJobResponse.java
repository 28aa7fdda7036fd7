/*
 * Represents a Spark driver submission or status reply and converts it to and from JSON. toJsonObj
 * writes the eight fields in a fixed order and leaves out null ones, and fromJson reads them back
 * by the same keys. The list helpers apply these two conversions to each element. The isCreated
 * through isError checks compare driverState with one of the STATUS_ constants through
 * ToolUtilities.isStringEqual.
 */
package com.telrito.common.spark.result;

import com.telrito.common.util.ToolUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * { "action" : "SubmissionStatusResponse", "driverState" : "RUNNING",
 * "serverSparkVersion" : "1.5.0", "submissionId" :
 * "driver-20150916145105-123456", "success" : true, "workerHostPort" :
 * "192.168.3.153:46894", "workerId" : "worker-20150916141741-192.168.3.153-46894" }
 * 
 *
 */
public class DriverJobResponse extends SparkMsgBase {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Driver state strings that the is* checks compare driverState against.
	 */
	public static final String STATUS_CREATED = "CREATED";
	public static final String STATUS_RUNNING = "RUNNING";
	public static final String STATUS_FINISHED= "FINISHED";
	public static final String STATUS_KILLED = "KILLED";
	public static final String STATUS_ERROR = "ERROR";
	
	String action;
	String driverState;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDriverState() {
		return driverState;
	}

	public void setDriverState(String driverState) {
		this.driverState = driverState;
	}

	public String getServerSparkVersion() {
		return serverSparkVersion;
	}

	public void setServerSparkVersion(String serverSparkVersion) {
		this.serverSparkVersion = serverSparkVersion;
	}

	public String getSubmissionId() {
		return submissionId;
	}

	public void setSubmissionId(String submissionId) {
		this.submissionId = submissionId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getWorkerHostPort() {
		return workerHostPort;
	}

	public void setWorkerHostPort(String workerHostPort) {
		this.workerHostPort = workerHostPort;
	}

	public String getWorkerId() {
		return workerId;
	}

	public void setWorkerId(String workerId) {
		this.workerId = workerId;
	}

	/**
	 * This default holds only for objects built directly. fromJson overwrites it with null when
	 * the key is missing.
	 */
	String serverSparkVersion="1.6.1";
	String submissionId;
	boolean success;
	String workerHostPort;
	String workerId;
	/**
	 * Optional text. toJsonObj omits the message key when this is null.
	 */
	String message;
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public JSONObject toJsonObj() {
		LinkedHashMap<String, Object> jObj = new LinkedHashMap<String, Object>();
		Map<String, Object> map = jObj;
		setObjectToMap(map,"action",action);
		setObjectToMap(map,"driverState",driverState);
		setObjectToMap(map,"message",message);
		setObjectToMap(map,"serverSparkVersion",serverSparkVersion);
		setObjectToMap(map,"submissionId",submissionId);
		// success is a primitive, so it is boxed and always written, including when it is false.
		setObjectToMap(map,"success",success);
		setObjectToMap(map,"workerHostPort",workerHostPort);
		setObjectToMap(map,"workerId",workerId);
		return JSONObject.fromObject(jObj,conf);
	}

	public static DriverJobResponse fromJson(JSONObject jObj) {
		// Returns null for null input instead of throwing.
		if(jObj == null )return null;
		DriverJobResponse obj = new DriverJobResponse();
		obj.action = getStringFormJsonObj(jObj, "action");
		obj.driverState = getStringFormJsonObj(jObj, "driverState");
		obj.message = getStringFormJsonObj(jObj, "message");
		obj.serverSparkVersion = getStringFormJsonObj(jObj, "serverSparkVersion");
		obj.submissionId = getStringFormJsonObj(jObj, "submissionId");
		// An absent key reads as false. A number counts as true when nonzero, and any other value
		// goes through Boolean.parseBoolean, so "TRUE" is true and "yes" is false.
		obj.success = getBooleanFormJsonObj(jObj, "success");
		obj.workerHostPort = getStringFormJsonObj(jObj, "workerHostPort");
		obj.workerId = getStringFormJsonObj(jObj, "workerId");
		return obj;
	}

	public static DriverJobResponse fromJson(String json) {
		if(json== null )return null; 
		return fromJson(JSONObject.fromObject(json));
	}

	/**
	 * Each element is cast to JSONObject, so an array holding a non-object element throws
	 * ClassCastException.
	 */
	public static List<DriverJobResponse> lstFromJson(JSONArray jObj) {
		List<DriverJobResponse> lst = new ArrayList<DriverJobResponse>(jObj.size());
		for (int i = 0; i < jObj.size(); i++) {
			lst.add(fromJson((JSONObject) jObj.get(i)));
		}
		return lst;
	}
	/**
	 * Builds the array in list order with one toJsonObj result per response. A null list throws
	 * NullPointerException.
	 */
	public static JSONArray toJsonArrry(List<DriverJobResponse> lst) {
		JSONArray array = new JSONArray();
		for(DriverJobResponse a:lst)
			array.add(a.toJsonObj());
		return array;
	}
	
	/**
	 * Each is* check passes the constant first and the current driverState second to
	 * ToolUtilities.isStringEqual.
	 */
	public boolean isCreated() {
		return ToolUtilities.isStringEqual(STATUS_CREATED,getDriverState());
	}

	public boolean isRunning() {
		return ToolUtilities.isStringEqual(STATUS_RUNNING,getDriverState());
	}

	public boolean isFinished() {
		return ToolUtilities.isStringEqual(STATUS_FINISHED,getDriverState());
	}

	public boolean isKilled() {
		return ToolUtilities.isStringEqual(STATUS_KILLED,getDriverState());
	}

	public boolean isError() {
		return ToolUtilities.isStringEqual(STATUS_ERROR,getDriverState());
	}

	/**
	 * Demo: parses a sample RUNNING status reply and prints it through toString, which serializes
	 * it again with toJsonObj.
	 */
	public static void main(String[] args) {
		/**
		 * { "action" : "SubmissionStatusResponse", "serverSparkVersion" :
		 * "1.6.1", "submissionId" : "driver-20160525133027-0000", "success" :
		 * true }{
		 * "action" : "SubmissionStatusResponse",
		 * "driverState" : "RUNNING",
		 * "serverSparkVersion" : "1.6.1",
		 * "submissionId" : "driver-20160525133027-0000",
		 * "success" : true,
		 * "workerHostPort" : "192.168.2.100:56981",
		 * "workerId" : "worker-20160525132949-192.168.2.100-56981" }
		 */
		System.out.println(fromJson(
				"{\"action\" : \"SubmissionStatusResponse\",\"driverState\" : \"RUNNING\",\"serverSparkVersion\" : \"1.6.1\",\"submissionId\" : \"driver-20160525133027-0000\",\"success\" : true,\"workerHostPort\" : \"192.168.2.100:56981\",\"workerId\" : \"worker-20160525132949-192.168.2.100-56981\"}"));
	}

}
