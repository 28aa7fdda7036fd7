/*
 * Runs SVNClient against a real svnserve on the loopback address. Before each test a repository is
 * created with svnadmin in a temporary folder, set up for password-only access by one user, and
 * served on a free port. After each test every svnserve started through serve is destroyed and the
 * folder is deleted. The tests cover checkout, add, commit, move, delete, revert and update,
 * listing and counting files at a revision, and history across renames, including commit messages
 * read back as SvnMessage.
 */
package com.common.svn.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.tmatesoft.svn.core.wc.SVNStatusType;

import com.telrito.common.util.ToolUtilities;

/**
 * SVNClient against Debian's svnserve, started here on 127.0.0.1 (skipped when it is missing).
 */
public class SVNClientTest
{
	File dir;
	/**
	 * A list because a test can call serve a second time; stopServer destroys each process in it.
	 */
	List<Process> svnserves = new ArrayList<Process>();
	String root;

	@Before
	public void startServer() throws Exception
	{
		// Assume marks the test as skipped, not failed, when either program is absent.
		Assume.assumeTrue(new File("/usr/bin/svnserve").canExecute() && new File("/usr/bin/svnadmin").canExecute());
		dir = Files.createTempDirectory("svntest").toFile();
		File repo = new File(dir, "repo");
		assertEquals(0, new ProcessBuilder("svnadmin", "create", repo.getPath()).inheritIO().start().waitFor());
		// Anonymous access is off, so every operation needs the user and password given to
		// SVNClient; the passwd file is the one named by password-db.
		write(new File(repo, "conf/svnserve.conf"),
				"[general]\nanon-access = none\nauth-access = write\npassword-db = passwd\nrealm = test\n");
		write(new File(repo, "conf/passwd"), "[users]\ntester = secret\n");
		root = serve(repo);
	}

	/** Starts svnserve -r folder on a free port of 127.0.0.1 and returns its URL. */
	String serve(File folder) throws Exception
	{
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so svnserve can
		// listen on it.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		svnserves.add(new ProcessBuilder("svnserve", "-d", "--foreground", "-r", folder.getPath(), "--listen-host",
				"127.0.0.1", "--listen-port", "" + port).inheritIO().start());
		// Tries to connect up to 100 times at 50 ms, about 5 s, until svnserve accepts; if it
		// never does, the URL is still returned and the first SVN call fails.
		for (int i = 0; i < 100; i++)
		{
			try (Socket s = new Socket("127.0.0.1", port))
			{
				break;
			} catch (Exception notYet)
			{
				Thread.sleep(50);
			}
		}
		return "svn://127.0.0.1:" + port;
	}

	@After
	public void stopServer()
	{
		for (Process p : svnserves)
			p.destroy();
		// dir is still null when Assume skipped the test before the folder was created.
		if (dir != null)
			ToolUtilities.deleteFileFolder(dir);
	}

	static void write(File f, String s) throws Exception
	{
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Checks the repository root out into the folder, then adds and commits its folder "proj". */
	File addProjectFolder(SVNClient svn, String workingCopy, String message) throws Exception
	{
		File wc = new File(dir, workingCopy);
		svn.checkout(root, wc, false);
		File proj = new File(wc, "proj");
		proj.mkdir();
		svn.addFile(proj);
		svn.commit(message, wc);
		return proj;
	}

	@Test
	public void workingCopyRoundTripAndHistoryAcrossARename() throws Exception
	{
		SVNClient svn = new SVNClient("tester", "secret");
		addProjectFolder(svn, "wc0", "init");

		String url = root + "/proj";
		File wc = new File(dir, "wc");
		svn.checkout(url, wc, false);
		File a = new File(wc, "a.txt");
		File b = new File(wc, "b.txt");
		write(a, "one");
		write(b, "bee");
		svn.addFile(a, b);
		assertEquals(SVNStatusType.STATUS_ADDED, svn.getStatus(a).getNodeStatus());
		// r1 is the commit of "proj" made by addProjectFolder, so the commits here are r2 to r5.
		svn.commit(new SvnMessage("alice", "first files", SvnMessage.OP_TYPE_COMMIT).toJsonString(), wc); // r2

		File c = new File(wc, "c.txt");
		svn.move(a, c);
		svn.commit(SvnMessage.svnMsg2Json("bob", "rename", SvnMessage.OP_TYPE_SYNCHRONIZE).toString(), wc); // r3
		write(c, "two");
		svn.commit("plain message", wc); // r4
		svn.delete(b);
		assertFalse(b.exists());
		svn.commit("remove b", wc); // r5

		write(c, "local change");
		assertEquals(SVNStatusType.STATUS_MODIFIED, svn.getStatus(c).getNodeStatus());
		svn.revert(c);
		assertEquals("two", read(c));

		File wc2 = new File(dir, "wc2");
		// At r2 a.txt still exists; updating to head applies the rename to c.txt and the deletion
		// of b.txt.
		svn.checkout(url, wc2, false, 2);
		assertTrue(new File(wc2, "a.txt").exists());
		svn.update(wc2);
		assertFalse(new File(wc2, "a.txt").exists());
		assertFalse(new File(wc2, "b.txt").exists());
		assertEquals("two", read(new File(wc2, "c.txt")));

		List<String> files = new ArrayList<String>(svn.listAllFiles(SVNClient.newURL(url), 2));
		Collections.sort(files);
		assertTrue(files.toString(), files.containsAll(java.util.Arrays.asList("a.txt", "b.txt")));
		assertEquals(2, svn.countFiles(SVNClient.newURL(url), 2));
		// At r2 the folder holds a.txt and b.txt; at r5 only c.txt is left.
		assertEquals(1, svn.countFiles(SVNClient.newURL(url), 5));

		List<SVNLogEntryExt> history = svn.getHistoryList(url, "c.txt");
		List<String> seen = new ArrayList<String>();
		for (SVNLogEntryExt e : history)
			seen.add(e.getRevision() + ":" + e.getPath());
		// Newest first, and the path follows the rename back: r4 and r3 name c.txt, r2 names
		// a.txt; r5 only deleted b.txt, so it is not listed.
		assertEquals("[4:c.txt, 3:c.txt, 2:a.txt]", seen.toString());
		SvnMessage msg = history.get(2).getSvnMessage();
		// r2 and r3 were committed as JSON and parse back into SvnMessage; the plain text of r4
		// gives null.
		assertEquals("user=alice;msg=first files;opType=OP_TYPE_COMMIT", msg.toString());
		assertEquals("bob", history.get(1).getSvnMessage().getUser());
		assertNull(history.get(0).getSvnMessage());
	}

	@Test
	public void historyOfAFolderListsTheChangesBelowIt() throws Exception
	{
		SVNClient svn = new SVNClient("tester", "secret");
		File proj = addProjectFolder(svn, "wc", "add folder"); // r1
		File wc = proj.getParentFile();
		File a = new File(proj, "a.txt");
		write(a, "one");
		svn.addFile(a);
		svn.commit("add file", wc); // r2

		List<String> seen = new ArrayList<String>();
		for (SVNLogEntryExt e : svn.getHistoryList(root, "proj"))
			seen.add(e.getRevision() + ":" + e.getPath());
		// r2 counts for the folder even though it only added a file below it.
		assertEquals("[2:proj, 1:proj]", seen.toString());
	}

	@Test
	public void historyWorksWithTheRepositoryBelowTheServerRoot() throws Exception
	{
		// A second server rooted at the temporary folder puts the repository at /repo below the
		// server root.
		String url = serve(dir) + "/repo";
		SVNClient svn = new SVNClient("tester", "secret");
		File wc = new File(dir, "wc");
		svn.checkout(url, wc, false);
		File a = new File(wc, "a.txt");
		write(a, "one");
		svn.addFile(a);
		svn.commit("add", wc); // r1
		svn.move(a, new File(wc, "c.txt"));
		svn.commit("rename", wc); // r2

		List<String> seen = new ArrayList<String>();
		for (SVNLogEntryExt e : svn.getHistoryList(url, "c.txt"))
			seen.add(e.getRevision() + ":" + e.getPath());
		for (List<SVNLogEntryExt> list : svn.getHistoryList(url, new String[] { "c.txt" }).values())
			for (SVNLogEntryExt e : list)
				seen.add(e.getRevision() + ":" + e.getPath() + "<-" + e.getFromPath());
		// The array form returns a map of lists whose entries also give the path copied from; the
		// add in r1 has none.
		assertEquals("[2:c.txt, 1:a.txt, 2:c.txt<-a.txt, 1:a.txt<-null]", seen.toString());
	}
}
