/*
 * Checks the project's Gson wrapper. Values held in Object-typed fields must keep their runtime
 * class through a round trip, and repeated or cyclic references must come back as one shared
 * object. A JSON object whose declared class does not fit the target must be refused. The JSON
 * carries "@class" and "@value" members, as the hand-written inputs show, and one test captures
 * System.out to check what GsonUtil.main prints.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.telrito.ms.dcs.dto.FieldDataDto;
import com.telrito.ms.dcs.dto.FormDataDto;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GsonUtilTest {

	/**
	 * The value slot of FieldDataDto is set from an Object, so the value's class has to be carried
	 * in the JSON.
	 */
	static FieldDataDto field(Object value) {
		FieldDataDto f = new FieldDataDto();
		f.setValue(value);
		return f;
	}

	/** Plain object of the project: its Object field keeps its class, its self reference ends. */
	public static class Node {
		String name;
		/**
		 * payload is typed only as Object and next may point back to an earlier node, so this
		 * class tests type tags and cycles together.
		 */
		Object payload;
		Node next;
	}

	@Test
	public void testMainPrintsValuesWithTheirClasses() {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, even if main throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			GsonUtil.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = bytes.toString();
		assertTrue(out.contains("class com.telrito.ms.dcs.dto.FieldDataDto"));
		assertTrue(out.contains("\n1\n"));
		// The value 1 must print as its own line and never as 1.0, which an untyped number decode
		// would give.
		assertTrue(!out.contains("1.0"));
	}

	@Test
	public void testFormValuesKeepTheirTypes() {
		FormDataDto data = new FormDataDto();
		data.put("f1", field("A"));
		data.put("f2", field(1));
		data.put("f3", field(true));
		data.put("f4", field(5L));
		// String, Integer, Boolean and Long values must each come back as the same boxed class.
		FormDataDto back = GsonUtil.fromJson(GsonUtil.toJson(data), FormDataDto.class);
		assertEquals("A", back.get("f1").getValue());
		assertEquals(Integer.valueOf(1), back.get("f2").getValue());
		assertEquals(Boolean.TRUE, back.get("f3").getValue());
		assertEquals(Long.valueOf(5), back.get("f4").getValue());

		List<FormDataDto> list = new ArrayList<>();
		list.add(data);
		list.add(data);
		Type type = new TypeToken<ArrayList<FormDataDto>>() {
		}.getType();
		// Both list entries are the same object, so after the round trip they must be a single
		// instance as well.
		List<FormDataDto> list2 = GsonUtil.fromJson(GsonUtil.toJson(list), type);
		// written once, referred to the second time
		assertSame(list2.get(0), list2.get(1));

		// The simple Gson turns the form into a plain map with one entry per field, four here.
		Map<?, ?> plain = GsonUtil.convertObject2DstType(GsonUtil.getSimpleGson(), data, Map.class);
		assertEquals(4, plain.size());
	}

	@Test
	public void testCycleAndWrongClass() {
		Node a = new Node();
		a.name = "a";
		a.payload = 3;
		a.next = new Node();
		a.next.name = "b";
		// a points to b and b back to a; serialising must stop at the back reference, and decoding
		// rebuilds it so that a2.next.next is a2 itself.
		a.next.next = a;
		Node a2 = GsonUtil.fromJson(GsonUtil.toJson(a), Node.class);
		assertEquals(Integer.valueOf(3), a2.payload);
		assertSame(a2, a2.next.next);
		assertNotSame(a, a2);

		try {
			// The tag names String while Node is requested, so fromJson must throw
			// JsonParseException.
			GsonUtil.fromJson("{\"@class\":\"java.lang.String\",\"@value\":\"x\"}", Node.class);
			throw new AssertionError("a String is not a Node");
		} catch (JsonParseException expected) {
		}
	}

	@Test
	public void testObjectValuesOfListsMapsAndObjectKeepTheirClasses() {
		Node a = new Node();
		a.name = "a";
		// A node, an Integer and the same node again: each element keeps its class, and the
		// repeated node decodes to one instance.
		List<Object> list = GsonUtil.fromJson(GsonUtil.toJson(List.of(a, 7, a)), new TypeToken<List<Object>>() {
		}.getType());
		assertEquals("a", ((Node) list.get(0)).name);
		assertEquals(7, ((Number) list.get(1)).intValue());
		assertSame(list.get(0), list.get(2));

		Map<String, Object> map = GsonUtil.fromJson(GsonUtil.toJson(Map.of("x", a)), new TypeToken<Map<String, Object>>() {
		}.getType());
		assertEquals("a", ((Node) map.get("x")).name);
		// With Object as the target, only the class tag can make the result a Node.
		assertEquals("a", ((Node) GsonUtil.fromJson(GsonUtil.toJson(a), Object.class)).name);
	}

	@Test
	public void testObjectOfAnotherPackageInAListKeepsItsClass() {
		java.awt.Point p = new java.awt.Point(1, 2);
		Type type = new TypeToken<List<Object>>() {
		}.getType();
		// Point is a JDK class outside the project; serialised with the list type, it must still
		// keep its class and shared identity.
		List<Object> list = GsonUtil.fromJson(GsonUtil.getGson().toJson(List.of(p, p), type), type);
		assertEquals(p, list.get(0));
		assertSame(list.get(0), list.get(1));
	}

	@Test
	public void testPlainNumberInAnObjectField() {
		// A payload written as a bare 5 without a tag must still decode as a Number.
		Node n = GsonUtil.fromJson("{\"@class\":\"" + Node.class.getName() + "\",\"@value\":{\"payload\":5}}", Node.class);
		assertEquals(5, ((Number) n.payload).intValue());
	}
}
