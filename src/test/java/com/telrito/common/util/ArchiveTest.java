/*
 * Round-trips data through the archive helpers: ZipUtils on byte arrays, ToolUtilities gzip on
 * text, and ZipUtils on a folder and on a single file. It also has CompressUtil and ZipTools write
 * chosen entry names, which ZipTools then extracts. tree builds the shared input, a.txt and
 * sub/b.txt, in a fresh temporary folder for each test.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads a whole file as UTF-8, the same charset that tree writes with.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private File tree() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdirs();
		Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(src, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
		return src;
	}

	@Test
	public void gzipBytesAndZipAFolderBothWays() throws Exception {
		byte[] data = "hello hello hello".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(data, ZipUtils.unzip(ZipUtils.zip(data)));
		// Zipping an empty array gives null rather than an empty archive.
		assertNull(ZipUtils.zip(new byte[0]));
		assertEquals("some text", ToolUtilities.gunzip(ToolUtilities.gzip("some text")));

		File src = tree();
		File zip = new File(tmp.getRoot(), "out.zip");
		ZipUtils.zip(src.getAbsolutePath(), zip.getAbsolutePath(), "UTF-8");
		File dst = new File(tmp.getRoot(), "dst");
		ZipUtils.unzip(zip.getAbsolutePath(), dst.getAbsolutePath());
		// b.txt is searched for anywhere below dst, so the test holds whether or not the archive
		// keeps src as a top folder, but exactly one copy must exist.
		File[] found = ToolUtilities.getAllChildFileObject(dst).stream().filter(f -> f.getName().equals("b.txt")).toArray(File[]::new);
		assertEquals(1, found.length);
		assertEquals("beta", read(found[0]));
		assertEquals(true, ZipUtils.zipByte(src.getAbsolutePath(), "UTF-8").length > 0);
	}

	@Test
	public void zipsASingleFile() throws Exception {
		File src = tree();
		File zip = new File(tmp.getRoot(), "one.zip");
		ZipUtils.zip(new File(src, "a.txt").getAbsolutePath(), zip.getAbsolutePath(), "UTF-8");
		File dst = new File(tmp.getRoot(), "one");
		ZipUtils.unzip(zip.getAbsolutePath(), dst.getAbsolutePath());
		// A single zipped file unzips straight into the target, with no parent folder.
		assertEquals("alpha", read(new File(dst, "a.txt")));
	}

	@Test
	public void zipToolsAndCompressUtilWriteEntriesThatReadBack() throws Exception {
		File src = tree();
		Map<String, String> files = new LinkedHashMap<>();
		// Each map entry goes from an absolute source path to an entry name, so both files land
		// under x/ and sub/ is dropped; LinkedHashMap keeps the insertion order.
		files.put(new File(src, "a.txt").getAbsolutePath(), "x/a.txt");
		files.put(new File(src, "sub/b.txt").getAbsolutePath(), "x/b.txt");
		File zip = new File(tmp.getRoot(), "c.zip");
		CompressUtil.compressZipFiles(zip.getAbsolutePath(), files);
		File jar = new File(tmp.getRoot(), "t.jar");
		new ZipTools().compressJarFiles(jar.getAbsolutePath(), files);
		// ZipTools extracts both archives, so the entries from either writer must be readable by
		// it.
		for (File archive : new File[] { zip, jar }) {
			File out = new File(tmp.getRoot(), "un-" + archive.getName());
			new ZipTools().decompressFiles(archive.getAbsolutePath(), out.getAbsolutePath());
			assertEquals("alpha", read(new File(out, "x/a.txt")));
			assertEquals("beta", read(new File(out, "x/b.txt")));
		}
	}
}
