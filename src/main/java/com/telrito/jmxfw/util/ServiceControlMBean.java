package com.telrito.jmxfw.util;

/**
 *
 * Service Lifecycle Controller Bean interface
 *
 */

public interface ServiceControlMBean extends ApplicationMBean{
    /**
     * method register
     *
     * @param app Application
     */
    public void register(Application app);

    /**
     * method unRegister
     *
     * @param app Application
     */
    public void unRegister(Application app);

    /**
     * method test
     *
     * @param msgCount int
     */
    public void test(int msgCount);

    /**
     * method startMessageLoop
     */
    public void startMessageLoop();

}
