/*
 * Holds a user, a message text and an operation type, and converts them to and from a JSON object
 * keyed by JSON_USER, JSON_MSG and JSON_TYPE. toJsonString builds that object through svnMsg2Json,
 * and getMsgFromJson reads the same three keys back. The OP_TYPE constants are the operation type
 * values the code names.
 */
package com.common.svn.tools;

import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class SvnMessage implements Serializable{
	/**
	 * These key names are not final; changing one changes both writing and reading.
	 */
	public static String JSON_USER="user";
	public static String JSON_MSG="msg";
	public static String JSON_TYPE="type";
	public static final String OP_TYPE_REBUILD="OP_TYPE_REBUILD";
	public static final String OP_TYPE_COMMIT="OP_TYPE_COMMIT";
	public static final String OP_TYPE_SYNCHRONIZE="OP_TYPE_SYNCHRONIZE";
	
	public String _user;
	public String _msg;
	public String _opType;	

	public SvnMessage(String user,String msg,String opType)
	{
		_user=user;
		_msg=msg;
		_opType=opType;
	}	
	
	public String getUser()
	{
		return _user;
	}
	
	public void setUser(String user)
	{
		_user=user;
	}
	
	public String getMsg()
	{
		return _msg;
	}
	
	public void setMsg(String msg)
	{
		_msg=msg;
	}

	public String getOpType()
	{
		return _opType;
	}
	
	public void setOpType(String opType)
	{
		_opType=opType;
	}
	
	public static SvnMessage getMsgFromJson(String jsonS)
	{
		try
		{
			JSONObject obj=JSONObject.fromObject(jsonS);
			// getString throws when a key is missing, so all three keys are required.
			SvnMessage msg=new SvnMessage(obj.getString(JSON_USER),obj.getString(JSON_MSG),obj.getString(JSON_TYPE));				
			return msg;						
		}
		catch(Throwable err)
		{
			// Any parse failure is passed to ToolUtilities.throwRuntimeException; the null return
			// is reached only if that call returns.
			ToolUtilities.throwRuntimeException(err);
			return null;
		}					
	}	
	
	public String toJsonString()
	{
		return svnMsg2Json(this).toString();
	}

	public String toString()
	{
		return "user="+_user+";msg="+_msg+";opType="+_opType;
	}
	
   public static JSONObject svnMsg2Json(SvnMessage svnMsg)
    {
    	return svnMsg2Json(svnMsg.getUser(),svnMsg.getMsg(),svnMsg.getOpType());
    }
    
	public static JSONObject svnMsg2Json(String user,String msg, String actionType)
	{
		try
		{
			JSONObject obj=new JSONObject();
			obj.put(SvnMessage.JSON_USER, user);
			obj.put(SvnMessage.JSON_MSG, msg);
			obj.put(SvnMessage.JSON_TYPE, actionType);
			return obj;
		}
		catch(Throwable err)
		{
			ToolUtilities.throwRuntimeException(err);
			return null;
		}
	}
}
