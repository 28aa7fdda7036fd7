/*
 * Models entries of an application list: an id, a name and a list of attempts, each attempt with
 * start and end times, a user and a completion flag. ApplicationsReslut.fromJson reads id and name
 * and passes the attempts array to Attempt.lstFromJson, and toJsonObj reverses this through
 * Attempt.toJsonArrry. The list helpers apply these per element, which main shows on a
 * one-application sample.
 */
package com.telrito.common.spark.result;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/*
[ {
  "id" : "app-20160525133037-0000",
  "name" : "DirectKafkaWordCount",
  "attempts" : [ {
    "startTime" : "2016-05-25T05:30:33.392GMT",
    "endTime" : "1969-12-31T23:59:59.999GMT",
    "sparkUser" : "",
    "completed" : false
  } ]
} ]
 */
public class ApplicationsReslut extends SparkMsgBase {
	private static final long serialVersionUID = 1L;
	String id;
	String name;
	/**
	 * One element of attempts, parsed and written on its own by the outer class's helpers.
	 */
	public static class Attempt  extends SparkMsgBase {
		private static final long serialVersionUID = 1L;
		Date startTime;
		Date endTime;
		String sparkUser;
		boolean completed;
		public Date StartTime() {
			return startTime;
		}
		public Date getEndTime() {
			return endTime;
		}
		public String getSparkUser() {
			return sparkUser;
		}
		public boolean isCompleted() {
			return completed;
		}
		public static List<Attempt> lstFromJson(JSONArray jObj) {
			List<Attempt> lst = new ArrayList<Attempt>(jObj.size());
			for (int i = 0; i < jObj.size(); i++) {
				lst.add(fromJson((JSONObject)jObj.get(i)));
			}
			return lst;
		}
		
		public static Attempt fromJson(String str) {
			if (str == null)
				return null;
			return fromJson(JSONObject.fromObject(str));
		}
		public static Attempt fromJson(JSONObject jObj) {
			if (jObj == null)
				return null;
			Attempt a = new Attempt();
			a.startTime = getDateFormJObj(jObj, "startTime");
			// Unlike startTime, endTime is read with an extra argument, new Date(-1), which is one
			// millisecond before the Unix epoch and the same instant as the sample's endTime
			// string.
			a.endTime = getDateFormJObj(jObj, "endTime",new Date(-1));
			a.sparkUser = getStringFormJsonObj(jObj, "sparkUser");
			// Read directly with json-lib's getBoolean instead of a base helper, so the key is
			// expected to hold a boolean, as false does in the sample.
			a.completed = jObj.getBoolean("completed");
			return a;
		}
		@Override
		public JSONObject toJsonObj() {
			LinkedHashMap<String, Object> jObj = new LinkedHashMap<>();
			// The Date fields are handed to setObjectToMap as Date objects, so how they appear in
			// the output depends on that helper and on conf.
			setObjectToMap(jObj, "startTime", startTime);
			setObjectToMap(jObj, "endTime", endTime);
			setObjectToMap(jObj, "sparkUser", sparkUser);
			setObjectToMap(jObj, "completed", completed);
			return JSONObject.fromObject(jObj, conf);
		}
		
		public static JSONArray toJsonArrry(List<Attempt> lst){
			JSONArray array = new JSONArray();
			for (Attempt a:lst){
				array.add(a.toJsonObj());
			}
			return array;
		}
		
	}
	List<Attempt> attempts = new ArrayList<>();
	
	
	public String getId() {
		return id;
	}


	public String getName() {
		return name;
	}


	public List<Attempt> getAttempts() {
		return attempts;
	}


	public static List<ApplicationsReslut> lstFromJson(JSONArray jObj) {
		List<ApplicationsReslut> lst = new ArrayList<ApplicationsReslut>(jObj.size());
		for (int i = 0; i < jObj.size(); i++) {
			lst.add(fromJson((JSONObject)jObj.get(i)));
		}
		return lst;
	}
	
	public static JSONArray toJsonArrry(List<ApplicationsReslut> lst){
		JSONArray array = new JSONArray();
		for (ApplicationsReslut a:lst){
			array.add(a.toJsonObj());
		}
		return array;
	}
	public static ApplicationsReslut fromJson(String str) {
		if (str == null)
			return null;
		return fromJson(JSONObject.fromObject(str));
	}
	public static ApplicationsReslut fromJson(JSONObject jObj) {
		if (jObj == null)
			return null;
		ApplicationsReslut a = new ApplicationsReslut();
		a.id = getStringFormJsonObj(jObj, "id");
		a.name = getStringFormJsonObj(jObj, "name");
		// Read with getJSONArray, so the input is expected to hold attempts as an array. Each
		// element becomes one Attempt.
		a.attempts = Attempt.lstFromJson(jObj.getJSONArray("attempts"));
		return a;
	}


	@Override
	public JSONObject toJsonObj() {
		LinkedHashMap<String, Object> jObj = new LinkedHashMap<>();
		setObjectToMap(jObj, "id", id);
		setObjectToMap(jObj, "name", name);
		setObjectToMap(jObj, "attempts", Attempt.toJsonArrry(attempts));
		return JSONObject.fromObject(jObj, conf);
	}
	
	public static void main(String[] arg) throws ParseException
	{  
		String str = "[ {" + 
				"\t  \"id\" : \"app-20160525133037-0000\"," + 
				"\t  \"name\" : \"DirectKafkaWordCount\"," + 
				"\t  \"attempts\" : [ {" + 
				"\t    \"startTime\" : \"2016-05-25T05:30:33.392GMT\"," + 
				"\t    \"endTime\" : \"1969-12-31T23:59:59.999GMT\"," + 
				"\t    \"sparkUser\" : \"\"," + 
				"\t    \"completed\" : false" + 
				"\t  } ]" + 
				"\t} ]";
		// Parses the one-application sample, whose single attempt has completed false, and prints
		// it back as an array.
		List<ApplicationsReslut> lst = ApplicationsReslut.lstFromJson(JSONArray.fromObject(str));
		System.out.println(ApplicationsReslut.toJsonArrry(lst));
	}
}
