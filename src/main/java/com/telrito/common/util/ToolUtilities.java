/*
 * Collects static helpers for the rest of the program: logging wrappers around log4j Category,
 * JDBC driver loading, connecting and cleanup, dom4j and JSON conversions, gzip/Base64 and zip
 * packing, and method calls made by reflection. The reflective path runs from callFunction to
 * getBestMethod. That method tries an exact lookup first, then a strict scan and then a loose scan
 * built on isMethodFixedParamMatch and isClassCompatible. It may repack trailing arguments into a
 * varargs array before Method.invoke. AnsyncCallThread, the asynCallFunction variants,
 * _doAsynCallFunctionLater and startTimer all reuse that same callFunction on other threads. The
 * only mutable shared state is the lazily created default logger and the lock that serializes
 * driver instantiation.
 */
package com.telrito.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.log4j.Category;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;


/**
 * Every member declared here is static or a nested type, so callers use the class name and never
 * need an instance.
 */
public class ToolUtilities extends ToolBasic
{
	/**
	 * Chunk size in bytes, used both for the buffered file reader and for the read loop in zip.
	 */
	static final int BUFFER = 2048;
	
    public static final String XML_UTF8_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
    /**
     * An identifier must start with one letter or underscore, followed by letters, digits, '_',
     * '$' or '-'. For example "my-Class$1" fits the pattern, while "1abc" does not.
     */
    public static final String CLASS_NAME_PATTERN="([a-zA-Z_]){1}[a-zA-Z0-9_$-]*";
    public static final String FIELD_NAME_PATTERN="([a-zA-Z_]){1}[a-zA-Z0-9_$-]*";
    /**
     * Marker name that isPackageInfoClass and isPackageInfoFile compare against; those methods
     * pass true as the third argument of isStringEqual.
     */
    public static final String PACKAGE_INFO="PACKAGE-INFO";

	/**
	 * 判断是否是包描述文件，这些文件是特殊的fake class，用于描述包
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isPackageInfoClass(String name)
	{
		return isStringEqual(name, PACKAGE_INFO, true);
	}

	/**
	 * 判断是否是包描述文件，这些文件是特殊的fake class，用于描述包
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isPackageInfoFile(String fileName)
	{
		// The extension is removed first, so a file name and a bare class name are tested against
		// the same constant.
		fileName = getFileNameWithoutExt(fileName);
		return isStringEqual(fileName, PACKAGE_INFO, true);
	}

    public static boolean isValidFullClassName(String fullName)
    {
    	// Splits on "." and requires every segment to pass isValidClassName. For example,
    	// "com.a.B" is checked as "com", "a" and "B". An input that gives an empty list is
    	// rejected before the loop runs.
    	List<String> lstAll=getSplitedString(fullName,".");
    	if(isObjectEmpty(lstAll))
    	{
    		return false;
    	}
    	
    	for(String s:lstAll)
    	{
    		if(false==isValidClassName(s))
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Plain holder for one named SQL statement and its table fields. The fields start as empty
     * strings and an empty list, so toString works on a fresh instance.
     */
    public static class DBScriptObj
    {
        public List<Object> lstField = new LinkedList<>();
        public String       sName    = "";
        public String       sSQL     = "";
        public String		sSQLAfterFrom= "";
        
        public String toString()
        {
            // Builds a header of the form "SQL <name>==> <sql>", then "Table Fields:", then one
            // line for each entry in lstField, using that entry's own toString.
            String sRet="SQL "+sName+"==> "+sSQL+"\nTable Fields:";
            
            for(int i=0;i<lstField.size();i++)
            {
                sRet+="\n"+lstField.get(i);
            }
            
            return sRet;
        }
        
        public List<Object> getLstField()
        {
            return lstField;
        }
        
        public String getSQL()
        {
            return sSQL;
        }
        
        public String getSQLAfterFrom()
        {
        	return sSQLAfterFrom;
        }

        public String getName()
        {
            return sName;
        }
    }

    /**
     * Oracle 的SQL里面，字符使用2个单引号来表示单引号
     * Java代码里面往往使用 \\' 来表示单引号，因此需要转化2种格式  
     */
    public static String SQL2Jave(String sSQL)
    {
		// 使用&Quote&直接表示 '
		return sSQL.replaceAll("''", "&Quote&");
    }

    /**
     * Reverses SQL2Jave by turning each "&Quote&" back into two single quotes. For example,
     * "it''s" becomes "it&Quote&s" and then "it''s" again. Text that already contained "&Quote&"
     * before the first call is also turned into quotes here.
     */
    public static String Java2SQL(String sSQL)
    {
		// 使用&Quote&直接表示 '
		return sSQL.replaceAll("&Quote&","''");
    }

    
    /**
     * 根据语言返回编码 
     */
    public static String getEncoding(Locale local)
    {
        // Language decides the charset: zh with country TW gives BIG5, any other zh gives GB2312,
        // ja gives JIS, and en keeps 8859_1. Every other language falls back to the file.encoding
        // system property. For example, Locale("zh","cn") gives GB2312, because the country is
        // compared without regard to case.
        String 	encoding = "8859_1";
        String 	lang 	 = local.getLanguage();

        if (lang.equalsIgnoreCase("zh"))
        {
        	// 如果是中文
	        if (local.getCountry().equalsIgnoreCase("TW"))
	        {
	            // 是繁体中文
	            encoding = "BIG5";
	        }
	        else
	        {
	            // 简体中文
	            encoding = "GB2312";
	        }
        }
        else
        {
	        if (lang.equalsIgnoreCase("ja"))
	        {
	          	//日文
	            encoding = "JIS";
	        }
	        else if (lang.equalsIgnoreCase("en"))
	        {
	            //英文
	            encoding = "8859_1";
	        }
	        else
	        {
	            encoding = System.getProperty("file.encoding");
	        }
        }

        return encoding;
    }

    /**
     * Each encodeTo* method decodes the bytes from transferEncoding with the same charset name it
     * asked for. An unknown name raises UnsupportedEncodingException from the String constructor.
     */
    public static String encodeToGBK(String string)throws UnsupportedEncodingException
    {
    	return new String(transferEncoding(string,"GBK"),"GBK");
    }
    
    public static String encodeToISO8859(String string)throws UnsupportedEncodingException
    {
    	return new String(transferEncoding(string,"ISO-8859-1"),"ISO-8859-1");
    }
    
    public static String encodeToUTF8(String string)throws UnsupportedEncodingException
    {
    	return new String(transferEncoding(string,"UTF-8"),"UTF-8");
    }

    public static String encodeToGB2312(String string)throws UnsupportedEncodingException
    {
    	return new String(transferEncoding(string,"GB2312"),"GB2312");
    }
    
    /**
     * 得到JVM默认缺省编码
     * <br>使用<code>Charset.defaultCharset().name()</code>
     */
    public static String getJVMDefaultEncoding()
    {
        return Charset.defaultCharset().name();
    }
    
    /**
     * Two overloads share one name and differ only in arity. main calls each one through
     * callFunction, once with four arguments and once with two, to check that the overload lookup
     * tells them apart.
     */
    static class TestFunc
    {
    	public Object queryFormModelDto(String className,String uuid,boolean withSlave,String[]queryFields)throws Exception
    	{
    		return "func1";
    	}
    	public Object queryFormModelDto(String className,String uuid)throws Exception
    	{
    		return "func2";
    	}
    }
    
    /**
     * Runs ad hoc checks of the helpers and prints the results to standard output. The final
     * figure is the milliseconds elapsed since the time was read, which covers the date print and
     * the 100000 time2String calls.
     */
    public static void main(String[] args) throws Exception
    {
    	
    	out( callFunction(new TestFunc(), "queryFormModelDto", "clsname","uuid",true,new String[]{"a","b"}));
    	out( callFunction(new TestFunc(), "queryFormModelDto", "clsname","uuid"));
    	
    	byte a[]={23,35};
    	char m[]={'s','m','a'};
    	
    	a.getClass().getComponentType();
    	logString(a,Integer.MAX_VALUE, false);
    	
    	getBestMethod_ByClass(true, String.class, "String", String.class);
    	getBestMethod_ByClass(true, String.class, "String", String.class);
    	
    	List<InetAddress>lst=getAllAddress();
    	for(InetAddress add:lst)
    	{
    		System.out.println(add.getHostAddress()+" : "+add.getHostName());
    		System.out.println("======================");
    	}

    	for(int i=0;i<100;i++)
    	{
    		System.out.println(fileSize2String( getMemoryUsed()));
    	}
    	
    	System.out.println( getStringBrief("", 1,-1   ));
    	
    	String s="sldflasdf";
    	for(int i=0;i<100;i++) s+="\nalksdiekwleksldkfjisdof";

    	
    	System.out.println( getStringBrief(s, 1,-1  ));
    	System.out.println( "================================");
    	System.out.println( getStringBrief(s, 4,-1  ));
    	System.out.println( "================================");
    	System.out.println( getStringBrief(s, 5,60  ));
    	
    	long time=System.currentTimeMillis();
    	System.out.println(String.format("%tY-%tm-%td %tH:%tM:%tS,%tL", time,time,time,time,time,time,time));
    	
    	for(int i=0;i<100000;i++)
    	{
    		time2String(time,true);
    	}
    	
    	System.out.println( System.currentTimeMillis()-time+"ms");
    	
    }

    /**
     * Default logger, created on the first call to getLog. If Category.getInstance throws, this
     * field stays null, getLog returns null, and the callers' catch blocks print the resulting
     * NullPointerException.
     */
    private static Category _log = null;

    /**
     * 返回实践项目的日志处理
     *
     * @return Category - log4j的Category
     */
    public synchronized static Category getLog()
    {
        // The synchronized method makes concurrent first callers create the default logger only
        // once.
        if (_log == null)
        {
            try
            {
                // The logger is named by the simple class name "ToolUtilities", not the
                // package-qualified name, so log4j configuration has to use that name.
                _log = Category.getInstance(ToolUtilities.class.getSimpleName());
            }
            catch (Throwable exp)
            {
                System.err.println("Failed to init Log4j");
            }
        }

        return _log;
    }

    /**
     * 取得指定名字的日志处理
     *
     * @param name String 日志的名字
     * @return Category - log4j的Category
     */
    public static Category getLog(String name)
    {
    	// Not cached here; log4j itself returns the same Category for the same name on later
    	// calls.
    	return Category.getInstance(name);
    }

    /**
     * 写入日志信息
     *
     * @param sMessage String - 要写入首要日志的信息
     *
     */
    public static void info(String sMessage)
    {
        try
        {
        	// Writes to the default logger and echoes to System.out only when isDebug() is true.
        	// Any Throwable is caught and printed, so a logging failure never reaches the caller.
        	getLog().info(sMessage);
            if (isDebug())
            {
                System.out.println("INFO : " + sMessage);
            }
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }

    /**
     * 写入日志信息到指定的文件中
     *
     * @param sLogfile String - 日志文件名
     * @param sMessage String - 要写入日志的信息
     *
     */
    public static void info(String sLogfile, String sMessage)
    {
        try
        {
            // Unlike the one-argument form, this writes only to the named logger and never echoes
            // to the console.
            getLog(sLogfile).info(sMessage);
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }
    
    /**
     * The same text goes to the named logger and then to out.
     */
    public static void infoAndOutput(String sLogfile, String sMessage)
    {
    	info(sLogfile,sMessage);
    	out(sMessage);
    }

    /**
     * 输出FATAL类型的日志
     * <br>会自动输出到System.err
     */
    public static void fatal(Throwable exp)
    {
        // Turns the throwable into stack-trace text with getExceptionStatck and routes it through
        // fatal(String).
        fatal(getExceptionStatck(exp));
    }
    
    /**
     * 输出FATAL类型的日志
     * <br>会自动输出到System.err
     */
    public static void fatal(String sMessage)
    {
        try
        {
            // FATAL always echoes to System.err, whatever isDebug() returns. If getLog() returned
            // null, the NullPointerException is raised before the echo, and the message only
            // appears through printStackTrace.
            getLog().fatal(sMessage);
            System.err.println("FATAL : " + sMessage);
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }

    /**
     * 输出FATAL类型的日志
     * <br>会自动输出到System.err
     */
    public static void fatal(String sLogfile, String sMessage)
    {
        try
        {
            getLog(sLogfile).fatal(sMessage);
            System.err.println("FATAL : " + sMessage);
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }

    /**
     * 输出FATAL类型的日志
     * <br>会自动输出到System.err
     */
	public static void fatal(String sLogfile, Throwable e)
    {
    	fatal(sLogfile,getExceptionStatck(e,true));
    }
    
    /**
     * 输出FATAL类型的日志
     * <br>会自动输出到System.err
     */
    public static void fatal(String sLogfile, String sMessage, Throwable e)
    {
    	// The message comes first, then a newline, then the stack text.
    	fatal(sLogfile, sMessage+"\n"+getExceptionStatck(e,true));
    }
    
    /**
     * DEBUG messages go to the log only, with no console echo in any mode.
     */
    public static void debug(String sMessage)
    {
        try
        {
            getLog().debug(sMessage);
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }

    /**
     * 输出DEBUG类型的日志
     */
    public static void debug(String sLogfile, String sMessage)
    {
        try
        {
            getLog(sLogfile).debug(sMessage);
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }

    /**
     * 输出DEBUG类型的日志
     */
    public static void debug(String sLogfile, String sMessage,boolean isWithTime)
    {
        try
        {
            getLog(sLogfile).debug(sMessage);
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }
    
    /**
     * 输出警告 WARNING类型的日志 会自动输出到System.out
     *
     * @param sMessage String - 要写入警告的信息
     *
     */
    public static void warning(String sMessage)
    {
        try
        {
            // As with info, the WARN echo to System.out depends on isDebug().
            getLog().warn(sMessage);
            if (isDebug())
            {
                System.out.println("WARN : " + sMessage);
            }
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }

    /**
     * 输出警告 WARNING类型的日志 会自动输出到System.out
     */
    public static void warning(String sLogfile, String sMessage)
    {
        try
        {
            getLog(sLogfile).warn(sMessage);
            if (isDebug())
            {
                System.out.println("WARN : " + sMessage);
            }
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }

    /**
     * 输出警告 WARNING类型的日志 会自动输出到System.out
     */
    public static void warning(String sLogfile, String sMessage, Throwable error)
    {
    	warning(sLogfile,sMessage+"\n"+getExceptionStatck(error,true));
    }
    
    /**
     * The same text goes to the named logger and then to out; warnAndError below sends it to err
     * instead.
     */
    public static void warnAndOutput(String sLogfile, String sMessage)
    {
    	warning(sLogfile,sMessage);
    	out(sMessage);
    }
    
    public static void warnAndError(String sLogfile, String sMessage)
    {
    	warning(sLogfile,sMessage);
    	err(sMessage);
    }

    /**
     * 输出错误 ERROR类型的日志信息 会自动输出到System.err
     *
     */
    public static void error(String sMessage)
    {
        // The value returned by getCurrentClass(1) becomes the logger name. The message is
        // therefore filed under that name rather than under the fixed default logger, and it is
        // also echoed to System.err.
        error(getCurrentClass(1),sMessage);
    }

    /**
     * 输出错误 ERROR类型的日志信息 会自动输出到System.err
     *
     */
    public static void error(Throwable err,String addMsg)
    {
    	// The stack text is written first, and the extra message follows it on a new line.
    	error(getCurrentClass(1),getExceptionStatck(err,true) + '\n' + addMsg);
    }

    /**
     * 输出错误 ERROR类型的日志信息 会自动输出到System.err
     *
     */
    public static void error(Throwable err)
    {
        error(getCurrentClass(1),getExceptionStatck(err,true));
    }

    /**
     * 输出错误 ERROR类型的日志信息 会自动输出到System.err
     */
    public static void error(String sLogfile, String sMessage)
    {
        try
        {
            // ERROR always echoes to System.err, whatever the debug mode.
            getLog(sLogfile).error(sMessage);
            System.err.println("ERROR : " + sMessage);
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }

    /**
     * 输出错误 ERROR类型的日志信息 会自动输出到System.err
     */
    public static void error(String sLogfile, String sMessage, Throwable e)
    {
    	error(sLogfile,sMessage+"\n"+getExceptionStatck(e,true));
    }
    
    /**
     * 输出错误 ERROR类型的日志信息 会自动输出到System.err
     */
    public static void error(String sLogfile, Throwable e)
    {
    	error(sLogfile,getExceptionStatck(e,true));
    }

    /**
     * Strings are tried as long first and then as double, Number instances are accepted, and
     * everything else, null included, is rejected. For example, "42" passes as a long, and " 42"
     * fails parseLong but passes parseDouble, which trims whitespace. "NaN" and "Infinity" also
     * count as numeric.
     */
    public static boolean isNumeric(Object obj)
    {
        if(obj==null)
        {
            return false;
        }
        
        if(obj instanceof String)
        {
            String sObj=(String)obj;
            
            try
            {
                Long.parseLong(sObj);
                return true;
            }
            catch (Throwable e)
            {
                try
                {
                    Double.parseDouble(sObj);
                    return true;
                }
                catch (Throwable e2)
                {
                    return false;
                }
            }
        }
        else if(obj instanceof Number)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Serializes only initJdbcDriver, so concurrent callers load and instantiate driver classes
     * one at a time.
     */
    static ReentrantLock _lockJdbc = new ReentrantLock();
     
    /**
     * Database type codes. In this class only DB2 is tested, by DT_VARCHAR2, DT_DATETIME,
     * DT_NUMBER and FUN_TOCHAR; any other value takes the default branch.
     */
    public static final int Oracle       = 1;
    public static final int Sybase       = 2;
    public static final int Mysql        = 3;
    public static final int DB2          = 4;
    public static final int TeraData     = 5;
    public static final int KingBase     = 6;
    public static final int PostgresSQL  = 7;
    public static final int H2			 = 10;
    
    /**
     * 加载指定JDBC的驱动
     */
    public static Driver initJdbcDriver(String driverClass)
        throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        // The unlock in finally releases the lock even when forName or newInstance throws, and
        // those exceptions still reach the caller.
        _lockJdbc.lock();
        
        try
        {
            // newInstance needs an accessible no-argument constructor; the cast throws
            // ClassCastException if the loaded class is not a Driver.
            return (Driver) Class.forName(driverClass).newInstance();
        }
        finally
        {
            _lockJdbc.unlock();
        }
    }

    /**
     * @param driverClass :jdbc驱动
     */
    public static Connection connectDB(String driverClass, String urlDB, String userName, String passwd)
        throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        // Delegates with a timeout of 5; the other connectDB overload never reads that argument.
        return connectDB(driverClass, urlDB, userName, passwd,5);
    }

    /**
     * @param driverClass :jdbc驱动
     */
    @SuppressWarnings("deprecation")
	public static Connection connectDB(String driverClass, String urlDB, String userName, String passwd,Properties props)
            throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException
        {
    	    // A null driverClass skips loading and registration, so the URL has to be served by a
    	    // driver already registered with JDBCDriverManager.
    	    if(driverClass!=null)
    	    {
    	    	JDBCDriverManager.registerDriver(initJdbcDriver(driverClass));
    	    }
    	    
    		Properties prop = new Properties();
			// Properties rejects null values like any Hashtable, so a null userName throws
			// NullPointerException here. A null password is simply left out.
			prop.setProperty("user", userName);
			if (passwd != null)
			{
			    prop.setProperty("password", passwd);
			}
			
			// SetBigStringTryClob is added to every connection. The caller's props are merged
			// afterwards, so they override it and can also replace user or password. For example,
			// props holding user=x connects as x.
			prop.put("SetBigStringTryClob", "true");
			
			if(props!=null)prop.putAll(props);
			
		    return JDBCDriverManager.getConnection(urlDB, prop);
        }
    
    /**
     * @param driverClass :jdbc驱动
     * @param timeoutSecond: 未使用
     */
    public static Connection connectDB(String driverClass, String urlDB, String userName, String passwd,int timeoutSecond)
        throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException
    {
	    if(driverClass!=null)
	    {
	    	JDBCDriverManager.registerDriver(initJdbcDriver(driverClass));
	    }
	    
		Properties prop = new Properties();
		prop.setProperty("user", userName);
		if (passwd != null)
		{
		    prop.setProperty("password", passwd);
		}
		
		prop.put("SetBigStringTryClob", "true");
	    Connection con = JDBCDriverManager.getConnection(urlDB, prop);
	    
        return con;
    }

    public static void closeConnection(Connection conn) throws SQLException
    {
        if (conn != null) conn.close();
    }
    
    public static void closeResultset(ResultSet rs)throws SQLException
    {
        if(rs!=null)rs.close();
    }
    
    /**
     * Closes every result set and then the connection, and continues past each failure. Only the
     * last SQLException seen is rethrown, and earlier ones are dropped. A null array or null
     * entries are skipped.
     */
    public static void closeRsConn(Connection conn,ResultSet ...rss)throws SQLException
    {
        SQLException exp=null;
        
        if(rss!=null)
        {
            for(ResultSet rs:rss)
            {
                try
                {
                    if(rs!=null)rs.close();
                }
                catch(SQLException exp1)
                {
                    exp=exp1;
                }
            }
        }
        
        try
        {
            if (conn != null) conn.close();
        }
        catch(SQLException exp1)
        {
            exp=exp1;
        }
        
        if(exp!=null)throw exp;
    }

    public static Element xmlString2Element(String sXml) throws IOException, DocumentException
    {
        // The string is encoded as UTF-8 bytes so that XmlHandler can parse it from a stream. The
        // stream is closed in finally, whether parsing succeeds or not.
        ByteArrayInputStream in = new ByteArrayInputStream(sXml.getBytes("UTF-8"));

        try
        {
            return XmlHandler.getXmlRootFromFile(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Same body as xmlString2Element; both names give the same root element.
     */
    public static Element xmlString2Dom4j(String sXml) throws DocumentException, IOException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(sXml.getBytes("UTF-8"));

        try
        {
            return XmlHandler.getXmlRootFromFile(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * 将一个XML的dom4j对象 输出成为UTF-8编码的字符串 
     */
    public static String xmlDom4j2String(Element eleXml) throws IOException
    {
        // Goes through xmlElement2String, which calls back into the two-argument xmlDom4j2String.
        // Both method names therefore end in the same writer.
        return xmlElement2String(eleXml, "UTF-8");
    }

    public static String xmlDom4j2String(Element eleXml,String sXmlEncode) throws IOException
    {
        ByteArrayOutputStream byteRep = new ByteArrayOutputStream();

        try
        {
            // dom4j's OutputFormat(indent, newlines) pretty-prints the output with a tab for each
            // level and a line break after each element.
            OutputFormat fmt = new OutputFormat("\t", true);
            fmt.setEncoding(sXmlEncode);
            XMLWriter writer = new XMLWriter(byteRep, fmt);
            writer.write(eleXml);

            // The bytes are decoded with the same charset name the writer used, so the returned
            // text matches what was written.
            String sXML  = new String(byteRep.toByteArray(), sXmlEncode);
            
            return sXML;
        }
        finally
        {
            byteRep.close();
        }
    }
    
    /**
     * 产生一个dom4j的root节点对象
     */
    public static Element newDom4jRoot(String rootName)
    {
        // Creates a detached element with no owning Document; callers attach children to it or
        // serialize it directly.
        DocumentFactory doc = DocumentFactory.getInstance();
        Element         rootEntry = doc.createElement(rootName);
        
        return rootEntry; 
    }

    /**
     * 将一个XML的dom4j对象 输出成为UTF-8编码的字符串 
     */
    public static String xmlElement2String(Element eleXml) throws IOException
    {
        return xmlElement2String(eleXml, "UTF-8");
    }

    /**
     * 将一个XML的dom4j对象 输出成为指定编码的字符串 
     */
    public static String xmlElement2String(Element eleXml,String sXmlEncode) throws IOException
    {
    	return xmlDom4j2String(eleXml, sXmlEncode);
    }
    
    /**
     * 带参数的Runnable
     */
    public static abstract class USRunnable implements Runnable
    {
        /**
         * Keeps the varargs array reference exactly as passed; a null array makes every getParam
         * call return null.
         */
        Object _params[]=null;
        
        public USRunnable(Object ... params)
        {
            _params=params;    
        }
        
        public Object[] getParams()
        {
            return  _params;
        }
        
        public Object getParam(int index)
        {
            // An index at or beyond the length returns null. A negative index still passes the
            // length test, since length >= index+1 holds, and then throws
            // ArrayIndexOutOfBoundsException.
            if(_params!=null&&_params.length>=index+1)
            {
                return _params[index];
            }
            
            return null;
        }
        
        public int getInt(int index)
        {
            // These getters cast and unbox the stored value. A missing parameter becomes null and
            // throws NullPointerException on unboxing, and a different boxed type throws
            // ClassCastException. For example, an Integer read with getLong throws.
            return (Integer)getParam(index);
        }
        
        public long getLong(int index)
        {
            return (Long)getParam(index);
        }
        
        public float getFloat(int index)
        {
            return (Float)getParam(index);
        }

        public double getDouble(int index)
        {
            return (Double)getParam(index);
        }
        
        public boolean getBoolean(int index)
        {
            return (Boolean)getParam(index);
        }

        public String getString(int index)
        {
            return (String)getParam(index);
        }
    }

    /**
     * DB2 gets its own type name, and every other code, including unknown numbers, gets the
     * Oracle-style default. DT_DATETIME, DT_NUMBER and FUN_TOCHAR follow the same rule.
     */
    public static String DT_VARCHAR2(int iDBType)
    {
        switch(iDBType)
        {
        case ToolUtilities.DB2:
            return "VARCHAR";
        default:
            return "VARCHAR2";
        }
    }
    
    public static String DT_DATETIME(int iDBType)
    {
        switch(iDBType)
        {
        case ToolUtilities.DB2:
            return "TIMESTAMP";
        default:
            return "DATE";
        }
    }

    public static String DT_NUMBER(int iDBType)
    {
        switch(iDBType)
        {
        case ToolUtilities.DB2:
            return "DECIMAL";
        default:
            return "NUMBER";
        }
    }
    
    /**
     * 隐藏Jtable的指定列
     * @param jTbl
     * @param columnIndex
     */
    public static void hideTableColumn(JTable jTbl,int columnIndex)
    {
        // The minimum is set to zero first, so that the zero maximum is not raised back up to a
        // larger minimum. The column stays in the model and is only squeezed to zero width.
        TableColumn tc=jTbl.getColumnModel().getColumn(columnIndex);
        
        tc.setMinWidth(0);
        tc.setMaxWidth(0);           
        tc.setWidth(0);      
        tc.setPreferredWidth(0);
    }
    
    public static String FUN_TOCHAR(int iDBType)
    {
        switch(iDBType)
        {
        case ToolUtilities.DB2:
            return "CHAR";
        default:
            return "TO_CHAR";
        }
    }
    
    /**
     * Thread that makes one callFunction call. It stores either the return value or the unwrapped
     * failure through setResult, and then runs the optional callback.
     */
    public static class AnsyncCallThread extends Thread
    {
    	Object _obj=null;
    	String _funcName=null;
    	Object[] _params=null;
    	Object _returnResult=null;
    	Exception _invokeExp=null;
    	AsynCallbackHandler _endCallback=null;
    	
    	AnsyncCallThread(Object obj, String sFunName, Object... params)
    	{
    		this(obj,(AsynCallbackHandler)null,sFunName,params);
    	}
    	
    	AnsyncCallThread(Object obj, AsynCallbackHandler endCallback, String sFunName, Object... params)
    	{
    		super("Asynch Call Func : "+sFunName);
    		
    		_obj=obj;
    		_funcName=sFunName;
    		_params=params;
    		// This exception is created on the caller's thread, so its stack trace records where
    		// the asynchronous call was started. run later passes it to combineTwoExcption
    		// together with the actual failure.
    		_invokeExp=new Exception("Asynchronize invoke exception");
    		
    		_endCallback=endCallback;
    	}
    	
    	public void run()
    	{
    		try
    		{
    			setResult(callFunction(_obj,_funcName, _params));
    		}
    		catch (Throwable e)
			{
    		    // 提取原始异常, 不管这个异常类型是不是 UndeclaredThrowableException 或者 InvocationTargetException
    		    
    			Throwable exp =e;
    			// Only one level is unwrapped. For example, an InvocationTargetException around an
    			// IllegalStateException is stored as the IllegalStateException, and any deeper
    			// causes stay attached to it.
    			Throwable cause=exp.getCause();
    			if(cause!=null)exp=cause;
    			
				combineTwoExcption(exp,_invokeExp);
				
				if(isDebug()) exp.printStackTrace();
				
				// A failure is stored in the same slot as a normal result. A called method that
				// returns a Throwable normally is therefore also reported by isResultException.
				setResult(exp);
			}
    		finally
    		{
        		// The callback runs on this worker thread after the result is set, on both success
        		// and failure. If the callback throws, that exception leaves run and ends the
        		// thread.
        		if(_endCallback!=null)
        		{
        			_endCallback.afterFinished(this);
        		}
    		}
    	}
    	
    	/**
    	 * Set together with the result under the object lock. The volatile field also lets other
    	 * threads see it without holding the lock.
    	 */
    	volatile boolean _isEnd=false;
    	
    	protected synchronized void setResult(Object res)
    	{
    		_returnResult=res;
    		_isEnd=true;
    	}
    	
    	public synchronized Object getResult()
    	{
    		return _returnResult;
    	}
    	
    	public synchronized boolean isResultException()
    	{
    		// A null result counts as no exception, so a void method that succeeded returns false
    		// here.
    		return(_isEnd&&getResult()!=null&&getResult()instanceof Throwable);
    	}
    	
    	/**
    	 * return the root cause of the exception
    	 */
    	public synchronized Throwable getException()
    	{
    		if(isResultException())
    		{
    			return (Throwable) getResult();
    		}
    		
    		return null;
    	}
    }

	/**
	 * 异步调用某个函数, 线程的优先级由用户指定
	 * 
	 * @param threadPriority
	 * @param obj
	 * @param sFunName
	 * @param params
	 * @return
	 */
	public static AnsyncCallThread asynCallFunction_WithPriority(int threadPriority, Object obj, String sFunName, Object... params)
	{
		// The priority is set before start. An out-of-range priority makes setPriority throw
		// IllegalArgumentException, which is rethrown wrapped in a RuntimeException.
		try
		{
			AnsyncCallThread asynCaller = new AnsyncCallThread(obj, sFunName, params);

			asynCaller.setPriority(threadPriority);
			asynCaller.start();

			return asynCaller;
		}
		catch (Throwable err)
		{
			throw new RuntimeException(err);
		}
	}
    
    /**
     * 异步调用某个函数, 等待返回结果
     * 
     * @param timeout
     * @param obj
     * @param sFunName
     * @param params
     * @return
     * @throws TimeoutException
     * @throws Exception
     */
    public static Object asynCallFunctionAndWait(final long timeout,Object obj,String sFunName,Object...params)throws TimeoutException,Exception
    {
    	// Polls every 100 ms, measuring from before the thread starts. For example, with a 250 ms
    	// timeout the checks fall at about 0, 100, 200 and 300 ms, and the timeout is raised at
    	// the fourth check. The thread is then given to killThread with 2000 ms before
    	// TimeoutException is thrown.
    	long start=System.currentTimeMillis();
    	
		AnsyncCallThread thrd 	= asynCallFunction(obj, sFunName, params);
        while(thrd.isAlive())
        {
            if(System.currentTimeMillis()-start>timeout)
            {
                killThread(thrd,2000L);
                throw new TimeoutException("Timed out to inspect value");
            }
            
            sleep(100L);
        }
        
        // The result is read only after the thread has ended, so it is final. A stored failure is
        // rethrown through throwException instead of being returned.
        if(thrd.isResultException())
        {
        	throwException(thrd.getException());
        }
        
        return thrd.getResult();
    }
    
    /**
     * Asynchronize invoke
     * 
     * @param obj
     * @param sFunName
     * @param params
     * @return
     */
    public static AnsyncCallThread asynCallFunction(Object obj,String sFunName,Object... params)
    {
    	return asynCallFunction(obj, (AsynCallbackHandler)null, sFunName, params);
    }
    
    /**
     * Asynchronize invoke
     * 
     * @param obj
     * @param sFunName
     * @param params
     * @return
     */
    public static AnsyncCallThread asynCallFunction(Object obj,AsynCallbackHandler endCallback,String sFunName,Object... params)
    {
        try
        {
            AnsyncCallThread asynCaller=new AnsyncCallThread(obj,endCallback,sFunName,params);
            asynCaller.start();

            return asynCaller;
        }
        catch (Throwable err)
        {
            throw new RuntimeException(err);
        }        
    }
    
	/**
	 * Passes the class object itself as the target, so the lookup finds the static
	 * _doAsynCallFunctionLater on ToolUtilities. The sleep therefore happens on the new thread,
	 * not the caller's, and the caller's params array becomes that method's trailing varargs.
	 */
	public static AnsyncCallThread asynCallFunctionAfterSleep(long sleepTime, Object obj, String sFuncName, Object... params)
	{
		return asynCallFunction(ToolUtilities.class, "_doAsynCallFunctionLater", sleepTime, obj, sFuncName, params);
	}
    
    /**
     * The statement and result set are released in finally through dbutil.release; the connection
     * stays open for the caller.
     */
    public static String printTable(Connection conn,String sql,int maxRow)throws Exception
    {
        Statement st=null;
        ResultSet rs=null;
        
        try
        {
            st=conn.createStatement();
            rs=st.executeQuery(sql);
            
            return printRS(rs,maxRow);
        }
        finally
        {
            dbutil.release(rs,st);    
        }
    }
    
    public static String printRS(ResultSet rs,int maxRow)throws Exception
    {
        String s="";
        
        ResultSetMetaData meta=rs.getMetaData();
        
        int iColumns=meta.getColumnCount();
        
        // output header
        for(int i=1;i<=iColumns;i++)
        {
            // Header cells have the form "NAME(i), ", using the 1-based JDBC column index.
            s+=meta.getColumnName(i)+"("+i+"), ";
        }
        
        s+="\n---------------------------------------------------------------------------------------------------------";
        
        int iRow=0;
        
        // rs.next() runs before the row count is tested, and iRow is post-incremented. With maxRow
        // 2, rows 0 and 1 are printed; the third next() then advances the cursor, 2<2 fails, and
        // that row is not printed. A maxRow of 0 prints no rows.
        while(rs.next()&&(iRow++<maxRow))
        {
            String sRow="";
            
            for(int i=1;i<=iColumns;i++)
            {
                // A null cell prints as an empty string. Longer cells keep their first 30
                // characters followed by " ... ".
                String cell=getString(rs.getObject(i),"");
                
                if(cell.length()>30)
                {
                    cell=cell.substring(0, 30)+" ... ";
                }
                
                sRow+=cell+", ";
            }
            
            s+="\n"+sRow;
        }
        
        return s;
    }
    /**
     * 对字符串进行gzip压缩并Base64编码 
     * @param primStr 需要被压缩的字符串。
     * @return 压缩后的字符。
     */
    public static String gzip(String primStr)
    {
        // Null or empty input is returned unchanged. getBytes() uses the platform default charset,
        // and gunzip decodes with the default charset as well, so a round trip expects the same
        // default on both sides.
        if (primStr == null || primStr.length() == 0)
        {
            return primStr;
        }
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream  gzip = null;
        try
        {
            gzip = new GZIPOutputStream(out);
            gzip.write(primStr.getBytes());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(gzip!=null)
            {   
                try
                {
                    // Closing the gzip stream writes the trailer into out. That is why toByteArray
                    // and the Base64 step come after this finally block: earlier, the compressed
                    // data would be incomplete.
                    gzip.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        // The MIME encoder breaks lines every 76 characters. The MIME decoder in gunzip skips
        // those line breaks.
        return java.util.Base64.getMimeEncoder().encodeToString(out.toByteArray());
    }

    /**
     * 解压经过gzip压缩并Base64编码的字符串
     * @param compressedStr 需要被解压缩的字符串，该字符串密文必须是经过gzip压缩并Base64编码
     * @return 明文字符串。
     */
    public static String gunzip(String compressedStr)
    {
        // Invalid gzip data raises an IOException, which is printed, and the method then returns
        // null. For example, gzip("") returns "", but gunzip("") decodes to zero bytes, hits end
        // of stream while reading the header, and returns null.
        if (compressedStr == null)
        {
            return null;
        }
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream     in = null;
        GZIPInputStream      ginzip = null;
        byte[] compressed = null;
        String decompressed = null;
        try
        {
            compressed = java.util.Base64.getMimeDecoder().decode(compressedStr);
            in = new ByteArrayInputStream(compressed);
            ginzip = new GZIPInputStream(in);
    
            byte[] buffer = new byte[1024];
            int offset = -1;
            // Each read fills up to 1024 bytes, and only the count actually read is copied, so the
            // final partial chunk is not padded.
            while((offset = ginzip.read(buffer)) != -1)
            {
                out.write(buffer, 0, offset);
            }
            decompressed = out.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (ginzip != null)
            {
                try
                {
                    ginzip.close();
                }
                catch (IOException e)
                {
                }
            }
            
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
            
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        
        return decompressed;
    }
    
    /**
     * Calls testParseBoolean with null, empty, single-letter prefixes, full words and words with
     * extra characters, each with both default values.
     */
    public static void main2(String[] args) 
    {
        testParseBoolean(null, true);
        testParseBoolean(null, false);
        
        testParseBoolean("", true);
        testParseBoolean("", false);
        
        // 前缀匹配
        testParseBoolean("n", true);
        testParseBoolean("na", true);
        testParseBoolean("y", true);
        testParseBoolean("ya", true);
        
        testParseBoolean("n", false);
        testParseBoolean("na", false);
        testParseBoolean("y", false);
        testParseBoolean("ya", false);

        // 全称没有大小写匹配检验
        testParseBoolean("no", true);
        testParseBoolean("noa", true);
        testParseBoolean("yes", true);
        testParseBoolean("yesa", true);

        testParseBoolean("no", false);
        testParseBoolean("noa", false);
        testParseBoolean("yes", false);
        testParseBoolean("yesa", false);
    }
    
	/**
	 * 关闭连接
	 * 
	 * @param conn
	 */
	public static void close(Connection conn)
	{
		// These close overloads accept null and swallow the close exception. closeConnection and
		// closeResultset above rethrow it instead.
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (SQLException e)
			{
			}
		}
	}
	
	/**
	 * 关闭结果集
	 * 
	 * @param rs
	 */
	public static void close(ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (SQLException e)
			{
			}
		}
	}

	/**
	 * 关闭语句
	 * 
	 * @param stmt
	 */
	public static void close(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (SQLException e)
			{
			}
		}
	}

	/**
	 * 关闭输入流
	 * 
	 * @param conn
	 */
	public static void close(InputStream conn)
	{
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * 关闭输出流
	 * 
	 * @param conn
	 */
	public static void close(OutputStream conn)
	{
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * 清理, 用于帮助gc
	 * 
	 * @param objs
	 */
	public static void clear(Object ...objs)
	{
		// Only Collection arguments are changed: they are emptied in place. Other objects are left
		// as they are.
		if(objs==null)return;
		
		for(Object obj:objs)
		{
			if(obj!=null)
			{
				if(obj instanceof Collection)
				{
					((Collection)obj).clear();
				}
				
				obj=null;
			}
		}
	}
	
	  /**
	   * A directory expands to its children, and subdirectories recurse, so only regular files
	   * become entries and an empty directory adds nothing. Each entry is named by the file's
	   * absolute path, so the archive stores full paths.
	   */
	  private  static void zip(FileOutputStream dest, ZipOutputStream out,File f) throws IOException
	  {
		    BufferedInputStream origin = null;    
		    byte                data[] = new byte[BUFFER];
		    
		    // 如果是目录
		    File files[]=null;
		    if(f.isDirectory())
		    {
		    	files=f.listFiles();
		    }
		    else
		    {
		    	files=new File[]{f};
		    }
		    
		    for(File subf:files)
		    {
		    	if(subf.isDirectory())
		    	{
		    		zip(dest, out, subf);
		    	}
		    	else
		    	{
		          System.out.println("Adding: " + subf.getAbsolutePath());
		          // The file stream is closed in finally, so a failed read or write still releases
		          // the file handle.
		          FileInputStream fi = new FileInputStream(subf);
		          try
		          {
		          origin = new BufferedInputStream(fi, ToolUtilities.BUFFER);
		
		          ZipEntry entry = new ZipEntry(subf.getAbsolutePath());
		          out.putNextEntry(entry);
		          
		          int count;
		          
		          // Copies up to BUFFER bytes at a time, writing only the count actually read.
		          while ((count = origin.read(data, 0, ToolUtilities.BUFFER)) != -1)
		          {
		              out.write(data, 0, count);
		          }
		          
		          origin.close();
		          }
		          finally
		          {
		              fi.close();
		          }
		    	}
		    }
	  }

	  
	  
	  /** 
	   * zip压缩文件或目录 
	   *  
	   * @param sourceFile 
	   *            需要压缩的文件或目录 
	   *  
	   * @param targetFile 
	   *            压缩成的文件目标,命名带有.zip后缀 
	   * @throws IOException 
	   *  
	   */  
	public static void zipFile(File sourceFile, File targetFile) throws IOException
	{
		// The zip stream is closed first, which writes the central directory and flushes the
		// buffer into dest. The inner finally closes dest even if that close throws.
		FileOutputStream dest = new FileOutputStream(targetFile);
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
		try
		{
			zip(dest, out, sourceFile);
		}
		finally
		{
			try
			{
				out.close();
			}
			finally
			{
				dest.close();
			}
		}
	}

	/**
	 * 压缩字节流 
	 */
	protected static byte[] zipBytes(byte[] orgByte) throws IOException
	{
		// Writes the bytes as "TextFile" inside a temporary directory, has ZipUtils pack that
		// directory into a second temporary file, and reads the archive back. Both temporaries are
		// removed in finally, and a failed removal is only printed.
		String sTmpPathSrc=randomFileName();
		String sTmpFileDst=randomFileName();
		
		saveFile(sTmpPathSrc+"/TextFile", orgByte, false);
		try
		{
			ZipUtils.zip(sTmpPathSrc, sTmpFileDst, "UTF-8");
			return readFile(sTmpFileDst);
		}
		finally
		{
			try
			{
				deleteFileFolder(new File(sTmpPathSrc));
			}
			catch (Throwable err)
			{
				err.printStackTrace();
			}
			
			try
			{
				deleteFileFolder(new File(sTmpFileDst));
			}
			catch (Throwable err)
			{
				err.printStackTrace();
			}
		}
	}
	
	/**
	 * 解压字节流 
	 */
	protected static byte[] unzipByte(byte[] zipBytes) throws Exception
	{
		// Extracts into a folder named after the temporary file. Only the first entry of listFiles
		// is read back, and File does not define that order. An archive that extracts nothing
		// leaves the array empty, and the indexing throws.
		String sTmpFileSrc=randomFileName();
		String dstFolder="UNZIP_"+sTmpFileSrc+"/";
		
		saveFile(sTmpFileSrc, zipBytes, false);
		
		try
		{
			createFolder(dstFolder);
			ZipUtils.unzip(sTmpFileSrc,dstFolder);
			
			File subFiles[]=new File(dstFolder).listFiles();
			
			return readFile(subFiles[0].getAbsolutePath());
		}
		finally
		{
			try
			{
				deleteFileFolder(new File(sTmpFileSrc));
			}
			catch (Throwable err)
			{
				err.printStackTrace();
			}
			
			try
			{
				deleteFileFolder(new File(dstFolder));
			}
			catch (Throwable err)
			{
				err.printStackTrace();
			}
		}
	}
	
	public static Object callFieldFunction(Object rootObj,String field,String sFunName,Object...params)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, ClassNotFoundException
    {
	    // Reads the field with getFieldValue and calls the method on that value, so the field's
	    // runtime class decides which method is found.
	    return callFunction(getFieldValue(rootObj,field),sFunName,params);
    }
	
	/**
	 * 调用对象函数/类方法，自动判断最优调用，如果函数有可变参数的情况，先考虑精确匹配，再考虑表达式匹配
	 */
	public static Object callFunction(Object obj, String sFunName, Object... params) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, ClassNotFoundException
	{
		// A null argument array is treated as an empty one, so a no-argument call is looked up.
		if (params == null)
		{
			params = new Object[] {};
		}

		ValuePair<Method, Object[]> caller = getBestMethod(obj, sFunName, params);

		if (caller == null)
		{
			throw new NoSuchMethodException(obj == null ? "NULL" : (obj.getClass().getName() + "::" + sFunName + "( " + logString(params, false) + " )"));
		}

		if (caller.left.isAccessible() == false)
		{
			caller.left.setAccessible(true);
		}
		
		if (caller.left.isAccessible() == false)
		{
			caller.left.setAccessible(true);
		}

		try
		{
			// caller.right holds either the original arguments or the repacked array with the
			// varargs built. When obj is a Class, static methods ignore the receiver.
			return caller.left.invoke(obj, caller.right);
		}
		catch (IllegalArgumentException errArgs)
		{
			// An IllegalArgumentException from invoke is rethrown with the chosen method and the
			// logged arguments, keeping the original as its cause.
			throw new IllegalArgumentException("Unmatched arguments with function : " + caller.left + ", Arguments=" + logString(params, 20, false), errArgs);
		}
	}

	/**
	 * The strict pass runs first, so an exact or boxing-only match wins before the loose pass can
	 * allow widening. For example, m(Long) with an Integer argument is found only in the loose
	 * pass.
	 */
	public static ValuePair<Method, Object[]> getBestMethod(Object obj, String sFunName, Object... params) throws ClassNotFoundException
	{
		// 优先使用强类型检测
		ValuePair<Method, Object[]> caller = getBestMethod(true, obj, sFunName, params);

		/**
		 * 特殊处理 null 参数的情况 
		 */
		if (caller == null && params == null)
		{
			// Covers a bare null passed as the whole array by retrying it as one null argument.
			caller = getBestMethod(true, obj, sFunName, new Object[] { null });
		}

		// 上面方法找不到，再使用不太严格的方法查找，用以供虚拟机自动转型
		if (caller == null)
		{
			caller = getBestMethod(false, obj, sFunName, params);
		}

		return caller;
	}

	/**
	 * 获取最佳方法
	 * 
	 * @param isStrongType 严格类型检查
	 * @param obj
	 * @param sFunName
	 * @param params
	 * @return
	 * @throws ClassNotFoundException
	 */
	public static ValuePair<Method, Object[]> getBestMethod(boolean isStrongType, Object obj, String sFunName, Object... params) throws ClassNotFoundException
	{
		// A null target or an empty name throws a RuntimeException whose message comes from
		// SrvRes.
		if (obj == null)
		{
			throw new RuntimeException(SrvRes.getString("Can not call NULL object's function"));
		}
		else if (isStringEmpty(sFunName))
		{
			throw new RuntimeException(SrvRes.getString("Function name should not be empty"));
		}

		// 构建参数类型定义 
		Class[] classes = null;
		// A null argument is typed as Object, so the exact lookups below only succeed for a
		// parameter declared as Object in that position.
		if (params != null && params.length > 0)
		{
			classes = new Class[params.length];
			for (int i = 0; i < params.length; i++)
			{
				if (params[i] == null)
				{
					classes[i] = Object.class;
				}
				else
				{
					classes[i] = params[i].getClass();
				}
			}
		}
		else
		{
			classes = new Class[] {};
		}

		Method method = null;

		/**
		 * 首先准确获取，避免歧义
		 */
		if (isStrongType)
		{
			// The commons-beanutils lookup finds a public accessible method whose parameters are
			// assignment-compatible, with boxing allowed. Any error it raises is printed, and the
			// search continues.
			try
			{
				if (obj instanceof Class)
				{
					method = MethodUtils.getMatchingAccessibleMethod((Class) obj, sFunName, classes);
				}
				else
				{
					method = MethodUtils.getMatchingAccessibleMethod(obj.getClass(), sFunName, classes);
				}

				if (method != null) return new ValuePair<Method, Object[]>(method, params);
			}
			catch (Throwable err)
			{
				err.printStackTrace();
			}
		}

		/**
		 * 优先找固定参数的方法
		 */
		try
		{
			// A Class target uses getMethod, which sees public methods, inherited ones included.
			// An instance uses getDeclaredMethod, which sees methods of any visibility declared on
			// that exact class. Both need exact parameter classes; for example, an Integer
			// argument finds m(Integer) but not m(int) or m(Number).
			if (obj instanceof Class)
			{
				method = ((Class) obj).getMethod(sFunName, classes);
			}
			else
			{
				method = obj.getClass().getDeclaredMethod(sFunName, classes);
			}

			return new ValuePair<Method, Object[]>(method, params);
		}
		/**
		 * 精确查找失败时会抛出NoSuchMethodException 
		 */
		catch (java.lang.NoSuchMethodException noMethod)
		{
		}

		// 方法找不到的时候，采用方法遍历
		List<Method> methods = null;
		// The scan differs by target: a Class scans only its own declared methods, while an
		// instance scans whatever getAllMethods returns for its class.
		if (obj instanceof Class)
		{
			methods = array2List(((Class) obj).getDeclaredMethods());
		}
		else
		{
			methods = getAllMethods(obj.getClass());
		}

		// 找不到匹配函数则返回错误
		if (isObjectEmpty(methods))
		{
			return null;
		}

		/**
		 * 可变参数位置为空时匹配到的备选方法
		 */
		ValuePair<Method, Object[]> backupEmptyVarMethod = null;

		// Candidates are taken in array order, which the reflection API does not fix, and the
		// first fixed or varargs match that collects at least one variable argument is returned.
		for (Method methodOne : methods)
		{
			if (methodOne.getName().equals(sFunName) == false) continue;

			/**
			 * 找到可能的类，考虑一下特殊条件的变种，比如参数是带省略号的不定参数
			 */
			Class[] paramTypes = methodOne.getParameterTypes();

			// 如果固定参数匹配，直接返回
			if (isMethodFixedParamMatch(isStrongType, params, classes, paramTypes))
			{
				return new ValuePair<Method, Object[]>(methodOne, params);
			}

			if (isObjectEmpty(paramTypes)) continue;

			// ================================= 尝试解析可变形参的方法 =================================

			// 如果最内一层为数组，则说明是不定长参数
			boolean isLastVarParam = paramTypes[paramTypes.length - 1].isArray();
			// Only methods whose last parameter is an array are tried, and the call must supply at
			// least every fixed argument. For example, f(String, int...) accepts a single
			// argument, since 1 >= 2-1.
			if (isLastVarParam == false || getObjectSize(params) < getObjectSize(paramTypes) - 1) continue;

			boolean isParamMatched = true;

			// The element class is the array's component type. For example String[] gives
			// String, String[][] gives String[] and int[] gives int.
			Class arrayClass = paramTypes[paramTypes.length - 1].getComponentType();

			// One slot per declared parameter. Fixed arguments are copied in position, and the
			// last slot receives the built varargs array.
			Object[] newParams = new Object[paramTypes.length];
			List<Object> varParams = new ArrayList<Object>();

			// The index moves only on a match, and the first mismatch breaks out of the loop, so
			// every argument has to fit for the candidate to count.
			for (int i = 0; i < params.length;)
			{
				if (i < paramTypes.length - 1) // 前面的都是固定参数，要求每项都匹配
				{
					if (isParamMatched && isClassCompatible(paramTypes[i], params[i], isStrongType))
					{
						newParams[i] = params[i];
							i++;
					}
					else
					{
						isParamMatched = false;
					}
				}
				else // 剩下的是可变参数，要求兼容数组成员
				{
					if (isParamMatched && isClassCompatible(arrayClass, params[i], isStrongType))
					{
						varParams.add(params[i]);
						i++;
					}
					else
					{
						isParamMatched = false;
					}
				}

				if (isParamMatched) continue;
				else break;
			}

			if (isParamMatched == false)
			{
				continue;
			}
			else
			{
				// If no variable arguments were collected, the last slot stays null. For example,
				// f(String, String...) called with ("a") is invoked with ["a", null], not with an
				// empty array.
				if (false == isObjectEmpty(varParams))
				{
					// Array.set unboxes into a primitive component type, so int... called with
					// Integer 1, 2 receives the int[] {1, 2}.
					Object varParamArray = Array.newInstance(arrayClass, varParams.size());

					for (int j = 0; j < varParams.size(); j++)
					{
						Array.set(varParamArray, j, varParams.get(j));
					}

					newParams[newParams.length - 1] = varParamArray;
				}

				ValuePair<Method, Object[]> matchedPair = new ValuePair<Method, Object[]>(methodOne, newParams);

				// 如果不定长参数位置为空，可能matched函数不是预期函数，先记录下来
				if (isLastVarParam)
				{
					if (isObjectEmpty(varParams))
					{
						// This candidate is kept as a fallback while the scan continues. A later
						// candidate of the same kind replaces it, so the last one seen is used.
						backupEmptyVarMethod = matchedPair;
						// 这里不返回，使得能遍历所有函数
					}
					else
					{
						// 找到最佳匹配，立刻返回
						return matchedPair;
					}
				}
				else
				{
					// 找到最佳匹配，立刻返回
					return matchedPair;
				}
			}
		}

		// 上面没找到最合适的函数，找到备选的情况下，则采用合适的
		if (backupEmptyVarMethod != null)
		{
			return backupEmptyVarMethod;
		}

		// 最后还是没有找到最合适的, 无法调用
		return null;
	}

	/**
	 * Same two-pass order as getBestMethod, strict before loose, but it works on parameter classes
	 * instead of argument values.
	 */
	public static ValuePair<Method, Class[]> getBestMethod_ByClass(Object obj, String sFunName, Class... params) throws ClassNotFoundException
	{
		// 优先使用强类型检测
		ValuePair<Method, Class[]> caller = getBestMethod_ByClass(true, obj, sFunName, params);

		// 上面方法找不到，再使用不太严格的方法查找，用以供虚拟机自动转型
		if (caller == null)
		{
			caller = getBestMethod_ByClass(false, obj, sFunName, params);
		}

		return caller;
	}

	/**
	 * 获取最佳方法
	 * 
	 * @param isStrongType 严格类型检查
	 * @param obj
	 * @param sFunName
	 * @param paramClass
	 * @return
	 * @throws ClassNotFoundException
	 */
	public static ValuePair<Method, Class[]> getBestMethod_ByClass(boolean isStrongType, Object obj, String sFunName, Class... paramClass) throws ClassNotFoundException
	{
		if (obj == null)
		{
			throw new RuntimeException(SrvRes.getString("Can not call NULL object's function"));
		}
		else if (isStringEmpty(sFunName))
		{
			throw new RuntimeException(SrvRes.getString("Function name should not be empty"));
		}

		// A null or empty class array is normalized, so the exact lookup searches for a
		// no-argument method.
		if (paramClass == null || paramClass.length <= 0)
		{
			paramClass = new Class[] {};
		}

		Method method = null;

		// 优先找固定参数的方法
		try
		{
			if (obj instanceof Class)
			{
				method = ((Class) obj).getMethod(sFunName, paramClass);
			}
			else
			{
				method = obj.getClass().getDeclaredMethod(sFunName, paramClass);
			}

			return new ValuePair<Method, Class[]>(method, paramClass);
		}
		// 找不到方法时，采用方法遍历
		catch (java.lang.NoSuchMethodException noMethod)
		{
			Method[] methods = null;
			if (obj instanceof Class)
			{
				methods = ((Class) obj).getDeclaredMethods();
			}
			else
			{
				// Unlike getBestMethod, an instance target here scans getMethods, which lists only
				// public methods, inherited ones included.
				methods = obj.getClass().getMethods();
			}

			// 找不到匹配函数则返回错误
			if (isObjectEmpty(methods))
			{
				return null;
			}

			for (Method methodOne : methods)
			{
				if (methodOne.getName().equals(sFunName) == false) continue;

				// 找到可能的类，考虑一下特殊条件的变种，比如参数是带省略号的不定参数
				Class[] paramTypes = methodOne.getParameterTypes();

				// 如果固定参数匹配，直接返回
				if (isMethodFixedParamMatch(isStrongType, paramClass, paramTypes))
				{
					return new ValuePair<Method, Class[]>(methodOne, paramClass);
				}

				if (isObjectEmpty(paramTypes)) continue;

				// 如果最内一层为数组，则说明是不定长参数
				if (paramTypes[paramTypes.length - 1].isArray() == false || getObjectSize(paramClass) < getObjectSize(paramTypes)) continue;

				boolean isParamMatched = true;

				// The element class is the array's component type, as in getBestMethod.
				Class arrayClass = paramTypes[paramTypes.length - 1].getComponentType();

				Class[] newParams = new Class[paramTypes.length];
				List<Class> varParams = new ArrayList<Class>();

				for (int i = 0; i < paramClass.length;)
				{
					if (i < paramTypes.length - 1) // 前面的都是固定参数，要求每项都匹配
					{
						if (isParamMatched && isClassCompatible(paramTypes[i], paramClass[i], isStrongType))
						{
							newParams[i] = paramClass[i];
							i++;
						}
						else
						{
							isParamMatched = false;
						}
					}
					else // 剩下的是可变参数，要求兼容数组成员
					{
						if (isParamMatched && isClassCompatible(arrayClass, paramClass[i], isStrongType))
						{
							varParams.add(paramClass[i]);
							i++;
						}
						else
						{
							isParamMatched = false;
						}
					}

					if (isParamMatched)
					{
						continue;
					}
					else
					{
						break;
					}
				}

				// 表达式匹配
				if (isParamMatched == false) continue;

				if (false == isObjectEmpty(varParams))
				{
					// When variable classes were collected, the returned array holds Array.class
					// in the last slot, and the collected element classes are not kept.
					newParams[newParams.length - 1] = Array.class;
				}

				return new ValuePair<Method, Class[]>(methodOne, newParams);
			}

			return null;
		}
	}

	/**
	 * A null value fits any reference parameter but no primitive one. Otherwise, when either side
	 * is primitive, the wrapper names are compared. Strict mode needs them to be equal. Loose mode
	 * also lets Long take Integer or Short, and Double take Float, Integer or Short. For example,
	 * a long parameter with Integer 5 fails in strict mode and passes in loose mode, while an int
	 * parameter with a Long fails in both.
	 */
	public static boolean isClassCompatible(Class clz1, Object object, boolean isStrongType) throws ClassNotFoundException
	{
		if (object == null)
		{
			if (clz1.isPrimitive())
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			Class clz2=object.getClass();

			if (clz1.isPrimitive() || clz2.isPrimitive())
			{
				String cmpName1 = getCompatibleClassName(clz1);
				String cmpName2 = getCompatibleClassName(clz2);
				
				if(isStringEqual(cmpName1, cmpName2)==false)
				{
					if(isStrongType)
					{
						return false;
					}

					// The names come from getCompatibleClass, so they are java.lang wrapper or
					// class names that forName can resolve.
					Class cmpClz1=Class.forName(cmpName1);
					Class cmpClz2=Class.forName(cmpName2);
					
					// 配宽不配窄
					// long=int, short
					if(cmpClz1.equals(Long.class)&&(cmpClz2.equals(Integer.class)||cmpClz2.equals(Short.class)))
					{
						return true;
					}
					
					// double=float, int, short
					if(cmpClz1.equals(Double.class)&&(cmpClz2.equals(Float.class)||cmpClz2.equals(Integer.class)||cmpClz2.equals(Short.class)))
					{
						return true;
					}
					
					return cmpClz1.isAssignableFrom(cmpClz2);
				}
				else
				{
					return true;
				}
			}
			else
			{
				// For two reference types this is an ordinary instance test, so subclasses and
				// implementations match.
				return clz1.isInstance(object);
			}
		}
	}

	/**
	 * Class-based variant with a narrower widening table: Long accepts only Integer, and Double
	 * accepts only Float. For example, a long parameter with Short.class fails here in loose mode,
	 * while the value-based variant accepts a Short.
	 */
	public static boolean isClassCompatible(Class clz1, Class clz2, boolean isStrongType) throws ClassNotFoundException
	{
		if (clz1.isPrimitive() || clz2.isPrimitive())
		{
			String cmpName1 = getCompatibleClassName(clz1);
			String cmpName2 = getCompatibleClassName(clz2);
			
			if(isStringEqual(cmpName1, cmpName2)==false)
			{
				if(isStrongType)
				{
					return false;
				}

				Class cmpClz1=Class.forName(cmpName1);
				Class cmpClz2=Class.forName(cmpName2);
				
				// 配宽不配窄
				// long=int
				if(cmpClz1.equals(Long.class)&&cmpClz2.equals(Integer.class))
				{
					return true;
				}
				
				// double=float
				if(cmpClz1.equals(Double.class)&&cmpClz2.equals(Float.class))
				{
					return true;
				}
				
				return cmpClz1.isAssignableFrom(cmpClz2);
			}
			else
			{
				return true;
			}
		}
		else
		{
			return clz1.isAssignableFrom(clz2);
		}
	}
	
	/**
	 * Walks only the superclass chain and never checks interfaces. For example, ArrayList against
	 * AbstractList is true, but ArrayList against List is false.
	 */
	public static boolean isSubClassofParentClass(Class childClass,Class parentClass)
	{
	    if(childClass.equals(parentClass))
	    {
	        return true;
	    }
	    
	    if(childClass.getSuperclass()!=null)
	    {
	        return isSubClassofParentClass(childClass.getSuperclass(),parentClass);
	    }
	    
	    return false;
	}

	public static String getCompatibleClassName(Class clz)
	{
		return getCompatibleClass(clz).getName();
	}

	/**
	 * Maps each of the eight primitives to its wrapper, matching by name. Reference types and
	 * void.class are returned unchanged.
	 */
	public static Class getCompatibleClass(Class clz)
	{
		if (clz.isPrimitive() == false) return clz;

		if (clz.getName().equals(Boolean.TYPE.getName())) return Boolean.class;
		if (clz.getName().equals(Character.TYPE.getName())) return Character.class;
		if (clz.getName().equals(Byte.TYPE.getName())) return Byte.class;
		if (clz.getName().equals(Short.TYPE.getName())) return Short.class;
		if (clz.getName().equals(Integer.TYPE.getName())) return Integer.class;
		if (clz.getName().equals(Long.TYPE.getName())) return Long.class;
		if (clz.getName().equals(Float.TYPE.getName())) return Float.class;
		if (clz.getName().equals(Double.TYPE.getName())) return Double.class;

		return clz;
	}

	/**
	 * The argument count must equal both the number of argument classes and the number of method
	 * parameters. An empty parameter list matches once the counts agree.
	 */
	public static boolean isMethodFixedParamMatch(boolean isStrongType, Object[] inputParams, Class[] inputParamClass, Class[] methodParams) throws ClassNotFoundException
	{
		// 参数数量不对
		if (getObjectSize(inputParams) != getObjectSize(inputParamClass)) return false;
		if (getObjectSize(inputParams) != getObjectSize(methodParams)) return false;

		if (isObjectEmpty(methodParams)) return true;

		// 参数数量一致的情况下,判断类型指否匹配
		for (int j = 0; j < methodParams.length; j++)
		{
			// A null argument skips the type test, which leaves it free to match any reference
			// parameter, but never a primitive one.
			if (inputParams[j] == null && methodParams[j].isPrimitive()) return false;
			if (inputParams[j] != null)
			{
				Class<?> type = methodParams[j];

				// 最直接的测试
				if (type.isInstance(inputParams[j]) || type.isPrimitive() )
				{
					if (isClassCompatible(type, inputParams[j], isStrongType))
					{
						continue;
					}
					else
					{
						if (isDebug()) System.err.println("Warning : error function location");
						return false;
					}
				}
				// 参数实例不匹配的情况，报错
				else
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * A pure positional check: the counts must agree, and each declared parameter must accept the
	 * class in the same position.
	 */
	public static boolean isMethodFixedParamMatch(boolean isStrongType, Class[] inputParamClass, Class[] methodParams) throws ClassNotFoundException
	{
		// 参数数量不对
		if (getObjectSize(inputParamClass) != getObjectSize(methodParams)) return false;
		if (isObjectEmpty(methodParams)) return true;

		// 参数数量一致的情况下,判断类型指否匹配
		for (int j = 0; j < methodParams.length; j++)
		{
			Class<?> type = methodParams[j];
			if (isClassCompatible(type, inputParamClass[j], isStrongType))
			{
				continue;
			}
			else
			{
				if (isDebug()) System.err.println("Warning : error function location");
				return false;
			}
		}

		return true;
	}

	/**
	 * 获取一个构造函数，类型必须指定 <br/> 如果没有找到构造函数，或者构造函数不是公有 <br/> 则抛出异常
	 * 
	 * @param clazz
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static Constructor getBestConstructor(Class clazz, Object... params) throws Exception
	{
		// With no arguments, only a public no-argument constructor is accepted, and getConstructor
		// throws NoSuchMethodException if there is none. Otherwise the first public constructor,
		// in reflection order, whose parameter count matches and whose non-null arguments all fit
		// in loose mode is returned.
		if (params == null || isObjectEmpty(params))
		{
			return clazz.getConstructor(new Class[] {});
		}
		else
		{
			Constructor cs[] = clazz.getConstructors();
			for (int i = 0; i < cs.length; i++)
			{
				Constructor cc = cs[i];

				Class<Object>[] tps = (Class<Object>[]) cc.getParameterTypes();

				if (getObjectSize(tps) == getObjectSize(params))
				{
					boolean isAllMatched = true;
					for (int j = 0; j < tps.length; j++)
					{
						Class<?> type = tps[j];
						Object param = params[j];

						// A null argument is not checked, so it counts as a match for any
						// parameter, primitive ones included.
						if (param != null)
						{
							if (type.isInstance(param) || type.isPrimitive() )
							{
								if (isClassCompatible(type, params[j], false))
								{
									continue;
								}
								else
								{
									isAllMatched = false;
									break;
								}
							}
							else
							{
								isAllMatched = false;
								break;
							}
						}
					}

					if (isAllMatched)
					{
						return cc;
					}
				}
			}

			throw new Exception("Constructor not found : " + clazz.getName() + ".(" + logString(params, false) + ")");
		}
	}
	
	/**
	 * Public and static so that the reflective lookup on ToolUtilities.class can find it. It
	 * sleeps on the calling thread and then makes the call, and whatever it throws becomes that
	 * thread's result.
	 */
	public static void _doAsynCallFunctionLater(long sleepTime,Object obj,String sFuncName,Object...params)throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, ClassNotFoundException
	{
		ToolUtilities.sleep(sleepTime);
		callFunction(obj, sFuncName, params);
	}
	
	/**
	 * Called on the worker thread once its result is stored, whether that result is a value or a
	 * failure.
	 */
	public static interface AsynCallbackHandler
	{
		/**
		 * 异步函数完成动作后的行为
		 * 
		 * 注意 AnsyncCallThread 所在线程与业务线程快速切换的问题
		 * 
		 * @param ab
		 */
		public void afterFinished(AnsyncCallThread ab);
	}
	
	
	
	/**
	 * java.util.Timer runs the task on its own non-daemon thread, first with no delay and then
	 * with a fixed delay of interval ms. Failures are caught and printed so that later runs
	 * continue, and the caller stops it with cancel on the returned Timer. A non-positive interval
	 * makes schedule throw IllegalArgumentException.
	 */
	public static Timer startTimer(long interval, final Object obj,
			final String func, final Object... params) {
		
		Timer timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					ToolUtilities.callFunction(obj, func, params);
				} catch (Throwable exp) {
					exp.printStackTrace();
				}

			}
		}, 0, interval);

		return timer;
	}
	
    /**
     * 获取JSON对象指定属性的值
     */
    public static String getJsonAttr_String(JSONObject jO,String attr)
    {
    	if(jO==null)return null;
 
    	// A missing key is read as null, and getString then turns it into the default, which here
    	// is null.
    	return getString(jO.getOrDefault(attr, null),null);
    }
    
    /**
     * 获取JSON对象指定属性的值
     */
    public static String getJsonString(JSONObject jO,String attr,String dftV)
    {
    	if(jO==null)return dftV;
    	
    	return getString(jO.getOrDefault(attr, null),dftV);
    }

    /**
     * 获取JSON对象指定属性的值
     */
    public static int getJsonInt(JSONObject jO,String attr,int dftV)
    {
    	if(jO==null)return dftV;
    	
    	return getInteger(jO.getOrDefault(attr, null),dftV);
    }

    /**
     * 获取JSON对象指定属性的值
     */
    public static long getJsonLong(JSONObject jO,String attr,long dftV)
    {
    	if(jO==null)return dftV;
    	
    	return getLong(jO.getOrDefault(attr, null),dftV);
    }

    /**
     * 获取JSON对象指定属性的值
     */
    public static double getJsonDouble(JSONObject jO,String attr,double dftV)
    {
    	if(jO==null)return dftV;
    	
    	return getDouble(jO.getOrDefault(attr, null),dftV);
    }

    /**
     * 获取JSON对象指定属性的值
     */
    public static boolean getJsonBoolean(JSONObject jO,String attr,boolean dftV)
    {
    	if(jO==null)return dftV;
    	
    	return getBoolean(jO.getOrDefault(attr, null),dftV);
    }

    /**
     * 获取JSON对象指定属性的值
     */
    public static JSONArray getJsonArray(JSONObject jO,String attr,JSONArray dftV)
    {
    	if(jO==null)return dftV;
    	
    	// A missing key returns dftV. A present value that is not a JSONArray throws
    	// ClassCastException.
    	return (JSONArray)jO.getOrDefault(attr, dftV);
    }

    /**
     * 获取所有方法 
     */
    public static List<Method> getAllMethod(Class cls,boolean includeStatic)
    {
		// Starts from the public methods, inherited ones included, and removes entries through the
		// iterator while walking. Static methods are dropped unless includeStatic is true. Methods
		// declared by Object are always dropped, but an override such as a class's own toString is
		// kept, because its declaring class is that class.
		List<Method> lst=newArrayList(cls.getMethods());
		
		Iterator<Method>it=lst.iterator();
		while(it.hasNext())
		{
			Method m=it.next();
			
			/**
			 * 过滤静态函数
			 */
			if(Modifier.isStatic(m.getModifiers())&&includeStatic==false)
			{
				it.remove();
    		}
    		/**
    		 * 过滤Object类的方法 wait, notify, notifyAll, equals, toString, hashCode
    		 */
			else if(Object.class.equals(m.getDeclaringClass()))
			{
				it.remove();
			}
		}
		
		return lst;
    }

}
