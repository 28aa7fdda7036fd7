/*
 * Runs an Ant build file in a separate JVM by forking Ant's Launcher from an in-process Ant
 * project that hosts a single java task. Each overload fills in defaults and ends in the File
 * version with explicit streams, using level MSG_INFO and in-memory capture when no stream is
 * given. Property maps become environment variables of the forked JVM. A failed build is rethrown
 * as AntBuildException carrying any captured log.
 */
package com.telrito.common.ant;

import com.telrito.common.util.MppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.launch.Launcher;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

/**
 * ant编译工具类
 */
public class AntCompile {

	/** ant参数 buildJarName */
	public static final String buildJarName = "buildJarName";

	/** 环境变量 spark home="spark.home" */
	public static final String SPARK_HOME = "spark.home";

	/** 环境变量 scala home="scala.home" */
	public static final String SCALA_HOME = "scala.home";

	private AntCompile() {
	}

	/** 执行ant */
	public static void antCompile(String antFile) throws IOException, AntBuildException {
		antCompile(antFile, null, null);
	}

	/** 执行ant */
	public static void antCompile(File antFile) throws IOException, AntBuildException {
		antCompile(antFile, null, null);
	}

	/** 执行ant */
	public static void antCompile(String antFile, String action, Map<String, String> newProperties) throws IOException, AntBuildException {
		antCompile(antFile, null, null, Project.MSG_INFO, action, newProperties);
	}

	/** 执行ant */
	public static void antCompile(File antFile, String action, Map<String, String> newProperties) throws IOException, AntBuildException {
		antCompile(antFile, null, null, Project.MSG_INFO, action, newProperties);
	}

	/**
	 * Turns a property name into an environment variable name. A name with a dot is upper-cased
	 * with dots turned into underscores, so spark.home becomes SPARK_HOME. A name without a dot
	 * passes through unchanged, case included.
	 */
	private static String getEnvKeyString(String key) {
		if (key.contains(".")) {
			return key.toUpperCase().replace('.', '_');
		} else {
			return key;
		}

	}

	/** 执行ant */
	public static void antCompile(String antFile, PrintStream out, PrintStream err, int msgLever, String action, Map<String, String> newProperties) throws IOException, AntBuildException {
		antCompile(new File(antFile), out, err, msgLever, action, newProperties);
	}

	
	/** 执行ant */
	public static void antCompile(File antFile, PrintStream out, PrintStream err, int msgLever, String action, Map<String, String> newProperties)
			throws IOException, AntBuildException {
		// With out null, output goes to an in-memory buffer; with err also null, errors share that
		// same buffer, so one log holds both in the order written. If both streams are given,
		// nothing is captured.
		DefaultLogger consoleLogger = new DefaultLogger();
		ByteArrayOutputStream outStream = null;
		if (out == null) {
			outStream = new ByteArrayOutputStream();
			consoleLogger.setOutputPrintStream(new PrintStream(outStream, true));
		} else {
			consoleLogger.setOutputPrintStream(out);
		}

		if (err == null) {
			if (outStream == null) {
				outStream = new ByteArrayOutputStream();
			}
			consoleLogger.setErrorPrintStream(new PrintStream(outStream, true));
		} else {
			consoleLogger.setErrorPrintStream(err);
		}
		// Clamps the level to Ant's range from MSG_ERR to MSG_DEBUG, so 9 logs as MSG_DEBUG and a
		// negative value logs as MSG_ERR.
		if (msgLever < Project.MSG_ERR) {
			msgLever = Project.MSG_ERR;
		} else if (msgLever > Project.MSG_DEBUG) {
			msgLever = Project.MSG_DEBUG;
		}
		consoleLogger.setMessageOutputLevel(msgLever);
		Project project = new Project();
		project.addBuildListener(consoleLogger);

		try {
			// Build events are fired by hand around the task so the logger sees the start and the
			// finish.
			project.fireBuildStarted();
			project.init();
			Java forkJava = (Java) project.createTask("java");
			forkJava.setFork(true);
			// The forked JVM's main class is Ant's Launcher, and its classpath starts with every
			// jar under lib/ant in MppContext's root directory.
			forkJava.setClassname(Launcher.class.getName());
			Path antClassPath = new Path(project);
			FileSet fset = new FileSet();
			fset.setDir(new File(MppContext.getRootDir(), "lib/ant"));
			fset.setIncludes("**/*.jar");
			antClassPath.addFileset(fset);
			String java_home = System.getProperty("java.home");
			// When java.home points at the jre folder inside a JDK, dropping the last four
			// characters (separator plus jre) reaches the JDK, whose lib holds tools.jar. For
			// example, /opt/jdk/jre becomes /opt/jdk.
			if (java_home.endsWith("jre")) {
				java_home = java_home.substring(0, java_home.length() - 4);
			}
			fset = new FileSet();
			fset.setDir(new File(java_home, "lib"));
			fset.setIncludes("**/tools.jar");
			antClassPath.addFileset(fset);
			forkJava.setClasspath(antClassPath);
			// The fork gets a 1024 MB heap and runs in the build file's directory, so relative
			// paths in the build resolve there.
			forkJava.setMaxmemory("1024m");
			forkJava.setDir(antFile.getParentFile());
			if (action != null) {
				// The action is split at spaces into separate arguments, which come before the
				// -buildfile option added below.
				forkJava.setArgs(action.trim());
			}
			// When newProperties adds variables, the fork sees only those and not this process's
			// environment.
			forkJava.setNewenvironment(true);
			if (newProperties != null) {
				for (Map.Entry<String, String> entry : newProperties.entrySet()) {

					Environment.Variable v = new Environment.Variable();
					v.setKey(getEnvKeyString(entry.getKey()));
					v.setValue(entry.getValue());
					forkJava.addEnv(v);
				}
			}
			forkJava.setProject(project);
			forkJava.setTaskName("ant compile");
			forkJava.createArg().setValue("-buildfile");
			forkJava.createArg().setFile(antFile);
			// A 600000 ms (ten-minute) timeout applies, and failonerror makes a non-zero exit
			// surface as a BuildException, handled below.
			forkJava.setTimeout(600000L);
			forkJava.setFailonerror(true);
			forkJava.execute();
			project.fireBuildFinished(null);
			// On success, a captured log is echoed to standard output.
			if (outStream != null) {
				System.out.println(outStream.toString());
			}
		} catch (BuildException e) {
			project.fireBuildFinished(e);
			if (outStream != null) {
				System.err.println(outStream.toString());
				throw new AntBuildException(outStream.toByteArray(), e);
			}
			throw new AntBuildException(e);
		}

	}

	
	/**
	 * Runs a fixed sample build file with the default settings.
	 */
	public static void main(String[] args) throws Exception {
		antCompile("E:/workspace/scalaTest/build/p1/build.xml");
	}

}
