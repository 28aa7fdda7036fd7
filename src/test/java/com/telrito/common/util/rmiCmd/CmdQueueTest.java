/*
 * Checks that when sendCommand throws for one command, the other command in the same send batch is
 * still sent, and both commands end up with a response. The test's queue records each id that it
 * sends and treats a command as finished once its id is recorded.
 */
package com.telrito.common.util.rmiCmd;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class CmdQueueTest {

	@Test
	public void aFailedSendDoesNotStrandTheRestOfItsBatch() throws Exception {
		Set<Long> sent = ConcurrentHashMap.newKeySet();
		CmdQueue q = new CmdQueue("test") {
			@Override
			public void sendCommand(RmiCmd cmd) {
				if ("bad".equals(cmd.getKey()))
					throw new IllegalStateException("refused");
				sent.add(cmd.getId());
			}

			@Override
			public boolean checkCmdFinished(RmiCmd cmd) {
				// The bad command is never recorded, so only the good one can finish this way.
				return sent.contains(cmd.getId());
			}

			@Override
			public Serializable getCmdRespondData(RmiCmd cmd) {
				return "done";
			}

			@Override
			public void OnCmdFinished(RmiCmd cmd) {
			}
		};
		RmiCmd bad = new RmiCmd(), good = new RmiCmd();
		bad.setKey("bad");
		good.setKey("good");
		// both go to the sender in one batch, the failing one first
		synchronized (q._sendBuffer) {
			q.addBuffer(bad);
			q.addBuffer(good);
		}
		// Polls for up to 100 rounds of 50 ms, about 5 seconds.
		for (int i = 0; i < 100 && !good.hasRespond(); i++)
			Thread.sleep(50);
		// The failed command must get a response too, not be left waiting.
		assertTrue(bad.hasRespond());
		assertTrue(good.hasRespond());
		assertEquals("done", good.getRespond().getData());
	}
}
