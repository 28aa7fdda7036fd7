/*
 * Loads Spark, Scala, job-commit and HDFS settings from a properties file in the "conf" folder
 * under the application root directory, kept in one shared instance. The Spark home, Scala home
 * and job-commit path keys depend on the operating system: on Windows, ".Windows" is appended to
 * the key. initConf runs only while the inited flag is false. setConfFile clears the flag and
 * reloads at once, and reload does the same only when the file's modification time differs from
 * the recorded one. The remaining getters read single keys or nested maps, and use them to build
 * default driver job parameters.
 */
package com.telrito.common.spark;

import com.telrito.common.spark.result.DriverJobParamters;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.PropFileTools;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.Utils;
import com.telrito.common.util.functions.F1;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

public class SparkConf extends PropFileTools {
	private static final long serialVersionUID = 6318929175595543386L;
	public static final String initFile="spark.conf";
	public static final String SPARK_HOME="spark.home";
	public static final String SCALA_HOME="scala.home";
	public static final String dotWINDOWS=".Windows";
	public static final String SPARK_HOME_WINDOWS=SPARK_HOME+dotWINDOWS;
	public static final String SCALA_HOME_WINDOWS=SCALA_HOME+dotWINDOWS;
	public static final String SPARK_JOBSCOMIT_PATH="spark.jobscomit.path";
	public static final String SPARK_JOBSCOMIT_PATH_WINDOWS=SPARK_JOBSCOMIT_PATH+dotWINDOWS;
	public static final String HADOOP_ENABLE="hdfs.enable";
	public static final String HADOOP_HOST="hdfs.host";
	public static final String HADOOP_PORT="hdfs.port";
	public static final String HADOOP_JAR_UPDIR="hdfs.jar.updir";
	public static final String HADOOP_TRANSFORM_PARAM="hdfs.transform.param";
	protected String confFile=initFile;
	/**
	 * Read once when the class loads, from the "os.name" system property.
	 */
	public static final boolean isWindows=System.getProperty("os.name").startsWith("Windows");
	public static boolean isWindows(){
		return isWindows;
	}
	public String getConfFile() {
		return confFile;
	}
	public synchronized void setConfFile(String confFile) {
		this.confFile = confFile;
		// Without clearing the flag, the guard in initConf would skip loading the new file.
		inited=false;
		initConf();
	}

	public boolean isInited() {
		return inited;
	}
	/**
	 * isWindows is declared above this field, so it is already set when the constructor's initConf
	 * picks the OS-specific keys.
	 */
	public static final SparkConf instance=new SparkConf();
	public static SparkConf getInstance(){
		return instance;
	}
	protected boolean inited=false;
	private long lastModified=0;
	private long getFileModified(File  flProp){
		// A missing file gives 0. If no load has ever succeeded, lastModified also stays 0, so
		// reload does nothing until the file appears.
		return flProp.exists()?flProp.lastModified(): 0;
	}
	private long getFileModified(){
		return getFileModified(new File(MppContext.getRootDir(),"conf"+File.separator+confFile));
	}
	public synchronized void reload(){
		long modified=getFileModified();
		// Any difference, older or newer, triggers a full reload.
		if(lastModified!=modified){
			inited=false;
			this.initConf();
		}
	}

	private SparkConf(){
		this.initConf();
	}
	private static String getOSSparkHome(){
		return isWindows()?SPARK_HOME_WINDOWS:SPARK_HOME;
	}
	private static String getOSScalaHome(){
		return isWindows()?SCALA_HOME_WINDOWS:SCALA_HOME;
	}
	private static String getOSJobscomitPath(){
		return isWindows()?SPARK_JOBSCOMIT_PATH_WINDOWS:SPARK_JOBSCOMIT_PATH;
	}
	public String getDestSparkHome(){
		return getProperty(getOSSparkHome());
	}
	public String getDestScalaHome(){
		return getProperty(getOSScalaHome());
	}

	public synchronized void initConf(){
		if(!inited){
			InputStream  in=null;
			String rootDir=MppContext.getRootDir();
			try{
				// Emptied first so that keys removed from the file do not survive a reload.
				clear();
				File flProp = new File(rootDir,"conf"+File.separator+confFile);
				load(in=new FileInputStream(flProp));
				// Recorded only after a successful load.
				lastModified=getFileModified(flProp);
			}catch(Exception e){
				// Any failure to open or read the file ends up here. Only the plain spark.home key
				// is set: from the environment variable if present, otherwise the root directory.
				String sparkHomeEnv=System.getenv(SPARK_HOME);
				put(SPARK_HOME, sparkHomeEnv==null?rootDir:sparkHomeEnv);
			}finally{
				Utils.close(in);
			}
			// The Scala home defaults to the Spark home for this OS. A configured path that
			// doesn't exist on disk is also replaced by it, e.g. scala.home=/missing becomes the
			// value of spark.home.
			String Scala_Home=getOSScalaHome();
			putIfAbsent(Scala_Home, new F1<String, String>() {
				@Override
				public String f(String x) {
					return getDestSparkHome();
				}
			});
			String scala_home=getProperty(Scala_Home);
			if(scala_home!=null&&!new File(scala_home).exists()){
				put(Scala_Home,getDestSparkHome());
			}
			// Set even after the fallback path, so a failed load is not retried until reload or
			// setConfFile.
			inited=true;
		}
	}

	public String getJobComitPath(){
		// If no path is configured, the default becomes "/opt/spark/jobsComit" when spark.home is
		// /opt/spark.
		return expand(getOrDefault(getOSJobscomitPath(),new F1<String, String>() {
			@Override
			public String f(String x) {
				// Gives "${spark.home}/jobsComit", or "${spark.home.Windows}/jobsComit" on
				// Windows; expand() puts the key's value in place of the placeholder.
				return "${"+getOSSparkHome()+"}/jobsComit";
			}
		}));
	}
	/** Replaces each "${key}" by the key's value in this conf; unknown keys stay as they are. */
	private String expand(String value){
		java.util.regex.Matcher m=java.util.regex.Pattern.compile("\\$\\{([^}]+)\\}").matcher(value);
		StringBuffer sb=new StringBuffer();
		while(m.find()){
			String v=getProperty(m.group(1));
			// quoteReplacement keeps any "$" or "\" in a value from being read as a group
			// reference. An unknown key puts back its whole "${key}" text.
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(v==null?m.group():v));
		}
		return m.appendTail(sb).toString();
	}
	public boolean isHdsfEnable(){
		// Treated as false when the key is absent.
		return this.getBoolean(HADOOP_ENABLE, false);
	}
	public void disableHdsf(){
		this.setProperty(HADOOP_ENABLE, Boolean.FALSE.toString());
	}
	public String getHadoopHost(){
		return this.getProperty(HADOOP_HOST);
	}
	public void setHadoopHost(String host){
		assert host!=null&&!host.trim().isEmpty();
		this.setProperty(HADOOP_HOST, host);
	}
	public int getHadoopPort(){
		// Falls back to 9000 when the key is absent.
		return this.getInt(HADOOP_PORT, 9000);
	}
	/**
	 * This int overload writes hdfs.port. Its range assert is checked only when the JVM runs with
	 * assertions enabled.
	 */
	public void setHadoopHost(int port){
		assert port>0&&port<65535;
		this.setProperty(HADOOP_PORT, port);
	}
	public String getHadoopJarUpDir(){
		return this.getOrDefault(HADOOP_JAR_UPDIR, "/tmp");
	}
	public void setHadoopJarUpDir(String dir){
		this.setProperty(HADOOP_JAR_UPDIR, dir);
	}
	public String getHadoopTransforParam(){
		return this.getProperty(HADOOP_TRANSFORM_PARAM);
	}

	/**
	 * Reads the plain key even on Windows, unlike getDestSparkHome.
	 */
	public String getSparkHome(){
		return getProperty(SPARK_HOME);
	}
	public String getScalaHome(){
		return getProperty(SCALA_HOME);
	}
	public  Map<String,String> getSparkProperties(){
		return getMapValueFrom("sparkProperties");
	}
	public  Map<String,String> getEnvironmentVariables(){
		return getMapValueFrom("environmentVariables");
	}
	public DriverJobParamters constructDefaultDriverJobParamters(){
		return constructDefaultDriverJobParamters(null,null);
	}
	/**
	 * The no-argument overload passes null for both the resource and the main class.
	 */
	public DriverJobParamters constructDefaultDriverJobParamters(String appResource,String mainClass){
		DriverJobParamters params=new DriverJobParamters(appResource, mainClass);
		params.getEnvironmentVariables().putAll(getEnvironmentVariables());
		params.getSparkProperties().putAll(getSparkProperties());
		params.setClientSparkVersion(getProperty("clientSparkVersion"));
		return params;
	}
	public static void main(String[] args) {
		// Builds a separate instance rather than using the shared one, so the conf file is read
		// again.
		SparkConf conf= new SparkConf();
		System.out.println(isWindows());
		DriverJobParamters params=conf.constructDefaultDriverJobParamters("aasdas.adsd", "kk.kk");
		System.out.println(params);

	}

}
