/*
 * Round-trips sample object graphs through three serializers and times each one. The serializers
 * are Hessian's HessianSerializerOutput/Input, the HessianObjectOutputStream/InputStream wrappers,
 * and the JDK ObjectOutputStream/ObjectInputStream. main runs Test01, Test02 and TestResolve in
 * that order, and each builds values and passes them to the test helpers. Each helper encodes into
 * an in-memory buffer, prints the byte count, decodes it again, and then hands a loop of testTimes
 * write-then-read cycles to Measure.measure. The two Hessian helpers also print whether the
 * decoded copy equals the input, so what they report depends on each class's equals.
 */
package com.caucho.hessian.test;

import com.caucho.hessian.HessianObjectInputStream;
import com.caucho.hessian.HessianObjectOutputStream;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianSerializerInput;
import com.caucho.hessian.io.HessianSerializerOutput;
import com.caucho.hessian.io.LURCache;
import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.common.util.functions.F0;
import com.telrito.lightrmi.test.benmarks.BenchMarksServerTest;
import com.telrito.lightrmi.test.benmarks.Measure;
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
import java.net.InetSocketAddress;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TestSerialize {

	/**
	 * Iteration count of every timed loop, and also the divisor fmt uses to turn the measured
	 * total into a per-cycle figure.
	 */
	static final int testTimes = 1000000;

	/**
	 * Has no equals override, so the Object identity check makes the printed comparison false for
	 * any decoded copy. Mixes primitive and boxed int/char, a non-ASCII string, and an untyped
	 * slot that Test01 fills with a HashMap.
	 */
	public static class TestObject implements Serializable {
		private static final long serialVersionUID = -7438729102892427167L;
		int a = 12;
		Integer b = 1;
		char c = 'd';
		Character d = 'd';
		String as = "sdasdz中文asd";
		Object v;
	}

	/**
	 * Its four slots are typed Object, so any value can be put there, including arrays, Class
	 * objects, proxies and collections.
	 */
	public static class Test33 implements Serializable {
		private static final long serialVersionUID = -7438729102892427167L;
		private Object v1 = "asddas";
		private Object v2 = new java.util.Date();
		private Object v3 = "33";
		private Object v4 = "3423";

		public void setValue(Object v1, Object v2, Object v3, Object v4) {
			this.v1 = v1;
			this.v2 = v2;
			this.v3 = v3;
			this.v4 = v4;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof Test33) {
				Test33 o2 = (Test33) obj;
				// Compares only the runtime classes of the four values, not their contents. A
				// decoded int[] therefore equals the original int[] even though the arrays are
				// different instances.
				return v1.getClass() == o2.v1.getClass() && v2.getClass() == o2.v2.getClass() && v3.getClass() == o2.v3.getClass() && v4.getClass() == o2.v4.getClass();
			}
			return false;
		}

		public Object getV1() {
			return v1;
		}

		public Object getV2() {
			return v2;
		}

		public Object getV3() {
			return v3;
		}

		public Object getV4() {
			return v4;
		}

		@Override
		public String toString() {
			StringBuffer v = new StringBuffer("v1=").append(v1);
			v.append(" | v2= ").append(v2);
			v.append(" | v3= ").append(v3);
			v.append(" | v4= ").append(v4);
			return v.toString();
		}
	}

	/**
	 * Redeclares v1..v4 with concrete types, which hide Test33's private fields of the same names
	 * rather than replace them. The superclass fields are still written as Test33's own state.
	 */
	public static class Test34 extends Test33 {
		private static final long serialVersionUID = -1854066302104301545L;
		String v1 = "asddas";
		java.util.Date v2 = new java.util.Date();
		int v3 = 33;
		transient long v4 = 3423;

		int[] aa = new int[] { 1, 3, 4, 5 };

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof Test34) {
				Test34 o2 = (Test34) obj;
				// Checks the inherited slots' classes first, then its own fields. The array aa is
				// compared only by length.
				return super.equals(obj) && v1.equals(o2.v1) && v2.equals(o2.v2) && v3 == o2.v3 && v4 == o2.v4 && aa.length == o2.aa.length;
			}
			return false;
		}

		/**
		 * v4 is transient and so is not a serializable field. It is written as extra data after
		 * writeFields, and readObject must read it back in the same position.
		 */
		private void writeObject(ObjectOutputStream s) throws IOException {
			java.io.ObjectOutputStream.PutField fields = s.putFields();
			fields.put("v1", v1);
			fields.put("v2", v2);
			fields.put("v3", v3);
			fields.put("aa", aa);
			s.writeFields();
			s.writeLong(v4);

		}

		/**
		 * Mirrors writeObject step for step: readFields first, then readLong. Reading the long
		 * first would take bytes that belong to the field block.
		 */
		private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
			java.io.ObjectInputStream.GetField fields = s.readFields();
			// The default given to GetField.get is used only when the stream has no value for that
			// field. For example, v3 becomes 234 only if the stream holds no v3.
			v1 = (String) fields.get("v1", "default");
			v2 = (java.util.Date) fields.get("v2", new java.util.Date());
			v3 = fields.get("v3", 234);
			aa = (int[]) fields.get("aa", null);
			v4 = s.readLong();
		}
	}

	/**
	 * Same fields as Test34, but it uses default field serialization plus one trailing long for
	 * the transient v4. The two encodings of otherwise identical data can then be compared.
	 */
	public static class Test35 extends Test33 {
		private static final long serialVersionUID = -1854066302104301545L;
		String v1 = "asddas";
		java.util.Date v2 = new java.util.Date();
		int v3 = 33;
		transient long v4 = 3423;

		int[] aa = new int[] { 1, 3, 4, 5 };

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof Test35) {
				Test35 o2 = (Test35) obj;
				return super.equals(obj) && v1.equals(o2.v1) && v2.equals(o2.v2) && v3 == o2.v3 && v4 == o2.v4 && aa.length == o2.aa.length;
			}
			return false;
		}

		private void writeObject(ObjectOutputStream s) throws IOException {
			s.defaultWriteObject();
			s.writeLong(v4);

		}

		private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
			s.defaultReadObject();
			v4 = s.readLong();
		}
	}

	/**
	 * Runs a fixed series of values through the helpers. Test34, Test35, the UUID and TestObject
	 * skip testHessian and go only through the two stream-based helpers.
	 */
	public static void Test01() throws Exception {
		Test33 cc = new Test33();
		int[] ints = new int[] { 1, 2, 3, 4, 5 };
		Object[] objs = { "sa", int.class, Test33.class, String.class, HashMap.class };
		long[] longs = new long[] { 1, 2, 3, 4, 5 };
		Class<?>[] classes = new Class<?>[] { Long.class, void.class, LVConcurrentHashMap.class, HashMap.class };
		cc.setValue(ints, objs, longs, classes);
		testHessian(cc);
		testHessianObjectStream(cc, false);
		testObjectStream(cc);

		Test2Impl impl = new Test2Impl();
		Proxy proxy = (Proxy) Util.buildProxy(impl.getClass(), new Test2Handler());
		Proxy proxy2 = (Proxy) Util.buildProxy(impl.getClass(), new Test2Handler());
		Object[] kk = new Object[4];
		// Each proxy fills two slots, so the encoders see repeated references to one instance
		// within a single array.
		kk[0] = kk[2] = proxy;
		kk[1] = kk[3] = proxy2;
		testHessian(kk);
		testHessianObjectStream(kk, false);
		testObjectStream(kk);

		Test34 tt2 = new Test34();
		tt2.v1 = "Heldsfsdfsdfsdflo";
		tt2.v3 = 234324;
		tt2.v2 = new Date(System.currentTimeMillis());
		tt2.v4 = 634;
		testHessianObjectStream(tt2, false);
		testObjectStream(tt2);

		Test35 tt35 = new Test35();
		tt35.v1 = "HKKeldsfsdfsdfsdflo";
		tt35.v3 = 234324;
		tt35.v2 = new Date(System.currentTimeMillis());
		tt35.v4 = 23634;
		testHessianObjectStream(tt35, false);
		testObjectStream(tt35);

		UUID uu = UUID.randomUUID();
		testHessianObjectStream(uu, false);
		testObjectStream(uu);

		Test33 tt = new Test33();
		// The same two proxies are reused inside an object's fields, so shared references appear
		// one level deep as well.
		tt.setValue(proxy, proxy2, proxy2, proxy);
		testHessianObjectStream(tt, false);
		testObjectStream(tt);

		TestObject aa = new TestObject();
		aa.a = 321;
		aa.b = 456;
		aa.c = 'k';
		aa.d = 'M';
		aa.as = "tretrsdasdz中文sdasdz中文etret";
		HashMap<String, Object> v = new HashMap<String, Object>();
		aa.v = v;
		v.put("asd", "asdsdaz中文asdasda");
		v.put("asdasdasda", BenchMarksServerTest.class);
		testHessian(v);
		testHessianObjectStream(aa, false);
		testObjectStream(aa);
	}

	/**
	 * Runs one verified round trip, then the benchmark. Both streams are built anew on every
	 * iteration, so each timed cycle includes construction cost and carries no reference state
	 * over from the previous one.
	 */
	static void testHessian(final Object aa) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		final Hessian2Output out = new HessianSerializerOutput(os);
		out.writeObject(aa);
		out.close();
		System.out.println("=============================================");
		System.out.println(os.size());
		System.out.println(os.toString());
		System.out.println(os.toByteArray());
		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
		Hessian2Input in = new HessianSerializerInput(is);
		final Object kk = in.readObject();
		in.close();
		System.out.println("done testHessian" + kk);
		// The printed result comes from the argument's own equals. A HashMap compares entries,
		// Test33 compares value classes, and an Object[] compares identity.
		System.out.println(kk.equals(aa));

		long simple = Measure.measure(new F0() {
			@Override
			public void f() {
				for (int i = 0; i < testTimes; i++) {
					Hessian2Input in = null;
					Hessian2Output out = null;
					try {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						out = new HessianSerializerOutput(os);
						out.writeObject(aa);
						out.close();
						// Nulling out after a successful close means the finally block closes only
						// a stream left open by an exception.
						out = null;
						ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
						in = new HessianSerializerInput(is);
						in.readObject();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
							out = null;
						}
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
							in = null;
						}
					}
				}
			}
		});
		System.out.println("testHessianRuns: " + testTimes + " call ser/deser " + fmt(simple) + "ms.");
		System.out.println("=============================================");

	}

	/**
	 * Divides the total from Measure.measure by testTimes. A total of 2500 over 1,000,000 runs
	 * prints 0.0025.
	 */
	public static double fmt(long result) {
		double r = (double) result / testTimes;
		return r;
	}

	/**
	 * JDK baseline for the Hessian helpers, run on the same inputs. It prints the decoded value
	 * but makes no equality check.
	 */
	static void testObjectStream(final Object aa) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(os);
		out.writeObject(aa);
		out.close();
		out = null;
		System.out.println("=============================================");
		System.out.println(os.size());
		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
		ObjectInputStream in = new ObjectInputStream(is);
		Object kk = in.readObject();
		in.close();
		in = null;
		System.out.println("done testObjectStream" + kk);

		long simple = Measure.measure(new F0() {
			@Override
			public void f() {
				for (int i = 0; i < testTimes; i++) {
					ObjectInputStream in = null;
					ObjectOutputStream out = null;
					try {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						out = new ObjectOutputStream(os);
						out.writeObject(aa);
						out.close();
						out = null;
						ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
						in = new ObjectInputStream(is);
						in.readObject();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
							out = null;
						}
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
							in = null;
						}
					}
				}
			}
		});
		System.out.println("testObjectStream |Runs: " + testTimes + " call ser/deser " + fmt(simple) + "ms.");
		System.out.println("=============================================");

	}

	/**
	 * When withZip is true, a GZIPOutputStream sits between the Hessian stream and the buffer, and
	 * the printed size is the compressed size. Every call shown passes false.
	 */
	static void testHessianObjectStream(final Object aa, final boolean withZip) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		OutputStream out0 = os;
		if (withZip)
			out0 = new GZIPOutputStream(out0);
		ObjectOutputStream out = new HessianObjectOutputStream(out0);
		out.writeObject(aa);
		// Closing before os is read is needed: it pushes out buffered bytes and, with gzip, writes
		// the trailer. Otherwise the size would be short and the input truncated.
		out.close();
		out = null;
		System.out.println("=============================================");
		System.out.println(aa);
		System.out.println(os.size());
		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
		InputStream in0 = is;
		// Reading must be wrapped the same way as writing, so a gzip-compressed buffer is inflated
		// before Hessian parses it.
		if (withZip)
			in0 = new GZIPInputStream(in0);
		ObjectInputStream in = new HessianObjectInputStream(in0);
		final Object kk = in.readObject();
		in.close();
		in = null;
		System.out.println("done testHessianObjectStream " + kk);
		System.out.println(kk.equals(aa));

		long simple = Measure.measure(new F0() {
			@Override
			public void f() {
				for (int i = 0; i < testTimes; i++) {
					ObjectInputStream in = null;
					ObjectOutputStream out = null;
					try {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						OutputStream out0 = os;
						// Repeats the wrapping choice inside the loop, so the timed cost includes
						// compression and decompression whenever withZip is set.
						if (withZip)
							out0 = new GZIPOutputStream(out0);
						out = new HessianObjectOutputStream(out0);
						out.writeObject(aa);
						out.close();
						out = null;
						ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
						InputStream in0 = is;
						if (withZip)
							in0 = new GZIPInputStream(in0);
						in = new HessianObjectInputStream(in0);
						in.readObject();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
							out = null;
						}
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
							in = null;
						}
					}
				}
			}
		});
		System.out.println("testHessianObjectStream ==> Runs: " + testTimes + " call ser/deser " + fmt(simple) + "ms.");
		System.out.println("=============================================");

	}

	public static void Test02() throws Exception {
		// The capacity of 100 is only an initial sizing hint. All 1000 entries stay in the map, so
		// the serializers handle a 1000-entry LinkedHashMap with random UUID-string keys.
		LinkedHashMap<String, String> lcache = new LinkedHashMap<String, String>(100);
		for (int i = 0; i < 1000; i++) {
			UUID objUUID = UUID.randomUUID();
			String key = String.valueOf(objUUID.toString());
			lcache.put(key, "1");

		}
		testHessianObjectStream(lcache, false);
		testObjectStream(lcache);

		// Fills an LURCache with 1000 further random keys using a capacity argument of 100.
		LURCache<String, String> cache = new LURCache<String, String>(100);
		for (int i = 0; i < 1000; i++) {
			UUID objUUID = UUID.randomUUID();
			String key = String.valueOf(objUUID.toString());
			cache.put(key, "1");
		}
	}

	public static void TestResolve() throws Exception {
		// A port-only InetSocketAddress uses the wildcard address, so getAddress yields the
		// wildcard InetAddress rather than a looked-up host.
		InetSocketAddress socketAddress = new InetSocketAddress(23);
		InetAddress address = socketAddress.getAddress();
		testHessianObjectStream(address, false);
		testObjectStream(address);

		LinkedHashMap<Object, InetAddress> map = new LinkedHashMap<Object, InetAddress>();

		map.put("12", address);
		map.put("2", address);
		map.put("3", address);
		// The one address instance is stored as three values and also as a key. This checks that a
		// shared InetAddress survives being used as a map key after decoding.
		map.put(address, address);

		ArrayList<Object> list = new ArrayList<Object>();
		list.add(address);
		list.add(map);
		Test33 tt = new Test33();
		// Puts the address, the map and the list into one object. The same instance then appears
		// at several depths of a single graph.
		tt.setValue(address, map, address, list);
		testHessianObjectStream(tt, false);
		testObjectStream(tt);

	}

	/**
	 * Runs the three suites in order. An exception in one skips the suites that follow, since main
	 * declares throws Exception.
	 */
	public static void main(String[] args) throws Exception {
		Test01();
		Test02();
		TestResolve();
	}
}
