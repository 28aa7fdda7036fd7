/*
 * Tracks whether a Netty channel stays usable. checkHealth records when the channel first fails
 * CRpcUtil.checkChannel and resets on success. It throws CRpcInvalidException once the failure has
 * lasted past the health timeout, naming the remote host and port when they are known.
 */
package com.telrito.nio.crpc;

import com.telrito.common.util.MppContext;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.exception.CRpcInvalidException;

import io.netty.channel.Channel;

import ms.cmn.HostPort;

public class CRpcChecker {
	Channel channel;
	/**
	 * Start of the current failure run; null while healthy.
	 */
	volatile Long lastFail=null;
	
	/**
	 * A new checker has no failure time, so this first check can only record or clear it and does
	 * not throw.
	 */
	public CRpcChecker(Channel channel) throws CRpcInvalidException {
		this.channel=CmnUtil.assertNotNull(channel, "NULL channel");
		checkHealth();
	}
	
	/**
	 * Example with the default 10000 ms: a failure at t=0 records 0, a failure at 5000 passes, and
	 * a failure at 10001 throws; any success in between resets the clock.
	 */
	public synchronized void checkHealth() throws CRpcInvalidException {
		if(CRpcUtil.checkChannel(channel)){
			lastFail=null;
		}else {
			if(lastFail==null) {
				lastFail=System.currentTimeMillis();
			}else {
				final long now=System.currentTimeMillis();
				if(now-lastFail>getHealthTimeout()) {
					HostPort hp=CRpcUtil.getRemoteAddress(channel);
					if(hp!=null) {
						throw new CRpcInvalidException("Remote channel is invalid for long time("+getHealthTimeout()+"ms)",hp.getHost(),hp.getPort());
					}else {
						throw new CRpcInvalidException("Remote channel is invalid for long time("+getHealthTimeout()+"ms)");
					}
				}
			}
		}
		
	}
	
	public static long getHealthTimeout() {
		return MppContext.getLong("nio.rpc.callback.health.timeout", 10000L);
	}
	/**
	 * Examples with the default health timeout: 1000 gives 100, 200000 gives 5000 and 5 gives 1.
	 */
	public static long getWaiterInterval(final long timeout) {
        // A tenth of the timeout, so it fires close to its time, and at most half the health timeout.
        return Math.max(1L, Math.min(timeout / 10, getHealthTimeout() / 2));
    }
 
	
}
