/*
 * A java.rmi benchmark client that looks up TestIntf as "BenchmarkPlugin" on port 1111 and runs
 * doTest RunTimes_N times. When ThreadN is above 1, it runs doTest on that many threads at once
 * and joins them. doTest checks identity and set transfer, prints the server-side timings of
 * callbacks into c, and then times N void calls and N int calls.
 */
package com.telrito.lightrmi.test.rmi;

import com.telrito.common.util.functions.F0;
import com.telrito.lightrmi.test.benmarks.Measure;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class RmiClientTest {

	@SuppressWarnings("unused")
	public static double fmt(long l) {
		// Divides by one million; for example, 2500000 becomes 2.5.
		double r = l / 1000000.0;
		return r;
	}

	/**
	 * This base class is not exported, so java.rmi serializes the callback to the server rather
	 * than sending a stub.
	 */
	static abstract class Callback1 implements Callback, Serializable {
		private static final long serialVersionUID = -5735730292058660517L;
	}

	public static void doTest(int num) throws RemoteException, NotBoundException, MalformedURLException {

		final AtomicInteger ii = new AtomicInteger();
		Callback c = new Callback1() {
			private static final long serialVersionUID = 1352205720197617186L;

			@Override
			public void callback(String input) throws RemoteException {
				ii.incrementAndGet();
			}

			@Override
			public void callback(String... input) throws RemoteException {
				for (String s : input)
					ii.incrementAndGet();
			}
		};
		final TestIntf service = (TestIntf) Naming.lookup("rmi://127.0.0.1:1111" + "/" + "BenchmarkPlugin");
		TestIntf i2 = service.getIntfSame();
		Set<String> aa = service.getSet();
		System.out.println(aa);
		System.out.println(num + ":" + service.isIntfSame(service));
		System.out.println(num + ":" + service.isIntfSame(i2));

		// The server makes 3 * N callbacks into c before returning the timing text.
		System.out.println(num + ":" + service.testCallback(c, N));
		long simple = Measure.measure(new F0() {

			@Override
			public void f() {
				// The first RemoteException ends the timed loop, so the printed time may cover
				// fewer than N calls.
				for (int i = 0; i < N; ++i)
					try {
						service.simpleVoid(i);
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
			}
		});

		// The number printed is always N, even if the loop broke early.
		System.out.println(num + ":" + "Void result: " + N + " call took " + fmt(simple) + "ms.");

		long rval = Measure.measure(new F0() {

			@Override
			public void f() {
				for (int i = 0; i < N; ++i)
					try {
						service.simpleInt(i);
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
			}
		});
		System.out.println(num + ":" + "Int result: " + N + " call took " + fmt(rval) + " ms.");
	}

	/**
	 * Each thread gets its own index, which prefixes all of that thread's output lines.
	 */
	public static int ThreadN = 1;// 开多少个并发
	public static final int N = 1000;// 调用次数
	public static final int RunTimes_N = 1;// 重复运行测试次数

	public static void main(final String[] args)
			throws IOException, InterruptedException, NotBoundException {

		for (int kk = 0; kk < RunTimes_N; kk++) {

			if (ThreadN > 1) {
				Thread th[] = new Thread[ThreadN];
				for (int i = 0; i < ThreadN; i++) {
					final int a = i;
					th[i] = new Thread(new Runnable() {
						public void run() {
							try {
								doTest(a);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					th[i].start();
				}
				for (int i = 0; i < ThreadN; i++)
					th[i].join();

			} else {
				doTest(1);
			}
			System.out.println("Run End times:" + kk);
			// Pauses one second between repeated runs.
			Thread.sleep(1000);
		}

	}

}
