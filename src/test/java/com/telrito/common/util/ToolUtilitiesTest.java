/*
 * Covers the project's general utility class: number and string conversion with and without
 * defaults, splitting and comparing strings, time text, reflective field access across
 * superclasses, a search for the field that breaks serialisation, file deletion and renaming, and
 * XML output and name checks. The small Serializable classes are fixtures. One pair reaches a
 * private superclass field, and the other forms a back reference around a field that cannot be
 * serialised.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolUtilitiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static class Base implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The field is private in the superclass, so reaching it through a Child shows that field
		 * lookup climbs the class hierarchy.
		 */
		private String hidden = "base";
	}

	static class Child extends Base {
		private static final long serialVersionUID = 1L;
		int own = 3;
	}

	static class Parent implements Serializable {
		private static final long serialVersionUID = 1L;
		Kid kid;
	}

	static class Kid implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * parent points back to the Parent that holds this Kid, forming a cycle that the search
		 * must not loop on.
		 */
		Parent parent;
		/**
		 * A plain Object is not Serializable, so this is the field the search must report.
		 */
		Object lock = new Object();
	}

	@Test
	public void conversionsTakeDefaultsOnlyWhereGiven() {
		assertEquals(42, ToolUtilities.getInteger("42"));
		// The one-argument forms throw on bad text, while the two-argument forms return the
		// default; surrounding spaces are trimmed, null takes the default, and 3.9 is truncated to
		// 3.
		assertEquals(42, ToolUtilities.getInteger(" 42 ", 0));
		assertEquals(7, ToolUtilities.getInteger("x", 7));
		assertEquals(7, ToolUtilities.getInteger(null, 7));
		assertEquals(3, ToolUtilities.getInteger(3.9));
		assertEquals(12L, ToolUtilities.getLong("12", -1));
		assertEquals(1.5, ToolUtilities.getDouble("1.5"), 0);
		assertTrue(ToolUtilities.getBoolean("TRUE"));
		// "no" reads as false, but "maybe" is not a recognised value and falls back to the default
		// true.
		assertFalse(ToolUtilities.getBoolean("no", true));
		assertTrue(ToolUtilities.getBoolean("maybe", true));
		assertEquals("d", ToolUtilities.getString(null, "d"));
		// A char array is turned into the string of its characters.
		assertEquals("abc", ToolUtilities.getString(new char[] { 'a', 'b', 'c' }, null));
		try {
			ToolUtilities.getInteger("x");
			fail();
		} catch (NumberFormatException expected) {
		}
		try {
			// 300 lies outside the byte range -128..127, so getByte must throw rather than wrap
			// around.
			ToolUtilities.getByte("300");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test(timeout = 10000)
	public void stringsSplitReplaceAndCompare() throws Exception {
		// The text starts with the separator; the default form drops the empty first piece, while
		// passing false keeps it.
		assertEquals(Arrays.asList("ip", "port"), ToolUtilities.getSplitedString("__ip__port", "__"));
		assertEquals(Arrays.asList("", "ip", "port"), ToolUtilities.getSplitedString("__ip__port", "__", false));
		assertEquals("a.b.c", ToolUtilities.replaceAll("a*b*c", "*", "."));
		assertTrue(ToolUtilities.isStringEqual("A", "a", true));
		assertTrue(ToolUtilities.compareString(null, "a") < 0);
		// Empty arrays and maps count as empty; a single space is not empty for isObjectEmpty but
		// is empty for isStringEmpty when its second argument is true.
		assertTrue(ToolUtilities.isObjectEmpty(new int[0]));
		assertTrue(ToolUtilities.isObjectEmpty(Collections.emptyMap()));
		assertFalse(ToolUtilities.isObjectEmpty(" "));
		assertTrue(ToolUtilities.isStringEmpty(" ", true));
		// 1536 bytes is 1536/1024 = 1.5 KB, shown with two decimals.
		assertEquals("1.50KB", ToolUtilities.fileSize2String(1536));
		// Counting the empty string in "abc" gives 4, one for each position before, between and
		// after the three characters.
		assertEquals(4, ToolUtilities.getStringCount("abc", ""));
		assertEquals("0123456789", ToolUtilities.encodeToUTF8("0123456789"));
	}

	@Test
	public void timesPrintAsLocalText() {
		Calendar cal = Calendar.getInstance();
		// The calendar uses the default zone, so the expected text matches the local fields set
		// here.
		cal.set(2001, Calendar.FEBRUARY, 3, 4, 5, 6);
		cal.set(Calendar.MILLISECOND, 7);
		assertEquals("2001-02-03 04:05:06", ToolUtilities.time2String(cal.getTimeInMillis()));
		assertEquals("2001-02-03 04:05:06.007", ToolUtilities.time2String(cal.getTimeInMillis(), true));
		assertEquals(2001, ToolUtilities.getYear(cal.getTimeInMillis()));
	}

	@Test
	public void reflectionReachesSuperclassFieldsAndInterfaces() {
		Child c = new Child();
		assertEquals("base", ToolUtilities.getFieldValue(c, "hidden"));
		ToolUtilities.setFieldValue(c, "hidden", "changed");
		assertEquals("changed", ToolUtilities.getFieldValue(c, "hidden"));
		assertNull(ToolUtilities.getFieldValue(c, "nothere"));
		List<String> names = new java.util.ArrayList<>();
		ToolUtilities.getAllField(Child.class, false).forEach(f -> names.add(f.getName()));
		// The class's own fields come before its superclass's, "own" then "hidden", and the static
		// serialVersionUID fields are not listed.
		assertEquals(Arrays.asList("own", "hidden"), names);
		assertTrue(ToolUtilities.isInheritFrom(Child.class, Serializable.class));
		// isInheritFrom covers interfaces as well as classes.
		assertTrue(ToolUtilities.isInheritFrom(HashMap.class, java.util.Map.class));
		assertFalse(ToolUtilities.isInheritFrom(Base.class, Child.class));
		// With false, the list holds Base only and not Object.
		assertEquals(Arrays.asList(Base.class), ToolUtilities.getAllSuper(Child.class, false));
	}

	@Test(timeout = 10000)
	public void unserializableFieldIsFoundPastABackReference() {
		Parent p = new Parent();
		p.kid = new Kid();
		p.kid.parent = p;
		try {
			// The message ends with the field kid and its cause ends with the field lock, so the
			// search follows the fields and reports the chain one level per exception.
			ToolUtilities.parseUnserializableObject(p);
			fail("Kid.lock is not serializable");
		} catch (IOException e) {
			assertTrue(e.getMessage().endsWith("::kid"));
			assertTrue(e.getCause().getMessage().endsWith("::lock"));
		}
	}

	@Test
	public void foldersAreDeletedWithTheirContent() throws Exception {
		File dir = tmp.newFolder("a");
		new File(dir, "b/c").mkdirs();
		assertTrue(new File(dir, "b/c/f.txt").createNewFile());
		// deleteFileFolder removes nested folders with their files and returns true.
		assertTrue(ToolUtilities.deleteFileFolder(dir));
		assertFalse(dir.exists());
	}

	@Test
	public void renameReplacesTheTargetOrReportsFailure() throws Exception {
		File a = tmp.newFile("a.txt");
		File b = tmp.newFile("b.txt");
		// b.txt already exists and is replaced by the renamed file.
		ToolUtilities.renameFile(a.getPath(), b.getPath());
		assertFalse(a.exists());
		assertTrue(b.exists());
		try {
			// The target folder does not exist, so renameFile must throw IOException.
			ToolUtilities.renameFile(b.getPath(), new File(tmp.getRoot(), "no/such/c.txt").getPath());
			fail("there is no folder to rename into");
		} catch (IOException expected) {
		}
	}

	@Test
	public void xmlTextKeepsItsCharactersInTheGivenEncoding() throws Exception {
		Element root = ToolUtilities.newDom4jRoot("r");
		root.setText("\u4e2d\u6587");
		// The characters are not ASCII, and the text written in the given encoding must still show
		// them as themselves inside the element.
		assertTrue(ToolUtilities.xmlDom4j2String(root, "GBK").contains("<r>\u4e2d\u6587</r>"));
	}

	@Test
	public void xmlNamesAreCheckedAsElementNames() throws Exception {
		// Letters, an underscore and digits after the first character are accepted; a space or a
		// leading digit is rejected.
		ToolUtilities.verifyXMLName("node_1");
		for (String bad : new String[] { "two words", "1st" }) {
			try {
				ToolUtilities.verifyXMLName(bad);
				fail(bad);
			} catch (Exception expected) {
			}
		}
	}
}
