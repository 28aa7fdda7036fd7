/*
 * Command-line client. When the first argument is hotStart or stop, it loads the config from the
 * conf file, looks up RemoteMonitor over RMI at the context address plus BindName, and calls the
 * matching method. Otherwise it prints usage.
 */
package com.telrito.common.util.appState;

import com.telrito.common.util.AppStart;
import com.telrito.common.util.MppContext;
import com.telrito.jmxfw.util.rmi.RmiFactory;

public class State extends AppStart {

	public static void main(String[] args) throws Exception {

		if (args.length >= 1 && ("hotStart".equalsIgnoreCase(args[0]) || "stop".equalsIgnoreCase(args[0]))) {
			State start = new State();
			MppContext.init(MppContext.getConfDirFile(start.confFile));
			// The RMI context prefix is joined with BindName to form the lookup name.
			String nameService = MppContext.getRmiContext() + RemoteMonitor.BindName;
			RemoteMonitor intf = (RemoteMonitor) RmiFactory.getInstance().lookup(nameService);
			if ("hotStart".equalsIgnoreCase(args[0]))
				intf.hotStart();
			else
				intf.stop();
		} else {
			System.out.print("Usage: com.telrito.common.util.appState.State hotStart|stop");
		}
	}

	@Override
	public String getAppName() {
		return null;
	}

}
