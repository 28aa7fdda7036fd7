/*
 * Starts a child Java process from stubs/SparkRestStub.java on a free port and waits for its
 * "listening" line. It then builds a temporary application root holding conf/spark.conf extended
 * with this machine's paths and the process's host and port, the Ant build template and the Ant
 * jars, and points MppContext and SparkConf at it. The main test compiles two sources into a jar,
 * submits it, reads its status, kills it, and checks the driver states reported. Two more tests
 * use a JDK HttpServer to check that HttpAction posts UTF-8 and that an empty 204 reply makes
 * killJob return null.
 */
package com.telrito.common.spark;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telrito.common.spark.result.DriverJobParamters;
import com.telrito.common.spark.result.DriverJobResponse;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.Pair;

/**
 * SparkSubmissionImpl builds a job jar with Ant, stores it under the job-commit path of
 * conf/spark.conf and talks to the Spark REST stand-in stubs/SparkRestStub.java.
 */
public class SparkSubmissionImplTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static Process stub;
	static int port;
	static String oldRoot;

	@BeforeClass
	public static void setUp() throws Exception {
		File root = tmp.getRoot();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Runs the source file directly with the java launcher of the running JDK, passing the
		// port; error output is merged into standard output so the first line read is the
		// process's announcement.
		stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/SparkRestStub.java", String.valueOf(port))
				.redirectErrorStream(true).start();
		// readLine blocks until the process prints, so this also waits until it is ready, and it
		// must announce exactly the chosen port.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		assertEquals("listening " + port, line);

		// the application root: the shipped conf/spark.conf with this machine's places,
		// BuildEnv/build.xml.template, lib/ant/*.jar
		new File(root, "conf").mkdirs();
		new File(root, "spark").mkdirs();
		// Copies the shipped conf/spark.conf and appends spark.home, the master host and port, and
		// an executor memory of 512m; backslashes become slashes so no Windows separator reaches
		// the file.
		Files.write(new File(root, "conf/spark.conf").toPath(),
				(new String(Files.readAllBytes(new File("conf/spark.conf").toPath())) + "\nspark.home=" + new File(root, "spark").getAbsolutePath().replace('\\', '/') + "\nspark.master.host=127.0.0.1\nspark.master.port=" + port
						+ "\nsparkProperties.spark.executor.memory=512m\n").getBytes());
		new File(root, "BuildEnv").mkdirs();
		Files.copy(new File("BuildEnv/build.xml.template").toPath(), new File(root, "BuildEnv/build.xml.template").toPath());
		File antLib = new File(root, "lib/ant");
		antLib.mkdirs();
		// Finds the jars holding Ant's Project and Launcher classes through their code source and
		// copies them into lib/ant under the temporary root.
		for (Class<?> c : new Class<?>[] { org.apache.tools.ant.Project.class, org.apache.tools.ant.launch.Launcher.class }) {
			File jar = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
			Files.copy(jar.toPath(), new File(antLib, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The previous root is kept so tearDown can restore it for later test classes.
		oldRoot = MppContext.getRootDir();
		MppContext.setRootDir(root.getAbsolutePath());
		// After the root changes, SparkConf is pointed at initFile again so that it reads the new
		// conf.
		SparkConf.getInstance().setConfFile(SparkConf.initFile);
	}

	@AfterClass
	public static void tearDown() {
		if (stub != null)
			stub.destroy();
		MppContext.setRootDir(oldRoot);
	}

	@Test
	public void buildsSubmitsQueriesAndKills() throws Exception {
		SparkSubmissionImpl impl = SparkSubmissionImpl.getInstance();
		// host and port must equal the values appended to the conf, which point at the child
		// process.
		assertEquals("127.0.0.1", SparkSubmissionImpl.host);
		assertEquals(port, SparkSubmissionImpl.port);
		CommitFilesInfo files = new CommitFilesInfo();
		// One key has no .java suffix and the other has one, and both classes must end up compiled
		// in the jar.
		files.getJavaFiles().put("demo/Hello", "package demo;\npublic class Hello {\n  public static void main(String[] a) { System.out.println(util.Greeting.text()); }\n}\n");
		files.getJavaFiles().put("util/Greeting.java", "package util;\npublic class Greeting { public static String text() { return \"hi\"; } }\n");
		DriverJobParamters params = impl.constructDefaultDriverJobParamters(null, "demo.Hello");
		// The 512m appended to the conf must appear in the default parameters.
		assertEquals("512m", params.getSparkProperties().get("spark.executor.memory"));

		Pair<DriverJobResponse, String> res = impl.commitJob("127.0.0.1", port, params, files);
		assertTrue(String.valueOf(res.left), res.left.isSuccess());
		File jar = new File(params.getAppResource());
		// The jar lies one folder below spark/jobsComit under the temporary root, so its
		// grandparent is that folder.
		assertEquals(new File(tmp.getRoot(), "spark/jobsComit").getCanonicalPath(), jar.getParentFile().getParentFile().getCanonicalPath());
		try (JarFile jf = new JarFile(jar)) {
			assertNotNull(jf.getEntry("demo/Hello.class"));
			assertNotNull(jf.getEntry("util/Greeting.class"));
		}
		assertEquals("spark://127.0.0.1:" + port, params.getSparkMaster());

		String id = res.left.getSubmissionId();
		// Expected lifecycle: RUNNING after submit, KILLED after kill, a second kill unsuccessful,
		// and an unknown id giving an unsuccessful status.
		assertEquals("RUNNING", impl.statusJob("127.0.0.1", port, id).getDriverState());
		assertTrue(impl.killJob("127.0.0.1", port, id).isSuccess());
		assertEquals("KILLED", impl.statusJob("127.0.0.1", port, id).getDriverState());
		assertFalse(impl.killJob("127.0.0.1", port, id).isSuccess());
		assertFalse(impl.statusJob("127.0.0.1", port, "driver-unknown").isSuccess());
	}

	@Test
	public void requestBodyIsSentInUtf8() throws Exception {
		// The app name holds non-ASCII characters, so any encoding other than UTF-8 on the way
		// would change the text the server decodes.
		String body = "{\"spark.app.name\":\"\u65e5\u62a5\u4f5c\u4e1a\"}";
		java.util.concurrent.atomic.AtomicReference<String> got = new java.util.concurrent.atomic.AtomicReference<>();
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			got.set(new String(ex.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
			// A length of -1 sends 204 with no response body.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		try {
			HttpAction.postHttpAction("127.0.0.1", server.getAddress().getPort(), "create", SparkSubmissionImpl.submissionParser, body, false);
			assertEquals(body, got.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void anEmptyReplyGivesNoResponse() throws Exception {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		try {
			// killJob must return null for a reply without a body rather than throw.
			assertNull(SparkSubmissionImpl.getInstance().killJob("127.0.0.1", server.getAddress().getPort(), "driver-1"));
		} finally {
			server.stop(0);
		}
	}
}
