/*
 * Checks DeepCloner.cloneObject on a graph of Rpc collections, plain lists, arrays and
 * serializable beans. The copy has the same contents and classes but shares no mutable objects
 * with the original. The exception is fields marked CloneWithReference, which keep the original
 * reference. One test subclasses the cloner and overrides useSerializCopy so a serializable holder
 * is copied field by field and its annotation is honoured.
 */
package com.telrito.common.util.clone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.telrito.nio.crpc.RpcList;
import com.telrito.nio.crpc.RpcMap;
import com.telrito.nio.crpc.RpcPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DeepClonerTest {

	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		String name;
		/**
		 * Array field, so the copy's arrays are checked as well as its plain fields.
		 */
		int[] sizes = { 1, 2 };

		Item(String name) {
			this.name = name;
		}
	}

	public static class Holder implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Marked field: the clone is expected to reuse this Item rather than copy it.
		 */
		@CloneWithReference
		Item shared = new Item("shared");
		Item own = new Item("own");
	}

	@Test
	public void testCopiesGraphWithoutSharing() throws Exception {
		// Mixes a plain list, a pair, an RpcList and an object array inside one map, so each kind
		// is copied in one call.
		RpcMap<Object> map = new RpcMap<>();
		List<Item> list = new ArrayList<>();
		list.add(new Item("a"));
		map.put("list", list);
		map.put("pair", new RpcPair<String, Item>("left", new Item("right")));
		map.put("names", new RpcList<String>("names", "x", "y"));
		map.put("array", new Item[] { new Item("arr") });

		@SuppressWarnings("unchecked")
		RpcMap<Object> copy = (RpcMap<Object>) new DeepCloner().cloneObject(map);

		// The top-level copy keeps the RpcMap class rather than becoming a generic map.
		assertEquals(RpcMap.class, copy.getClass());
		@SuppressWarnings("unchecked")
		List<Item> list2 = (List<Item>) copy.get("list");
		assertNotSame(list, list2);
		assertNotSame(list.get(0), list2.get(0));
		assertEquals("a", list2.get(0).name);
		assertArrayEquals(new int[] { 1, 2 }, list2.get(0).sizes);

		@SuppressWarnings("unchecked")
		RpcPair<String, Item> pair2 = (RpcPair<String, Item>) copy.get("pair");
		assertNotSame(map.get("pair"), pair2);
		assertEquals("left", pair2.getLeft());
		assertEquals("right", pair2.getRight().name);
		// The pair's right-hand Item is copied too, not just the pair itself.
		assertNotSame(((RpcPair<?, ?>) map.get("pair")).getRight(), pair2.getRight());

		RpcList<?> names2 = (RpcList<?>) copy.get("names");
		// The copy of the names list is equal in contents but a distinct instance.
		assertEquals(map.get("names"), names2);
		assertNotSame(map.get("names"), names2);

		Item[] arr2 = (Item[]) copy.get("array");
		assertEquals("arr", arr2[0].name);
		assertNotSame(((Item[]) map.get("array"))[0], arr2[0]);

		// Changing the copy leaves the original untouched, showing the list element was truly
		// duplicated.
		list2.get(0).name = "changed";
		assertEquals("a", list.get(0).name);
	}

	@Test
	public void testCloneWithReferenceFieldIsShared() throws Exception {
		RpcPair<String, Holder> pair = new RpcPair<>("h", new Holder());
		DeepCloner cloner = new DeepCloner() {
			// Holder is serializable: copy it field by field so the annotation is looked at
			@Override
			public boolean useSerializCopy(Object obj) {
				return !(obj instanceof Holder) && super.useSerializCopy(obj);
			}
		};
		@SuppressWarnings("unchecked")
		RpcPair<String, Holder> copy = (RpcPair<String, Holder>) cloner.cloneObject(pair);
		// The annotated field shares the original Item; the plain field gets a new one.
		assertSame(pair.getRight().shared, copy.getRight().shared);
		assertNotSame(pair.getRight().own, copy.getRight().own);
	}

	@Test
	public void testFixedSizeListKeepsItsElements() throws Exception {
		// Arrays.asList returns a fixed-size list; the copy must still hold both elements and
		// compare equal to it.
		Object copy = new DeepCloner().cloneObject(Arrays.asList("a", "b"));
		assertEquals(Arrays.asList("a", "b"), copy);
	}
}
