package com.telrito.common.util.rmiCmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.project.gui.common.ClientObjectFactory;
import com.telrito.common.intf.ServiceObjectFactoryImpl;
import com.telrito.common.intf.constdef.ServiceName;
import com.telrito.common.util.MppContext;
import com.telrito.jmxfw.util.rmi.LvRMIClassLoaderSpi;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.io.Serializable;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JDK RMI through RmiFactory (with LvRMIClassLoaderSpi installed as jmxfw Main does), the service
 * lookup of ServiceObjectFactoryImpl/ClientObjectFactory, and a command sent through CmdQueue.
 */
public class RmiServicesTest {

    /**
     * Echo extends RemoteObject rather than a self-exporting class, so its constructor must export
     * it through RmiFactory before it can be registered.
     */
    static class Echo extends RemoteObject implements testIntf {
        private static final long serialVersionUID = 1L;

        Echo() throws RemoteException {
            RmiFactory.getInstance().UnicastRemoteObject(this);
        }

        public String test(String s) {
            return "hello " + s;
        }
    }

    static int port;

    @BeforeClass
    public static void startRegistry() throws Exception {
        // Runs before the registry is created, so the provider properties are in place before RMI
        // loads any class.
        LvRMIClassLoaderSpi.initSystemProperty();
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        RmiFactory.getInstance().createRegistry(port);
        // the default setting, which installs no security manager that allows everything
        MppContext.getProperties().remove("mpp.rmi.AllPermission.enable");
        // Binds the Echo object under the name testImpl that the tests look up.
        new ServiceObjectFactoryImpl(port, ServiceName.SYSMAN_RMI_SERVICE).putService("testImpl", new Echo());
    }

    @Test
    public void clientGetsTheServiceOfTheServersFactory() throws Exception {
        testIntf intf = (testIntf) ClientObjectFactory.getInstance("127.0.0.1", "" + port).getService("testImpl");
        assertEquals("hello rmi", intf.test("rmi"));
        // No security manager is installed, since the permission property was removed before the
        // service was put.
        assertNull(System.getSecurityManager());
        // the class loader provider marshals classes the same way as the JDK's
        assertEquals(null, new LvRMIClassLoaderSpi().getClassAnnotation(String.class));
        // With a null codebase, the provider loads the class through the given loader and returns
        // the same Class object.
        assertEquals(Echo.class, new LvRMIClassLoaderSpi().loadClass(null, Echo.class.getName(), getClass().getClassLoader()));
    }

    @Test
    public void commandTravelsThroughTheQueue() throws Exception {
        final testIntf intf = (testIntf) ClientObjectFactory.getInstance("127.0.0.1", "" + port).getService("testImpl");
        CmdQueue q = new CmdQueue("test") {
            public void sendCommand(RmiCmd cmd) {
                try {
                    // The remote reply replaces the command's data, so cmd becomes hello cmd.
                    cmd.setData(intf.test((String) cmd.getData()));
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }

            public boolean checkCmdFinished(RmiCmd cmd) {
                // The command counts as finished once its data holds the reply, which starts with
                // hello.
                return ((String) cmd.getData()).startsWith("hello");
            }

            public Serializable getCmdRespondData(RmiCmd cmd) {
                return cmd.getData();
            }

            public void OnCmdFinished(RmiCmd cmd) {
            }
        };
        RmiCmd cmd = new RmiCmd();
        cmd.setData("cmd");
        q.addBuffer(cmd);
        // waitCommand blocks until the command's response is set and returns it.
        assertEquals("hello cmd", CmdQueue.waitCommand(cmd).getData());
    }
}
