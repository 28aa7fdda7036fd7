/*
 * Server side of the benchmark, exported on construction. simpleInt and simpleVoid are trivial
 * targets for timing round trips. testCallback times three loops of calls into a client Callback
 * and returns a text report. range and box build the ten numbers sent as strings in the
 * multi-string loop.
 */
package com.telrito.lightrmi.test.benmarks.server.impl;

import com.telrito.common.util.functions.F0;
import com.telrito.lightrmi.server.UnicastRemoteObject;
import com.telrito.lightrmi.test.benmarks.BenchMarksClientTest;
import com.telrito.lightrmi.test.benmarks.Measure;
import com.telrito.lightrmi.test.benmarks.server.BenchmarkPlugin;
import com.telrito.lightrmi.test.benmarks.server.Callback;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.Set;
import java.util.TreeSet;

public class BenchmarkPluginImpl extends RemoteObject implements BenchmarkPlugin {

	private static final long serialVersionUID = -8894870670035863086L;

	public BenchmarkPluginImpl() throws RemoteException {
		UnicastRemoteObject.exportObject(this);
	}

	/**
	 * Copies each int into a same-length Integer array by autoboxing.
	 */
	public Integer[] box(int... object) {
		int i = 0;
		Integer myIntegers[] = new Integer[object.length];
		for (int val : object) {
			myIntegers[i++] = val;
		}
		return myIntegers;
	}

	public Integer[] range(int from, int end, int stepping) {
		// The length is the span divided by the step, for example range(5, 2) takes step -1 and
		// gets 3 slots, filled with 5, 4, 3.
		int[] rval = new int[Math.abs((end - from) / stepping)];
		int ptr = 0;

		if (from <= end) {
			for (int i = from; i < end; i += stepping) {
				rval[ptr++] = (i);
			}
		} else {
			for (int i = from; i > end; i += stepping) {
				rval[ptr++] = (i);
			}
		}
		return box(rval);
	}

	public Integer[] range(int from, int end) {
		// The step's sign follows the direction, so the descending loop below counts down.
		return range(from, end, from <= end ? 1 : -1);
	}

	public Integer[] range(int end) {
		return range(0, end, 1);
	}

	public int simpleInt(int a) throws RemoteException {
		return a * 2;
	}

	public void simpleVoid(int a) {
	}

	public String testCallback(final Callback c, final int callNum) throws RemoteException {

		long measure1 = Measure.measure(new F0() {
			public void f() {
				for (int i = 0; i < callNum; i++) {
					try {
						// Sends one string per call, the text of callNum.
						c.callback("" + callNum);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});

		long measure2 = Measure.measure(new F0() {
			public void f() {
				for (int i = 0; i < callNum; i++) {
					// range(10) yields 0 to 9, turned into "0" to "9" and sent as one ten-element
					// array per call.
					Integer[] vArray = range(10);
					String[] array = new String[10];
					for (int k = 0; k < 10; k++) {
						Integer v = vArray[k];
						array[k] = v == null ? null : v.toString();
					}
					try {
						c.callback(array);
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});

		long measure3 = Measure.measure(new F0() {
			public void f() {
				for (int i = 0; i < callNum; i++) {
					try {
						// Sends the same one-string payload as the first loop but through the
						// array overload, so the two can be compared.
						c.callback(new String[] { "" + callNum });
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});

		// Converts each nanosecond total to milliseconds with the client's fmt.
		return "Callback result (single): " + callNum + " call took " + BenchMarksClientTest.fmt(measure1) + " ms.\n"
				+ "Callback result (multi): " + callNum + " call took " + BenchMarksClientTest.fmt(measure2) + " ms.\n"
				+ "Callback result (singlewasted): " + callNum + " call took " + BenchMarksClientTest.fmt(measure3)
				+ " ms.";
	}

	public Set<String> getSet() throws RemoteException {
		// A TreeSet returns the names sorted, Test_0 to Test_9.
		TreeSet<String> test = new TreeSet<>();
		for (int i = 0; i < 10; i++) {
			test.add("Test_" + i);
		}
		return test;
	}

	@Override
	public boolean isIntfSame(BenchmarkPlugin aa) throws RemoteException {
		// Makes a call through the argument before comparing; true only when the received argument
		// is the very object this call runs on.
		aa.getSet();
		return (aa == this);
	}

}
