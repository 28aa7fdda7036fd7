/*
 * Checks configuration loading: a main file beginning with a byte order mark pulls in another file
 * through its advance key, and typed getters read ports, flags, sizes and timeouts from the
 * combined keys. The include list also names a file that does not exist, and init must still
 * succeed. A second init with another file must replace the earlier values.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MppContextTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void loadsIncludesAndTypedValues() throws Exception {
		// The included file sets the RMI port and sets the enabled flag to yes, which
		// getRmiEnabled must read as true.
		write("more.conf", "base.rmi.port=2099\nbase.rmi.enabled=yes\n");
		// The main text lists two includes separated by a semicolon and gives app_home with
		// forward slashes.
		File main = write("base.conf", "\uFEFFadvance=more.conf; missing.conf\napp_home=" + tmp.getRoot().getAbsolutePath().replace('\\', '/')
				+ "\nbase.ThreadPool.maxsize=7\nmpp.sessionTimeout=60\nratio=0.5\nbase.DBPool.dbpasswd=secret\n");
		MppContext.init(main);
		assertEquals(2099, MppContext.getRmiPort());
		assertTrue(MppContext.getRmiEnabled());
		assertEquals(7, MppContext.getThreadPoolMaxSize());
		// A session timeout of 60 comes back as 60000, so the value is read as seconds and
		// returned in milliseconds.
		assertEquals(60000L, MppContext.getSessionTimeout());
		assertEquals(0.5, MppContext.getDouble("ratio", 0), 0);
		// No admin port is configured, so 8083 comes from a default.
		assertEquals(8083, MppContext.getAdminPort());
		assertNull(MppContext.getInt("nothere"));
		// getRootDir gives app_home as an absolute path ending with the platform separator.
		assertEquals(tmp.getRoot().getAbsolutePath() + File.separator, MppContext.getRootDir());
		assertEquals("secret", MppContext.getDBPwd());
		// a later init starts afresh
		MppContext.init(write("other.conf", "x=1\n"));
		// The second file has no RMI keys, so the flag is false again instead of keeping the
		// earlier value.
		assertFalse(MppContext.getRmiEnabled());
	}
}
