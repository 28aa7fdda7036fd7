/*
 * Starts a GreenMail SMTP server on a free localhost port before each test and stops it after.
 * Tests then send through SendMail, once with login, Bcc and a file attachment and once without
 * login or attachment, and run MailTest.main against the same port. The server account matches the
 * login that the first send uses.
 */
package com.telrito.common.util.mail;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.telrito.common.util.SendMail;

/** SendMail and MailTest deliver to a GreenMail SMTP server on localhost. */
public class SendMailTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	GreenMail mail;
	int port;

	@Before
	public void start() throws Exception {
		// Binding to port 0 gets a free port from the system; the socket closes before GreenMail
		// binds the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		// Creates the account whose login the authenticated send must pass.
		mail.setUser("recipient@mail.example", "mailuser", "<password>");
	}

	@After
	public void stop() {
		mail.stop();
	}

	@Test
	public void deliversWithAttachmentWithAndWithoutAuth() throws Exception {
		File att = tmp.newFile("report.txt");
		Files.write(att.toPath(), "attached text".getBytes(StandardCharsets.UTF_8));
		// The first message has a To and a Bcc recipient, and the second has one To recipient.
		SendMail.getInstance().sendMail("127.0.0.1", port, "mailuser", "<password>", "sender@mail.example",
				Arrays.asList("recipient@mail.example"), Collections.emptyList(), Arrays.asList("hidden@mail.example"),
				"with auth", "body text", Arrays.asList(att.getPath()), false);
		SendMail.getInstance().sendMail("127.0.0.1", port, null, null, "sender@mail.example",
				Arrays.asList("recipient@mail.example"), Collections.emptyList(), Collections.emptyList(),
				"no auth", "plain body", null, false);
		// GreenMail keeps one copy per recipient: two for the first message plus one for the
		// second makes 3.
		assertTrue(mail.waitForIncomingEmail(5000, 3));
		MimeMessage[] got = mail.getReceivedMessages();
		// Messages are found by subject because their arrival order is not fixed.
		MimeMessage first = Arrays.stream(got).filter(m -> subject(m).equals("with auth")).findFirst().get();
		Multipart mp = (Multipart) first.getContent();
		// The attached message is multipart: the text body first, then the file part named after
		// the attached file.
		assertEquals(2, mp.getCount());
		assertEquals("body text", mp.getBodyPart(0).getContent());
		assertEquals("report.txt", mp.getBodyPart(1).getFileName());
		assertEquals("attached text", mp.getBodyPart(1).getContent());
		MimeMessage second = Arrays.stream(got).filter(m -> subject(m).equals("no auth")).findFirst().get();
		// With a null attachment list, the second message's content is a plain string rather than
		// a multipart.
		assertEquals("plain body", second.getContent());
	}

	@Test
	public void mailTestMainSends() throws Exception {
		// MailTest.main takes the server port as its only argument, and the message it sends must
		// arrive with subject aaa2.
		MailTest.main(new String[] { String.valueOf(port) });
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		assertEquals("aaa2", mail.getReceivedMessages()[0].getSubject());
	}

	/**
	 * Turns the checked exception from getSubject into an unchecked one so it can be used inside
	 * the stream lambdas.
	 */
	private static String subject(MimeMessage m) {
		try {
			return m.getSubject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
