/*
 * Checks the CollectionsTools range helpers and LogS.readLastLog. The range helpers take up to a
 * count of items from a start index into a collection of the requested class. readLastLog pages
 * backwards through a log file into a MultiPageResult.
 */
package com.telrito.common.util.collections;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telrito.common.util.LogS;
import com.telrito.common.util.MultiPage.MultiPageResult;

public class CollectionsToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rangesTakeRecordnumFromStartrecord() throws Exception {
		List<String> in = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));
		// Start 2, count 2 over a..e gives c and d.
		assertEquals(Arrays.asList("c", "d"), CollectionsTools.range0(ArrayList.class, in, 2, 2));
		// A count past the end is clipped: start 3, count 10 yields only d and e, with no error.
		assertEquals(Arrays.asList("d", "e"), CollectionsTools.rangeNoError(LinkedList.class, in, 3, 10));
		assertEquals(Arrays.asList("b"), CollectionsTools.rangeDatas(ArrayList.class, in, 1, 1, ArrayList::new));
		// the whole range of the same class is the input itself
		assertSame(in, CollectionsTools.range0(ArrayList.class, in, 0, Integer.MAX_VALUE));
		// A different target class forces a copy that still holds every element.
		LinkedList<String> copy = CollectionsTools.range0(LinkedList.class, in, 0, Integer.MAX_VALUE);
		assertEquals(in, copy);
		// A start past the end gives an empty result.
		assertTrue(CollectionsTools.range0(ArrayList.class, in, 9, 2).isEmpty());
	}

	@Test
	public void logPagesComeBackAsMultiPageResults() throws Exception {
		File f = tmp.newFile("lines.log");
		Files.write(f.toPath(), IntStream.range(0, 10).mapToObj(i -> "l" + i).collect(Collectors.toList()));
		// Position -1 means the end of the file: the page holds the last three lines, the total
		// counts all ten, and startPos reports index 9, the last line.
		MultiPageResult<String> last = LogS.readLastLog(f.getPath(), -1, 3);
		assertEquals(Arrays.asList("l7", "l8", "l9"), last.getListData());
		assertEquals(10, last.getTotalCount());
		assertEquals(9, last.getStartPos());
		// Position 5 is the last line of the page, so three lines back gives l3 to l5.
		MultiPageResult<String> mid = LogS.readLastLog(f.getPath(), 5, 3);
		assertEquals(Arrays.asList("l3", "l4", "l5"), mid.getListData());
		assertTrue(mid.hasData());
		// A missing file gives a result with no data instead of an exception.
		assertFalse(LogS.readLastLog(new File(tmp.getRoot(), "none.log").getPath(), 0, 3).hasData());
	}
}
