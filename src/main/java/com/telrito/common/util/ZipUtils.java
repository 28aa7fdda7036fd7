/*
 * Compresses and decompresses byte arrays in memory with GZIP, and zips or unzips files on disk
 * with Apache Ant's Zip task and ZipFile. zip(String, String, String) configures an Ant Project,
 * FileSet and Zip task. zipByte runs that zip into a temporary location and reads the archive back
 * as bytes. unzip(String, String) decodes entry names as GBK, rejects entries that resolve outside
 * the destination, and passes each remaining entry to unzipFile.
 */
package com.telrito.common.util;

import com.telrito.ms.tool.CmnUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ms.cmn.util.TempFile;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipUtils {

	/**
	 * The charset passed to ZipFile for decoding entry names.
	 */
	public static final String GBK = "GBK";

	/**
	 * Empty input, as judged by CmnUtil.isObjectEmpty, returns null; otherwise the result is one
	 * complete GZIP stream.
	 */
	public static byte[] zip(byte[] bytes) throws IOException {
		if (CmnUtil.isObjectEmpty(bytes)) {
			return null;
		}

		//创建一个字节数组输出流
		try (ByteArrayOutputStream out = new ByteArrayOutputStream();) {
			//使用默认缓冲区大小创建新的GZIP输出流
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			//将字节写入此输出流
			gzip.write(bytes);
			// Closing writes the GZIP trailer, so it must come before toByteArray or the data
			// would be cut short.
			gzip.close();
			//创建新的字节数组
			return out.toByteArray();
		}

	}

	/**
	 * 解压缩
	 */
	public static byte[] unzip(byte[] bytes) throws IOException {
		// Null or empty input returns null, matching what zip returns for empty input.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		//创建一个新的输出流
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			//使用默认缓冲区大小创建新的输入流

			try (GZIPInputStream ungzip = new GZIPInputStream(in)) {
				// Input that is not GZIP makes the GZIPInputStream constructor throw a
				// ZipException before this loop runs.
				byte[] buffer = new byte[256];
				int n;
				//将未压缩数据读入字节数组
				while ((n = ungzip.read(buffer)) >= 0) {
					//将指定数组中写入N个字节到ByteArrayOutputStream
					out.write(buffer, 0, n);
				}
	
			}
			return out.toByteArray();
		}

	}

	/**
	 * Zips srcPath to temp.zip under the TempFile's path and returns the archive's bytes;
	 * try-with-resources closes the TempFile after the read.
	 */
	public static byte[] zipByte(String srcPath, String encoding) throws Exception {
		try (TempFile tmp = new TempFile("zip_byte_temp_file");) {
			File dst = new File(tmp.getAbsolutePath(), "temp.zip");
			zip(srcPath, dst.getAbsolutePath(), encoding);
			return ToolUtilities.readFile(dst.getAbsolutePath());
		}

	}

	/**
	 * 压缩
	 * 
	 * @param srcPath 要压缩的源目录或文件
	 * @param destPath 压缩文件名（全路径）
	 * @param encoding
	 *            压缩后的文件名编码
	 * @return 压缩文件名
	 */
	public static String zip(String srcPath, String destPath, String encoding)
 {
		// 检查要压缩的源目录或文件
		File srcdir = new File(srcPath);
		// A missing source throws an unchecked RuntimeException, not an IOException.
		if (!srcdir.exists())
			throw new RuntimeException(srcPath + " not exists!");
		// 压缩到目标文件
		if (destPath == null || destPath.trim().length() == 0) {
			// For example, "/data/logs" is zipped to "/data/logs.zip".
			destPath = srcdir.getAbsolutePath() + ".zip";
		}
		Project prj = new Project();
		Zip zip = new Zip();
		zip.setProject(prj);
		zip.setDestFile(new File(destPath));
		FileSet fileSet = new FileSet();
		fileSet.setProject(prj);
		// A directory is zipped as its whole tree relative to itself; for a single file, the
		// FileSet includes only that file.
		if (srcdir.isDirectory()) {
			fileSet.setDir(srcdir);
		} else {
			fileSet.setFile(srcdir);
		}
		if (encoding != null) {
			zip.setEncoding(encoding);
		}
		// 设置需要压缩的目录或文件
		zip.addFileset(fileSet);
		// Runs synchronously; Ant reports failures as an unchecked BuildException.
		zip.execute();

		return destPath;
	}

	/**
	 * 解压缩文件
	 * 
	 * @param unZipFileName
	 *            需解压缩的文件名
	 * @param destFileName
	 *            生成的文件名/目录
	 * @return 目标文件名/目录
	 */
	@SuppressWarnings("unchecked")
	public static String unzip(String unZipFileName, String destFileName) throws Exception {
		File unzipFile = new File(unZipFileName);// 需解压缩的文件
		if (destFileName == null || destFileName.trim().length() == 0) {
			// 默认保存路径为zip文件路径（去除扩展名）
			destFileName = unzipFile.getName();
			// The name is cut at the first dot in the archive's folder, so "/tmp/a.b.zip" extracts
			// to "/tmp/a". A name without a dot stays a bare name, relative to the working
			// directory.
			int pos = destFileName.indexOf(".");
			if (pos > -1) {
				destFileName = unzipFile.getParent() + File.separator + destFileName.substring(0, pos);
			}
		}

		ZipFile zipFile = null;
		try {
			// ZIP中文识别乱码的简单方法
			zipFile = new ZipFile(unzipFile, GBK);
			// An entry passes only if its canonical path plus a separator starts with this prefix,
			// so "../x" fails while the destination itself passes.
			String destDirPath = new File(destFileName).getCanonicalPath();
			if (!destDirPath.endsWith(File.separator))
				destDirPath += File.separator;
			for (Enumeration<ZipEntry> entries = zipFile.getEntries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File destFile = new File(destFileName, entry.getName());
				if (!(destFile.getCanonicalPath() + File.separator).startsWith(destDirPath))
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				unzipFile(destFile, zipFile, entry);
			}
		} catch (Throwable err) {
			// Every Throwable, including the IOException for an escaping entry, is wrapped with
			// the archive name and its size.
			throw new IOException("Unzip file exception : " + unzipFile + "("
					+ ToolUtilities.fileSize2String(unzipFile.length()), err);
		} finally {
			// 忽略关闭时的异常
			try {
				// Close errors are ignored, including when opening failed and zipFile is still
				// null.
				zipFile.close();
			} catch (Exception err) {
			}
		}

		return destFileName;
	}

	/**
	 * 解压缩文件
	 * 
	 * @param destFile
	 *            生成的目标文件
	 * @param zipFile
	 *            需解压缩的zip文件
	 * @param entry
	 *            zip文件实体
	 */
	private static void unzipFile(File destFile, ZipFile zipFile, ZipEntry entry) throws Exception {
		// A directory entry only gets mkdirs. A file entry creates any missing parents and then
		// overwrites destFile; the output stream is closed before the input in the finally.
		InputStream inputStream = null;
		FileOutputStream fileOut = null;

		if (entry.isDirectory()) {
			destFile.mkdirs();
		} else {
			File parent = destFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			try {
				inputStream = zipFile.getInputStream(entry);
				fileOut = new FileOutputStream(destFile);
				byte[] buf = new byte[10240];
				int offset = -1;
				while ((offset = inputStream.read(buf)) != -1) {
					fileOut.write(buf, 0, offset);
				}
			} finally {
				ToolUtilities.close(fileOut);
				ToolUtilities.close(inputStream);
			}
		}
	}

	/**
	 * Runs a GZIP round trip on a string and prints it, then extracts a sample archive to its
	 * default folder.
	 */
	public static void main(String[] args) throws Exception {
		String baseDir = "C:/Documents and Settings/Administrator/桌面/";

		byte[] bt = zip(baseDir.getBytes("UTF-8"));

		String ss = new String(unzip(bt), "UTF-8");

		System.out.println(ss);
		
		String s="啊啊";
		unzip(baseDir+s+".zip",null);
	}
}
