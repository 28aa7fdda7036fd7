/*
 * Models one stage record in the JSON shape shown in the class comment (status, stage and attempt
 * ids, task counts, byte and record counters, name, details, pool, and a nested list of
 * accumulator updates) and converts it to and from json-lib objects. fromJson reads each key into
 * the field of the same name through base-class helpers and passes the nested array to
 * AccumulatorUpdate.lstFromJson. toJsonObj puts the same keys into an ordered map, renders the
 * nested list with AccumulatorUpdate.toJsonArrry, and builds a JSONObject using the inherited
 * conf. The list helpers apply these per element, so a whole array of stages goes through
 * lstFromJson and back through toJsonArrry, as main shows.
 */
package com.telrito.common.spark.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * There are no setters: fields are filled by fromJson here, or by other code in the same package,
 * and are otherwise read through the getters.
 */
public class ApplicationStage extends SparkMsgBase {
	private static final long serialVersionUID = 1L;
	/*
	 *     "status" : "COMPLETE",
    "stageId" : 1,
    "attemptId" : 0,
    "numActiveTasks" : 0,
    "numCompleteTasks" : 1,
    "numFailedTasks" : 0,
    "executorRunTime" : 110,
    "inputBytes" : 0,
    "inputRecords" : 0,
    "outputBytes" : 0,
    "outputRecords" : 0,
    "shuffleReadBytes" : 704,
    "shuffleReadRecords" : 46,
    "shuffleWriteBytes" : 0,
    "shuffleWriteRecords" : 0,
    "memoryBytesSpilled" : 0,
    "diskBytesSpilled" : 0,
    "name" : "foreach at kafkaTest.scala:125",
    "details" : "org.apache.spark.rdd.RDD.foreach(RDD.scala:910)\n...",
    "schedulingPool" : "default",
    "accumulatorUpdates" : [ {
      "id" : 2,
      "name" : "peakExecutionMemory",
      "value" : "10992"
    } ]
    }
	 */
	String status;
	/**
	 * Every counter is a long, and fromJson fills each one with getLongFormJsonObj using the key
	 * that matches the field name.
	 */
	long stageId;
	long attemptId;
	long numActiveTasks;
	long numCompleteTasks;
	long numFailedTasks;
	long executorRunTime;
	long inputBytes;
	long inputRecords;
	long outputBytes;
	long outputRecords;
	long shuffleReadBytes;
	long shuffleReadRecords;
	long shuffleWriteBytes;
	long shuffleWriteRecords;
	long memoryBytesSpilled;
	long diskBytesSpilled;
	String name;
	String details;
	String schedulingPool;
	
	
	public String getStatus() {
		return status;
	}



	public long getStageId() {
		return stageId;
	}



	public long getAttemptId() {
		return attemptId;
	}



	public long getNumActiveTasks() {
		return numActiveTasks;
	}



	public long getNumCompleteTasks() {
		return numCompleteTasks;
	}



	public long getNumFailedTasks() {
		return numFailedTasks;
	}



	public long getExecutorRunTime() {
		return executorRunTime;
	}



	public long getInputBytes() {
		return inputBytes;
	}



	public long getInputRecords() {
		return inputRecords;
	}



	public long getOutputBytes() {
		return outputBytes;
	}



	public long getOutputRecords() {
		return outputRecords;
	}



	public long getShuffleReadBytes() {
		return shuffleReadBytes;
	}



	public long getShuffleReadRecords() {
		return shuffleReadRecords;
	}



	public long getShuffleWriteBytes() {
		return shuffleWriteBytes;
	}



	public long getShuffleWriteRecords() {
		return shuffleWriteRecords;
	}



	public long getMemoryBytesSpilled() {
		return memoryBytesSpilled;
	}



	public long getDiskBytesSpilled() {
		return diskBytesSpilled;
	}



	public String getName() {
		return name;
	}



	public String getDetails() {
		return details;
	}



	public String getSchedulingPool() {
		return schedulingPool;
	}



	/**
	 * Returns the field itself, not a copy, so a caller that changes this list changes what a
	 * later toJsonObj call writes.
	 */
	public List<AccumulatorUpdate> getAccumulatorUpdates() {
		return accumulatorUpdates;
	}



	/**
	 * Starts as an empty list, so an instance built without fromJson still serializes this key as
	 * an empty array; fromJson replaces it with the list built from the input.
	 */
	List<AccumulatorUpdate> accumulatorUpdates = new ArrayList<AccumulatorUpdate>();
	@Override
	public JSONObject toJsonObj() {
		// A LinkedHashMap keeps keys in the order they are put, so the map follows the order of
		// the calls below.
		LinkedHashMap<String, Object> jObj = new LinkedHashMap<>();
		
		setObjectToMap(jObj, "status", status);
		setObjectToMap(jObj, "stageId", stageId);
		setObjectToMap(jObj, "attemptId", attemptId);
		setObjectToMap(jObj, "status", status);
		setObjectToMap(jObj, "numActiveTasks", numActiveTasks);
		setObjectToMap(jObj, "numCompleteTasks", numCompleteTasks);
		setObjectToMap(jObj, "numFailedTasks", numFailedTasks);
		setObjectToMap(jObj, "executorRunTime", executorRunTime);
		setObjectToMap(jObj, "inputBytes", inputBytes);
		setObjectToMap(jObj, "inputRecords", inputRecords);
		setObjectToMap(jObj, "outputBytes", outputBytes);
		setObjectToMap(jObj, "outputRecords", outputRecords);
		setObjectToMap(jObj, "shuffleReadBytes", shuffleReadBytes);
		setObjectToMap(jObj, "shuffleReadRecords", shuffleReadRecords);
		setObjectToMap(jObj, "shuffleWriteBytes", shuffleWriteBytes);
		setObjectToMap(jObj, "shuffleWriteRecords", shuffleWriteRecords);
		setObjectToMap(jObj, "memoryBytesSpilled", memoryBytesSpilled);
		setObjectToMap(jObj, "diskBytesSpilled", diskBytesSpilled);
		setObjectToMap(jObj, "name", name);
		setObjectToMap(jObj, "details", details);
		setObjectToMap(jObj, "schedulingPool", schedulingPool);
		// The nested list goes through AccumulatorUpdate.toJsonArrry, which iterates it, so the
		// field must not be null when this runs.
		setObjectToMap(jObj, "accumulatorUpdates", AccumulatorUpdate.toJsonArrry(accumulatorUpdates));
		
		// The inherited conf is handed to json-lib as the conversion config when the map becomes a
		// JSONObject.
		return JSONObject.fromObject(jObj, conf);
	}
	/**
	 * Returns null for a null object rather than an empty stage; otherwise builds a new instance
	 * and copies each key into its field.
	 */
	public static ApplicationStage fromJson(JSONObject jObj) {
		if (jObj == null)
			return null;
		ApplicationStage a = new ApplicationStage();
		a.status = getStringFormJsonObj(jObj, "status");
		a.stageId = getLongFormJsonObj(jObj, "stageId");
		a.attemptId = getLongFormJsonObj(jObj, "attemptId");
		a.numActiveTasks = getLongFormJsonObj(jObj, "numActiveTasks");
		a.numCompleteTasks = getLongFormJsonObj(jObj, "numCompleteTasks");
		a.numFailedTasks = getLongFormJsonObj(jObj, "numFailedTasks");
		a.executorRunTime = getLongFormJsonObj(jObj, "executorRunTime");
		a.inputBytes = getLongFormJsonObj(jObj, "inputBytes");
		a.inputRecords = getLongFormJsonObj(jObj, "inputRecords");
		a.outputBytes = getLongFormJsonObj(jObj, "outputBytes");
		a.outputRecords = getLongFormJsonObj(jObj, "outputRecords");
		a.shuffleReadBytes = getLongFormJsonObj(jObj, "shuffleReadBytes");
		a.shuffleReadRecords = getLongFormJsonObj(jObj, "shuffleReadRecords");
		a.shuffleWriteBytes = getLongFormJsonObj(jObj, "shuffleWriteBytes");
		a.shuffleWriteRecords = getLongFormJsonObj(jObj, "shuffleWriteRecords");
		a.memoryBytesSpilled = getLongFormJsonObj(jObj, "memoryBytesSpilled");
		a.diskBytesSpilled = getLongFormJsonObj(jObj, "diskBytesSpilled");
		a.name = getStringFormJsonObj(jObj, "name");
		a.details = getStringFormJsonObj(jObj, "details");
		a.schedulingPool = getStringFormJsonObj(jObj, "schedulingPool");
		
		// Unlike the scalar fields, which go through the base helpers, this key is read with
		// json-lib's getJSONArray, so the input is expected to hold an array here. Each element
		// becomes one AccumulatorUpdate.
		a.accumulatorUpdates = AccumulatorUpdate.lstFromJson(jObj.getJSONArray("accumulatorUpdates"));
		return a;
	}
	/**
	 * A null string returns null without parsing; any other string is parsed by
	 * JSONObject.fromObject and passed to the object overload.
	 */
	public static ApplicationStage fromJson(String str) {
		if (str == null)
			return null;
		return fromJson(JSONObject.fromObject(str));
	}
	/**
	 * The result has the same length and order as the array and is pre-sized to it. Each element
	 * is cast to JSONObject, so an element that is not an object throws ClassCastException, and a
	 * null array throws at size().
	 */
	public static List<ApplicationStage> lstFromJson(JSONArray jObj) {
		List<ApplicationStage> lst = new ArrayList<ApplicationStage>(jObj.size());
		for (int i = 0; i < jObj.size(); i++) {
			lst.add(fromJson((JSONObject)jObj.get(i)));
		}
		return lst;
	}
	/**
	 * The inverse of lstFromJson: each stage is converted with toJsonObj in list order, so an
	 * empty list gives an empty array.
	 */
	public static JSONArray toJsonArrry(List<ApplicationStage> lst){
		JSONArray array = new JSONArray();
		for (ApplicationStage a:lst){
			array.add(a.toJsonObj());
		}
		return array;
	}
	/**
	 * One entry of accumulatorUpdates. value is kept as a String because the input gives it
	 * quoted, for example "10992", and it is written back the same way.
	 */
	public static class AccumulatorUpdate extends SparkMsgBase{
		private static final long serialVersionUID = 1L;
		long id;
		String name;
		String value;	

		public long getId() {
			return id;
		}



		public String getName() {
			return name;
		}



		public String getValue() {
			return value;
		}



		@Override
		public JSONObject toJsonObj() {
			LinkedHashMap<String, Object> jObj = new LinkedHashMap<>();
			setObjectToMap(jObj, "id", id);
			setObjectToMap(jObj, "name", name);
			setObjectToMap(jObj, "value", value);

			return JSONObject.fromObject(jObj, conf);
		}
		/**
		 * Returns null for a null object; otherwise reads id as a long and name and value as
		 * strings through the same base helpers the outer class uses.
		 */
		public static AccumulatorUpdate fromJson(JSONObject jObj) {
			if (jObj == null)
				return null;
			AccumulatorUpdate a = new AccumulatorUpdate();
			a.id = getLongFormJsonObj(jObj, "id");
			a.name = getStringFormJsonObj(jObj, "name");
			a.value = getStringFormJsonObj(jObj, "value");

			return a;
		}
		public static AccumulatorUpdate fromJson(String str) {
			if (str == null)
				return null;
			return fromJson(JSONObject.fromObject(str));
		}
		/**
		 * Works like the outer lstFromJson: order and length are kept, and each element must be a
		 * JSONObject.
		 */
		public static List<AccumulatorUpdate> lstFromJson(JSONArray jObj) {
			List<AccumulatorUpdate> lst = new ArrayList<AccumulatorUpdate>(jObj.size());
			for (int i = 0; i < jObj.size(); i++) {
				lst.add(fromJson((JSONObject)jObj.get(i)));
			}
			return lst;
		}
		/**
		 * Converts each update with toJsonObj in list order, and the outer toJsonObj places the
		 * result under accumulatorUpdates.
		 */
		public static JSONArray toJsonArrry(List<AccumulatorUpdate> lst){
			JSONArray array = new JSONArray();
			for (AccumulatorUpdate a:lst){
				array.add(a.toJsonObj());
			}
			return array;
		}
	}
	/**
	 * Runs a round trip on a two-stage sample. Stage 1 reads 704 shuffle bytes and 46 records, and
	 * stage 0 writes exactly 704 bytes and 46 records, so the counters from both elements can be
	 * checked against each other in the printed output.
	 */
	public static void main(String[] args) {
		String str = "    [ {" + 
				"\t    \"status\" : \"COMPLETE\"," + 
				"    \"stageId\" : 1," + 
				"    \"attemptId\" : 0," + 
				"    \"numActiveTasks\" : 0," + 
				"    \"numCompleteTasks\" : 1," + 
				"    \"numFailedTasks\" : 0," + 
				"    \"executorRunTime\" : 110," + 
				"    \"inputBytes\" : 0," + 
				"    \"inputRecords\" : 0," + 
				"    \"outputBytes\" : 0," + 
				"    \"outputRecords\" : 0," + 
				"    \"shuffleReadBytes\" : 704," + 
				"    \"shuffleReadRecords\" : 46," + 
				"    \"shuffleWriteBytes\" : 0," + 
				"    \"shuffleWriteRecords\" : 0," + 
				"    \"memoryBytesSpilled\" : 0," + 
				"    \"diskBytesSpilled\" : 0," + 
				"    \"name\" : \"foreach at kafkaTest.scala:125\"," + 
				"    \"details\" :" + 
				"    \"org.apache.spark.rdd.RDD.foreach(RDD.scala:910)\\ncom.telrito.test.KafkaTest$.processRdd(kafkaTest.scala:125)\\ncom.telrito.test.KafkaTest$$anonfun$main$1.apply(kafkaTest.scala:57)\\ncom.telrito.test.KafkaTest$$anonfun$main$1.apply(kafkaTest.scala:54)\\norg.apache.spark.streaming.dstream.DStream$$anonfun$foreachRDD$1$$anonfun$apply$mcV$sp$3.apply(DStream.scala:661)\\norg.apache.spark.streaming.dstream.DStream$$anonfun$foreachRDD$1$$anonfun$apply$mcV$sp$3.apply(DStream.scala:661)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1$$anonfun$apply$mcV$sp$1.apply$mcV$sp(ForEachDStream.scala:50)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1$$anonfun$apply$mcV$sp$1.apply(ForEachDStream.scala:50)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1$$anonfun$apply$mcV$sp$1.apply(ForEachDStream.scala:50)\\norg.apache.spark.streaming.dstream.DStream.createRDDWithLocalProperties(DStream.scala:426)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1.apply$mcV$sp(ForEachDStream.scala:49)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1.apply(ForEachDStream.scala:49)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1.apply(ForEachDStream.scala:49)\\nscala.util.Try$.apply(Try.scala:161)\\norg.apache.spark.streaming.scheduler.Job.run(Job.scala:39)\\norg.apache.spark.streaming.scheduler.JobScheduler$JobHandler$$anonfun$run$1.apply$mcV$sp(JobScheduler.scala:224)\\norg.apache.spark.streaming.scheduler.JobScheduler$JobHandler$$anonfun$run$1.apply(JobScheduler.scala:224)\\norg.apache.spark.streaming.scheduler.JobScheduler$JobHandler$$anonfun$run$1.apply(JobScheduler.scala:224)\\nscala.util.DynamicVariable.withValue(DynamicVariable.scala:57)\\norg.apache.spark.streaming.scheduler.JobScheduler$JobHandler.run(JobScheduler.scala:223)\"," + 
				"    \"schedulingPool\" : \"default\"," + 
				"    \"accumulatorUpdates\" : [ {" + 
				"    \"id\" : 2," + 
				"    \"name\" : \"peakExecutionMemory\"," + 
				"    \"value\" : \"10992\"" + 
				"    } ]" + 
				"    }, {" + 
				"    \"status\" : \"COMPLETE\"," + 
				"    \"stageId\" : 0," + 
				"    \"attemptId\" : 0," + 
				"    \"numActiveTasks\" : 0," + 
				"    \"numCompleteTasks\" : 1," + 
				"    \"numFailedTasks\" : 0," + 
				"    \"executorRunTime\" : 681," + 
				"    \"inputBytes\" : 0," + 
				"    \"inputRecords\" : 0," + 
				"    \"outputBytes\" : 0," + 
				"    \"outputRecords\" : 0," + 
				"    \"shuffleReadBytes\" : 0," + 
				"    \"shuffleReadRecords\" : 0," + 
				"    \"shuffleWriteBytes\" : 704," + 
				"    \"shuffleWriteRecords\" : 46," + 
				"    \"memoryBytesSpilled\" : 0," + 
				"    \"diskBytesSpilled\" : 0," + 
				"    \"name\" : \"map at kafkaTest.scala:123\"," + 
				"    \"details\" :" + 
				"    \"org.apache.spark.rdd.RDD.map(RDD.scala:323)\\ncom.telrito.test.KafkaTest$.processRdd(kafkaTest.scala:123)\\ncom.telrito.test.KafkaTest$$anonfun$main$1.apply(kafkaTest.scala:57)\\ncom.telrito.test.KafkaTest$$anonfun$main$1.apply(kafkaTest.scala:54)\\norg.apache.spark.streaming.dstream.DStream$$anonfun$foreachRDD$1$$anonfun$apply$mcV$sp$3.apply(DStream.scala:661)\\norg.apache.spark.streaming.dstream.DStream$$anonfun$foreachRDD$1$$anonfun$apply$mcV$sp$3.apply(DStream.scala:661)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1$$anonfun$apply$mcV$sp$1.apply$mcV$sp(ForEachDStream.scala:50)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1$$anonfun$apply$mcV$sp$1.apply(ForEachDStream.scala:50)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1$$anonfun$apply$mcV$sp$1.apply(ForEachDStream.scala:50)\\norg.apache.spark.streaming.dstream.DStream.createRDDWithLocalProperties(DStream.scala:426)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1.apply$mcV$sp(ForEachDStream.scala:49)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1.apply(ForEachDStream.scala:49)\\norg.apache.spark.streaming.dstream.ForEachDStream$$anonfun$1.apply(ForEachDStream.scala:49)\\nscala.util.Try$.apply(Try.scala:161)\\norg.apache.spark.streaming.scheduler.Job.run(Job.scala:39)\\norg.apache.spark.streaming.scheduler.JobScheduler$JobHandler$$anonfun$run$1.apply$mcV$sp(JobScheduler.scala:224)\\norg.apache.spark.streaming.scheduler.JobScheduler$JobHandler$$anonfun$run$1.apply(JobScheduler.scala:224)\\norg.apache.spark.streaming.scheduler.JobScheduler$JobHandler$$anonfun$run$1.apply(JobScheduler.scala:224)\\nscala.util.DynamicVariable.withValue(DynamicVariable.scala:57)\\norg.apache.spark.streaming.scheduler.JobScheduler$JobHandler.run(JobScheduler.scala:223)\"," + 
				"    \"schedulingPool\" : \"default\"," + 
				"    \"accumulatorUpdates\" : [ {" + 
				"    \"id\" : 1," + 
				"    \"name\" : \"peakExecutionMemory\"," + 
				"    \"value\" : \"12195\"" + 
				"    } ]" + 
				"    } ]";
		System.out.println(str);
		// The string is parsed as an array, and each element goes through fromJson, which also
		// builds its one-entry accumulator list.
		List<ApplicationStage> lst = ApplicationStage.lstFromJson(JSONArray.fromObject(str));
		// Printing the re-serialized array after the raw input lets the two outputs be compared
		// key by key.
		System.out.println(ApplicationStage.toJsonArrry(lst));
	}
}
