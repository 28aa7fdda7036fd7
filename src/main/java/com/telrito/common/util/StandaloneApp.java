/*
 * Gives an application the setup it needs when run standalone. It loads a configuration file
 * (base.conf by default) into the system properties, configures log4j, and starts or stops the
 * shared DB pool and thread pool from MppContext settings. Each init, start and stop helper
 * returns at once when the instance is not standalone; the RMI starters check only whether RMI is
 * enabled. The pool starters read values from MppContext, which init fills through
 * initLoadSystemProperties in standalone mode. Subclasses supply startup, doing and shutdown.
 */
package com.telrito.common.util;

import com.telrito.jmxfw.util.Application;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * 增加应用启动，助于快速启动时，需要做的一些配置工作
 */
public abstract class StandaloneApp {

    /**
     * Holds the configuration file name, already trimmed and never null or blank.
     */
    protected final String confFile;
    protected final boolean runStandAlone_;


    /**
     * A null or whitespace-only name falls back to base.conf. Any other name is trimmed, so "
     * app.conf " becomes "app.conf".
     */
    protected StandaloneApp(boolean runStandAlone, String confName) {
        // 配置文件设置默认为base.conf
        if (confName == null || confName.trim().isEmpty()) {
            confFile = "base.conf";
        } else {
            confFile = confName.trim();
        }

        runStandAlone_ = runStandAlone;
    }

    public boolean isRunStandAlone(){
        return runStandAlone_;
    }

    protected void initLoadSystemProperties() throws IOException {
        if(!isRunStandAlone()) return ;

        // 加载配置文件，并把其中的参数并入系统参数
        MppContext.init(MppContext.getConfDirFile(confFile));
        Properties temps = System.getProperties();

        // System.getProperties returns the live JVM property set, so putAll merges the
        // configuration into the system properties. Keys in the file override existing ones with
        // the same name.
        temps.putAll(MppContext.getProperties());
    }

    public void initLogConfig() {
        if(!isRunStandAlone()) return ;

        String mppLogConfig =  MppContext.getConfDirFile("log4j.conf");
        System.out.println("log4j Load Configure file:"+ mppLogConfig);
        // If log4j.conf is absent, log4j is left unconfigured; only the path is printed.
        if (new File(mppLogConfig).exists()) {
            PropertyConfigurator.configure(mppLogConfig);
        }
    }

    /**
     * 启动前需要做的工作
     */
    public abstract void startup() throws Exception;

    /**
     * 启动后需要做的工作
     */
    public abstract void doing()  throws Exception;
    protected void stopDBPool() throws Exception {
        if(!isRunStandAlone()) return ;

        System.out.println("stopping DBpool");
        com.telrito.common.util.DBPool.getInstance().shutdown();
        System.out.println("stopped DBpool");
    }
    protected void startDBPool() throws Exception {
        if(!isRunStandAlone()) return ;

        if (MppContext.getDBPoolenabled() ) {
            System.out.println("starting DBpool");
            String driverName = MppContext.getProperty("base.DBPool.driverName");
            String dbName = MppContext.getFmtString("base.DBPool.dbName");
            String dbuser = MppContext.getProperty("base.DBPool.dbuser");
            String dbpasswd = MppContext.getProperty("base.DBPool.dbpasswd");
            // The cached-connection sizes default to 2 and 5 when the keys are missing.
            int minConnection = MppContext.getInt("base.DBPool.minCahcedConnection",2);
            int maxConnection = MppContext.getInt("base.DBPool.maxCahcedConnection",5);
            boolean blCheckDBStatusBeforeCheckout = MppContext.getBoolean("base.DBPool.checkConnectionBeforeUseIt",false);

            DBPool dbPool = DBPool.getInstance();

            try {
                dbPool.setSize(minConnection, maxConnection);
                dbPool.inspectDB(driverName, dbName, dbuser, dbpasswd);

                dbPool.setCheckDBStatusBeforeCheckout(blCheckDBStatusBeforeCheckout);
                System.out.println("started DBpool");
            }catch(Exception e) {
                // On any setup failure, the pool is shut down if it already opened connections,
                // and errors from that shutdown are ignored. The original exception is then
                // rethrown so startup stops.
                if (dbPool.getCurrentPoolsize() != 0 ) {
                    try{
                        dbPool.shutdown();
                    }catch(Exception e1) {
                    }
                }
                e.printStackTrace();

                System.out.println("System exit");
                throw e;
            }
        }
    }

    protected void stopThreadPool() {
        if(!isRunStandAlone()) return ;

        System.out.println("stopping DBpool");
        com.telrito.jmxfw.util.Application.threadPool.shutdownNow();
        System.out.println("stopped DBpool");
    }
    protected void startThreadPool() {
        if(!isRunStandAlone()) return ;

        System.out.println("Initializing ThreadPool");
        // The shared thread pool takes its min and max sizes from MppContext. The sizes it then
        // reports are printed back as confirmation.
        Application.threadPool.setSize(MppContext.getThreadPoolMinSize(), MppContext.getThreadPoolMaxSize());
        System.out.println("Initialized ThreadPool min size="+Application.threadPool.getMinSize());
        System.out.println("Initialized ThreadPool max size="+Application.threadPool.getMaximumSize());
    }

    public  void startRMIService() throws Exception {
        System.out.println("will start rmiService");
        startRMIService(MppContext.getRmiPort(), MppContext.getRMIRestrictPort(),  MppContext.getRmiTimeout());
        System.out.println("started rmiService");
    }

    /**
     * Unlike the other helpers, this one runs whether or not the instance is standalone; it checks
     * only that RMI is enabled.
     */
    public void startRMIService(int rmiPort, int rmiRestrictPort, int rmiTimeout) throws Exception {
        if (MppContext.getRmiEnabled()){
            boolean rmiRegisterStarted = false ;
            // 如果是light，不检查已有注册表，总是新建
            try {
                // Listing the local registry probes whether one already exists, and a
                // RemoteException means none does, so one is created. The "light" type skips the
                // probe and always creates a registry.
                if(!"light".equals(System.getProperty("base.rmi.type"))){
                    RmiFactory.getInstance().list("//127.0.0.1:"+rmiPort+"/");
                    rmiRegisterStarted = true;
                }
            }catch(RemoteException err) {
                rmiRegisterStarted = false;
            }

            if (!rmiRegisterStarted) {
                System.out.println("starting rmi Service on : port="+rmiPort );
                RmiFactory.getInstance().createRegistry(rmiPort);
                System.out.println("started rmi Service");
            } else {
                System.out.println("rmi Service has been started");
            }

            // Any port other than the unrestricted marker installs a JVM-wide RMI socket factory.
            // RMISocketFactory.setSocketFactory throws if a factory was already set, so this
            // branch can succeed only once per JVM.
            if(rmiRestrictPort != MppFwkRmiSocketFactory.UN_RISTRICT_PORT ){
                System.out.println("Server rmi dynamic port is restricted on " + rmiRestrictPort);
                RMISocketFactory.setSocketFactory(new com.telrito.common.util.MppFwkRmiSocketFactory(rmiRestrictPort,rmiTimeout));
            }
        }
    }


    /**
     * 关闭应用时做的工作
     */
    public abstract void shutdown() throws Exception;


    public void init() throws Exception {
        if(!isRunStandAlone()) return ;

        // Properties load before the log config, because the log4j path is resolved through
        // MppContext, which this step initializes.
        initLoadSystemProperties();
        initLogConfig();
    }
}
