package com.telrito.common.util.EventNotify;

/**
 * Registers the client's EvtNotifyReceiver with a server's EvtNotifySender: either its reverse RMI
 * listener (the server calls back) or, when polling, a poller the receiver drains.
 */
public class EvtNotifySrvConnecterImpl implements EvtNotifySrvConnecter {

	private final EvtNotifySenderIntf sender;
	private final EvtNotifyReceiver receiver;
	private final boolean polling;

	public EvtNotifySrvConnecterImpl(EvtNotifySenderIntf sender, EvtNotifyReceiver receiver, boolean polling) {
		this.sender = sender;
		this.receiver = receiver;
		this.polling = polling;
	}

	@Override
	public EvtPollerIntf registToServer() throws Exception {
		if (polling) {
			return sender.registPoller(receiver.getMyGUID());
		}
		sender.registListener(receiver.getEventRmtListener());
		return null;
	}
}
