/*
 * Tests the GUI launcher in two ways. The first test starts RMI services in this JVM and serves a
 * prepared client zip. It lays down an entry folder for a port nothing listens on, then drives the
 * frame's download, relabel and delete actions through their dialogs. Each action runs on the
 * executor because it blocks on a modal dialog. The second test starts the launcher's main twice
 * in child JVMs sharing a working directory and checks that the second reaches the first through
 * its port and exits. Files and changed MppContext settings are undone in cleanUp.
 */
package com.telrito.common.GuiEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.project.gui.common.GuiUtil;
import com.telrito.common.util.AppStart;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.MppFwkRmiSocketFactory;
import com.telrito.common.util.ReleaseInfoParser;
import com.telrito.common.util.ToolUtilities;

/**
 * The GUI launcher: listing, label, delete and the download from a server's GUI entry service
 * (in this JVM, working directory = repository root), and the single instance of its main (in
 * child JVMs). Needs a display; CI runs it under Xvfb.
 */
public class GuiEntryFrameTest
{
	ExecutorService exec = Executors.newSingleThreadExecutor();
	/**
	 * Files and folders that cleanUp deletes after each test.
	 */
	List<File> cleanup = new ArrayList<File>();
	/**
	 * Set once the RMI settings are changed; it puts the saved values back in cleanUp.
	 */
	Runnable restore = null;

	@Before
	public void needDisplay()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void cleanUp()
	{
		// Order: stop the executor, dispose every window, delete the files, then restore the RMI
		// settings.
		exec.shutdownNow();
		for (Window w : Window.getWindows())
			w.dispose();
		for (File f : cleanup)
			ToolUtilities.deleteFileFolder(f);
		if (restore != null)
			restore.run();
	}

	static int freePort() throws Exception
	{
		// Port 0 lets the OS choose a free port. The socket closes on return, so the port is free
		// for the caller to use.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	static void write(File f, String s) throws Exception
	{
		// Creates missing parent folders first; files are written as UTF-8.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	static String versionXml(String ver)
	{
		// A version.conf document holding the given version.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Root><Server><Version>" + ver
				+ "</Version><Language>en</Language><Country>US</Country><RunModel>normal</RunModel></Server></Root>\n";
	}

	/**
	 * Polls like the title search but by class, up to 250 × 20 ms. The first showing window of
	 * that type is cast to JDialog, so type must be a JDialog class.
	 */
	static JDialog waitForDialog(Class<?> type) throws InterruptedException
	{
		for (int i = 0; i < 250; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w))
					return (JDialog) w;
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog " + type.getName());
	}

	static <T> List<T> find(Container c, Class<T> type, List<T> found)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	static Object cell(final GuiEntryFrame frame, final int row, final int col) throws Exception
	{
		final Object[] v = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				// Read on the event thread. A row past the end gives null instead of throwing, so
				// callers can poll while rows appear.
				v[0] = row < frame._model.getRowCount() ? frame._model.getValueAt(row, col) : null;
			}
		});
		return v[0];
	}

	static void waitForStatus(GuiEntryFrame frame, int row, String status) throws Exception
	{
		// Polls up to 250 × 20 ms; the final assert reports the value last seen.
		for (int i = 0; i < 250 && !status.equals(cell(frame, row, GuiEntryFrame._col_Status)); i++)
			Thread.sleep(20);
		assertEquals(status, cell(frame, row, GuiEntryFrame._col_Status));
	}

	@Test
	public void listsDownloadsRelabelsAndDeletesClients() throws Exception
	{
		// the server side: RMI registry with the services AppStart registers
		int rmiPort = freePort();
		// The zip holds version.conf carrying the server's own version and a start script, both
		// under dfc_client/.
		File zip = File.createTempFile("dfc_client", ".zip");
		cleanup.add(zip);
		String serverVer = ReleaseInfoParser.getInstance().getServerVersion();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("dfc_client/conf/version.conf"));
			out.write(versionXml(serverVer).getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("dfc_client/startClient.bat"));
			out.write("java -cp lib/* Client %*\r\n".getBytes(StandardCharsets.UTF_8));
		}
		MppContext.setProperty("mpp.rmi.AllPermission.enable", "false");
		// The server side is given the zip path through this property.
		MppContext.setProperty("base.guiEntry.clientZip", zip.getAbsolutePath());
		// Saved first, so restore can put them back even if the test fails later.
		final boolean oldEnabled = MppContext.getRmiEnabled();
		final int oldPort = MppContext.getRmiPort();
		restore = new Runnable()
		{
			@Override
			public void run()
			{
				MppContext.setRmiEnabled(oldEnabled);
				MppContext.setRmiPort(oldPort);
			}
		};
		MppContext.setRmiEnabled(true);
		MppContext.setRmiPort(rmiPort);
		// Starts the RMI services on rmiPort in this JVM.
		AppStart.startRMIService(rmiPort, MppFwkRmiSocketFactory.UN_RISTRICT_PORT, 10000,
				ManagementFactory.getPlatformMBeanServer());

		// a client of a server that does not answer, and the one to download
		String deadPort = "" + freePort();
		File dead = new File(GuiEntryFrame.getEntryFolder("127.0.0.1", deadPort));
		File live = new File(GuiEntryFrame.getEntryFolder("127.0.0.1", "" + rmiPort));
		cleanup.add(dead);
		cleanup.add(live);
		// Written before the frame exists, so the frame lists this folder when it starts.
		write(new File(GuiEntryFrame.getEntryLabelFile("127.0.0.1", deadPort)), "old server");

		final GuiEntryFrame frame = new GuiEntryFrame();
		frame.pack();
		frame.setVisible(true);
		int deadRow = frame.findRow("127.0.0.1", deadPort);
		assertTrue(deadRow >= 0);
		assertEquals("old server", cell(frame, deadRow, GuiEntryFrame._col_Label));
		// No version file exists in this folder, so the version shows "unknown".
		assertEquals("unknown", cell(frame, deadRow, GuiEntryFrame._col_Ver));
		// The connection status is filled in later, so it is polled.
		waitForStatus(frame, deadRow, GuiEntryFrame.STATUS_CONNECT_FAILED);

		// Download Client: the dialog asks for the server, then the zip is fetched and unzipped
		Future<?> download = exec.submit(new Callable<Object>()
		{
			@Override
			public Object call() throws Exception
			{
				frame.OnBtnDownload();
				return null;
			}
		});
		// In the server dialog, the first two text fields are host and port.
		GuiUtil.JSimpleDialog ask = (GuiUtil.JSimpleDialog) waitForDialog(GuiUtil.JSimpleDialog.class);
		List<JTextField> fields = find(ask.getContentPane(), JTextField.class, new ArrayList<JTextField>());
		fields.get(0).setText("127.0.0.1");
		fields.get(1).setText("" + rmiPort);
		ask.jBtn_OK.doClick();
		// Up to 20 s for the download call to return.
		download.get(20, TimeUnit.SECONDS);
		File version = new File(live, "dfc_client/conf/version.conf");
		// Unpacking may end after OnBtnDownload returns, so the file is polled.
		for (int i = 0; i < 250 && !version.exists(); i++)
			Thread.sleep(20);
		assertTrue(version.exists());
		// The file at getEntryFileName is no longer present once the client is unpacked.
		assertFalse(new File(GuiEntryFrame.getEntryFileName("127.0.0.1", "" + rmiPort)).exists());
		int liveRow = -1;
		// The new row may appear later; the for update both counts and sleeps.
		for (int i = 0; i < 250 && liveRow < 0; i++, Thread.sleep(20))
			liveRow = frame.findRow("127.0.0.1", "" + rmiPort);
		// The version is read from the unpacked version.conf, which carries the server's version.
		assertEquals(serverVer, cell(frame, liveRow, GuiEntryFrame._col_Ver));
		waitForStatus(frame, liveRow, GuiEntryFrame.STATUS_CONNECT_OK);

		// Edit Label
		frame.jTbl_List.setRowSelectionInterval(liveRow, liveRow);
		Future<?> relabel = exec.submit(new Callable<Object>()
		{
			@Override
			public Object call() throws Exception
			{
				frame.OnBtnModifyLabel();
				return null;
			}
		});
		// The label dialog is the first showing JDialog; its first text field takes the label and
		// its first button is OK.
		JDialog input = waitForDialog(JDialog.class);
		find(input.getContentPane(), JTextField.class, new ArrayList<JTextField>()).get(0).setText("test server");
		find(input.getContentPane(), JButton.class, new ArrayList<JButton>()).get(0).doClick(); // OK
		relabel.get(5, TimeUnit.SECONDS);
		assertEquals("test server", cell(frame, liveRow, GuiEntryFrame._col_Label));
		// The label is also stored in the label file, read back as UTF-8.
		assertEquals("test server", new String(ToolUtilities.readFile(
				new File(GuiEntryFrame.getEntryLabelFile("127.0.0.1", "" + rmiPort)).getAbsolutePath()), "UTF-8"));

		// Delete Client
		Future<?> delete = exec.submit(new Callable<Object>()
		{
			@Override
			public Object call() throws Exception
			{
				frame.OnBtnDelete();
				return null;
			}
		});
		JDialog confirm = waitForDialog(JDialog.class);
		// The first button of the confirmation is Yes.
		find(confirm.getContentPane(), JButton.class, new ArrayList<JButton>()).get(0).doClick(); // Yes
		delete.get(5, TimeUnit.SECONDS);
		// Deletion removes the folder and the row, while the dead server's row stays.
		assertFalse(live.exists());
		assertEquals(-1, frame.findRow("127.0.0.1", "" + rmiPort));
		assertTrue(frame.findRow("127.0.0.1", deadPort) >= 0);
	}

	@Test
	public void aSecondStartShowsTheRunningLauncher() throws Exception
	{
		// Working directory of both child JVMs; conf/base.conf there gives the port.
		File dir = Files.createTempDirectory("guientry").toFile();
		cleanup.add(dir);
		int port = freePort();
		write(new File(dir, "conf/base.conf"), "port=" + port + "\n");
		// The first instance's output lands in this file under the working directory.
		File log = new File(dir, "logs/systemOut1");
		Process first = start(dir);
		try
		{
			// Up to 10 s for the first instance to start listening.
			for (int i = 0; i < 500 && !read(log).contains("Start listen on port : " + port); i++)
				Thread.sleep(20);
			// The log is the failure message, so a failure shows what the child wrote.
			assertTrue(read(log), read(log).contains("Start listen on port : " + port));
			// A connection that sends nothing must leave the first instance running for the second
			// start below.
			try (Socket silent = new Socket("127.0.0.1", port))
			{
				Thread.sleep(500); // sends nothing: only this connection is dropped
			}

			Process second = start(dir);
			// The second JVM must exit on its own within 20 s.
			assertTrue(second.waitFor(20, TimeUnit.SECONDS));
			// Safe to read all at once, as the process has ended; stderr is merged in.
			String out = new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(out, out.contains("Another instance started at port : " + port));
			for (int i = 0; i < 250 && !read(log).contains("Show yourself"); i++)
				Thread.sleep(20);
			assertTrue(read(log).contains("Recieved TCP msg : Show yourself"));
			assertTrue(first.isAlive());
		} finally
		{
			// Killed in finally, waiting up to 5 s, so no child JVM outlives the test.
			first.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
		}
	}

	static String read(File f) throws Exception
	{
		// A missing file reads as empty, so polling can begin before the log exists.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	static Process start(File dir) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		// The same java binary as this JVM.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		List<String> args = ManagementFactory.getRuntimeMXBean().getInputArguments();
		// Copies the "--add-" module options. A form without "=" takes its value from the next
		// argument, which is copied too. For example, "--add-opens" followed by
		// "java.base/java.lang=ALL-UNNAMED" is copied as two arguments, while
		// "--add-opens=java.base/java.lang=ALL-UNNAMED" is one.
		for (int i = 0; i < args.size(); i++)
			if (args.get(i).startsWith("--add-"))
			{
				cmd.add(args.get(i));
				if (!args.get(i).contains("=") && i + 1 < args.size())
					cmd.add(args.get(++i));
			}
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(GuiEntryFrame.class.getName());
		// Runs in dir with stderr merged into stdout.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	}
}
