/*
 * Converts executor status records, given as a JSON array with one object per executor, into
 * ApplicationExecutor instances and back. On the way in, lstFromJson passes each array element to
 * fromJson, which reads every counter through inherited helpers and hands the nested executorLogs
 * object to ExecutorLog.fromJson. On the way out, toJsonArrry calls toJsonObj on each instance,
 * and that method writes the same fourteen scalar keys plus the optional log links. Because
 * reading and writing list the keys separately, a key added to only one of them will not survive a
 * round trip.
 */
package com.telrito.common.spark.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ApplicationExecutor extends SparkMsgBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Parses a sample array of three executors and prints it before and after re-serialising so
	 * the two can be compared by eye. The first entry has an empty executorLogs object, which runs
	 * the path where both log fields stay null.
	 */
	public static void main(String[] args) {
		String str = "[ {\"id\" : \"driver\",\"hostPort\" : \"192.168.2.100:23925\",\"rddBlocks\" : 0,\"memoryUsed\" : 0,\"diskUsed\" : 0,\"activeTasks\" : 0,\"failedTasks\" : 0,\"completedTasks\" : 0,\"totalTasks\" : 0,\"totalDuration\" : 0,\"totalInputBytes\" : 0,\"totalShuffleRead\" : 0,\"totalShuffleWrite\" : 0,\"maxMemory\" : 819462144,\"executorLogs\" : { }}, {\"id\" : \"1\",\"hostPort\" : \"f120:49841\",\"rddBlocks\" : 0,\"memoryUsed\" : 0,\"diskUsed\" : 0,\"activeTasks\" : 0,\"failedTasks\" : 0,\"completedTasks\" : 0,\"totalTasks\" : 0,\"totalDuration\" : 0,\"totalInputBytes\" : 0,\"totalShuffleRead\" : 0,\"totalShuffleWrite\" : 0,\"maxMemory\" : 535953408,\"executorLogs\" : {\"stdout\" :\"http://192.168.2.100:8081/logPage/?appId=app-20160525133037-0000&executorId=1&logType=stdout\",\"stderr\" :\"http://192.168.2.100:8081/logPage/?appId=app-20160525133037-0000&executorId=1&logType=stderr\"}}, {\"id\" : \"0\",\"hostPort\" : \"v13:55200\",\"rddBlocks\" : 0,\"memoryUsed\" : 0,\"diskUsed\" : 0,\"activeTasks\" : 0,\"failedTasks\" : 0,\"completedTasks\" : 2,\"totalTasks\" : 2,\"totalDuration\" : 2240,\"totalInputBytes\" : 0,\"totalShuffleRead\" : 0,\"totalShuffleWrite\" : 704,\"maxMemory\" : 535953408,\"executorLogs\" : {\"stdout\" :\"http://192.168.2.113:8081/logPage/?appId=app-20160525133037-0000&executorId=0&logType=stdout\",\"stderr\" :\"http://192.168.2.113:8081/logPage/?appId=app-20160525133037-0000&executorId=0&logType=stderr\"}} ]";

		System.out.println(str);
		List<ApplicationExecutor> lst = ApplicationExecutor.lstFromJson(JSONArray.fromObject(str));
		System.out.println(ApplicationExecutor.toJsonArrry(lst));
	}

	/**
	 * Holds one executor's stdout and stderr log links; either may be null when the incoming
	 * object lacks that key.
	 */
	public static class ExecutorLog extends SparkMsgBase {
		private static final long serialVersionUID = 1L;
		String stdout;
		String stderr;

		public String getStdout() {
			return stdout;
		}

		public String getStderr() {
			return stderr;
		}

		/**
		 * The keys go into a LinkedHashMap so they reach JSONObject.fromObject in stdout, stderr
		 * order, with the inherited conf applied to the conversion.
		 */
		@Override
		public JSONObject toJsonObj() {
			LinkedHashMap<String, Object> jObj = new LinkedHashMap<String, Object>();
			setObjectToMap(jObj, "stdout", stdout);
			setObjectToMap(jObj, "stderr", stderr);
			return JSONObject.fromObject(jObj, conf);
		}

		/**
		 * Each key is read only when has() reports it, so an empty object such as the driver's {}
		 * yields a log whose two fields are both null. Null input returns null, which lets the
		 * outer fromJson pass its lookup result straight in.
		 */
		public static ExecutorLog fromJson(JSONObject jObj) {
			if (jObj == null) {
				return null;
			}
			ExecutorLog log = new ExecutorLog();
			log.stdout = jObj.has("stdout") ? getStringFormJsonObj(jObj, "stdout") : null;
			log.stderr = jObj.has("stderr") ? getStringFormJsonObj(jObj, "stderr") : null;
			return log;
		}

		/**
		 * Null text returns null; otherwise the text is parsed by JSONObject.fromObject first and
		 * then read as above.
		 */
		public static ExecutorLog fromJson(String str) {
			if (str == null) {
				return null;
			}
			return fromJson(JSONObject.fromObject(str));
		}

		/**
		 * The result keeps the input's order and size, with an empty array giving an empty list.
		 * Each element is cast to JSONObject, so a non-object element fails with
		 * ClassCastException.
		 */
		public static List<ExecutorLog> lstFromJson(JSONArray jObj) {
			List<ExecutorLog> lst = new ArrayList<ApplicationExecutor.ExecutorLog>(jObj.size());
			for (int i = 0; i < jObj.size(); i++) {
				lst.add(ExecutorLog.fromJson((JSONObject) jObj.get(i)));
			}
			return lst;
		}

		/**
		 * toJsonObj is called on every element, so the list must hold no nulls; an empty list
		 * gives an empty array.
		 */
		public static JSONArray toJsonArrry(List<ExecutorLog> lst) {
			JSONArray array = new JSONArray();
			for (ExecutorLog log : lst) {
				array.add(log.toJsonObj());
			}
			return array;
		}
	}

	/**
	 * These fields mirror the JSON keys one to one and are package-private, so the static fromJson
	 * can set them directly.
	 */
	String id;
	String hostPort;
	long rddBlocks;
	long memoryUsed;
	long diskUsed;
	long activeTasks;
	long failedTasks;
	long completedTasks;
	long totalTasks;
	long totalDuration;
	long totalInputBytes;
	long totalShuffleRead;
	long totalShuffleWrite;
	long maxMemory;
	/**
	 * Stays null when the incoming log object is null; toJsonObj then leaves the executorLogs key
	 * out entirely.
	 */
	ExecutorLog executorLogs = null;

	/**
	 * Keys are written in the same order fromJson reads them. The numeric fields are always
	 * written, zeros included, while executorLogs appears only when it is non-null.
	 */
	@Override
	public JSONObject toJsonObj() {
		LinkedHashMap<String, Object> jObj = new LinkedHashMap<String, Object>();
		setObjectToMap(jObj, "id", id);
		setObjectToMap(jObj, "hostPort", hostPort);
		setObjectToMap(jObj, "rddBlocks", rddBlocks);
		setObjectToMap(jObj, "memoryUsed", memoryUsed);
		setObjectToMap(jObj, "diskUsed", diskUsed);
		setObjectToMap(jObj, "activeTasks", activeTasks);
		setObjectToMap(jObj, "failedTasks", failedTasks);
		setObjectToMap(jObj, "completedTasks", completedTasks);
		setObjectToMap(jObj, "totalTasks", totalTasks);
		setObjectToMap(jObj, "totalDuration", totalDuration);
		setObjectToMap(jObj, "totalInputBytes", totalInputBytes);
		setObjectToMap(jObj, "totalShuffleRead", totalShuffleRead);
		setObjectToMap(jObj, "totalShuffleWrite", totalShuffleWrite);
		setObjectToMap(jObj, "maxMemory", maxMemory);
		if (executorLogs != null) {
			setObjectToMap(jObj, "executorLogs", executorLogs.toJsonObj());
		}
		return JSONObject.fromObject(jObj, conf);
	}

	public String getId() {
		return id;
	}

	public String getHostPort() {
		return hostPort;
	}

	public long getRddBlocks() {
		return rddBlocks;
	}

	public long getMemoryUsed() {
		return memoryUsed;
	}

	public long getDiskUsed() {
		return diskUsed;
	}

	public long getActiveTasks() {
		return activeTasks;
	}

	public long getFailedTasks() {
		return failedTasks;
	}

	public long getCompletedTasks() {
		return completedTasks;
	}

	public long getTotalTasks() {
		return totalTasks;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public long getTotalInputBytes() {
		return totalInputBytes;
	}

	public long getTotalShuffleRead() {
		return totalShuffleRead;
	}

	public long getTotalShuffleWrite() {
		return totalShuffleWrite;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	public ExecutorLog getExecutorLogs() {
		return executorLogs;
	}

	/**
	 * Unlike ExecutorLog.fromJson, these lookups do not test has() first, so how an absent key is
	 * handled is left to the inherited helpers.
	 */
	public static ApplicationExecutor fromJson(JSONObject jObj) {
		if (jObj == null) {
			return null;
		}
		ApplicationExecutor executor = new ApplicationExecutor();
		executor.id = getStringFormJsonObj(jObj, "id");
		executor.hostPort = getStringFormJsonObj(jObj, "hostPort");
		executor.rddBlocks = getLongFormJsonObj(jObj, "rddBlocks");
		executor.memoryUsed = getLongFormJsonObj(jObj, "memoryUsed");
		executor.diskUsed = getLongFormJsonObj(jObj, "diskUsed");
		executor.activeTasks = getLongFormJsonObj(jObj, "activeTasks");
		executor.failedTasks = getLongFormJsonObj(jObj, "failedTasks");
		executor.completedTasks = getLongFormJsonObj(jObj, "completedTasks");
		executor.totalTasks = getLongFormJsonObj(jObj, "totalTasks");
		executor.totalDuration = getLongFormJsonObj(jObj, "totalDuration");
		executor.totalInputBytes = getLongFormJsonObj(jObj, "totalInputBytes");
		executor.totalShuffleRead = getLongFormJsonObj(jObj, "totalShuffleRead");
		executor.totalShuffleWrite = getLongFormJsonObj(jObj, "totalShuffleWrite");
		executor.maxMemory = getLongFormJsonObj(jObj, "maxMemory");
		// ExecutorLog.fromJson maps a null result to null, and for an empty object it produces a
		// log with two null links.
		executor.executorLogs = ExecutorLog.fromJson(jObj.getJSONObject("executorLogs"));
		return executor;
	}

	public static ApplicationExecutor fromJson(String str) {
		if (str == null) {
			return null;
		}
		return fromJson(JSONObject.fromObject(str));
	}

	/**
	 * The same contract as ExecutorLog.lstFromJson applies: order and size are kept, and each
	 * element must be a JSON object.
	 */
	public static List<ApplicationExecutor> lstFromJson(JSONArray jObj) {
		List<ApplicationExecutor> lst = new ArrayList<ApplicationExecutor>(jObj.size());
		for (int i = 0; i < jObj.size(); i++) {
			lst.add(ApplicationExecutor.fromJson((JSONObject) jObj.get(i)));
		}
		return lst;
	}

	/**
	 * Each element is serialised with toJsonObj, so a null element throws; an empty list gives an
	 * empty array.
	 */
	public static JSONArray toJsonArrry(List<ApplicationExecutor> lst) {
		JSONArray array = new JSONArray();
		for (ApplicationExecutor executor : lst) {
			array.add(executor.toJsonObj());
		}
		return array;
	}
}
