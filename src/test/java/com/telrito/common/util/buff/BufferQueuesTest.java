/*
 * Exercises DataBufferQueue both through the BufferQueues registry and built directly. With a 512
 * argument, 3000 items are enough to make a queue write files under the application home. setUp
 * points the application root at a temporary folder so those files land there, and tearDown
 * restores the previous root. The tests check FIFO order across the spill, that two queues sharing
 * a name keep separate data, and that a peeked item is still returned by a timed poll.
 */
package com.telrito.common.util.buff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.serial.StringSerianizedImp;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BufferQueuesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Application home in force before the test, put back by tearDown.
	 */
	String oldHome;

	@Before
	public void setUp() {
		oldHome = MppContext.getAppHomeDir();
		MppContext.setRootDir(tmp.getRoot().getAbsolutePath());
	}

	@After
	public void tearDown() {
		MppContext.setRootDir(oldHome);
	}

	@Test
	public void testSpillsToFilesAndReadsBackInOrder() throws Exception {
		for (boolean zip : new boolean[] { false, true }) {
			String name = "queue-" + zip;
			// Each pass uses a distinct name, so the queues with and without the zip flag get
			// separate registry entries and spill folders.
			DataBufferQueue<String> q = BufferQueues.getInstance().getOrGenerateQueueBuffer(name, zip, 512, new StringSerianizedImp());
			// A second lookup by the same name returns the very same instance instead of building
			// a new one.
			assertSame(q, BufferQueues.getInstance().getOrGenerateQueueBuffer(name, new StringSerianizedImp()));
			int n = 3000;
			for (int i = 0; i < n; i++) {
				q.offer("item-" + i);
			}
			assertEquals(n, q.size());
			// Spilled files live under DataHomeDir/<queue name> inside the temporary root set in
			// setUp.
			File[] spilled = new File(tmp.getRoot(), DataBufferQueue.DataHomeDir + File.separator + name).listFiles();
			assertTrue(spilled != null && spilled.length > 0);
			for (int i = 0; i < n; i++) {
				assertEquals("item-" + i, q.poll());
			}
			// Once drained, poll returns null rather than blocking.
			assertNull(q.poll());
			BufferQueues.getInstance().closeQueueBuffer(name);
		}
	}

	@Test
	public void testQueuesOfOneNameKeepTheirOwnSpilledData() throws Exception {
		// Two queues built directly with the same name; interleaved offers would mix their data if
		// both wrote to the same files.
		DataBufferQueue<String> a = new DataBufferQueue<String>("queue-shared", 512, false, new StringSerianizedImp());
		DataBufferQueue<String> b = new DataBufferQueue<String>("queue-shared", 512, false, new StringSerianizedImp());
		int n = 3000;
		for (int i = 0; i < n; i++) {
			a.offer("a-" + i);
			b.offer("b-" + i);
		}
		for (int i = 0; i < n; i++) {
			assertEquals("a-" + i, a.poll());
			assertEquals("b-" + i, b.poll());
		}
		a.close();
		b.close();
	}

	@Test
	public void testPeekedElementIsTakenByTimedPoll() throws Exception {
		DataBufferQueue<String> q = BufferQueues.getInstance().getOrGenerateQueueBuffer("queue-peek", new StringSerianizedImp());
		q.offer("only");
		assertEquals("only", q.peek());
		// The item seen by peek is still in the queue, so the timed poll returns it at once
		// instead of waiting the full second.
		assertEquals("only", q.poll(1, TimeUnit.SECONDS));
		BufferQueues.getInstance().closeQueueBuffer("queue-peek");
	}
}
