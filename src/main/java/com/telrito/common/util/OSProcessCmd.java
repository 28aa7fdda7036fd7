/*
 * Starts a command line through Runtime.exec in a given working directory and watches it with two
 * background threads that decode output as GB2312. One thread reads standard output and prints it
 * to System.out. The other reads standard error, prints it to System.err and passes it to
 * ToolUtilities.error. When the output thread's loop ends, it calls callOnExit, and so the
 * overridable OnProcessExit, then closes its reader and the stream feeding the process's standard
 * input. getExitCodeAndWait polls for the exit code, and stopAndClear destroys the process, waits
 * for it, then flags both threads to stop.
 */
package com.telrito.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Run or control OS process, like terminator and cmd
 */
public class OSProcessCmd {
	/**
	 * 进程杀死结束时的默认超时时间，单位毫秒
	 */
	public static final long s_DefaultKillTimeOut = 5 * 1000;
	public static int MAX_LINE_OUTPUT_ONE_TIME = 10;

	File _sRelatePath = null;
	String _sExecutableFilePath = null;
	String _processName = null;
	Process _pcs = null;
	BufferedReader _bufferedReader = null;
	BufferedReader _errorReader = null;
	MonitorThread _thread = null;
	MonitorErrorThread _errThread = null;

	/**
	 * 指定进程对象是否还存活
	 */
	public boolean isAlive() {
		// All three must hold: a process was started, it has no exit code yet, and the output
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

	/**
	 * An IOException from ready() counts as no pending output, so a monitor loop can still end
	 * once the process has exited.
	 */
	private static boolean hasPendingOutput(BufferedReader reader) {
		try {
			return reader.ready();
		} catch (IOException exp) {
			return false;
		}
	}

	public synchronized int getExitCodeAndWait(long lWaitTime)
			throws TimeoutException {
		long lStartTime = System.currentTimeMillis();
		// A wait time of zero or less waits until exit. With 5000 ms, the exit code is checked
		// about every 100 ms for roughly 5 s before TimeoutException is thrown.
		while (lWaitTime <= 0 || System.currentTimeMillis() - lStartTime <= lWaitTime) {
			try {
				return _pcs.exitValue();
			} catch (IllegalThreadStateException exp) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException terminate) {
					// An interrupt while waiting kills the process and is rethrown unchecked.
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
		// If the process does not exit within timeout, the TimeoutException propagates from here
		// and the monitor threads are not flagged.
		getExitCodeAndWait(timeout); // 下面状态线程停止有时间要求，之前调用下，预留时间
		try {
			_thread.stopThread();
		} catch (Throwable err) {
			err.printStackTrace();
		}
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

	public OSProcessCmd(String sProcessName, String sRelatePath, String sCmdLine) throws IOException {
		this._processName = sProcessName;
		this._sRelatePath = new File(sRelatePath);
		_pcs = Runtime.getRuntime().exec(sCmdLine, null, _sRelatePath);

		BufferedInputStream in = new BufferedInputStream(_pcs.getInputStream());
		_bufferedReader = new BufferedReader(new InputStreamReader(in, "GB2312"));
		_errorReader = new BufferedReader(new InputStreamReader(
				new BufferedInputStream(_pcs.getErrorStream()), "GB2312"));

		// 错误输出监控线程
		_errThread = new MonitorErrorThread(this);
		_errThread.start();

		// 进程退出监控线程
		_thread = new MonitorThread(this);
		_thread.start();
	}

	/**
	 * 状态监控线程
	 */
	public static class MonitorThread extends Thread {
		boolean blTerminate = false; // 停机标志
		OSProcessCmd ctrl = null;

		public MonitorThread(OSProcessCmd procCtrl) {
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
						// Read under the same monitor that stopThread uses, so a flag set by
						// another thread is seen here.
						if (blTerminate || ctrl == null || ctrl._pcs == null)
							break; // 退出线程
					}

					// 读进程的标准输出信息
					try {
						// ready() keeps the read from blocking. A read that fills all 1024 chars
						// suggests more is queued, so the next poll comes after 1 ms instead of
						// 100.
						if (ctrl._bufferedReader.ready()) {
							int iSize = ctrl._bufferedReader.read(buf);
							if (iSize > 0) {
								// Each chunk is trimmed and printed on its own, so a line split
								// across two reads appears as two prints.
								ctrl.printInfo(new String(buf, 0, iSize).trim());
							}
							if (iSize >= buf.length)
								sleepTime = 1;
						}
					} catch (IOException exp1) {
						exp1.printStackTrace();
					}

					// Stops only once the process has exited and nothing is left to read, so
					// trailing output is printed first.
					if (ctrl.isExitAfterStart() && !hasPendingOutput(ctrl._bufferedReader))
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

	public static class MonitorErrorThread extends Thread {
		boolean blTerminate = false; // 停机标志
		OSProcessCmd ctrl = null;

		public MonitorErrorThread(OSProcessCmd procCtrl) {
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

				// 读进程的错误输出信息
				try {
					if (ctrl._errorReader.ready()) {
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

				if (ctrl.isExitAfterStart() && !hasPendingOutput(ctrl._errorReader))
					break;
				ToolUtilities.sleep(sleepTime);
			}
			// The error thread only closes its reader; it never calls the exit hook.
			Utils.close(ctrl._errorReader);
		}
	}

	public String getProcessName() {
		return _processName;
	}

	public void printInfo(String s) {
		// Wraps the text as [name]text[/name] so lines from several processes can be told apart.
		System.out.println("[" + _processName + "]" + s + "[/" + _processName
				+ "]");
	}

	public void printError(String s) {
		s = "[" + _processName + "]" + s + "[/" + _processName + "]";
		System.err.println(s);
		ToolUtilities.error("<" + _processName + ">", s);
	}

	public static OSProcessCmd executeShell(String sFullCmd,
			String sRelatePath) throws Exception {
		// The full command string also serves as the process name shown in the log brackets.
		OSProcessCmd proc = new OSProcessCmd(sFullCmd, sRelatePath, sFullCmd);
		return proc;
	}

	public static int executeShellAndWait(String sFullCmd,
			String sRelatePath) throws Exception {
		return executeShellAndWait(sFullCmd, sRelatePath, -1);
	}

	/**
	 * 执行命令并等待结果
	 * @param sFullCmd 命令，注意命令执行的相对目录
	 * @param sRelatePath 命令执行的相对目录
	 * @param waitTimeOut 单位毫秒，-1表示无限等待
	 * @return 返回状态码
	 * @throws Exception
	 */
	public static int executeShellAndWait(String sFullCmd,
			String sRelatePath, long waitTimeOut) throws Exception {
		OSProcessCmd proc = new OSProcessCmd(sFullCmd, sRelatePath, sFullCmd);
		try {
			return proc.getExitCodeAndWait(waitTimeOut);
		} catch (TimeoutException exp) {
			// On timeout the process is destroyed, with up to the default 5 s to exit, before the
			// timeout is rethrown.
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
			// Throwables from an override are printed and swallowed so the monitor thread still
			// closes its streams.
			OnProcessExit();
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}
}
