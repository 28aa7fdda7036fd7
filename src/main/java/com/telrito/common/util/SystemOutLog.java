/*
 * Extends the file logger so that System.out, and optionally System.err, can be captured into it.
 * redirectSystemOut replaces each stream with a PrintStream over a pipe and starts a reader on the
 * other end. That reader polls the pipe and logs each line it reads through info for stdout or
 * through error for stderr.
 */
package com.telrito.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * <pre>
 * 本类是LOG的子类，不仅可以用来写log内容到文件，还可以被注册为
 * 系统的标准输出驱动
 * <code>
 * SystemOutLog lo = new SystemOutLog("lalala/testOutput.log");
 * lo._maxFileCount = 30 ;
 * try {
 *      lo.redirectSystemOut(true);
 * } catch (UnsupportedEncodingException exp) {
 *     exp.printStackTrace();
 * } catch (IOException exp) {
 *     exp.printStackTrace();
 * }
 * int iLine = 0 ;
 * while(true){
 *     System.out.println("Failed to load JavaDoc : JavaDoc/com/telrito/common/util/ToolUtilities.html : Line" + iLine++);
 *     ToolUtilities.sleep(1);
 *     System.err.println("BufferedReader br = new BufferedReader(new InputStreamReader(in));" + iLine);
 * }
 * </code>
 * </pre>
 */
public class SystemOutLog extends LogS {

	public SystemOutLog(String sFilePath) {
		super(sFilePath);
	}

	/**
	 * Time in milliseconds of the last line that got a timestamp; it starts at -1 so that the
	 * first line always gets one.
	 */
	volatile long _lastTime = -1;
	@Override
	protected String format(String sType, String sModule, String sLog) {
        StringBuffer sb=new StringBuffer("\n");
        long time = System.currentTimeMillis();
        // A timestamp is written only when more than 2 ms have passed since the last stamped line.
        // Lines at 1000, 1001 and 1005 ms get a stamp, none, and a stamp, because _lastTime only
        // moves when a stamp is written.
        if(time - _lastTime > 2){
        	_lastTime = time;
        	sb.append(ToolUtilities.time2String(time, true)).append(" ");
        }
        // Only TYPE_ERROR lines get the ERROR marker, and the module argument never appears in the
        // output.
        if(ToolUtilities.isStringEqual(TYPE_ERROR, sType))
            return sb.append(" ERROR : ").append(sLog).toString();
        else 
            return sb.append(sLog).toString();
	}
	
	/**
	 * 将标准输出重定向到本log
	 * 
	 * @param includeError 是否同时重定向System.err中输出的信息
	 * @throws IOException
	 */
	public void redirectSystemOut(boolean includeError) throws IOException {
        @SuppressWarnings("resource")
		PipedInputStream pi = new PipedInputStream();
        // Connecting the output end to pi means that anything printed to the new System.out lands
        // in pi's buffer. A writer blocks once that buffer is full, until the reader drains it.
        PipedOutputStream po = new PipedOutputStream(pi);
        System.setOut(new PrintStream(po));
        // The reader is passed as a method-name string, so renaming readOuput or readError won't
        // update these calls.
        ToolUtilities.asynCallFunction(this, "readOuput", pi);
        if(includeError){
        	@SuppressWarnings("resource")
			PipedInputStream  piErr;
            piErr = new PipedInputStream();
            PipedOutputStream poErr = new PipedOutputStream(piErr);
            System.setErr(new PrintStream(poErr));
            ToolUtilities.asynCallFunction(this, "readError", piErr);
        }
	}
	
    public void readOuput(PipedInputStream in) {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String sLine = "";
		while (true) {
			try {
				// Polls ready() rather than blocking in readLine, and sleeps when nothing is
				// buffered. Any failure is logged and the loop continues, so the method never
				// returns.
				if (br.ready()) {
					sLine = br.readLine();
					info("", sLine);
				} else {
					ToolUtilities.sleep(100);
				}
			} catch (Throwable exp) {
				error("LOG", ToolUtilities.getExceptionStatck(exp, true));
			}
		}
	}
    
    public void readError(PipedInputStream in) {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String sLine = "";
		while (true) {
			try {
				if (br.ready()) {
					sLine = br.readLine();
					error("", sLine);
				} else {
					ToolUtilities.sleep(100);
				}
			} catch (Throwable exp) {
				error("LOG", ToolUtilities.getExceptionStatck(exp, true));
			}
		}
	}
	
	
	public static void main(String[] args) {
		SystemOutLog lo = new SystemOutLog("lalala/testOutput.log");
		lo._maxFileCount = 30;
		try {
			lo.redirectSystemOut(true);
		} catch (UnsupportedEncodingException exp) {
			exp.printStackTrace();
		} catch (IOException exp) {
			exp.printStackTrace();
		}
		int iLine = 0 ;
		while(true){
			System.out.println("Failed to load JavaDoc : JavaDoc/com/telrito/common/util/ToolUtilities.html : Line" + iLine++);
			ToolUtilities.sleep(1);
			System.err.println("BufferedReader br = new BufferedReader(new InputStreamReader(in));" + iLine);
		}
	}

}
