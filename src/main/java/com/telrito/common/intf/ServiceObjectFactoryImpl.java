/*
 * Runs one RMI object that acts as a name-to-service registry. It binds itself under a URL on
 * localhost, then returns whatever remote service was stored under a given name. getInstance
 * builds the default object lazily from the configured RMI port. Every constructor call also
 * becomes the singleton, so main and getInstance share the same instance. putService,
 * removeService and getService all work on one static map that every instance shares, and each
 * locks on that map.
 */
package com.telrito.common.intf;

import com.telrito.common.intf.constdef.ServiceName;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;
import com.telrito.jmxfw.util.Application;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.security.Permission;
import java.util.HashMap;

public class ServiceObjectFactoryImpl extends RemoteObject implements ServiceObjectFactory {

	private static final long serialVersionUID = 3941596859454630513L;	
	/**
	 * Volatile so the double-checked test in getInstance sees a fully built object; the
	 * constructor also writes it directly.
	 */
	private static volatile ServiceObjectFactoryImpl _instance = null;

	/**
	 * Static, so services stored through any instance are visible through all of them; HashMap
	 * allows one entry per name, and a second put with the same name replaces the first.
	 */
	private static HashMap<String,Remote> ServiceObjectFactoryMap = new HashMap<String,Remote>();

	private Application app = null;
	int port = 1099;
	String ServerName="test"; 
	long timeout = 2 * 60000;
	public void setTimeOut(long timeout) { this.timeout = timeout; }  
	public long getTimeOut() { return this.timeout; }  
	public void setApp(Application app) { this.app = app; }
	public Application getApp() { return app; }
	
	/**
	 * If construction throws anything, the error is passed to ToolUtilities.fatal and null is
	 * returned; the next call tries again because _instance is still null.
	 */
	public static ServiceObjectFactoryImpl getInstance() { 		
		if (_instance == null) {
			try {
				synchronized(ServiceObjectFactoryImpl.class) // 保证全局只有一个实例
				{
					if (_instance == null){
						_instance = new ServiceObjectFactoryImpl(MppContext.getRmiPort() , ServiceName.SYSMAN_RMI_SERVICE);
					}
				}				
			} catch (Throwable exp) {				
				ToolUtilities.fatal(ServiceName.SYSMAN_RMI_SERVICE, ToolUtilities.getExceptionStatck(exp,true));			
			}
		}
		return _instance;		
	}
	
		
	/**
	 * The object is handed to RmiFactory before binding, and _instance is set only after rebind
	 * succeeds, so a failed bind leaves the singleton unset.
	 */
	public ServiceObjectFactoryImpl(int port,String ServerName) throws RemoteException, MalformedURLException {		
		RmiFactory.getInstance().UnicastRemoteObject(this);
		// The flag defaults to false when not configured; when true, it installs a security
		// manager whose two checkPermission overrides have empty bodies, so no permission check
		// throws.
		boolean blAllPermission = MppContext.getBoolean("mpp.rmi.AllPermission.enable", false);
		if(blAllPermission)
		System.setSecurityManager(new RMISecurityManager(){	
			public void checkPermission(Permission perm){	} 
			@Override
			public void checkPermission(Permission perm, Object context) { } 
		});							
		this.port = port;
		this.ServerName = ServerName;
		
		
		 
		rebind();
		_instance = this;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for text such as "" or "10a", before any
	 * binding happens.
	 */
	public ServiceObjectFactoryImpl(String port,String ServerName) throws RemoteException, MalformedURLException {  
		this(Integer.parseInt(port),ServerName);
	}
	  
	
	public void rebind() throws RemoteException, MalformedURLException{
		// With port 1099 and ServiceName.SYSMAN_RMI_SERVICE this gives
		// "//localhost:1099/SYSMAN_RMI_SERVICE"; rebind replaces any object already bound at that
		// URL.
		String ServerMoudle = "//localhost:" + this.port + "/" + this.ServerName;
		RmiFactory.getInstance().rebind(ServerMoudle, this);
	}
	
	/**
	 * Returns null for a name that was never put or has been removed.
	 */
	public Remote getService(String ServiceName) throws RemoteException {	
		synchronized (ServiceObjectFactoryMap) {
			return ServiceObjectFactoryMap.get(ServiceName);
		}
	}
	
	public void putService(String ServiceName,Remote service){
		synchronized (ServiceObjectFactoryMap) {
			ServiceObjectFactoryMap.put(ServiceName, service);
		}
	}
	
	public void removeService(String ServiceName){
		synchronized (ServiceObjectFactoryMap) {
			ServiceObjectFactoryMap.remove(ServiceName);
		}
	}
	
	
	/**
	 * Builds and binds the factory on port 1099 under SYSMAN_RMI_SERVICE; any failure, including a
	 * parse or binding error, is only printed.
	 */
	public static void main(String[] args) {
        String xmlFile = Application.getRootPath() + "conf" + File.separator + "sysman" + File.separator + "MessageInfo.xml";
        try {
        	new ServiceObjectFactoryImpl("1099",ServiceName.SYSMAN_RMI_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The empty body is enough: a client's remote ping that returns without RemoteException shows
	 * the server is reachable.
	 */
	@Override
	public void ping() {
	}
}
