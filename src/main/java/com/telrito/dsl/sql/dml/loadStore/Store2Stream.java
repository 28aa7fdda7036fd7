/*
 * Writes rows of string fields as delimited text that LoadFromStream can read back. store joins
 * fields with the field separator, storeln adds the line separator, and every data char goes
 * through LineWrite.write0, which escapes the escape char, control chars, the field char and the
 * line char, so separators appear raw only between fields and rows. LineWrite buffers output in an
 * 8192-char array and hands it to the wrapped Writer when full or on flush or close, so the last
 * chars reach the stream only after one of those.
 */
package com.telrito.dsl.sql.dml.loadStore;

import com.telrito.dsl.sql.support.StringTools;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;

/**
 * 行数据写出流
 */
public class Store2Stream implements AutoCloseable {
	/**
	 * 字段分隔符
	 */
	private final char fields;
	/**
	 * Set only by the multi-separator constructors, to the given string or "," when that is null
	 * or empty; newField then writes the whole string.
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
	private final LineWrite bw;
	/**
	 * When true, chars above '~' are written as escape+u and four hex digits; the OutputStream
	 * constructors default to false, the Writer constructor without the flag to true.
	 */
	private final boolean escapeUnicode;

	public Store2Stream(OutputStream out, Character fields, Character escaped, Character lines, String encondig,
			boolean escapeUnicode) throws IOException {
		this.fields = fields == null ? LoadConst.DEFAULT_FIELDS : fields;
		this.escaped = escaped == null ? LoadConst.DEFAULT_ESCAPED : escaped;
		this.lines = lines == null ? LoadConst.DEFAULT_LINES : lines;
		// A null encoding falls back to UTF-8; an unknown name makes OutputStreamWriter throw
		// UnsupportedEncodingException.
		if (encondig == null) {
			encondig = "utf-8";// 默认编码
		}
		bw = new LineWrite(new OutputStreamWriter(out, encondig));
		this.escapeUnicode = escapeUnicode;
	}

	public Store2Stream(OutputStream out) throws IOException {
		this(out, (Character) null, (Character) null, (Character) null);
	}

	public Store2Stream(OutputStream out, Character fields, Character escaped, Character lines, String encondig)
			throws IOException {
		this(out, fields, escaped, lines, encondig, false);
	}

	public Store2Stream(OutputStream out, Character fields, Character escaped, Character lines) throws IOException {
		this(out, fields, escaped, lines, "utf-8", false);
	}

	public Store2Stream(Writer write, Character fields, Character escaped, Character lines, boolean escapeUnicode)
			throws IOException {
		this.fields = fields == null ? LoadConst.DEFAULT_FIELDS : fields;
		this.escaped = escaped == null ? LoadConst.DEFAULT_ESCAPED : escaped;
		this.lines = lines == null ? LoadConst.DEFAULT_LINES : lines;
		this.bw = new LineWrite(write);
		this.escapeUnicode = escapeUnicode;
	}

	public Store2Stream(Writer write, Character fields, Character escaped, Character lines) throws IOException {
		this(write, fields, escaped, lines, true);// 默认开启unicode转义
	}

	public Store2Stream(OutputStream out, String multiFields, Character escaped, Character lines, String encondig,
			boolean escapeUnicode) throws IOException {
		this.multiFields = multiFields == null || multiFields.length() == 0 ? String.valueOf(LoadConst.DEFAULT_FIELDS)
				: multiFields;
		// Unlike the loader, a one-char string is still kept in multiFields; newField writes the
		// same single char either way.
		this.fields = this.multiFields.charAt(0);
		this.escaped = escaped == null ? LoadConst.DEFAULT_ESCAPED : escaped;
		this.lines = lines == null ? LoadConst.DEFAULT_LINES : lines;
		if (encondig == null) {
			encondig = "utf-8";// 默认编码
		}
		bw = new LineWrite(new OutputStreamWriter(out, encondig));
		this.escapeUnicode = escapeUnicode;
	}

	public Store2Stream(OutputStream out, String multiFields, Character escaped, Character lines, String encondig)
			throws IOException {
		this(out, multiFields, escaped, lines, encondig, false);
	}

	public Store2Stream(OutputStream out, String multiFields, Character escaped, Character lines) throws IOException {
		this(out, multiFields, escaped, lines, "utf-8", false);
	}

	/**
	 * Data chars always pass through write0 escaping, separators in the data included. newLine,
	 * newField and newEscape write raw chars.
	 */
	public class LineWrite extends Writer {
		private static final int defaultCharBufferSize = 8192;
		private Writer out;
		private char[] cb;
		/**
		 * nextChar is the next free slot in cb and nChars its capacity, so nextChar == nChars
		 * means the buffer is full.
		 */
		private int nChars, nextChar;

		public LineWrite(Writer out) {
			this(out, defaultCharBufferSize);
		}

		public LineWrite(Writer out, int sz) {
			// super(out) makes the wrapped writer the lock object that every synchronized block
			// here uses.
			super(out);
			if (sz <= 0)
				throw new IllegalArgumentException("Buffer size <= 0");
			this.out = out;
			cb = new char[sz];
			nChars = sz;
			nextChar = 0;
		}

		/**
		 * Checks to make sure that the stream has not been closed
		 */
		private void ensureOpen() throws IOException {
			if (out == null)
				throw new IOException("Stream closed");
		}

		/**
		 * Closes the stream, flushing it first. Once a stream has been closed, further
		 * write() or flush() invocations will cause an IOException to be thrown. Closing
		 * a previously closed stream has no effect.
		 *
		 * @exception IOException If an I/O error occurs
		 *                        对已关闭的流重复关闭是空操作
		 */
		@Override
		public void close() throws IOException {
			synchronized (lock) {
				if (out == null)
					return;
				// The wrapped writer is closed after the final buffer flush, and out and cb are
				// cleared even if that flush throws.
				try (Writer w = out) {
					flushBuffer();
				} finally {
					out = null;
					cb = null;
				}
			}
		}

		/**
		 * Flushes the output buffer to the underlying stream.
		 *
		 * @throws IOException If an I/O error occurs
		 */
		void flushBuffer() throws IOException {
			synchronized (lock) {
				ensureOpen();
				if (nextChar == 0)
					return;
				out.write(cb, 0, nextChar);// 都只是操作自身的缓冲
				nextChar = 0;
			}
		}

		/**
		 * Flushes the stream.
		 */
		@Override
		public void flush() throws IOException {
			synchronized (lock) {
				flushBuffer();
				out.flush();// 沿着输出流链逐级刷新
			}
		}

		public void newLine() throws IOException {
			writeChar(lines);
		}

		public void newField() throws IOException {
			// 在多字段分割符有效情况下采用多字段分隔符否则采用fields分隔符
			if (multiFields != null) {
				writeString0(multiFields);
			} else {
				writeChar(fields);
			}
		}

		public void newEscape() throws IOException {
			writeChar(escaped);
		}

		@Override
		public void write(int c) throws IOException {
			synchronized (lock) {
				ensureOpen();
				write0((char) c);
			}
		}

		private void writeChar(char c) throws IOException {
			if (this.nextChar >= this.nChars)
				this.flushBuffer();// 只要到了写单个字符这里，就有可能需要flush
			this.cb[this.nextChar++] = c;
		}

		private void writeString0(String s) throws IOException {
			writeString0(s, 0, s.length());
		}

		/**
		 * Copies in pieces that fit the free buffer space, flushing each time it fills, so strings
		 * longer than the buffer fit.
		 */
		private void writeString0(String s, int off, int len) throws IOException {
			int b = off, t = off + len;
			while (b < t) {
				int d = Math.min(this.nChars - this.nextChar, t - b);
				s.getChars(b, b + d, this.cb, this.nextChar);
				b += d;
				this.nextChar += d;
				if (this.nextChar >= this.nChars)
					this.flushBuffer();
			}
		}

		/**
		 * Escapes one data char. With the defaults, a backslash becomes two backslashes, a tab
		 * becomes backslash+t and a comma becomes backslash+comma; the loader decodes each back as
		 * an escaped char that never splits fields.
		 */
		private void write0(char aChar) throws IOException {
			if (aChar == escaped) {
				this.newEscape();
				this.newEscape();
				return;
			}
			switch (aChar) {
			case '\t': // Tab
				this.newEscape();
				this.writeChar('t');
				break;
			case '\n':
				this.newEscape();
				this.writeChar('n');
				break;
			case '\r':
				this.newEscape();
				this.writeChar('r');
				break;
			case '\f':
				this.newEscape();
				this.writeChar('f');
				break;
			case '\b':
				this.newEscape();
				this.writeChar('b');
				break;
			default:
				// A field separator in the data (the first char of a multi-char one) is written
				// behind the escape char, so the loader keeps it as text. A line separator other
				// than the control chars above is written as escape+uxxxx: an escaped line char
				// would join lines when read back.
				if (aChar == fields && aChar >= 32 && aChar != lines) {
					this.newEscape();
					this.writeChar(aChar);
				} else if (aChar == lines && aChar >= 32) {
					StringBuilder outBuffer = new StringBuilder().append(escaped).append('u');
					outBuffer.append(StringTools.toHex((aChar >> 12) & 0xF));
					outBuffer.append(StringTools.toHex((aChar >> 8) & 0xF));
					outBuffer.append(StringTools.toHex((aChar >> 4) & 0xF));
					outBuffer.append(StringTools.toHex(aChar & 0xF));
					this.writeString0(outBuffer.toString());
				} else if (aChar < 32) {
					StringBuilder outBuffer = new StringBuilder();
					outBuffer.append(escaped);
					outBuffer.append(StringTools.toHex((aChar >> 6) & 7));
					outBuffer.append(StringTools.toHex((aChar >> 3) & 7));
					outBuffer.append(StringTools.toHex(aChar & 7));
					this.writeString0(outBuffer.toString());
				} else {
					// 非ASCII字符按 转义符+uxxxx 的形式写出
					if (escapeUnicode && aChar > '~') {
						StringBuilder outBuffer = new StringBuilder().append(escaped).append('u');
						outBuffer.append(StringTools.toHex((aChar >> 12) & 0xF));
						outBuffer.append(StringTools.toHex((aChar >> 8) & 0xF));
						outBuffer.append(StringTools.toHex((aChar >> 4) & 0xF));
						outBuffer.append(StringTools.toHex(aChar & 0xF));
						this.writeString0(outBuffer.toString());
					} else {
						this.writeChar(aChar);
					}
				}
			}
		}

		/**
		 * Copies at most one buffer's worth into ss and passes it to write(char[]) for escaping;
		 * escaping may expand a chunk, which writeChar handles by flushing.
		 */
		@Override
		public void write(String s, int off, int len) throws IOException {
			int b = off, t = off + len;
			char[] ss = new char[Math.min(cb.length, len)];// 缓存字符串用于调用内部更加快速的write(char[])方法
			synchronized (lock) {
				ensureOpen();
				while (b < t) {// 必须使用循环才能完成大字符串写出，可能1次写出需要多次目标容器写出
					if (this.nextChar >= this.nChars)
						this.flushBuffer();
					int d = Math.min(this.nChars - this.nextChar, t - b);
					s.getChars(b, b + d, ss, 0);
					write(ss, 0, d);
					b += d;
				}
			}
		}

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			if ((off < 0) || (off > cbuf.length) || (len < 0) || ((off + len) > cbuf.length) || ((off + len) < 0)) {
				throw new IndexOutOfBoundsException();
			} else if (len == 0) {
				return;
			}
			synchronized (lock) {
				ensureOpen();
				for (int i = off; i < off + len; i++) {
					write0(cbuf[i]);
				}
			}
		}
	}

	@Override
	public void close() throws IOException {
		bw.close();
	}

	public void flush() throws IOException {
		bw.flush();
	}

	/**
	 * Writes one row in the collection's iteration order; a null or empty collection writes
	 * nothing, not even a line separator.
	 */
	public void store(Collection<String> inData) throws IOException {
		if (inData != null && !inData.isEmpty()) {
			storeln(inData.toArray(new String[inData.size()]));
		}
	}

	/**
	 * The string goes through write0, so any separator in it is escaped and the loader reads the
	 * line as one field; only the trailing line separator is raw.
	 */
	public void writeALine(String inDatas) throws IOException {
		bw.write(inDatas);
		bw.newLine();// 换行
	}

	/**
	 * A null entry writes nothing between its separators, so it reads back like an empty string,
	 * and with emptyAsNull both come back as null. No line separator is written, so a following
	 * store continues the row with no separator before its first field.
	 */
	public void store(String... inDatas) throws IOException {// 多列
		for (int i = 0; i < inDatas.length; i++) {
			if (i > 0) {// 非首列默认首位都插入字段分隔符
				bw.newField();
			}
			if (inDatas[i] != null) {
				bw.write(inDatas[i]);
			}
		}
	}

	/**
	 * Writes one complete row: the fields, then the raw line separator.
	 */
	public void storeln(String... inDatas) throws IOException {// 多列
		store(inDatas);
		bw.newLine();// 换行
	}
}
