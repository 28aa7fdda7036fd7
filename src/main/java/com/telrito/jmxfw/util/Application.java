/*
 * Base JMX service that owns a message queue, a notification service and a root EventDemux.
 * initService creates the queue and the notifier, then builds the demux tree from the XML
 * configuration module whose name equals getName; startService builds that module's subscriptions.
 * Log calls made through AppCategory are not written at once: they go onto the queue as LogMessage
 * objects ahead of ordinary messages and reach log1 when drained, as flushlog does. stopService
 * flushes those logs, pushes a null end marker and invokes unSubscribe on each recorded publisher
 * through the MBean server; destroyService then drops the queue and the notifier.
 */
package com.telrito.jmxfw.util;

import com.telrito.common.util.MessageQueue;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.PoolRunnable;
import com.telrito.common.util.ThreadPool;
import com.telrito.common.util.ToolUtilities;
import com.telrito.jmxfw.msgset.ApplicationMessage;
import com.telrito.jmxfw.msgset.LogMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Application extends ServiceMBeanSupport implements ApplicationMBean
{
    // 消息队列
    private QueueSubscriber<ApplicationMessage> queue;

    // 通知处理类，实现消息订阅发布
    protected NotificationService notifer;

    // EventDemux应用子框架
    protected EventDemux rootDemux;

    /**
     * Object names of the MBeans this application subscribed to; stopService invokes unSubscribe
     * on each of them in list order.
     */
    private ArrayList<ObjectName> publishers = new ArrayList<ObjectName>();

    /**
     * Set by subclasses in initService; notifyDispatcher and STApplication's loop synchronize on
     * this object, so it must be non-null before either runs.
     */
    protected MessageDispatcher dispatcher;

    private long msgWaitTime = 1;

    private long scheduledTime = 0;

    /**
     * Passed to Object.wait in STApplication's dispatch loop; the default 0 makes that loop wait
     * until notifyDispatcher instead of timing out.
     */
    private long timeout = 0;

    // 线程池
    public static ThreadPool threadPool = new ThreadPool();

    // 后台线程引用，requestShutDown时置为NULL
    protected Thread ref = null;

    /**
     * Companion application that requestShutDown stops before this one; it is set through
     * setSeviceContrRef.
     */
    protected Application service_contr_ref = null;

    /**
     * 获得系统根目录
     *
     * @return 系统根目录的绝对路径名
     */
    public static String getRootPath()
    {
        return MppContext.getRootDir();
    }


    /**
     * 获得应用配置目录
     *
     * @return 应用配置目录的绝对路径名
     */
    public static String getConfPath()
    {
        return getRootPath() + "conf";
    }

    /**
     * Clears the background-thread reference, stops the companion application and then this one,
     * and always returns true; service_contr_ref must have been set beforehand.
     */
    public boolean requestShutDown()
    {
        ref = null;
        service_contr_ref.stop();
        stop();
        return true;
    }

    public void setSeviceContrRef(Application app)
    {
        service_contr_ref = app;
    }

    /**
     * Null until a subclass starts a background thread, and again after requestShutDown.
     */
    public Thread getAppRef()
    {
        return ref;
    }


    public Application(String name)
    {
        super(name);
    }

    /**
     * The queue, notifier and demux are created afresh on each call; the demux build reads the
     * shared XmlConfiguration document, and its exceptions propagate out of initService.
     */
    protected void initService() throws Exception
    {

        log1.info("instantiating message queue");
        // SimpleQueueSubscriber wraps an AppSimpleMessageQueue, so log messages queued through
        // AppCategory are placed ahead of ordinary messages.
        queue = new SimpleQueueSubscriber(new AppSimpleMessageQueue());
        queue.setApplication(this);
        log1.info("instantiated message queue");

        notifer = new SimpleNotificationServiceImpl(this);

        // 构建和启动子框架EventDemux
        log1.info("Initializing event demux framework");
        initEventDemux();
        log1.info("Initialized event demux framework");
    }

    protected void startService() throws Exception
    {
        log1.info("staring subscription");
        // Each SUBSCRIPTION element of the matching module is built against this application; any
        // exception aborts start.
        startSubscribe();
        log1.info("started subscription");

    }

    protected void stopService()
    {
        try
        {
            // Queued log messages are written before the end marker goes in and before
            // destroyService releases the queue.
            this.flushlog();
            // A null message serves as the end marker; AppSimpleMessageQueue appends it without
            // waiting and wakes waiting consumers.
            this.getMessageQueue().push(null);
            Iterator<ObjectName> i = publishers.iterator();

            log1.info("stoping subscription");
            while (i.hasNext())
            {
                ObjectName pName = i.next();
                Object[] args = new Object[]
                        {this};
                String[] argsType = new String[]
                        {"com.telrito.jmxfw.util.Subscriber"};

                // The signature array must name the parameter type exactly as the publisher's
                // operation declares it, or the MBean server cannot resolve the unSubscribe
                // operation.
                getServer().invoke(pName, "unSubscribe", args, argsType);

                log1.info("unSubscribe notification service in " + pName);
            }

            log1.info("stoped subscription");

        } catch (Exception e)
        {
            // Any failure ends the loop at that publisher, and stopService still returns normally
            // after logging it.
            log1.error("stop error: " + e.getMessage());
            log1.error(e);
        }
    }

    protected void destroyService()
    {
        // After this, publish, setQueueMaxSize and AppCategory logging need a new initService,
        // because they go through queue.
        queue = null;
        log1.info("release instantiated message queue");
        notifer = null;
        log1.info("release instantiated notif server");
    }

    public void subscribe(Subscriber subscriber, Filter filter)
    {
        notifer.subscribe(subscriber, filter);
    }

    public void unSubscribe(Subscriber subscriber)
    {
        notifer.unSubscribe(subscriber);
    }

    public void fireObjNotify(Object obj)
    {

    }

    public void fireNotification(ApplicationMessage notification)
    {
        notifer.fireNotification(notification);
    }


    public ApplicationMessage syncMessage(ApplicationMessage notification)
            throws java.lang.Exception
    {
        return notifer.syncMessage(notification);
    }




    public void fireNotification(Subscriber subscriber,
                                 ApplicationMessage notification)
    {
        notifer.fireNotification(subscriber, notification);
    }


    /**
     * Synchronized on the application, so concurrent callers enter the queue one at a time.
     */
    public synchronized void publish(ApplicationMessage notification)
    {
        queue.publish(notification);
    }

    /**
     * Delegates to the queue subscriber and returns the reply it produces.
     */
    public ApplicationMessage syncSendMessage(ApplicationMessage notification)
            throws Exception
    {
        return queue.syncSendMessage(notification);
    }


   public void setMessageTimeInterval(long interval)
    {
        this.msgWaitTime = interval;
    }


   public long getMessageTimeInterval()
    {
        return this.msgWaitTime;
    }

    public void setScheduledTime(long timeout)
    {
        this.scheduledTime = timeout;
    }

    public long getScheduledTime()
    {
        return this.scheduledTime;
    }

    public void setApplicationTimeout(long timeout)
    {
        this.timeout = timeout;
    }

   public long getApplicationTimeout()
    {
        return this.timeout;
    }

    public EventDemux getEventDemux()
    {
        return rootDemux;
    }


    public MessageDispatcher getMessageDispatcher()
    {
        return dispatcher;
    }

    /**
     * Wakes one thread waiting on the dispatcher's monitor, such as STApplication's loop, so it
     * dispatches before its timeout; dispatcher must be non-null.
     */
    public void notifyDispatcher()
    {
        synchronized (dispatcher)
        {
            dispatcher.notify();
        }
    }

    /**
     * Returns the subscriber itself, which is also the MessageQueue; it is null before initService
     * and after destroyService.
     */
    public MessageQueue<ApplicationMessage> getMessageQueue()
    {
        return this.queue;
    }


    /**
     * Logger facade whose calls queue LogMessage objects on the owning application's queue instead
     * of writing them. The level check happens at call time, while the text reaches log1 only when
     * the message is drained later.
     */
    public static class AppCategory
    {
        Application app;

        AppCategory(Application app)
        {
            this.app = app;

        }

        /**
         * Renders the full stack trace by printing it into an in-memory stream and decoding it
         * with the platform default charset.
         */
        public static String getExpStack(java.lang.Throwable e)
        {
            java.io.ByteArrayOutputStream outString = new java.io.ByteArrayOutputStream();

            e.printStackTrace(new java.io.PrintStream(outString));

            return outString.toString();
        }

        /**
         * Reads log1's level on every call, so level changes take effect at once; e.g. with log1
         * at INFO, a DEBUG message is dropped while WARN passes.
         */
        boolean isLogOutput(Level level)
        {


            Level currentLevel = app.log1.getLevel();
            if (level.isGreaterOrEqual(currentLevel))
            {
                return true;
            }
            return false;
        }


        /**
         * Single-argument variants drop a null message. The two-argument variants below queue
         * whatever text they built, which is empty when both arguments are null.
         */
        public void debug(Object message)
        {
            if (!isLogOutput(Level.DEBUG))
                return;

            if (message == null)
            {
                return;
            }
            app.queue.push(new LogMessage(Level.DEBUG, message.toString()));
        }

        /**
         * Builds the message, a newline, then the stack trace; e.g. message "x" with an exception
         * gives "x\n" followed by the trace text.
         */
        public void debug(Object message, Throwable throwable)
        {
            if (!isLogOutput(Level.DEBUG))
                return;

            StringBuffer resutl = new StringBuffer();
            if (message != null)
            {
                resutl.append(message).append("\n");
            }
            if (throwable != null)
            {
                resutl.append(getExpStack(throwable));
            }

            app.queue.push(new LogMessage(Level.DEBUG, resutl.toString()));
        }

        public void info(Object message)
        {
            if (!this.isLogOutput(Level.INFO))
                return;

            if (message == null)
            {
                return;
            }

            app.queue.push(new LogMessage(Level.INFO, message.toString()));
        }

        public void info(Object message, Throwable throwable)
        {
            if (!this.isLogOutput(Level.INFO))
                return;

            StringBuffer resutl = new StringBuffer();
            if (message != null)
            {
                resutl.append(message).append("\n");
            }
            if (throwable != null)
            {
                resutl.append(getExpStack(throwable));
            }

            app.queue.push(new LogMessage(Level.INFO, resutl.toString()));
        }

        public void warn(Object message)
        {

            if (!isLogOutput(Level.WARN))
                return;

            if (message == null)
            {
                return;
            }
            app.queue.push(new LogMessage(Level.WARN, message.toString()));
        }

        public void warn(Object message, Throwable throwable)
        {
            if (!isLogOutput(Level.WARN))
                return;

            StringBuffer resutl = new StringBuffer();
            if (message != null)
            {
                resutl.append(message).append("\n");
            }
            if (throwable != null)
            {
                resutl.append(getExpStack(throwable));
            }

            app.queue.push(new LogMessage(Level.WARN, resutl.toString()));
        }


        public void error(Object message)
        {

            if (!isLogOutput(Level.ERROR))
                return;

            if (message == null)
            {
                return;
            }
            app.queue.push(new LogMessage(Level.ERROR, message.toString()));
        }

        public void error(Object message, Throwable throwable)
        {
            if (!isLogOutput(Level.ERROR))
                return;

            StringBuffer resutl = new StringBuffer();
            if (message != null)
            {
                resutl.append(message).append("\n");
            }
            if (throwable != null)
            {
                resutl.append(getExpStack(throwable));
            }

            app.queue.push(new LogMessage(Level.ERROR, resutl.toString()));
        }


        public void fatal(Object message)
        {
            if (!isLogOutput(Level.FATAL))
                return;

            if (message == null)
            {
                return;
            }

            app.queue.push(new LogMessage(Level.FATAL, message.toString()));
        }


        public void fatal(Object message, Throwable throwable)
        {
            if (!isLogOutput(Level.FATAL))
                return;

            StringBuffer resutl = new StringBuffer();
            if (message != null)
            {
                resutl.append(message).append("\n");
            }
            if (throwable != null)
            {
                resutl.append(getExpStack(throwable));
            }

            app.queue.push(new LogMessage(Level.FATAL, resutl.toString()));
        }
    }

    /**
     * One facade per application instance, created with it and shared by all its callers.
     */
    public final AppCategory log = new AppCategory(this);


    public AppCategory getLog()
    {
        return log;
    }


    /**
     * Every runTask variant uses the static pool, which all Application instances in the JVM
     * share.
     */
    public void runTask(PoolRunnable work)
    {
        this.threadPool.run(work);
    }

    public void runTask(Runnable work)
    {
        this.threadPool.run(work);
    }

    public void runTask(Runnable work, String name)
    {
        this.threadPool.run(work, name);
    }

    /**
     * Returns the live list, so entries added through it are the ones stopService later
     * unsubscribes.
     */
    ArrayList<ObjectName> getPublishers()
    {
        return publishers;
    }


    /**
     * Delegates to the queue, so initService must have run first.
     */
    public void setQueueMaxSize(int maxSize)
    {
        queue.setMaxSize(maxSize);
    }

    /**
     * Scans every MODULE element of the shared configuration document. For each one whose NAME
     * attribute equals getName, the first EVENTDEMUX element inside it configures rootDemux. If
     * several modules match, each builds into the same rootDemux; if none matches, rootDemux stays
     * an empty demux linked to this application.
     */
    protected void initEventDemux() throws Exception
    {
        XmlConfiguration configure = XmlConfiguration.getInstance();
        Document doc = configure.getDocument();
        rootDemux = new EventDemux();
        rootDemux.setApplication(this);

        NodeList modules = doc.getElementsByTagName(XmlConfiguration.MODULE);
        for (int i = 0; i < modules.getLength(); i++)
        {
            Element module = (Element) modules.item(i);
            if (module.getAttribute(XmlConfiguration.NAME).equals(this.getName()))
            {

                // getElementsByTagName searches all descendants, so a nested EVENTDEMUX also
                // counts, and only the first one in document order is used.
                NodeList demuxs = module.getElementsByTagName(XmlConfiguration.EVENTDEMUX);

                if (demuxs.getLength() > 0)
                {
                    Element demux = (Element) demuxs.item(0);
                    configure.buildEventDemux(rootDemux, demux);
                }
            } // end if
        } // end for
    }

    /**
     * Walks the modules as initEventDemux does, but builds every SUBSCRIPTION element of each
     * matching module, in document order.
     */
    protected void startSubscribe() throws Exception
    {
        XmlConfiguration configure = XmlConfiguration.getInstance();
        Document doc = configure.getDocument();

        NodeList modules = doc.getElementsByTagName(XmlConfiguration.MODULE);
        for (int i = 0; i < modules.getLength(); i++)
        {
            Element module = (Element) modules.item(i);
            if (module.getAttribute(XmlConfiguration.NAME).equals(this.getName()))
            {

                NodeList subs = module.getElementsByTagName(XmlConfiguration.SUBSCRIPTION);
                if (subs.getLength() > 0)
                {
                    for (int j = 0; j < subs.getLength(); j++)
                    {
                        Element sub = (Element) subs.item(j);
                        configure.buildSubscription(this, sub);
                    }
                }
            } // end if
        } // end for
    }

    /**
     * Prints a sample stack trace to standard output by the same technique getExpStack uses.
     */
    public static void main(String args[])
    {
        Throwable throwable = new Exception("Test");

        java.io.ByteArrayOutputStream outString = new java.io.ByteArrayOutputStream();

        throwable.printStackTrace(new java.io.PrintStream(outString));
        System.out.println(outString.toString());
    }

    /**
     * Drains log messages from the head of the queue and writes each one to log1. It stops at an
     * empty queue or at the first non-log message, which it leaves in place. Because
     * AppSimpleMessageQueue inserts logs ahead of other messages, the leading block is the queued
     * logs. Any Throwable ends the drain without being reported.
     */
    public void flushlog()
    {
        try
        {
            MessageQueue<?> queue = getMessageQueue();
            if (queue == null)
                return;


            while (true)
            {
                // Peeking first keeps a non-log head from being removed; the pop below checks
                // again because the head can change in between.
                ApplicationMessage message = (ApplicationMessage) queue.peekFirst();

                if (message == null)

                    break;
                if (!message.isLog())
                {
                    break;
                }
                message = (ApplicationMessage) queue.pop();
                if (message == null)
                {
                    break;
                }
                if (!message.isLog())
                {
                    // Another thread took the head after the peek; hand this message back.
                    getMessageQueue().push(message);
                    break;
                }

                ((LogMessage) message).writeLog(log1);
            }
        } catch (Throwable e)
        {

        }
    }

    /**
     * These wrappers forward to the queued logger and are synchronized on the application
     * instance.
     */
    public synchronized void info(String sMessage)
    {
        log.info(sMessage);
    }

    /**
     * Renames the calling thread to sLogfile for the duration of the log call, then restores its
     * previous name.
     */
    public synchronized void info(String sLogfile, String sMessage)
    {
        Thread thd = java.lang.Thread.currentThread();
        String ThreadName = thd.getName();
        thd.setName(sLogfile);
        log.info(sMessage);
        thd.setName(ThreadName);
    }

    public synchronized void fatal(String sMessage)
    {
        log.fatal(sMessage);
    }

    public synchronized void fatal(String sLogfile, String sMessage)
    {
        Thread thd = java.lang.Thread.currentThread();
        String ThreadName = thd.getName();
        thd.setName(sLogfile);
        log.fatal(sMessage);
        thd.setName(ThreadName);
    }

    public synchronized void debug(String sMessage)
    {
        log.debug(sMessage);
    }


    public synchronized void debug(String sLogfile, String sMessage)
    {
        Thread thd = java.lang.Thread.currentThread();
        String ThreadName = thd.getName();
        thd.setName(sLogfile);
        log.debug(sMessage);
        thd.setName(ThreadName);

    }

    public synchronized void debug(String sLogfile, String sMessage,
                                   boolean isWithTime)
    {
        Thread thd = java.lang.Thread.currentThread();
        String ThreadName = thd.getName();
        thd.setName(sLogfile);
        log.debug(sMessage);
        thd.setName(ThreadName);
    }


    public synchronized void warning(String sMessage)
    {
        log.warn(sMessage);
    }

    public synchronized void warning(String sLogfile, String sMessage)
    {
        Thread thd = java.lang.Thread.currentThread();
        String ThreadName = thd.getName();
        thd.setName(sLogfile);
        log.warn(sMessage);
        thd.setName(ThreadName);
    }

    public synchronized void error(String sMessage)
    {
        log.error(sMessage);
    }

    public synchronized void error(String sLogfile, String sMessage)
    {
        Thread thd = java.lang.Thread.currentThread();
        String ThreadName = thd.getName();
        thd.setName(sLogfile);
        log.error(sMessage);
        thd.setName(ThreadName);
    }

    /**
     * Appends the exception's stack text after a newline and logs it through error(sLogfile,
     * sMessage); that nested call re-enters the same monitor, which Java permits.
     */
    public synchronized void error(String sLogfile, String sMessage,
                                   java.lang.Throwable e)
    {
        error(sLogfile, sMessage + "\n" +
                ToolUtilities.getExceptionStatck(e, true));
    }

    public synchronized void error(String sLogfile, java.lang.Throwable e)
    {
        error(sLogfile,  ToolUtilities.getExceptionStatck(e, true));
    }

}
