package com.project.gui.common;

import com.telrito.common.intf.ServiceObjectFactory;
import com.telrito.common.intf.constdef.ServiceName;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.Remote;

/**
 * Client side of ServiceObjectFactoryImpl: through the factory a server binds as
 * //ip:port/SYSMAN_RMI_SERVICE, hands out the server's services by name.
 */
public class ClientObjectFactory {

	private final String url;

	private ClientObjectFactory(String ip, String port) {
		this.url = "//" + ip + ":" + port + "/" + ServiceName.SYSMAN_RMI_SERVICE;
	}

	public static ClientObjectFactory getInstance(String ip, String port) {
		return new ClientObjectFactory(ip, port);
	}

	/**
	 * The service put under the name in the server's factory, null when there is none.
	 */
	public Remote getService(String name) throws Exception {
		ServiceObjectFactory factory = (ServiceObjectFactory) RmiFactory.getInstance().lookup(url);
		return factory.getService(name);
	}
}
