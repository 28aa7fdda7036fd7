package com.telrito.common.util;

import com.sun.mail.smtp.SMTPTransport;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 邮件发送
 * 
 *
 */
public class SendMail {
	/**
	 * 邮箱编码
	 */
	public final static String encode = "UTF-8";
	/**
	 * Lazily created by getInstance. The class keeps no per-send state, so one instance serves all
	 * callers.
	 */
	static SendMail instance = null;

	public synchronized static SendMail getInstance() {
		if (instance == null) {
			instance = new SendMail();
		}

		return instance;
	}

	/**
	 * 将邮箱地址转换成Internet地址
	 * 
	 * @param address
	 *            邮箱地址
	 * @return Internet地址
	 * @throws AddressException
	 *             邮箱地址非法产生的异常
	 */
	InternetAddress[] alterAddress(List<String> address)
			throws AddressException {
		// Null for a null or empty list lets the CC and BCC steps skip setting that header.
		if (address == null || address.isEmpty())
			return null;

		InternetAddress[] addresses = new InternetAddress[address.size()];

		for (int i = 0; i < addresses.length; i++)
			addresses[i] = new InternetAddress(address.get(i));

		return addresses;
	}

	/**
	 * 邮件发送
	 * 
	 * @param mailhost
	 *            邮件服务器
	 * @param port
	 *            邮件服务器端口
	 * @param user
	 *            用户名
	 * @param passwd
	 *            密码
	 * @param fromAddress
	 *            发件地址
	 * @param toAddr
	 *            目的地址
	 * @param ccAddr
	 *            抄送地址
	 * @param bccAddr
	 *            密送地址
	 * @param sSubject
	 *            主题
	 * @param context
	 *            邮件内容
	 * @param attachFiles
	 *            附件文件的全路径
	 * @param debug
	 *            是否在控制台输出调试信息
	 * @throws AddressException
	 *             邮箱地址非法产生的异常
	 * @throws MessagingException
	 * @throws IOException
	 */
	public void sendMail(String mailhost, int port, String user, String passwd,
			String fromAddress, List<String> toAddr, List<String> ccAddr,
			List<String> bccAddr, String sSubject, String context,
			List<String> attachFiles, boolean debug) throws AddressException,
			MessagingException, IOException {
		boolean isAuth = true; // 邮箱是否需要鉴权，默认是true

		// An empty or null user switches off SMTP auth. The connection is then opened without
		// credentials.
		if (user == null || user.length() == 0)
			isAuth = false; // 不需要鉴权的特殊处理

		// 1. 创建参数配置, 用于连接邮件服务器的参数配置
		Properties props = new Properties();

		if (mailhost != null)
			props.put("mail.smtp.host", mailhost); // 发件人的邮箱的 SMTP 服务器地址

		if (isAuth)
			props.put("mail.smtp.auth", "true");

		// The port is always set, even when mailhost is null and the session falls back to its
		// default host.
		props.put("mail.smtp.port", port); // 邮件服务器端口

		// 2. 根据配置创建会话对象, 用于和邮件服务器交互
		Session session = Session.getInstance(props, null);

		if (debug)
			session.setDebug(true);

		// 3. 创建一封邮件
		MimeMessage msg = new MimeMessage(session);

		// The no-argument setFrom takes the sender from the session defaults.
		if (fromAddress != null)
			msg.setFrom(new InternetAddress(fromAddress));
		else
			msg.setFrom();
		// TO is set even when the list is empty. JavaMail treats null addresses as removing the
		// header.
		InternetAddress[] addresses = alterAddress(toAddr);
		msg.setRecipients(Message.RecipientType.TO, addresses); // 设置收件人到msg中

		addresses = alterAddress(ccAddr);
		if (addresses != null) {
			msg.setRecipients(Message.RecipientType.CC, addresses); // 设置抄送人到msg中
		}

		addresses = alterAddress(bccAddr);
		if (addresses != null) {
			msg.setRecipients(Message.RecipientType.BCC, addresses); // 设置密送人到msg中
		}

		msg.setSubject(sSubject, encode); // 邮件主题
		msg.setSentDate(new Date()); // 邮件发送日期

		// With attachments, the text is the first body part, followed by one part per file path. A
		// file that cannot be read throws IOException.
		if (attachFiles != null && !attachFiles.isEmpty()) {
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(context, encode);
			mp.addBodyPart(mbp1);
			for (int i = 0; i < attachFiles.size(); i++) {
				MimeBodyPart mbp2 = new MimeBodyPart();
				mbp2.attachFile(attachFiles.get(i));
				mp.addBodyPart(mbp2);
			}
			msg.setContent(mp);
		} else {
			msg.setText(context, encode); // 邮件内容
		}

		msg.setHeader("X-Mailer", "smtpsend");

		// 4. 根据会话获取邮件传输对象
		SMTPTransport t = (SMTPTransport) session.getTransport("smtp");
		try {

		// 5. 使用邮箱账号和密码链接邮件服务器
		if (isAuth)
			t.connect(mailhost, user, passwd);
		else
			t.connect();

		// 6. 发送邮件, 发到所有的收件地址, message.getAllRecipients() 获取到的是在创建邮件对象时添加的所有收件人, 抄送人,
		// 密送人
		t.sendMessage(msg, msg.getAllRecipients());
		} finally {
			t.close();
		}

	}

	/**
	 * 本地Test
	 * 
	 * @param args
	 * @throws AddressException
	 * @throws MessagingException
	 * @throws IOException
	 */
	public static void main(String[] args) throws AddressException,
			MessagingException, IOException {
		SendMail sm = SendMail.getInstance();
		List<String> address1 = new LinkedList<String>();
	}

}
