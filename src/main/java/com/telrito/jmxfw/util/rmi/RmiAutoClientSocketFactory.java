/*
 * Provides a serializable client socket factory that a server attaches to exported objects, so
 * clients connect to whichever of the server's known addresses answers. The server builds the
 * address list from java.rmi.server.hostname, or from all local interfaces, plus the lines of
 * conf/rmi_ip_list.conf; the list travels with the stub. On the client, createSocket first reuses
 * the last address that connected, then tries the list in priority order, and finally falls back
 * to the host and port supplied by RMI. Priorities live in one static map shared by every instance
 * in the JVM and are updated on each success or failure.
 */
package com.telrito.jmxfw.util.rmi;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.rmi.server.RMIClientSocketFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class RmiAutoClientSocketFactory implements Serializable, RMIClientSocketFactory {

    private static final long serialVersionUID = 5939009520288686011L;

    /**
     * Read timeout applied to every returned socket, in seconds; the default of 5 becomes 5000 ms
     * in setSoTimeout.
     */
    private int _timeoutSec;

    /**
     * Static, so it is not serialized with the factory. Maps an address to its priority, where a
     * lower value sorts first; entries are only added or overwritten here.
     */
    private static Map<String, Integer> _addrOrder = new TreeMap<>();

    /**
     * Copied into a Vector so the serialized stub carries its own list. When it is null or empty,
     * createSocket goes straight to the host it is given.
     */
    private Vector<String> _lstAddrs = null;

    /**
     * Last address that connected for this factory instance. It is volatile so a write from one
     * connecting thread is seen by the others.
     */
    private volatile String _reachableAddr = null;

    public static final String LOG = "RMI Auto Detect";

    public static final String MPP_CONF_ITEM = "com.telrito.rmi.auto.detect.enable";

    public static final String CONF_FILE = "conf/rmi_ip_list.conf";

    /**
     * A non-empty hostname property replaces interface enumeration, so only that one name forms
     * the local part. Config file entries are appended in either case, and duplicates are kept. A
     * SocketException is logged and the file entries are still added.
     */
    public static List<String> loadLocalAddressList() {
        List<String> lstAddrs = new ArrayList<>();
        try {
            String sysHost = System.getProperty("java.rmi.server.hostname");
            if (!ToolUtilities.isStringEmpty(sysHost)) {
                lstAddrs.add(sysHost);
            } else {
                List<InetAddress> lstA = ToolUtilities.getAllAddress();
                for (InetAddress add : lstA) {
                    lstAddrs.add(add.getHostAddress());
                }
            }
        } catch (SocketException exp) {
            ToolUtilities.fatal(LOG, exp);
        }
        List<String> lstFile = loadRmiListConfig();
        lstAddrs.addAll(lstFile);
        return lstAddrs;
    }

    /**
     * Lines are trimmed and blank ones skipped. A missing file gives an empty list, and any read
     * error is logged, returning whatever was collected before it.
     */
    public static List<String> loadRmiListConfig() {
        List<String> lstS = new ArrayList<>();
        try {
            if (new File(CONF_FILE).exists()) {
                List<String> lstFile = ToolUtilities.readFileLines(CONF_FILE);
                for (String s : lstFile) {
                    s = s.trim();
                    if (ToolUtilities.isStringEmpty(s)) {
                        continue;
                    }
                    lstS.add(s);
                }
            }
        } catch (Throwable exp) {
            ToolUtilities.fatal(LOG, exp);
        }
        return lstS;
    }

    public static RmiAutoClientSocketFactory createOnServer() {
        return new RmiAutoClientSocketFactory(5, loadLocalAddressList());
    }

    /** Default timeout 5s */
    public RmiAutoClientSocketFactory() {
        this(5, null);
    }

    public RmiAutoClientSocketFactory(int timeoutSec, List<String> lstAddrs) {
        super();
        _timeoutSec = timeoutSec;
        if (lstAddrs != null) {
            _lstAddrs = new Vector<>(lstAddrs);
        } else {
            _lstAddrs = null;
        }
        System.out.println("RMI Auto Detect IP List ; " + ToolUtilities.logString(_lstAddrs, false));
    }

    public static synchronized void setPriority(String hostAddress, int priority) {
        _addrOrder.put(hostAddress, priority);
    }

    public static synchronized Map<String, Integer> getPriorityList() {
        return new TreeMap<>(_addrOrder);
    }

    /**
     * Lower sorts first: 0 for an address that just connected, 1 for the host named in the RMI
     * call, and MAX_VALUE for local or failed addresses. Newly seen addresses get ten times the
     * map size.
     */
    static final int Priority_Highest = 0;
    static final int Priority_High = 1;
    static final int Priority_Low = Integer.MAX_VALUE;

    /**
     * Gives every unseen address a priority before sorting. Addresses accepted by
     * ToolUtilities.isLocalHost go last; others get ten times the current map size. With an empty
     * map, the list a, b gets 0 and 10, so the very first one ties with Priority_Highest. The sort
     * ranks firstAddr at 1 and is stable, so equal priorities keep their list order.
     */
    public static synchronized void sortAddrList(List<String> lstFromSrv, final String firstAddr) {
        if (ToolUtilities.isObjectEmpty(lstFromSrv)) {
            return;
        }
        for (String srvAddr : lstFromSrv) {
            if (!_addrOrder.containsKey(srvAddr)) {
                if (ToolUtilities.isLocalHost(srvAddr)) {
                    setPriority(srvAddr, Priority_Low);
                } else {
                    setPriority(srvAddr, _addrOrder.size() * 10);
                }
            }
        }
        Collections.sort(lstFromSrv, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int i1 = getPriority(o1, firstAddr);
                int i2 = getPriority(o2, firstAddr);
                return Integer.compare(i1, i2);
            }
        });
    }

    /**
     * Precondition: host must equal firstAddr or already be in _addrOrder, as sortAddrList
     * ensures. Otherwise unboxing the null from get throws NullPointerException.
     */
    public static int getPriority(String host, String firstAddr) {
        if (ToolUtilities.isStringEqual(host, firstAddr)) {
            return Priority_High;
        }
        return _addrOrder.get(host);
    }

    /**
     * Random per instance and serialized with it, so a stub's copy keeps the server's value.
     * equals compares only this number, and RMI compares client socket factories with equals and
     * hashCode when reusing connections.
     */
    private int _myHashCode = (int) (Math.random() * 1000000);

    @Override
    public int hashCode() {
        return _myHashCode;
    }

    /**
     * Parameter type makes this an overload. equals(Object) below delegates to it.
     */
    public boolean equals(RmiAutoClientSocketFactory o) {
        return (o != null) && (o.hashCode() == this.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof RmiAutoClientSocketFactory) && equals((RmiAutoClientSocketFactory) o);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = null;
        // Connect timeout for each listed address, 10 000 ms; the read timeout set further down is
        // separate.
        long socketTimeout = 10000;
        try {
            try {
                // The fast path reuses the last working address without a connect timeout. If that
                // fails, the address is forgotten and the full list is tried.
                if (_reachableAddr != null) {
                    socket = new Socket(_reachableAddr, port);
                    return socket;
                }
            } catch (IOException err) {
                _reachableAddr = null;
            }
            if (!ToolUtilities.isObjectEmpty(_lstAddrs)) {
                // Sorting with the RMI host as firstAddr reorders the Vector under the class lock,
                // and the loop then iterates over a copy.
                sortAddrList(_lstAddrs, host);
                for (String addr : new ArrayList<>(_lstAddrs)) {
                    try {
                        socket = new Socket();
                        socket.connect(new InetSocketAddress(addr, port), (int) socketTimeout);
                        // On success the address is remembered for this factory and set to 0 in
                        // the shared map, so later sorts by any factory try it first. A failure
                        // drops it to MAX_VALUE instead.
                        _reachableAddr = addr;
                        setPriority(addr, Priority_Highest);
                        if (ToolUtilities.isDebug()) {
                            System.err.println("Detect RMI ip success : " + addr);
                        }
                        return socket;
                    } catch (IOException e) {
                        setPriority(addr, Priority_Low);
                        socket = null;
                        continue;
                    }
                }
                System.err.println("Failed to connect all of auto detect IP list : " +
                        ToolUtilities.logString(_lstAddrs, false) + " : " + port);
            }
        } catch (Throwable err) {
            if (ToolUtilities.isDebug()) {
                ToolUtilities.fatal(LOG, err);
            }
        }
        // Reached when no list is set or every listed address failed. An IOException from this
        // plain connection propagates to RMI.
        if (socket == null) {
            System.err.println("Creating normal socket : " + host + " : " + port);
            socket = new Socket(host, port);
        }
        // The read timeout is applied on every path, including the fast path, which returns
        // earlier without it.
        socket.setSoTimeout(_timeoutSec * 1000);
        if (ToolUtilities.isDebug()) {
            System.out.println("Create client socket : " + socket);
        }
        return socket;

    }

    /**
     * Off unless the settings key is true; CommonRmi checks it on every export.
     */
    public static boolean isEnable() {
        return MppContext.getBoolean(MPP_CONF_ITEM, false);
    }

}
