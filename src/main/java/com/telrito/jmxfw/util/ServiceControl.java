/*
 * Registers the program's services and drives them through init, start, stop, destroy, standby and
 * hot start, acting as the controlling application itself. The constructed controller is kept in a
 * static field so getAppByName can find services by name, and a JVM shutdown hook built around it
 * runs stop and destroy on exit. Services are initialized and started in registration order and
 * are stopped and destroyed in reverse. A failure to init, start or hot start any one of them ends
 * the JVM with status 1. initService chains a schedule dispatcher ahead of a queue dispatcher for
 * the controller's messages.
 */
package com.telrito.jmxfw.util;

import com.telrito.common.util.AppStart;
import com.telrito.common.util.DBPool;
import com.telrito.common.util.MppContext;
import com.telrito.jmxfw.Main;
import com.telrito.jmxfw.msgset.MSG_FWSystemGo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 *
 * This is Service Lifecycle Controller Bean, it registers the
 * services(application) and controls their Lifecycle
 *
 */

public final class ServiceControl extends STApplication implements ServiceControlMBean {

	/**
	 * Managed services in registration order; the controller itself is never in this list, so the
	 * lifecycle loops below touch only the other services.
	 */
	private ArrayList<Application> mbeans = new ArrayList<Application>();

	/**
	 * Set by the Shutdown hook before it stops the controller; while it is false, stopService ends
	 * the JVM itself with exit(0).
	 */
	public boolean callFromExit = false;

	/**
	 * Most recently constructed controller, read by the static getAppByName; null until a
	 * controller is built.
	 */
	private static ServiceControl _server = null;

	public ServiceControl(String name) {

		super(name);
		_server = this;

		try {
			// The hook runs Shutdown, which stops and destroys this controller when the JVM exits;
			// a failure to attach it is only logged.
			Runtime.getRuntime().addShutdownHook(new Thread(new Shutdown(this)));
		} catch (Throwable e) {

			log1.error("Shutdown hook attach fail in JVM version " + System.getProperty("java.vm.version"));

			log1.error(AppCategory.getExpStack(e));

		}

		setMessageTimeInterval(10L);

		// The controller registers itself by name only, since register keeps it out of mbeans.
		register(this);
	}

	/**
	 * Name lookup for every registered application, including the controller; a second app with
	 * the same name replaces the first here, while both stay in mbeans.
	 */
	Hashtable<String, Application> nameToApp = new Hashtable<String, Application>();

	/**
	 * method register
	 *
	 * <p>
	 * Keeps the local instance of the application so that it can be looked
	 * up by name; every application except this controller is also added to
	 * the managed services.
	 * </p>
	 *
	 * @param app
	 *            Application
	 */
	public void register(Application app) {
		if (app != this)
			mbeans.add(app);

		nameToApp.put(app.getName(), app);
	}

	/**
	 * method unRegister
	 *
	 * @param app
	 *            Application
	 */
	public void unRegister(Application app) {
		mbeans.remove(app);

		nameToApp.remove(app.getName());

	}

	/**
	 * return the app by name
	 *
	 * @param name
	 *            String
	 * @return Application
	 */
	public static Application getAppByName(String name) {
		// Returns null before any controller exists or for a null name, since a Hashtable rejects
		// null keys.
		if ((_server == null) || (name == null))
			return null;

		return _server.nameToApp.get(name);

	}

	/**
	 * method getMbeans
	 *
	 * @return ArrayList
	 */
	public ArrayList<Application> getMbeans() {
		return mbeans;
	}

	/**
	 * Main initializer called by the application server.
	 *
	 */
	public void init() throws Exception {
		log1.info("Initializing");
		// Copies the context's standby flag into the controller flag that startService later
		// reads.
		MppContext.setServiceControStandyBy(MppContext.isStandyBy());

		try {
			initService();
		} catch (Exception e) {
			e.printStackTrace();
			log1.error("Initialization failed: " + AppCategory.getExpStack(e));
			Main.saveStatusLogFile(Main.s_Status_ShuttingDown, Main.s_iErrCode_ServiceError, "Init MBean Service:" + e.getMessage());
			throw e;
		}

		log1.info("Initialized");
	}

	/**
	 * Sets up the dispatcher chain and initializes all registered services.
	 */
	protected void initService() throws Exception {
		super.initService();
		this.setApplicationTimeout(5L);

		dispatcher = new ServiceControlScheduleDispatcher();
		MessageDispatcher nextPatcher = new SimpleMessageDispatcher2();
		// Each dispatch first sends any due schedule messages, then passes on to the queue
		// dispatcher.
		dispatcher.setNext(nextPatcher);

		// With no services, the JVM ends with status 1 before any init runs.
		if (mbeans.size() == 0) {
			log1.warn("No services");
			Runtime.getRuntime().exit(1);
		}
		log1.info("Initializing " + mbeans.size() + " services");
		int serviceCounter = 0;
		for (Iterator<Application> i = mbeans.iterator(); i.hasNext();) {
			Application app = i.next();
			try {
				// When the controller is not in standby, a service left in STANDBY is reset to
				// STOPPED first, because the base init returns at once for STANDBY; when the
				// controller is in standby, services keep that state.
				if (!(getState() == Application.STANDBY) && app.getState() == Application.STANDBY) {
					app.setState(Application.STOPPED);
				}
				app.init();
				serviceCounter++;
			} catch (Throwable e) {
				e.printStackTrace();
				log1.error("Could not initialize " + app.getName());
				log1.error(AppCategory.getExpStack(e));
				Runtime.getRuntime().exit(1);
			}
		}
		log1.info("Initialized " + serviceCounter + " services");
	}

	/**
	 * Main starter called by application server.
	 *
	 */
	public void start() throws Exception {
		log1.info("Starting " + getName());
		MppContext.setServiceControStandyBy(MppContext.isStandyBy());
		try {
			startService();
		} catch (Exception e) {
			e.printStackTrace();
			log1.error("Stopped: " + getName() + " | errorMessage:" + AppCategory.getExpStack(e));
			Main.saveStatusLogFile(Main.s_Status_ShuttingDown, Main.s_iErrCode_ServiceError, "Start MBean Service:" + e.getMessage());
			throw e;
		}
		log1.info("Started: " + getName());
	}

	/**
	 * Starts this controller and then all registered services.
	 */
	protected void startService() throws Exception {
		// Start me
		setState(STARTING);
		super.startService();

		// Start services
		log1.info("Starting " + mbeans.size() + " services");
		int serviceCounter = 0;
		for (Iterator<Application> i = mbeans.iterator(); i.hasNext();) {
			Application app = i.next();
			try {
				app.setSeviceContrRef(this);
				app.start();
				serviceCounter++;
			} catch (Throwable e) {
				e.printStackTrace();
				log1.error("Could not start " + app.getName());
				log1.error(AppCategory.getExpStack(e));
				Runtime.getRuntime().exit(1);
			}
		}

		// In standby, the controller is left in STANDBY after its services start and no go message
		// is sent; otherwise MSG_FWSystemGo goes out once all services have started.
		if (MppContext.isServiceControStandyBy()) {
			setState(STANDBY);
		} else {
			log1.info("fire MSG_FWSystemGo message out");
			fireNotification(new MSG_FWSystemGo());
		}
		log1.info("Started " + serviceCounter + " services");

	}

	/**
	 * Stops the registered services, this controller and the pools.
	 */
	protected void stopService() {

		// Stop services
		log1.info("Stopping " + mbeans.size() + " services");
		// Works on a copy so that services unregistering while they stop do not disturb the walk;
		// the iterator starts at the end so services stop in reverse registration order.
		List<Application> mbeansCopy = new ArrayList<Application>(mbeans);
		ListIterator<Application> enum1 = mbeansCopy.listIterator(mbeansCopy.size());
		int serviceCounter = 0;
		while (enum1.hasPrevious()) {
			Application app = enum1.previous();
			try {
				// Only services with a thread are stopped, and notifyDispatcher follows each stop;
				// a failure is logged and the loop goes on.
				if (app.getAppRef() != null) {
					app.stop();
					app.notifyDispatcher();
				}
				serviceCounter++;
			} catch (Throwable e) {
				log1.error("Could not stop " + app.getName());
				log1.error(AppCategory.getExpStack(e));
			}
		}
		log1.info("Stopped " + serviceCounter + " services");

		// Stop me
		super.stopService();
		enum1 = mbeansCopy.listIterator();

		// Moves the iterator to the end so the joins also run in reverse order; each thread gets
		// up to 500 ms to finish before it is interrupted.
		while (enum1.hasNext())
			enum1.next();
		while (enum1.hasPrevious()) {
			Application app = enum1.previous();

			try {
				if (app.getAppRef() != null) {
					app.getAppRef().join(500);
					app.getAppRef().interrupt();
				}
			} catch (InterruptedException e) {
			}
		}
		// Unless the shutdown hook is running, exit(0) starts JVM shutdown and does not return, so
		// the thread pool and DB pool shutdown below runs only from the hook.
		if (!callFromExit)
			Runtime.getRuntime().exit(0);

		log1.info("stopping threadpool");
		threadPool.shutdown();

		log1.info("stopped threadpool");

		log1.info("stopping DBpool");
		try {
			DBPool.getInstance().shutdown();
		} catch (InterruptedException e) {
		}
		log1.info("stopped DBpool");

		log1.info("System Exit");

	}

	/**
	 * Destroys the registered services in reverse order, then this controller.
	 */
	protected void destroyService() {
		// Destroy services
		log1.info("Destroying " + mbeans.size() + " services");
		// Uses the same reverse order as stopping; a failing destroy is logged and the rest are
		// still destroyed.
		List<Application> mbeansCopy = new ArrayList<Application>(mbeans);
		ListIterator<Application> enum1 = mbeansCopy.listIterator();
		int serviceCounter = 0;
		while (enum1.hasNext())
			enum1.next();
		while (enum1.hasPrevious()) {
			Application app = enum1.previous();
			try {
				app.destroy();
				serviceCounter++;
			} catch (Throwable e) {
				log1.error("Could not destroy " + app.getName());
				log1.error(AppCategory.getExpStack(e));
			}
		}
		log1.info("Destroyed " + serviceCounter + " services");

		// Destroy me
		super.destroyService();
	}

	/**
	 * method test
	 *
	 * @param msgCount
	 *            int
	 */
	public void test(final int msgCount) {

		// Fires msgCount test notifications numbered from 0; a zero or negative count sends none.
		for (int i = 0; i < msgCount; i++) {
			fireNotification(new TestNotification((new Integer(i).toString())));
		}
		log1.info("all messages are sent");
	}

	/**
	 * method startMessageLoop
	 */
	public void startMessageLoop() {
		// Start a plug loop

		Object lock = new Long(1);
		long i = 0;
		// Never returns: after waiting about 2 ms on a lock no other code can reach, it fires a
		// loop message numbered from 1 upward.
		while (true) {

			synchronized (lock) {
				try {
					lock.wait(2);
				} catch (InterruptedException _ex) {
				}
			}
			fireNotification(new TestNotification(
					"Loop message"
					+ " " + (new Long(i += 1)).toString()));
		}
	}

    @Override
    public void standBy() throws Exception {
        MppContext.setServiceControStandyBy(true);
        super.standBy();
    }

    @Override
    public void hotStart() throws Exception {
        // Acts only when the context is in standby and the controller is in STANDBY; otherwise the
        // call does nothing.
        if (MppContext.isStandyBy() && getState() == Application.STANDBY) {
            MppContext.setServiceControStandyBy(false);
            //print something to user
            long startTime = System.currentTimeMillis();
            String log = "Hot start Service:" + this.getName();
            System.out.println(log);
            log1.info(log);
            // The state is set to STOPPED before init, so initService resets services still in
            // STANDBY before initializing them; the services are then hot started, and the
            // controller's own start is not called here.
            setState(Application.STOPPED);
            AppStart.startDBPool();
            this.init();
            log1.info("Hot Starting " + mbeans.size() + " services");
            int serviceCounter = 0;
            for (Iterator<Application> i = mbeans.iterator(); i.hasNext();) {
                Application app = i.next();
                try {
                    app.setSeviceContrRef(this);
                    app.hotStart();
                    serviceCounter++;
                } catch (Throwable e) {
                    log1.error("Could not hot start " + app.getName());
                    log1.error(AppCategory.getExpStack(e));
                    Runtime.getRuntime().exit(1);
                }
            }
            log1.info("fire MSG_FWSystemGo message out");
            fireNotification(new MSG_FWSystemGo());
            String s = "Hot Started " + serviceCounter + " services";
            log1.info(s);
            long stopTime = System.currentTimeMillis();
            long lapsedTime = stopTime - startTime;
            // Elapsed time is split into whole minutes and leftover seconds; for example, 125000
            // ms gives 2 minutes and (125000 - 120000) / 1000 = 5 seconds, shown as 2m:5s.
            long minutes = lapsedTime / (60 * 1000);
            long seconds = (lapsedTime - (60 * 1000 * minutes)) / 1000;
            String sUpTime = s + " in " + minutes + "m:" + seconds + "s";
            System.out.println("||------------------------------------||");
            System.out.println("||----- " + sUpTime
                    + " -----||");
            System.out.println("||------------------------------------||");
        }
    }
	
}
