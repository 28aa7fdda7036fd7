/*
 * Checks that HessianObjectOutputStream and HessianObjectInputStream, used in place of
 * ObjectOutputStream and ObjectInputStream, bring objects back equal and keep their shape.
 * roundTrip writes one object into a byte array, through gzip when asked, then reads it back from
 * those bytes. The cases cover classes with their own writeObject/readObject, Class values, UUIDs,
 * dynamic proxies, shared references, LinkedHashMap order, the replaceObject/resolveObject hooks
 * mixed with primitive writes, and a map subclass that has no no-arg constructor.
 */
package com.caucho.hessian.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caucho.hessian.HessianObjectInputStream;
import com.caucho.hessian.HessianObjectOutputStream;
import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.common.util.concurrent.LVConcurrentLinkedHashMap;
import com.telrito.ms.dcs.dto.FieldDataDto;
import com.telrito.ms.dcs.dto.FormDataDto;
import com.telrito.lightrmi.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The cases of TestSerialize, each once, through HessianObjectOutputStream/HessianObjectInputStream.
 */
public class HessianObjectStreamTest {

	static Object roundTrip(Object obj, boolean zip) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream os = zip ? new GZIPOutputStream(bytes) : bytes;
		// The writing block must end before toByteArray is called, so that whatever closing the
		// streams flushes, including the gzip trailer when zip is true, is already in bytes.
		try (ObjectOutputStream out = new HessianObjectOutputStream(os)) {
			out.writeObject(obj);
		}
		InputStream is = new ByteArrayInputStream(bytes.toByteArray());
		try (ObjectInputStream in = new HessianObjectInputStream(zip ? new GZIPInputStream(is) : is)) {
			return in.readObject();
		}
	}

	@Test
	public void testTestSerializeCases() throws Exception {
		TestSerialize.Test33 cc = new TestSerialize.Test33();
		// The Object and Class arrays mix primitive classes (int.class, void.class) with ordinary
		// ones, so both kinds of Class value must survive the trip.
		cc.setValue(new int[] { 1, 2, 3, 4, 5 }, new Object[] { "sa", int.class, TestSerialize.Test33.class, String.class, HashMap.class },
				new long[] { 1, 2, 3 }, new Class<?>[] { Long.class, void.class, LVConcurrentHashMap.class, HashMap.class });
		TestSerialize.Test33 cc2 = (TestSerialize.Test33) roundTrip(cc, false);
		assertEquals(cc, cc2);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, (int[]) cc2.getV1());
		assertArrayEquals((Object[]) cc.getV4(), (Object[]) cc2.getV4());

		// own writeObject/readObject: putFields/readFields and defaultWriteObject/defaultReadObject,
		// then the transient v4 by hand
		TestSerialize.Test34 t34 = new TestSerialize.Test34();
		t34.setValue("a", new java.util.Date(5), "c", "d");
		t34.v1 = "Heldsfsdfsdfsdflo";
		t34.v3 = 234324;
		t34.v4 = 634;
		TestSerialize.Test34 t34b = (TestSerialize.Test34) roundTrip(t34, false);
		assertEquals(t34, t34b);
		assertEquals(634, t34b.v4);
		assertEquals("c", t34b.getV3());

		TestSerialize.Test35 t35 = new TestSerialize.Test35();
		t35.v2 = new java.sql.Date(123456789L);
		t35.v4 = 23634;
		// The only Test33-style case sent with zip true, so the gzip path is covered here with a
		// java.sql.Date field.
		TestSerialize.Test35 t35b = (TestSerialize.Test35) roundTrip(t35, true);
		assertEquals(t35, t35b);
		assertEquals(23634, t35b.v4);

		UUID uuid = UUID.randomUUID();
		assertEquals(uuid, roundTrip(uuid, false));

		TestSerialize.TestObject to = new TestSerialize.TestObject();
		HashMap<String, Object> v = new HashMap<String, Object>();
		// Non-ASCII characters check that strings are encoded without loss; the map also holds a
		// Class value.
		v.put("asd", "asdsdaz中文asdasda");
		v.put("cls", TestSerialize.class);
		to.v = v;
		TestSerialize.TestObject to2 = (TestSerialize.TestObject) roundTrip(to, false);
		assertEquals(to.as, to2.as);
		assertEquals(to.c, to2.c);
		assertEquals(v, to2.v);
	}

	@Test
	public void testProxiesKeepIdentity() throws Exception {
		Proxy proxy = (Proxy) Util.buildProxy(Test2Impl.class, new Test2Handler());
		Proxy proxy2 = (Proxy) Util.buildProxy(Test2Impl.class, new Test2Handler());
		// Each proxy appears twice, so the stream has to write the repeat as a reference to the
		// first copy.
		Object[] kk = new Object[] { proxy, proxy2, proxy, proxy2 };
		Object[] back = (Object[]) roundTrip(kk, false);
		// Repeats come back as the same instance while the two different proxies stay distinct.
		assertSame(back[0], back[2]);
		assertSame(back[1], back[3]);
		assertNotSame(back[0], back[1]);
		assertSame(proxy.getClass(), back[0].getClass());
		assertTrue(Proxy.getInvocationHandler(back[0]) instanceof Test2Handler);

		TestSerialize.Test33 tt = new TestSerialize.Test33();
		// v1 and v4 hold the same proxy, so identity must also hold across fields of one object.
		tt.setValue(proxy, proxy2, proxy2, proxy);
		TestSerialize.Test33 tt2 = (TestSerialize.Test33) roundTrip(tt, false);
		assertSame(tt2.getV1(), tt2.getV4());
	}

	@Test
	public void testSharedReferencesAndOrder() throws Exception {
		InetAddress address = InetAddress.getLoopbackAddress();
		LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>();
		// All 50 entries point at one InetAddress, and the list holds the same map twice, so both
		// levels of sharing are checked.
		for (int i = 0; i < 50; i++) {
			map.put("k" + i, address);
		}
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(map);
		list.add(map);
		@SuppressWarnings("unchecked")
		List<Object> back = (List<Object>) roundTrip(list, false);
		assertSame(back.get(0), back.get(1));
		// Comparing the key lists, not the key sets, checks that insertion order k0 to k49 is
		// kept.
		assertEquals(new ArrayList<>(map.keySet()), new ArrayList<>(((LinkedHashMap<?, ?>) back.get(0)).keySet()));
		assertEquals(address, ((LinkedHashMap<?, ?>) back.get(0)).get("k7"));
	}

	/** Written as a Ref by the replacing stream, read back as the one Token of that name. */
	static final class Token implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The single instance that resolveObject hands back, which lets the test use assertSame.
		 */
		static final Token A = new Token("A");
		final String name;

		Token(String name) {
			this.name = name;
		}
	}

	/**
	 * Written by replaceObject in place of a Token; it carries only the name.
	 */
	static final class Ref implements Serializable {
		private static final long serialVersionUID = 1L;
		String name;
	}

	@Test
	public void testReplaceResolveAndPrimitives() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new HessianObjectOutputStream(bytes) {
			{
				// ObjectOutputStream calls replaceObject only after it has been enabled; the same
				// holds for resolveObject on the input side.
				enableReplaceObject(true);
			}

			@Override
			public Object replaceObject(Object obj) throws IOException {
				if (obj instanceof Token) {
					Ref r = new Ref();
					r.name = ((Token) obj).name;
					return r;
				}
				return obj;
			}
		};
		List<Object> list = new ArrayList<Object>();
		list.add(Token.A);
		list.add("x");
		list.add(Token.A);
		// Primitives are written before and after the object, so the reads below must follow the
		// same order and types.
		out.writeInt(7);
		out.writeObject(list);
		out.writeUTF("tail");
		out.writeLong(-5L);
		out.writeBoolean(true);
		out.writeChar('z');
		out.close();

		ObjectInputStream in = new HessianObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			{
				enableResolveObject(true);
			}

			@Override
			public Object resolveObject(Object obj) throws IOException {
				// A Ref named "A" turns back into Token.A; everything else passes through
				// unchanged.
				return obj instanceof Ref && "A".equals(((Ref) obj).name) ? Token.A : obj;
			}
		};
		assertEquals(7, in.readInt());
		List<?> back = (List<?>) in.readObject();
		// Both list slots must be the very Token.A, not copies of it.
		assertSame(Token.A, back.get(0));
		assertSame(Token.A, back.get(2));
		assertEquals("x", back.get(1));
		assertEquals("tail", in.readUTF());
		assertEquals(-5L, in.readLong());
		assertTrue(in.readBoolean());
		assertEquals('z', in.readChar());
		in.close();
	}

	/** A map of the project without a no-arg constructor, with a field of its own. */
	static class Limited extends LVConcurrentLinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;
		final int limit;

		Limited(int limit) {
			super(true);
			this.limit = limit;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			// Asks for eviction of the eldest entry as soon as getHashNodesize() exceeds limit.
			return getHashNodesize() > limit;
		}
	}

	@Test
	public void testProjectMapKeepsClassFieldsAndBehaviour() throws Exception {
		Limited map = new Limited(3);
		map.put("a", "1");
		map.put("b", "2");
		map.put("c", "3");
		Limited back = (Limited) roundTrip(map, false);
		assertEquals(3, back.limit);
		assertEquals(new ArrayList<>(map.keySet()), new ArrayList<>(back.keySet()));
		// With limit 3 restored, adding "d" to a, b, c gives 4 > 3, so "a" is evicted and b, c, d
		// remain, which proves both the field and the override work after reading.
		back.put("d", "4");
		assertEquals(Arrays.asList("b", "c", "d"), new ArrayList<>(back.keySet()));

		FormDataDto form = new FormDataDto();
		FieldDataDto f = new FieldDataDto();
		f.setValue(12L);
		form.put("f", f);
		// get returns the typed entry here, so getValue can be called on it directly.
		FormDataDto form2 = (FormDataDto) roundTrip(form, true);
		assertEquals(12L, form2.get("f").getValue());
	}
}
