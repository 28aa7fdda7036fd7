/*
 * Checks that GuiEventQ delivers async events to listeners registered for their key on the Swing
 * event thread, skips keys with no listener, and runs sync events on the caller's thread.
 */
package com.telrito.client.util.EventQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class GuiEventQTest
{
	@Test
	public void asyncEventsAreDispatchedOnTheSwingThread() throws Exception
	{
		GuiEventQ q = new GuiEventQ("test", false);
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		// Counts 2: only "K" and the A/B pair have a listener, so "other" never arrives.
		final CountDownLatch done = new CountDownLatch(2);
		GuiEventListener lsnr = new GuiEventListener()
		{
			@Override
			public boolean handleEvent(GuiEvent evt)
			{
				got.add(evt.getKey() + ":" + evt.getString(0) + ":" + SwingUtilities.isEventDispatchThread());
				done.countDown();
				return true;
			}

			@Override
			public Component getBindComponent()
			{
				return null;
			}
		};
		q.addListener("K", lsnr);
		// A two-part key is stored under GuiEvent.combinKey("A", "B"), as the expected string
		// shows.
		q.addListener("A", "B", lsnr);
		q.fireAsyncEvent("K", "v1");
		q.fireAsyncEvent("other", "x");
		q.fireAsyncEvent2("A", "B", "v2");
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Fired after the await so it is recorded last; it runs on the test thread, hence false.
		q.fireSyncEvent("K", "v3");
		q.shutdown();
		assertEquals("[K:v1:true, " + GuiEvent.combinKey("A", "B") + ":v2:true, K:v3:false]", got.toString());
	}
}
