/*
 * Holds the fields of a Spark job submission request and converts them to and from JSON. toJsonObj
 * starts from OtherProperties and then writes the seven named fields over it in a fixed order, so
 * a named field wins over an extra entry with the same key. fromJson does the reverse: it reads
 * the named fields and puts every other top-level key into OtherProperties, so unknown keys
 * survive a round trip. The jar, classpath and master helpers rewrite single entries of
 * sparkProperties in place. toJsonObj needs appResource and mainClass to be set first.
 */
package com.telrito.common.spark.result;

import com.telrito.common.util.ToolUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 *   {
action : CreateSubmissionRequest
appArgs :   [ myAppArgument1 ]
appResource : file:/myfilepath/spark-job-1.0.jar
clientSparkVersion : 1.5.0
environmentVariables :   {
  SPARK_ENV_LOADED:1
}
mainClass : com.mycompany.MyJob
sparkProperties :   {
  spark.jars:file:/myfilepath/spark-job-1.0.jar
  spark.driver.supervise:false
  spark.app.name:MyJob
  spark.eventLog.enabled:true
  spark.submit.deployMode:cluster
  spark.master:spark://spark-cluster-ip:6066
}
}
 * 
 *
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class DriverJobParamters extends SparkMsgBase{

	
	private static final long serialVersionUID = 1L;

	// Written as-is. When null, toJsonObj leaves the action key out and also removes any action
	// entry copied from OtherProperties.
	public String action;
	// Written as a JSON array. fromJson replaces this list with a new one read from the appArgs
	// array.
	List<String> appArgs = new ArrayList<String>();
	
	// Both constructors overwrite this default through setAppResource with their argument, and the
	// no-argument form passes null.
	public String appResource="a.jar";

	
	// Kept when fromJson finds no clientSparkVersion key, because fromJson only overwrites it with
	// a non-null value.
	public String clientSparkVersion="1.6.1";
	// Written as a nested JSON object of strings. fromJson fills this map in place from the nested
	// environmentVariables object.
	LinkedHashMap<String, String> environmentVariables = new LinkedHashMap<String, String>();
	
	public String mainClass;
	// The jar, classpath and master helpers read and rewrite single entries here, and toJsonObj
	// writes the whole map as a nested object.
	LinkedHashMap<String, String> sparkProperties = new LinkedHashMap<String, String>();
	
	// Top-level keys outside __names__. toJsonObj copies them in first, and fromJson replaces this
	// map with the leftover keys it read.
	LinkedHashMap<String, String> OtherProperties = new LinkedHashMap<String, String>();
	
	// Keys that are read into dedicated fields, which fromJson skips when gathering
	// OtherProperties. For input {"action":"X","foo":"1"}, only foo lands in OtherProperties.
	static final HashSet<String> __names__= new HashSet<String>(); 
	static{
		__names__.add("action");
		__names__.add("appArgs");
		__names__.add("appResource");
		__names__.add("clientSparkVersion");
		__names__.add("environmentVariables");
		__names__.add("mainClass");
		__names__.add("sparkProperties");
	}

	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public List<String> getAppArgs() {
		return appArgs;
	}
	public void setAppArgs(List<String> appArgs) {
		this.appArgs = appArgs;
	}
	public String getAppResource() {
		return appResource;
	}
	public static final String SPARK_JARS = "spark.jars";
	
	// Returns the comma-separated spark.jars value as stored, or null if nothing was added or
	// read.
	public String getAppJars() {
		return sparkProperties.get(SPARK_JARS);
	}
	
	/**增加一个依赖的jar*/
	public void addAppJar(String jar) {
		// A null jar leaves spark.jars untouched. Otherwise the current value (possibly null), the
		// jar and a comma separator go to ToolUtilities.addJarForPath, and its result replaces the
		// entry.
		if(jar == null ){
			return ;
		} 
		String paths = ToolUtilities.addJarForPath(sparkProperties.get(SPARK_JARS), jar,",");
		sparkProperties.put(SPARK_JARS,paths);
	}
	/**增加多个依赖的jar*/
	public void addAppJars(Collection<String> jars) {
		// Collection form of addAppJar, passing a leading 0 through to
		// ToolUtilities.addJarsForPath. A null collection changes nothing.
		if(jars == null ){
			return ;
		}
		String paths = ToolUtilities.addJarsForPath(0,sparkProperties.get(SPARK_JARS), jars,",");
		sparkProperties.put(SPARK_JARS,paths);
	}
	
	
	// Classpath entries are joined with ':', not the ',' used for spark.jars.
	public static final String SPARK_DRIVER_EXTRACLASSPATH = "spark.driver.extraClassPath";
	
	/**增加一个依赖的jar*/
	public void addAppDriverJar(String jar) {
		// A null jar is ignored. Otherwise the jar is merged into spark.driver.extraClassPath
		// through ToolUtilities.addJarForPath with ':' as the separator.
		if(jar == null ){
			return ;
		} 
		String paths = ToolUtilities.addJarForPath(sparkProperties.get(SPARK_DRIVER_EXTRACLASSPATH), jar,":");
		sparkProperties.put(SPARK_DRIVER_EXTRACLASSPATH,paths);
	}
	/**增加多个依赖的jar*/
	public void addAppDriverJars(Collection<String> jars) {
		// Collection form for the driver classpath. A null collection is ignored.
		if(jars == null ){
			return ;
		}
		String paths = ToolUtilities.addJarsForPath(0,sparkProperties.get(SPARK_DRIVER_EXTRACLASSPATH), jars,":");
		sparkProperties.put(SPARK_DRIVER_EXTRACLASSPATH,paths);
	}

    public String getDriverExtraClassPath(){
	  return  sparkProperties.get(SPARK_DRIVER_EXTRACLASSPATH);
	}
	
	

	// Executor classpath key, handled the same way as the driver one with ':' separators.
	public static final String SPARK_EXCUTOR_EXTRACLASSPATH="spark.executor.extraClassPath";
	/**增加一个依赖的jar*/
	public void addAppExcuteJar(String jar) {
		if(jar == null ){
			return ;
		} 
		String paths = ToolUtilities.addJarForPath(sparkProperties.get(SPARK_EXCUTOR_EXTRACLASSPATH), jar,":");
		sparkProperties.put(SPARK_EXCUTOR_EXTRACLASSPATH,paths);
	}
	/**增加多个依赖的jar*/
	public void addAppExcuteJars(Collection<String> jars) {
		if(jars == null ){
			return ;
		}
		String paths = ToolUtilities.addJarsForPath(0,sparkProperties.get(SPARK_EXCUTOR_EXTRACLASSPATH), jars,":");
		sparkProperties.put(SPARK_EXCUTOR_EXTRACLASSPATH,paths);
	}

	public String getExcutorExtraClassPath(){
		 return  sparkProperties.get(SPARK_EXCUTOR_EXTRACLASSPATH);
	}
	
	public void setAppResource(String appResource) {
		this.appResource = appResource;
	}
	public String getClientSparkVersion() {
		return clientSparkVersion;
	}
	public void setClientSparkVersion(String clientSparkVersion) {
		this.clientSparkVersion = clientSparkVersion;
	}
	public LinkedHashMap<String, String> getEnvironmentVariables() {
		return environmentVariables;
	}
	public void setEnvironmentVariables(LinkedHashMap<String, String> environmentVariables) {
		this.environmentVariables = environmentVariables;
	}
	public String getMainClass() {
		return mainClass;
	}
	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}
	// Returns the live map, so direct put calls made through it are what toJsonObj writes.
	public LinkedHashMap<String, String> getSparkProperties() {
		return sparkProperties;
	}
	public void setSparkProperties(LinkedHashMap<String, String> sparkProperties) {
		this.sparkProperties = sparkProperties;
	}
	public LinkedHashMap<String, String> getOtherProperties() {
		return OtherProperties;
	}
	// Null is allowed here, because toJsonObj checks for it and then starts from an empty map.
	public void setOtherProperties(LinkedHashMap<String, String> otherProperties) {
		OtherProperties = otherProperties;
	}
	
	
	public DriverJobParamters() {
		// Passes nulls, so appResource loses its declared default. Both appResource and mainClass
		// must be set before toJsonObj is called.
		this(null,null);
	}
	public DriverJobParamters(String appResource, String mainClass) {
		super();
		setAppResource(appResource);
		setMainClass(mainClass);
	}
	@Override
	public JSONObject toJsonObj() {
		// These checks run before anything is built, so toJson and toString also throw for an
		// object without appResource or mainClass.
		if(appResource ==null){
			throw new NullPointerException("appResource is Null");
		}
		if(mainClass == null){
			throw new NullPointerException("mainClass is Null");
		}
		LinkedHashMap<String, Object> jObj=new LinkedHashMap<String, Object>();
		// Extra keys go in first. When a named field below overwrites one of them, the key keeps
		// its earlier position in the LinkedHashMap.
		if(OtherProperties!=null){
			jObj.putAll(OtherProperties);
		}
		Map<String, Object> map = jObj;
		// Each helper removes the key when the value is null, so a null field drops a same-named
		// key copied from OtherProperties instead of writing JSON null.
		setObjectToMap(map,"action",action);
		setCollectionToJsonMap(map,"appArgs",appArgs);
		setObjectToMap(map,"appResource",appResource);
		setObjectToMap(map,"clientSparkVersion",clientSparkVersion);
		setMapToJsonMap(map,"environmentVariables",environmentVariables);
		setObjectToMap(map,"mainClass",mainClass);
		setMapToJsonMap(map,"sparkProperties",sparkProperties);
		// Serializes with the shared conf from SparkMsgBase.
		return JSONObject.fromObject(jObj,conf);
	}

	public static DriverJobParamters fromJson(JSONObject jObj){
		// Starts from the no-argument constructor, so a scalar field whose key is absent stays
		// null, with clientSparkVersion as the exception.
		DriverJobParamters obj =new DriverJobParamters();
		obj.action = getStringFormJsonObj(jObj, "action");
		obj.appArgs =  getStringListsFormJsonObj(jObj, "appArgs");
		obj.appResource = getStringFormJsonObj(jObj, "appResource");
		String clientSparkVersion = getStringFormJsonObj(jObj, "clientSparkVersion");
		if(clientSparkVersion != null){
			obj.clientSparkVersion = clientSparkVersion;
		}
		
		// Copies only a nested object under the key. Any other value leaves the freshly created
		// map empty.
		getStringMapToJsonMap(jObj, "environmentVariables", obj.environmentVariables);
		obj.mainClass = getStringFormJsonObj(jObj, "mainClass");
		getStringMapToJsonMap(jObj, "sparkProperties", obj.sparkProperties);
		// Gathers every top-level key not in __names__, with its value read through getString; for
		// example "priority":5 becomes "5".
		LinkedHashMap<String, String> OtherProperties=new LinkedHashMap<String, String>();
		getStringMapToJsonMap(jObj, OtherProperties,__names__);
		obj.OtherProperties = OtherProperties;
		return obj;
	}
	public static DriverJobParamters fromJson(String json){
		// A null string yields null instead of a parse error.
		if(json== null)return null;
		return fromJson(JSONObject.fromObject(json));
	}
	
	
		
	 

	
	public void setSparkMaster(String host,int port){
		StringBuilder sb=new StringBuilder("spark://");
		sb.append(host).append(":").append(port);
		sparkProperties.put("spark.master", sb.toString());
	}
	
	public String getSparkMaster(){
		return sparkProperties.get("spark.master");
	}
	
	/**{
		  "action" : "CreateSubmissionRequest",
		  "appArgs" : [ "myAppArgument1" ],
		  "appResource" : "file:/myfilepath/spark-job-1.0.jar",
		  "clientSparkVersion" : "1.5.0",
		  "environmentVariables" : {
		    "SPARK_ENV_LOADED" : "1"
		  },
		  "mainClass" : "com.mycompany.MyJob",
		  "sparkProperties" : {
		    "spark.jars" : "file:/myfilepath/spark-job-1.0.jar",
		    "spark.driver.supervise" : "false",
		    "spark.app.name" : "MyJob",
		    "spark.eventLog.enabled": "true",
		    "spark.submit.deployMode" : "cluster",
		    "spark.master" : "spark://spark-cluster-ip:6066"
		  }
		}*/
	public static void main(String[] args) {
		// Demo: parses a sample request, appends ee.jar to its spark.jars, and prints the object
		// and then its properties.
		String json = "{\"action\" : \"CreateSubmissionRequest\",\"appArgs\" : [ \"myAppArgument1\" ],\"appResource\" : \"file:/myfilepath/spark-job-1.0.jar\",\"clientSparkVersion\" : \"1.5.0\",\"environmentVariables\" : {\"SPARK_ENV_LOADED\" : \"1\"},\"mainClass\" : \"com.mycompany.MyJob\",\"sparkProperties\" : {\"spark.jars\" : \"file:/myfilepath/spark-job-1.0.jar\",\"spark.driver.supervise\" : \"false\",\"spark.app.name\" : \"MyJob\",\"spark.eventLog.enabled\": \"true\",\"spark.submit.deployMode\" : \"cluster\",\"spark.master\" : \"spark://spark-cluster-ip:6066\",\"spark.jar\" : \"cc.jar\"}}";
		DriverJobParamters params;
		System.out.println(params = fromJson(json));
		params.addAppJar("ee.jar");
		System.out.println(params.getSparkProperties());
	}
}
