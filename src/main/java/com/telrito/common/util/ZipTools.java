/*
 * Builds ZIP or JAR archives from files or directory trees, and extracts ZIP or JAR archives into
 * a directory. compressFiles takes an explicit map from source paths to entry names.
 * compressDirFiles walks a tree through the recursive compressZipStream. Both write each entry
 * with compressFile. decompressFiles checks every entry name with isInsideDir and creates target
 * paths with createFile before copying bytes. The instance flag bSilent controls console logging
 * on both paths, and both copy loops pause briefly after every 501 buffer writes.
 */
package com.telrito.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipTools {

	/**
	 * Selects the output format in compressFiles and compressDirFiles; any value other than ZIP is
	 * treated as JAR.
	 */
	public static final int	ZIP	= 0;
	public static final int	JAR	= 1;

	/**
	 * While false, compressFile and decompressFiles print each file name to standard output; it
	 * starts false.
	 */
	boolean bSilent = false;

	public boolean isSilent() {
		return bSilent;
	}

	public void setSilent(boolean silent) {
		bSilent = silent;
	}

	/**
	 * Writes one entry named fileEntryName holding the bytes of strFileName into zos. The caller
	 * owns zos and closes it. fileEntryName must be non-null, since it is rewritten before the
	 * blank check.
	 */
	private void compressFile(ZipOutputStream zos, String strFileName, String fileEntryName) throws IOException, InterruptedException {
		if (!bSilent)
			System.out.println("Compress File:" + strFileName + " to " + fileEntryName);

		// With a null stream only the log line above is produced.
		if (zos == null)
			return;

		InputStream fis = null;
		// The regex matches a single backslash, so "docs\api\x.html" becomes the entry name
		// "docs/api/x.html".
		fileEntryName = fileEntryName.replaceAll("\\\\", "/");
		byte[] buffer = new byte[32768];

		try {
			ZipEntry ze = null;
			// 创建压缩内容实体
			if (fileEntryName == null || fileEntryName.trim().length() == 0)
				throw new IOException("There is nothing in :" + strFileName);

			// 根据输出流类型创建Jar或Zip实体
			if (zos instanceof JarOutputStream)
				ze = new JarEntry(fileEntryName);
			else
				ze = new ZipEntry(fileEntryName);

			// The entry header is written before the directory check, so a directory source yields
			// an empty entry. The entry is not closed here; the next putNextEntry or the stream's
			// close finishes it.
			zos.putNextEntry(ze);
			// 压缩文件

			File fInput = new File(strFileName);

			// compressZipStream relies on this for empty directories, passing a name that ends in
			// a separator, which becomes '/'.
			if (fInput.isDirectory())
				return;

			int runtTimes = 0;

			fis = new BufferedInputStream(new FileInputStream(fInput));
			int lenToWrite;
			while ((lenToWrite = fis.read(buffer)) != -1) {
				zos.write(buffer, 0, lenToWrite);
				runtTimes++;
				// The pause comes on the 501st write, about 16 MB at 32768 bytes per read. If the
				// thread is interrupted, sleep throws InterruptedException to the caller.
				if (runtTimes > 500) {// 每写500次暂停一下
					Thread.sleep(0, 100);
					runtTimes = 0;
				}
			}
			// Nulling fis after a normal close makes the finally block skip a second close; an
			// error from this close propagates, while the finally swallows close errors that
			// follow an earlier exception.
			fis.close();
			fis = null;

		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception ex2) {
			}
		}
	}

	/**
	 * Recreates fileNameJar and writes one entry per fileMap key (a source path) under its mapped
	 * value (the entry name). Entry order follows the map's keySet. compresionvalue goes to
	 * setLevel, which accepts -1 to 9.
	 */
	public void compressFiles(String fileNameJar, Map<String, String> fileMap, int compresionvalue, int compressType) throws IOException, InterruptedException {
		fileNameJar = fileNameJar.trim();

		BufferedOutputStream fos = null;
		ZipOutputStream zos = null;

		File file = new File(fileNameJar);

		try {

			// 如果文件存在，则删除
			if (file.exists() && file.isFile())
				file.delete();

			// 创建一个文件输出流
			fos = new BufferedOutputStream(new FileOutputStream(fileNameJar));

			switch (compressType) {
			case ZIP:// 压缩成zip文件包格式
				zos = new ZipOutputStream(fos);
				break;
			default:// 压缩成jar文件格式
				zos = new JarOutputStream(fos);
				compressType = JAR;
			}

			// 设置压缩级别
			zos.setLevel(compresionvalue);

			// 对每个文件进行压缩

			Iterator<String> it = fileMap.keySet().iterator();

			while (it.hasNext()) {
				String fileName = it.next(); // 文件名称

				String fileEntryName = fileMap.get(fileName);

				compressFile(zos, fileName, fileEntryName);
			}
			// Closing finishes the archive, and nulling zos makes the finally skip cleanup. After
			// an exception, the finally closes the open entry and the stream and swallows their
			// errors, so the first exception propagates.
			zos.close();
			zos = null;
		} finally {
			try {
				if (zos != null) {
					zos.closeEntry();
				}
			} catch (Exception ez) {
			}
			try {
				if (zos != null)
					zos.close();
			} catch (Exception ez) {
			}
		}
	}

	/**
	 * These overloads fix the format as ZIP or JAR and default the level to
	 * Deflater.BEST_COMPRESSION, which is 9.
	 */
	public void compressZipFiles(String fileNameZip, Map<String, String> fileSet) throws IOException, InterruptedException {
		compressZipFiles(fileNameZip, fileSet, Deflater.BEST_COMPRESSION);
	}

	public void compressZipFiles(String fileNameZip, Map<String, String> fileSet, int compresionvalue) throws IOException, InterruptedException {
		compressFiles(fileNameZip, fileSet, compresionvalue, ZIP);
	}

	public void compressJarFiles(String fileNameJar, Map<String, String> fileSet) throws IOException, InterruptedException {
		compressJarFiles(fileNameJar, fileSet, Deflater.BEST_COMPRESSION);
	}

	public void compressJarFiles(String fileNameJar, Map<String, String> fileSet, int compresionvalue) throws IOException, InterruptedException {
		compressFiles(fileNameJar, fileSet, compresionvalue, JAR);
	}

	/**
	 压缩Zip文件目录
	 @param fileNameZip 生成的压缩文件名称
	 @param strEntryFile 被压缩的文件目录
	 @param strDestFile 压缩包内的目标目录
	 */
	public void compressDirZipFile(String fileNameZip, String strEntryFile, String strDestFile) throws IOException, InterruptedException {
		compressDirZipFile(fileNameZip, strEntryFile, strDestFile, Deflater.BEST_COMPRESSION);
	}

	/**
	 压缩Zip文件目录
	 @param fileNameZip 生成的压缩文件名称
	 @param strEntryFile 被压缩的文件目录
	 @param strDestFile 压缩包内的目标目录
	 */
	public void compressDirZipFile(String fileNameZip, String strEntryFile, String strDestFile, int compresionvalue) throws IOException, InterruptedException {
		compressDirFiles(fileNameZip, strEntryFile, strDestFile, compresionvalue, ZIP);
	}

	/**
	 压缩Jar文件目录
	 @param fileNameZip 生成的压缩文件名称
	 @param strEntryFile 被压缩的文件目录
	 @param strDestFile 压缩包内的目标目录
	 */
	public void compressDirJarFile(String fileNameZip, String strEntryFile, String strDestFile) throws IOException, InterruptedException {
		compressDirJarFile(fileNameZip, strEntryFile, strDestFile, Deflater.BEST_COMPRESSION);
	}

	/**
	 压缩Jar文件目录
	 @param fileNameZip 生成的压缩文件名称
	 @param strEntryFile 被压缩的文件目录
	 @param strDestFile 压缩包内的目标目录
	 */
	public void compressDirJarFile(String fileNameZip, String strEntryFile, String strDestFile, int compresionvalue) throws IOException, InterruptedException {
		compressDirFiles(fileNameZip, strEntryFile, strDestFile, compresionvalue, JAR);
	}

	/**
	 压缩文件目录
	 @param fileNameZip 生成的压缩文件名称
	 @param strEntryFile 被压缩的文件目录
	 @param strDestFile 压缩包内的目标目录,空字符串表示没有目录
	 */
	public void compressDirFiles(String fileNameZip, String strEntryFile, String strDestFile, int compresionvalue, int compressType) throws IOException, InterruptedException {
		// Uses the same archive setup and cleanup as compressFiles; the content comes from walking
		// strEntryFile, with strDestFile as the entry-name prefix.
		fileNameZip = fileNameZip.trim();

		BufferedOutputStream fos = null;
		ZipOutputStream zos = null;

		File file = new File(fileNameZip);

		try {

			// 如果文件存在，则删除
			if (file.exists() && file.isFile())
				file.delete();

			// 创建一个文件输出流
			fos = new BufferedOutputStream(new FileOutputStream(fileNameZip));

			switch (compressType) {
			case ZIP:// 压缩成zip文件包格式
				zos = new ZipOutputStream(fos);
				break;
			default:// 压缩成jar文件格式
				zos = new JarOutputStream(fos);
				compressType = JAR;
			}

			// 设置压缩级别
			zos.setLevel(compresionvalue);

			compressZipStream(zos, strEntryFile, strDestFile);
			zos.close();
			zos = null;
		} finally {
			try {
				if (zos != null) {
					zos.closeEntry();
				}
			} catch (Exception ez) {
			}
			try {
				if (zos != null)
					zos.close();
			} catch (Exception ez) {
			}
		}
	}

	/**
	 * Adds strEntryFile recursively. A directory recurses into each child with the child's name
	 * added to the prefix, an empty directory becomes one directory entry, and a regular file
	 * becomes one entry. A path that does not exist is skipped silently.
	 */
	private void compressZipStream(ZipOutputStream outputZIPStream, String strEntryFile, String strDestFile) throws IOException, InterruptedException {
		strDestFile = strDestFile.trim();
		// Turns '/' into the platform separator so the endsWith check below works; compressFile
		// later turns backslashes back into '/'.
		strDestFile = strDestFile.replaceAll("\\/", "\\" + File.separator);
		// On Windows "lib" becomes "lib\", while "" stays empty so top-level children get no
		// prefix.
		if (!strDestFile.endsWith(File.separator) && (strDestFile.length() != 0))
			strDestFile = strDestFile + File.separator;

		File fDirFile = new File(strEntryFile);
		if (!fDirFile.exists())
			return;

		if (fDirFile.isDirectory()) {
			// 取出循环目录下文件
			String[] FileList = fDirFile.list();

			// For an empty root directory with an empty prefix, the entry name is blank and
			// compressFile throws IOException.
			if (FileList.length == 0)// 如果此目录为空，则生成一个EntryStream空对象
			{
				compressFile(outputZIPStream, strEntryFile, strDestFile);
				return;
			}
			for (int i = 0; i < FileList.length; i++) {
				// Trace: with source "C:\src", prefix "" and child "a", the call is ("C:\src\a",
				// "a"). If a is a directory, the prefix becomes "a\", and its child b.txt arrives
				// as ("C:\src\a\b.txt", "a\b.txt").
				String currentDestDir = strDestFile + FileList[i];
				String currentSourceDir = strEntryFile + File.separator + FileList[i];
				compressZipStream(outputZIPStream, currentSourceDir, currentDestDir);
			}
		} else if (fDirFile.isFile()) {
			// The prefix arrives with a separator appended above, e.g. "a\b.txt\". File drops the
			// trailing separator, so getParent gives "a" and the entry becomes "a\b.txt". A
			// top-level "b.txt\" has a null parent and yields just "b.txt". When compressDirFiles
			// is given a file directly, the last segment of strDestFile is replaced by the file's
			// own name.
			File aa = new File(strDestFile);
			String bb = aa.getParent();
			if (bb == null)
				bb = "";
			else if (!bb.endsWith(File.separator))
				bb = bb + File.separator;

			compressFile(outputZIPStream, strEntryFile, (bb + fDirFile.getName()));
		}
	}

	//---------------解压文件---------------------------------------------------
	private static boolean isInsideDir(File baseDir, String entryName) throws IOException {
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		StringBuilder sb = new StringBuilder();
		StringTokenizer stok = new StringTokenizer(entryName.replace('/', File.separatorChar), File.separator);
		while (stok.hasMoreTokens()) {
			if (sb.length() > 0)
				sb.append(File.separator);
			sb.append(stok.nextToken().trim());
		}
		String raw = new File(baseDir, entryName).getCanonicalPath();
		String trimmed = new File(baseDir, sb.toString()).getCanonicalPath();
		return (raw + File.separator).startsWith(base) && (trimmed + File.separator).startsWith(base);
	}

	/**
	 * Creates strDir plus the folder part of sFileName and an empty file for the last segment if
	 * it is missing, then returns that file's path. With a null or empty name it only creates
	 * directories and returns null. strDir must be non-null. On Windows, "out" with "a/ b /c.txt"
	 * gives "out\a\b\c.txt".
	 */
	private synchronized String createFile(String strDir, String sFileName) throws IOException {
		if (strDir != null) {
			strDir = strDir.replaceAll("\\/", "\\" + File.separator);
		}

		if (sFileName != null) {
			sFileName = sFileName.replaceAll("\\/", "\\" + File.separator);
		}

		String sDir = "";

		strDir = strDir.trim();

		if (!strDir.endsWith(File.separator) && (strDir.length() != 0))
			strDir = strDir + File.separator;

		if (sFileName != null && sFileName.length() != 0) {
			// A leading separator is kept here because StringTokenizer drops the empty leading
			// token.
			if (sFileName.substring(0, 1).equals(File.separator)) {
				sDir = File.separator;
			}

			StringTokenizer stok = new StringTokenizer(sFileName, File.separator);
			int iTokens = stok.countTokens();

			// countTokens is read once before consuming tokens, so every token except the last
			// becomes a directory segment.
			for (int i = 0; i < iTokens - 1; i++) {
				String s = stok.nextToken().trim();
				sDir = sDir + s + File.separator;
			}
			sFileName = stok.nextToken().trim();
		}

		sDir = strDir + sDir;
		File fDir = new File(sDir);
		if (!fDir.exists()) {
			fDir.mkdirs();
		}

		if (sFileName != null && sFileName.length() != 0) {
			File fDataFile = new File(sDir, sFileName);
			if (!fDataFile.exists()) {
				fDataFile.createNewFile();
			}
			return sDir + sFileName;
		}
		return null;
	}

	/*
	 * 该方法对jar/zip文件中的entry依次解压缩，
	 * 并把内容写到目标目录下的对应文件中。
	 */
	public void decompressFiles(String fileNameJar, String desitionDir) throws IOException, InterruptedException {
		// 先准备一下目标
		createFile(desitionDir, null);

		// The format is chosen by the extension alone, compared in upper case under Locale.ROOT so
		// locale case rules cannot change the match.
		String strName = fileNameJar.toUpperCase(Locale.ROOT);

		ZipInputStream zis = null;

		// 为源文件创建一个stream
		BufferedInputStream fis = new BufferedInputStream(new FileInputStream(fileNameJar));

		if (strName.endsWith(".ZIP"))
			zis = new ZipInputStream(fis);
		else if (strName.endsWith(".JAR"))
			zis = new JarInputStream(fis);
		else {
			fis.close();
			throw new IOException("Only support ZIP/Jar now");
		}

		// 如果desitionDir没有以分隔符结尾，则给它手工添加一个
		if (!desitionDir.endsWith(File.separator)) {
			// strDir below is built by plain concatenation, so the trailing separator is required.
			desitionDir += File.separator;
		}

		try {
			ZipEntry aa = zis.getNextEntry();

			byte[] buffer = new byte[32 * 1024];

			// 对每一个zipEntry循环，读取内容并写到目标文件
			while (aa != null) {
				String fileName = aa.getName();
				if (!bSilent)
					System.out.println("DeCompress File:" + fileName);

				// Each entry name is checked before anything is created for it; an escaping name
				// aborts the whole extraction, and entries already written stay on disk.
				if (!isInsideDir(new File(desitionDir), fileName))
					throw new IOException("Entry is outside of the target dir: " + fileName);

				// 如果entry是一个目录
				String strDir;
				// A name ending in either slash is a directory entry: the slash is cut and
				// createFile only creates folders. For a file entry, the full name, including its
				// folders, is passed relative to desitionDir.
				if (fileName.endsWith("/") || fileName.endsWith("\\")) {
					strDir = desitionDir + fileName.substring(0, fileName.length() - 1);
					fileName = null;
				} else {
					strDir = desitionDir.trim();
					fileName = fileName.trim();

				}

				// createFile also creates the empty file, so zero-length entries still appear on
				// disk.
				String zipOutFile = createFile(strDir, fileName);

				// 读取内容，写到目标文件
				if (fileName != null && zipOutFile != null) {
					BufferedOutputStream fos = null;
					try {
						fos = new BufferedOutputStream(new FileOutputStream(zipOutFile));

						int runtTimes = 0;
						int lenToWrite;
						// read returns -1 at the end of the current entry, so this loop copies
						// exactly one entry before getNextEntry moves on.
						while ((lenToWrite = zis.read(buffer)) != -1) {
							fos.write(buffer, 0, lenToWrite);
							runtTimes++;
							if (runtTimes > 500) {// 每写500次暂停一下
								Thread.sleep(0, 100);
								runtTimes = 0;
							}
						}
						fos.close();
						fos = null;
					} finally {
						try {
							if (fos != null) {
								fos.close();
								fos = null;
							}
						} catch (Exception ex2) {
						}
					}
				}

				aa = zis.getNextEntry();
			}
		} finally {
			// Closing zis also closes the underlying FileInputStream.
			zis.close();
		}
	}

	/**
	 * Builds a sample map from source paths to entry names and times a decompressFiles run;
	 * exceptions are printed rather than rethrown.
	 */
	public static void main(String[] args) {
		HashMap<String, String> aa = new HashMap<String, String>();

		aa.put("C:\\jdk1.5.0_10\\docs\\api\\constant-values.html", "docs\\api\\apiconstant-values.html");
		aa.put("C:\\jdk1.5.0_10\\docs\\api\\overview-tree.html", "docs\\api\\overview-tree.html");
		aa.put("C:\\jdk1.5.0_10\\src.zip", "src.zip");

		ZipTools tools = new ZipTools();

		tools.setSilent(true);

		try {

			long beginTime = System.currentTimeMillis();

			beginTime = System.currentTimeMillis();
			System.out.println("Used Time(ms):" + (System.currentTimeMillis() - beginTime));

			beginTime = System.currentTimeMillis();
			tools.decompressFiles("D:\\test.zip", "d:\\tempTest");
			System.out.println("Used Time(ms):" + (System.currentTimeMillis() - beginTime));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
