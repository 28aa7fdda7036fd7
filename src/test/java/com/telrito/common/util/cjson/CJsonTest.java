/*
 * Checks that CJson.toJson and fromJson restore an object graph: identity of shared and self
 * references, maps with mixed keys and values, byte arrays, and fields declared as Object. The
 * last test runs the TestCJsonAll suite through JUnitCore and fails with its failure list.
 */
package com.telrito.common.util.cjson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telrito.common.util.cjson.test.Bean1;
import com.telrito.common.util.cjson.test.Bean2;
import com.telrito.common.util.cjson.test.TestCJsonAll;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class CJsonTest {

	@Test
	public void testSharedReferenceAndMapRoundTrip() throws Throwable {
		Bean2 shared = new Bean2("shared");
		Bean1 root = new Bean1("root");
		root.lstSelf.add(shared);
		root.mapSelf.put("one", shared);
		root.mapSelf.put("two", "text");
		root.mapBytes.put("bytes", new byte[] { 1, 2, 3 });
		// A self reference makes the graph cyclic; the copy must point back to itself.
		root.self1 = root;

		Bean1 back = (Bean1) CJson.fromJson(CJson.toJson(root));
		assertEquals("root", back.a);
		assertSame(back, back.self1);
		// The same Bean2 reached through both a list and a map must come back as one object.
		assertSame(back.lstSelf.get(0), back.mapSelf.get("one"));
		assertEquals("shared", ((Bean2) back.mapSelf.get("one")).a);
		assertEquals("text", back.mapSelf.get("two"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.mapBytes.get("bytes"));

		Map<Object, Object> map = new HashMap<>();
		map.put(7, "seven");
		// Key and value contain brackets and plus signs, which must survive the round trip
		// unchanged.
		map.put("[k]", "[+]v[+]");
		@SuppressWarnings("unchecked")
		Map<Object, Object> map2 = (Map<Object, Object>) CJson.fromJson(CJson.toJson(map));
		assertEquals(map, map2);
		// CJson.main runs with no arguments as part of this test; any exception it throws fails
		// the test.
		CJson.main(new String[0]);
	}

	public static class Holder {
		Object number;
		Object text;
	}

	@Test
	public void testObjectFieldKeepsItsNumber() throws Throwable {
		Holder h = new Holder();
		h.number = 7;
		h.text = "7";
		Holder back = (Holder) CJson.fromJson(CJson.toJson(h));
		// An int stored in an Object field must come back as Integer 7, not as a string or another
		// number type.
		assertEquals(7, back.number);
		assertEquals("7", back.text);
	}

	@Test
	public void testTreeTestsPass() {
		Result r = JUnitCore.runClasses(TestCJsonAll.class);
		assertTrue(String.valueOf(r.getFailures()), r.wasSuccessful());
		// At least ten tests must have run, so an empty suite does not pass.
		assertTrue(r.getRunCount() >= 10);
	}
}
