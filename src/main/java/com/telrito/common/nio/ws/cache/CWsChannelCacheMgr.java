/*
 * Keeps one cache per client key and links it, through a two-way relation map, to the ids of the
 * channels currently serving that client. A cache left with no channel is not dropped at once. It
 * is marked suspended with a timestamp, and removed once its own expiry has passed. When file
 * keeping is enabled, a removed cache is serialized to disk and merged back into the next cache
 * created for that key. A thread started by the constructor loops forever. It expires suspended
 * caches, deletes old files and, less often, unbinds channels that are gone or closed. On plugin
 * reload every cache is deep-cloned, and caches that fail to clone are discarded.
 */
package com.telrito.common.nio.ws.cache;

import cmn.util.Nulls;

import com.telrito.common.nio.CNioChannelSupervise;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.RelationMap;
import com.telrito.common.util.StringLock;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.clone.DeepCloner;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.dfc.mgr.javaDev.PluginAgentListener;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcUtil;

import io.netty.channel.Channel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理所有客户端对应的ChannelCache
 */
public class CWsChannelCacheMgr implements PluginAgentListener {

    /**
     * Cache(ClientKey)与Channel的绑定关系
     */
    protected RelationMap _bindMap = new RelationMap();

    /**
     * 保存各个ClientKey对应的Cache
     */
    protected ConcurrentHashMap<String, CWsChannelCache> _mapCache = new ConcurrentHashMap<>();

    /**
     * 无绑定Channel的Cache执行悬停控制
     */
    protected ConcurrentHashMap<String, Long> _suspendTime = new ConcurrentHashMap<>();

    /**
     * 日志标识
     */
    public static final String LOG = CWsChannelCacheMgr.class.getSimpleName();

    /**
     * 检查无用ChannelCache守护线程的周期
     */
    public static final String CONF_CHANNEL_CACHE_DAEMON_INTEVAL_SECOND = "jdf.channel.cache.interval.second";

    /**
     * 全量角度检查Channel存活性的周期
     */
    public static final String CONF_CHANNEL_CACHE_LOOP_VERIFY_CHANNEL_SECOND = "jdf.channel.cache.loop.verify.second";

    /**
     * 检查无用ChannelCache守护线程的周期
     */
    public static long getDaemonInterval() {
        // The setting is in seconds with a default of 5, so the daemon sleeps 5000 ms between
        // passes.
        return MppContext.getInt(CONF_CHANNEL_CACHE_DAEMON_INTEVAL_SECOND, 5) * 1000;
    }

    /**
     * 全量检查Channel
     */
    public static long getLoopChannelInterval() {
        // The default of 60 seconds gives 60000 ms between full scans of all bindings.
        return MppContext.getInt(CONF_CHANNEL_CACHE_LOOP_VERIFY_CHANNEL_SECOND, 60) * 1000;
    }

    /**
     * Created lazily by the synchronized get(), so concurrent first calls still build only one
     * manager.
     */
    protected static CWsChannelCacheMgr _me = null;

    /**
     * 单例
     */
    public synchronized static CWsChannelCacheMgr get() {
        if (_me == null)
            _me = new CWsChannelCacheMgr();
        return _me;
    }

    /**
     * Registers for plugin-load callbacks, then starts the housekeeping thread, so every manager
     * instance runs its own loop.
     */
    protected CWsChannelCacheMgr() {
        ClassFactory.addPluginListner(this);
        new Thread("CWs Channel Cache Deamon") {
            @Override
            public void run() {
                long loopTime = System.currentTimeMillis();
                while (true) {
                    try {
                        // Each housekeeping step has its own try block, so a failure in one step
                        // neither skips the other nor ends the loop.
                        clearAllDirtyCache();
                    } catch (Throwable err) {
                        ToolUtilities.fatal(LOG, "Failed to clear suspend CWS channel cache", err);
                    }

                    try {
                        clearExpiredFile();
                    } catch (Throwable err) {
                        ToolUtilities.fatal(LOG, "Failed to clear expired channel cache file", err);
                    }

                    // With the defaults (5 s sleep, 60 s interval), the elapsed time first exceeds
                    // 60000 ms on about the thirteenth pass, so a full scan runs roughly once a
                    // minute.
                    if (System.currentTimeMillis() - loopTime > getLoopChannelInterval()) {
                        loopCheckAllChannel();
                        loopTime = System.currentTimeMillis();
                    }

                    // The interval is read again on every pass, so a changed setting applies from
                    // the next sleep.
                    ToolUtilities.sleep(getDaemonInterval());
                }
            }

        }.start();
    }

    /**
     * 新增加一个Channel的话，先尝试在文件也还原Cache
     */
    protected synchronized CWsChannelCache addCache(String channelId, CWsChannelCache cache) {
        // An existing cache wins: the passed cache is discarded, and channelId is not bound in
        // this branch.
        CWsChannelCache exist = _mapCache.get(cache.getClientKey());
        if (exist != null)
            return exist;

        // 先尝试还原Cache
        if (getFileKeepMinutes() > 0) {
            // tryRestoreFile deletes the file as it reads it, so a saved cache is merged at most
            // once. putIfUnexist keeps values already in the new cache over restored ones.
            CWsChannelCache fileCache = tryRestoreFile(cache.getClientKey());
            if (fileCache != null) {
                for (String key : fileCache.keySet()) {
                    cache.putIfUnexist(key, fileCache.getValue(key));
                }
            }
        }
        // Binding comes before registration. If the channel is invalid, bindChannel throws and no
        // cache is left in the map.
        bindChannel(cache.getClientKey(), channelId);
        _mapCache.put(cache.getClientKey(), cache);
        return cache;
    }

    /**
     * 绑定Cache与Channel
     */
    public synchronized void bindChannel(String clientKey, String channelLongKey) {
        // Null keys are ignored silently instead of raising an error.
        if (clientKey == null || channelLongKey == null)
            return;

        // 强制验证一次有效性
        verifyChannelValid(channelLongKey);
        // Once the client has a live channel again, any pending expiry for its cache is cancelled.
        cancelSuspend(clientKey);

        if (_bindMap.isDirRelation(clientKey, channelLongKey))
            return;
        _bindMap.addRelation(clientKey, channelLongKey);
    }

    /**
     * Throws through assertNotNull when the supervisor has no channel under this key, and throws
     * RuntimeException when the channel fails CRpcUtil.checkChannel.
     */
    public void verifyChannelValid(String channelLongKey) {
        // 验证Channel的有效性
        Channel channel = CNioChannelSupervise.findChannel(channelLongKey);
        CmnUtil.assertNotNull(channel, "Channel is already removed or invalid - " + channelLongKey);
        if (!CRpcUtil.checkChannel(channel))
            throw new RuntimeException("Channel is closed : " + channelLongKey);
    }

    /**
     * 删掉整个Cache，并解绑所有的Channel
     */
    public synchronized Set<String> removeCache(String clientKey) {
        // The bound channel ids are read before the node is removed, so the caller still learns
        // which channels were attached.
        Set<String> allChannel = _bindMap.getTarget(clientKey);
        _bindMap.removeOneNode(clientKey);
        cancelSuspend(clientKey);

        CWsChannelCache cache = _mapCache.remove(clientKey);
        if (cache != null) {
            if (getFileKeepMinutes() > 0) {
                // Saved before _destroyCache clears it, so the file holds the cache's full
                // contents.
                saveFile(cache);
            }
            _destroyCache(cache);
        }
        return allChannel;
    }

    /**
     * 根据UUID获取对应的文件名
     */
    public static String getCacheFile(String clientKey) {
        // Both paths are made canonical, and any key resolving outside the directory is rejected.
        // For example, "a/../../x" fails, while "sub/x" passes because it stays inside. The
        // returned path is the relative one, not the canonical one.
        File base = new File(CACHE_FILE_LOG_DIR);
        File file = new File(base, clientKey);
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator))
                throw new IllegalArgumentException("Invalid client key for cache file : " + clientKey);
        } catch (IOException err) {
            throw new IllegalArgumentException("Invalid client key for cache file : " + clientKey, err);
        }
        return CACHE_FILE_LOG_DIR + File.separator + clientKey;
    }

    public final static String CONF_FILE_KEEP_MINUTES = "bap.ws.channel.cache.keep.file.minutes";

    public static long getFileKeepMinutes() {
        // The default of 0 turns off both saving on removal and restoring on creation.
        return MppContext.getInt(CONF_FILE_KEEP_MINUTES, 0);
    }

    public final static String CACHE_FILE_LOG_DIR = "logs/channel_cache";

    /**
     * Locks per client key, so a save and a restore of the same file cannot interleave. Each lock
     * is released when its try-with-resources block closes.
     */
    static StringLock _lockFile = new StringLock();

    public void saveFile(CWsChannelCache cache) {
        try (StringLock.LockObject lc = _lockFile.lockDN(cache.getClientKey())) {
            String fileName = getCacheFile(cache.getClientKey());
            byte[] bt = ToolUtilities.serializeEx(cache);
            ToolUtilities.saveFile(fileName, bt, false);
        } catch (Throwable err) {
            // Errors are only logged, so removeCache still goes on to destroy the cache.
            ToolUtilities.error(LOG, "Failed to save cache file : " + cache.getClientKey(), err);
        }
    }

    public CWsChannelCache tryRestoreFile(String clientKey) {
        try (StringLock.LockObject lc = _lockFile.lockDN(clientKey)) {
            File fl = new File(getCacheFile(clientKey));
            // A missing or unreadable file means there is nothing to restore, and null is
            // returned.
            if (!fl.exists() || !fl.canRead())
                return null;
            byte[] bt = ToolUtilities.readFile(fl.getAbsolutePath());
            // The file is deleted before it is deserialized, so a corrupt file is not retried on
            // the next restore.
            deleteFileNoError(fl);
            if (Nulls.isNotEmpty(bt)) {
                CWsChannelCache cache = (CWsChannelCache) ToolUtilities.unserialize(bt, ClassFactory.getValidClassLoader());
                return cache;
            }
        } catch (Throwable err) {
            ToolUtilities.error(LOG, "Failed to restore cache from file : " + clientKey, err);
        }
        return null;
    }

    protected void deleteFileNoError(File fl) {
        try {
            ToolUtilities.deleteFile(fl);
        } catch (Throwable err) {
            ToolUtilities.error(LOG, "Failed to delete file : " + fl.getAbsolutePath());
        }
    }

    /**
     * 清理过期的ChannelCache文件
     */
    public void clearExpiredFile() {
        long keepM = getFileKeepMinutes();
        java.io.File dir = new java.io.File(CACHE_FILE_LOG_DIR);
        if (dir.exists()) {
            // For example, 30 minutes gives 1,800,000 ms. With the default of 0, any file whose
            // modification time is earlier than now is deleted.
            long keepMs = keepM * 60 * 1000;
            long now = System.currentTimeMillis();
            File[] files = dir.listFiles();
            if (files != null) {
                for (File fl : files) {
                    long mdf = fl.lastModified();
                    if (now - mdf > keepMs)
                        deleteFileNoError(fl);
                }
            }
        }
    }

    /**
     * 删掉Channel
     */
    public synchronized Set<String> removeChannel(String channelId) {
        // The client keys are gathered before the channel node is removed. Each cache left with no
        // channel is suspended, not removed, so it survives until its expiry.
        Set<String> allCache = _bindMap.getSource(channelId);
        _bindMap.removeOneNode(channelId);
        for (String clientKey : Nulls.get(allCache)) {
            // 剩余的Cache是否已经没有Channel对应
            if (isCacheIdle(clientKey)) {
                // 此Cache已无Channel对应，进入老化处理而不直接remove
                addToSuspend(clientKey);
            }
        }
        return allCache;
    }

    /**
     * 获取与此Cache绑定的Channel
     */
    public synchronized Set<String> getChannelKeys(String clientKey) {
        // Returns a copy, so callers can iterate while other threads change the bindings.
        return new HashSet<String>(Nulls.get(_bindMap.getTarget(clientKey)));
    }

    /**
     * 用于销毁一个无用的Cache或者抛弃的cache
     */
    protected synchronized void _destroyCache(CWsChannelCache cache) {
        // Only empties the cache. Callers that still hold the object will see it empty.
        cache.clear();
    }

    protected synchronized void clearAllDirtyCache() {
        // 清理一下空闲的Cache
        long now = System.currentTimeMillis();
        // Snapshot because removeCache changes _suspendTime while looping; the lock is held for
        // the whole pass so no binding can change in between.
        HashMap<String, Long> copyMap = new HashMap<>(_suspendTime);
        for (Map.Entry<String, Long> ent : copyMap.entrySet()) {
            // getCache rejects an empty client key through assertClientUuid, which fails this
            // whole pass.
            CWsChannelCache cache = getCache(ent.getKey());
            if (cache == null) {
                // A suspended key with no cache still has its bindings and suspension cleaned up
                // by removeCache.
                removeCache(ent.getKey());
            } else {
                // For example, with getExpireSecond() returning 30 and suspension at time t, the
                // cache is removed on the first pass after t + 30000 ms.
                if (now - ent.getValue() > cache.getExpireSecond() * 1000)
                    removeCache(ent.getKey());
            }
        }
    }

    protected boolean addToSuspend(String clientKey) {
        // The first suspension time is kept, so repeated calls do not restart the expiry clock.
        // The result says whether the key was newly suspended.
        if (_suspendTime.containsKey(clientKey))
            return false;
        _suspendTime.put(clientKey, System.currentTimeMillis());
        return true;
    }

    protected long cancelSuspend(String clientKey) {
        // Returns the time the suspension started, or -1 when the key was not suspended.
        return ToolUtilities.getLong(_suspendTime.remove(clientKey), -1);
    }

    /**
     * 全量角度检查Channel的存活性
     */
    protected void loopCheckAllChannel() {
        // 拷贝一下，免得长期借用
        HashMap<String, CWsChannelCache> copyCache = new HashMap<>(_mapCache);
        // The method is not synchronized as a whole. Each lookup and unbind takes the lock
        // separately, so bindings may change between steps.
        for (Map.Entry<String, CWsChannelCache> ent : copyCache.entrySet()) {
            String clientKey = ent.getKey();

            // 先检查Cache下面有没有对应的Channel
            Set<String> channelKeys = getChannelKeys(clientKey);
            if (Nulls.isEmpty(channelKeys)) {
                addToSuspend(clientKey);
                ToolUtilities.warnAndOutput(LOG, "Found and suspend client cache without bound channel. ClientKey:" + clientKey);
                continue;
            }

            // 再检查Cache与Channel的绑定关系
            for (String channelKey : Nulls.get(channelKeys)) {
                Channel channel = CNioChannelSupervise.findChannel(channelKey);
                // An invalid channel is unbound; the cache is suspended only if no channel is left.
                if (channel == null || !CRpcUtil.checkChannel(channel)) {
                    // removeChannel suspends the cache only when this was its last channel.
                    removeChannel(channelKey);
                    ToolUtilities.warnAndOutput(LOG, "Found and unbind wild Channel-Cache bind with invalid channel: " + channelKey + "=ClientKey:" + clientKey);
                }
            }
        }
    }

    /**
     * Used only by rebuildAll to make fresh copies of every cache.
     */
    DeepCloner _deepCloner = new DeepCloner();

    /**
     * 重新构造所有的Cache
     */
    public synchronized Set<String> rebuildAll() {
        Set<String> dirtyKeys = new HashSet<>();

        ConcurrentHashMap<String, CWsChannelCache> newCache = new ConcurrentHashMap<>();

        long totalStart = System.currentTimeMillis();
        // Each cache is deep-cloned into a new map, so the live map is replaced by new object
        // instances. Any clone failure marks that key as dirty.
        for (Map.Entry<String, CWsChannelCache> ent : _mapCache.entrySet()) {
            CWsChannelCache oneCache = ent.getValue();
            try {
                CWsChannelCache newOne = (CWsChannelCache) _deepCloner.cloneObject(oneCache);
                newCache.put(ent.getKey(), newOne);
            } catch (Throwable exp) {
                dirtyKeys.add(ent.getKey());
                ToolUtilities.error(LOG, "Failed to rebuild channel cache, preparing to discard : " + ent.getKey() + "=" + oneCache, exp);
            }
        }

        // Dirty keys are absent from the new map. removeCache therefore finds no cache for them,
        // and it neither saves nor clears one. It still drops their bindings and suspension.
        _mapCache = newCache;

        // 销毁无效的缓存
        for (String dirtyKey : dirtyKeys) {
            try {
                removeCache(dirtyKey);
            } catch (Throwable err) {
                ToolUtilities.error(LOG, "Failed to destroy channel cache : " + dirtyKey, err);
            }
        }

        ToolUtilities.infoAndOutput(LOG, "Finished rebuilding all channel cache ("
                + ToolUtilities.timeTick2String(System.currentTimeMillis() - totalStart, true) + ") : " + _mapCache.size());

        // Returns the client keys whose caches were discarded.
        return dirtyKeys;
    }

    public String assertClientUuid(String clientUuid) {
        return CmnUtil.assertNotEmpty(clientUuid, "Invalid null client uuid");
    }

    /**
     * 对一个Channel进行绑定并设值
     */
    public synchronized void putValue(String channelLongKey, String clientKey, String valueKey, Object value) {
        // A missing cache is created and bound to channelLongKey. When the cache already exists,
        // this call does not bind the channel.
        CWsChannelCache cache = getOrCreateCache(channelLongKey, assertClientUuid(clientKey));
        cache.put(valueKey, value);
    }

    /**
     * 获取与此ClientId绑定的CWsChannelCache，如果没有返回Null
     */
    public synchronized CWsChannelCache getCache(String clientKey) {
        return _mapCache.get(assertClientUuid(clientKey));
    }

    /**
     * 获取与此Cache绑定的Channel对象
     */
    public List<Channel> getChannelsOfCache(String clientKey) {
        List<Channel> lstRet = new LinkedList<Channel>();
        Set<String> channelKeys = getChannelKeys(clientKey);
        for (String key : channelKeys) {
            // Keys the supervisor no longer resolves produce null entries in the list.
            Channel ch = CNioChannelSupervise.findChannel(key);
            lstRet.add(ch);
        }
        return lstRet;
    }

    /**
     * 获取Channel的描述
     */
    public List<String> getChannelInfoOfCache(String clientKey) {
        List<String> lstRet = new LinkedList<String>();
        Set<String> channelKeys = getChannelKeys(clientKey);
        for (String key : channelKeys) {
            Channel ch = CNioChannelSupervise.findChannel(key);
            // A channel that cannot be found is written as the text "null".
            lstRet.add("" + ch);
        }
        return lstRet;
    }

    /**
     * 获取与此ClientKey绑定的CWsChannelCache，如果没有则创建
     */
    public synchronized CWsChannelCache getOrCreateCache(String channelLongKey, String clientKey) {
        CWsChannelCache cache = _mapCache.get(assertClientUuid(clientKey));
        if (cache == null) {
            // addCache binds the channel and may throw if that channel is missing or closed.
            return addCache(channelLongKey, new CWsChannelCache(clientKey));
        }
        return cache;
    }

    /**
     * 判断此Cache下面是否已经没有任何的Channel绑定
     */
    public synchronized boolean isCacheIdle(String clientKey) {
        // Unlike isEmptyCannel, this check rejects an empty key through assertClientUuid.
        return !_bindMap.hasTarget(assertClientUuid(clientKey));
    }

    /**
     * 判断此Channel下面是否已经没有任何的Cache绑定
     */
    public synchronized boolean isEmptyCannel(String channelId) {
        return !_bindMap.hasSource(channelId);
    }

    public String printLog() {
        // Reports the estimated memory size of the cache map, both directions of the relation map,
        // and the suspension table.
        String s = "========= Cache Size " + ToolUtilities.fileSize2String(ToolUtilities.calcObjectMemSize(_mapCache)) + " =========";
        s += "\n========= Relation Cache=>Channel : " + _bindMap.getAllSource2Target().size() + " =========\n";
        s += ToolUtilities.logString(_bindMap.getAllSource2Target(), 50, true);
        s += "\n========= Relation Channel=>Cache : " + _bindMap.getAllTarget2Source().size() + " =========\n";
        s += ToolUtilities.logString(_bindMap.getAllTarget2Source(), 50, true);
        s += "\n========= Cache Map " + _mapCache.size() + " =========\n";
        s += ToolUtilities.logString(_mapCache, 50, true);
        s += "\n========= Suspend Map " + _suspendTime.size() + " =========\n";
        s += ToolUtilities.logString(_suspendTime, true);
        return s;
    }

    /**
     * Starts at a sentinel value, so the first plugin load triggers a rebuild.
     */
    private long _lastTag = -987654321;

    @Override
    public synchronized void afterPluginLoaded(long newTagID) {
        // A repeated notification for the same tag is ignored, so each plugin load rebuilds the
        // caches at most once.
        if (_lastTag == newTagID)
            return;

        ToolUtilities.warnAndOutput(LOG, "Preparing to rebuild all channel cache when plugin reloaded. Tag : " + _lastTag + "("
                + ToolUtilities.time2String(_lastTag) + ") => " + newTagID + "(" + ToolUtilities.time2String(newTagID) + ") = " + _mapCache.size());
        rebuildAll();
        // The tag is recorded only after rebuildAll returns, so a rebuild that throws is attempted
        // again for the same tag.
        _lastTag = newTagID;
    }

}
