/*
 * Maps job records to ApplicationJob instances and back; each record carries an id, a name and
 * description, submission and completion times, a stage id list, a status and per-task and
 * per-stage counters. lstFromJson walks an array and calls fromJson on each element, which reads
 * every key through inherited helpers. toJsonArrry and toJsonObj reverse this using the same
 * sixteen keys in the same order. Times are held as Date and stage ids as List<Long>, so their
 * text form depends on the inherited date and list helpers when reading and on setObjectToMap with
 * conf when writing.
 */
package com.telrito.common.spark.result;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ApplicationJob extends SparkMsgBase {

	private static final long serialVersionUID = 1L;

	long jobId;
	String name;
	String description;
	/**
	 * Filled by getDateFormJObj, so whatever text format it accepts is the format submissionTime
	 * and completionTime must use.
	 */
	Date submissionTime;
	Date completionTime;
	/**
	 * getStageIds returns this list itself, so any change a caller makes to it also changes this
	 * job and its later toJsonObj output.
	 */
	List<Long> stageIds;
	String status;
	long numTasks;
	long numActiveTasks;
	long numCompletedTasks;
	long numSkippedTasks;
	long numFailedTasks;
	long numActiveStages;
	long numCompletedStages;
	long numSkippedStages;
	long numFailedStages;

	/**
	 * A LinkedHashMap keeps the keys in the order below when JSONObject.fromObject builds the
	 * result with the inherited conf.
	 */
	@Override
	public JSONObject toJsonObj() {
		LinkedHashMap<String, Object> jObj = new LinkedHashMap<String, Object>();
		setObjectToMap(jObj, "jobId", jobId);
		setObjectToMap(jObj, "name", name);
		setObjectToMap(jObj, "description", description);
		setObjectToMap(jObj, "submissionTime", submissionTime);
		setObjectToMap(jObj, "completionTime", completionTime);
		setObjectToMap(jObj, "stageIds", stageIds);
		setObjectToMap(jObj, "status", status);
		setObjectToMap(jObj, "numTasks", numTasks);
		setObjectToMap(jObj, "numActiveTasks", numActiveTasks);
		setObjectToMap(jObj, "numCompletedTasks", numCompletedTasks);
		setObjectToMap(jObj, "numSkippedTasks", numSkippedTasks);
		setObjectToMap(jObj, "numFailedTasks", numFailedTasks);
		setObjectToMap(jObj, "numActiveStages", numActiveStages);
		setObjectToMap(jObj, "numCompletedStages", numCompletedStages);
		setObjectToMap(jObj, "numSkippedStages", numSkippedStages);
		setObjectToMap(jObj, "numFailedStages", numFailedStages);
		return JSONObject.fromObject(jObj, conf);
	}

	public long getJobId() {
		return jobId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Date getSubmissionTime() {
		return submissionTime;
	}

	public Date getCompletionTime() {
		return completionTime;
	}

	public List<Long> getStageIds() {
		return stageIds;
	}

	public String getStatus() {
		return status;
	}

	public long getNumTasks() {
		return numTasks;
	}

	public long getNumActiveTasks() {
		return numActiveTasks;
	}

	public long getNumCompletedTasks() {
		return numCompletedTasks;
	}

	public long getNumSkippedTasks() {
		return numSkippedTasks;
	}

	public long getNumFailedTasks() {
		return numFailedTasks;
	}

	public long getNumActiveStages() {
		return numActiveStages;
	}

	public long getNumCompletedStages() {
		return numCompletedStages;
	}

	public long getNumSkippedStages() {
		return numSkippedStages;
	}

	public long getNumFailedStages() {
		return numFailedStages;
	}

	/**
	 * Null input returns null; otherwise every field is set from the key of the same name, the
	 * dates through the date helper and stageIds through the long-list helper.
	 */
	public static ApplicationJob fromJson(JSONObject jObj) {
		if (jObj == null) {
			return null;
		}
		ApplicationJob job = new ApplicationJob();
		job.jobId = getLongFormJsonObj(jObj, "jobId");
		job.name = getStringFormJsonObj(jObj, "name");
		job.description = getStringFormJsonObj(jObj, "description");
		job.submissionTime = getDateFormJObj(jObj, "submissionTime");
		job.completionTime = getDateFormJObj(jObj, "completionTime");
		job.stageIds = getLongListsFormJsonObj(jObj, "stageIds");
		job.status = getStringFormJsonObj(jObj, "status");
		job.numTasks = getLongFormJsonObj(jObj, "numTasks");
		job.numActiveTasks = getLongFormJsonObj(jObj, "numActiveTasks");
		job.numCompletedTasks = getLongFormJsonObj(jObj, "numCompletedTasks");
		job.numSkippedTasks = getLongFormJsonObj(jObj, "numSkippedTasks");
		job.numFailedTasks = getLongFormJsonObj(jObj, "numFailedTasks");
		job.numActiveStages = getLongFormJsonObj(jObj, "numActiveStages");
		job.numCompletedStages = getLongFormJsonObj(jObj, "numCompletedStages");
		job.numSkippedStages = getLongFormJsonObj(jObj, "numSkippedStages");
		job.numFailedStages = getLongFormJsonObj(jObj, "numFailedStages");
		return job;
	}

	/**
	 * Null text returns null; otherwise the text is parsed into a JSONObject and read as above.
	 */
	public static ApplicationJob fromJson(String str) {
		if (str == null) {
			return null;
		}
		return fromJson(JSONObject.fromObject(str));
	}

	/**
	 * The result keeps the input's order and size; each element is cast to JSONObject, so a
	 * non-object element throws ClassCastException.
	 */
	public static List<ApplicationJob> lstFromJson(JSONArray jObj) {
		List<ApplicationJob> lst = new ArrayList<ApplicationJob>(jObj.size());
		for (int i = 0; i < jObj.size(); i++) {
			lst.add(ApplicationJob.fromJson((JSONObject) jObj.get(i)));
		}
		return lst;
	}

	/**
	 * toJsonObj is called on every element, so the list must contain no nulls; an empty list gives
	 * an empty array.
	 */
	public static JSONArray toJsonArrry(List<ApplicationJob> lst) {
		JSONArray array = new JSONArray();
		for (ApplicationJob job : lst) {
			array.add(job.toJsonObj());
		}
		return array;
	}

	/**
	 * Parses a sample array holding one finished job and prints it re-serialised. Comparing the
	 * printed times and stageIds with the input shows how the date and list helpers converted
	 * them.
	 */
	public static void main(String[] arg) throws ParseException {
		String str = "\t[ {\t\"jobId\" : 0,\t\"name\" : \"foreach at kafkaTest.scala:125\",\t\"description\" :\t\"Streaming job from <a href=\\\"/streaming/batch/?id=1464154253500\\\">[output operation 0, batch time 13:30:53.500]</a>\",\t\"submissionTime\" : \"2016-05-25T05:30:53.899GMT\",\t\"completionTime\" : \"2016-05-25T05:30:56.658GMT\",\t\"stageIds\" : [ 0, 1 ],\t\"status\" : \"SUCCEEDED\",\t\"numTasks\" : 2,\t\"numActiveTasks\" : 0,\t\"numCompletedTasks\" : 2,\t\"numSkippedTasks\" : 2,\t\"numFailedTasks\" : 0,\t\"numActiveStages\" : 0,\t\"numCompletedStages\" : 2,\t\"numSkippedStages\" : 0,\t\"numFailedStages\" : 0\t} ]";
		List<ApplicationJob> lst = ApplicationJob.lstFromJson(JSONArray.fromObject(str));
		System.out.println(ApplicationJob.toJsonArrry(lst));
	}
}
