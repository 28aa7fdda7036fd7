/*
 * Keeps a registry of coders keyed by upper-cased name and picks one by file extension, by name,
 * or by peeking at a stream's first bytes. The static block registers every SysCoder except COPY.
 * COPY is instead returned when nothing matches and supportDirect is true. Scans copy the map
 * under its lock and then iterate the copy, so registration from other threads does not disturb a
 * scan in progress.
 */
package com.telrito.common.compress;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

/**
 * 压缩工厂
 */
public abstract class CoderFactory {

	/**
	 * Insertion order is the search order for detection and extension lookup. Re-adding a name
	 * replaces its coder but keeps its first position.
	 */
	static LinkedHashMap<String, Coder> map = new LinkedHashMap<String, Coder>();
	static {
		addCoders(SysCoder.BZIP2, SysCoder.DEFLATE, SysCoder.DEFLATE64, SysCoder.GZIP, SysCoder.LZ4,
				SysCoder.LZMA, SysCoder.SNAPPY_FRAMED, SysCoder.SNAPPY_RAW, SysCoder.XZ);
	}

	/** 添加多个压缩 */
	public static void addCoders(Coder... coder) {
		for (Coder c : coder) {
			addCoder(c);
		}
	}

	/** 添加压缩 */
	public static void addCoder(Coder coder) {
		// Keys are upper-cased, so registering a name again in any case replaces the earlier
		// coder.
		String name = coder.name().toUpperCase();
		synchronized (map) {
			map.put(name, coder);
		}
	}

	/** 判断文件后缀 */
	public static Coder detectExtension(String extension) {
		return detectExtension(extension, true);
	}

	/** 判断文件后缀 */
	public static Coder detectExtension(String extension, boolean supportDirect) {

		LinkedHashMap<String, Coder> map1 = null;
		synchronized (map) {
			map1 = new LinkedHashMap<String, Coder>(map);
		}
		// The first coder in registration order wins, so data yields DEFLATE rather than
		// DEFLATE64, and snappy yields SNAPPY_FRAMED rather than SNAPPY_RAW.
		for (Coder c : map1.values()) {
			if (c.getExtension().equalsIgnoreCase(extension)) {
				return c;
			}
		}
		return supportDirect ? SysCoder.COPY : null;
	}

	/** 判断输入流的压缩类型 */
	public static Coder detect(InputStream in) throws CompressorException {

		return detect(in, true);
	}

	/** 判断输入压缩类型 */
	public static Coder detectInputCoder(InputStream in, Coder coder) throws CompressorException {

		return coder == null ? detect(in) : coder;
	}

	/** 包装为解压输入流 */
	public static CompressorInputStream wrapInputStream(InputStream in, Coder coder)
			throws CompressorException, IOException {

		// With no coder given, detection peeks and then resets the stream, so the decoder still
		// sees the leading signature bytes.
		return detectInputCoder(in, coder).createCompressorInputStream(in);

	}

	/** 包装为解压输入流 */
	public static CompressorInputStream wrapInputStream(InputStream in) throws CompressorException, IOException {

		return detect(in).createCompressorInputStream(in);

	}

	/** 判断输入流的压缩类型 */
	public static Coder detect(InputStream in, boolean supportDirect) throws CompressorException {

		if (in == null) {
			throw new IllegalArgumentException("Stream must not be null.");
		}

		// Detection must rewind after peeking, so a stream without mark support, such as a plain
		// FileInputStream, is rejected; a BufferedInputStream around it passes.
		if (!in.markSupported()) {
			throw new IllegalArgumentException("Mark is not supported.");
		}
		// Up to 12 bytes are peeked. A shorter stream gives a smaller count, which each match
		// receives as the length.
		byte[] signature = new byte[12];
		in.mark(signature.length);
		int signatureLength = -1;
		try {
			signatureLength = IOUtils.readFully(in, signature);
			in.reset();
		} catch (IOException e) {
			throw new CompressorException("IOException while reading signature.", e);
		}
		LinkedHashMap<String, Coder> map1 = null;
		synchronized (map) {
			map1 = new LinkedHashMap<String, Coder>(map);
		}

		// Matchers are tried in registration order. DEFLATE64 and SNAPPY_RAW share checks with
		// DEFLATE and SNAPPY_FRAMED, which are registered before them, so those earlier coders are
		// returned.
		for (Coder c : map1.values()) {
			if (c.match(signature, signatureLength)) {
				return c;
			}
		}
		return supportDirect ? SysCoder.COPY : null;
	}

	/**
	 * Looks a coder up by name, ignoring case; a null or unregistered name gives null.
	 */
	public static Coder acceptExtends(String name) {
		synchronized (map) {
			return map.get(name == null ? null : name.toUpperCase());
		}
	}
}
