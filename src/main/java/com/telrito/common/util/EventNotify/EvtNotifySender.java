/*
 * Sends server events to every registered client and drops clients that stop answering. Clients
 * join either as pushed RmtEventListeners or as polling EvtLoopChannels, both kept in one map
 * keyed by GUID and guarded by this object's lock. fireNotification copies the map and queues one
 * EventRunnable per client on the pool. A failed delivery or a failed heartbeat ping removes that
 * client. The heartbeat also clears the pool's backlog through checkSafeSize when it grows too
 * large.
 */
package com.telrito.common.util.EventNotify;

import com.telrito.client.util.CmnEvent.CmnEvent;
import com.telrito.client.util.CmnEvent.CmnRunnable;
import com.telrito.client.util.CmnEvent.CmnThreadPool;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Server-side singleton with one RmtEventListener per client GUID. Events go out through a thread
 * pool, and a heartbeat thread pings every listener and drops those that fail. It is exported on
 * construction, so clients register through EvtNotifySenderIntf.
 */
public class EvtNotifySender extends RemoteObject implements EvtNotifySenderIntf
{
    private static final long serialVersionUID = -3411526405417367720L;

    static final String LOG = "Event Notify Sender";

    
    /**
     * A GUID holds at most one entry. A later registListener call under the same GUID replaces the
     * old one.
     */
    HashMap<String, RmtEventListener> _lstLsnrs = new HashMap<String, RmtEventListener>();

    public static final String CONF_MAX_SIZE = "com.telrito.event.notify.thread.max.size";
    public static final String CONF_SAFE_CLEAR_SIZE = "com.telrito.event.notify.thread.safe.clear.size";
    public static final String CONF_SAFE_CHECK_TIME = "com.telrito.event.notify.check.time.second";

    // 安全容量,如果发送线程队列中等待超过设定则抛弃最后的所有等待
    static long _safeSize = MppContext.getLong(CONF_SAFE_CLEAR_SIZE, 1000000);

    /**
     * Default 300 s. checkSafeSize looks at the backlog at most once per this interval.
     */
    static long _checkTimeSec = MppContext.getLong(CONF_SAFE_CHECK_TIME, 60 * 5);

    CmnThreadPool _threadPool = new CmnThreadPool("Server Event Notify Sender",//
            1, //
            MppContext.getInt(CONF_MAX_SIZE, 10));

    protected static EvtNotifySender instance = null;

    public synchronized static EvtNotifySender getInstance()
    {
        if (instance == null)
            try
            {
                instance = new EvtNotifySender();
            } catch (RemoteException exp)
            {
                throw new RuntimeException(exp);
            }
        return instance;
    }

    public EvtNotifySender() throws RemoteException
    {
        super();
        RmiFactory.getInstance().UnicastRemoteObject(this);
        _threadPool.setDefaultThreadPriority(Thread.MIN_PRIORITY);
        _threadPool.setSupportPriority(false);
        // A negative start makes the first heartbeat's checkSafeSize run its check at once instead
        // of waiting a full interval.
        _lastCheckTime = -1;
        // Priority 8 for the heartbeat, while pool threads run at minimum priority.
        _thrEvtHeartBeat.setPriority(Thread.NORM_PRIORITY + 3);
        _thrEvtHeartBeat.start();
    }

    public synchronized void registListener(RmtEventListener lsnr) throws RemoteException
    {
        ToolUtilities.info(LOG, "New gui listener try regist : " + lsnr);

        // 如果获取ID,确定连通
        String guiID = "";
        try {
            // A remote call back to the client. If it succeeds, the server can reach the client,
            // and the GUID it returns becomes the map key.
            guiID = lsnr.getGUID();
            System.out.println("Get GUI ID ok : " + guiID);
        } catch (RemoteException exp) {
            // The message names the restricted RMI port, and the original failure is kept as the
            // cause.
            String msg = SrvRes.getString("Failed to connect GUI across firewall, port") + " : " + MppContext.getRMIRestrictPort();
            ToolUtilities.error(LOG, msg);
            throw new RemoteException(msg, exp);
        }
        _lstLsnrs.put(guiID, lsnr);
        ToolUtilities.info(LOG, "regist new listener : " + guiID);
    }

    public synchronized EvtPollerIntf registPoller(String sGUID) throws RemoteException
    {
        ToolUtilities.info(LOG, "New gui poller try regist : " + sGUID);

        RmtEventListener channel = _lstLsnrs.get(sGUID);

        // A channel is created when the GUID has no poller entry; otherwise the existing poller is
        // returned.
        if (!(channel instanceof EvtPollerIntf)) {
            EvtLoopChannel loop = new EvtLoopChannel();
            loop.setGUID(sGUID);
            channel = loop;
            _lstLsnrs.put(sGUID, channel);
        }

        ToolUtilities.info(LOG, "regist new poller : " + sGUID);

        return (EvtPollerIntf)channel;
    }

    /**
     * Matches by reference and removes every GUID mapped to that object. It removes through the
     * iterator, so the walk raises no ConcurrentModificationException.
     */
    protected synchronized void removeInvalidListener(RmtEventListener lsnr)
    {
        Iterator<String> itKey = _lstLsnrs.keySet().iterator();
        while (itKey.hasNext()) {
            String sGUID = itKey.next();
            RmtEventListener lsnr2 = _lstLsnrs.get(sGUID);
            if (lsnr2 == lsnr) {
                itKey.remove();
                ToolUtilities.info(LOG, "remove invalid gui listener : " + sGUID);
            }
        }
    }

    public synchronized void unregistListener(String sGUID)
    {
        try {
            // A null or unknown GUID changes nothing, but the removal is still logged.
            if (sGUID != null && _lstLsnrs.containsKey(sGUID)) _lstLsnrs.remove(sGUID);

            ToolUtilities.info(LOG, "remove invalid listener : " + sGUID);
        } catch (Throwable err) {
            ToolUtilities.error(err);
        }
    }

    public void fireCmbNotification(String sKey1, String sKey2, Object... params)
    {
        fireNotification(new CmnEvent(CmnEvent.combinKey(sKey1, sKey2), params));
    }

    public void fireNotification(String sKey, Object... params)
    {
        fireNotification(new CmnEvent(sKey, params));
    }

    public void fireNotification(CmnEvent evt)
    {
        try
        {
            // Works on a copy taken under the lock, so clients can register or be removed while
            // events are queued.
            List<RmtEventListener> lsnrs = new ArrayList<RmtEventListener>(getLsnrList());
            if (lsnrs == null || lsnrs.isEmpty()) return;

            for (RmtEventListener lsnr:lsnrs) {
                EventRunnable runn = new EventRunnable(lsnr, evt);
                // Each client gets its own task, so a failed delivery removes only that client.
                _threadPool.run(runn);
            }
        } catch (Throwable err) {
            ToolUtilities.error(LOG, err);
        }
    }

    volatile long _lastCheckTime;

    protected void checkSafeSize()
    {
        // For example, with the default 300 s, a check at 1000000 ms makes later calls return
        // early until the clock passes 1300000 ms.
        if (System.currentTimeMillis() - _lastCheckTime <= _checkTimeSec * 1000) return;
        _lastCheckTime = System.currentTimeMillis();

        long wait = _threadPool.getWaitingCount();
        // With the default of 1000000, a backlog of exactly that many waiting tasks is cleared,
        // and the events for every client are dropped.
        if (wait >= _safeSize)
        {// 如果超过安全容量,则抛弃所有消息
            ToolUtilities.error(LOG, "Have to clear too many notifications : " + wait);
            _threadPool.clearAllWaiting();
        }
    }

    Thread _thrEvtHeartBeat = new Thread("EVENT_NOTIFY_SENDER_HEART_BEAT") {
        public void run()
        {
            while (true)
            {
                ToolUtilities.sleep(2000);
                // The list is copied before pinging, so a client removed during this round is
                // still pinged once. Removing it again leaves the map unchanged.
                List<RmtEventListener> lsnrs = getLsnrList();

                try {
                    checkSafeSize();
                } catch (Throwable err) {
                    ToolUtilities.fatal(LOG, err);
                }

                if (lsnrs != null && !lsnrs.isEmpty())
                {
                    for (int j = 0; j < lsnrs.size(); j++) {
                        RmtEventListener lsnr = lsnrs.get(j);
                        try
                        {// 尝试PING一下,端端删除过期连接
                            // An EvtLoopChannel fails here once its client has not polled for 60
                            // s. A pushed listener fails when its client cannot be reached.
                            lsnr.ping();
                            // 每ping一次,休眠一下
                            ToolUtilities.sleep(10);
                        } catch (Throwable exp)
                        {
                            ToolUtilities.info(LOG, "Ping listener failed : " + ToolUtilities.time2String(System.currentTimeMillis(), true) + "\n" + ToolUtilities.getExceptionStatck(exp));
                            // Any Throwable removes the listener, not only a RemoteException.
                            removeInvalidListener(lsnr);
                        }
                    }
                }
            }
        }
    };

    /**
     * Delivers one event to one listener on a pool thread.
     */
    class EventRunnable extends CmnRunnable
    {
        RmtEventListener _lsnr;
        CmnEvent _evt;

        public EventRunnable(RmtEventListener lsnr, CmnEvent evt)
        {
            super();
            _lsnr = lsnr;
            _evt = evt;
        }

        @Override
        public void run()
        {
            try
            {
                _lsnr.fireNotifications(_evt);
            } catch (RemoteException exp)
            {
                String sguid = "unknown";
                try {
                    // Best effort only: getting the GUID is another remote call that may also
                    // fail, and then the log says unknown.
                    sguid = _lsnr.getGUID();
                } catch (Throwable e) {}

                ToolUtilities.error(LOG, "Failed to send notify to : " + sguid, exp);
                removeInvalidListener(_lsnr);
            }
        }
    }

    public CmnThreadPool getThreadPool()
    {
        return _threadPool;
    }

    public int getWaitCount()
    {
        return _threadPool.getWaitingCount();
    }

    public int getTotalCount()
    {
        return _threadPool.getTotalCount();
    }

    public synchronized List<RmtEventListener> getLsnrList()
    {
        // Copied under the lock, so callers can iterate and make remote calls without holding it.
        return new ArrayList<RmtEventListener>(_lstLsnrs.values());
    }
}
