/*
 * Starts a program through ProcessBuilder, either from an argument list or from one executable
 * path, in a working directory made absolute. Background reader threads watch the process and
 * decode its output as GB2312. With blCombineError, standard error is merged into standard output
 * and a single thread reads both. Otherwise a second thread reads standard error and reports it
 * through printError. When the output thread's loop ends, it runs callOnExit and closes its reader
 * and the process's standard input. getExitCodeAndWait polls for exit, and stopAndClear destroys
 * the process, waits for it and flags the threads.
 */
package com.telrito.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * 控制并维护指定的操作系统的执行
 */
public class OSProcessCtrl {
	public static final long s_DefaultKillTimeOut = 5 * 1000;
	public static int MAX_LINE_OUTPUT_ONE_TIME = 10;

	String _sRelatePath = null;
	String _sExecutableFilePath = null;
	String _processName = null;
	Process _pcs = null;
	ProcessBuilder _pcsBuild = null;
	BufferedReader _bufferedReader = null;
	BufferedReader _errorReader = null;
	MonitorThread _thread = null;
	MonitorErrorThread _errThread = null;

	/**
	 * 指定进程对象是否还存活
	 */
	public boolean isAlive() {
		// All three must hold: a process exists, it has no exit code yet, and the output reader
		// thread is still running.
		return _pcs != null && // 必须存在 ,
				!isExitAfterStart() && // 必须没退出
				_thread.isAlive(); // 输出监控线程存活
	}

	/**
	 * 进程是否已经退出
	 */
	public boolean isExitAfterStart() {
		// Returns false when no process exists, so an object with no process counts as not exited.
		if (_pcs == null)
			return false;
		try {
			_pcs.exitValue(); // 对于正在运行的线程，不存在退出标志，该函数会抛出异常
			return true;
		} catch (IllegalThreadStateException notExitException) {
			return false;
		}
	}

	public Process getProcess() {
		return _pcs;
	}

	public synchronized int getExitCodeAndWait(long lWaitTime)
			throws TimeoutException {
		long lStartTime = System.currentTimeMillis();
		// A wait time of zero or less waits until exit. With 3000 ms, the exit code is checked
		// about every 100 ms for roughly 3 s before TimeoutException is thrown.
		while (lWaitTime <= 0 || System.currentTimeMillis() - lStartTime <= lWaitTime) {
			try {
				return _pcs.exitValue();
			} catch (IllegalThreadStateException exp) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException terminate) {
					// An interrupt while waiting kills the process and is rethrown as a
					// RuntimeException.
					_pcs.destroy();
					throw new RuntimeException(terminate);
				}
			}
		}
		throw new TimeoutException("Time out to wait process exit");
	}

	public synchronized void stopAndClear(long timeout) throws TimeoutException {
		try {
			_pcs.destroy();
		} catch (Throwable err) {
			err.printStackTrace();
		}
		// A TimeoutException here propagates, leaving the monitor threads unflagged.
		getExitCodeAndWait(timeout); // 下面状态线程停止有时间要求，之前调用下，预留时间
		try {
			_thread.stopThread();
		} catch (Throwable err) {
			err.printStackTrace();
		}
		// _errThread is null when error output was merged, leaving only the output thread to stop.
		if (_errThread != null) {
			try {
				_errThread.stopThread();
			} catch (Throwable err) {
				err.printStackTrace();
			}
		}
	}

	public void stopAndClear() throws TimeoutException {
		stopAndClear(s_DefaultKillTimeOut);
	}

	/**
	 * 实例化一个进程控制器，并指定进程的默认相对目录
	 */
	public OSProcessCtrl(String sProcessName, String sRelatePath,
			List<String> sCmdLines, boolean blCombineError) throws IOException {
		this._processName = sProcessName;
		// A relative sRelatePath is resolved against the JVM's working directory, not against
		// anything the caller passes.
		this._sRelatePath = new File(sRelatePath).getAbsolutePath();
		_pcsBuild = new ProcessBuilder(sCmdLines);
		_pcsBuild.directory(new File(_sRelatePath));

		// Merged error output flows into the stream MonitorThread reads, so no error reader or
		// thread is created and _errorReader stays null.
		if (blCombineError)
			_pcsBuild.redirectErrorStream(true);
		_pcs = _pcsBuild.start();
		BufferedInputStream in = new BufferedInputStream(_pcs.getInputStream());
		_bufferedReader = new BufferedReader(new InputStreamReader(in, "GB2312"));
		if (!blCombineError) {
			_errorReader = new BufferedReader(new InputStreamReader(
					new BufferedInputStream(_pcs.getErrorStream()), "GB2312"));
			_errThread = new MonitorErrorThread(this); // 错误输出监控线程
			_errThread.start();
		}
		_thread = new MonitorThread(this); // 进程退出监控线程
		_thread.start();
	}

	/**
	 * 实例化一个进程控制器，并指定进程的默认相对目录
	 * 
	 * @param sProcessName
	 * @param sRelatePath
	 * @param sExecutableFilePath
	 * @param blCombineError
	 *            是否合并错误输出
	 * @throws Exception
	 */
	public OSProcessCtrl(String sProcessName, String sRelatePath,
			String sExecutableFilePath, boolean blCombineError)
			throws Exception {
		this._processName = sProcessName;
		this._sRelatePath = new File(sRelatePath).getAbsolutePath();
		// The executable path is also made absolute against the JVM's working directory, not
		// against sRelatePath, so a relative executable must be relative to where the JVM runs.
		this._sExecutableFilePath = new File(sExecutableFilePath).getAbsolutePath();
		_pcsBuild = new ProcessBuilder(_sExecutableFilePath);
		_pcsBuild.directory(new File(_sRelatePath));

		if (blCombineError)
			_pcsBuild.redirectErrorStream(true);

		// Any failure while starting or wiring the readers is rethrown with the command and
		// directory in the message.
		try {
			_pcs = _pcsBuild.start();
			BufferedInputStream in = new BufferedInputStream(
					_pcs.getInputStream());
			_bufferedReader = new BufferedReader(new InputStreamReader(in,
					"GB2312"));

			if (!blCombineError) {
				_errorReader = new BufferedReader(new InputStreamReader(
						new BufferedInputStream(_pcs.getErrorStream()),
						"GB2312"));

				_errThread = new MonitorErrorThread(this); // 错误输出监控线程
				_errThread.start();
			}

			_thread = new MonitorThread(this); // 进程退出监控线程
			_thread.start();
		} catch (Throwable err) {
			throw new Exception(SrvRes.getString("Failed to start process") + ". Command=" + _sExecutableFilePath + " (dir=" + _sRelatePath + ")", err);
		}
	}

	/**
	 * 状态监控线程
	 */
	public static class MonitorThread extends Thread {
		boolean blTerminate = false; // 停机标志
		OSProcessCtrl ctrl = null;

		public MonitorThread(OSProcessCtrl procCtrl) {
			super("OSProcessCtrl_Output : " + procCtrl._processName);
			ctrl = procCtrl;
		}

		/**
		 * 当进程结束，尽快调用该线程停止函数，确保在进程结束过程中，不会视图做通讯等操作
		 */
		public synchronized void stopThread() {
			blTerminate = true;
		}

		@Override
		public void run() {
			try {
				char[] buf = new char[1024];
				while (true) {
					long sleepTime = 100;
					synchronized (this) {
						if (blTerminate || ctrl == null || ctrl._pcs == null)
							break; // 退出线程
					}
					// Exit state is sampled before checking the stream, so output that arrives
					// while the process ends is read on a later pass. The loop breaks only after a
					// pass in which the process had already exited and nothing was ready.
					boolean blExited = ctrl.isExitAfterStart();
					boolean blHasData = false;

					// 读进程的标准输出信息
					try {
						if (ctrl._bufferedReader.ready()) {
							blHasData = true;
							int iSize = ctrl._bufferedReader.read(buf);
							if (iSize > 0) {
								ctrl.printInfo(new String(buf, 0, iSize).trim());
							}
							// A full 1024-char read means more may be queued, so the next poll
							// comes after 1 ms instead of 100.
							if (iSize >= buf.length)
								sleepTime = 1;
						}
					} catch (IOException exp1) {
						exp1.printStackTrace();
					}

					if (blExited && !blHasData)
						break;
					ToolUtilities.sleep(sleepTime);
				}
			} finally {
				// 如果能走到这里，肯定是进程退出了
				ctrl.callOnExit();
				Utils.close(ctrl._bufferedReader);
				Utils.close(ctrl._pcs.getOutputStream());
			}
		}
	}

	/**
	 * 错误输出监控线程
	 */
	static class MonitorErrorThread extends Thread {
		boolean blTerminate = false; // 停机标志
		OSProcessCtrl ctrl = null;

		/**
		 * 实例化一个错误输出监控线程
		 */
		public MonitorErrorThread(OSProcessCtrl procCtrl) {
			super("OSProcessCtrl_Error : " + procCtrl._processName);
			ctrl = procCtrl;
		}

		/**
		 * 当进程结束，尽快调用该线程停止函数，确保在进程结束过程中，不会视图做通讯等操作
		 */
		public synchronized void stopThread() {
			blTerminate = true;
		}

		@Override
		public void run() {
			char[] buf = new char[1024];
			while (true) {
				long sleepTime = 100;
				synchronized (this) {
					if (blTerminate || ctrl == null || ctrl._pcs == null)
						break; // 退出线程
				}
				// Same drain order as the output thread: the exit state is taken first, and the
				// loop breaks only on a pass with no ready data.
				boolean blExited = ctrl.isExitAfterStart();
				boolean blHasData = false;

				// 读进程的错误输出信息
				try {
					if (ctrl._errorReader.ready()) {
						blHasData = true;
						int iSize = ctrl._errorReader.read(buf);
						if (iSize > 0) {
							ctrl.printError(new String(buf, 0, iSize).trim());
						}
						if (iSize >= buf.length)
							sleepTime = 1;
					}
				} catch (IOException exp1) {
					exp1.printStackTrace();
				}

				if (blExited && !blHasData)
					break;
				ToolUtilities.sleep(sleepTime);
			}
			// The error thread closes only its own reader and calls no exit hook.
			Utils.close(ctrl._errorReader);
		}
	}

	public String getProcessName() {
		return _processName;
	}

	public void printInfo(String s) {
		// Wraps the text as [name]text[/name] so interleaved output of several processes can be
		// told apart.
		System.out.println("[" + _processName + "]" + s + "[/" + _processName
				+ "]");
	}

	public void printError(String s) {
		s = "[" + _processName + "]" + s + "[/" + _processName + "]";
		System.err.println(s);
		ToolUtilities.error("<" + _processName + ">", s);
	}

	public static OSProcessCtrl executeShell(String sFullCmd,
			String sRelatePath) throws Exception {
		// Error output is merged into standard output by default.
		return executeShell(sFullCmd, sRelatePath, true);
	}

	public static OSProcessCtrl executeShell(String sFullCmd,
			String sRelatePath, boolean blCombineError) throws Exception {
		// The command string is split at white space into the program, found on the search path,
		// and its arguments, as Runtime.exec does.
		OSProcessCtrl proc = new OSProcessCtrl(sFullCmd, sRelatePath, Arrays.asList(sFullCmd.trim().split("\\s+")),
				blCombineError);
		return proc;
	}

	public static int executeShellAndWait(String sFullCmd,
			String sRelatePath) throws Exception {
		return executeShellAndWait(sFullCmd, sRelatePath, -1);
	}

	/**
	 * 执行命令并等待结果
	 * @param sFullCmd 命令，注意命令执行的相对目录
	 * @param sRelatePath 相对目录
	 * @param waitTimeOut 单位毫秒，-1表示无限等待
	 * @return 返回状态码
	 * @throws Exception
	 */
	public static int executeShellAndWait(String sFullCmd,
			String sRelatePath, long waitTimeOut) throws Exception {
		// Always merges error output. On timeout, the process is destroyed with up to the default
		// 5 s to exit, then the TimeoutException is rethrown.
		OSProcessCtrl proc = executeShell(sFullCmd, sRelatePath, true);
		try {
			return proc.getExitCodeAndWait(waitTimeOut);
		} catch (TimeoutException exp) {
			proc.stopAndClear();
			throw exp;
		}
	}

	/**
	 * 进程结束，由于在一个独立线程中调用，不应当涉及对其他对象的操作，否则可能导致递归调用，对象死锁等问题 在回滚操作时一般不必使用，如果需要调用，请传递信息到处理线程处理
	 * 该函数一般用于取消线程执行等操作，标识线程或组件不可用
	 */
	public void OnProcessExit() {
		// 之类由子类根据返回和状态做判断，从而决定如果处理
	}

	/**
	 * 回调任务结束方法，注意该方法不能涉及操作行为
	 */
	protected void callOnExit() {
		try {
			// Throwables from an override are printed and swallowed so the output thread still
			// closes its streams afterwards.
			OnProcessExit();
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}
}
