/*
 * Client-side listener that the server calls directly in reverse-call mode. Each pushed event is
 * queued again, asynchronously, on the receiver singleton's GuiEventQ. Each server ping refreshes
 * that receiver's ping time, so its heartbeat does not register again.
 */
package com.telrito.common.util.EventNotify;

import com.telrito.client.util.CmnEvent.CmnEvent;
import com.telrito.client.util.EventQ.GuiEvent;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.Iterator;
import java.util.List;

public class EvtReceiver_ReverseRmi extends RemoteObject implements RmtEventListener {
	String _sGuid = null;
	private static final long serialVersionUID = 8512502683142704343L;

	protected  EvtReceiver_ReverseRmi(String sGUID) throws RemoteException {
		super();
		_sGuid = sGUID;
		RmiFactory.getInstance().UnicastRemoteObject(this);;
	}
	
	@Override
	public void fireNotifications(CmnEvent evt) {
		EvtNotifyReceiver.getInstance().getEventQ().fireAsyncEvent(new GuiEvent(evt.getKey(), evt.getParams()));
	}
	
	@Override
	public void fireNotifications(List<CmnEvent> evts) {
		// A null or empty list is ignored; otherwise events are queued in list order.
		if (evts == null || evts.isEmpty()) return;
		
		Iterator<CmnEvent> it = evts.iterator();
		while (it.hasNext()) {
			CmnEvent evt = it.next();
			fireNotifications(evt);
		}
	}
	
	@Override
	public String getGUID() throws RemoteException {
		return _sGuid;
	}
	
	@Override
	public void ping() throws RemoteException {
		EvtNotifyReceiver.getInstance().ping();
	}
}
