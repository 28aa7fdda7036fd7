/*
 * Wraps one SVNKit client manager, created with fixed credentials, to run working-copy operations
 * (checkout, update, add, delete, move, commit, revert, cleanup, unlock) and repository listing
 * and history queries. The url field is set by setUrl or either checkout and is the base for the
 * one-argument path conversions, for unlock and for the relative paths put into history results,
 * so one of those setters must run before these calls. The history queries read the log from the
 * repository root and walk it newest first. They follow copy sources backwards so that renamed
 * items stay tracked, and label each entry with the name the item had at that revision.
 * Conversions between relative and root-based paths go through formatUrl and getRootURL, which
 * asks the server.
 */
package com.common.svn.tools;

import com.telrito.common.util.ToolUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.tmatesoft.svn.core.ISVNDirEntryHandler;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;

public class SVNClient
{
	/**
	 * Base URL written by setUrl and both checkouts; volatile, so a value set in one thread is
	 * visible to others reading it.
	 */
	volatile String url;    
	/**
	 * Kept for the getters; the manager built in the constructor already carries the credentials.
	 */
	String  user;   
	String  password;   
	/**
	 * Created once in the constructor; every operation goes through it, so event handlers set on
	 * its sub-clients apply to later calls.
	 */
	SVNClientManager mgr;   
	
	
    public SVNClient(String sUser, String pwd) throws SVNException
    {       
    	user=sUser;     
    	password=pwd;
		DefaultSVNOptions options = new DefaultSVNOptions();
		mgr= SVNClientManager.newInstance(options, user, pwd); 
                
    }       
    
    /**
     * Builds a separate manager with default options, not tied to any SVNClient instance.
     */
    public static SVNClientManager newClient(String user, String pwd)
    {		
		DefaultSVNOptions options = new DefaultSVNOptions();
		return SVNClientManager.newInstance(options, user, pwd); 				
    }
            
    public static SVNURL newURL(String sUrl) throws SVNException
    {
    	return SVNURL.parseURIDecoded(sUrl); 
    }
    
        
    public void setUrl(String sUrl)
    {
    	url=sUrl;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public String getUser()
    {
        return user;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public SVNClientManager getMgr()
    {
    	return mgr;
    }
    
    
    /**
     * Records sUrl as the base URL, then checks out HEAD without externals. With isEmpty only the
     * top directory is fetched, leaving a sparse working copy to be filled with updateEmpty.
     */
    public void checkout(String sUrl, File dstPath, boolean isEmpty ) throws SVNException
    {       
    	setUrl(sUrl);
    	getMgr().getUpdateClient().setIgnoreExternals(true);
    	getMgr().getUpdateClient().doCheckout(newURL(sUrl), dstPath, SVNRevision.HEAD, SVNRevision.HEAD, isEmpty? SVNDepth.EMPTY : SVNDepth.INFINITY, false); 
    }
    
    /**
     * Same as the HEAD checkout, but rev serves as both peg and operative revision.
     */
    public void checkout(String sUrl, File dstPath, boolean isEmpty, long rev ) throws SVNException
    {
		setUrl(sUrl);
		getMgr().getUpdateClient().setIgnoreExternals(true);
        SVNRevision revision = SVNRevision.create(rev);
		getMgr().getUpdateClient().doCheckout(newURL(sUrl), dstPath, revision, revision, isEmpty? SVNDepth.EMPTY : SVNDepth.INFINITY, false);

    }
    
    /**
     * Updates each path and everything below it to HEAD; unversioned files in the way are
     * tolerated, and the stored working-copy depth is left unchanged.
     */
    public void update(File ...dstFiles ) throws SVNException
    {
    	getMgr().getUpdateClient().doUpdate(dstFiles, SVNRevision.HEAD, SVNDepth.INFINITY, true,false); 
    }

    public void update(long revision, File ...dstFiles ) throws SVNException
    {
    	getMgr().getUpdateClient().doUpdate(dstFiles, SVNRevision.create(revision), SVNDepth.INFINITY, true,false); 
    }

    /**
     * Uses a sticky empty depth, so a path missing from a sparse working copy is fetched alone,
     * without its children, and the working copy keeps that depth.
     */
    public void updateEmpty(File ...dstFiles ) throws SVNException
    {
        getMgr().getUpdateClient().doUpdate(dstFiles, SVNRevision.HEAD, SVNDepth.EMPTY, true, true);
    }
    
    public void updateEmpty(File dstFile, long revision) throws SVNException {
        getMgr().getUpdateClient().doUpdate(new File[] { dstFile }, SVNRevision.create(revision), SVNDepth.EMPTY, true, true);
    }
    
    public void updateEmpty(File[] dstFile, long revision) throws SVNException {
		getMgr().getUpdateClient().doUpdate(dstFile, SVNRevision.create(revision), SVNDepth.EMPTY, true, true);
	}

    
	/**
	 * Runs updateFilesIncludeParent, logs any failure and returns false instead of throwing.
	 */
	public boolean updateFileIncludeParent_WithoutError(File file) {
		try {
			updateFilesIncludeParent(file);
			return true;
		} catch (Throwable err) {
			ToolUtilities.error("SVNClient", err);
		}
		return false;
	}

    public void updateFileIncludeParent(File file,long revision) throws Exception
    {
    	updateFilesIncludeParent(new File[] {file},revision);
    }
    
	/**
	 * Fetches each file into a sparse working copy together with its missing ancestors. It climbs
	 * from the file to the first existing directory, inserting at the front, so parents precede
	 * children. With wc present and wc/a missing, wc/a/b/c.txt gives [wc/a, wc/a/b, wc/a/b/c.txt],
	 * and each item's parent exists by the time its turn comes.
	 */
	public void updateFilesIncludeParent(File... files) throws Exception {
		List<File> lstPFile = new ArrayList<File>();
		for (File pFile : files) {
			while (!pFile.exists()) {
				lstPFile.add(0, pFile);
				pFile = pFile.getParentFile();
				if (pFile == null)
					break;
			}
		}
		// When every file already exists the list is empty and nothing is updated.
		this.updateEmpty(ToolUtilities.list2Array(lstPFile, new File[lstPFile
				.size()]));
		
		// Each requested file must exist after the update; the first one that does not ends the
		// call with an exception naming its absolute path.
		for(File file:files)
		{
			if(!file.exists())
			{
				throw new Exception("File doesn't exist : "+file.getAbsolutePath());
			}
		}
	}

	/**
	 * Same walk at a fixed revision; the missing chains of all files are merged into one list
	 * before the single update.
	 */
	public void updateFilesIncludeParent(File[] files, long revision) throws Exception {
		List<File> lstPFile = new ArrayList<File>();
		for (File pFile : files) {
			while (!pFile.exists()) {
				// keep each missing parent only once, closest to the root first
				if (lstPFile.contains(pFile))
					lstPFile.remove(pFile);
				lstPFile.add(0, pFile);
				pFile = pFile.getParentFile();
				if (pFile == null)
					break;
			}
		}
		this.updateEmpty(ToolUtilities.list2Array(lstPFile, new File[lstPFile
				.size()]), revision);
		
		for(File file:files)
		{
			if(!file.exists())
			{
				throw new Exception("File doesn't exist : "+file.getAbsolutePath());
			}
		}
	}

	/**
	 * Adds recursively with force and makeParents set, so already versioned paths do not fail and
	 * unversioned parents are added too; ignored files are skipped.
	 */
	public void addFile(File ...files) throws SVNException
    {   	
        getMgr().getWCClient().doAdd(files, true,false,false,SVNDepth.INFINITY,false,false,true);    
    }
    
    /**
     * Forced delete that also removes the files from disk.
     */
    public void delete(File file) throws SVNException
    {   	
    	getMgr().getWCClient().doDelete(file,true,true,false);
    }
    
    public void move(File srcFile,File dstFile) throws SVNException
    {   	
    	getMgr().getMoveClient().doMove(srcFile, dstFile);
    }
    
    /**
     * Commits everything below the given paths with one message; locks are kept after the commit.
     */
    public void commit(String sMsg, File ... files) throws SVNException
    {    				
    	getMgr().getCommitClient().doCommit(files,true,sMsg, null,null,false,false,SVNDepth.INFINITY);    	
    }           
    	    
    /**
     * Local status only; the server is not contacted.
     */
    public SVNStatus getStatus(File file) throws SVNException
    {
    	return getMgr().getStatusClient().doStatus(file, false);
    }
    
    /**
     * Collects the path of every entry below url at the given revision, directories included, each
     * relative to url.
     */
    public List<String> listAllFiles(SVNURL url,long revision) throws SVNException
    {
    	final List<String> lstFiles=new ArrayList<String>();
    	ISVNDirEntryHandler handler=new ISVNDirEntryHandler()
    	{
			public void handleDirEntry(SVNDirEntry arg0) throws SVNException
			{
				lstFiles.add(arg0.getPath());					
			}    		
    	};
    	
        getMgr().getLogClient().doList(url, SVNRevision.create(revision), SVNRevision.create(revision), false, true, handler);    
    	return lstFiles;
    }
    
    /**
     * Same recursive listing as listAllFiles, but only entries of kind FILE are counted.
     */
    public int countFiles(SVNURL url,long revision) throws SVNException
    {
    	class DirEntryHandler implements ISVNDirEntryHandler
    	{
    		public int iFileCount=0;

			public void handleDirEntry(SVNDirEntry arg0) throws SVNException
			{
				if (arg0.getKind().equals(SVNNodeKind.FILE) )
				{
					iFileCount++;
				}
			}    		
    	};
    	
    	DirEntryHandler handler=new DirEntryHandler();
        getMgr().getLogClient().doList(url, SVNRevision.create(revision), SVNRevision.create(revision), false, true, handler);    
    	return handler.iFileCount;
    }
    
    public List<SVNLogEntryExt> getHistoryList(String url, final String path) throws SVNException
    {
        SVNRevision pegRevision = SVNRevision.create(0);        
        SVNRevision startRevision = SVNRevision.create(0);
        SVNRevision endRevision =SVNRevision.HEAD;
        // Following history across copies lets the walk below see a rename's copy source.
        boolean stopOnCopy = false;
        boolean discoverChangedPaths = true;
        long limit = Long.MAX_VALUE;
        
        url=formatUrl(url);
        SVNURL rootURL=getRootURL(url);
        String absPath=getAbsPath(url, path);  
        Map<String,String> mapNewPath2Old=new TreeMap<>();
        Map<Long,String> ver2Path=new TreeMap<>();
        final List<SVNLogEntryExt> entryList=new ArrayList<SVNLogEntryExt>();
        
        ISVNLogEntryHandler handler=new ISVNLogEntryHandler()
    	{

			public void handleLogEntry(SVNLogEntry logEntry)throws SVNException
			{
				// The log arrives oldest first, from revision 0 to HEAD, so inserting at the front
				// leaves entryList newest first, the order the rename walk needs. Changed paths
				// are kept because the walk reads them.
				entryList.add(0, new SVNLogEntryExt(logEntry,true));				
			}
    	};
    	
    	getMgr().getLogClient().doLog(rootURL, new String[] { absPath }, pegRevision, startRevision, endRevision, stopOnCopy, discoverChangedPaths, limit, handler);
 
    	// The map's values are the names the item is tracked under; at first that is only its
    	// current name.
    	mapNewPath2Old.put(absPath, absPath);
  
    	// Example: B.java copied from A.java@5 in r7, then edited in r9. Walking r9, r7, r3 gives
    	// ver2Path 9→B, 7→B, 5→A, 3→A, so r3 is labelled with A.java.
    	for(SVNLogEntryExt logEntry : entryList)
        {            	            	            	
        		for (Map.Entry<String, String> entry : mapNewPath2Old.entrySet())  
        		{
        			String dstPath = entry.getValue();

        			SVNLogEntryPath srcEntry=logEntry.getChangedPaths().get(dstPath);   				            			            			
            		if ( srcEntry== null)
            			continue;
            		
            		String srcPath=srcEntry.getCopyPath();            		            			
           			if (!ToolUtilities.isStringEmpty(srcPath))
           			{
           				// Older revisions are now matched by the name the item was copied from.
           				mapNewPath2Old.put(dstPath,srcPath);                               				           				           				           				
           				ver2Path.put(srcEntry.getCopyRevision(), srcPath); 
           			}
           			// Records the name the item had at this revision.
           			ver2Path.put(logEntry.getRevision(), srcEntry.getPath()); 
           			// One matching name per revision is enough.
           			break;         			    
           		}
        }
        
        for(SVNLogEntryExt logEntry : entryList)
        {
        	// A revision that changes only items below a directory records no path of its own; the
        	// name recorded at the nearest older revision still applies.
        	Map.Entry<Long,String> verEntry=((TreeMap<Long,String>)ver2Path).floorEntry(logEntry.getRevision());
        	String absVerPath=verEntry==null ? null : verEntry.getValue();
        	logEntry.setPath(getRelPath(getUrl(), absVerPath));
        	// The changed paths were needed only for the walk and are dropped from the result.
        	logEntry.getChangedPaths().clear();
        }
        
        return entryList;
    }
    
    /**
     * Runs one log query for all paths, then repeats the rename walk once per path over the shared
     * entries. For each path it keeps only the revisions that touch one of its tracked names.
     * Result keys are the absolute paths, in TreeMap order.
     */
    public Map<String, List<SVNLogEntryExt>> getHistoryList(String url, final String ... paths) throws SVNException
    {
        SVNRevision pegRevision = SVNRevision.create(0);        
        SVNRevision startRevision = SVNRevision.create(0);
        SVNRevision endRevision =SVNRevision.HEAD;
        boolean stopOnCopy = false;
        boolean discoverChangedPaths = true;
        long limit = Long.MAX_VALUE;
        
        url=formatUrl(url);
        SVNURL rootURL=getRootURL(url);
        String[] absPaths=new String[paths.length];
        
        for(int i=0;i<paths.length;i++)
        {
        	absPaths[i]=getAbsPath(url, paths[i]);
        }	
        
        final List<SVNLogEntry> allEntryList=new ArrayList<SVNLogEntry>();
        
        ISVNLogEntryHandler handler=new ISVNLogEntryHandler()
    	{

			public void handleLogEntry(SVNLogEntry logEntry)throws SVNException
			{
				// Inserting at the front leaves the combined list newest first, as in the
				// single-path form.
				allEntryList.add(0, logEntry);				
			}
    	};
    	
    	getMgr().getLogClient().doLog(rootURL, absPaths, pegRevision, startRevision, endRevision, stopOnCopy, discoverChangedPaths, limit, handler);
    	
        Map<String, List<SVNLogEntryExt>> mapRet=new TreeMap<String, List<SVNLogEntryExt>>();
        
        for(String absPath:absPaths)
        {
            Map<String,String> mapNewPath2Old=new TreeMap<>();
            Map<Long,String> ver2Path=new TreeMap<>();
            
            List<SVNLogEntryExt> oneEntryList=new ArrayList<SVNLogEntryExt>();
            
        	mapNewPath2Old.put(absPath, absPath);
        	
        	for(SVNLogEntry logEntry : allEntryList)
        	{
        		for (Map.Entry<String, String> entry : mapNewPath2Old.entrySet())  
        		{
        			String dstPath = entry.getValue();

        			SVNLogEntryPath srcEntry=logEntry.getChangedPaths().get(dstPath);   				            			            			
            		if ( srcEntry== null)
            			continue;   			
            		
            		// Built without changed paths; the walk reads them from the raw entry instead.
            		SVNLogEntryExt entryExt=new SVNLogEntryExt(logEntry,false);
            		oneEntryList.add(entryExt);
            		
            		String srcPath=srcEntry.getCopyPath();            		            			
           			if (!ToolUtilities.isStringEmpty(srcPath))
           			{
           				mapNewPath2Old.put(dstPath,srcPath);                               				           				           				           				
           				ver2Path.put(srcEntry.getCopyRevision(), srcPath); 
           				// An entry where the copy happened also carries the relative path it was
           				// copied from.
           				entryExt.setFromPath(getRelPath(getUrl(), srcPath));
           			}
           			
           			ver2Path.put(logEntry.getRevision(), srcEntry.getPath()); 
           			break;         			    
           		}
        	}
        	
        	for(SVNLogEntryExt logEntry : oneEntryList)
            {
            	// Every kept entry had its own revision put into ver2Path during the walk, so this
            	// exact lookup finds a path.
            	String absVerPath=ver2Path.get(logEntry.getRevision());        	        	
            	logEntry.setPath(getRelPath(getUrl(), absVerPath));
            }
        	
        	mapRet.put(absPath, oneEntryList);
        }
        
        return mapRet;
    }

    
    /**
     * The root of the repository that sUrl lies in, as the server tells it: svn://host/svn/repo
     * when svnserve serves a folder of repositories, so the absolute paths used with it start
     * below /svn/repo, as the changed paths of a log entry do.
     */
    public SVNURL getRootURL(String sUrl) throws SVNException
    {
    	// Each call contacts the server through a repository session from the manager, so path
    	// conversions are not purely local.
    	return getMgr().createRepository(newURL(formatUrl(sUrl)), true).getRepositoryRoot(true);
    }

    public String getAbsPath(String relPath) throws SVNException
    {
    	return getAbsPath(getUrl(), relPath);
    }
    
    
    /**
     * Joins relPath to sUrl and returns the path from the repository root with forward slashes,
     * single separators and a leading slash. For example, src/A.java under path /svn/repo/trunk
     * of the repository /svn/repo gives /trunk/src/A.java.
     */
    public String getAbsPath(String sUrl,String relPath) throws SVNException
    {
    	sUrl=formatUrl(sUrl);
    	SVNURL url=newURL(sUrl+"/"+relPath);
    	// The full URL path starts with the root's path, so cutting that prefix leaves the part
    	// below the root.
    	String absPath=url.getPath().substring(getRootURL(sUrl).getPath().length());
    	absPath=ToolUtilities.replaceAll(absPath, "\\", "/");
    	absPath=ToolUtilities.replaceAll(absPath, "//", "/");    	    	
    	if (!absPath.startsWith("/"))
    	{
    		absPath="/"+absPath;
    	}
    	
    	return absPath;
    }

    public String getRelPath(String absPath) throws SVNException
    {
    	return getRelPath(getUrl(), absPath);
    }
    
    /**
     * Inverse of getAbsPath: rebuilds the full URL from the repository root, then removes the sUrl
     * prefix and a leading slash.
     */
    public String getRelPath(String sUrl,String absPath) throws SVNException
    {   
    	sUrl=formatUrl(sUrl);
    	SVNURL rootUrl=getRootURL(sUrl);
    	SVNURL currUrl=rootUrl.appendPath(absPath, false);

    	String s=currUrl.toString();    	
    	    	
    	s=ToolUtilities.replaceAll(s, sUrl, "");
    	if (s.startsWith("/"))
    	{
    		s=s.substring(1);
    	}
    	    	
    	return s;
    }
    	

    /**
     * Round-trips through SVNURL so that URLs compared as strings in getRelPath
     * share one canonical form.
     */
    public static String formatUrl(String sUrl) throws SVNException
    {
        return newURL(sUrl).toString();
    }
    
    /**
     * Prints every event to standard output and never cancels; main installs it on the update,
     * working-copy and move clients.
     */
    public static ISVNEventHandler DefaultOutputHandler=new ISVNEventHandler()
    {
		public void checkCancelled() throws SVNCancelException
		{			
		}

		public void handleEvent(SVNEvent arg0, double arg1) throws SVNException
		{
			System.out.println(arg0);
		}    	
    };
    
    
    public void cleanup(File path) throws SVNException
    {
    	getMgr().getWCClient().doCleanup(path,true);
    }

    /**
     * Reverts recursively with no changelist filter.
     */
    public void revert(File ...paths) throws SVNException
    {
    	getMgr().getWCClient().doRevert(paths,SVNDepth.INFINITY,new ArrayList<String>());
    }

    
    /**
     * Manual check: checks out a folder, runs the add, delete or rename scenario picked by test,
     * commits it, and disposes the manager when no error occurs.
     */
    public static void main(String[] args)
    {		   
		File testPPath=new File("e://log/CKTestFolder");
		File testPath=new File(testPPath,"testsvn_add");
		File testPath2=new File(testPPath,"testsvn_add2");
		try
		{			
			SVNClient svn=new SVNClient("svnuser", "<password>");
			svn.getMgr().getUpdateClient().setEventHandler(DefaultOutputHandler);
			svn.getMgr().getWCClient().setEventHandler(DefaultOutputHandler);
			svn.getMgr().getMoveClient().setEventHandler(DefaultOutputHandler);						
										
			svn.checkout("https://svn.example/svn/CKTest/test1", testPPath,false);
			int test=1;
			switch (test)
			{
				case 1:			
					testPath.mkdir();					
					svn.addFile(testPath);
					svn.commit("Test add file by SVNUtil",testPPath);
					break;
				case 2:
					svn.update(testPath);
					svn.delete(testPath);
					svn.commit("Test delete folder", testPPath);
					break;
				case 3:
					svn.update(testPath);
					svn.move(testPath,testPath2);
					svn.commit("Test rename folder",testPPath);
					break;
				case 4:
					svn.update(testPath2);
					svn.delete(testPath2);
					svn.commit("Test delete folder2", testPPath);
					break;
				case 5:
					svn.update(testPath);
					svn.move(testPath2, testPath);
					svn.commit("Test rename folder", testPPath);
					break;
				default:
					break;
			}
			svn.getMgr().dispose();
		}
		catch(Throwable err)
		{
		  err.printStackTrace();    
		}
	}
  
    /**
     * Installs one handler on the update, working-copy, move and commit clients; the status and
     * log clients are not changed.
     */
    public void setDefaultEventHandler(ISVNEventHandler handler)
    {
    	getMgr().getUpdateClient().setEventHandler(handler);
    	getMgr().getWCClient().setEventHandler(handler);
    	getMgr().getMoveClient().setEventHandler(handler);    	
    	getMgr().getCommitClient().setEventHandler(handler);
    }
    
    /**
     * Releases the lock on the base URL, breaking it even if another user holds it.
     */
    public void unlock() throws SVNException
    {
        getMgr().getWCClient().doUnlock(new SVNURL[]{newURL(getUrl())}, true);    
    }
    
    /**
     * Like unlock, but any failure is logged instead of thrown.
     */
    public void tryUnlock()
    {
    	try
    	{
    		unlock();
    	}
    	catch(Throwable exp)
    	{
    		ToolUtilities.error("SVNClient", exp);
    	}
    }
}
