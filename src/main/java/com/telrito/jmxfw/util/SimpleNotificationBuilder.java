package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

import java.lang.reflect.Constructor;

/**
 *
 * This class is a notification builder using for building a container-contained
 * relations among notifications
 * Each message's metadata names its container class, which is built around
 * the message, layer by layer, until no further container is named
 *
 */
public class SimpleNotificationBuilder {

	/**
	 * Must be set through setApplication before build; otherwise build throws
	 * NullPointerException.
	 */
	private Application app;

	 public ApplicationMessage build(ApplicationMessage msg)
	       throws Exception {
		 msg.setSource(app.getName()); // set the root message's source to this application
	    ApplicationMessage container = buildOneLayer(msg);
	    ApplicationMessage result = msg;
	    // Returns the outermost container. If the message names no container, build returns
	    // the message itself.
	    while (container != null) {
	      result = container;
	      container = buildOneLayer(container);
	    }

	    return result;
	  }

    /**
     * method setApplication
     *
     * @param app Application
     */
    public void setApplication(Application app) {
        this.app = app;
    }


    /**
     * method buildOneLayer
     * Wraps the message into its container, or returns null if it names none
     *
     * @param msg ApplicationMessage
     * @return ApplicationMessage
     */
    protected ApplicationMessage buildOneLayer(ApplicationMessage msg) throws Exception{
        ApplicationMessage ref =null;
        String className = null;
        if((className = msg.getMetaData().getContainer())!=null){
            // The container class is loaded by the thread's context class loader and needs a
            // public constructor taking one ApplicationMessage. Any reflection failure is passed
            // to the caller.
            Class<?> clazz =
                    Thread.currentThread().getContextClassLoader().loadClass(className);
            Constructor<?> constructor = clazz.getConstructor(new Class<?>[]{ApplicationMessage.class});
            ref = (ApplicationMessage) constructor.newInstance(new Object[]{msg});
        }

        return ref;
    }

}
