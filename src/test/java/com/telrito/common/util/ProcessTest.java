/*
 * Runs shell commands through OSProcessCtrl and checks exit codes, process ids, and that each
 * output line of the command is printed with the process name in brackets. Output is captured by
 * swapping System.out or by overriding printInfo. The tests wait for the output to be printed,
 * since it can arrive after the process has ended.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class ProcessTest {
	@Test
	public void runsACommandAndReadsItsOutput() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// The command prints one line and exits with 3, which getExitCodeAndWait must return.
			OSProcessCtrl ctrl = new OSProcessCtrl("echo", ".", Arrays.asList("sh", "-c", "echo hello-proc; exit 3"), true);
			assertEquals(3, ctrl.getExitCodeAndWait(10000));
			assertEquals(ctrl.getProcess().pid(), ProcessUtils.getPid(ctrl.getProcess()));
			long end = System.currentTimeMillis() + 5000;
			// Waits up to five seconds for the line to show up in the captured output before
			// stopping the process.
			while (!out.toString().contains("hello-proc") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			ctrl.stopAndClear();
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString(), out.toString().contains("[echo]hello-proc"));
		// "test 1 = 2" is false, so the shell exits with 1.
		assertEquals(1, OSProcessCtrl.executeShellAndWait("test 1 = 2", ".", 10000));
		assertTrue(ProcessUtils.isPidRunning(ProcessUtils.getPid()));
	}

	@Test
	public void printsAllOutputOfACommandThatEndsAtOnce() throws Exception {
		final StringBuilder got = new StringBuilder();
		OSProcessCtrl ctrl = new OSProcessCtrl("seq", ".", Arrays.asList("sh", "-c", "seq 1 5000"), true) {
			@Override
			public void printInfo(String s) {
				got.append(s);
			}
		};
		assertEquals(0, ctrl.getExitCodeAndWait(10000));
		// Joining _thread makes sure all 5000 lines reached printInfo before the test checks that
		// the last one is 5000.
		ctrl._thread.join(10000);
		assertTrue(got.toString().endsWith("5000"));
	}
}
