/*
 * Keeps a process-wide registry of RPC callbacks keyed by uuid and tied to the network channels
 * that hold them, and releases them when they expire, lose every channel or fail health checks.
 * Three maps are kept in step under the class lock: uuid to reference, uuid to channels, and
 * channel key to uuids. exportCallback writes all three, and releaseCallback and clearByChannel
 * remove from them. Closing callbacks, telling peers about releases and retrying unhealthy
 * channels or proxies are handed to LazyPool queues. A daemon thread started at class
 * initialization scans a snapshot of the cache on a configurable interval and feeds those queues.
 */
package com.telrito.nio.crpc;

import com.belraren.DynamicReference;
import com.belraren.SoftRef;
import com.telrito.client.util.lazy.LazyPool;
import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.Pair;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import crpc.BasicCallback;
import crpc.CRpcCallbackIntf;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallbackCache
{
	public static final String LOG= "Callback Cache";

	/**
	 * A reference whose get() returns null means the referent was collected, and the health
	 * checker then releases that uuid.
	 */
	static Map<String,DynamicReference<CRpcCallbackIntf>> _mapUuid= new HashMap<String, DynamicReference<CRpcCallbackIntf>>();   //stack scoped callbacks are held by soft reference
	/**
	 * uuid to the channels the callback was exported on; a missing or empty set means no channel
	 * holds the callback.
	 */
	static Map<String,Set<Channel>> _mapToChannel= new HashMap<String,Set<Channel>>();
	/**
	 * Inverse of _mapToChannel, keyed by CallbackUtil.getChannelKey, so that clearByChannel can
	 * find every uuid of a dropped channel.
	 */
	static Map<String,Set<String>> _mapChannel= new HashMap<String,Set<String>>();      // channel key -> callback uuids


	/**
	 * Exporting the same callback on another channel adds that channel to its sets and replaces
	 * its reference with a new one.
	 */
	public synchronized static void exportCallback(Channel channel,CRpcCallbackIntf callback)
	{
		String uuid= callback.getOrAllocUuid();
		// Stack-scoped BasicCallbacks are held softly so the cache does not keep them reachable;
		// any other callback is held strongly until released.
		if(callback instanceof BasicCallback &&((BasicCallback)callback).isStackScope())
			_mapUuid.put(uuid,new SoftRef<CRpcCallbackIntf>(callback)
			{
				@Override
				public String toString()
				{
					return "SoftReference->"+get();
				}
			});
		else _mapUuid.put(uuid,DynamicReference.strong(callback));
		CmnUtil.putMapSet(_mapToChannel,uuid,channel);
		CmnUtil.putMapSet(_mapChannel,CallbackUtil.getChannelKey(channel),callback.getCallbackUuid());
		debug("Add Cache : "+channel.remoteAddress()+"->"+callback);
	}


	/**
	 * Returns null both for an unknown uuid and for a soft reference whose referent has been
	 * collected.
	 */
	public synchronized static CRpcCallbackIntf getCallback(String uuid)
	{
		DynamicReference<CRpcCallbackIntf> ref= _mapUuid.get(uuid);
		return ref==null?null:ref.get();
	}


	/**
	 * Returns the stored set itself, not a copy, and clearByChannel removes channels from it
	 * directly; it is null for an unknown uuid.
	 */
	public synchronized static Set<Channel> getChannels(String uuid)
	{
		return _mapToChannel.get(uuid);
	}


	/**
	 * Copies only the map, so the health checker can iterate while entries are being removed; the
	 * reference objects are shared.
	 */
	public synchronized static Map<String,DynamicReference<CRpcCallbackIntf>> peekAll()
	{
		return new HashMap<String,DynamicReference<CRpcCallbackIntf>>(_mapUuid);
	}


	/**
	 * Union of every callback's channels; the HashSet keeps a channel shared by several callbacks
	 * only once.
	 */
	public synchronized static Set<Channel> peekAllChannel()
	{
		Set<Channel> set= new HashSet<Channel>();
		for(Set<Channel> cc:_mapToChannel.values())
			ToolBasic.combineList(set,cc);
		return set;
	}


	public synchronized static boolean isHoldByChannel(String uuid)
	{
		return !CmnUtil.isObjectEmpty(_mapToChannel.get(uuid));
	}


	/**
	 * Needs both a cache entry and at least one channel; it does not check whether a soft referent
	 * is still present.
	 */
	public synchronized static boolean isAlive(String uuid)
	{
		return _mapUuid.containsKey(uuid)&&isHoldByChannel(uuid);
	}


	/**
	 * Proxies are skipped. A callback is expired when expireTime > 0 and now > lastAccess +
	 * expireTime: with lastAccess 1000, expire 500 and now 1600, 1600 > 1500, so it is released at
	 * once and closed later through _lazyCloseRubbish.
	 */
	public synchronized static void checkAndReleaseWildServerCallback(CRpcCallbackIntf callback)
	{
		if(callback.isProxy()) return;
		if(callback.getExpireTime()>0&&System.currentTimeMillis()>callback.getLastAccess()+callback.getExpireTime())
		{
			ToolUtilities.error("Found expired callback server bean. Will close and release it : "+callback+", last access="+callback.getLastAccess()+", expire="+callback.getExpireTime());
			_lazyCloseRubbish.add(callback);
			releaseCallback(callback);
			return;
		}
		// A callback that has not expired but has no channel is treated in the same way; otherwise
		// its failing channels are queued for the delayed check.
		Set<Channel> clientChannels= getChannels(callback.getCallbackUuid());
		if(CmnUtil.isObjectEmpty(clientChannels))
		{
			ToolUtilities.error("Found wild callback server bean. Which has no client channel. "+callback);
			_lazyCloseRubbish.add(callback);
			releaseCallback(callback);
		}
		else for(Channel c:clientChannels)
			if(!CRpcUtil.checkChannel(c)) lazyCheckAndRmoveChannel(c);
	}


	public synchronized static CRpcCallbackIntf releaseCallback(CRpcCallbackIntf callback)
	{
		return releaseCallback(callback.getCallbackUuid());
	}


	/**
	 * Removes the uuid from both uuid-keyed maps and from each of its channels' sets, and queues a
	 * release notice to every channel. It returns the referent, or null, and does not close it.
	 */
	public synchronized static CRpcCallbackIntf releaseCallback(String uuid)
	{
		DynamicReference<CRpcCallbackIntf> cacheRef= _mapUuid.remove(uuid);
		CRpcCallbackIntf cacheIntf= null;
		if(cacheRef!=null) cacheIntf= cacheRef.get();
		Set<Channel> lstChannel= _mapToChannel.remove(uuid);
		if(lstChannel!=null) for(Channel ch:lstChannel)
		{
			String channelKey= CallbackUtil.getChannelKey(ch);
			Set<String> setUuidOfChannel= _mapChannel.get(channelKey);
			if(setUuidOfChannel!=null&&setUuidOfChannel.contains(uuid))
			{
				setUuidOfChannel.remove(uuid);
				// Removing a set that becomes empty keeps _mapChannel.size() equal to the number
				// of channels that still hold callbacks.
				if(setUuidOfChannel.isEmpty()) _mapChannel.remove(channelKey);
			}
			_lazyReleaseClient.add(new Pair<Channel,String>(ch,uuid));
		}
		debug("Release callback cache : "+uuid+", "+cacheIntf);
		return cacheIntf;
	}


	public synchronized static void lazyCheckAndRmoveChannel(ChannelHandlerContext ctx)
	{
		if(ctx!=null) lazyCheckAndRmoveChannel(ctx.channel());
	}


	/**
	 * Nothing is removed here: the channel is queued with the current time, and
	 * _lazyRubbishChannel clears it only if it is still failing after the health timeout.
	 */
	public synchronized static void lazyCheckAndRmoveChannel(Channel channel)
	{
		if(channel!=null) _lazyRubbishChannel.add(new Pair<Channel,Long>(channel,System.currentTimeMillis()));
	}


	/**
	 * The cache summary, with each map cut to 100 entries, is built only when debug logging is on.
	 */
	static void debug(Object o)
	{
		if(CallbackUtil.isDebug())
			CallbackUtil.debug(o+" - {CACHE="+toLogString(false,false)+"}");
	}


	/**
	 * Closes queued callbacks, non-proxies first and proxies afterwards. A failed close is logged
	 * and does not stop the others.
	 */
	static LazyPool<CRpcCallbackIntf> _lazyCloseRubbish= new LazyPool<CRpcCallbackIntf>(500)
	{
		@Override
		public void handle(List<CRpcCallbackIntf> objects)
		{
			Iterator<CRpcCallbackIntf> it= objects.iterator();
			while(it.hasNext())
			{
				CRpcCallbackIntf intf= it.next();
				if(!intf.isProxy())
				{
					try
					{
						intf.close();
					}
					catch(Throwable err)
					{
						ToolUtilities.error(LOG,"Failed to release callback of rubbish channel : "+intf,err);
					}
					// Removing each non-proxy here leaves only proxies for the second loop, so no
					// callback is closed twice.
					it.remove();
				}
			}
			for(CRpcCallbackIntf intf:objects)
			{
				try
				{
					intf.close();
				}
				catch(Throwable err)
				{
					ToolUtilities.error(LOG,"Failed to release callback of rubbish channel : "+intf,err);
				}
			}
		}
	};


	/**
	 * Detaches the channel from each of its uuids. A callback is removed and queued for closing
	 * only when this was its last channel, and callbacks still held by other channels stay cached.
	 * It returns the channel's former uuids, or null for a null channel or when it held none.
	 */
	public synchronized static Set<String> clearByChannel(Channel channel)
	{
		if(channel==null) return null;
		Set<String> lstUuid= _mapChannel.remove(CallbackUtil.getChannelKey(channel));
		if(CmnUtil.isObjectEmpty(lstUuid)) return null;
		for(String uuid:lstUuid)
		{
			Set<Channel> lstChannel= getChannels(uuid);
			if(lstChannel.remove(channel)&&lstChannel.isEmpty())
			{
				_mapToChannel.remove(uuid);
				DynamicReference<CRpcCallbackIntf> cacheRef= _mapUuid.remove(uuid);
				if(cacheRef!=null)
				{
					CRpcCallbackIntf o= cacheRef.get();
					if(o!=null) _lazyCloseRubbish.add(o);
					debug("Remove callback of channel : "+uuid+", "+o);
				}
			}
		}
		debug("Clear channel : "+channel);
		return lstUuid;
	}


	/**
	 * full lifts the 100-entry cap on each map, withEnter picks multi-line separators, and the
	 * memory size is measured over _mapUuid only.
	 */
	public synchronized static String toLogString(boolean full,boolean withEnter)
	{
		return ToolBasic.logString(_mapUuid,full?Integer.MAX_VALUE:100,withEnter)+
			(withEnter?"\n--------------\n":"------------- Channel Cache --------------")+
			ToolBasic.logString(_mapToChannel,full?Integer.MAX_VALUE:100,withEnter)+
			(withEnter?"\n--------------\n":"---")+
			"Channel : "+_mapChannel.size()+
			", Cache : "+_mapUuid.size()+
			", Cache Mem : "+ToolUtilities.memSize2String(ToolUtilities.calcObjectMemSize(_mapUuid));
	}


	/**
	 * Sends a CRpcReleaseCallback with the uuid to each queued channel's peer; a failed send is
	 * logged and the rest are still sent.
	 */
	static LazyPool<Pair<Channel,String>> _lazyReleaseClient= new LazyPool<Pair<Channel,String>>(500)
	{
		@Override
		public void handle(List<Pair<Channel,String>> objects)
		{
			for(Pair<Channel,String> p:objects)
			{
				try
				{
					CWsUtil.sendMessage(p.getKey(),CallbackUtil.getCodec(),new CRpcReleaseCallback(p.getValue()));
				}
				catch(Throwable err)
				{
					ToolUtilities.error(err);
				}
			}
		}
	};

	/**
	 * Repeats passes one second apart until the list is empty. A proxy that passes its health
	 * check leaves the queue, and one still failing once the health timeout has run from its queue
	 * time is released. With a timeout of 5000 ms, a proxy queued at 0 that keeps failing is
	 * released on the first pass after 5000.
	 */
	static LazyPool<Pair<CRpcCallbackIntf,Long>> _lazyRubbishBridge= new LazyPool<Pair<CRpcCallbackIntf,Long>>(CRpcChecker.getHealthTimeout())
	{
		@Override
		public void handle(List<Pair<CRpcCallbackIntf,Long>> objects)
		{
			while(!objects.isEmpty())
			{
				Iterator<Pair<CRpcCallbackIntf,Long>> it= objects.iterator();
				while(it.hasNext())
				{
					Pair<CRpcCallbackIntf,Long> p= it.next();
					boolean health= false;
					try
					{
						if(CallbackUtil.checkProxyHealth(p.getKey())) health= true;
					}
					catch(Throwable err)
					{
						ToolUtilities.error(LOG,"Failed to check proxy health",err);
						health= false;
					}
					if(health)
					{
						it.remove();
						continue;
					}
					// Still inside the grace period, so the entry is retried on the next pass.
					if(System.currentTimeMillis()<p.getValue()+CRpcChecker.getHealthTimeout()) continue;
					CallbackCache.releaseCallback(p.getKey());
					it.remove();
					ToolUtilities.warning(LOG,"Found and release rubbish bridge proxy from "+p.getKey());
					ToolUtilities.sleep(1);
				}
				ToolUtilities.sleep(1000);
			}
		}
	};


	/**
	 * Same grace-period pattern as _lazyRubbishBridge, but for channels: a channel still failing
	 * after the health timeout is cleared with clearByChannel.
	 */
	static LazyPool<Pair<Channel,Long>> _lazyRubbishChannel= new LazyPool<Pair<Channel,Long>>(CRpcChecker.getHealthTimeout())
	{
		@Override
		public void handle(List<Pair<Channel,Long>> objects)
		{
			while(!objects.isEmpty())
			{
				Iterator<Pair<Channel,Long>> it= objects.iterator();
				while(it.hasNext())
				{
					Pair<Channel,Long> p= it.next();
					Channel c= p.getKey();
					boolean health= CRpcUtil.checkChannel(c);
					if(health)
					{
						it.remove();
						continue;
					}
					if(System.currentTimeMillis()<p.getValue()+CRpcChecker.getHealthTimeout()) continue;
					CallbackCache.clearByChannel(c);
					it.remove();
					ToolUtilities.warning(LOG,"Found and release rubbish channel : "+c);
					ToolUtilities.sleep(1);
				}
				ToolUtilities.sleep(1000);
			}
		}
	};

	static Thread _healthChecker= new Thread("Callback Cache Health Check")
	{
		@Override
		public void run()
		{
			while(true)
			{
				try
				{
					Map<String,DynamicReference<CRpcCallbackIntf>> map= CallbackCache.peekAll();
					for(Map.Entry<String,DynamicReference<CRpcCallbackIntf>> ent:map.entrySet())
					{
						String uuid= ent.getKey();
						DynamicReference<CRpcCallbackIntf> ref= ent.getValue();
						CRpcCallbackIntf callback= ref.get();     //WARNING : No variable reference. Or no safe callback. should get again
						try
						{
							if(callback==null) CallbackCache.releaseCallback(uuid);  //referent already collected
							else if(callback.isProxy()) {
								// An unhealthy proxy is not released here; it is queued with the
								// time it failed so it can recover within the health timeout.
								if(!CallbackUtil.checkProxyHealth(callback)) _lazyRubbishBridge.add(new Pair<CRpcCallbackIntf,Long>(callback,System.currentTimeMillis()));
							}
							else CallbackCache.checkAndReleaseWildServerCallback(callback);
						}
						catch(Throwable err)
						{
							ToolUtilities.error(LOG,"Failed to check callback healthy: "+callback,err);
						}
					}

					// The snapshot is taken after the callback pass, so channels belonging only to
					// callbacks released above are left out.
					Set<Channel> lstCh= CallbackCache.peekAllChannel();
					for(Channel c:lstCh)
						if(!CRpcUtil.checkChannel(c)) CallbackCache.lazyCheckAndRmoveChannel(c);
				}
				catch(Throwable err)
				{
					// Logging rather than rethrowing keeps the checker thread looping after a
					// failed pass.
					ToolUtilities.error(LOG,"Callback Cache Health Check Error",err);
				}
				// 10000 ms is the default passed for the configured interval between passes.
				ToolUtilities.sleep(MppContext.getLong("nio.rpc.callback.health.check.interval",10000));
			}
		};
	};
	/**
	 * A daemon thread does not keep the JVM alive, and minimum priority keeps the scan behind
	 * request work.
	 */
	static
	{
		_healthChecker.setPriority(Thread.MIN_PRIORITY);
		_healthChecker.setDaemon(true);
		_healthChecker.start();
	}
}
