/*
 * Encrypts and decrypts text with a single-DES key that the static initializer deserializes from
 * embedded bytes, and uses this to store and load Properties as encrypted files. saveProp writes
 * the properties as text, then pads and encrypts them. loadProps reads the file, decrypts it and
 * parses the text back. The key and the Cipher are shared static state, and encode and decode each
 * reinitialize the one cipher for their own mode before use.
 */
package com.telrito.lc;

import com.telrito.common.util.ToolUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

class LcUtil {
	static SecretKey desKey = null;

	/**
	 * ECB without padding takes only input whose length is a multiple of 8 bytes, which is why
	 * encode pads the text with spaces.
	 */
	final static String Algorithm = "DES/ECB/NoPadding";

	/**
	 * Shared by encode and decode. Each of them calls init with its own mode right before doFinal.
	 */
	static Cipher cipher = null;

	final static String encoding = "UTF-8";

	static {
		try {
			// Java-serialized DES key, colon-separated hex bytes
			String keyHex = "AC:ED:00:05:73:72:00:1E:63:6F:6D:2E:73:75:6E:2E:63:72:79:70:74:6F:2E:70:72:6F:76:69:64"
					+ ":65:72:2E:44:45:53:4B:65:79:6B:34:9C:35:DA:15:68:98:02:00:01:5B:00:03:6B:65:79:74:00:02:5B:42"
					+ ":78:70:75:72:00:02:5B:42:AC:F3:17:F8:06:08:54:E0:02:00:00:78:70:00:00:00:08:00:00:00:00:00:00"
					+ ":00:00:78:70:00";
			// The colon-separated text becomes raw bytes, and ObjectInputStream then restores the
			// serialized key object from them.
			byte[] keyByte = hex2byte(keyHex);
			ByteArrayInputStream intemp = new ByteArrayInputStream(keyByte);
			ObjectInputStream in = new ObjectInputStream(intemp);
			desKey = (SecretKey) in.readObject();

			intemp.close();
			in.close();

			// If any earlier step throws, desKey is reset to null and cipher is never created.
			cipher = Cipher.getInstance(Algorithm);
		} catch (Exception ignore) {
			desKey = null;
		}
	}

	/**
	 * Splits on colons and parses each token as base 16, casting to byte so values above 0x7F wrap
	 * to negative: "FF:0A" gives {-1, 10}. A token that is not hex throws NumberFormatException.
	 */
	static byte[] hex2byte(String src) {
		StringTokenizer st = new StringTokenizer(src, ":");
		int count = st.countTokens();
		String[] hexArray = new String[count];
		for (int i = 0; i < count; i++)
			hexArray[i] = st.nextToken();

		byte[] retByte = new byte[hexArray.length];
		for (int i = 0; i < hexArray.length; i++) {
			String tempStr = hexArray[i];
			int tt = Integer.parseInt(tempStr.trim(), 16);
			retByte[i] = (byte) tt;
		}

		return retByte;
	}

	public static byte[] encode(String in) {
		if (ToolUtilities.isStringEmpty(in))
			return null;

		// A 13-byte UTF-8 text gets three spaces to reach 16 bytes. The spaces stay in the
		// decrypted text. loadProps parses it fine because Properties.store ends the text with a
		// line break, so the spaces form a blank line.
		try {
			// NoPadding needs whole 8-byte blocks, so pad with spaces
			while (in.getBytes(encoding).length % 8 != 0) {
				in += ' ';
			}
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			byte[] cipherByte = cipher.doFinal(in.getBytes(encoding));
			return cipherByte;
		} catch (Exception e) {
			// The failure is rethrown through ToolUtilities; the return below runs only if that
			// helper returns normally.
			ToolUtilities.throwRuntimeException(e);
			return null;
		}

	}

	public static String decode(byte[] in) {
		try {
			// Expects a whole number of 8-byte blocks, as encode produces; the returned text keeps
			// encode's trailing spaces.
			cipher.init(Cipher.DECRYPT_MODE, desKey);
			byte[] clearByte = cipher.doFinal(in);
			return new String(clearByte, encoding);
		} catch (Exception e) {
			ToolUtilities.throwRuntimeException(e);
			return null;
		}
	}

	public static void main(String[] args) {
		byte[] scode = encode("password");

		// Printing a byte[] shows the array's identity, not its contents; only the decoded lines
		// show the round trip.
		System.out.println(scode);

		System.out.println(decode(scode));

		scode = encode("System.out.println");

		System.out.println(scode);

		System.out.println(decode(scode));

		scode = encode("ksldfj#!@$%^&*()lksjdf+__O:JHKYG:LDSAF:\"><>?");

		System.out.println(scode);

		System.out.println(decode(scode));

	}

	static void saveProp(String file, Properties props) throws Exception {
		StringWriter wr = new StringWriter();
		// Properties.store puts the properties into their text file format in memory before
		// encryption.
		props.store(wr, null);

		String s = wr.getBuffer().toString();
		byte[] bs = LcUtil.encode(s);
		ToolUtilities.saveFile(file, bs, false);
	}

	static Properties loadProps(String file) throws IOException, Exception {
		// The file bytes are decrypted before parsing, so the file must have been written by
		// saveProp.
		String s = LcUtil.decode(ToolUtilities.readFile(file));
		Properties prop = new Properties();
		prop.load(new StringReader(s));

		return prop;
	}

}
