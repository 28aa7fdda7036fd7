/*
 * Runs SVNKit working-copy operations against one repository. The constructor builds a client
 * manager with credentials from system properties and parses the base URL. test() then checks the
 * repository out shallowly into a local folder and runs one scenario, chosen by a local switch
 * value, on that folder. The scenarios add and commit a new file, replace a file's content by
 * delete and re-add, rename a folder, or delete it. Checkout and update events reach an inner
 * handler that prints each one.
 */
package com.common.svn.tools;

import com.telrito.common.util.ToolUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.tmatesoft.svn.core.ISVNDirEntryHandler;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCClient;

public class _tester {

	static {
		// DAVRepositoryFactory.setup registers SVNKit's http/https repository access; the static
		// block runs it once, before any manager is built.
		DAVRepositoryFactory.setup();
	}
	
	private SVNClientManager manager;
	
	private SVNURL repositoryBaseUrl;
	
	public _tester() {
		DefaultSVNOptions options = new DefaultSVNOptions();
		// Every client obtained from this manager uses the svn.user and svn.password settings, by
		// default the built-in account.
		manager = SVNClientManager.newInstance(options, System.getProperty("svn.user", "svn-user"), System.getProperty("svn.password", "<svn-password>"));
		try {
			// A parse failure is only printed, which leaves repositoryBaseUrl null, and the
			// checkout in test() then fails.
			repositoryBaseUrl = SVNURL.parseURIDecoded("svn://svn.example/test");
		} catch (SVNException e) {
			e.printStackTrace();
		}
	}
	
	public void test() throws Exception{
		manager.getLogClient();
		
		ISVNDirEntryHandler dirEntryHandler = new DirEntryHandler();
		
		
		//获得更新的事件监听类
		UpdateEventHandler svnEventHandler = new UpdateEventHandler();
		
		
		//检出自己的svn路径下面的内容
		SVNUpdateClient client = manager.getUpdateClient();
	
		// The handler is registered before the checkout so that it also receives the checkout's
		// own events.
		client.setIgnoreExternals(true);//忽略外部涉及引用
		client.setEventHandler(svnEventHandler);//注册事件监听
		
		
		File to = new File("e:\\log\\testsvn_common");//设置检出的目录
		// SVNDepth.EMPTY fetches only the top folder, so the child paths exist locally only after
		// each scenario's explicit doUpdate calls.
		client.doCheckout(repositoryBaseUrl, to, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.EMPTY, false);
		
		
		//更新
		client.setIgnoreExternals(true);//忽略外部涉及引用
		client.setEventHandler(svnEventHandler);//注册事件监听
		
		String sTestPPath = "e:\\log\\testsvn_common";
		String sTestPath = sTestPPath+"/testsvn_add";
		String sTestPath2 = sTestPPath+"/testsvn_add2";
		String sTestFile = sTestPath+"/hello.txt";

		java.util.List<java.io.File> changeList = new ArrayList<java.io.File>();
		SVNWCClient wcClient = manager.getWCClient();
		
		
		// With test set to 2, only the case 2 branch runs; the other scenarios are reached by
		// changing this value.
		int test = 2;
		
		switch (test) {
		case 1:
			// IO errors here are printed and the add is still attempted, so a failed create
			// surfaces later as an SVN error.
			try {
				(new File(sTestPath)).mkdir();
				(new File(sTestFile)).createNewFile();
			}
			catch (IOException exp) {
				exp.printStackTrace();
			}
			
			wcClient.doAdd(new File[]{new File(sTestFile)}, true, false, false, SVNDepth.INFINITY, false, false, true);
			(manager.getCommitClient()).doCommit(new File[]{new File(sTestPath)}, true, "This is a test SVNKit", null, null, false, false, SVNDepth.INFINITY);
			
			break;
		case 2:
			// The folder is updated before the file, so both are versioned locally before the file
			// is scheduled for deletion.
			client.doUpdate(new File(sTestPath), SVNRevision.HEAD, SVNDepth.INFINITY, true, false);
			client.doUpdate(new File(sTestFile), SVNRevision.HEAD, SVNDepth.INFINITY, true, false);
			// Deleting, rewriting and re-adding the same path makes a single scheduled change,
			// which the commit from the parent folder sends in one revision.
			wcClient.doDelete(new File(sTestFile), true, true, false);
			
			ToolUtilities.saveFile(sTestFile, "lala", "UTF-8", false);
			wcClient.doAdd(new File[]{new File(sTestFile)}, true, false, false, SVNDepth.INFINITY, false, false, true);
			
			(manager.getCommitClient()).doCommit(new File[]{new File(sTestPPath)}, true, "This is a test SVNKit", null, null, false, false, SVNDepth.INFINITY);
			break;
		case 3:
			// The move schedules the old folder for deletion and the new one for addition;
			// committing from the parent folder sends both.
			client.doUpdate(new File(sTestPath), SVNRevision.HEAD, SVNDepth.INFINITY, true, false);
			
			(manager.getMoveClient()).doMove(new File(sTestPath), new File(sTestPath2));
			
			(manager.getCommitClient()).doCommit(new File[]{new File(sTestPPath)}, true, "This is a test rename", null, null, false, false, SVNDepth.INFINITY);
			break;
		case 4:
			// This scenario expects the renamed folder from case 3 to exist in the repository.
			client.doUpdate(new File(sTestPath2), SVNRevision.HEAD, SVNDepth.INFINITY, true, false);
			
			wcClient.doDelete(new File(sTestPath2), true, true, false);
			
			(manager.getCommitClient()).doCommit(new File[]{new File(sTestPPath)}, true, "This is a test SVNKit", null, null, false, false, SVNDepth.INFINITY);
			break;
		}
		
	
	}
	
	/**
	 * Every Throwable is caught and printed, so nothing escapes despite the throws clause.
	 */
	public static void main(String[] args) throws SVNException {
		try {
			_tester svntest = new _tester();
			svntest.test();
		} 
		catch(Throwable err) {
			err.printStackTrace();
		}
	}

	class DirEntryHandler implements ISVNDirEntryHandler {
		public void handleDirEntry(SVNDirEntry entry) throws SVNException {
			System.out.println(entry);
		}
	}
	
	class UpdateEventHandler implements ISVNEventHandler {
		/**
		 * The empty body means no operation is ever cancelled through this handler.
		 */
		public void checkCancelled() throws SVNCancelException {
		}

		public void handleEvent(SVNEvent event, double progress)
				throws SVNException {
			// Each event is printed as it arrives; the progress value is ignored.
			System.out.println(event);
		}
		
	}
	
}
