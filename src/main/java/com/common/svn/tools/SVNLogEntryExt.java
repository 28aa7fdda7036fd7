/*
 * Extends an SVN log entry with the item's path at that revision and the path it was copied from,
 * both set by the history queries relative to the client's base URL. The copy constructor can drop
 * the changed-path map and carries both strings over when the source is itself extended. The
 * commit message can be read back as an SvnMessage.
 */
package com.common.svn.tools;

import com.telrito.common.util.ToolUtilities;

import java.util.Date;
import java.util.Map;

import org.tmatesoft.svn.core.SVNLogEntry;

public class SVNLogEntryExt extends SVNLogEntry
{
	String _currPath=null;
	String _fromPath=null;
	
	public SVNLogEntryExt(Map changedPaths, long revision, String author, Date date, String message)
	{
		super(changedPaths, revision, author, date, message);
	}

    public SVNLogEntryExt(SVNLogEntry entry, boolean isNeedChangePaths)
    {
    	super(isNeedChangePaths? entry.getChangedPaths() : null, entry.getRevision(), entry.getAuthor(), entry.getDate(), entry.getMessage());
    	
    	if (entry instanceof SVNLogEntryExt)
    	{
    		setPath(((SVNLogEntryExt)entry).getPath());
    		setFromPath(((SVNLogEntryExt)entry).getFromPath());
    	}    	
    }
    
    public String getPath() {
		return _currPath;
	}

	public void setPath(String path) {
		this._currPath = path;
	}	
	
	public String getFromPath() {
		return _fromPath;
	}

	public void setFromPath(String fromPath) {
		_fromPath = fromPath;
	}

	public SvnMessage getSvnMessage()
	{
		try
		{
			return SvnMessage.getMsgFromJson(getMessage());
		}
		catch(Throwable err)
		{			
			err.printStackTrace();
			// Returns null, after printing the trace, when the message is not in SvnMessage's JSON
			// form.
			return null;
		}			
	}
	
	public String toString()
	{
		String s = super.toString()+"\nsvn:path="+getPath();
		if (!ToolUtilities.isStringEmpty(getFromPath()))
		{
			s+="\nsvn:from="+getFromPath();
		}	
		return s;
	}
}
