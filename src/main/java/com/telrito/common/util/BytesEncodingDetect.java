/*
 * Runs juniversalchardet over the whole input and maps the charset name it reports to a position
 * in htmlname by a case-insensitive match. Read failures and names missing from the table give the
 * last slot, the platform default.
 */
package com.telrito.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Guesses the character set of bytes, a file or a URL's content. detectEncoding gives an index
 * into htmlname; pure 7-bit text is ASCII, and what cannot be told is the platform charset.
 */
public class BytesEncodingDetect {
	public static final String[] htmlname = { "ASCII", "UTF-8", "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE", "GB18030",
			"GBK", "GB2312", "Big5", "EUC-TW", "HZ-GB-2312", "EUC-KR", "ISO-2022-KR", "ISO-2022-CN", "EUC-JP",
			"Shift_JIS", "ISO-2022-JP", "ISO-8859-5", "ISO-8859-7", "ISO-8859-8", "windows-1250", "windows-1251",
			"windows-1252", "windows-1253", "windows-1255", "KOI8-R", "IBM855", "IBM866", "x-mac-cyrillic",
			"TIS-620", Charset.defaultCharset().name() };

	private static final int OTHER = htmlname.length - 1;

	public int detectEncoding(byte[] b) {
		UniversalDetector detector = new UniversalDetector();
		detector.handleData(b, 0, b.length);
		detector.dataEnd();
		String cs = detector.getDetectedCharset();
		// With no charset detected, any byte with the high bit set (negative as a Java byte) gives
		// the platform default; otherwise the text is 7-bit and index 0, ASCII, is returned, as
		// for empty input.
		if (cs == null) {
			for (byte c : b) {
				if (c < 0) {
					return OTHER;
				}
			}
			return 0;
		}
		// A name listed twice, as when the platform default is also in the table, matches its
		// first index.
		for (int i = 0; i < htmlname.length; i++) {
			if (htmlname[i].equalsIgnoreCase(cs)) {
				return i;
			}
		}
		return OTHER;
	}

	public int detectEncoding(File file) {
		try {
			return detectEncoding(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return OTHER;
		}
	}

	public int detectEncoding(URL url) {
		try (InputStream in = url.openStream()) {
			return detectEncoding(in.readAllBytes());
		} catch (IOException e) {
			return OTHER;
		}
	}
}
