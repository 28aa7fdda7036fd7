/*
 * Appends formatted log entries to a UTF-8 file and rotates that file by size. Each call formats
 * the entry, takes a lock with a ten-second timeout and appends the entry. Once the file reaches
 * the size limit, it is renamed to a numbered archive in the same directory. readLastLog reads a
 * file back and pages backwards from a chosen line. The size and count limits are read through
 * synchronized accessors on every write.
 */
package com.telrito.common.util;

import com.telrito.common.util.MultiPage.MultiPageResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LogS {

    String _path = "";
    final static int _M = 1024 * 1024;

    int _maxFileSize = 5 * _M;
    int _maxFileCount = 10;

    final static String TYPE_DEBUG = "DEBUG";
    final static String TYPE_INFO = "INFO";
    final static String TYPE_WARN = "WARN";
    final static String TYPE_ERROR = "ERROR";
    final static String TYPE_FATAL = "FATAL";

    /**
     * 构造日志存档实例
     *
     * @param sFilePath 文件路径
     */
    public LogS(String sFilePath) {
        _path = sFilePath;
    }

    protected String format(String sType, String sModule, String sLog) {
        // A non-empty module is wrapped as " [module]"; an empty one is appended unchanged.
        if (!ToolUtilities.isStringEmpty(sModule)) {
            sModule = " [" + sModule + "]";
        }


        // The line break comes before each entry rather than after it.
        return "\n"
                + ToolUtilities.time2String(System.currentTimeMillis(), true)
                + sModule
                + " " + sType.toUpperCase()
                + "  - " + sLog;

    }

    ReentrantLock _lockLog = new ReentrantLock();

    protected void lock() {
        try {
            // Gives up after ten seconds instead of blocking the caller indefinitely.
            if (!_lockLog.tryLock(10, TimeUnit.SECONDS)) {
                throw new RuntimeException("Timeout to save log : " + _path);
            }
        } catch (Throwable err) {
            ToolUtilities.throwRuntimeException(err);
        }
    }

    protected void log(String sType, String sModule, String sLog) {
        // lock() is called outside the try, so a failed lock never reaches the finally block and
        // never unlocks a lock this thread does not hold.
        lock();
        try {
            String s = format(sType, sModule, sLog);
            ToolUtilities.saveFile(_path, s, "UTF-8", true);
            File fl = new File(_path);
            // The size is checked after writing, so the file can exceed the limit by up to one
            // entry before it rotates.
            if (fl.length() < getMaxFileSize()) {
                return;
            }


            // Archive names insert an index before the extension: name0.ext, name1.ext, and so on,
            // up to the count limit minus one.
            String noExt = ToolUtilities.getDirectory(_path) + "/" + ToolUtilities.getFileNameWithoutExt(_path);
            String ext = ToolUtilities.getExtOfFile(_path);
            File arcFile = null;
            for (int i = 0; i < getMaxFileCount(); i++) {
                String arcName = noExt + i + "." + ext;
                File testFile = new File(arcName);
                if (!testFile.exists()) {
                    arcFile = testFile;
                    break;
                }
            }

            // When every slot is taken, slot 0 is deleted and each later archive shifts down one
            // index, which frees the last slot. With a count of 3, name1 becomes name0, name2
            // becomes name1, and the current log becomes name2.
            if (arcFile == null) {
                File lastFile = new File(noExt + "0." + ext);
                ToolUtilities.deleteFileFolder(lastFile);
                for (int i = 1; i < getMaxFileCount(); i++) {
                    File nextFile = new File(noExt + "" + i + "." + ext);
                    nextFile.renameTo(lastFile);
                    lastFile = nextFile;
                }
                arcFile = new File(noExt + "" + (getMaxFileCount() - 1) + "." + ext);
            }

            // Renaming leaves _path free for the next entry.
            fl.renameTo(arcFile);
        } catch (Throwable exp) {
            // Write and rename failures are passed to ToolUtilities.error instead of propagating
            // to the caller.
            ToolUtilities.error("Logs", exp);
        } finally {
            _lockLog.unlock();
        }
    }

    /**
     * 设置单个文件的最大大小(byte)
     *
     * @param iByteSize
     */
    public synchronized void setMaxFileSize(int iByteSize) {
        _maxFileSize = iByteSize;
    }

    public synchronized int getMaxFileSize() {
        return _maxFileSize;
    }

    /**
     * 获取日志文件
     *
     * @return
     */
    public synchronized int getMaxFileCount() {
        return _maxFileCount;
    }

    /**
     * 设置日志文件数量
     *
     * @param arcFileCount
     */
    public synchronized void setMaxFileCount(int arcFileCount) {
        _maxFileCount = arcFileCount;
    }

    /**
     * 错误日志
     *
     * @param sModule
     * @param sLog
     */
    public void error(String sModule, String sLog) {
        log(TYPE_ERROR, sModule, sLog);
    }

    /**
     * 警告日志
     *
     * @param sModule
     * @param sLog
     */
    public void warn(String sModule, String sLog) {
        log(TYPE_WARN, sModule, sLog);
    }

    /**
     * 信息日志
     *
     * @param sModule
     * @param sLog
     */
    public void info(String sModule, String sLog) {
        log(TYPE_INFO, sModule, sLog);
    }

    /**
     * 调试日志
     *
     * @param sModule
     * @param sLog
     */
    public void debug(String sModule, String sLog) {
        log(TYPE_DEBUG, sModule, sLog);
    }

    /**
     * 致命故障
     *
     * @param sModule
     * @param sLog
     */
    public void fatal(String sModule, String sLog) {
        log(TYPE_FATAL, sModule, sLog);
    }


    /**
     * 读取日志的最后几条
     *
     * @param startLine     起始行
     * @param lastLineCount 最后几条
     * @return
     */
    public MultiPageResult<String> readLastLog(int startLine, int lastLineCount) {
        return readLastLog(_path, startLine, lastLineCount);
    }

    /**
     * 读取日志的最后几条
     *
     * @param file          日志文件路径
     * @param startLine     起始行
     * @param lastLineCount 最后几条
     * @return
     */
    public static MultiPageResult<String> readLastLog(String file, int startLine, int lastLineCount) {
        MultiPageResult<String> lstRet = new MultiPageResult<String>();

        try {
            List<String> lst = ToolUtilities.readFileLines(file, "UTF-8");
            if (ToolUtilities.isObjectEmpty(lst)) {
                // With no lines, the result is returned with only defaults set and no list data.
                return lstRet;
            }

            lstRet.setTotalCount(lst.size());
            if (startLine < 0 || startLine > lst.size() - 1) {
                startLine = lst.size() - 1;
            }
            lstRet.setStartPos(startLine);
            List<String> lstData = new ArrayList<String>();
            lstRet.setListData(lstData);


            for (int i = startLine; i >= 0; i--) {
                lstData.add(0, lst.get(i));
                // A count of zero or less still returns one line, because the check comes after
                // the first add.
                if (lstData.size() >= lastLineCount) {
                    return lstRet;
                }
            }
        } catch (IOException exp) {
        }


        // A read error lands here and returns whatever was filled in so far.
        return lstRet;
    }


    public static void main(String[] args) {
        // Demo: writes entries in an endless loop with small limits to exercise rotation.
        LogS log = new LogS("testLog/myLog.log");
        log._maxFileCount = 30;
        log._maxFileSize = 500 * 1024;
        int iLine = 0;
        while (true) {
            log.error("MMMM", "Failed to load JavaDoc : JavaDoc/com/telrito/common/util/ToolUtilities.html : Line" + (iLine++));
        }

    }

}
