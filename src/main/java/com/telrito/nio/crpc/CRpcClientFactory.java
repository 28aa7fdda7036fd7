/*
 * Keeps one connected CRpcClient per URI string, creating it on demand under a per-key lock and
 * closing clients through a batched, deduplicated removal queue. A background thread, started when
 * the singleton is built, sends a ping through every cached client about every 10 seconds and
 * queues any client whose send fails. Removal takes the same per-key lock as connecting, clears
 * the channel's frame buffer, then shuts the client down, which wakes its pending waiters with a
 * disconnect error.
 */
package com.telrito.nio.crpc;

import com.telrito.client.util.lazy.LazyPool;
import com.telrito.common.nio.CNioConnectionException;
import com.telrito.common.nio.ws.CWsFrameBuffer;
import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.StringLock;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;

import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CRpcClientFactory {
	public final static String LOG = "CRPC Client Factory";

	ConcurrentHashMap<String, CRpcClient> _clientCache = new ConcurrentHashMap<>();
	StringLock _lockClient = new StringLock();

	protected static CRpcClientFactory _instance = null;

	/**
	 * Synchronized lazy singleton; the first call also starts the heartbeat thread.
	 */
	synchronized public static CRpcClientFactory getInstance() {
		if (_instance == null) {
			_instance = new CRpcClientFactory();
		}
		return _instance;
	}

	/**
	 * Instance field initializers run before this body, so _pingThread and _lazyRemoveClient
	 * already exist when the thread starts.
	 */
	protected CRpcClientFactory() {
		// init
		_pingThread.start();
	}

	Thread _pingThread = new Thread("Heartbeat ping CRPC server") {
		@Override
		public void run() {
			long interval = 10000;
			while (true) {
				long startTime = System.currentTimeMillis();
				try {
					// loop ping
					for (Map.Entry<String, CRpcClient> ent : _clientCache.entrySet()) {
						String cliKey = ent.getKey();
						CRpcClient cli = ent.getValue();
						CRpcPing ping = new CRpcPing();
						try {
							// The ping's response is never awaited, and the finally block removes
							// its entry so the map does not keep it. A reply arriving later finds
							// no Waiter and is dropped.
							cli.sendRequest(ping);
						} catch (Throwable err) {
							err.printStackTrace();
							ToolUtilities.error(LOG, "Failed to ping CRpc client : " + cliKey, err);
							_lazyRemoveClient.add(ent.getKey());
						} finally {
							cli.clearWaiter(ping.getReqID());
						}
					}
				} catch (Throwable err) {
					ToolUtilities.error(LOG, err);
				}
				// fix PING TIME
				long curr = System.currentTimeMillis();
				// Sleeps only for the remainder of the 10 s period: a pass taking 3000 ms sleeps
				// 7000 ms, and a pass taking 10 s or more starts the next pass at once.
				if (curr - startTime < interval) {
					ToolUtilities.sleep(interval - (curr - startTime));
				}
			}

		}
	};

	/**
	 * The full URI string is the key, so URIs differing in scheme or path get separate clients.
	 */
	public static String getKey(URI uri) {
		return uri.toString();
	}

	public CRpcClient connectClient(String addr, int port, long timeout) throws Exception {
		URI uri = CWsUtil.buildURI(addr, port);
		return connectClient(uri, timeout);
	}

	public CRpcClient connectClient(URI uri, long timeout) throws Exception {
		String key = getKey(uri);
		// Locking per key makes a second concurrent connect to the same URI wait and then reuse
		// the cached client, while different URIs do not block each other.
		StringLock.LockObject lock = _lockClient.lockDN(key, "Connect to server : " + key);
		try {
			CRpcClient cli = _clientCache.get(key);
			if (cli == null) {
				// If connect throws on timeout, nothing is cached and the exception propagates.
				cli = connect(uri, timeout);
				_clientCache.put(key, cli);
			}
			return cli;
		} finally {
			lock.unlock();
		}
	}

	// 队关闭或移除链接
	LazyPool<String> _lazyRemoveClient = new LazyPool<String>(100) {
		@Override
		public void handle(List<String> objects) {
			// Failures are logged per key, so one failed removal does not stop the rest of the
			// batch.
			if (objects == null) {
				return;
			}
			// the same client may be queued more than once
			Set<String> setS = new HashSet<>(objects);
			for (String s : setS) {
				try {
					removeClient(s);
				} catch (TimeoutException exp) {
					ToolUtilities.error(LOG, "Failed to remove nio client : " + s, exp);
				}
			}
		}
	};

	public void lazyRemoveClient(URI uri) {
		// Every call logs the caller's stack, which shows which path asked for the removal.
		ToolUtilities.warning(LOG, "Call lazy remove client : " + uri + "\n" + ToolUtilities.getCurrentStack());
		_lazyRemoveClient.add(getKey(uri));
	}

	public CRpcClient removeClient(URI uri) throws TimeoutException {
		return removeClient(getKey(uri));
	}

	public CRpcClient removeClient(String clientKey) throws TimeoutException {
		StringLock.LockObject lock = _lockClient.lockDN(clientKey, "Try close and remove client : " + clientKey);
		try {
			// The client is removed under the same key lock as connectClient, so a connect cannot
			// pick up a client that is being shut down.
			CRpcClient cli = _clientCache.remove(clientKey);
			if (cli != null) {
				try {
					CWsFrameBuffer.getMe().clear(CWsFrameBuffer.getChannelKey(cli.getChannel()));
				} catch (Throwable err) {
					ToolUtilities.error(LOG, "Failed to clear CWs continue frame buffer : " + cli.getChannelFuture(), err);
				}
				// A failure while clearing the frame buffer is only logged, and shutdown still
				// runs.
				cli.shutdown();
			}
			return cli;
		} finally {
			lock.unlock();
		}
	}

	protected CRpcClient connect(URI uri, long timeout) throws CNioConnectionException {
		CRpcClient client = new CRpcClient(uri);
		client.tryAsyncStart(timeout);
		long time = System.currentTimeMillis();
		// Polls every 10 ms. The timeout is in milliseconds and the message shows whole seconds,
		// e.g. 60000 gives "60s".
		while (!client.isConnected()) {
			if (System.currentTimeMillis() - time > timeout) {
				client.shutdown();
				throw new CNioConnectionException("Timed out to connect(" + (timeout / 1000) + "s", uri);
			}
			ToolUtilities.sleep(10);
		}
		return client;
	}

	@Override
	public String toString() {
		return ToolBasic.logString(_clientCache, false);
	}
}
