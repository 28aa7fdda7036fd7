package com.telrito.common.hadoop;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HDFSAccess on the file system the settings name: here Hadoop's local file system (file:///). */
public class HDFSAccessTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mkdirWriteReadListCopyDelete() throws Exception {
		Configuration conf = new Configuration();
		conf.set(HDFSAccess.FS_DEFAULT_NAME, "file:///");
		String dir = tmp.getRoot().getAbsolutePath() + "/data/sub";
		// With true, mkdir returns true when it creates the folder and false when the folder
		// already exists.
		assertTrue(HDFSAccess.mkdir(conf, dir, true));
		assertFalse(HDFSAccess.mkdir(conf, dir, true));
		try {
			HDFSAccess.mkdir(conf, dir);
			fail("an existing directory is refused without createAsrequired");
		} catch (IOException expected) {
		}
		FileSystem fs = HDFSAccess.getFS(conf);
		File f = new File(dir, "a.txt");
		HDFSAccess.writeBufferToFS(fs, f, "abc".getBytes(), true);
		// Replaced, not appended: appending would give "abcabcdef".
		HDFSAccess.writeBufferToFS(fs, f, "abcdef".getBytes(), true);
		assertEquals("abcdef", new String(HDFSAccess.readHDFSFile(fs, f.getPath())));

		File local = tmp.newFile("local.txt");
		Files.write(local.toPath(), "copied".getBytes());
		HDFSAccess.copyFromLocalFile(fs, local.getPath(), dir + "/b.txt");
		FileStatus[] list = HDFSAccess.listAll(fs, dir);
		// Listing order is not relied on; names are sorted before comparing.
		assertEquals(Arrays.asList("a.txt", "b.txt"), Arrays.stream(list).map(s -> s.getPath().getName()).sorted().toList());
		assertEquals("copied", new String(HDFSAccess.readHDFSFile(fs, dir + "/b.txt")));

		// Deletes the parent recursively, so dir no longer exists afterwards.
		assertTrue(HDFSAccess.deleteDir(conf, tmp.getRoot().getAbsolutePath() + "/data", true));
		assertFalse(HDFSAccess.isExise(conf, dir));
	}

	@Test
	public void outputContextReplacesOrAppends() throws Exception {
		Properties settings = new Properties();
		settings.setProperty(HDFSAccess.FS_DEFAULT_NAME, "file:///");
		String file = tmp.getRoot().getAbsolutePath() + "/out/log.txt";
		try (OutputStream out = HDFSAccess.openOutputConext("127.0.0.1", 9000, file, false, settings)) {
			out.write("first".getBytes());
		}
		try (OutputStream out = HDFSAccess.openOutputConext("127.0.0.1", 9000, file, settings)) {
			out.write("second".getBytes());
		}
		// Both opens replaced the file, the four-argument one as well, so only "second" remains.
		assertEquals("second", new String(Files.readAllBytes(new File(file).toPath())));
		// Hadoop's default local file system refuses append; the raw one takes it (README)
		settings.setProperty("fs.file.impl", "org.apache.hadoop.fs.RawLocalFileSystem");
		try (OutputStream out = HDFSAccess.openOutputConext("127.0.0.1", 9000, file, true, settings)) {
			out.write(" third".getBytes());
		}
		// With the raw local file system the append works, adding " third" to "second".
		assertEquals("second third", new String(Files.readAllBytes(new File(file).toPath())));
	}

	@Test
	public void outputOnAnHdfsUrlUsesTheFileSystemItNames() throws Exception {
		Configuration conf = new Configuration();
		// A default scheme with no file system behind it, so the stream can only come from the
		// hdfs scheme of the URL.
		conf.set(HDFSAccess.FS_DEFAULT_NAME, "nosuch:///");
		// the hdfs scheme served by the raw local file system, as no name node runs here
		conf.set("fs.hdfs.impl", "org.apache.hadoop.fs.RawLocalFileSystem");
		File file = new File(tmp.getRoot(), "url.txt");
		// java.net.URL has no hdfs handler of its own, so the handler comes from HDFSAccess's
		// factory built on conf. The URL path is the absolute local file.
		URL dst = new URL(null, "hdfs://127.0.0.1:9000" + file.getAbsolutePath(), HDFSAccess.getFsUrlStreamHandlerFactory(conf).createURLStreamHandler("hdfs"));
		try (OutputStream out = HDFSAccess.outputStreamOnFilePath(dst, conf, false)) {
			out.write("by url".getBytes());
		}
		// The bytes land in the local file, showing the hdfs URL was served by the raw local file
		// system.
		assertEquals("by url", new String(Files.readAllBytes(file.toPath())));
	}
}
