/*
 * Tests progress reporting over a CRPC server. A service on a free port starts work whose progress
 * the client polls through a wrapper until the result arrives. The client also passes a child
 * progress that the server calls back on. A child progress maps its own range onto a slice of a
 * total progress, and the first test checks that mapping locally.
 */
package com.telrito.common.util.ProgressCtrl.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ProgressCtrl.ChildProgress;
import com.telrito.common.util.ProgressCtrl.SrvProgressIntf;
import com.telrito.common.util.ProgressCtrl.crpc.IProgress;
import com.telrito.common.util.ToolUtilities;
import com.telrito.nio.crpc.CRpcAdapter;
import com.telrito.nio.crpc.CRpcServer;

import java.net.ServerSocket;
import java.rmi.RemoteException;

import org.junit.Test;

/**
 * Progress over CRPC: a server's progress polled through its wrapper, and a child progress called
 * back from the server.
 */
public class CRpcProgressTest {

	public static class Work implements ProgressWork {
		@Override
		public SrvProgressIntf<String> start() {
			// Progress is set to 40 of 100 before returning and a thread sets the result after 300
			// ms, so the client first sees 40 and "working" and then polls until the work is no
			// longer alive.
			CRpcProgressImpl<String> impl = new CRpcProgressImpl<>();
			impl.setMaximum(100);
			impl.sendProcess(40, "working", true);
			new Thread(() -> {
				ToolUtilities.sleep(300);
				impl.setResult("done");
			}).start();
			// buildInServer wraps the implementation so that the client can poll it remotely.
			return CRpcProgressWrapper.buildInServer(impl);
		}

		@Override
		public void report(IProgress<Object> prog, int percent) {
			try {
				// A RemoteException from the callback is rethrown unchecked because report
				// declares no checked exceptions.
				prog.sendProcess(percent, "child at " + percent, true);
			} catch (RemoteException exp) {
				throw new RuntimeException(exp);
			}
		}
	}

	@Test
	public void childProgressWithALargerLocalMaximumReachesItsShare() throws Exception {
		CRpcProgressImpl<Object> total = new CRpcProgressImpl<>();
		// The child covers 0 to 100 of the total; with its own maximum of 1000, 500 is half its
		// range, so the total reaches 50.
		ChildProgress child = new ChildProgress(0, 100, total);
		child.setMaximum(1000);
		child.sendProcess(500, "half", true);
		assertEquals(50, total.getPercent());
	}

	@Test
	public void clientPollsServerProgressAndChildProgressReachesCaller() throws Exception {
		int port;
		// Binding port 0 picks a free port, which is closed again and handed to the server.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		MppContext.setProperty(CRpcServer.CONF_NIO_PORT, port);
		CRpcServer.registService(ProgressWork.class, new Work());
		CRpcServer srv = new CRpcServer(port);
		srv.asyncStart(1, 2);
		try {
			// Waits up to 100 times 50 ms for the server to become alive before opening the
			// service.
			for (int i = 0; i < 100 && !srv.isAlive(); i++) {
				ToolUtilities.sleep(50);
			}
			ProgressWork work = new CRpcAdapter().openService(java.net.URI.create("ws://127.0.0.1:" + port), ProgressWork.class, 5000);

			SrvProgressIntf<String> prog = work.start();
			assertEquals(40, prog.getPercent());
			assertEquals("working", prog.getLastLineMessage());
			for (int i = 0; i < 50 && prog.isAlive(); i++) {
				ToolUtilities.sleep(100);
			}
			assertFalse(prog.isAlive());
			assertEquals("done", prog.getResult());

			CRpcProgressImpl<Object> total = new CRpcProgressImpl<>();
			total.setMaximum(100);
			// The child covers 50 to 100 of the total; 50 percent of that 50-wide span is 25, so
			// the total reaches 50 + 25 = 75 and takes the child's message.
			work.report(new ChildProgress(50, 100, total), 50);
			assertEquals(75, total.getPercent());
			assertEquals("child at 50", total.getLastLineMessage());
		} finally {
			srv.shutdownUntil(5);
		}
	}
}
