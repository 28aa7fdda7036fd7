/*
 * Tests FtpUtil against an Apache FtpServer that starts before each test on a free loopback port.
 * Its one user has write permission, and the user's home is a temporary folder holding an empty in
 * directory. Uploads are checked by reading that home directly, and downloads by reading the local
 * target. Failures are checked through the IOException messages that FtpUtil throws for a bad
 * login or a missing remote file.
 */
package com.telrito.common.net.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FtpUtil against an embedded Apache FtpServer on localhost. */
public class FtpUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	FtpServer server;
	int port;
	File home;

	@Before
	public void start() throws Exception {
		home = tmp.newFolder("home");
		// Creates the /in directory that every transfer in these tests names as its remote path.
		new File(home, "in").mkdir();
		// Binding port 0 and closing the socket gives a free port number for the FTP listener to
		// take.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		f.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser u = new BaseUser();
		u.setName("ftpuser");
		u.setPassword("ftppass");
		u.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets the user store files, which the upload calls need.
		u.setAuthorities(Arrays.asList(new WritePermission()));
		um.save(u);
		f.setUserManager(um);
		server = f.createServer();
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void uploadsAndDownloads() throws Exception {
		File local = tmp.newFolder("local");
		Files.write(new File(local, "a.txt").toPath(), "line1\nline2\n".getBytes());
		// The local directory argument ends with a separator, and the file name is passed
		// separately.
		assertTrue(FtpUtil.FTPupload("127.0.0.1", port, "ftpuser", "ftppass", "/in", "a.txt", local.getPath() + File.separator));
		assertEquals("line1\nline2\n", new String(Files.readAllBytes(new File(home, "in/a.txt").toPath())));

		// Every byte value from 0 to 255 is written, so the binary upload must store the file
		// without changing any byte, line endings and high bytes included.
		byte[] bin = new byte[256];
		for (int i = 0; i < bin.length; i++)
			bin[i] = (byte) i;
		File binFile = new File(local, "b.bin");
		Files.write(binFile.toPath(), bin);
		assertTrue(FtpUtil.FTPuploadBin("127.0.0.1", port, "ftpuser", "ftppass", "/in", "stored.bin", binFile));
		assertArrayEquals(bin, Files.readAllBytes(new File(home, "in/stored.bin").toPath()));

		File down = tmp.newFolder("down");
		assertTrue(FtpUtil.FTPdownload("127.0.0.1", port, "ftpuser", "ftppass", "/in", "a.txt", down.getPath() + File.separator));
		assertEquals("line1\nline2\n", new String(Files.readAllBytes(new File(down, "a.txt").toPath())));
	}

	@Test
	public void refusalsAreThrown() throws Exception {
		try {
			// A wrong password must surface as an IOException whose message mentions the login,
			// not as a false return.
			FtpUtil.FTPdownload("127.0.0.1", port, "ftpuser", "bad", "/in", "a.txt", tmp.getRoot().getPath() + "/");
			fail("wrong password must fail");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("login"));
		}
		try {
			// A missing remote file must also throw, and its message must name the file.
			FtpUtil.FTPdownload("127.0.0.1", port, "ftpuser", "ftppass", "/in", "missing.txt", tmp.getRoot().getPath() + "/");
			fail("a missing remote file must fail");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("missing.txt"));
		}
	}
}
