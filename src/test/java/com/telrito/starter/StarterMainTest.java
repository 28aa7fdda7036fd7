/*
 * Checks how StarterMain loads and runs a module configuration. Modules must start after those
 * they depend on, before-hooks must fire ahead of their target's start, params must reach
 * MppContext, and the PID file must hold this process's id. It also checks that a failing module
 * stops startup with its key and label in the message, and that a saved configuration loads back.
 * load wraps starter elements in a Root XML document in a temp file; the Recorder subclasses log
 * init, before and start into the shared events list, which clear empties before each test.
 */
package com.telrito.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StarterMainTest {
	/**
	 * Static, so module instances that StarterMain creates from the class attribute write to the
	 * same list the test reads.
	 */
	static final List<String> events = Collections.synchronizedList(new ArrayList<>());

	/**
	 * The simple class name is the event text, so Db, Web and Audit need no body of their own.
	 */
	public abstract static class Recorder implements CStarter {
		String name() {
			return getClass().getSimpleName();
		}

		@Override
		public void init() {
			events.add("init " + name());
		}

		@Override
		public void before(CStarter other) {
			events.add("before " + name() + " -> " + other.getClass().getSimpleName());
		}

		@Override
		public void start() {
			events.add("start " + name());
		}
	}

	public static class Db extends Recorder {
	}

	public static class Web extends Recorder {
	}

	public static class Audit extends Recorder {
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void clear() {
		events.clear();
	}

	private StarterConf load(String body) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>" + body + "</Root>").getBytes(StandardCharsets.UTF_8));
		return StarterMain.loadConfig(f.getAbsolutePath());
	}

	private static String item(String key, Class<?> cls, String children) {
		// item("db", Db.class, "") gives <starter key="db" label="Ldb"
		// class="com.telrito.starter.StarterMainTest$Db"></starter>.
		return "<starter key=\"" + key + "\" label=\"L" + key + "\" class=\"" + cls.getName() + "\">" + children + "</starter>";
	}

	@Test
	public void startsModulesInDependencyOrderWithBeforeHooks() throws Exception {
		StarterMain main = new StarterMain();
		// Web is listed before db but depends on it, so the order must come from depend, not
		// document order; audit hooks before web and sets a param.
		main._conf = load(item("web", Web.class, "<depend key=\"db\"/>") + item("db", Db.class, "")
				+ item("audit", Audit.class, "<before key=\"web\"/><param key=\"audit.level\" value=\"3\"/>"));
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures System.out to look for "Finish Startup"; the finally restores the real stream
		// even if start throws.
		System.setOut(new PrintStream(out, true));
		try {
			main.start(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("Finish Startup"));
		int dbStart = events.indexOf("start Db");
		int hook = events.indexOf("before Audit -> Web");
		int webStart = events.indexOf("start Web");
		// Web is initialised before Db starts, and Db starts before Web.
		assertTrue(events.toString(), events.indexOf("init Web") < dbStart && dbStart < webStart);
		assertTrue(events.toString(), hook >= 0 && hook < webStart);
		assertEquals(3, com.telrito.common.util.MppContext.getInt("audit.level", 0));
		// PID_FILE is read as a path relative to the working directory.
		String pid = new String(Files.readAllBytes(new File(StarterMain.PID_FILE).toPath()), StandardCharsets.UTF_8);
		assertEquals(String.valueOf(ProcessHandle.current().pid()), pid.trim());
	}

	@Test
	public void aModuleThatFailsStopsStartupNamingIt() throws Exception {
		StarterMain main = new StarterMain();
		// The class does not exist, so the module cannot start; the message is expected to name it
		// as key(label).
		main._conf = load("<starter key=\"bad\" label=\"Broken\" class=\"no.such.Module\"/>");
		try {
			main.start(new String[0]);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to start module : bad(Broken)"));
		}
	}

	@Test
	public void configRoundTripsAndRefusesUnknownDependency() throws Exception {
		StarterConf conf = load(item("web", Web.class, "<depend key=\"db\"/><param key=\"p\" type=\"password\" value=\"x\"/>")
				+ item("db", Db.class, ""));
		File f = tmp.newFile();
		Files.write(f.toPath(), StarterMain.saveConfigAdv(conf).getBytes(StandardCharsets.UTF_8));
		StarterConf back = StarterMain.loadConfig(f.getAbsolutePath());
		// Loaded back, db comes first in the start sequence because web depends on it.
		assertEquals(Arrays.asList("db", "web"), Arrays.asList(back.getStartSequence().get(0).getKey(), back.getStartSequence().get(1).getKey()));
		StarterItem web = back.getStarter("web");
		assertEquals(Arrays.asList("db"), web.getLstDepend());
		// The password type and value of the param survive the save and reload.
		assertTrue(web.getLstParams().get(0).isPassword());
		assertEquals("x", web.getLstParams().get(0).getPassword());
		// saveConfig, the other writer, must also keep both items.
		assertEquals(2, StarterMain.loadConfig(writeTo(StarterMain.saveConfig(conf))).getMapItems().size());
		try {
			// A depend on a key with no starter is rejected while loading, before anything starts.
			load(item("web", Web.class, "<depend key=\"nothere\"/>"));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("depend config"));
		}
	}

	private String writeTo(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getAbsolutePath();
	}
}
