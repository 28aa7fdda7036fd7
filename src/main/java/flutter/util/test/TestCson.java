/*
 * Builds a TestBean holding a TestOrder with a map of TestOrderItem values, then serializes it
 * with a Gson that has a custom exclusion strategy and a custom byte[] serializer. The JSON is
 * printed, followed by the output of ToolBasic.textToJava for the same text.
 */
package flutter.util.test;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.telrito.common.util.GsonUtil;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

public class TestCson {

	public static void main(String[] args) {
		TestBean bean = new TestBean();
		bean.bb = "abc".getBytes();
		bean.mapBytes = new HashMap<>();
		bean.mapBytes.put("a", "aaa".getBytes());
		bean.mapBytes.put("b", "bbb".getBytes());
		TestOrder o2 = new TestOrder();
		o2.time = System.currentTimeMillis();
		// Works without a null check because TestOrder creates firstItem in its field initializer.
		o2.firstItem.img = "Abd".getBytes();
		TestOrderItem item = new TestOrderItem();
		item.dateTime = Calendar.getInstance();
		item.lstImages = ToolUtilities.newArrayList("abc".getBytes(), "aaaaa".getBytes());
		o2.mapReorder = new HashMap<>();
		o2.mapReorder.put("key-order", item);
		// The same item instance is stored under both keys, so the JSON repeats its content twice.
		o2.mapReorder.put("key-order2", item);

		bean.lstOrder = ToolBasic.newArrayList(o2);
		GsonBuilder builder = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {

			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				Expose exp = f.getAnnotation(Expose.class);
				// Fields are skipped when @Expose is present with serialize set to true; all other
				// fields are kept.
				if (exp != null && exp.serialize()) {
					return true;
				}
				return false;
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}

		});
		builder.registerTypeAdapter(byte[].class, new JsonSerializer<byte[]>() {

			@Override
			public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
				// The bytes in src are ignored; each byte[] becomes a one-element list holding
				// ToolUtilities.randomInt(5) as a Long, so the output changes from run to run.
				return GsonUtil
						.getGson().toJsonTree(ToolUtilities.newArrayList(Long.valueOf(ToolUtilities.randomInt(5))));

			}
		});
		Gson g = builder.create();
		String json = g.toJson(bean);
		CmnUtil.out(json);
		CmnUtil.out(ToolBasic.textToJava(json));

	}

}
