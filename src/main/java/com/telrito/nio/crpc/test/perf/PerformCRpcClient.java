/*
 * Load-test client. It builds a list of 5000 strings, connects to localhost:8088 and runs 1000
 * pool tasks that share one service proxy. Each task repeatedly echoes a short string and then the
 * whole list. A shared counter numbers the iterations, and every tenth one is logged with the
 * list's memory size. The main thread polls the pool until it is no longer alive, then exits.
 */
package com.telrito.nio.crpc.test.perf;

import com.telrito.client.util.CmnEvent.CmnRunnable;
import com.telrito.client.util.CmnEvent.EThreadPool;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcAdapter;
import com.telrito.nio.crpc.CRpcClient;
import com.telrito.nio.crpc.CRpcClientFactory;
import com.telrito.nio.crpc.test.TestCRpcIntf;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class PerformCRpcClient {

	public static void main(String[] args) throws Exception {
		String host = "203.0.113.10";
		host = "localhost";
		int port = 8088;
		List<String> lstHuge = new LinkedList<String>();

		for (int i = 0; i < 5000; i++) {
			lstHuge.add("HUGE DATA : " + i + ToolUtilities.duplicateChar('B', 100));
		}
		// Computed once before any call and only used in log lines.
		final long size = CmnUtil.calcObjectMemSize(lstHuge);

		int threadCnt = 1000;
		final int loop = 100000;
		final int sleep = 5;

		CmnUtil.out("Try to connect : " + host + ":" + port + "[loop=" + loop + ",sleep=" + sleep + "]");

		CRpcClient cli = CRpcClientFactory.getInstance().connectClient(host, port, 60000);
		CRpcAdapter adp = new CRpcAdapter();

		final TestCRpcIntf intf = adp.openService(cli, TestCRpcIntf.class);
		EThreadPool pool = new EThreadPool("Test CRPC Client", 1, threadCnt, false);
		// Shared by all tasks; getAndIncrement gives each completed iteration its own number,
		// whichever thread finishes it.
		final AtomicLong atm = new AtomicLong(0);

		for (int i = 0; i < threadCnt; i++) {
			final int threadIdx = i;
			pool.run(new CmnRunnable() {
				public void run() {
					try {
						for (int i = 0; i < loop; i++) {
							Object o = intf.test("hello[" + threadIdx + " - " + i + "]");
							List o2 = (List) intf.test(lstHuge);

							long j = atm.getAndIncrement();
							// With 1000 tasks of 100000 iterations, that is 100,000,000 iterations
							// and 10,000,000 log lines if none fail.
							if (j % 10 == 0) {
								CmnUtil.out(j + " : " + o + "->" + ToolUtilities.fileSize2String(size));
							}
						}
					} catch (Exception exp) {
						// An exception ends only this task's loop; the other tasks keep running.
						exp.printStackTrace();
					}
				}
			});
		}

		// Polls every 100 ms so that exit happens only after the pool stops.
		while (pool.isAlive()) {
			ToolUtilities.sleep(100);
		}

		CmnUtil.out("Finish");
		System.exit(0);
	}

}
