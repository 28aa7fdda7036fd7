/*
 * Checks that CsonUtil encodes CsonPojo graphs to JSON while keeping byte arrays as separate
 * attachments. Decoding is checked three ways: from JSON plus attachments, from a packed payload
 * with and without zip, and through clone. sample builds a Doc that touches each kind of field:
 * nested pojos, lists, maps, an array of lists, byte arrays and a Calendar. assertSameDoc then
 * compares the result field by field. The file also checks that an FeException subclass keeps its
 * message and detail, and that CsonUtil.main prints its attachment values.
 */
package cson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrito.common.util.Pair;

import cson.core.CsonPojo;

import flutter.rpc.FeException;
import flutter.util.test.exception.TestFlutterException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CsonUtilTest {

	public static class Part extends CsonPojo {
		private static final long serialVersionUID = 1L;
		public String name;
		public byte[] data;
	}

	public static class Doc extends CsonPojo {
		private static final long serialVersionUID = 1L;
		public String title;
		public int count;
		public byte[] body;
		public List<byte[]> chunks;
		public Part main;
		public List<Part> parts;
		public Map<String, byte[]> files;
		public Calendar when;
		/**
		 * An array of generic lists, built at sample from a raw List array.
		 */
		public List<Part>[] groups;
	}

	static Part part(String name, String data) {
		Part p = new Part();
		p.name = name;
		p.data = data.getBytes();
		return p;
	}

	static Doc sample() {
		Doc d = new Doc();
		d.title = "doc";
		d.count = 3;
		d.body = new byte[] { 1, 2, 3 };
		d.chunks = new ArrayList<>();
		d.chunks.add(new byte[] { 4 });
		// An empty array must come back empty rather than null, as assertArrayEquals would fail on
		// null.
		d.chunks.add(new byte[0]);
		d.main = part("main", "MAIN");
		d.parts = new ArrayList<>();
		d.parts.add(part("p1", "one"));
		d.parts.add(part("p2", "two"));
		d.files = new HashMap<>();
		d.files.put("f", "file".getBytes());
		d.when = Calendar.getInstance();
		Part grouped = new Part();
		// grouped has no data, so it adds no attachment.
		grouped.name = "g";
		d.groups = new List[] { new ArrayList<>(List.of(grouped)) };
		return d;
	}

	static void assertSameDoc(Doc d, Doc back) {
		assertEquals(d.title, back.title);
		assertEquals(d.count, back.count);
		assertArrayEquals(d.body, back.body);
		assertEquals(2, back.chunks.size());
		assertArrayEquals(d.chunks.get(0), back.chunks.get(0));
		assertArrayEquals(d.chunks.get(1), back.chunks.get(1));
		assertEquals("main", back.main.name);
		assertArrayEquals("MAIN".getBytes(), back.main.data);
		assertEquals(2, back.parts.size());
		assertEquals("p2", back.parts.get(1).name);
		assertArrayEquals("two".getBytes(), back.parts.get(1).data);
		assertArrayEquals("file".getBytes(), back.files.get("f"));
		// Compared in whole seconds, so a sub-second difference after encoding is tolerated.
		assertEquals(d.when.getTimeInMillis() / 1000, back.when.getTimeInMillis() / 1000);
		assertEquals("g", back.groups[0].get(0).name);
	}

	@Test
	public void testJsonAndPayloadRoundTrip() throws Exception {
		Doc d = sample();
		CsonBin bin = CsonUtil.toJson(d);
		// byte arrays travel beside the JSON, not inside it
		assertTrue(bin.getJson().indexOf("MAIN") < 0);
		// Seven attachments: body, the two chunks, main.data, p1.data, p2.data and file f;
		// grouped's null data adds none.
		assertEquals(7, bin.getExtBytes().size());

		assertSameDoc(d, CsonUtil.fromJson(bin.getJson(), Doc.class, bin.getExtBytes()));

		for (boolean zip : new boolean[] { false, true }) {
			byte[] payload = bin.toPayload(zip);
			Pair<String, Map<Integer, byte[]>> pkg = CsonUtil.decodeCsonPackage(payload, zip);
			// The payload decodes to exactly the original JSON for both zip settings.
			assertEquals(bin.getJson(), pkg.left);
			// declared as the base class: the object type in the JSON decides
			assertSameDoc(d, (Doc) CsonUtil.fromJson(pkg.left, CsonPojo.class, pkg.right));
			assertSameDoc(d, CsonUtil.decodeCsonBytes(Doc.class, payload, zip));
		}

		Doc copy = CsonUtil.clone(d);
		// clone copies nested pojos instead of sharing them.
		assertNotSame(d.main, copy.main);
		assertSameDoc(d, copy);
	}

	@Test
	public void testFeExceptionCarriesItsFields() {
		TestFlutterException err = new TestFlutterException();
		err.setErr("failed");
		err.setDetail("at x");
		CsonBin bin = CsonUtil.toJson(err);
		FeException back = CsonUtil.fromJson(bin.getJson(), FeException.class, bin.getExtBytes());
		assertTrue(back instanceof TestFlutterException);
		assertEquals("failed", back.getMessage());
		assertEquals("at x", back.getDetail());
		assertNull(((TestFlutterException) back).errorBean);
	}

	@Test
	public void testMainPrintsItsAttachments() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			CsonUtil.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString(), out.toString().contains("(8,9,10), [(15,16,17), (8,9,10)]"));
	}
}
