/*
 * Checks the log writers. MySystemOutMgr and MySystemOut redirect System.out and System.err into
 * numbered files and rotate them by size, LogS rolls its file into numbered archives, and
 * SystemOutLog writes plain and error lines. ProcessUtil and ProcessUtil2 return the combined
 * stdout and stderr of a command. The redirecting classes replace the global streams, so the
 * original streams are saved first and restored in finally, whatever happens.
 */
package com.telrito.common.util.systemOut;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telrito.common.util.LogS;
import com.telrito.common.util.SystemOutLog;

/** Log files: MySystemOutMgr/MySystemOut, LogS, SystemOutLog, and the ProcessUtil output readers. */
public class LogsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void systemOutAndErrGoToRotatingFiles() throws Exception {
		// The streams are saved so the rest of the test run does not keep writing into the temp
		// files.
		PrintStream out = System.out, err = System.err;
		File dir = tmp.newFolder("out");
		try {
			MySystemOutMgr.init(dir.getPath());
			System.out.println("to the out file");
			System.err.println("to the err file");
			// Restored at once so nothing else printed goes into the files, and assertion messages
			// appear on the console.
			System.setOut(out);
			System.setErr(err);
			// Files are numbered from 1, so the first output file ends in 1.
			assertTrue(read(new File(dir, MySystemOutMgr.systemOutFileName + "1")).contains("to the out file" + System.lineSeparator()));
			assertTrue(read(new File(dir, MySystemOutMgr.systemErrFileName + "1")).contains("to the err file" + System.lineSeparator()));

			// 3 files of about 50 bytes: a file rolls after the write that passes 50 bytes, the 4th reuses index 1
			new MySystemOut(3, 50, true, dir.getPath(), "rot", MySystemOutMgr.systemOutName);
			for (int i = 0; i < 6; i++)
				System.out.println("line " + i + " of a rotating file, long enough");
			System.setOut(out);
			assertTrue(read(new File(dir, "rot2")).contains("line 2"));
			assertTrue(read(new File(dir, "rot3")).contains("line 4"));
			assertFalse(read(new File(dir, "rot1")).contains("line 0"));
			assertFalse(new File(dir, "rot4").exists());
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	@Test
	public void logSWritesAndRolls() throws Exception {
		File log = new File(tmp.getRoot(), "logs/my.log");
		log.getParentFile().mkdirs();
		LogS logs = new LogS(log.getPath());
		// Files are capped at 20 bytes and at 2 archives.
		logs.setMaxFileSize(20);
		logs.setMaxFileCount(2);
		for (int i = 0; i < 4; i++)
			logs.info("mod", "entry " + i);
		// every entry passes 20 bytes: each one is archived; with 2 slots the oldest is dropped
		assertTrue(read(new File(log.getParentFile(), "my0.log")).contains("entry 2"));
		assertTrue(read(new File(log.getParentFile(), "my1.log")).contains("entry 3"));
		// An entry is written as [module] INFO followed by two spaces, a dash and the message.
		assertTrue(read(new File(log.getParentFile(), "my1.log")).contains("[mod] INFO  - entry 3"));

		File sys = new File(tmp.getRoot(), "logs/sys.log");
		SystemOutLog so = new SystemOutLog(sys.getPath());
		// An empty module name is given; the error line must carry ERROR followed by a colon
		// before the message.
		so.info("", "plain line");
		so.error("", "bad line");
		String text = read(sys);
		assertTrue(text, text.contains("plain line"));
		assertTrue(text, text.contains(" ERROR : bad line"));
	}

	@Test
	public void processOutputIsReturned() throws Exception {
		// The working directory is the temp folder, so pwd prints it; it is compared with the
		// canonical form because the path may pass through symbolic links.
		String r = ProcessUtil.syncExecute(tmp.getRoot(), "sh", "-c", "echo out-line; echo err-line >&2; pwd");
		assertTrue(r, r.contains("out-line\n") && r.contains("err-line\n") && r.contains(tmp.getRoot().getCanonicalPath()));
		String r2 = ProcessUtil2.syncExecute(tmp.getRoot(), "sh", "-c", "echo two; echo two-err >&2");
		// ProcessUtil2 must also return both stdout and stderr lines.
		assertTrue(r2, r2.contains("two\n") && r2.contains("two-err\n"));
	}
}
