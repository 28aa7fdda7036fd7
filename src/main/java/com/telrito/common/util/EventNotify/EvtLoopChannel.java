/*
 * Buffers the events meant for one polling client on the server. fireNotifications appends them to
 * a Vector. gui_CaptureEvents drains the Vector and stamps the loop time. ping fails once that
 * stamp is more than a minute old.
 */
package com.telrito.common.util.EventNotify;

import com.telrito.client.util.CmnEvent.CmnEvent;
import com.telrito.common.util.ToolUtilities;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EvtLoopChannel extends RemoteObject implements RmtEventListener, EvtPollerIntf
{
    private static final long serialVersionUID = 8583866137086564560L;

    String _guid = null;
    Vector<CmnEvent> _evtCache = new Vector<CmnEvent>();
    long _lastLoopTime = System.currentTimeMillis();
    /**
     * Sixty seconds in milliseconds. A client that polls less often than this fails ping.
     */
    long _invalidTimeout = 60 * 1000;

    protected EvtLoopChannel() throws RemoteException
    {
        super();
        RmiFactory.getInstance().UnicastRemoteObject(this);
    }

    @Override
    public void fireNotifications(CmnEvent evt) throws RemoteException
    {
        _evtCache.add(evt);
    }

    @Override
    public void fireNotifications(List<CmnEvent> evts) throws RemoteException
    {
        _evtCache.addAll(evts);
    }

    @Override
    public String getGUID() throws RemoteException
    {
        return _guid;
    }

    public void setGUID(String guid)
    {
        _guid = guid;
    }

    @Override
    public void ping() throws RemoteException
    {
        // For example, a last capture at 10:00:00 checked at 10:01:01 gives 61000 > 60000, so the
        // exception is thrown. The sender's heartbeat then drops this channel.
        if (System.currentTimeMillis() - getLastLoopTime() > _invalidTimeout)
            throw new RemoteException("Long idle time (Last Touch=" + ToolUtilities.time2String(getLastLoopTime()) + ") : " + getGUID());
    }

    synchronized public long getLastLoopTime()
    {
        return _lastLoopTime;
    }

    protected synchronized void touchLoopTime()
    {
        _lastLoopTime = System.currentTimeMillis();
    }

    @Override
    public List<CmnEvent> gui_CaptureEvents()
    {
        try
        {
            List<CmnEvent> lstReturn = new ArrayList<CmnEvent>();
            // Vector's own methods lock the vector, so holding that lock makes copy-and-clear
            // atomic against concurrent adds, and no event is lost or copied twice.
            synchronized (_evtCache)
            {
                lstReturn.addAll(_evtCache);
                _evtCache.clear();
            }
            if (!ToolUtilities.isObjectEmpty(lstReturn))
                return lstReturn;
            return null;
        }
        finally
        {
            // Runs even when nothing was drained, so an idle client that keeps polling still
            // counts as alive.
            touchLoopTime();
        }
    }

}
