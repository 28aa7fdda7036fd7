/*
 * Splits delimited text from a character stream into rows of field strings, undoing the escaping
 * that Store2Stream writes. LineReader gathers one logical line into its lineBuf, joining a line
 * separator that follows an unpaired escape char. loadLine0 then walks that buffer, decodes escape
 * sequences and feeds each char to addACharToBuff, which cuts fields at a single-char or
 * multi-char separator. Callers loop hasNext then next; readLine reads raw lines from the same
 * LineReader, so mixing it with hasNext skips rows.
 */
package com.telrito.dsl.sql.dml.loadStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 行数据流
 */
public class LoadFromStream implements AutoCloseable {
	/**
	 * 字段分隔符
	 */
	private final char fields;
	/**
	 * Set only when the constructor gets a separator longer than one char; while it is null,
	 * fields are split on the single fields char.
	 */
	private String multiFields;
	/**
	 * 转移字符
	 */
	private final char escaped;// 加载默认的转义字符\
	/**
	 * 换行符
	 */
	private final char lines;
	private LineReader lineRead;
	/**
	 * Every constructor overwrites this; when true, hasNext skips lines that yield no fields.
	 */
	private boolean ignoreEmpty = true;
	/*
	 * 是否用null补齐值：对于加载csv这样的表状结构数据来说，空字段都应该填补null而不是空字符串 默认填补null
	 */
	private boolean emptyAsNull = true;

	public boolean isEmptyAsNull() {
		return emptyAsNull;
	}

	public void setEmptyAsNull(boolean emptyAsNull) {
		this.emptyAsNull = emptyAsNull;
	}

	public LoadFromStream(InputStream in, Character fields, Character escaped, Character lines, boolean ignoreEmpty,
			String encoding) {
		this.fields = fields == null ? LoadConst.DEFAULT_FIELDS : fields;
		this.escaped = escaped == null ? LoadConst.DEFAULT_ESCAPED : escaped;
		this.lines = lines == null ? LoadConst.DEFAULT_LINES : lines;
		this.lineRead = new LineReader(in, encoding);
		this.ignoreEmpty = ignoreEmpty;// 空行是否忽略
	}

	public LoadFromStream(InputStream in, Character fields, Character escaped, Character lines, boolean ignoreEmpty) {
		this(in, fields, escaped, lines, ignoreEmpty, "utf-8");
	}

	public LoadFromStream(InputStream in, Character fields, Character escaped, Character lines, String encoding) {
		this(in, fields, escaped, lines, true, encoding);// 排除空行
	}

	public LoadFromStream(InputStream in, Character fields, Character escaped, Character lines) {
		this(in, fields, escaped, lines, true);// 排除空行
	}

	public LoadFromStream(Reader reader, Character fields, Character escaped, Character lines, boolean ignoreEmpty) {
		this.fields = fields == null ? LoadConst.DEFAULT_FIELDS : fields;
		this.escaped = escaped == null ? LoadConst.DEFAULT_ESCAPED : escaped;
		this.lines = lines == null ? LoadConst.DEFAULT_LINES : lines;
		this.lineRead = new LineReader(reader);
		this.ignoreEmpty = ignoreEmpty;
	}

	public LoadFromStream(Reader reader, Character fields, Character escaped, Character lines) {
		this(reader, fields, escaped, lines, true);
	}

	public LoadFromStream(InputStream in, String multiFields, Character escaped, Character lines, boolean ignoreEmpty,
			String encoding) {
		// Null or empty falls back to ","; a one-char string leaves multiFields null so the
		// single-char path is used, while fields always holds the first char.
		multiFields = multiFields == null || multiFields.length() == 0 ? String.valueOf(LoadConst.DEFAULT_FIELDS)
				: multiFields;
		if (multiFields.length() > 1) {
			this.multiFields = multiFields;
		}
		this.fields = multiFields.charAt(0);
		this.escaped = escaped == null ? LoadConst.DEFAULT_ESCAPED : escaped;
		this.lines = lines == null ? LoadConst.DEFAULT_LINES : lines;
		this.lineRead = new LineReader(in, encoding);
		this.ignoreEmpty = ignoreEmpty;// 空行是否忽略
	}

	public LoadFromStream(InputStream in, String multiFields, Character escaped, Character lines, String encoding) {
		this(in, multiFields, escaped, lines, true, encoding);// 排除空行
	}

	/**
	 * Reads through an 8192-char buffer (inCharBuf between inOff and inLimit) and builds one
	 * logical line at a time in lineBuf, which is reused, so its contents hold only until the next
	 * readLine.
	 */
	public class LineReader implements AutoCloseable {
		char inCharBuf[];
		char[] lineBuf = new char[1024];
		int inLimit = 0;
		int inOff = 0;
		Reader reader;

		public LineReader(InputStream inStream) {
			this(inStream, "utf-8");
		}

		public LineReader(InputStream inStream, String charsetName) {
			try {
				this.reader = new InputStreamReader(inStream, charsetName);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			inCharBuf = new char[8192];
		}

		public LineReader(Reader reader) {
			this.reader = reader;
			inCharBuf = new char[8192];
		}

		/**
		 * Check to make sure that the stream has not been closed
		 */
		private void ensureOpen() throws IOException {
			if (reader == null)
				throw new IOException("reader closed");
		}

		/**
		 * Reads a single line into lineBuf. A line is terminated by the configured
		 * line separator that is not preceded by an escape char, or by reaching the
		 * end-of-file (EOF).
		 * 
		 * @return The number of chars read, or -1 if the end of the stream has been
		 *         reached
		 * @throws IOException If an I/O error occurs
		 *
		 */
		synchronized int readLine() throws IOException {
			ensureOpen();
			int len = 0;
			char c = '\0';
			// True when the last stored char ends an odd run of escape chars; two escapes in a row
			// cancel out.
			boolean precedingEscaped = false;
			for (;;) {
				if (inOff >= inLimit) {
					inLimit = reader.read(inCharBuf);
					inOff = 0;
					// A last line without a separator is still returned, minus an unpaired
					// trailing escape; -1 comes only when no chars were gathered.
					if (inLimit <= 0) {
						if (len == 0)
							return -1;
						else
							return precedingEscaped ? --len : len;
					}
				}
				c = inCharBuf[inOff++];
				if (c == lines) {
					if (inOff >= inLimit) {
						inLimit = reader.read(inCharBuf);
						inOff = 0;
						if (inLimit <= 0) {
							return precedingEscaped ? --len : len;
						}
					}
					// An escaped separator joins the two physical lines: the stored escape char is
					// removed and the separator dropped, so a, backslash, newline, b reads as
					// "ab".
					if (precedingEscaped) {
						len--;
						precedingEscaped = false;
						continue;
					}
					return len;
				}
				if (c == '\r' && inOff >= inLimit) {// 缓冲区读完了，先刷新，才能看到'\r'后的字符
					inLimit = reader.read(inCharBuf);
					inOff = 0;
				}
				// With '\n' as line separator, a "\r\n" pair drops the '\r', so CRLF input reads
				// like LF input; any other '\r' stays as data.
				if (c == '\r' && inOff < inLimit) {
					char nextC = inCharBuf[inOff];
					if (nextC == '\n' && nextC == lines) {
						continue;
					}
				}
				// Doubles lineBuf when full, clamping to Integer.MAX_VALUE if doubling overflows
				// int.
				if (len == lineBuf.length) {
					int newLength = lineBuf.length * 2;
					if (newLength < 0) {
						newLength = Integer.MAX_VALUE;
					}
					char[] buf = new char[newLength];
					System.arraycopy(lineBuf, 0, buf, 0, lineBuf.length);
					lineBuf = buf;
				}
				lineBuf[len++] = c;
				if (c == escaped) {
					precedingEscaped = !precedingEscaped;// 控制反转
				} else {
					precedingEscaped = false;
				}
			}
		}

		/**
		 * Closing the reader and nulling it makes later readLine calls fail in ensureOpen; a
		 * second close finds null and does nothing.
		 */
		@Override
		public synchronized void close() throws IOException {
			try (Reader reader = this.reader) {
				if (reader != null) {
					this.reader = null;
				}
			}
		}
	}

	/**
	 * Adds one decoded char to the field in strBuilder or, on an unescaped separator, moves the
	 * field into result and clears strBuilder. The returned string is how much of multiFields has
	 * matched so far, and callers must pass it back in. With "||", "a||b" matches "|" then "||",
	 * strips "||" from "a||" and adds "a"; with emptyAsNull an empty field is added as null.
	 */
	private String addACharToBuff(List<String> result, String cacheField, char ch, StringBuilder strBuilder,
			boolean escaped) {
		if (multiFields != null) {// 多字段分割处理
			if (!escaped && ch == multiFields.charAt(cacheField.length())) {
				cacheField += ch;
				strBuilder.append(ch);// 可能是，也可能不是多字段分隔符
				if (multiFields.length() == cacheField.length()) {// 检测到了多字段分隔符
					if (emptyAsNull && strBuilder.length() == multiFields.length()) {
						result.add(null);
					} else {
						strBuilder.delete(strBuilder.length() - multiFields.length(), strBuilder.length());
						result.add(strBuilder.toString());
					}
					strBuilder.setLength(0);
					return "";// 刚刚检测到了多字段分隔符
				} else {
					return cacheField;
				}
			} else {// 走到这里，说明出现了非分割字符，破坏了分割字符的连续性，之前缓存的字符保持为正常字符串；
					// 当前字符可能是新分隔符的开头
				strBuilder.append(ch);
				return !escaped && ch == multiFields.charAt(0) ? String.valueOf(ch) : "";
			}
		}
		if (!escaped && ch == this.fields) {
			if (emptyAsNull && strBuilder.length() == 0) {
				result.add(null);
			} else {
				result.add(strBuilder.toString());
			}
			strBuilder.setLength(0);
		} else {
			strBuilder.append(ch);
		}
		return cacheField;
	}

	/**
	 * Returns null only at end of stream. An empty line gives an empty list, which hasNext skips
	 * when ignoreEmpty is set. Decoded chars are always passed as escaped, so they never split fields.
	 */
	private ArrayList<String> loadLine0() throws IOException {
		int limit;
		String cacheField = ""; // 缓存，
		// 记录已经加载的字符数量
		if ((limit = lineRead.readLine()) >= 0) {
			ArrayList<String> result = new ArrayList<>();
			char c = '\0';// 缓存
			int off = 0;// 记录读取的字符数量
			// 记录单个属性值，直到属性结束，遇到了分隔符，才将单个属性值添加到result里
			StringBuilder strBuilder = new StringBuilder();
			while (off < limit) {// 以行为单个文件操作单位
				c = lineRead.lineBuf[off++];
				// An escape that is the last char of the line has nothing to escape and goes to
				// the else branch as a plain char.
				if (c == this.escaped && off < limit) {// 转义符
					c = lineRead.lineBuf[off++];
					switch (c) {
					case 'u':
						// Read the xxxx
						int value = 0;
						// Reads up to four hex digits, fewer if the line ends; a non-hex char
						// throws IllegalArgumentException. Escape+u0041 gives 0x41, 'A'.
						for (int i = 0; i < 4 && off < limit; i++) {
							c = lineRead.lineBuf[off++];
							switch (c) {
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
								value = (value << 4) + c - '0';
								break;
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f':
								value = (value << 4) + 10 + c - 'a';
								break;
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F':
								value = (value << 4) + 10 + c - 'A';
								break;
							default:
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
							}
						}
						cacheField = addACharToBuff(result, cacheField, (char) value, strBuilder, true);
						continue;
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
						// Steps back so the first digit is read again in the loop; up to three
						// octal digits are used, e.g. escape+101 gives 65 ('A'), and escape+7x
						// gives 7 with 'x' left for the outer loop.
						off--;
						value = 0;
						for (int i = 0; i < 3 && off < limit; i++) {
							c = lineRead.lineBuf[off++];
							switch (c) {
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
								value = (value << 3) + c - '0';
								break;
							default:
								off--;// 状态还原
								break;
							}
						}
						cacheField = addACharToBuff(result, cacheField, (char) value, strBuilder, true);
						continue;
					case 't':
						c = '\t';
						break;
					case 'r':
						c = '\r';
						break;
					case 'n':
						c = '\n';
						break;
					case 'f':
						c = '\f';
						break;
					case 'b':
						c = '\b';
						break;
					}
					// 其他转义字符去掉转义符，按原字符处理
					cacheField = addACharToBuff(result, cacheField, c, strBuilder, true);
				} else {
					cacheField = addACharToBuff(result, cacheField, c, strBuilder, false);
				}
			}
			// A line with any text or separator always gets its final field added, empty or not;
			// only a line with no chars returns the empty list.
			if (!result.isEmpty() || strBuilder.length() != 0) {// 至少识别出了一个字段
				if (emptyAsNull) {// 空的时候使用null填充
					if (strBuilder.length() == 0) {// 注意！比如 "ss,", 此时的strBuilder长度是0,但实际上它有 2 个字段,应该是 ss
													// 和 null
						result.add(null);
					} else {
						result.add(strBuilder.toString());
					}
				} else {
					result.add(strBuilder.toString());
				}
				return result;
			} else {// 空行，由hasNext按ignoreEmpty跳过
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the logical line with escaped separators already joined but no field splitting or
	 * escape decoding.
	 */
	public String readLine() throws IOException {
		int num = lineRead.readLine();
		if (num <= -1) {
			return null;
		}
		return new String(lineRead.lineBuf, 0, num);
	}

	private ArrayList<String> aLine;

	/**
	 * Each call loads a new row, so two calls without next in between skip a row.
	 */
	public boolean hasNext() throws IOException {
		do {
			aLine = loadLine0();
		} while (aLine != null && ignoreEmpty && aLine.isEmpty());
		return aLine != null;
	}

	/**
	 * Returns only the row cached by hasNext, without advancing; before the first hasNext it is
	 * null.
	 */
	public ArrayList<String> next() throws IOException {
		return aLine;
	}

	@Override
	public void close() throws IOException {
		try (LineReader lineReader = this.lineRead;) {

		}
	}
}
