package com.telrito.jmxfw.util;

/**
 * This is the managed bean interface for any application/service
 * in the framework
 *
 */
public interface ServiceMBean extends Service{

   /**
    * The string representation of Application states
    */
   public final static String[] states =
      { "Stopped", "Stopping", "Starting", "Started" , "Running", "StandBy"};

   /**
    * The stoped application state
    */
   public final static int STOPPED = 0;
   /**
    * The stopping application state
    */
   public final static int STOPPING = 1;
   /**
    * The starting application state
    */
   public final static int STARTING = 2;
   /**
    * The started application state
    */
   public final static int STARTED = 3;

    /**
     * The running application state
     */
   public final static int RUNNING = 4;

   /**
    * The standBy application state         
    */
   public final static int STANDBY = 5;

   /**
    * This returns the MBean name set during Application initialization
    */
   public String getName();



   /**
    * method getState
    *
    * @return int
    */
   public int getState();

   /**
    * method getStateString
    *
    * @return String
    */
   public String getStateString();

}
