/*
 * Starts a CRPC server in this JVM on a free port, then drives it through a client proxy. It
 * checks plain calls, exceptions carried back from the server, unknown services, timeouts, and
 * callbacks passed in both directions. startServer runs once before all tests and fills the static
 * port, client and intf that every test shares; stopServer removes the client, then shuts the
 * server down. Recorder keeps its received set, latch and delay in static fields shared by all
 * instances, so tests reset them before use and restore delay afterwards, since a leftover delay
 * would slow every later callback.
 */
package com.telrito.nio.crpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;
import com.telrito.nio.crpc.test.RpcHolder;
import com.telrito.nio.crpc.test.TestCRpcCallbackImpl;
import com.telrito.nio.crpc.test.TestCRpcCallbackIntf;
import com.telrito.nio.crpc.test.TestCRpcImpl;
import com.telrito.nio.crpc.test.TestCRpcIntf;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CRPC server as the starter's CRPC module starts it, called by a client in the same JVM.
 */
public class CRpcTest {
	static int port;
	static CRpcClient client;
	static TestCRpcIntf intf;

	/** Callback of the client that records what the server sends it. */
	public static class Recorder extends TestCRpcCallbackImpl {
		private static final long serialVersionUID = 1L;
		static Set<Object> received = Collections.synchronizedSet(new HashSet<>());
		/**
		 * Starts at zero so callbacks in tests that never await are harmless; a test that waits
		 * swaps in a fresh latch sized to the number of calls it expects.
		 */
		static volatile CountDownLatch latch = new CountDownLatch(0);
		/**
		 * Milliseconds each callback sleeps before recording; tests raise it so a server-side call
		 * outlasts the caller's timeout.
		 */
		static volatile long delay;
		final String tag;

		public Recorder(String tag) {
			this.tag = tag;
		}

		@Override
		public Object realExecuteCallback(Object o) {
			ToolUtilities.sleep(delay);
			// Entries are "tag:argument", so an assertion can tell which Recorder got which value,
			// e.g. "MC:Call from server in a MAP".
			received.add(tag + ":" + o);
			latch.countDown();
			return o;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 lets the OS choose a free port; the socket closes at the end of the try,
		// leaving the port free for the server.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Set before the starter runs, so the client below can connect on that same port.
		MppContext.setProperty(CRpcServer.CONF_NIO_PORT, port);
		// Only TestCRpcIntf is registered, which is why opening Pingable later yields a service
		// the server does not know.
		CRpcServer.registService(TestCRpcIntf.class, new TestCRpcImpl());
		new CRpcStarter().start();
		assertTrue(NioService.getInstance().isStarted());
		client = CRpcClientFactory.getInstance().connectClient("127.0.0.1", port, 5000);
		intf = new CRpcAdapter().openService(client, TestCRpcIntf.class);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The client is removed before the server shuts down.
		CRpcClientFactory.getInstance().removeClient(client.getUri());
		NioService.getInstance().getServer().shutdownUntil(10);
	}

	@Test
	public void callRunsOnServerAndReturnsResult() throws Exception {
		assertEquals("hello", intf.test("hello"));
		intf.ping();
	}

	@Test
	public void serviceExceptionComesBackToCaller() {
		try {
			// the server's testComplex calls getIntf() of a holder without callback: NPE there
			intf.testComplex(null, null, new RpcHolder("empty", null));
			fail();
		} catch (Throwable err) {
			assertTrue(ToolUtilities.getExceptionStatck(err), ToolUtilities.isCausedBy(err, NullPointerException.class));
		}
	}

	@Test
	public void unknownServiceIsReported() throws Exception {
		// Opening the proxy succeeds; the missing service only shows when a method is called
		// through it.
		Object other = new CRpcAdapter().openService(client, Pingable.class);
		try {
			((Pingable) other).ping();
			fail();
		} catch (Throwable err) {
			assertTrue(ToolUtilities.isCausedBy(err, NoServiceSupportException.class));
		}
	}

	/** Fails unless call ends in a timeout before twice its value. */
	static void assertTimesOutInTime(long timeout, Callable<?> call) {
		long start = System.currentTimeMillis();
		try {
			call.call();
			fail();
		} catch (Throwable err) {
			// isCausedBy searches the cause chain, so a timeout wrapped in other exceptions still
			// passes; the stack trace is the failure message.
			assertTrue(ToolUtilities.getExceptionStatck(err), ToolUtilities.isCausedBy(err, CRpcTimeoutException.class));
		}
		long took = System.currentTimeMillis() - start;
		// With timeout 500, a timeout thrown after 700 ms passes, but one thrown at 1000 ms or
		// later fails, catching a timeout that waits for the slow server side.
		assertTrue("timeout " + timeout + " ms fired after " + took + " ms", took < 2 * timeout);
	}

	@Test
	public void slowCallTimesOut() throws Exception {
		// A separate proxy with a 500 ms timeout, so the shared intf keeps its own timeout for
		// other tests.
		TestCRpcIntf quick = (TestCRpcIntf) new CRpcAdapter().openService(client, TestCRpcIntf.class.getName(), 500L);
		// The server calls back into the list's Recorder, which now sleeps 1500 ms, longer than
		// the 500 ms timeout.
		Recorder.delay = 1500;
		try {
			RpcList<TestCRpcCallbackIntf> lst = new RpcList<>("slow", new Recorder("slow"));
			assertTimesOutInTime(500, () -> quick.testComplex(lst, null, null));
		} finally {
			// Waits out the abandoned callback before delay is reset, so its sleep does not run
			// into the next test.
			ToolUtilities.sleep(1500);
			Recorder.delay = 0;
		}
	}

	@Test
	public void callbackParameterIsCalledBackAndReturnedOneIsRemote() throws Exception {
		// Awaits two calls into Recorder instances made by the server during testCallback.
		Recorder.latch = new CountDownLatch(2);
		Recorder mine = new Recorder("param");
		TestCRpcCallbackIntf fromServer = intf.testCallback(mine, 2, 0);
		assertTrue(Recorder.latch.await(10, TimeUnit.SECONDS));
		// The returned callback lives on the server; calls through it are remote.
		assertTrue(fromServer.isProxy());
		assertEquals(-8888, fromServer.getExtFields().get("extValue2"));
		assertEquals("ping back", fromServer.testCallback("ping back", 0));
		assertTrue(fromServer.isAlive());

		// The uuid is read before close, so the cache lookup below can show that close removed the
		// entry.
		String uuid = fromServer.getCallbackUuid();
		fromServer.close();
		assertNull(CallbackCache.getCallback(uuid));
		try {
			fromServer.testCallback("after close", 0);
			fail();
		} catch (Throwable err) {
			assertTrue(ToolUtilities.isCausedBy(err, CallbackInvalidException.class));
		}
	}

	@Test
	public void slowRemoteCallbackTimesOut() throws Exception {
		TestCRpcCallbackIntf fromServer = intf.testCallback(new Recorder("unused"), 0, 0);
		fromServer.setTimeout(500);
		try {
			// The 1500 argument makes the remote callback outlast the 500 ms timeout set just
			// above.
			assertTimesOutInTime(500, () -> fromServer.testCallback("slow", 1500));
		} finally {
			// Lets the abandoned remote call finish before the next test runs.
			ToolUtilities.sleep(1500);
		}
	}

	@Test
	public void containersCarryNestedCallbacks() throws Exception {
		Recorder.received.clear();
		// Five calls: L1, L2, MA, MC and H; key B maps to null and gets none.
		Recorder.latch = new CountDownLatch(5);
		RpcList<TestCRpcCallbackIntf> lst = new RpcList<>("list", new Recorder("L1"), new Recorder("L2"));
		RpcMap<TestCRpcCallbackIntf> map = new RpcMap<>();
		map.put("A", new Recorder("MA"));
		// A null entry checks that a map carrying a missing callback is still sent and handled.
		map.put("B", null);
		map.put("C", new Recorder("MC"));
		RpcPair<TestCRpcCallbackIntf, TestCRpcCallbackIntf> pair = intf.testComplex(lst, map, new RpcHolder("holder", new Recorder("H")));
		assertTrue(Recorder.latch.await(10, TimeUnit.SECONDS));
		assertTrue(Recorder.received.contains("H:Call from server HIDE in : holder"));
		assertTrue(Recorder.received.contains("MC:Call from server in a MAP"));
		assertEquals("left", pair.getLeft().testCallback("left", 0));
		assertEquals("right", pair.getRight().testCallback("right", 0));
		assertTrue(pair.getLeft().getExtFields().get("extValue1").toString().endsWith("(1)"));
	}
}
