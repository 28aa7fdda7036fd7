/*
 * Command-line test client. It connects to an rpc server, opens TestCRpcIntf through an adapter,
 * registers a callback, pings loop times, echoes its process ID, then sleeps and exits. Arguments
 * can override host and port, the loop count and the sleep seconds.
 */
package com.telrito.nio.crpc.test;

import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcAdapter;
import com.telrito.nio.crpc.CRpcClient;
import com.telrito.nio.crpc.CRpcClientFactory;

public class TestCRpcClient {

	public static void main(String[] args) throws Exception {
		try {
			String host = "203.0.113.10";
			// Replaces the address above, so without arguments the client targets localhost.
			host = "localhost";
			int port = 8088;
			int loop = 30000000;
			int sleep = 36000;

			// Host and port are read only as a pair, so a single argument is ignored.
			if (args != null && args.length >= 2) {
				host = args[0].trim();
				port = CmnUtil.getInteger(args[1]);
			}

			if (args != null && args.length >= 3) {
				loop = CmnUtil.getInteger(args[2]);
			}

			if (args != null && args.length >= 4) {
				sleep = CmnUtil.getInteger(args[3]);
			}

			CmnUtil.out("Parameters : [host] [port] [loop times] [sleep seconds]");
			CmnUtil.out("Example : rpcClient 192.168.0.1 8088 3 30");

			CmnUtil.out("Try to connect : " + host + ":" + port + "[loop=" + loop + ",sleep=" + sleep + "]");

			CRpcClient cli = CRpcClientFactory.getInstance().connectClient(host, port, 5000);
			CRpcAdapter adp = new CRpcAdapter();

			TestCRpcIntf intf = adp.openService(cli, TestCRpcIntf.class);
			// The server calls back loop times with no delay, on its own thread, while this thread
			// runs the ping loop below.
			intf.testCallback(new TestCRpcCallbackImpl(), loop, 0);

			for (int i = 0; i < loop; i++) {
				intf.ping();
			}

			// Sends this process's ID and prints the value the server echoes.
			System.out.println("Client = " + intf.test(ToolUtilities.getProcessID()));

			System.out.println("Sleep " + sleep + "s");
			ToolUtilities.sleep(sleep * 1000);
		} catch (Throwable err) {
			err.printStackTrace();
		} finally {
			// Ends the process both after success and after an error.
			System.exit(0);
		}
	}
}
