/*
 * Runs one socket as both the client and the server of remote calls. The constructor sends a
 * magic/version header. createConnectionHandler then starts a daemon reader thread (run) that
 * checks the peer's header and reads messages until the connection closes. Each outgoing request
 * registers a Waiter in waiters under a fresh call id before sending, and the reader completes it
 * when the RemoteReturn or RemoteCompressResponse with that id arrives. Callers, pool threads and
 * the reader all write under the lock on output, and close wakes every waiter with null.
 */
package com.telrito.lightrmi.handler;

import com.telrito.common.util.ThreadPool;
import com.telrito.lightrmi.call.IRemoteMessage;
import com.telrito.lightrmi.call.RemoteCall;
import com.telrito.lightrmi.call.RemoteCompressRequest;
import com.telrito.lightrmi.call.RemoteCompressResponse;
import com.telrito.lightrmi.call.RemotePing;
import com.telrito.lightrmi.call.RemotePingAck;
import com.telrito.lightrmi.call.RemoteReturn;
import com.telrito.lightrmi.handler.io.IProtocolFilter;
import com.telrito.lightrmi.io.LightObjectInputStream;
import com.telrito.lightrmi.io.LightObjectOutputStream;
import com.telrito.lightrmi.server.RmiSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One light RMI connection, used in both directions: remoteInvocation sends a RemoteCall and
 * waits for the RemoteReturn with the same call id; a reader thread answers the other side's
 * calls (run on the ThreadPool through CallHandler), pings and compression requests.
 */
public class ConnectionHandler implements Runnable {

	/**
	 * Static, so call ids are unique across every connection in the process; the first id is 1.
	 */
	private static final AtomicLong callIds = new AtomicLong();

	private final Socket socket;
	private final IProtocolFilter filter;
	private final IConnectionHandlerListener listener;
	private final CallHandler callHandler = new CallHandler();
	private final LightObjectOutputStream output;
	private final LightObjectInputStream input;
	/**
	 * An entry exists only while request runs, so an answer whose id has no entry is dropped.
	 */
	private final Map<Long, Waiter> waiters = new ConcurrentHashMap<>();
	private final AtomicBoolean closed = new AtomicBoolean();
	/**
	 * Volatile because setCompress writes it on a caller thread and other threads read it.
	 */
	private volatile boolean compress;

	/** The answer a caller waits for. */
	static class Waiter {
		IRemoteMessage answer;
		boolean done;

		/**
		 * A null message means the connection closed before an answer came.
		 */
		synchronized void complete(IRemoteMessage m) {
			answer = m;
			done = true;
			notifyAll();
		}

		synchronized IRemoteMessage await() throws InterruptedException {
			// The loop tests done, not answer, so a wake-up by close with null still ends the
			// wait.
			while (!done) {
				wait();
			}
			return answer;
		}
	}

	public static ConnectionHandler createConnectionHandler(Socket socket, IProtocolFilter filter,
			IConnectionHandlerListener listener) throws IOException {
		ConnectionHandler h = new ConnectionHandler(socket, filter, listener);
		// A daemon thread, so an open connection does not keep the JVM running.
		Thread reader = new Thread(h, "LightRmi " + socket.getLocalPort() + "<-" + socket.getRemoteSocketAddress());
		reader.setDaemon(true);
		reader.start();
		return h;
	}

	private ConnectionHandler(Socket socket, IProtocolFilter filter, IConnectionHandlerListener listener)
			throws IOException {
		this.socket = socket;
		this.filter = filter;
		this.listener = listener;
		this.output = new LightObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		this.input = new LightObjectInputStream(new BufferedInputStream(socket.getInputStream()), this);
		// The header is flushed at once because the peer's reader checks it before reading any
		// message and closes on a mismatch.
		synchronized (output) {
			output.writeInt(IRemoteMessage.Magic);
			output.writeShort(IRemoteMessage.Version);
			output.flush();
		}
	}

	public Socket getSocket() {
		return socket;
	}

	public boolean isCompress() {
		return compress;
	}

	/**
	 * Asks the other side; it answers with the compression it accepts.
	 */
	public void setCompress(boolean compress) throws RemoteException {
		// If the setting is unchanged, no round trip is made.
		if (compress == this.compress) {
			return;
		}
		long id = callIds.incrementAndGet();
		RemoteCompressResponse r = (RemoteCompressResponse) request(new RemoteCompressRequest(compress, id), id);
		// Keeps what the peer accepted, not what was asked; a peer running this dispatch always
		// answers false.
		this.compress = r.isCompress();
	}

	/**
	 * Calls the method on the remote object the proxy stands for and returns its result or throws
	 * its exception.
	 */
	public Object remoteInvocation(Object proxy, Method method, Object[] args) throws Throwable {
		CallProxy cp = (CallProxy) Proxy.getInvocationHandler(proxy);
		long id = callIds.incrementAndGet();
		RemoteCall call = new RemoteCall(cp.getRemoteInstance(), method.getName(),
				ClientCache.getMethodHash(method), args, id);
		RemoteReturn r = (RemoteReturn) request(call, id);
		// A Throwable payload is rethrown in the caller; any other payload becomes a
		// RemoteException carrying its text.
		if (r.isThrowing()) {
			Object t = r.getReturn();
			if (t instanceof Throwable) {
				throw (Throwable) t;
			}
			throw new RemoteException(String.valueOf(t));
		}
		return r.getReturn();
	}

	private IRemoteMessage request(IRemoteMessage m, long id) throws RemoteException {
		Waiter w = new Waiter();
		// The waiter is registered before sending so that an answer arriving right after send
		// finds it. The closed check after the put covers a close that ran earlier, and a later
		// close completes this waiter with null.
		waiters.put(id, w);
		try {
			if (closed.get()) {
				throw new ConnectIOException("connection closed: " + this);
			}
			send(m);
			IRemoteMessage answer = w.await();
			// Only close completes a waiter with null.
			if (answer == null) {
				throw new ConnectIOException("connection closed: " + this);
			}
			return answer;
		} catch (IOException e) {
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new ConnectIOException("error during remote call: " + this, e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that wait cleared.
			Thread.currentThread().interrupt();
			throw new RemoteException("interrupted", e);
		} finally {
			// Removed on every exit path, so a late answer to an abandoned call finds no waiter.
			waiters.remove(id);
		}
	}

	void send(IRemoteMessage m) throws IOException {
		// The lock keeps messages from different threads whole on the shared stream.
		synchronized (output) {
			m.writeObject(output, filter);
			output.flush();
			// Reset after every message, matched by input.reset in run, so each message starts
			// with fresh back-reference state on both sides.
			output.reset();
		}
	}

	@Override
	public void run() {
		try {
			int magic = input.readInt();
			short version = input.readShort();
			if (magic != IRemoteMessage.Magic || version != IRemoteMessage.Version) {
				throw new IOException("not a light RMI peer: " + socket.getRemoteSocketAddress());
			}
			while (!closed.get()) {
				IRemoteMessage m = IRemoteMessage.readObject(input);
				input.reset();
				// readObject gives null for a message type it does not know.
				if (m == null) {
					throw new IOException("unknown message from " + socket.getRemoteSocketAddress());
				}
				m.afterRead(filter);
				dispatch(m);
			}
		} catch (Throwable e) {
			// an IOException is the other side going away
			if (!closed.get() && !(e instanceof IOException)) {
				// The trace is printed only for errors that are not IOExceptions and that happen
				// while the connection is still open.
				e.printStackTrace();
			}
		} finally {
			// Any end of the loop closes the connection and fails the pending calls.
			close();
		}
	}

	private void dispatch(IRemoteMessage m) throws IOException {
		if (m instanceof RemoteCall) {
			final RemoteCall call = (RemoteCall) m;
			// Calls run on the pool so the reader keeps reading; a call that calls back over this
			// same connection needs the reader free to receive the answer.
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// The called code can reach this connection through RmiSystem while it runs;
					// the finally unsets it because pool threads are reused.
					RmiSystem.setCurrentConnetion(ConnectionHandler.this);
					try {
						RemoteReturn r;
						try {
							r = callHandler.delegateCall(call);
						} catch (Throwable e) {
							// Whatever delegateCall throws goes back as a throwing return with the
							// same call id, so the caller's remoteInvocation rethrows it.
							r = new RemoteReturn(true, e, call.getCallID());
						}
						try {
							send(r);
						} catch (IOException e) {
							if (!closed.get()) {
								e.printStackTrace();
							}
						}
					} finally {
						RmiSystem.unsetCurrentConnetion();
					}
				}
			});
		} else if (m instanceof RemoteReturn) {
			complete(((RemoteReturn) m).getCallID(), m);
		} else if (m instanceof RemoteCompressResponse) {
			complete(((RemoteCompressResponse) m).getCallID(), m);
		} else if (m instanceof RemoteCompressRequest) {
			// the filters of this transport do not compress
			send(new RemoteCompressResponse(false, ((RemoteCompressRequest) m).getCallID()));
		} else if (m instanceof RemotePing) {
			// Pings are answered directly on the reader thread.
			send(new RemotePingAck());
		}
	}

	private void complete(long id, IRemoteMessage m) {
		Waiter w = waiters.get(id);
		// No waiter means request already returned or gave up.
		if (w != null) {
			w.complete(m);
		}
	}

	/**
	 * Closes the socket, fails the calls still waiting and tells the listener, once.
	 */
	public void close() {
		// Only the first caller gets past this, so the listener is told once.
		if (!closed.compareAndSet(false, true)) {
			return;
		}
		try {
			// Closing the socket makes the reader's blocked read fail, which ends run.
			socket.close();
		} catch (IOException e) {
		}
		// A copy is taken because request removes entries concurrently in its finally block.
		List<Waiter> pending = new ArrayList<>(waiters.values());
		for (Waiter w : pending) {
			w.complete(null);
		}
		if (listener != null) {
			listener.connectionClosed(this);
		}
	}

	@Override
	public String toString() {
		return "ConnectionHandler[" + socket.getLocalSocketAddress() + " -> " + socket.getRemoteSocketAddress() + "]";
	}
}
