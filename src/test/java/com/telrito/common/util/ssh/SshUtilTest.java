/*
 * Tests SshUtil against an embedded Apache MINA sshd on 127.0.0.1. Setup runs once for the class:
 * it generates an EC key pair, writes it as a passphrase-protected OpenSSH private key and as
 * authorized_keys, and starts the server with password and public-key login and with commands run
 * through /bin/sh -c plus scp support. It then points user.home at the key folder and writes
 * known_hosts there with the server's host key. The tests share port, keyFile and knownHosts. One
 * test rewrites known_hosts and restores it in a finally block, so the other tests still trust the
 * server. Teardown stops the server and restores user.home.
 */
package com.telrito.common.util.ssh;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jcraft.jsch.JSchException;

/** SshUtil against an embedded Apache MINA sshd on localhost (password and OpenSSH-format key file logins). */
public class SshUtilTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static SshServer sshd;
	static int port;
	static File keyFile, knownHosts;
	static String home;
	static final String USER = "tester", PASSWORD = "secret", PASSPHRASE = "phrase";

	@BeforeClass
	public static void start() throws Exception {
		File dir = tmp.newFolder("keys");
		keyFile = new File(dir, "id_ecdsa");
		// an OpenSSH-format private key, as ssh-keygen writes by default
		KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
		// A 256-bit EC key, used for the client login key.
		gen.initialize(256);
		KeyPair kp = gen.generateKeyPair();
		OpenSSHKeyEncryptionContext enc = new OpenSSHKeyEncryptionContext();
		enc.setPassword(PASSPHRASE);
		enc.setCipherType("256");
		try (OutputStream out = new FileOutputStream(keyFile)) {
			// USER is written as the key's comment.
			OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(kp, USER, enc, out);
		}
		File authorized = new File(dir, "authorized_keys");
		try (OutputStream out = new FileOutputStream(authorized)) {
			OpenSSHKeyPairResourceWriter.INSTANCE.writePublicKey(kp.getPublic(), USER, out);
		}
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the server choose; the real port is read after start.
		sshd.setPort(0);
		// The host key is generated on first use and kept in host.ser in the key folder.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(dir, "host.ser").toPath()));
		sshd.setPasswordAuthenticator((u, p, s) -> USER.equals(u) && PASSWORD.equals(p));
		// A client key is accepted only if it is listed in the authorized_keys file written above.
		sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(authorized.toPath()));
		// like an OpenSSH server, a command runs through the shell
		sshd.setCommandFactory(new ScpCommandFactory.Builder()
				.withDelegate((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel)).build());
		sshd.start();
		port = sshd.getPort();
		// the client trusts the server's key through known_hosts under user.home
		home = System.getProperty("user.home");
		System.setProperty("user.home", dir.getPath());
		knownHosts = new File(dir, ".ssh/known_hosts");
		// The .ssh folder must exist before known_hosts can be written into it.
		knownHosts.getParentFile().mkdirs();
		// Takes the first key the host key provider loads as the key the client must trust.
		writeKnownHost(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
	}

	static void writeKnownHost(PublicKey key) throws Exception {
		Files.write(knownHosts.toPath(), ("[127.0.0.1]:" + port + " " + PublicKeyEntry.toString(key) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void stop() throws Exception {
		if (sshd != null)
			sshd.stop(true);
		// user.home is restored only if start got as far as saving it.
		if (home != null)
			System.setProperty("user.home", home);
	}

	@Test
	public void runsCommandsAndReadsOutput() throws Exception {
		StringBuffer out = new StringBuffer(), err = new StringBuffer();
		// runSSH returns the remote exit status and appends the command's stdout to out.
		assertEquals(0, SshUtil.runSSH("127.0.0.1", port, USER, PASSWORD, "echo hello-ssh", out, err));
		assertEquals("hello-ssh", out.toString().trim());

		// The buffers are reused across calls, so out is cleared before each call; err keeps
		// growing, and only contains is checked.
		out.setLength(0);
		// The exit status 3 comes back as the return value, and the stderr text is collected in
		// err.
		assertEquals(3, SshUtil.runSSH("127.0.0.1", port, USER, PASSWORD, "echo oops >&2; exit 3", out, err));
		assertTrue(err.toString(), err.toString().contains("oops"));

		out.setLength(0);
		// The commands in the list run in order, and their outputs follow one another in out:
		// a\nb\n.
		assertEquals(0, SshUtil.runSSH("127.0.0.1", port, USER, PASSWORD, Arrays.asList("echo a", "echo b"), out, new StringBuffer()));
		assertEquals("a\nb\n", out.toString());

		out.setLength(0);
		// Waits up to 5000 ms for the command to finish.
		SshUtil.runSSHAndWait("127.0.0.1", port, USER, PASSWORD, "echo waited", out, new StringBuffer(), 5000);
		assertEquals("waited", out.toString().trim());

		out.setLength(0);
		// Logs in with the passphrase-protected key file instead of the password.
		assertEquals(0, SshUtil.runSSH("127.0.0.1", port, USER, keyFile, PASSPHRASE, "echo by-key", out, new StringBuffer()));
		assertEquals("by-key", out.toString().trim());
	}

	/** A command writing more to stderr than JSch buffers (32 KB) still ends. */
	@Test(timeout = 30000)
	public void largeErrorOutputDoesNotBlock() throws Exception {
		StringBuffer out = new StringBuffer();
		// 100000 bytes go to stderr before the stdout line; the 30 second timeout ends the test if
		// the call hangs.
		assertEquals(0, SshUtil.runSSH("127.0.0.1", port, USER, PASSWORD, "head -c 100000 /dev/zero >&2; echo done", out, new StringBuffer()));
		assertEquals("done", out.toString().trim());
	}

	@Test
	public void noBlockRunsOnItsOwnThread() throws Exception {
		StringBuffer out = new StringBuffer();
		// The command runs on another thread, and the call waits up to 3000 ms for its exit
		// status.
		assertEquals(0, SshUtil.runSSH_NoBlock("127.0.0.1", port, USER, PASSWORD, "echo async", out, new StringBuffer(), 3000));
		assertEquals("async", out.toString().trim());
	}

	@Test
	public void scpCopiesBothWaysWithPasswordAndKey() throws Exception {
		File local = tmp.newFile("up.txt");
		Files.write(local.toPath(), "scp payload\n".getBytes(StandardCharsets.UTF_8));
		File remoteDir = tmp.newFolder("remote");
		String remote = new File(remoteDir, "copied.txt").getAbsolutePath();

		// The server runs on this machine, so the remote path is a local file that can be read
		// back directly.
		SshUtil.scpPut("127.0.0.1", port, USER, PASSWORD, local, remote);
		assertEquals("scp payload\n", new String(Files.readAllBytes(new File(remote).toPath()), StandardCharsets.UTF_8));

		File back = new File(tmp.getRoot(), "back.txt");
		SshUtil.scpGet("127.0.0.1", port, USER, keyFile, PASSPHRASE, remote, back);
		assertEquals("scp payload\n", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));

		String remote2 = new File(remoteDir, "copied2.txt").getAbsolutePath();
		// The login methods are swapped for the second pair of copies, so each direction is tested
		// with both password and key.
		SshUtil.scpPut("127.0.0.1", port, USER, keyFile, PASSPHRASE, local, remote2);
		File back2 = new File(tmp.getRoot(), "back2.txt");
		SshUtil.scpGet("127.0.0.1", port, USER, PASSWORD, remote2, back2);
		assertEquals("scp payload\n", new String(Files.readAllBytes(back2.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void wrongPasswordIsReported() throws Exception {
		try {
			SshUtil.runSSH("127.0.0.1", port, USER, "wrong", "echo x", new StringBuffer(), new StringBuffer());
			fail("login with a wrong password must fail");
		} catch (JSchException e) {
			// The message must mention auth, in any case.
			assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("auth"));
		}
	}

	@Test
	public void serverWithAnotherKeyIsRefused() throws Exception {
		// Saves the trusted entry, then writes a new random key in its place so the server's real
		// key no longer matches.
		byte[] trusted = Files.readAllBytes(knownHosts.toPath());
		KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
		gen.initialize(256);
		writeKnownHost(gen.generateKeyPair().getPublic());
		try {
			SshUtil.runSSH("127.0.0.1", port, USER, PASSWORD, "echo x", new StringBuffer(), new StringBuffer());
			fail("a host key that known_hosts does not list must be refused");
		} catch (JSchException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("HostKey"));
		} finally {
			// Restores the trusted entry so later tests can connect.
			Files.write(knownHosts.toPath(), trusted);
		}
	}

	/** A local command that closes its output while it still runs, after filling its error pipe. */
	@Test(timeout = 30000)
	public void localCommandIsAwaited() throws Exception {
		File script = tmp.newFile("local.sh");
		// The script fills stderr with 200000 bytes, closes stdout, sleeps 1 second and exits 3,
		// so runLocal returns 3 only if it waits for the process to exit rather than stopping when
		// stdout ends.
		Files.write(script.toPath(), "head -c 200000 /dev/zero >&2\nexec >&-\nsleep 1\nexit 3\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(3, SshUtil.runLocal("sh " + script.getPath()));
	}

	@Test(timeout = 10000)
	public void ackErrorCutOffBeforeItsNewlineIsReturned() throws Exception {
		StringBuffer err = new StringBuffer();
		// A leading byte 1 is an scp error ack; the message has no trailing newline, so checkAck
		// must return 1 with the text when the stream ends instead of waiting for a newline.
		assertEquals(1, AbsExcuteChannel.checkAck(new ByteArrayInputStream("\1scp: no such file".getBytes(StandardCharsets.UTF_8)), err));
		assertEquals("scp: no such file", err.toString());
	}
}
