package com.telrito.jmxfw.util;

/**
 * Runs all dispatching on one background thread named after the service.
 */
public class STApplication extends Application implements Runnable
{
    public STApplication(String name)
    {
        super(name);
    }

    protected void initService() throws Exception
    {
        super.initService();
        // Created after super.initService, so the queue already exists when dispatching can begin.
        dispatcher = new SimpleMessageDispatcher();
    }

    protected void startService() throws Exception
    {
        super.startService();

        // Started only after subscriptions have been built.
        ref = new Thread(this, getName());
        ref.start();
    }


    protected void destroyService()
    {
        dispatcher = null;

        // The interrupt makes the waiting loop return, which ends the thread.
        if(ref!=null){
            ref.interrupt();
            ref=null;
        }

        super.destroyService();

    }

    /**
     * First pass dispatches once start() has set STARTED, without waiting. After that, each pass
     * waits for notifyDispatcher or ApplicationTimeout, then dispatches. The loop exits when the
     * state is STOPPED, STOPPING or STANDBY.
     */
    public void run()
    {
        boolean firstRunning = true;
                // 服务状态为 0、1、5 时退出消息循环
                while ((getState() != STOPPED)
                    && (getState() != STOPPING)
                    && (getState() != STANDBY))
            {

                try
                {
                    // The initial dispatch also handles messages queued before the thread started.
                    if (firstRunning)
                    {
                    try
                    {
                        // This thread begins inside startService, before start() sets STARTED, and
                        // the dispatcher only drains a STARTED application.
                        while (getState() == STARTING)
                        {
                            Thread.sleep(10);
                        }

                        getMessageDispatcher().dispatch(this);

                    }  catch(Exception ex)
                    {
                        log1.warn("message handleing error: " + AppCategory.getExpStack(ex));
                        log1.warn(ex);
                    } finally
                    {
                        firstRunning = false;
                    }
                } // end of first runing
                try
                {
                    synchronized (getMessageDispatcher())
                    {
                        try
                        {
                            // A timeout of 0 waits until notified. Expiry and notification are
                            // treated the same.
                            getMessageDispatcher().wait(this.getApplicationTimeout());
                        } catch(InterruptedException ex)
                        {
                            log1.info("Interrupted waiting, keep going");
                            // Returning ends the thread. This is how destroyService stops the
                            // loop.
                            return;
                        }
                    } //end of synchronized
                }  catch(Exception ex)
                {

                }
                 if (getMessageDispatcher() != null)
                {
                    getMessageDispatcher().dispatch(this);
                }

                }  catch(Exception ex)
                {
                    log1.warn("message handleing error: " + AppCategory.getExpStack(ex));
                    log1.warn(ex);
                }
            }  // end of while

          }
}
