/*
 * Writes files from disk into one new ZIP or JAR archive, each under a chosen entry name. The four
 * public wrappers fix the format and, in their shorter forms, the best-compression level. All of
 * them end in compressFiles, which deletes any existing target, copies every source in 8 KB chunks
 * and closes the archive. Map keys are source paths and values are entry names, and entries are
 * written in the map's iteration order.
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
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <p>
 * Zip/jar compress helper
 * </p>
 */
public class CompressUtil
{
	/**
	 * Format codes accepted by compressFiles as iType.
	 */
	public static final int ZIP = 0;
	public static final int JAR = 1;
	/**
	 * Uses Deflater.BEST_COMPRESSION; compressFiles describes the map layout.
	 */
	public static void compressZipFiles(String fileNameJar,Map<String,String> fileSet)  throws IOException, InterruptedException{
		compressZipFiles(fileNameJar,fileSet,Deflater.BEST_COMPRESSION);
	}
	
	public static void compressZipFiles(String fileNameJar,Map<String,String> fileSet,int compresionvalue) throws IOException, InterruptedException{
		compressFiles(fileNameJar,fileSet,compresionvalue,ZIP);
	}
	
	public static void compressJarFiles(String fileNameJar,Map<String,String> fileSet)  throws IOException, InterruptedException{
		compressJarFiles(fileNameJar,fileSet,Deflater.BEST_COMPRESSION);
	}
	
	public static void compressJarFiles(String fileNameJar,Map<String,String> fileSet,int compresionvalue) throws IOException, InterruptedException{
		compressFiles(fileNameJar,fileSet,compresionvalue,JAR);
	}
	
	/**
	 * Compress files (java.util.jar.JarOutputStream is for JAR,java.util.zip.ZipOutputStream is
	 * for zip)
	 * 
	 * @param fileNameJar
	 *            : target archive file name
	 * @param fileSet
	 *            : source file name mapped to entry name
	 * @param compresionvalue
	 *            : compression level
	 * @param iType
	 *            : ZIP or JAR, anything else is treated as JAR
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	public static void compressFiles(String fileNameJar, Map<String,String> fileSet,
			int compresionvalue,int iType) throws IOException, InterruptedException
	{
		// Trimmed before both the delete and the open, so surrounding spaces never reach the file
		// system.
		fileNameJar=fileNameJar.trim();
		InputStream fis = null;
		BufferedOutputStream fos = null;
		ZipOutputStream zos = null;
		
		File file=new File(fileNameJar);
			
		try
		{
			byte[] buffer = new byte[8192];
			int lenToWrite =0;
			// Only an existing plain file is removed; a directory at that path is left in place,
			// and opening it then fails.
			if(file.exists()&&file.isFile()){
				file.delete();
			}
			fos = new BufferedOutputStream(new FileOutputStream(fileNameJar));
			
			switch(iType){
				case ZIP:
					zos = new ZipOutputStream(fos);
					break;
				case JAR:
					zos = new JarOutputStream(fos);
					break;
				// Unknown codes fall back to JAR, and iType is reset so that entries are created
				// as JarEntry to match.
				default:
					zos = new JarOutputStream(fos);
					iType=JAR;
					break;
			}
			// setLevel rejects levels outside Deflater's range of -1 to 9 with
			// IllegalArgumentException.
			zos.setLevel(compresionvalue);
			Iterator<String> it=fileSet.keySet().iterator();
			int runtTimes=0;
			while(it.hasNext()){
				// Pauses 1 ms on every 21st entry: the counter reaches 21, sleeps and restarts at
				// 0. An interrupt ends the run with InterruptedException.
				if((++runtTimes)>20){
					Thread.sleep(1);//take thread a rest
					runtTimes=0;
				}
				String fileName=it.next();
				fis = new BufferedInputStream(new FileInputStream(fileName));
				String fileEntryName = fileSet.get(fileName);
				ZipEntry ze = iType==JAR?(new JarEntry(fileEntryName)):(new ZipEntry(fileEntryName));
				// Repeating an entry name within the map makes putNextEntry throw ZipException.
				zos.putNextEntry(ze);
				while ((lenToWrite = fis.read(buffer)) != -1) {
					zos.write(buffer, 0, lenToWrite);
				}
				fis.close();
				// Nulling after close keeps the finally block from closing the stream a second
				// time.
				fis = null;
			}
			// Closing finishes the last entry and closes the file stream beneath it; nulling it
			// marks success for the finally block.
			zos.close();
			zos = null;
			
		}
		finally
		{
			try
			{
				if(fis!=null)
					fis.close();
				if (zos != null)
				{
					// Reached only after an earlier failure; any exception while closing is discarded.
					zos.closeEntry();
					zos.close();
				}
			}
			catch (Exception exp)
			{
			}
		}
	}
	/**
	 * Sample run that zips two local files under new entry names and only prints any failure.
	 */
	public static void main(String[] args)
	{
		HashMap<String,String> fileSet=new HashMap<String,String>();
		fileSet.put("C:\\j2sdk1.4.2_06\\docs\\api\\constant-values.html","docs/api/apiconstant-values.html");
		fileSet.put("C:\\j2sdk1.4.2_06\\docs\\api\\overview-tree.html","docs/api/overview-tree.html");
		
		try
		{
			CompressUtil.compressZipFiles("C:\\test.zip",fileSet);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
