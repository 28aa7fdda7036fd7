/*
 * Implements TestIntf with java.rmi for benchmarking and exports itself on an anonymous port when
 * it is built. testCallback uses Measure to time three loops, each making callNum calls into the
 * given callback. Each loop stops at its first exception, and the method returns the three timings
 * as text. range and box build the ten-value array that the many-string loop sends on each call.
 */
package com.telrito.lightrmi.test.rmi;

import com.telrito.common.util.functions.F0;
import com.telrito.lightrmi.test.benmarks.Measure;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.Set;
import java.util.TreeSet;

public class RmiTestImpl extends RemoteObject implements TestIntf {
	private static final long serialVersionUID = -8894870670035863086L;

	public RmiTestImpl() throws RemoteException {
		// Port 0 lets java.rmi pick any free port.
		UnicastRemoteObject.exportObject(this, 0);
	}

	/**
	 * Returns a new array of the same length, boxing each value in order.
	 */
	public Integer[] box(final int... object) {
		int i = 0;
		final Integer[] myIntegers = new Integer[object.length];
		for (final int val : object) {
			myIntegers[i++] = Integer.valueOf(val);
		}
		return myIntegers;
	}

	public Integer[] range(final int from, final int end, final int stepping) {
		// round up so a step that doesn't divide the span still fits the last value
		final int[] rval = new int[(Math.abs(end - from) + Math.abs(stepping) - 1) / Math.abs(stepping)];
		int ptr = 0;
		// Examples: range(10) gives 0 to 9, range(0, 7, 3) gives 0, 3 and 6, and range(5, 0) steps
		// by -1 to give 5, 4, 3, 2 and 1.
		if (from <= end) {
			for (int i = from; i < end; i += stepping) {
				rval[ptr++] = i;
			}
		} else {
			for (int i = from; i > end; i += stepping) {
				rval[ptr++] = i;
			}
		}
		return box(rval);

	};

	public Integer[] range(final int from, final int end) {
		// Counts up when from is at most end, and down otherwise.
		return range(from, end, from <= end ? 1 : -1);
	}

	public Integer[] range(final int end) {
		return range(0, end, 1);
	}

	@Override
	public int simpleInt(final int input) throws RemoteException {
		return input * 2;
	}

	@Override
	public void simpleVoid(final int input) {
	}

	@Override
	public String testCallback(final Callback c, final int callNum) throws RemoteException {

		long measure1 = Measure.measure(new F0() {

			@Override
			public void f() {
				for (int i = 0; i < callNum; ++i)
					try {
						// Calls the single-string overload.
						c.callback("" + callNum);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}

			}
		});
		long measure2 = Measure.measure(new F0() {

			@Override
			public void f() {
				for (int i = 0; i < callNum; ++i) {
					// The array is rebuilt on every iteration, so that work falls inside the
					// measured time. range(10) yields "0" through "9".
					Integer vArray[] = range(10);
					String array[] = new String[10];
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

			@Override
			public void f() {
				for (int i = 0; i < callNum; ++i)
					try {
						// Sends one value through the many-string overload.
						c.callback(new String[] { "" + callNum });

					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
			}
		});

		return "Callback result (single): " + callNum + " call took " + RmiClientTest.fmt(measure1)
				+ " ms.\nCallback result (multi): " + callNum + " call took " + RmiClientTest.fmt(measure2)
				+ " ms.\nCallback result (singlewasted): " + callNum + " call took " + RmiClientTest.fmt(measure3)
				+ " ms.";
	}

	@Override
	public Set<String> getSet() throws RemoteException {
		// The TreeSet returns Test_0 through Test_9 in sorted order.
		TreeSet<String> test = new TreeSet<>();
		for (int i = 0; i < 10; i++)
			test.add("Test_" + i);
		return test;
	}

	@Override
	public boolean isIntfSame(TestIntf aa) throws RemoteException {
		// Compares references, not contents.
		return aa == this;
	}

	@Override
	public TestIntf getIntfSame() throws RemoteException {
		// Because this object is exported, java.rmi sends the client a stub, not a copy.
		return this;
	};

}
