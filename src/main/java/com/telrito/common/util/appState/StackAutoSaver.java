/*
 * Periodically writes a dump of all thread stacks plus the Ws channel cache log into
 * logs/ThreadStack/ and deletes the oldest dumps. getMe hands out one shared instance. start
 * launches a background thread that loops through save and clearExpiredFiles, then sleeps for
 * getIntervalS seconds. Each file name begins with its millisecond timestamp and INDEX_SEPARATOR,
 * which getFileIndex parses back so that pruning can order the files by age.
 */
package com.telrito.common.util.appState;

import com.telrito.common.nio.ws.cache.CWsChannelCacheMgr;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StackAutoSaver {

	private static StackAutoSaver _instance = null;
	public static final String LOG = "StackAutoSaver";
	public static final String CONF_INTERVAL = "stack.save.interval.second";
	public static final String CONF_MAX_COUNT = "stack.keep.max.file.count";
	public static final String SAVE_PATH = "logs/ThreadStack/";
	public static final String INDEX_SEPARATOR = "_._";

	synchronized public static StackAutoSaver getMe() {
		if (_instance == null)
			_instance = new StackAutoSaver();
		return _instance;
	}

	protected StackAutoSaver() {

	}

	public int getIntervalS() {
		// The interval and the maximum count are read again on every call, so config changes take
		// effect on the next loop. The defaults of 60 s and 720 files cover about 12 hours.
		return MppContext.getInt(CONF_INTERVAL, 60);
	}

	public int getMaxCount() {
		return MppContext.getInt(CONF_MAX_COUNT, 720);
	}

	public void save() throws UnsupportedEncodingException, IOException {
		long time = System.currentTimeMillis();
		// The leading timestamp is the sort key; for example, time 1700000000000 gives a name
		// starting with 1700000000000_._ followed by the formatted time.
		File fl = new File(SAVE_PATH, time + INDEX_SEPARATOR + ToolUtilities.time2String(time, "_", "__", "_") + ".txt");
		String stk = ToolUtilities.printThreadStacks();
		stk += "\n\n===================== Ws Channel Cache =========================\n";
		stk += CWsChannelCacheMgr.get().printLog();
		stk += "\n=========================================================\n";

		ToolUtilities.saveFile(fl.getAbsolutePath(), stk, "UTF-8", false);
	}

	public void clearExpiredFiles() {
		int max = getMaxCount();
		File folder = new File(SAVE_PATH);
		if (!folder.exists())
			return;

		File[] files = folder.listFiles();
		// Nothing is deleted until the folder holds more than max entries.
		if (files == null || files.length <= max)
			return;

		List<File> lstFile = ToolUtilities.array2List(files);
		// oldest files (smallest time index) first
		Comparator<File> cmp = new Comparator<File>() {
			public int compare(File o1, File o2) {
				if (o1 != null && o2 != null) {
					return ToolUtilities.compareLong(getFileIndex(o1), getFileIndex(o2));
				} else {
					return ToolUtilities.compareObject(o1, o2);
				}
			}
		};
		Collections.sort(lstFile, cmp);

		// For example, 725 files with a maximum of 720 delete the five with the smallest index.
		// Names without a parsable index get -1, so they sort first and are deleted first.
		int delCnt = lstFile.size() - max;
		for (int i = 0; i < delCnt; i++)
			ToolUtilities.deleteFileFolder(lstFile.get(i));
	}

	public long getFileIndex(File file) {
		int idx = file.getName().indexOf(INDEX_SEPARATOR);
		// idx <= 0 also rejects a name that begins with the separator.
		if (idx <= 0)
			return -1;
		return ToolUtilities.getLong(file.getName().substring(0, idx), -1);
	}

	public void start() {
		// Skips starting again while the loop is alive, since a Thread object can be started only
		// once.
		if (_threadMain.isAlive())
			return;
		_threadMain.start();
	}

	Thread _threadMain = new Thread("Auto Save Thread Stack") {
		public void run() {
			long loadTime = -1;
			while (true) {
				try {
					save();
					clearExpiredFiles();
				} catch (Throwable err) {
					ToolUtilities.error(LOG, err);
				}
				ToolUtilities.sleep((1000) * getIntervalS());
			}
		}
	};
}
