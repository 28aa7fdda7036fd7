/*
 * Sends one test mail through the SendMail singleton to a local SMTP host and a single recipient,
 * reusing one empty list for the three remaining list arguments.
 */
package com.telrito.common.util.mail;

import com.telrito.common.util.SendMail;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送邮件测试用例
 * 
 *
 */
public class MailTest {

	public static void main(String[] args) throws Exception {
		List<String> blank = new ArrayList<String>();
		List<String> toAddr = new ArrayList<String>();
		toAddr.add("recipient@mail.example");
		// With no arguments port 25 is used; a non-numeric first argument makes parseInt throw
		// before anything is sent.
		SendMail.getInstance().sendMail(
				"localhost", 
				args.length > 0 ? Integer.parseInt(args[0]) : 25, // SMTP port: first argument
				"mailuser", 
				"<password>", 
				"sender@mail.example", 
				toAddr, 
				blank, 
				blank, 
				"aaa2", 
				"bbcc", 
				blank, 
				false);
	}
}
