package com.telrito.lightrmi.test.benmarks;

import com.telrito.common.util.ThreadPool;
import com.telrito.common.util.functions.F0;
import com.telrito.lightrmi.Naming;
import com.telrito.lightrmi.server.UnicastRemoteObject;
import com.telrito.lightrmi.test.benmarks.server.BenchmarkPlugin;
import com.telrito.lightrmi.test.benmarks.server.Callback;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class BenchMarksClientTest {

	// nanoseconds to milliseconds
	public static double fmt(long result) {
		// Divides by a floating value so the fraction is kept: 2,500,000 ns gives 2.5 ms.
		double r = result / 1000_000.0;
		return r;
	}

	/**
	 * Exporting in the constructor makes each instance remotely callable at creation, so it can be
	 * passed to the server as a callback.
	 */
	static abstract class Callback1 extends RemoteObject implements Callback {
		private static final long serialVersionUID = -5735730292058660517L;

		protected Callback1() throws RemoteException {
			UnicastRemoteObject.exportObject(this);
		}

	}

	public static void doTest(int num) throws RemoteException, NotBoundException, MalformedURLException {
		// Counts every string received through either callback overload, so a ten-string array
		// adds ten.
		AtomicInteger ii = new AtomicInteger();

		Callback c = new Callback1() {
			private static final long serialVersionUID = 1352205720197617186L;

			@Override
			public void callback(String value) {
				ii.incrementAndGet();
			}

			@Override
			public void callback(String... value) {
				for (String s : value) {
					ii.incrementAndGet();
				}
			}
		};

		BenchmarkPlugin service = (BenchmarkPlugin) Naming.lookup("rmi://127.0.0.1:55661/BenchmarkPlugin");

		Set<String> aa = service.getSet();
		System.out.println(aa);
		System.out.println(num + ":" + service.isIntfSame(service));

		// The server runs three timed loops of N callbacks into c and returns its timing report as
		// text.
		System.out.println(num + ":" + service.testCallback(c, N));

		// The loop stops at the first RemoteException, so the printed time then covers fewer than
		// N calls.
		long simple = Measure.measure(new F0() {
			public void f() {
				for (int i = 0; i < N; i++) {
					try {
						service.simpleVoid(i);

					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
				}

			}
		});

		System.out.println(num + ":" + "Void result: " + N + " call took " + fmt(simple) + "ms.");
		long rval = Measure.measure(new F0() {
			public void f() {
				for (int i = 0; i < N; i++) {
					try {
						service.simpleInt(i);
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		System.out.println(num + ":" + "Int result: " + N + " call took " + fmt(rval) + " ms.");
	}

	/**
	 * With a value of 1 or less, doTest runs once per round on the main thread with index 1.
	 */
	public static int ThreadN = 3;
	public static final int N = 1000; // 单次调用次数
	public static final int RunTimes_N = 10; // 总运行次数

	public static void main(final String[] args) throws IOException, InterruptedException, NotBoundException {
		ThreadPool tpool = ThreadPool.getInstance(0,300);
		tpool.setCacheTime(6000);
		for (int kk = 0; kk < RunTimes_N; kk++) {
			if (ThreadN > 1) {

				Thread th[] = new Thread[ThreadN];

				for (int i = 0; i < ThreadN; i++) {
					final int a = i;
					th[i] = new Thread(new Runnable() {
						@Override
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

				for (int i = 0; i < ThreadN; i++) {
					// Joining every thread keeps the rounds from overlapping, so each "Run End"
					// line follows all output of its round.
					th[i].join();
				}
			} else {
				doTest(1);
			}
			System.out.println("Run End times:" + (kk));
			Thread.sleep(1_000);
		}
	}
}
