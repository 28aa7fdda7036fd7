/*
 * Remote stop service: a single, lazily created instance is exported over RMI and bound on the
 * local registry under SERVICE_PROCESS_CONTROL at the configured RMI port. A remote caller, such
 * as ProcessStop, looks up that name and calls exit. Exit answers with the server version and ends
 * this JVM from a separate thread.
 */
package com.telrito.jmxfw.ProcessControl;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ReleaseInfoParser;
import com.telrito.common.util.ToolUtilities;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;

/**
 * 远程退出执行接口
 *
 */
public class ProcessControlImpl extends RemoteObject implements
        ProcessControlIntf {

    private static ProcessControlImpl s_Instance = null;
    private static final long serialVersionUID = 1L;

    /**
     * Synchronized so that concurrent first calls create and bind only one instance; a
     * construction failure is rethrown unchecked and leaves s_Instance null, so a later call tries
     * again.
     */
    public static synchronized ProcessControlImpl getInstance() {
        if (s_Instance == null) {
            try {
                s_Instance = new ProcessControlImpl(MppContext.getRmiPort(),
                        null, null);
            } catch (Exception exp) {
                throw new RuntimeException(exp);
            }
        }
        return s_Instance;
    }

    /**
     * Constructor of <code>ProcessControlImpl</code>.
     */
    protected ProcessControlImpl(int port, RMIClientSocketFactory csf,
            RMIServerSocketFactory ssf) throws RemoteException,
            MalformedURLException {
        RmiFactory.getInstance().UnicastRemoteObject(this);
        // For example, port 1099 gives the name //localhost:1099/SERVICE_PROCESS_CONTROL; rebind
        // replaces any object already bound under it.
        String ServerMoudle = "//localhost:" + port + "/" + SERVICE_PROCESS_CONTROL;
        RmiFactory.getInstance().rebind(ServerMoudle, this);
    }

    public String exit() throws RemoteException {
        System.out.println("External call System.exit()");
        // The exit runs on its own thread so that this method can still return the version string,
        // rather than the JVM stopping inside the call.
        new Thread("External Exit Calling") {
            public void run() {
                ToolUtilities.warning("External call System.exit()");
                Runtime.getRuntime().exit(0);
            }
        }.start();
        return ReleaseInfoParser.getInstance().getServerVersion();
    }

}
