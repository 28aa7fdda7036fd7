/*
 * Remote interface a client calls to drain the events the server buffered for it.
 */
package com.telrito.common.util.EventNotify;

import com.telrito.client.util.CmnEvent.CmnEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface EvtPollerIntf extends Remote
{
    List<CmnEvent> gui_CaptureEvents() throws RemoteException;
}
