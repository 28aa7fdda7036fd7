package com.telrito.jmxfw.util;

import com.telrito.common.util.MppContext;
import com.telrito.jmxfw.Main;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.apache.log4j.Level;

/**
 * This is a default implementation of ManagedBean which can
 * managed an Application/Service in the FrameWork
 *
 */
public abstract class ServiceMBeanSupport extends NotificationBroadcasterSupport
      implements ServiceMBean, MBeanRegistration {

   //Number used to generator the notification sequence number
   private int id = 0;
   private String name;
   public final Category log1;
   //Set the log level by its name; unknown names turn logging off.
   public void setLogLever(String lerver){
       Level Lever1;
       // A null name throws NullPointerException; any name not listed turns logging off.
       if(lerver.equals("ALL")){
           Lever1=Level.ALL;
       }else if(lerver.equals("DEBUG")){
           Lever1=Level.DEBUG;
       }else if(lerver.equals("ERROR")){
           Lever1=Level.ERROR;
       }else if(lerver.equals("FATAL")){
           Lever1=Level.FATAL;
       }else if(lerver.equals("INFO")){
           Lever1=Level.INFO;
       }else if(lerver.equals("WARN")){
           Lever1=Level.WARN;
       }else{
           Lever1=Level.OFF;
       }
       log1.setLevel(Lever1);
   }

    public String getLogLever() {
        Level level = log1.getLevel();
        return getLogLeverString(level);
    }

    String getLogLeverString(Level level) {
        if (level != null) {
            // Any level other than the six listed, including null, maps to "OFF", which
            // setLogLever turns into Level.OFF.
            switch (level.toInt()) {
                case Level.ALL_INT:
                    return "ALL";
                case Level.DEBUG_INT:
                    return "DEBUG";
                case Level.ERROR_INT:
                    return "ERROR";
                case Level.FATAL_INT:
                    return "FATAL";
                case Level.INFO_INT:
                    return "INFO";
                case Level.WARN_INT:
                    return "WARN";
            }
        }
        return "OFF";
    }
   /**
    * This is the constructor to be called by its subclasses and
    * sets the MBean name and state variables; the log level is taken
    * from the root logger
    *
    * @param name String The name of the MBean
    */

   public ServiceMBeanSupport(String name) {
      // In a standby context the service starts in STANDBY, so init and start return early until
      // hotStart.
      state = MppContext.isStandyBy() ? STANDBY : STOPPED;
      this.name = name;
      log1 = Category.getInstance(name);
      // The level goes through its name, which copies the root level. An unset root level becomes
      // OFF.
      setLogLever(getLogLeverString(Category.getRoot().getLevel()));

   }

   /**
    * This returns the MBean name set during Application initialization
    */
   
   public final String getName() {
      return name;
   }

   /**
    * method getServer
    *
    * @return MBeanServer
    */
   public MBeanServer getServer() {
      return server;
   }
   //The current state
   private int state;

   /**
    * method getState
    *
    * @return int
    */
   public int getState() {
      return state;
   }

   /**
    * method setState
    *
    * @param s int
    */
   protected void setState(int s) {
      state = s;
   }

   /**
    * method getStateString
    *
    * @return String
    */
   public String getStateString() {
      // The state must stay within 0..5 to index states.
      return states[state];
   }

   //Reference to the MBeanServer this MBean is registered in.
   private MBeanServer server;

   /**
    * Main initializer called by the application server.
    *
    */
   public void init() throws Exception {      
		// Standby services are not initialized here. The hotStart below only calls start, so init
		// is not run for them afterwards.
		if (getState() == STANDBY) {
			return;
		}
      
      log1.info("Initializing");
      try {
         initService();
      } catch (Exception e) {
         e.printStackTrace();
         log1.error("Initialization failed: " + Application.AppCategory.getExpStack(e));
         Main.saveStatusLogFile(Main.s_Status_ShuttingDown, Main.s_iErrCode_ServiceError,"Init MBean Service:"+e.getMessage());
         throw e;
      }
      log1.info("Initialized");
   }

   /**
    * Main starter called by application server.
    *
    */
   public void start() throws Exception {
      // Only a STOPPED service starts; any other state returns without error.
      if (getState() != STOPPED) {
			return;
		}
		if (MppContext.isStandyBy() && getState() == STANDBY)
			return;
      	
      log1.info("Starting " + name);
      setState(STARTING);
      try {
         startService();
      } catch (Exception e) {
         e.printStackTrace();
         // A failed start goes back to STOPPED, so a later start can retry.
         state = STOPPED;
         log1.error("Stopped: " + name +
                   " | errorMessage:" + Application.AppCategory.getExpStack(e));
         Main.saveStatusLogFile(Main.s_Status_ShuttingDown, Main.s_iErrCode_ServiceError,"Start MBean Service:"+e.getMessage());
         throw e;
      }
      state = STARTED;
      log1.info("Started: " + name);
   }

   /**
    * Main stopper called by application server.
    *
    */
   public void stop() {
      // Only a STARTED service stops; the controller, which is never set to STARTED, always does.
      if (getState() != STARTED && !(this instanceof ServiceControl)) {
			return;
		}
      
      state = STOPPING;
      log1.info("Stopping " + name);
      try {
         // Errors from stopService are logged, and the state still ends as STOPPED.
         stopService();
      } catch (Throwable e) {
          log1.error("Exception: " + Application.AppCategory.getExpStack(e));
          log1.error(e);
      }
      state = STOPPED;

      log1.info("Stopped " + name);
   }

   /**
    * Main destroyer called by application server.
    *
    */
   public void destroy() {
		// destroy stops the service first unless it is already STOPPED.
		if (getState() != STOPPED) {

			stop();
		}
      log1.info("Destroying " + name);
      try {
         destroyService();
      } catch (Exception e) {
    	  log1.error("Exception: " + Application.AppCategory.getExpStack(e));
          log1.error(e);
      }
      log1.info("Destroyed " + name);
   }



   /**
    * Allows the MBean to perform any operations it needs before
    * being registered in the MBean server.
    *
    * @param server The MBean server in which the MBean will be registered.
    * @param name The object name of the MBean.
    * @return The name of the MBean registered.
    * @exception Exception
    */
   public ObjectName preRegister(MBeanServer server, ObjectName name)
         throws Exception {
      // The proposed name is ignored; the registered name is always built from the context domain
      // and this service's name.
      name = getObjectName(server, name);
      this.server = server;
      return name;
   }

   /**
    * Allows the MBean to perform any operations needed after having been
    * registered in the MBean server.
    */
   public void postRegister(java.lang.Boolean registrationDone) {
      // A failed registration destroys the service.
      if ( !registrationDone.booleanValue()) {
         log1.warn("Registration is not done -> destroy");
         destroy();
      }
   }

   /**
    * Allows the MBean to perform any operations it needs before
    * being unregistered by the MBean server.
    *
    * @exception Exception
    */
   public void preDeregister() throws Exception {

   }

   /**
    * Allows the MBean to perform any operations needed after having
    * been unregistered in the MBean server.
    */
   public void postDeregister() {
      // Deregistering always destroys the service.
      destroy();
   }

   /**
    * Method getObjectName
    *
    * @param server MBeanServer
    * @param name ObjectName
    * @return ObjectName
    * @exception MalformedObjectNameException
    */
   ObjectName objName = null;
   protected synchronized ObjectName getObjectName(MBeanServer server,
         ObjectName name) throws javax.management.MalformedObjectNameException {
	   // the object name is built once and the same one is returned afterwards
       if(objName ==null)
       	objName=getObjectName(MppContext.getDomainName(), getName());
       return objName;           
   }


   /**
    * method getObjectName
    *
    * @param domainName String
    * @param name String
    * @throws MalformedObjectNameException
    * @return ObjectName
    */
   public static ObjectName getObjectName(String domainName, String name) throws MalformedObjectNameException {
      // Example: domain "D" and name "svc" give "D:process=svc". Characters that ObjectName
      // rejects throw MalformedObjectNameException.
      return new ObjectName(domainName + ":" + "process=" + name);
   }

   /**
    * Called during MBean initialization.
    *
    * @exception Exception
    */
   protected abstract void initService() throws Exception;

   /**
    * Called during MBean starting.
    *
    * @exception Exception
    */
   protected abstract void startService() throws Exception;

   /**
    * Called during MBean stopping.
    *
    */
   protected abstract void stopService();

   /**
    * Called during MBean destroying.
    *
    */
   protected abstract void destroyService();

   /**
    * Generate a sequence number to pass with the notification
    * @return An sequence number
    */
   protected int nextSequenceNumber() {
      // Returns 0, 1, 2 and so on per instance. After Integer.MAX_VALUE the int wraps to negative.
      return id++;
   }

    public void standBy() throws Exception {
      // stop leaves the state STOPPED, so STANDBY is set after it.
      stop();
      state = STANDBY;
    }

    public void hotStart() throws Exception {
        // Acts only in a standby context and from STANDBY or STOPPED. It resets to STOPPED because
        // start only runs from that state.
        if (MppContext.isStandyBy() &&
            (state == STANDBY || state == STOPPED)) {
            String log = "Hot start Service:" + this.getName();
            System.out.println(log);
            log1.info(log);
            setState(STOPPED);
            this.start();
        }

    }

}
