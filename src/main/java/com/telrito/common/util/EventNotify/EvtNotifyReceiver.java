/*
 * Keeps a client's link to the event server alive and turns server events into GUI events on one
 * GuiEventQ. registToServer asks the injected EvtNotifySrvConnecter to register. If it returns a
 * poller, a thread drains that poller every 500 ms. If it returns null, the server calls back
 * through the reverse listener instead. Both paths end in ping, which marks the link connected and
 * stamps the ping time. A heartbeat thread checks that stamp every 2 s and registers again once it
 * is older than 30 s.
 */
package com.telrito.common.util.EventNotify;

import com.telrito.client.util.CNClientUtil;
import com.telrito.client.util.CmnEvent.CmnEvent;
import com.telrito.client.util.EventQ.GuiEvent;
import com.telrito.client.util.EventQ.GuiEventListener;
import com.telrito.client.util.EventQ.GuiEventQ;
import com.telrito.common.util.ToolUtilities;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.List;

public class EvtNotifyReceiver
{
    protected boolean _ServerConnected = false;
    protected GuiEventQ _evtQ = null;
    protected long _lastPingTime = 0;

    protected static EvtNotifyReceiver instance = null;

    protected RmtEventListener _evtLsnr = null;
    protected EvtPollerIntf _evtPooler = null;
    protected EvtNotifySrvConnecter _register = null;

    /**
     * Each round fetches events, refreshes the ping time, then queues every event asynchronously.
     * It stops only on a null poller or an interrupt.
     */
    class ThreadPoller extends Thread
    {
        public ThreadPoller()
        {
            super("Poll event message - " + ToolUtilities.time2String(System.currentTimeMillis(), false));
        }

        @Override
        public void run()
        {
            while (true) {
                // Read again on every round, so clearing the poller ends the loop even without an
                // interrupt.
                EvtPollerIntf poller = getEventPoller();
                if (poller == null) return;

                try {
                    List<CmnEvent> lstEvts = poller.gui_CaptureEvents();
                    // This is the enclosing receiver's ping, reached only after a successful
                    // capture. A failed capture leaves the stamp stale, and the heartbeat
                    // registers again after 30 s.
                    ping();
                    if (!ToolUtilities.isObjectEmpty(lstEvts)) for (CmnEvent evt:lstEvts)
                    {
                        getEventQ().fireAsyncEvent(new GuiEvent(evt.getKey(), evt.getParams()));
                    }
                } catch (RemoteException exp1) {
                    exp1.printStackTrace();
                    // The loop goes on after a failed call; the next round tries the same poller
                    // again.
                    setServerConnected(false);
                }
                try {
                    sleep(500);
                } catch (InterruptedException exp) {
                    return;
                }
            }
        }
    }

    Thread _thrdPoller = null;

    /**
     * Builds the single receiver lazily. Its constructor starts the heartbeat, so the first call
     * also starts the re-registration checks.
     */
    public synchronized static EvtNotifyReceiver getInstance()
    {
        if (instance == null)
            try
            {
                instance = new EvtNotifyReceiver();
            } catch (RemoteException exp)
            {
                exp.printStackTrace();
                throw new RuntimeException(exp);
            }
        return instance;
    }

    /**
     * 销毁对象并重置
     */
    public synchronized static void reset()
    {
        try
        {
            getInstance().shutdown();
        } catch (Throwable err)
        {
            err.printStackTrace();
        }

        // Cleared after shutdown, so the next getInstance builds a fresh receiver with a new
        // queue, heartbeat thread and GUID.
        instance = null;
    }

    public synchronized void shutdown()
    {
        // Clearing the poller first makes the next call interrupt the polling thread instead of
        // starting one.
        setEventPoller(null);
        startOrStopPollingThread();

        if (_thrEvtHeartBeat.isAlive())
            _thrEvtHeartBeat.interrupt();
    }

    public EvtNotifyReceiver() throws RemoteException
    {
        super();
        _evtQ = new GuiEventQ("Recive Server Notification", true);
        // Field initialisers run before this body, so the heartbeat thread declared further down
        // already exists here.
        _thrEvtHeartBeat.start();
    }

    protected void setServerConnected(boolean blConnected)
    {
        _ServerConnected = blConnected;
    }

    public boolean isServerConnected()
    {
        return _ServerConnected;
    }

    /**
     * The polling thread calls this after each capture. In reverse mode it is reached through
     * EvtReceiver_ReverseRmi when the server pings.
     */
    public void ping() throws RemoteException
    {
        setServerConnected(true);
        updatePingTime();
    }

    synchronized protected void updatePingTime()
    {
        _lastPingTime = System.currentTimeMillis();
    }

    protected long getLastPingTime()
    {
        return _lastPingTime;
    }

    /**
     * 插入一个监听器，让它最先收到通知
     * 
     * @param key
     * @param lsnr
     */
    public synchronized void insertFirstServerNotifyListener(String key,
            GuiEventListener lsnr)
    {
        _evtQ.insertFirstListener(key, lsnr);
    }

    public synchronized void addServerNotifyListener(String key,
            GuiEventListener lsnr)
    {
        _evtQ.addListener(key, lsnr);
    }

    public GuiEventQ getEventQ()
    {
        return _evtQ;
    }

    public synchronized RmtEventListener getEventRmtListener()
    {
        if (_evtLsnr == null)
            try
            {
                // Created once with getMyGUID, so the listener reports the same GUID as this
                // receiver.
                _evtLsnr = new EvtReceiver_ReverseRmi(getMyGUID());
            } catch (RemoteException exp)
            {
                throw new RuntimeException(exp);
            }
        return _evtLsnr;
    }

    public synchronized EvtPollerIntf getEventPoller()
    {
        return _evtPooler;
    }

    synchronized protected void setEventPoller(EvtPollerIntf poller)
    {
        _evtPooler = poller;
    }

    public synchronized void addServerNotifyListener(String key,
            Component guiCmp, String sFunction)
    {
        _evtQ.addListener(key, guiCmp, sFunction);
    }

    public synchronized void addServerNotifyListener(String key1,
            String key2, GuiEventListener lsnr)
    {
        _evtQ.addListener(key1, key2, lsnr);
    }

    public synchronized void addServerNotifyListener(String key1,
            String key2, Component guiCmp, String sFunction)
    {
        _evtQ.addListener(key1, key2, guiCmp, sFunction);
    }

    public synchronized void removeListener(String key, GuiEventListener lsnr)
    {
        _evtQ.removeListener(key, lsnr);
    }

    public synchronized void removeListenerOfComponent(Component cmp)
    {
        _evtQ.removeListenerOfComponent(cmp);
    }

    Thread _thrEvtHeartBeat = new Thread("EVENT_NOTIFY_RECEIVER_HEART_BEAT") {
        public void run()
        {
            while (true)
            {
                try
                {
                    sleep(2000);
                } catch (InterruptedException err)
                {
                    return;
                }

                // 如果发现心跳时间超过一定时间,则判定失联
                if (!checkServerValid()) {
                    setServerConnected(false);
                    registToServer();
                }
            }
        };
    };

    protected boolean checkServerValid()
    {
        // For example, a last ping 31000 ms ago gives false and triggers registration. 30000 ms
        // still counts as valid.
        return System.currentTimeMillis() - getLastPingTime() <= 30 * 1000;// 允许
                                                                           // 30秒没有心跳
    }

    /**
     * 
     * 描述: 设置注入服务器注册链接信息<br>
     * 
     * @param register
     */
    public synchronized void setServerConnecter(EvtNotifySrvConnecter register)
    {
        _register = register;
        // Injecting a connecter registers at once. While the connecter is null, registToServer
        // does nothing.
        registToServer();
    }

    public synchronized void registToServer()
    {
        if (_register != null)
        {
            System.out.println("Try to regist to server . My GUID : " + getMyGUID());
            try
            {
                EvtPollerIntf poller = _register.registToServer();
                setServerConnected(true);
                setEventPoller(poller);
                if (poller != null)
                {
                    System.out.println("Succeed to register event poller to server . ");
                } else
                { // 说明采用的服务器反向调用模式
                    System.out.println("Succeed to register event listener to server.");
                }
            } catch (Exception exp)
            {
                exp.printStackTrace();
                setServerConnected(false);
            }

            // Stamped after success and after failure alike, so the heartbeat waits a full 30 s
            // before the next attempt.
            updatePingTime();
            // Starts polling when a poller came back. When none did, it interrupts any old polling
            // thread.
            startOrStopPollingThread();
        }
    }

    protected void startOrStopPollingThread()
    {
        try
        {
            if (getEventPoller() != null)
            { // 如果有轮询器,则启动事件轮询线程
                // A live thread is kept rather than replaced, so repeated registrations never
                // stack pollers. The kept thread picks up a new poller through getEventPoller on
                // its next round.
                if (_thrdPoller == null || !_thrdPoller.isAlive())
                {
                    _thrdPoller = new ThreadPoller();
                    _thrdPoller.start();
                }
            } else
            { // 如果没有轮询器,则停止事件轮询线程
                if (_thrdPoller != null && _thrdPoller.isAlive())
                    _thrdPoller.interrupt();
            }
        } catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    protected String _GUID = null;

    /**
     * 获取GUI的GUID<br>
     * 
     * @return
     */
    public synchronized String getMyGUID()
    {
        // Host name plus a random key, made once per receiver, so every registration of this
        // receiver uses the same GUID.
        if (_GUID == null)
            _GUID = CNClientUtil.getLocalHostName() + "_" + ToolUtilities.allocRandomKey();
        return _GUID;
    }
}
