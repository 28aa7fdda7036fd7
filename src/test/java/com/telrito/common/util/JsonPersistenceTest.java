/*
 * Checks that the project's JSON list and map types survive being saved as text, written to a
 * UTF-8 file and read back, including quotes, commas, colons, empty strings, null elements and
 * non-ASCII text. The map check also reads typed values, with defaults for missing keys.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsonPersistenceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call writes to a fresh temporary file and reads it back as UTF-8, so every check covers
	 * the file round trip as well as the JSON one.
	 */
	private String roundTrip(String text) throws Exception {
		File f = tmp.newFile();
		ToolUtilities.saveFileUtf8(f.getAbsolutePath(), text, false);
		return ToolUtilities.readFile(f.getAbsolutePath(), "UTF-8");
	}

	@Test
	public void listsAndMapsWriteToAFileAndReadBack() throws Exception {
		JsonList list = JsonList.newList("a", "b \"quoted\"", "中文");
		assertEquals(list, JsonList.loadData(roundTrip(list.saveText())));

		JsonMap map = new JsonMap();
		map.put("n", "12");
		map.put("flag", "true");
		map.put("text", "x,y:z");
		JsonMap back = JsonMap.loadMap(roundTrip(map.saveText()));
		assertEquals(map, back);
		// The string values "12" and "true" are read as int and boolean; a missing key yields the
		// given default 7.
		assertEquals(12, back.getInt("n", 0));
		assertEquals(true, back.getBoolean("flag", false));
		assertEquals(7, back.getInt("missing", 7));

		SJsonList slist = SJsonList.build("1", "", "three");
		assertEquals(slist, SJsonList.fromJson(roundTrip(slist.toJson())));
		SJsonMap smap = new SJsonMap();
		smap.put("k", "v");
		smap.put("empty", "");
		assertEquals(smap, SJsonMap.fromJson(roundTrip(smap.toJson())));
		// Empty text gives null when the second argument is true and an empty list otherwise.
		assertNull(JsonList.loadData("", true));
		assertEquals(0, JsonList.loadData("").size());
	}

	@Test
	public void nullElementsComeBackAsNull() {
		JsonList list = JsonList.newList("first", null, "third");
		assertEquals(list, JsonList.loadData(list.saveText()));
	}
}
