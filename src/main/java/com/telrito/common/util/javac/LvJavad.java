/*
 * Static helpers for a JDI debugger front end. A debuggee thread is addressed by a JSON text key
 * holding a debugger key, the thread's unique ID and a fixed type; the key is parsed back to find
 * the live ThreadReference by scanning the VM's threads. Within that thread, a frame is found
 * again by an ID hashed from its class name and line. Expression evaluation and remote toString
 * calls run on a worker thread that is polled against a ten-second limit; past it, the worker is
 * killed and the debuggee thread is fully resumed. Other helpers read breakpoint and step events,
 * resolve source lines to code locations, and delete pending requests.
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.JsonMap;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolUtilities;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Type;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.StepRequest;
import com.sun.tools.example.debug.expr.ExpressionParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LvJavad {

	/**
	 * Limit in milliseconds, shared by all three polling loops below, before a stuck evaluation is
	 * abandoned.
	 */
	public static final long DEBUG_STUCK_TIMEOUT = 10 * 1000;
	public static final String KEY_DEBUGGER = "debugger";
	public static final String KEY_THREAD = "thread";
	public static final String KEY_TYPE = "type";
	public static final String TYPE_PROJECT = "project";

	public static String getDebugKey(String debuggerKey, ThreadReference thread) {
		return getDebugKey(debuggerKey, thread.uniqueID());
	}

	/**
	 * The thread ID is stored as text, so getIdOfThread must parse it back. For example, debugger
	 * "d1" and thread 7 give a JSON object with debugger "d1", thread "7" and type "project".
	 */
	public static String getDebugKey(String debuggerKey, long threadID) {
		JsonMap map = new JsonMap();
		map.put(KEY_DEBUGGER, debuggerKey);
		map.put(KEY_THREAD, threadID + "");
		map.put(KEY_TYPE, TYPE_PROJECT);
		return map.saveText();
	}

	/**
	 * An empty or null key yields null, and every reader below treats that as "no key".
	 */
	public static JsonMap getDebugKeyMap(String dbgKey) {
		if (ToolUtilities.isStringEmpty(dbgKey)) {
			return null;
		}
		return JsonMap.loadMap(dbgKey);
	}

	public static String getKeyOfDebugger(String threadKey) {
		JsonMap map = getDebugKeyMap(threadKey);
		if (map == null) {
			return null;
		} else {
			return map.getString(KEY_DEBUGGER, null);
		}
	}

	/**
	 * Falls back to -1 when the key is empty or its thread entry is missing or not numeric. No JDI
	 * thread is expected to match -1, so getThreadByKey then returns null.
	 */
	public static long getIdOfThread(String debugKey) {
		JsonMap map = getDebugKeyMap(debugKey);
		if (map == null) {
			return -1;
		} else {
			return ToolUtilities.getLong(map.getString(KEY_THREAD, null), -1);
		}
	}

	public static final String BREAKPOINT_KEY = "BKP_KEY";

	/**
	 * Entries are split on ';' and each one is rewritten to its canonical absolute path. Every
	 * entry, the last included, is followed by ';'. For example, "lib/a.jar;bin" becomes
	 * "<cwd>/lib/a.jar;<cwd>/bin;". If resolving an entry fails, the entry is kept as written.
	 */
	public static String translateClassPath(String cp) {
		String newCp = "";
		List<String> ss = ToolUtilities.getSplitedString(cp, ";", true);
		for (String s : ss) {
			File fl = new File(s);
			try {
				String absPath = fl.getCanonicalPath();
				newCp += absPath + ";";
			} catch (IOException exp) {
				newCp += s + ";";
				exp.printStackTrace();
			}
		}
		return newCp;
	}

	/**
	 * Only breakpoint and step events carry a thread here; any other event type yields null, and
	 * getLocation and getVM follow the same rule.
	 */
	public static ThreadReference getThread(Event evt) {
		if (evt instanceof BreakpointEvent) {
			return ((BreakpointEvent) evt).thread();
		}
		if (evt instanceof StepEvent) {
			return ((StepEvent) evt).thread();
		}
		return null;
	}

	public static Location getLocation(Event evt) {
		if (evt instanceof BreakpointEvent) {
			return ((BreakpointEvent) evt).location();
		}
		if (evt instanceof StepEvent) {
			return ((StepEvent) evt).location();
		}
		return null;
	}

	/**
	 * The ID is the hash of "declaringClass:line", for example "com.x.A:42".hashCode(). It
	 * therefore stays the same after the thread resumes and stops again at that line. Two frames
	 * at the same class and line get the same ID. Any JDI failure is rethrown as a runtime
	 * exception; the -1 only satisfies the compiler.
	 */
	public static int getFrameID(StackFrame frame) {
		try {

			Location loc;
			loc = frame.location();

			String name = loc.declaringType().name() + ":" + loc.lineNumber();
			return name.hashCode();
		} catch (Exception exp) {
			ToolUtilities.throwRuntimeException(exp);
			return -1;
		}
	}

	/**
	 * Any failure, including a class compiled without line tables, is treated as "no location".
	 * When a line maps to several code locations, the first one is used.
	 */
	public static Location findAbsLocation(ReferenceType clsType, int line) {
		List<Location> locations;
		try {
			locations = clsType.locationsOfLine(line);
		} catch (Throwable err) {
			return null;
		}
		if (locations == null || locations.isEmpty()) {
			return null;
		}
		return locations.get(0);
	}

	/**
	 * Searches the class itself first, then descends depth-first into its nested types, taking
	 * them from last to first. The first location found wins, so a line that the outer class
	 * already covers never reaches a nested class.
	 */
	public static Location findLocation(ReferenceType clsType, int line) throws AbsentInformationException {
		// 判断类的上声明断点
		Location loc = findAbsLocation(clsType, line);
		if (loc != null) {
			return loc;
		}

		// 判断嵌套类的断点
		List<ReferenceType> nestedClasses = clsType.nestedTypes();
		if (ToolUtilities.isObjectEmpty(nestedClasses) == false) {
			int cnt = nestedClasses.size();
			for (int i = cnt - 1; i >= 0; i--) {
				ReferenceType ref = nestedClasses.get(i);
				Location nestedloc = findLocation(ref, line);
				if (nestedloc != null) {
					return nestedloc;
				}
			}
		}

		return null;
	}

	public static VirtualMachine getVM(Event evt) {
		if (evt instanceof BreakpointEvent) {
			return ((BreakpointEvent) evt).virtualMachine();
		}
		if (evt instanceof StepEvent) {
			return ((StepEvent) evt).virtualMachine();
		}
		return null;
	}

	// 清理当前线程上的压入(STEP)
	public static void clearStepReques(VirtualMachine vm, ThreadReference currThread) {
		// Only step requests bound to this thread are removed; other threads keep theirs. The
		// matches are collected first and then deleted in a single call.
		List<StepRequest> exist = vm.eventRequestManager().stepRequests();
		List<StepRequest> del = new ArrayList<>();
		for (StepRequest req : exist) {
			if (req.thread().equals(currThread)) {
				del.add(req);
			}
		}

		if (del.isEmpty() == false) {
			vm.eventRequestManager().deleteEventRequests(del);
		}
	}

	/**
	 * Matches on the breakpoint location's declaring class name alone, so breakpoints in that
	 * class are removed whatever thread they would stop.
	 */
	public static void clearBreakpoint(VirtualMachine vm, ThreadReference currThread, String className)
			throws Exception {
		List<BreakpointRequest> exist = vm.eventRequestManager().breakpointRequests();
		List<BreakpointRequest> del = new ArrayList<>();
		for (BreakpointRequest req : exist) {
			if (ToolUtilities.isStringEqual(req.location().declaringType().name(), className)) {
				del.add(req);
			}
		}

		if (del.isEmpty() == false) {
			vm.eventRequestManager().deleteEventRequests(del);
		}
	}

	public static String convertPath2Dot(String path) {
		// Both separator styles become dots, for example "com/a\\B" becomes "com.a.B".
		return ToolUtilities.replaceAll(ToolUtilities.replaceAll(path, "/", "."), "\\", ".");
	}

	public static void resumeThread(ThreadReference thread) {
		// A thread suspended N times needs N resumes before it runs, so resuming once per suspend
		// count leaves it fully running.
		int cnt = thread.suspendCount();
		for (int i = 0; i < cnt; i++) {
			thread.resume();
		}
	}

	/**
	 * Runs _evaluateExpression on a worker thread and polls it every 100 ms. After
	 * DEBUG_STUCK_TIMEOUT, the worker is killed and the debuggee thread found by the key is fully
	 * resumed, so the debuggee is not left hanging; then a TimeoutException is thrown. An
	 * exception raised by the worker is rethrown here, and otherwise its result is returned.
	 */
	public static Object evaluateExpression(VirtualMachine vm, String debugKey, int frameID, String exp)
			throws Exception {

		long start = System.currentTimeMillis();
		ToolUtilities.AnsyncCallThread thrd = ToolUtilities.asynCallFunction(LvJavad.class, "_evaluateExpression", vm,
				debugKey, frameID, exp);
		while (thrd.isAlive()) {
			if (System.currentTimeMillis() - start > DEBUG_STUCK_TIMEOUT) {
				ToolUtilities.killThread(thrd, 1000);
				ThreadReference thread = getThreadByKey(vm, debugKey);
				resumeThread(thread);
				throw new TimeoutException("Timed out to inspect value");
			}
			ToolUtilities.sleep(100);
		}

		if (thrd.isResultException()) {
			ToolUtilities.throwException(thrd.getException());
		}
		return thrd.getResult();

	}

	/**
	 * Called only through its name string from evaluateExpression, so its name and parameter list
	 * must stay in step with that call. It fails when the key's thread is gone, is not suspended,
	 * or no longer has a frame with this ID.
	 */
	public static Object _evaluateExpression(VirtualMachine vm, String debugKey, int frameID, String exp)
			throws Exception {
		if (ToolUtilities.isDebug()) {
			System.err.println("Evaluate : " + exp);
		}

		try {
			{
				// 由ExpressionParser在该栈帧中求值
				StackFrame stackFrame = getFrameByKey(vm, debugKey, frameID);
				if (stackFrame == null) {
					throw new Exception("Stack frame is invalid : " + debugKey + ":" + frameID);
				}

				ExpressionParser.GetFrame frameGetter = new ExpressionParser.GetFrame() {
					@Override
					public StackFrame get() throws IncompatibleThreadStateException {
						return stackFrame;
					}
				};

				return ExpressionParser.evaluate(exp, stackFrame.virtualMachine(), frameGetter);
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Same timeout scheme as the key-based overload, except that the frame is already known and
	 * its own thread is the one resumed on timeout.
	 */
	public static Object evaluateExpression(StackFrame frame, String exp) throws Exception {

		long start = System.currentTimeMillis();
		ToolUtilities.AnsyncCallThread thrd = ToolUtilities.asynCallFunction(LvJavad.class, "_evaluateFrameExpression",
				frame, exp);
		while (thrd.isAlive()) {
			if (System.currentTimeMillis() - start > DEBUG_STUCK_TIMEOUT) {
				ToolUtilities.killThread(thrd, 1000);
				ThreadReference thread = frame.thread();
				resumeThread(thread);
				throw new TimeoutException("Timed out to inspect value");
			}
			ToolUtilities.sleep(100);
		}

		if (thrd.isResultException()) {
			ToolUtilities.throwException(thrd.getException());
		}
		return thrd.getResult();

	}

	public static Object _evaluateFrameExpression(StackFrame frame, String exp) throws Exception {
		if (ToolUtilities.isDebug()) {
			System.err.println("Evaluate : " + exp);
		}

		try {
			{
				// 由ExpressionParser在该栈帧中求值
				ExpressionParser.GetFrame frameGetter = new ExpressionParser.GetFrame() {
					@Override
					public StackFrame get() throws IncompatibleThreadStateException {
						return frame;
					}
				};

				return ExpressionParser.evaluate(exp, frame.virtualMachine(), frameGetter);
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Boxed Long, Integer, Boolean, Double and Float are shown by reading their "value" field,
	 * with no remote call. Objects with both "key" and "value" fields are shown as "key=value",
	 * each side rendered by getObjectToString. A null value gives "null", and primitives use their
	 * mirror text.
	 */
	public static String getLeafValueText(Value v, ThreadReference thread, boolean invokeToString) {
		if (v == null) {
			return v + "";
		}

		if (v instanceof ObjectReference) {
			ObjectReference objRef = (ObjectReference) v;
			Type type = objRef.type();

			if (Long.class.getName().equals(type.name()) || Integer.class.getName().equals(type.name())
					|| Boolean.class.getName().equals(type.name()) || Double.class.getName().equals(type.name())
					|| Float.class.getName().equals(type.name())) {
				return getObjectValueField(objRef, thread);
			}

			if (type instanceof ClassType) {
				ClassType clsType = (ClassType) type;
				Field fdKey = clsType.fieldByName("key");
				Field fdValue = clsType.fieldByName("value");

				if ((fdKey != null) && (fdValue != null)) {
					Value vKey = objRef.getValue(fdKey);
					Value vValue = objRef.getValue(fdValue);

					return getObjectToString(vKey, thread, invokeToString) + "="
							+ getObjectToString(vValue, thread, invokeToString);
				}
			}
			return getObjectToString(objRef, thread, invokeToString);

		} else {
			return v + "";
		}
	}

	/**
	 * Remote toString is invoked only when the caller allows it and the mirror's own text is the
	 * generic "instance of ..." form. Each toString overload is tried in turn. A null result, a
	 * failure, or a timeout (thrown inside the try and caught there) moves on to the next
	 * overload. If none succeeds, the mirror's own text is returned.
	 */
	public static String getObjectToString(Value v, ThreadReference thread, boolean invokeToString) {
		if ((v != null) && (v instanceof ObjectReference)) {
			String dftToString = ((ObjectReference) v).toString();
			if (dftToString.startsWith("instance of ") && invokeToString) {

				ObjectReference objRef = (ObjectReference) v;
				List<Method> lstMth = objRef.referenceType().methodsByName("toString");

				if (!ToolUtilities.isObjectEmpty(lstMth)) {
					for (Method tryMth : lstMth) {
						try {
							long start = System.currentTimeMillis();
							ToolUtilities.AnsyncCallThread asyncThread = ToolUtilities.asynCallFunction(LvJavad.class,
									"_invokeObjectMethod", objRef, thread, tryMth);

							while (asyncThread.isAlive()) {
								if (System.currentTimeMillis() - start > DEBUG_STUCK_TIMEOUT) {
									ToolUtilities.killThread(asyncThread, 1000);
									resumeThread(thread);
									ToolUtilities.throwRuntimeException(new TimeoutException("Timed out to get value text"));
								}
							}
							Object obj = asyncThread.getResult();
							if (obj == null) {
								continue;
							} else {
								return obj + "";
							}
						} catch (Throwable e) {
						}
					}
				}
				return objRef + "";

			} else {
				return dftToString;
			}

		} else {
			return v + "";
		}
	}

	/**
	 * Returns null when the type has no "value" field, so getLeafValueText may return null for
	 * such boxed types.
	 */
	public static String getObjectValueField(ObjectReference objRef, ThreadReference thread) {
		Field fd = objRef.referenceType().fieldByName("value");
		if (fd == null) {
			return null;
		}

		Value v = objRef.getValue(fd);
		return v + "";
	}

	/**
	 * INVOKE_SINGLE_THREADED lets only this thread run during the call, and JDI requires the
	 * thread to be suspended by an event. Because no arguments are passed, only the no-argument
	 * toString can succeed; the other overloads throw and are skipped by the caller.
	 */
	public static String _invokeObjectMethod(ObjectReference objRef, ThreadReference thread, Method tryMth)
			throws Exception {
		Value vText = objRef.invokeMethod(thread, tryMth, new ArrayList<>(), ObjectReference.INVOKE_SINGLE_THREADED);
		if (vText != null) {
			return vText.toString();
		} else {
			return null;
		}
	}

	/**
	 * Null when the VM is null, when the key holds no valid thread ID, or when no live thread has
	 * that unique ID.
	 */
	public static ThreadReference getThreadByKey(VirtualMachine vm, String debugKey) {
		if (vm == null) {
			return null;
		}

		long threadID = getIdOfThread(debugKey);
		List<ThreadReference> lstThreads = vm.allThreads();
		for (ThreadReference thrd : lstThreads) {
			if (thrd.uniqueID() == threadID) {
				return thrd;
			}
		}
		return null;
	}

	public static ThreadReference getThreadById(VirtualMachine vm, long threadID) {
		if (vm == null) {
			return null;
		}

		List<ThreadReference> lstThreads = vm.allThreads();
		for (ThreadReference thrd : lstThreads) {
			if (thrd.uniqueID() == threadID) {
				return thrd;
			}
		}
		return null;
	}

	/**
	 * Frame 0 is the innermost frame. Null is returned when the thread is missing, not suspended,
	 * or has no frames.
	 */
	public static StackFrame getFirstFrameByKey(VirtualMachine vm, String debugKey)
			throws IncompatibleThreadStateException {

		ThreadReference thread = getThreadByKey(vm, debugKey);

		if ((thread == null) || !thread.isSuspended()) {
			return null;
		}

		if (thread.frameCount() <= 0) {
			return null;
		}

		return thread.frame(0);

	}

	public static StackFrame getFrameByKey(VirtualMachine vm, String debugKey, int frameID) {

		ThreadReference thread = getThreadByKey(vm, debugKey);

		if ((thread == null) || !thread.isSuspended()) {
			return null;
		}

		return getFrameById(thread, frameID);
	}

	/**
	 * Returns the first frame, counting from the innermost, whose hashed ID matches; when
	 * recursion puts several frames at the same class and line, the innermost one is returned. A
	 * thread that is not suspended raises IncompatibleThreadStateException, which is rethrown as a
	 * runtime exception.
	 */
	public static StackFrame getFrameById(ThreadReference thread, int frameID) {
		try {
			List<StackFrame> lstFrame = thread.frames();
			if (ToolUtilities.isObjectEmpty(lstFrame) == false) {
				for (StackFrame frm : lstFrame) {
					if (getFrameID(frm) == frameID) {
						return frm;
					}
				}
				return null;

			} else {
				return null;
			}
		} catch (IncompatibleThreadStateException exp) {
			ToolUtilities.throwRuntimeException(exp);
			return null;
		}
	}

	/**
	 * Both THREAD_STATUS_UNKNOWN and any code not listed map to "unknown".
	 */
	public static String getThreadStatusText(int i) {
		switch (i) {
		case ThreadReference.THREAD_STATUS_UNKNOWN:
			return "unknown";
		case ThreadReference.THREAD_STATUS_ZOMBIE:
			return "zombie";
		case ThreadReference.THREAD_STATUS_RUNNING:
			return "running";
		case ThreadReference.THREAD_STATUS_SLEEPING:
			return "sleeping";
		case ThreadReference.THREAD_STATUS_MONITOR:
			return "monitor";
		case ThreadReference.THREAD_STATUS_WAIT:
			return "wait";
		case ThreadReference.THREAD_STATUS_NOT_STARTED:
			return "not started";
		default:
			return "unknown";
		}
	}

	/**
	 * Returns the class's SourceDebugExtension attribute (the JSR-45 source map), or null when the
	 * class has none.
	 */
	public static String getDebugExtensionInfo(Location loc) {
		try {
			return loc.declaringType().sourceDebugExtension();
		} catch (AbsentInformationException exp) {
			return null;
		}
	}
}
