/*
 * Static helpers that extend CmnUtil and are grouped in one class: Base64 and hex text, exception
 * cause-chain walking and formatting, classpath and file IO, local host, network and process
 * facts, JVM memory and CPU sampling, UUID-based identifiers, log-string rendering, and Java
 * serialization with a custom class resolver. Most methods are independent and stateless. The
 * local InetAddress values are resolved once when the class loads. IP, IP list, host name and
 * process id are each resolved once on first use under _cmnLock and cached for the life of the
 * JVM. The CPU/memory snapshot is one shared object refreshed at most once per second, and
 * globalMap is a process-wide key-value store.
 */
package com.telrito.common.util;

import com.telrito.common.Exception.MultipleException;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.ms.tool.CmnUtil;
import com.sun.management.OperatingSystemMXBean;
import org.springframework.util.ObjectUtils;

import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.rmi.MarshalException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

public class ToolBasic extends CmnUtil {
	/**
	 * Platform separator read by getDirectory and getPureFileName, which first turn both '/' and
	 * '\\' into this character before searching for the last separator.
	 */
	public static String s_FileSeparator = File.separator;
	/**
	 * Volatile so a setDebug call on one thread is seen by isDebug on others; getCpuAndMem reads
	 * it to decide whether to print sampling errors.
	 */
	public static volatile boolean _DEBUG_=false;
	/**
	 * Length of the canonical UUID string: 32 hex digits plus 4 hyphens.
	 */
	public static int MAX_UUID_LENGTH=36;
	
	/**
	 * Three comparison addresses filled by the static block below; any of them stays null if its
	 * lookup fails, which is why isCurrentAddress and isLocalHost check each one for null before
	 * comparing.
	 */
	static InetAddress local1 = null;
	static InetAddress local2 = null;
	static InetAddress local3 = null;
	static{
		// Each lookup has its own try, so a failed host-name resolution does not stop the loopback
		// addresses from being set.
		try {
			local1 = InetAddress.getLocalHost();
		} catch (UnknownHostException exp) {
			exp.printStackTrace();
		}
		try {
			local2 = InetAddress.getByName("localhost");
		} catch (UnknownHostException exp) {
			exp.printStackTrace();
		}
		try {
			local3 = InetAddress.getByName("127.0.0.1");
		} catch (UnknownHostException exp) {
			exp.printStackTrace();
		}
	}
	
	/**
	 * Encodes the UTF-8 bytes of s through Base64Util; the trailing return null only runs if
	 * throwRuntimeException returns instead of throwing.
	 */
	@Deprecated
	public static String toBase64(String s) {
		try {
	      byte[] data = s.getBytes("UTF-8");
	      return toBase64(data);
	    } catch (UnsupportedEncodingException exp) {
	      throwRuntimeException(exp);
	      return null;
	    }
	}
  
	@Deprecated
	public static String toBase64(byte[] b) {
		return Base64Util.byteArrayToBase64(b);
	}
  
	/**
	 * Inverse of toBase64(String): decodes through fromBase64_byte and reads the bytes as UTF-8.
	 */
	@Deprecated
	public static String fromBase64(String s) {
		try {
			byte[] bt=fromBase64_byte(s);
	      return new String(bt, "UTF-8");
	    } catch (UnsupportedEncodingException exp) {
	      throwRuntimeException(exp);
	      return null;
	    }
	}
	
	@Deprecated
	public static byte[] fromBase64_byte(String s) {
	    return Base64Util.base64ToByteArray(s);
	}
	
	 /**
	  * Uses the JDK standard (non-URL) Base64 alphabet; the JDK decoder throws
	  * IllegalArgumentException on characters outside it, such as '-' or '_'.
	  */
	 public static String base64ToString(String base64Text) throws UnsupportedEncodingException {
	    byte[] decryptedStr = Base64.getDecoder().decode(base64Text.getBytes("UTF-8"));
	    return new String(decryptedStr, "UTF-8");
	 }
	 
	 /**
	  * Standard alphabet with '=' padding; output can contain '+' and '/', so it does not decode
	  * with base64UrlToString.
	  */
	 public static String base64FromByte(byte[] bt) {
		 String result = Base64.getEncoder().encodeToString(bt);
		 return result;
	 }
	 
	 public static String base64FromString(String s) throws UnsupportedEncodingException {
		 return base64FromByte(s.getBytes("UTF-8"));
	 }
	 
	 /**
	  * URL-safe alphabet, where '-' and '_' replace '+' and '/'; pair it with base64UrlFromByte or
	  * base64UrlFromString.
	  */
	 public static String base64UrlToString(String base64Text) throws UnsupportedEncodingException {
		    byte[] decryptedStr = Base64.getUrlDecoder().decode(base64Text.getBytes("UTF-8"));
		    return new String(decryptedStr, "UTF-8");
	 }
		 
	 public static String base64UrlFromByte(byte[] bt) {
		 String result = Base64.getUrlEncoder().encodeToString(bt);
		 return result;
	 }
		 
	 public static String base64UrlFromString(String s) throws UnsupportedEncodingException {
		 return base64UrlFromByte(s.getBytes("UTF-8"));
	 }
	
	/**
	 * True when any link of the cause chain, including exp itself, matches InterruptedException or
	 * ThreadDeath as tested by isInheritFrom.
	 */
	public static boolean isThreadKilled(Throwable exp){
		return isCausedBy(exp, InterruptedException.class) || isCausedBy(exp, ThreadDeath.class);
	}
	
	/**
	 * 查询嵌套异常中有没有指定的异常: 如果当前异常本身就是这个异常 也返回true
	 * @param exp 父异常
	 * @param causeException 指定异常
	 * @return
	 */
	public static boolean isCausedBy(Throwable exp,Class causeException){
		// A null exception or a null class gives false instead of throwing.
		if(exp==null || causeException == null)
			return false;
		if(isInheritFrom(exp.getClass(), causeException))
			return true;
		// Recurses down getCause; the cause != exp test ends the walk when an exception names
		// itself as its cause.
		Throwable cause=exp.getCause();
		if(cause!=null && cause != exp)
			return isCausedBy(cause,causeException);
		return false;
	}
	/**
	 * 获取某个异常的原异常:如果是他自己 则返回自己
	 * @param <T>
	 * @param exp
	 * @param causeException
	 * @return
	 */
	public static <T> T getCauseExcpetion(Throwable exp,Class<T> causeException){
		// Same walk as isCausedBy, but returns the first matching link cast to T, or null when no
		// link matches or an argument is null.
		if(exp==null || causeException == null)
			return null;
		if(isInheritFrom(exp.getClass(), causeException))
			return (T)exp;
		Throwable cause=exp.getCause();
		if(cause!=null && cause != exp)
			return getCauseExcpetion(cause,causeException);
		return null;
	}
	
	
	/**
	 * Canonical name is "byte[]" only for a one-dimensional byte array, so byte[][] and Byte[]
	 * both give false.
	 */
	public static boolean isByteArray(Class cls) {
		return cls.isArray() && isByteArray(cls.getCanonicalName());
	}
	
	public static boolean isByteArray(String classCanonicalName) {
		return "byte[]".equals(classCanonicalName);
	}
	
	
	/**
	 * Object stream that resolves classes through a chosen class loader and, when resolution
	 * fails, throws an IOException listing the class descriptors seen so far, which helps locate
	 * the class that could not be loaded.
	 */
	public static class CustomObjectInputStream extends ObjectInputStream{
		/**
		 * Defaults to the CmnUtil system loader; the two-argument constructor replaces it only
		 * when a non-null loader is passed.
		 */
		protected ClassLoader classLoader = CmnUtil.getSystemLoader();
		
		 public CustomObjectInputStream(InputStream in) throws IOException {
			 this(in,null);
		 }
		 
	     public CustomObjectInputStream(InputStream in,ClassLoader cl) throws IOException {
	    	 // The ObjectInputStream constructor reads the stream header at once, so a short or
	    	 // corrupt input fails here with IOException before any class is resolved.
	    	 super(in);
	    	 if(cl!=null)
	    		 this.classLoader = cl;
	     }
		
		/**
		 * Falls back to the system loader if a subclass has set the field to null.
		 */
		public ClassLoader prepareLoader() {
			return classLoader == null?CmnUtil.getSystemLoader():classLoader;
		}
		
		/**
		 * Tries three resolutions in order: loadClass on the chosen loader, Class.forName with
		 * that loader and no static initialization, then the default ObjectInputStream lookup.
		 * Only when all three fail does the diagnostic branch run.
		 */
		@Override
	    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
	        String name = desc.getName();
	        try {
	        	try {
					return prepareLoader().loadClass(name);
				} catch (ClassNotFoundException ex) {
					try {
						return Class.forName(name, false, prepareLoader());
					} catch (ClassNotFoundException ex2) {
						return super.resolveClass(desc);
					}
	            }
	        }catch (Throwable totalErr){
	        	Object _handles=ToolUtilities.getFieldValue(this, "handles");
	        	Object[] _entries = (Object[]) ToolUtilities.getFieldValue(_handles, "entries");
	        	List lst = CmnUtil.array2List(_entries);
	        	Collections.reverse(lst);
	        	lst.add(0,desc);
	        	String s="";
	        	for(Object o : lst) {
	        		// Only ObjectStreamClass entries with a name are listed; handles for ordinary
	        		// objects and strings are skipped. Each line comes from getLabelOrName over
	        		// the descriptor's "cl" field and its class name.
	        		if(o==null || !(o instanceof ObjectStreamClass))
	        			continue;
	        		ObjectStreamClass osc = (ObjectStreamClass)o;
	        		if(osc.getName() == null)
	        			continue;
	        		s+= ToolUtilities.getLabelOrName(ToolUtilities.getString(ToolUtilities.getFieldValue(o, "cl"),""), ((ObjectStreamClass)o).getName());
	        		s+="\n";
	        	}
	        	// The original resolution failure is kept as the cause, so callers still see the
	        	// root ClassNotFoundException.
	        	throw new IOException("Current Error Stack => "+s.trim(), totalErr);
	        }
	    }
	}
	
	public static ClassLoader getClassLoader() {
		// Prefers the thread context loader so code running in containers with their own loaders
		// finds its own resources; falls back to the system loader when none is set.
		ClassLoader loader=Thread.currentThread().getContextClassLoader();
		if(loader==null)
			loader=CmnUtil.getSystemLoader();
		return loader;
	}
	
	/**
	 * 读取类路径中的某个文件內容并关闭输入流
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static byte[] readResourceFile(String path) throws Exception{
		// Returns null when the resource is missing on the context class loader; otherwise reads
		// the whole resource into memory and closes the stream even if reading fails.
		URL url=getClassLoader().getResource(path);
		if(url==null)return null;
		InputStream in=url.openStream();
		try{
			return readInputStream(in);
		}finally{
			Utils.close(in);
		}
	}
	
	/**
	 * 读取类路径中的属性文件并关闭
	 * @param resPath
	 * @return
	 * @throws IOException
	 */
	public static Properties loadResourceProp(String resPath) throws IOException {
		URL url = ToolUtilities.getResourceUrl(resPath);
		if(url==null)return null;
		InputStream in=url.openStream();
		try{
			Properties prop = new Properties();
			prop.load(in); 
			return prop;
		}finally{
			in.close();
		}
	}
	/**
	 * 将类路径下的文件读取到文本 并关闭
	 * @param resPath
	 * @return
	 * @throws IOException
	 */
	public static String loadResourceFile(String resPath) throws IOException {
		// Decodes the whole resource as UTF-8; try-with-resources closes the stream; a missing
		// resource gives null.
		URL url = ToolUtilities.getResourceUrl(resPath);
		if(url==null)return null;
		try (InputStream in=url.openStream()){
			return new String(readInputStream(in),"UTF-8");
		}
	}

	public static URL getResourceUrl(String path) {
		return getClassLoader().getResource(path);
	}
	
	
	/**
	 * 读取输入流 并且不关闭输入流
	 * @param s
	 * @return
	 * @throws IOException
	 */
	public static byte[] readInputStream(InputStream s) throws IOException{
  	  // Copies the stream in 1024-byte chunks until read returns -1, so it blocks until end of
  	  // stream; an empty stream gives a zero-length array. The wrapper is not closed, which leaves
  	  // the caller's stream open.
  	  BufferedInputStream bf=new BufferedInputStream(s);
  	  ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  	  byte[] data = new byte[1024];
  	  int nRead;
  	  while ((nRead = bf.read(data, 0, data.length)) != -1) {
  	    buffer.write(data, 0, nRead);
  	  }

  	  byte[] resultData=buffer.toByteArray();
  	return resultData;
    }
    /**
     * 读取输入流 并且关闭
     * @param s
     * @return
     * @throws IOException
     */
    public static byte[] readAndCloseInputStream(InputStream s) throws IOException{
    	// Closes the stream in finally, so it is closed even when reading throws.
    	try {
    		return readInputStream(s);
    	}finally {
    		s.close();
    	}
    }
   /**
	 * 判断一个对象是否可以序列化
	 * @param obj
	 * @return
	 */
	public static boolean isObjectSerializable(Object obj){
		// Null counts as serializable. The object graph is written to an OutputStream that
		// discards every byte, so no copy is kept in memory, but the full graph is still walked.
		if(obj==null)
			return true;
		ObjectOutputStream os = null;
		try{
			//借助一个 无用的输出流 写入数据
			OutputStream testOS = new OutputStream(){
				@Override
				public void write(int b) throws IOException {
				}
			};
			os = new ObjectOutputStream(testOS);
			os.writeObject(obj);
			return true;
        }catch (NotSerializableException notSerializable) {
			return false;
		}catch (MarshalException marExp){
			return false;
		}catch (Exception exp){
        	throw new RuntimeException(exp);
        }finally{
        	Utils.close(os);
        }
	}
	
	/**
	 * Resolves the text first, which may do a DNS lookup; an unknown name gives false after
	 * printing the stack trace.
	 */
	public static boolean isLocalHost(String sAddr){
		try {
			return isLocalHost(InetAddress.getByName(sAddr));
		} catch (UnknownHostException exp) {
			exp.printStackTrace();
			return false;
		}
	}
	
	public static boolean isCurrentAddress(String sAddr){
		try {
			return isCurrentAddress(InetAddress.getByName(sAddr));
		} catch (UnknownHostException exp) {
			exp.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Matches the machine's own address as well as both loopback forms, while isLocalHost below
	 * matches only the loopback forms.
	 */
	public static boolean isCurrentAddress(InetAddress addr){
		return (local1!=null && local1.equals(addr)) ||(local2!=null && local2.equals(addr)) || (local3!=null && local3.equals(addr));
	}
	public static boolean isLocalHost(InetAddress addr){
		return (local2!=null && local2.equals(addr)) || (local3!=null && local3.equals(addr));
	}
	
	public static String getCurrentDirectory(){
		return System.getProperty("user.dir");
	}
	
	/**
	 * Canonicalizes the path and only updates the user.dir system property; code that reads that
	 * property later sees the new value.
	 */
	public static void setCurrentDirectory(String path){
		try {
			String absPath=new File(path).getCanonicalPath();
			System.out.println("Set current dir : "+absPath);
			System.setProperty("user.dir", absPath);
		} catch (IOException exp) {
			ToolUtilities.throwRuntimeException(exp);
		}
	}
	
	/**
	 * One-time caches guarded by _cmnLock; each is filled on its first call and never reset, and a
	 * failed lookup caches its fallback value as well.
	 */
	static String _ip=null;
	static String[] _ipList=null;
	static String _HostName=null;
	static ReentrantLock _cmnLock=new ReentrantLock();
	static String _ProcessName=null;
	public static String getCurrentIP(){
		// The lock makes concurrent first calls run the lookup once; later calls return the cached
		// string.
		_cmnLock.lock();
		try{
			if(_ip!=null)return _ip;
			try {
				InetAddress inet=InetAddress.getLocalHost();
				_ip=inet.getHostAddress();
			} catch (UnknownHostException exp) {
				exp.printStackTrace();
				// The loopback fallback is cached, so a lookup failure on the first call fixes
				// this answer until the JVM exits.
				_ip = "127.0.0.1";
			}
			return _ip;
		}finally{
			_cmnLock.unlock();
		}
	}
	
	
	public static String[] getCurrentIPList() {
		return getCurrentIPList(false);
	}
	/**
	 * 获取本机的IP列表集合
	 * @param ignoreLocalAddr
	 * @return
	 */
	public static String[] getCurrentIPList(boolean ignoreLocalAddr){
		// The cache ignores ignoreLocalAddr: whichever flag the first call passes decides the list
		// every later call gets. The no-argument overload passes false.
		_cmnLock.lock();
		try{
			if(_ipList!=null)return _ipList;
			 try {    
				    InetAddress inet = InetAddress.getLocalHost();    
				    // Resolves every address bound to the local host name and keeps only IPv4
				    // entries, skipping loopback ones when asked.
				    InetAddress[] iAdds = InetAddress.getAllByName(inet.getHostName());  
				    
				    List<String> lstAdd=new ArrayList();
				    for (int i = 0; i < iAdds.length; i++) {    
				      if (iAdds[i] instanceof Inet4Address) { 
				    	  if(ignoreLocalAddr && isLocalHost(iAdds[i]))
				    		  continue;
				    	  String s=iAdds[i].getHostAddress();
				    	  lstAdd.add(s);
				      } 
				    }   
				    _ipList=ToolUtilities.list2Array(lstAdd, String.class);
				  } catch (UnknownHostException exp) {
					exp.printStackTrace();
					// On lookup failure an empty array is cached.
					_ipList = new String[0];
				  } 
			return _ipList;
		}finally{
			_cmnLock.unlock();
		}
	}
	
	/**
	 * 判断一个端口在本机上是否可以使用
	 * @param port
	 * @return
	 */
	public static boolean isPortAvailable(int port){
		// The port counts as free only if binding succeeds on every cached local IPv4 address;
		// with an empty list the loop never runs and the result is true without any check.
		String[] lstIP = getCurrentIPList();
		if(lstIP==null)
			return isPortAvailable("127.0.0.1", port);
		for(String ip : lstIP){
			if(!isPortAvailable(ip, port))return false;
		}
		return true;
	}
	
	/**
	 * 判断一个端口是否可用
	 * 因为建立一个socket连接，必然会占用某个端口，否则应该存在exception
	 * 根据这种特性，我们可以使用socket bind 一下要使用的端口
	 * @param host
	 * @param port
	 * @return false被占用   true没有被占用
	 */
	public static boolean isPortAvailable(String host,int port){
		// Binds an unconnected client socket to host:port; success means nothing held that address
		// at that moment. The socket is closed in finally, so the port is released again, and
		// another process can take it right after.
		Socket s = new Socket(); 
		try {
		    s.bind(new InetSocketAddress(host, port));
		    return true;
		} catch (IOException exp) {
		} finally {
		    try {
		    	s.close();
			} catch (IOException e) {
				
			}
		}
		return false;
	}
	
	public static String getCurrentHostName(){
		// Same one-time caching as getCurrentIP; a failed lookup caches the text "unknown host".
		_cmnLock.lock();
		try{
			if(_HostName!=null)return _HostName;
			try {
				InetAddress inet=InetAddress.getLocalHost();
				_HostName=inet.getHostName();
			} catch (UnknownHostException exp) {
				exp.printStackTrace();
				_HostName = "unknown host";
			}
			return _HostName;
		}finally{
			_cmnLock.unlock();
		}
	}
	
	public static String getCurrentOS(){
		// Returns "name(version)" from the os.name and os.version properties; the isRunningOn*
		// checks below search this combined string.
		String sOS=System.getProperty("os.name");
		String sVer=System.getProperty("os.version");
		return sOS+"("+sVer+")";
	}
	
	/**
	 * 获取java.home系统属性
	 * @return
	 */
	public static String getJavaHome(){
		return System.getProperty("java.home");
	}
	
	/**
	 * 获取JDK的根目录
	 * @return
	 */
	public static String getJdkHome() {
		// When java.home is a directory named jre (compared through isStringEqual with its true
		// flag) and the parent has bin/java or bin/java.exe, the parent is returned. For example,
		// .../jdk/jre gives .../jdk; otherwise java.home's absolute path is returned.
		String javaHome=getJavaHome();
		File jHome=new File(javaHome);
		if(ToolUtilities.isStringEqual(jHome.getName(),"jre",true)) {
			String parent=jHome.getParent();
			if(new File(parent+"/bin/java").exists() || new File(parent+"/bin/java.exe").exists()) {
				return parent;
			}
			return jHome.getAbsolutePath();
		}
		return jHome.getAbsolutePath();
	}
	
	public static String getProcessID(){
		// RuntimeMXBean names are commonly "pid@host"; the part before '@' is cached. Any failure
		// caches "unknown".
		_cmnLock.lock();
		try{
			if (_ProcessName!=null)return _ProcessName;
			try{
				String processName = ManagementFactory.getRuntimeMXBean().getName();  
				_ProcessName = processName.split("@")[0];
			}catch (Throwable err) {
				_ProcessName = "unknown";
			}
			return _ProcessName;
		}finally{
			_cmnLock.unlock();
		}
	}
	
	/**
	 * Despite the name, returns JVM uptime: milliseconds elapsed since start, not an epoch time.
	 */
	public static long getProcessStartTime() {  
		return ManagementFactory.getRuntimeMXBean().getUptime();  
	} 
	
	public static boolean isRunningOnWindows(){
		// Case-insensitive substring test on "name(version)"; "win" covers the usual Windows
		// os.name values.
		String sOs=getCurrentOS();
		if(sOs.toLowerCase().indexOf("win")>=0 || sOs.toLowerCase().indexOf("vista")>=0)
			return true;
		return false;
		
	}
	
	/**
	 * 是否运行都在苹果Mac OS X上
	 * @return
	 */
	public static boolean isRunningOnMacOsX() {
		// Matches "mac", "os x" or "osx" anywhere in the lowercased name-and-version string.
		String sOs=getCurrentOS();
		if(sOs.toLowerCase().indexOf("mac")>=0 
				|| sOs.toLowerCase().indexOf("os x")>=0
				|| sOs.toLowerCase().indexOf("osx")>=0)
			return true;
		return false;
	}
	
	/**
	 * Adds one layer to skip this method's own frame; with every flag false, each line holds just
	 * a simple class name, one per remaining frame, not a single class.
	 */
	public static String getCurrentClass(int iLayer){
		return getCurrentStack(iLayer+1, false, false, false);
	}
	
	public static String getCurrentStack(){
		return getCurrentStack(true, true, true);
	}
	
	public static String getCurrentStack(boolean withMethod,boolean withLineNum,boolean withThreadName){
		return getCurrentStack(1,withMethod,withLineNum,withThreadName);
	}
	
	/**
	 * Climbs to the root thread group so threads in every group are counted; activeCount is only
	 * an estimate, as the JDK defines it.
	 */
	public static int getThreadCount(){
		ThreadGroup rootGrp = Thread.currentThread().getThreadGroup();
		if(rootGrp == null){
			return Thread.activeCount();
		}
		while(rootGrp.getParent() != null)
	    	rootGrp = rootGrp.getParent();
		return rootGrp.activeCount();
	}
	
	/**
	 * Starts iLayer+3 frames down, skipping the getStackTrace frame, this method and iLayer+1
	 * callers. Each remaining frame becomes one indented line with its package removed; the thread
	 * name shown is always the current thread's. Any failure returns just the thread name.
	 */
	public static String getCurrentStack(int iLayer,boolean withMethod,boolean withLineNum,boolean withThreadName){
		try{
			StackTraceElement ele[]=Thread.currentThread().getStackTrace();
			String sRet="";
			for(int layer=iLayer+3;layer<ele.length;layer++){
				String sClassName=ele[layer].getClassName();
				int iPos=sClassName.lastIndexOf(".");
				if(iPos>0)sClassName=sClassName.substring(iPos+1);
				StringBuffer sb=new StringBuffer(sClassName);
				if(withMethod)sb.append("::").append(ele[layer].getMethodName())
					.append("()");
				if(withLineNum)sb.append("(Line:").append(ele[layer].getLineNumber())
					.append(")");
				if(withThreadName)sb.append("(Thread:").append(Thread.currentThread().getName())
					.append(")");
				sRet+="        "+sb.toString()+"\n";
			}
			return sRet;
		}catch(Throwable err){
			return Thread.currentThread().getName();
		}
	}
	
	public static String getCurrentTime(boolean needMillS){
		return time2String(System.currentTimeMillis(),needMillS);
	}
	
	/**
	 * A fresh calendar in the default time zone, so forceSetTimeZone_CN changes what its fields
	 * report.
	 */
	public static Calendar getCurrentTime(){
		Calendar cal=new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		return cal;
	}
	
	/**
	 * Heap bytes in use now; the non-heap memory pools are not counted.
	 */
	public static long getMemoryUsed(){
		MemoryMXBean bean=ManagementFactory.getMemoryMXBean();
		MemoryUsage us=bean.getHeapMemoryUsage();
		return us.getUsed();
	}
	
	public static long getMemoryCommit(){
		MemoryMXBean bean=ManagementFactory.getMemoryMXBean();
		MemoryUsage us=bean.getHeapMemoryUsage();
		return us.getCommitted();
	}
	
	/**
	 * Heap max in bytes; MemoryUsage reports -1 when no maximum is defined.
	 */
	public static long getMemoryMax(){
		MemoryMXBean bean=ManagementFactory.getMemoryMXBean();
		MemoryUsage us=bean.getHeapMemoryUsage();
		return us.getMax();
	}
	
	/**
	 * Uses the com.sun.management bean; the value is a fraction from 0.0 to 1.0 and negative when
	 * the platform cannot supply it.
	 */
	public static double getSystemCpuLoading(){
		OperatingSystemMXBean osBean = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
		return osBean.getSystemCpuLoad();
	}
	
	/**
	 * One shared snapshot object returned to every caller and updated in place, so a caller that
	 * keeps the reference sees later refreshes; _lastTime starts at -1 so the first call always
	 * samples.
	 */
	static ReentrantLock _lockCpuAndMem=new ReentrantLock();
	 static CpuAndMem _cpuAndMem=new CpuAndMem();
	 static long _lastTime=-1;
	public static CpuAndMem getCpuAndMem(){		
		 _lockCpuAndMem.lock();
		 try {
			 // Samples at most once per 1000 ms; calls at 0, 500 and 1200 ms sample at 0 and 1200,
			 // and the 500 ms call gets the values from 0.
			 if(System.currentTimeMillis() - _lastTime >= 1000){//1000毫秒 的刷新间隔
				 OperatingSystemMXBean osBean = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
				 _cpuAndMem.procCpu=osBean.getProcessCpuLoad();
				 _cpuAndMem.sysCpu=osBean.getSystemCpuLoad();
				 _cpuAndMem.freeSysMem=osBean.getFreePhysicalMemorySize();
				 _cpuAndMem.totalSysMem=osBean.getTotalPhysicalMemorySize();
				 _lastTime=System.currentTimeMillis();
			 }
			 return _cpuAndMem;
		 }catch(Exception e) {
			 if(ToolBasic.isDebug())
				 e.printStackTrace();
			 _cpuAndMem.procCpu=0;
			 _cpuAndMem.sysCpu=0;
			 _cpuAndMem.freeSysMem=0;
			 _cpuAndMem.totalSysMem=0;
			 _lastTime=System.currentTimeMillis();
			 return _cpuAndMem;
		 }finally{
			 _lockCpuAndMem.unlock();
		 }
	 }
	
	
	public static List<String> getSplitedString(String sParam,String sSpliter){
		return getSplitedString(sParam, sSpliter,true);
	}
	
	public static int getStringCount(String srcS,String sFind){
		// Search resumes one character after the last hit, so overlapping matches count: "aaa"
		// with "aa" finds index 0, then 1, then nothing, giving 2.
		int iCnt=0,ipos=-1;
		while(ipos<srcS.length() && (ipos=srcS.indexOf(sFind, ipos+1))>=0)
			iCnt++;
		return iCnt;
	}
	
	
	public static String getOneExceptionFullMessage(Throwable err){
		// MultipleException supplies its combined text; any other throwable gives its message, or
		// "" when the message is null.
		if(err instanceof MultipleException){
			return ((MultipleException)err).getFullExceptionMessage();
		}
		return err.getMessage()==null?"":err.getMessage();
	}
	
	/**
	 * 获取一个异常的所有上层的异常信息
	 * @param err
	 * @return
	 */
	public static String getFullExceptionMessage(Throwable err,boolean reverseOrder){
		// err must be non-null: the loop calls getCause on it unconditionally. One entry is added
		// per chain link, the simple class name when the message is empty, until the chain ends or
		// returns to err; reverseOrder lists the root cause first.
		Throwable cause=err;
		List<String> errList=new ArrayList();
		do{
			String sOut="";
			if(cause !=null){
				if(ToolUtilities.isStringEmpty(cause.getMessage()))
					sOut+=cause.getClass().getSimpleName();
				else
					sOut+=getOneExceptionFullMessage(cause);
				errList.add(sOut);
			}
			cause = cause.getCause();
		}while(cause != null && cause!=err);
		StringBuffer sb=new StringBuffer();
		if(!reverseOrder) {
			for(int i=0;i<errList.size();i++) {
				sb.append(errList.get(i));
				sb.append("\n");
			}
		}else {
			for(int i=errList.size()-1;i>=0;i--) {
				sb.append(errList.get(i));
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取一个异常的所有上层的异常信息
	 * @param err
	 * @return
	 */
	public static String getFullExceptionMessage(Throwable err){
		// Same walk as the two-argument form, but the outermost link comes first and a newline
		// follows every entry, including the last.
		Throwable cause=err;
		String sOut="";
		do{
			if(cause !=null){
				if(ToolUtilities.isStringEmpty(cause.getMessage()))
					sOut+=cause.getClass().getSimpleName();
				else
					sOut+=getOneExceptionFullMessage(cause);
			}
			cause = cause.getCause();
			sOut+="\n";
		}while(cause != null && cause!=err);
		return sOut;
	}
	public static String getFullExceptionStack(Throwable err,boolean reverseOrder){
		// Like getFullExceptionMessage but uses the raw getMessage and adds each link's frames
		// below its text.
		Throwable cause=err;
		List<String> errList=new ArrayList();
		do{
			String sOut="";
			if(cause !=null){
				if(ToolUtilities.isStringEmpty(cause.getMessage()))
					sOut+=cause.getClass().getSimpleName();
				else
					sOut+=cause.getMessage();
				sOut+="\n"+getExceptionOneStack(cause);
				errList.add(sOut);
			}
			cause = cause.getCause();
		}while(cause != null && cause!=err);
		StringBuffer sb=new StringBuffer();
		if(!reverseOrder) {
			for(int i=0;i<errList.size();i++) {
				sb.append(errList.get(i));
				sb.append("\n");
			}
		}else {
			for(int i=errList.size()-1;i>=0;i--) {
				sb.append(errList.get(i));
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	public static String getFullExceptionStack(Throwable err){
		// Outermost-first variant with no ordering option; every link contributes its text, its
		// frames and a blank separator line.
		Throwable cause=err;
		String sOut="";
		do{
			if(cause !=null){
				if(ToolUtilities.isStringEmpty(cause.getMessage()))
					sOut+=cause.getClass().getSimpleName();
				else
					sOut+=cause.getMessage();
				sOut+="\n"+getExceptionOneStack(cause);
			}
			cause = cause.getCause();
			sOut+="\n";//换行
		}while(cause != null && cause!=err);
		return sOut;
	}
	protected static String getExceptionOneStack(Throwable e){
		// MultipleException renders its own full trace; otherwise the frames are joined with
		// newlines, each prefixed by a tab and "at ", with no trailing newline.
		if(e==null) return "";
		if(e instanceof MultipleException) {
			return ((MultipleException)e).getFullStackTrace();
		}
		String sOut="";
		StackTraceElement[] trace = e.getStackTrace();
		for (int i=0; i < trace.length; i++)
			sOut+=(i==0?"":"\n")+ "\tat " + trace[i];
        return sOut;
	}
	
	
	public static String detectEncoding(byte[] b) {
		// The detected code is used as an index into BytesEncodingDetect.htmlname, so the result
		// is that table's name for the encoding.
		BytesEncodingDetect d = new BytesEncodingDetect();
		int iCode = d.detectEncoding(b);
		return BytesEncodingDetect.htmlname[iCode];
	} 
	public static String detectEncoding(File testfile) {
		BytesEncodingDetect d = new BytesEncodingDetect();
		int iCode = d.detectEncoding(testfile);
		return BytesEncodingDetect.htmlname[iCode];
	}
	public static String detectEncoding(URL testurl) {
		BytesEncodingDetect d = new BytesEncodingDetect();
		int iCode = d.detectEncoding(testurl);
		return BytesEncodingDetect.htmlname[iCode];
	}
	public static byte[] transferEncoding(String str,String encoding){
		// Charset.forName throws UnsupportedCharsetException at runtime for an unknown name,
		// instead of the checked exception String.getBytes(String) declares.
		Charset cs = Charset.forName (encoding);
		return str.getBytes (cs);
	}
	
	public static String getExceptionStatck(Throwable e,boolean blIncludeMessage){
		// Unwraps one InvocationTargetException level so the stack shown is the invoked method's,
		// then replaces the English "Fail Cause:" and "Caused by:" labels with SrvRes text.
		if(e==null)return "";
		
		if(e instanceof InvocationTargetException)
			e=((InvocationTargetException)e).getTargetException();
		
		String sStack="";
		StringBuffer sb=new StringBuffer();
		printExceptionStack(e, sb);
		sStack=sb.toString();
		
		sStack=replaceAll(sStack, "Fail Cause:",SrvRes.getString("Fail Cause")+" : ");
		sStack=replaceAll(sStack, "Caused by:",SrvRes.getString("Caused by")+" : ");
		if(blIncludeMessage)
			return ToolUtilities.getExceptionMessage(e,false)+"\n"+sStack;
		else
			return sStack;
	}
	
	public static String getExceptionStatck(Throwable e){
		return getExceptionStatck(e,false);
	}
	
	public static String getExceptionMessage(Throwable err){
		return getExceptionMessage(err,true);
	}
	
	public static String getExceptionMessage(Throwable err,boolean blRootCause){
		// Builds the message, adds MultipleException child summaries, and when the message is
		// empty or blRootCause is set appends the root cause message unless it is blank or
		// identical. If the message already ends with the root text, the whole result becomes the
		// root cause line: "Wrapper: boom" with root "boom" gives just the localized Root Cause
		// label and "boom".
		if(err==null)return "";
		if(err instanceof InvocationTargetException)
			err=((InvocationTargetException)err).getTargetException();
		String sMsg=err.getMessage()==null?"":err.getMessage();
		
		if(err instanceof MultipleException)
			sMsg+="\n"+((MultipleException)err).getChildBriefMessage();
		if(ToolUtilities.isStringEmpty(sMsg) || blRootCause){
			Throwable rootCause=getExceptionRootCause(err);
			if(rootCause!=null && !rootCause.equals(err)){
				String causeMsg=rootCause.getMessage();
				if(causeMsg!=null && !causeMsg.trim().equals("") && !causeMsg.equals(sMsg)){
					if(sMsg.endsWith(causeMsg)) {
						sMsg=SrvRes.getString("Root Cause")+" : "+causeMsg.trim();
					}else {
						sMsg+="\n"+SrvRes.getString("Root Cause")+" : "+causeMsg.trim();
					}
				}
			}
		}
		// With still no text, falls back to the full stack, so the result is never empty for a
		// non-null exception.
		if(ToolUtilities.isStringEmpty(sMsg))
			return getExceptionStatck(err);
		return sMsg;
	}
	
	public static String getExceptionDetailMessage(Throwable err,boolean blRootCause){
		// MultipleException uses its detail message and appends the root cause's detail message,
		// computed with blRootCause false so that call does not append roots again; other types go
		// to getExceptionMessage.
		if(err==null)return "";
		if(err instanceof MultipleException){
			String sMsg=((MultipleException)err).getDetailMessage();
			if(ToolUtilities.isStringEmpty(sMsg) || blRootCause){
				Throwable rootCause=getExceptionRootCause(err);
				if(rootCause!=null && !rootCause.equals(err)){
					String causeMsg=getExceptionDetailMessage(rootCause, false);
					if(causeMsg!=null && !causeMsg.trim().equals("") && !causeMsg.equals(sMsg)){
						sMsg+="\n"+SrvRes.getString("Root Cause")+" : "+causeMsg.trim();
					}
				}
			}
			return sMsg;
		}
		return getExceptionMessage(err,blRootCause);
	}
	
	
	public static Throwable getExceptionCause(Throwable err){
		// One level only: returns the direct cause, or err itself when there is none.
		Throwable errC=err.getCause();
		if(errC==null) return err;
		return errC;
	}
	
	public static Throwable getExceptionRootCause(Throwable err){
		// Walks getCause to the last link. For A caused by B caused by C: cause becomes B, B still
		// has a cause so the loop goes on, cause becomes C, C has none, so C is returned. An
		// exception with no cause returns itself.
		Throwable cause=err;
		do{
			if(cause!=null){
				cause=cause.getCause();
				if(cause==null)cause=err;
			}
			if(cause==null || cause.getCause()==null)break;
		}while(cause!=err);
		if(cause==null)
			return err;
		else
			return cause;
	}


	public static byte[] copyByteArray(byte[] original, int newLength) {
		// Result is exactly newLength bytes: longer than the source pads with zeros, shorter
		// truncates; a negative length throws NegativeArraySizeException.
		byte[] copy = new byte[newLength];
		System.arraycopy(original, 0, copy, 0,
				Math.min(original.length, newLength));
		return copy;
	}
	
	public static byte[] newArray_byte(int isize){
		return new byte[isize];
	}
	
	public static void killPorcess(int procID) throws IOException{
		// Sends a polite stop (taskkill without /F, or kill's default signal); exec returns once
		// the command starts and its exit status is not read.
		if(isRunningOnWindows()){
			Runtime.getRuntime().exec("taskkill /PID "+procID);
		}else{
			Runtime.getRuntime().exec("kill "+procID);
		}
	}
	public static void forceKillPorcess(int procID) throws IOException{
		// Forced variant: taskkill /F or kill -9.
		if(isRunningOnWindows()){
			Runtime.getRuntime().exec("taskkill /F /PID "+procID);
		}else{
			Runtime.getRuntime().exec("kill -9 "+procID);
		}
	}
	
	public static boolean forceKillPorcess_IgnoreError(int procID){
		// True only means the kill command was launched without error, not that the process has
		// ended.
		try {
			forceKillPorcess(procID);
			return true;
		}catch (Throwable err) {
			return false;
		}
	}
	
	public static Object convertValue(String text,Class dstClass) throws Exception{
		// Passes the canonical name, so byte[].class arrives as "byte[]" and reaches the hex
		// branch below.
		return convertValue(text, dstClass.getCanonicalName());
	}
	public static Object convertValue(String text,String dstClass) throws Exception{
		// Empty text gives null for every target type. Wrapper and primitive names map to the same
		// parser, "byte[]" is read as this class's offset hex code, and any other type name gives
		// null.
		if(ToolUtilities.isStringEmpty(text))return null;
		
		if(String.class.getName().equals(dstClass)){
			return getString(text, null);
		}else if(Integer.class.getName().equals(dstClass) || int.class.getName().equals(dstClass)){
			return getInteger(text);
		}else if(Boolean.class.getName().equals(dstClass) || boolean.class.getName().equals(dstClass)){
			return getBoolean(text);
		}else if(Double.class.getName().equals(dstClass) || double.class.getName().equals(dstClass)){
			return getDouble(text);
		}else if(Float.class.getName().equals(dstClass) || float.class.getName().equals(dstClass)){
			return getFloat(text);
		}else if(Long.class.getName().equals(dstClass) || long.class.getName().equals(dstClass)){
			return getLong(text);
		}else if(Byte.class.getName().equals(dstClass) || byte.class.getName().equals(dstClass)){
			return getByte(text);
		}else if(BigDecimal.class.getName().equals(dstClass)){
			return getBigDecimal(text);
		}else if("byte[]".equalsIgnoreCase(dstClass)) {
			return hexCode2Byte(text);
		}
		return null;
	}
	
	public static String cloneString(String s, int iCount){
		// Appends s iCount times; zero or a negative count gives "".
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<iCount;i++)
			sb.append(s);
		return sb.toString();
	}
	
	public static String getAbsolutPath(String sRelatedPath){
		return new File(sRelatedPath).getAbsolutePath();
	}
	
	public static String getCanonicalPath(String srelatedPath) throws IOException{
		return new File(srelatedPath).getCanonicalPath();
	}
	
	public static String getDirectory(String sFullFileName){
		// Both slash kinds are first turned into the platform separator, so on Unix "a\\b/c.txt"
		// becomes "a/b/c.txt" and gives "a/b". No separator gives null.
		if(sFullFileName==null)return null;
		sFullFileName=sFullFileName.replace('/', '\\');
		sFullFileName=sFullFileName.replace('\\', s_FileSeparator.charAt(0) );
		int pos=sFullFileName.lastIndexOf(s_FileSeparator);
		if(pos <0)
			return null;
		return sFullFileName.substring(0,pos);
	}
	
	
	public static String getPureFileName(String sFullFileName){
		// Same separator normalization; returns the text after the last separator, so a path
		// ending in a separator gives "".
		if(sFullFileName==null)return null;
		sFullFileName=sFullFileName.replace('/', '\\');
		sFullFileName=sFullFileName.replace('\\', s_FileSeparator.charAt(0) );
		int pos=sFullFileName.lastIndexOf(s_FileSeparator);
		if(pos <0)
			return sFullFileName;
		return sFullFileName.substring(pos+1);
	}
	
	public static String getExtOfFile(String sFileName){
		// Text after the last dot of the bare name: "x.tar.gz" gives "gz", "README" gives null,
		// and ".bashrc" gives "bashrc" because the dot at index 0 still counts.
		if(sFileName==null)return null;
		sFileName=getPureFileName(sFileName);
		int pos=sFileName.lastIndexOf(".");
		if(pos <0)
			return null;
		return sFileName.substring(pos+1);
	}
	
	public static String getFileNameWithoutExt(String sFileName){
		// Removes only the last extension: "x.tar.gz" gives "x.tar"; a name without a dot comes
		// back unchanged.
		if(sFileName==null)return null;
		sFileName=getPureFileName(sFileName);
		int pos=sFileName.lastIndexOf(".");
		if(pos <0)
			return sFileName;
		return sFileName.substring(0,pos);
	}
	
	/**
	 * Failures, such as HeadlessException on a server with no display, are printed and not
	 * rethrown.
	 */
	public static void beep(){
		try{
			Toolkit.getDefaultToolkit().beep();
		}catch (Throwable err) {
			err.printStackTrace();
		}
	}
 
	/**
	 * Spring's ObjectUtils.toObjectArray boxes primitive arrays, so an int[] adds Integer
	 * elements; the cast to E is unchecked.
	 */
	public static <E> void mergeArrayIntoCollection(Object array, Collection<E> collection) {
		if (collection == null) {
			throw new IllegalArgumentException("Collection must not be null");
		}
		Object[] arr = ObjectUtils.toObjectArray(array);
		for (Object elem : arr) {
			collection.add((E) elem);
		}
	}
	
   
    public static byte[] list2ByteArray(Collection lst){
		// Null gives null and empty gives a zero-length array. Each element is unboxed with a
		// cast, so a null element throws NullPointerException and a non-Byte throws
		// ClassCastException.
		if(lst==null)return null;
		if(lst.isEmpty()){
			return new byte[0];
		}
		int iSize=0;
		if(!ToolUtilities.isObjectEmpty(lst))
			iSize=lst.size();
		byte[] arr=new byte[iSize];
		int idx=0;
		for(Object obj : lst){
			arr[idx++]=(Byte)obj;
		}
		return arr;
	}
    
    /**
     * Same contract as list2ByteArray, with each element cast to Integer.
     */
    public static int[] list2IntArray(Collection lst){
    		if(lst==null)return null;
	    	if(lst.isEmpty()){
	    		return new int[0];
	    	}
	    	int iSize=0;
	    	if(!ToolUtilities.isObjectEmpty(lst))
	    		iSize=lst.size();
	    	int[] arr=new int[iSize];
	    	int idx=0;
	    	for(Object obj : lst){
	    		arr[idx++]=(Integer)obj;
	    	}
	    	return arr;
    }
    
    /**
     * Same contract as list2ByteArray, with each element cast to Long.
     */
    public static long[] list2LongArray(Collection lst){
		if(lst==null)return null;
		if(lst.isEmpty()){
			return new long[0];
		}
		int iSize=0;
		if(!ToolUtilities.isObjectEmpty(lst))
			iSize=lst.size();
		long[] arr=new long[iSize];
		int idx=0;
		for(Object obj : lst){
			arr[idx++]=(Long)obj;
		}
		return arr;
	}
    
    /**
     * Same contract as list2ByteArray, with each element cast to Double.
     */
    public static double[] list2DoubleArray(Collection lst){
		if(lst==null)return null;
		if(lst.isEmpty()){
			return new double[0];
		}
		int iSize=0;
		if(!ToolUtilities.isObjectEmpty(lst))
			iSize=lst.size();
		double[] arr=new double[iSize];
		int idx=0;
		for(Object obj : lst){
			arr[idx++]=(Double)obj;
		}
		return arr;
	}
    
    /**
     * Same contract as list2ByteArray, with each element cast to Float.
     */
    public static float[] list2FloatArray(Collection lst){
		if(lst==null)return null;
		if(lst.isEmpty()){
			return new float[0];
		}
		int iSize=0;
		if(!ToolUtilities.isObjectEmpty(lst))
			iSize=lst.size();
		float[] arr=new float[iSize];
		int idx=0;
		for(Object obj : lst){
			arr[idx++]=(Float)obj;
		}
		return arr;
	}
    
    /**
     * Same contract as list2ByteArray, with each element cast to Boolean.
     */
    public static boolean[] list2BoolArray(Collection lst){
		if(lst==null)return null;
		if(lst.isEmpty()){
			return new boolean[0];
		}
		int iSize=0;
		if(!ToolUtilities.isObjectEmpty(lst))
			iSize=lst.size();
		boolean[] arr=new boolean[iSize];
		int idx=0;
		for(Object obj : lst){
			arr[idx++]=(Boolean)obj;
		}
		return arr;
	}
    
    /**
     * Primitive targets get primitive arrays. Any other class goes through list2Array.
     */
    public static Object convertArray(Collection lst,Class targetType){
		// Returns Object because the result can be a primitive array such as int[] or an object
		// array T[]; callers cast according to targetType.
		if(byte.class.equals(targetType)){
			return list2ByteArray(lst);
		}else if(int.class.equals(targetType)){
			return list2IntArray(lst);
		}else if(long.class.equals(targetType)){
			return list2LongArray(lst);
		}else if(double.class.equals(targetType)){
			return list2DoubleArray(lst);
		}else if(float.class.equals(targetType)){
			return list2FloatArray(lst);
		}else if(boolean.class.equals(targetType)){
			return list2BoolArray(lst);
		}else if(targetType.isPrimitive()){
			// char and short: filled element by element
			Object arr=Array.newInstance(targetType, lst.size());
			int i=0;
			for(Object o:lst){
				Array.set(arr, i++, o);
			}
			return arr;
		}
		// Non-primitive targets get an array whose runtime type is targetType[], built by
		// list2Array.
		return list2Array(lst, targetType);
	}
    
    
    
    /**
     * The array is preallocated at the exact size with clazz as component type, so toArray fills
     * it in place and the result's runtime type is clazz[], not Object[].
     */
    public static <T> T[] list2Array(Collection<T> lst,Class<T> clazz){
		int iSize=0;
		if(!ToolUtilities.isObjectEmpty(lst))
			iSize=lst.size();
		T[] arr=(T[])Array.newInstance(clazz,iSize);
		return lst.toArray(arr);
	}
	
	
	/**
	 * The UUID allocators below are all synchronized on ToolBasic, so they run one at a time. This
	 * one returns the 36-character hyphenated form.
	 */
	public static synchronized String allockUUID(){
		UUID uuid =UUID.randomUUID();
		return uuid.toString();
	}
	
	public static synchronized String allockUUIDWithUnderline(){
		return CmnUtil.allocUUIDWithUnderline();
	}
	
	/**
	 * The 32 lowercase hex digits of a random UUID with the hyphens removed.
	 */
	public static synchronized String allocUuidHex() {
		UUID uuid =UUID.randomUUID();
		return replaceAll(uuid.toString(), "-", "");
	}
	
	/**
	 * Decimal text of the 128-bit UUID value: up to 39 digits, with no leading zeros.
	 */
	public static synchronized String allocUuidDec() {
		return allocUuidBigDec().toString();
	}

	/**
	 * Big-endian: index 0 takes bits 56-63, so 0x0102 becomes six zero bytes followed by 1 and 2.
	 */
	public static byte[] long2Bytes(long num) { 
	    byte[] byteNum = new byte[8]; 
	    for (int ix = 0; ix < 8; ++ix) { 
	        int offset = 64 - (ix + 1) * 8; 
	        byteNum[ix] = (byte) ((num >> offset) & 0xff); 
	    } 
	    return byteNum; 
	} 
	
	/**
	 * The 16 bytes hold l first and h second, so the low half comes first; allocUuid64 therefore
	 * encodes the least significant UUID bits first.
	 */
	public static byte[] long2Bytes(long h,long l) { 
	    byte[] byteNum = new byte[16]; 
	    byte[] bH = long2Bytes(h);
	    byte[] bL = long2Bytes(l);
	    for (int ix = 0; ix < 16; ++ix) { 
	    		if(ix<8)
	    			byteNum[ix]=bL[ix]; 
	    		else
	    			byteNum[ix]=bH[ix-8]; 
	    } 
	    return byteNum; 
	} 
	 
	/**
	 * Reads the first eight bytes big-endian, the inverse of long2Bytes(long); a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static long bytes2Long(byte[] byteNum) { 
	    long num = 0; 
	    for (int ix = 0; ix < 8; ++ix) { 
	        num <<= 8; 
	        num |= (byteNum[ix] & 0xff); 
	    } 
	    return num; 
	} 
	
	/**
	 * URL-safe encoder with padding; the 16 UUID bytes become 24 characters ending in "==".
	 */
	static Base64.Encoder _64Encoder = Base64.getUrlEncoder();
	/**
	 * 产生1个24个字节长度的字符串
	 * @return
	 */
	public static synchronized String allocUuid64() {
		UUID uuid =UUID.randomUUID();
		long lH = uuid.getMostSignificantBits();
		long lL = uuid.getLeastSignificantBits();
		return _64Encoder.encodeToString(long2Bytes(lH, lL));
	}
	
	/**
	 * The hex string has no sign, so the value is always non-negative.
	 */
	public static synchronized BigInteger allocUuidBigInt() {
		UUID uuid =UUID.randomUUID();
		String sHex = replaceAll(uuid.toString(), "-", "");
		return new BigInteger(sHex, 16);
	}
	
	public static synchronized BigDecimal allocUuidBigDec() {
		return new BigDecimal(allocUuidBigInt().toString(10));
	}
	
	/**
	 * Counter for allocRandomID; it restarts at 1 once it reaches 10 below Long.MAX_VALUE, so the
	 * post-increment never overflows.
	 */
	static long _randomKey = 1;
	public static synchronized long allocRandomID(){
		if(_randomKey >= 9223372036854775797L)//long类型最多存储数据  9223372036854775807
			_randomKey = 1;
		return _randomKey ++;
	}
	
	public static Throwable convertException2Remote(Throwable err){
		// A serializable exception is returned as is; otherwise a chain of plain Exceptions
		// carrying only text is built so it can cross a serialization boundary.
		if(isObjectSerializable(err)) 
			return err;
		List<String> lstError=getExceptionStackMsg(err);
		lstError.add(0, ToolUtilities.getExceptionMessage(err,false));		
		Exception lastExp=null;
		// Built from the last string to the first, so the last string becomes the innermost cause.
		// With [msg, s1, s2] the result is Exception(msg) caused by Exception(s1) caused by
		// Exception(s2). Inner links get empty traces; only the outermost keeps err's frames.
		for(int i=lstError.size()-1;i>=0;i--){
			String sErr=lstError.get(i);			
			if(lastExp!=null)
				lastExp=new Exception(sErr,lastExp);
			else
				lastExp=new Exception(sErr);
			lastExp.setStackTrace(new StackTraceElement[0]);
		}
		lastExp.setStackTrace(err.getStackTrace());
		return lastExp;
	}
	
	/**
	 * Explicit comparisons avoid the overflow that subtracting would risk, e.g. Integer.MIN_VALUE
	 * minus 1.
	 */
	public static int compareInt(int i1,int i2){
		if(i1>i2)return 1;
		if(i1<i2)return -1;
		return 0;
	}
	
	/**
	 * NaN is neither greater nor less than anything, so it compares as 0 against every value.
	 */
	public static int compareFloat(float i1,float i2){
		if(i1>i2)return 1;
		if(i1<i2)return -1;
		return 0;
	}
	
	public static int compareDouble(double i1,double i2){
		if(i1>i2)return 1;
		if(i1<i2)return -1;
		return 0;
	}
	
	public static int compareLong(long i1,long i2){
		if(i1>i2)return 1;
		if(i1<i2)return -1;
		return 0;
	}
	
	/**
	 * 判断一个字符串是否可以作为XML节点的名字
	 * @param name
	 */
	public static void verifyXMLName(String name) throws Exception{
		// Builds a throwaway DOM document and asks it to create an element with this name; DOM
		// rejects invalid XML names, and any failure becomes an Exception with the
		// INVALID_XML_NAME text.
		try{
			DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(name);
		}catch (Throwable err) {
			throw new Exception(SrvRes.getStringWithParam("INVALID_XML_NAME", name),err);
		}
	}

	/**
	 * Relative path "temp/<uuid with underscores>.tmp", resolved against the working directory
	 * when used.
	 */
	public static String randomTmpFile(){		
		return TEMP_FOLDER+File.separator+randomFileName()+".tmp";
	}
	
	/**
	 * A compile-time constant, so randomTmpFile can use it even though it is declared later.
	 */
	public final static String TEMP_FOLDER = "temp";
	/**
	 * 创建一个临时文件 并将文件對象返回（内容为空文件）
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static File createTmpFile() throws UnsupportedEncodingException, IOException {
		// createFile writes empty content, which creates the temp folder through saveFile's
		// createFolder and leaves a zero-byte file.
		File tmpFile=new File(ToolBasic.randomTmpFile());
		createFile(tmpFile.getAbsolutePath(), "");
		return tmpFile;
	}

	/**
	 * 计算 时间值对应的月份的 最大的日期
	 * @param lTime
	 * @return
	 */
	public static int getMaxDayOfMonth(long lTime) {
		// Move to the next month, set day 1, step back one day: Jan 31 becomes Feb 28 or 29, then
		// Feb 1, then Jan 31, giving 31.
		Calendar cal=time2Calendar(lTime);
		cal.add(Calendar.MONTH, 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Combines the current allocRandomID counter, read without locking or incrementing, with two
	 * clock values and Math.random.
	 */
	public static String allocRandomKey(){
		return _randomKey + "_"+System.currentTimeMillis()+"_"+(Long.MAX_VALUE-System.currentTimeMillis())+"_"+Math.random();
	}
	
	/**
	 * UUID with hyphens replaced by underscores, safe as a file name on common file systems.
	 */
	public static String randomFileName(){
		UUID uuid =UUID.randomUUID();
		return replaceAll(uuid.toString(),"-", "_");
	}
	
	/**
	 * 将任意一个对象 转换为 日志字符串。 如果传入的对象是 list map 或 array 则将所有对象
	 * @param obj 
	 * @param maxRows 如果小于0表示 不限制记录数
	 * @param blEnter
	 * @return
	 */
	public static String logString(Object obj,int maxRows,boolean blEnter) {
		// Null gives "null". Collections, maps and arrays are rendered recursively with the same
		// maxRows limit at each level; primitive arrays are boxed through array2Array; throwables
		// give their stack with message. Any rendering error falls back to toString.
		if(obj == null) return ""+obj;
		try {
			StringBuffer sb = new StringBuffer();
			if(obj instanceof Collection) {
				return listToLog((Collection)obj,maxRows,blEnter);
			}else if(obj instanceof Map) {
				return mapToLog((Map)obj,maxRows,blEnter);
			}else if(obj.getClass().isArray()){
				Class cls=obj.getClass().getComponentType();
				if(cls.isPrimitive()) {
					return arrayToLog(array2Array(obj),maxRows,blEnter);
				}else {
					return arrayToLog((Object[]) obj,maxRows,blEnter);
				}
			}else if(obj instanceof Throwable){
				return getExceptionStatck((Throwable)obj, true);
			}else {
				return ""+obj;
			}
		}catch (Throwable err){
			return ""+obj;
		}
	}
	
	public static String logString(Object obj,boolean blEnter) {
		return logString(obj,-1,blEnter);
	}
	
	public static String arrayToLog(Object[] array) {
		return arrayToLog(array, false);
	}
	
	public static String arrayToLog(Object[] array,boolean blEnter) {
		return arrayToLog(array,-1,blEnter);
	}
	
	
	public static String arrayToLog(Object[] array,int maxRows,boolean blEnter) {
		// The limit is checked after appending, so maxRows elements plus one are shown. With
		// maxRows 2 and five elements, indices 0, 1 and 2 are printed, then " ... ... ". Zero or a
		// negative maxRows shows everything; null or empty gives "()".
		StringBuffer sb = new StringBuffer("(");
		int pos=0;
		if(array!=null && array.length>0) {
			for(int i=0;i<array.length;i++) {
				String separator = (i==0?"":(blEnter?",\n":","));
				sb.append(separator).append(logString(array[i],maxRows,blEnter));
				if(maxRows > 0 && (pos++) >= maxRows) {
					sb.append(" ... ... ");
					break;
				}
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	public static String array2String(Object[] array,String separator) {
		// No brackets; each element is converted through getString, with null shown as "".
		StringBuffer sb = new StringBuffer();
		int pos=0;
		if(array!=null && array.length>0) {
			for(int i=0;i<array.length;i++) {
				if(i>0) {
					sb.append(separator);
				}
				sb.append(getString(array[i],""));
			}
		}
		return sb.toString();
	}
	
	public static String mapToLog(Map map) {
		return mapToLog(map,true);
	}
	
	public static String mapToLog(Map map,boolean blEnter) {
		return mapToLog(map,-1,blEnter);
	}
	
	public static String mapToLog(Map map,int maxRows,boolean blEnter) {
		// Each entry is shown as [key=value] and the maxRows limit works as in arrayToLog; the
		// values are looked up with map.get, so the order is the key iterator's order.
		StringBuffer sb = new StringBuffer("{");
		int pos=0;
		if(map!=null && !map.isEmpty()) {
			int i=0;
			Iterator it = map.keySet().iterator();
			while(it.hasNext()) {
				Object key = it.next();
				Object value = map.get(key);
				if(blEnter) {
					sb.append(i++==0?"":",\n ")
					.append("[").append(logString(key,maxRows,blEnter)).append("=").append(logString(value,maxRows,blEnter)).append("]");
				}else {
					sb.append(i++==0?"":", ")
					.append("[").append(logString(key,maxRows,blEnter)).append("=").append(logString(value,maxRows,blEnter)).append("]");	
				}
				if(maxRows>0 && (pos++) >= maxRows) {
					sb.append(" ... ... ");
					break;
				}
			}
		}
		sb.append("}");
		return sb.toString();
	}
	
	public static String listToLog(Collection list,boolean blEnter) {
		return listToLog(list,-1,blEnter);
	}
	
	/**
	 * 将 集合list 转换为 日志
	 * @param list
	 * @param maxRows 如果小于等于0表示 不限制记录数
	 * @param blEnter
	 * @return
	 */
	public static String listToLog(Collection list,int maxRows,boolean blEnter) {
		// Same limit rule as arrayToLog; blEnter puts each element on its own line after a comma.
		StringBuffer sb = new StringBuffer("[");
		int pos=0;
		if(list!=null && !list.isEmpty()) {
			int i=0;
			Iterator it = list.iterator();
			while(it.hasNext()) {
				Object obj = it.next();
				if(blEnter) {
					sb.append(i++==0?"":",\n ").append(logString(obj,maxRows,blEnter));		
				}else {
					sb.append(i++==0?"":", ").append(logString(obj,maxRows,blEnter));	
				}
				if(maxRows>0 && (pos++) >= maxRows) {
					sb.append(" ... ... ");
					break;
				}
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	/**
	 * 将 List对象转换成 字符串形式（深度转换）
	 * @param list
	 * @return
	 */
	public static String listToString(Collection list) {
		// Nested collections are flattened recursively into the same newline-separated output;
		// other elements go through logString on one line.
		StringBuffer sb = new StringBuffer();
		if(list!=null && !list.isEmpty()) {
			int i=0;
			Iterator it = list.iterator();
			while(it.hasNext()) {
				Object obj = it.next();
				if(obj instanceof Collection) {
					sb.append(i++==0?"":"\n ").append(listToString((Collection)obj));
				}else {
					sb.append(i++==0?"":"\n ").append(logString(obj,false));
				}
			}
		}
		return sb.toString();
	}

	public static String listToString(Collection list,String spliter) {
		// Same flattening as listToString(Collection), with the given separator between items at
		// every level.
		StringBuffer sb = new StringBuffer();
		if(list!=null && !list.isEmpty()) {
			int i=0;
			Iterator it = list.iterator();
			while(it.hasNext()) {
				Object obj = it.next();
				if(obj instanceof Collection) {
					sb.append(i++==0?"":spliter).append(listToString((Collection)obj,spliter));
				}else {
					sb.append(i++==0?"":spliter).append(logString(obj,false));
				}
			}
		}
		return sb.toString();
	}
	
	public static Object[] list2Array(Collection list){
		// The array is sized from size() before iterating, so the collection must not change size
		// during the copy.
		Object[] objs=new Object[list.size()];
		int i=0;
		Iterator it=list.iterator();
		while(it.hasNext()) {
			objs[i]=it.next();
			i++;
		}
		return objs;
	}
	
	public static <T> T[] list2Array(Collection<? extends T> list,T[] objs){
		// Fills the caller's array from index 0 without resizing, so it must hold at least
		// list.size() elements; slots past that are left as they were.
		int i=0;
		Iterator it=list.iterator();
		while(it.hasNext()) {
			objs[i]=(T)(it.next());
			i++;
		}
		return objs;
	}
	
	/**
	 * 将 集合list 转换为 日志（每个元素换行）
	 * @param list
	 * @return
	 */
	public static String listToLog(Collection list) {
		return listToLog(list, true);
	}
	
	/**
	 * Formats a duration, not a clock time: 3,723,045 ms gives "1:02:03,45". Hours are not capped
	 * at 24, and milliseconds are not zero-padded.
	 */
	public static String timeTick2String(long lTimeTick,boolean isNeedMillsecond){
		long lSecondTotal=lTimeTick/1000;
		long lMill=lTimeTick % 1000;
		
		long lMinTotal=lSecondTotal/60;
		long lSec=lSecondTotal % 60;

		long lHourTotal=lMinTotal/60;
		long lMin=lMinTotal % 60;
		
		String s=lHourTotal +":"+oneInt2TwoChar((int)lMin)+":"+oneInt2TwoChar((int)lSec)+(isNeedMillsecond?","+lMill:"");
		return s;
	}

	/**
	 * 把一个毫秒类型的时间值 转换为 字符串
	 * @param lTime
	 * @param spliter
	 * @return
	 */
	public static String time2DateString(long lTime,String spliter) {
		// Uses the default time zone; MONTH is zero-based in Calendar, hence +1. spliter is placed
		// inside the format pattern, so a '%' in it is read as a format specifier.
		GregorianCalendar cal=new GregorianCalendar();
		cal.setTimeInMillis(lTime);
		return String.format("%04d"+spliter+"%02d"+spliter+"%02d", 
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH)+1,
				cal.get(Calendar.DATE));
	}
	
	/**
	 * 把一个毫秒类型的时间值 转换为 字符串
	 * @param lTime
	 * @param dateSpliter
	 * @param dateTimeSpliter
	 * @param timeSpliter
	 * @return
	 */
	public static String time2String(long lTime,String dateSpliter,String dateTimeSpliter,String timeSpliter){
		// With "-", " " and ":" the result looks like "yyyy-MM-dd HH:mm:ss" in the default time
		// zone; the same '%' rule as time2DateString applies to the three separators.
		GregorianCalendar cal=new GregorianCalendar();
		cal.setTimeInMillis(lTime);
		
		String sDate=String.format("%04d"+dateSpliter+"%02d"+dateSpliter+"%02d", 
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH)+1,
				cal.get(Calendar.DATE));
		
		String sTime=String.format("%02d"+timeSpliter+"%02d"+timeSpliter+"%02d", 
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
		return sDate+dateTimeSpliter+sTime;
	}
	
	public static int getYear(long lTime) {
		return time2Calendar(lTime).get(Calendar.YEAR);
	}
	/**
	 * Returns Calendar's zero-based month (January is 0), unlike time2DateString, which adds 1.
	 */
	public static int getMonth(long lTime) {
		return time2Calendar(lTime).get(Calendar.MONTH);
	}
	public static int getDay(long lTime) {
		return time2Calendar(lTime).get(Calendar.DATE);
	}
	public static int getHour(long lTime) {
		return time2Calendar(lTime).get(Calendar.HOUR_OF_DAY);
	}
	public static int getMinute(long lTime) {
		return time2Calendar(lTime).get(Calendar.MINUTE);
	}
	public static int getSecond(long lTime) {
		return time2Calendar(lTime).get(Calendar.SECOND);
	}
	
	
	public static String oneInt2TwoChar(int iNum){
		// Negative values are returned unpadded; 7 gives "07" and 123 stays "123".
		if(iNum<0)return iNum+"";
		return String.format("%02d", iNum);
	}
	
	public static String oneInt2ThreeChar(int iNum){
		if(iNum<0)return iNum+"";
		return String.format("%03d", iNum);
	}
	
	public static int getDayOfWeek(Calendar cal){
		return getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
	}
	
	/**
	 * 将Java的Calendar中的星期转换为 axis的星期
	 * @param iCalenderValue
	 * @return
	 */
	public static int getDayOfWeek(int iCalenderValue){
		// Calendar numbers Sunday as 1; this maps Monday to 1 through Sunday to 7, and anything
		// else to -1.
		switch(iCalenderValue){
		case Calendar.MONDAY:return  1;
		case Calendar.TUESDAY:return  2;
		case Calendar.WEDNESDAY:return  3;
		case Calendar.THURSDAY:return  4;
		case Calendar.FRIDAY:return  5;
		case Calendar.SATURDAY:return  6;
		case Calendar.SUNDAY:return  7;
		default:return  -1;
		}
	}

	/**
	 * 将字符串写入到文件并且强制使用指定的字符编码 
	 * @param sFileName
	 * @param sContent
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	public static void saveFile_ForceEncoding(String sFileName,String sContent,String sEncodingString,boolean blAppend) throws UnsupportedEncodingException,IOException{
		// Creates missing parent folders first. The writer encodes with the given charset and
		// close flushes it; null content still creates or truncates the file (or leaves it
		// unchanged when appending).
		String sDirectory=getDirectory(sFileName);
		if(!ToolUtilities.isStringEmpty(sDirectory))
			createFolder(sDirectory);
		
		OutputStreamWriter outFile=null;
		try{
			outFile=new OutputStreamWriter(new BufferedOutputStream( new FileOutputStream(sFileName,blAppend)),sEncodingString);
			if(sContent!=null)
				outFile.write(sContent);				
		}finally{
			if(outFile!=null)
				outFile.close();
		}
	}
	/**
	 * 将字符串以指定编码写入到文件
	 * @param sFileName
	 * @param sContent
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	public static void saveFile(String sFileName,String sContent,String sEncodingString,boolean blAppend) throws UnsupportedEncodingException,IOException{
		// Encodes the whole string to bytes before writing, so an unknown encoding name fails
		// before any byte is written, though the file has already been opened or created.
		String sDirectory=getDirectory(sFileName);
		if(!ToolUtilities.isStringEmpty(sDirectory))
			createFolder(sDirectory);
		
		OutputStream outFile=null;
		try{
			outFile= new BufferedOutputStream( new FileOutputStream(sFileName,blAppend));
			if(sContent!=null)
				outFile.write(sContent.getBytes(sEncodingString));			
		}finally{
			if(outFile!=null)
				outFile.close();
		}
	}
	/**
	 * 打开一个文件写入流
	 * @param path
	 * @param append
	 * @throws IOException 
	 */
	public static BufferedOutputStream openFileWriter(String path,boolean append) throws IOException {
		// The caller owns the returned stream and must close it; missing parent folders are
		// created first.
		String sDirectory=getDirectory(path);
		if(sDirectory!=null) {
			createFolder(sDirectory);
		}
		return new BufferedOutputStream( new FileOutputStream(path,append));
	}
	
	/**
	 * 将字节数组写入到文件
	 * @param sFileName
	 * @param fileContent
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	public static File saveFile(String sFileName,byte[] fileContent,boolean blAppend) throws UnsupportedEncodingException,IOException{
		// Returns a File for the written path; null content leaves an empty or unchanged file
		// depending on blAppend.
		String sDirectory=getDirectory(sFileName);
		if(sDirectory!=null)
			createFolder(sDirectory);
		OutputStream outFile=null;
		try{
			outFile= new BufferedOutputStream( new FileOutputStream(sFileName,blAppend));
			if(fileContent!=null)
				outFile.write(fileContent);
			return new File(sFileName);
		}finally{
			if(outFile!=null)
				outFile.close();
		}
	}
	
	public static void saveFileUtf8(String filePath,String fileContent,boolean append) throws UnsupportedEncodingException,IOException{
		saveFile(filePath, fileContent, "UTF-8",append);
	}
	
	public static void saveProperty(String filePath,Properties prop) throws IOException{
		// createFile first creates parent folders and truncates the file. Properties.store then
		// writes ISO-8859-1 with escapes, preceded by an empty comment line and a timestamp line.
		createFile(filePath,"","UTF-8");
		FileOutputStream out = new FileOutputStream(filePath);
		try{
			prop.store(out, "");  
			out.flush();
		}finally{
			out.close();
		}
	}
	/**
	 * 将字符串 写入到文件中
	 * @param sFileName
	 * @param sContent
	 * @param sEncodingString
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static void createFile(String sFileName,String sContent,String sEncodingString) throws UnsupportedEncodingException,IOException{
		// Always overwrites: the append flag is fixed to false.
		saveFile(sFileName,sContent,sEncodingString,false);
	}
	
	/**
	 * 将字符串 用GB2312编码 写入到文件中
	 * @param sFileName
	 * @param sContent
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static void createFile(String sFileName,String sContent) throws UnsupportedEncodingException, IOException{
		// The two-argument form always writes GB2312.
		createFile(sFileName,sContent,"GB2312");
	}
	
	/**
	 * 读取UTF-8格式的文本文件
	 * @param file 路径
	 * @return 
	 * @throws IOException
	 */
	public static String readFileUtf8(String file) throws IOException{
		return readFileWithEncode(file,"UTF-8");
	}
	
	/**
	 * 读取GB2312格式的文本文件
	 * @param file 路径
	 * @return 
	 * @throws IOException
	 */
	public static String readFileGb2312(String file) throws IOException{
		return readFileWithEncode(file,"GB2312");
	}
	
	/**
	 * 读取GBK格式的文本文件
	 * @param file 路径
	 * @return 
	 * @throws IOException
	 */
	public static String readFileGbk(String file) throws IOException{
		return readFileWithEncode(file,"GBK");
	}
	
	/**
	 * 读取文件内容 (不换行)
	 * @param sFileName
	 * @return
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	public static String readFileWithEncode(String sFileName,String enCode) throws IOException{
		// Reads the entire file as bytes and decodes it in one step, so line endings are kept
		// exactly.
		return new String(readFile(sFileName),enCode);
	}
	
	public static String readFile(String sFileName,String enCode) throws IOException {
		// Every line, the last included, gets "\r\n" appended, so a file with "\n" endings comes
		// back with "\r\n".
		return readFile(sFileName, enCode, true).toString();
	}
	/**
	 * 读取文件内容(不换行)
	 * @param sFileName
	 * @param enCode
	 * @param blAddEndOfLine 每行结尾是否需要加回车符
	 * @return
	 * @throws IOException
	 */
	public static StringBuffer readFile(String sFileName,String enCode,boolean blAddEndOfLine)throws IOException{
		// An empty name gives an empty buffer without touching the disk; an empty encoding uses
		// the platform default charset. Closing the FileInputStream releases the file even though
		// the reader is not closed.
		StringBuffer buf = new StringBuffer();
		if(isStringEmpty(sFileName))
			return buf;
		FileInputStream fl = new FileInputStream(sFileName);
		try{
			BufferedReader reader = new BufferedReader(isStringEmpty(enCode)?new InputStreamReader(fl):new InputStreamReader(fl,enCode));
			String sLine = reader.readLine();
			while (sLine != null){
				buf.append(sLine);
				if(blAddEndOfLine)
					buf.append("\r\n");
				sLine = reader.readLine();
			}
		}finally{
			fl.close();
		}
		return buf;
	}
	
	/**
	 * 读取文件内容 (不换行)
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFile(String filePath) throws IOException{
		// The array is sized from file.length() once, at the start, and filled with a single read
		// call.
		File file = new File(filePath);  
		FileInputStream fileIn = new FileInputStream(file);  
		try{
			byte[] fileContent = new byte[(int) file.length()];  
			fileIn.read(fileContent);  
			return fileContent;
		}finally{
			fileIn.close();
		}
	}
	
	public static byte[] readFile(String filePath,int offset,int length) throws IOException {
		// The result is always length bytes; skip and read may cover fewer, and any bytes not read
		// stay zero.
		File file = new File(filePath);  
		FileInputStream fileIn = new FileInputStream(file);
		try{
			byte[] fileContent = new byte[length];
			fileIn.skip(offset);
			fileIn.read(fileContent,0,length);
			return fileContent;
		}finally{
			fileIn.close();
		}
	}
	
	/**
	 * 读取BYTE字节集，并删除文件
	 * @param zipFileName
	 * @return
	 * @throws Exception
	 */
	public static byte[] readAndDeleteFile(String zipFileName) throws Exception{
		// The file is deleted in finally, so it is removed even when reading fails; errors from
		// the second close are ignored.
		File zipFile = new File(zipFileName);  
		FileInputStream fileIn = new FileInputStream(zipFile);
		try{
			byte[] fileContent = new byte[(int) zipFile.length()];  
			fileIn.read(fileContent);
			fileIn.close();
			
			return fileContent;
			
		}finally{
			try{
				fileIn.close();
			}catch (Throwable e) {
				
			}
			ToolUtilities.deleteFileFolder(zipFile);
		}

	}
	
	
	public static StringBuffer readRemoteFile(URL fileURL,boolean blAddEndOfLine) throws IOException{
		// Decodes with the platform default charset and closes the URL stream in finally.
		StringBuffer buf = new StringBuffer();
		InputStream in=fileURL.openStream();
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String sLine = reader.readLine();
			while (sLine != null){
				buf.append(sLine);
				if(blAddEndOfLine)
					buf.append("\r\n");
				sLine = reader.readLine();
			}
		}finally{
			in.close();
		}
		return buf;
	}
	
	/**
	 * 读取文件内容(不换行)
	 * @param sFileName
	 * @return
	 * @throws IOException
	 */
	public static List<String> readFileLines(String sFileName) throws IOException{
		// Lines are returned without terminators, decoded as UTF-8.
		return readFileLines(sFileName,"UTF-8");
	}
	/**
	 * 读取一个文件的内容
	 * @param sFileName
	 * @param sEncode
	 * @return
	 * @throws IOException
	 */
	public static List<String> readFileLines(String sFileName,String sEncode)throws IOException{
		// Empty name gives an empty list; the stream is closed even when decoding fails.
		List<String> buf = new LinkedList();
		if(isStringEmpty(sFileName))
			return buf;
		FileInputStream fl = new FileInputStream(sFileName);
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(fl,sEncode));
			String sLine = reader.readLine();
			while (sLine != null){
				buf.add(sLine);
				sLine = reader.readLine();
			}
			return buf;
		}finally{
			fl.close();
		}
	}
	
	public static String cleanFolder(String sFolderName,boolean deleteChildFolder){
		// Deletes everything inside the folder but never the folder itself. Grandchild folders are
		// always removed because the recursion passes true; deleteChildFolder only decides whether
		// direct child folders are kept as empty shells. Failed deletes are ignored, and the
		// returned log lists what was visited.
		String sRet="";
		File codeFolder=new File(sFolderName);
		if(codeFolder.exists()){
			File[] codeFiles=codeFolder.listFiles(); 
			if(codeFiles!=null){
				for(int i=0;i<codeFiles.length;i++){
					if(codeFiles[i].isDirectory()){
						sRet+="\nClean folder : "+codeFiles[i].getName();
						cleanFolder(codeFiles[i].getAbsolutePath(), true);
						if(deleteChildFolder){
							codeFiles[i].delete();
						}
					}else{
						sRet+="\nClean file : "+codeFiles[i].getName();
						codeFiles[i].delete();
					}
				}
			}
		}
		return sRet;
	}
	
	public static String forceCleanFolder(String sFolderName,boolean deleteChildFolder) throws MultipleException{
		// Same traversal as cleanFolder, but paths whose recursive clean or delete call threw are
		// collected, and a single MultipleException is thrown at the end only if any were.
		String sRet="";
		File codeFolder=new File(sFolderName);
		MultipleException exp=new MultipleException("Failed to delete some files or folders");
		if(codeFolder.exists()){
			File[] codeFiles=codeFolder.listFiles(); 
			if(codeFiles!=null){
				for(int i=0;i<codeFiles.length;i++){
					if(codeFiles[i].isDirectory()){
						sRet+="\nClean folder : "+codeFiles[i].getName();
						try{
							forceCleanFolder(codeFiles[i].getAbsolutePath(), true);
						}catch (Throwable err) {
							exp.addException(codeFiles[i].getAbsolutePath());
						}
						try{
							if(deleteChildFolder){
								codeFiles[i].delete();
							}
						}catch (Throwable err) {
							exp.addException(codeFiles[i].getAbsolutePath());
						}
					}else{
						sRet+="\nClean file : "+codeFiles[i].getName();
						try{
							codeFiles[i].delete();
						}catch (Throwable err) {
							exp.addException(codeFiles[i].getAbsolutePath());
						}
					}
				}
			}
		}
		if(exp.hasChildException())
			throw exp;
		return sRet;
	}
	

	/**
	 * 复制文件或者文件夹到另外指定的路径
	 * @param srcPath 文件或者文件夹名称
	 * @param sDestPath 目标目录 
	 * @param blCopyFirstFolder 如果是文件夹 为true 表示自动创建文件夹   如果是false表示不允许建立文件夹
	 * @throws IOException 使用递归 拷贝各级文件
	 */
	public static void copyFile(String srcPath,String sDestPath,boolean blCopyFirstFolder) throws IOException{
		// A missing or unreadable source returns silently. The destination folder is created if
		// needed, and an IOException is thrown if it still is not a readable directory afterwards.
		File file = new File(srcPath);
		if(!file.exists() || !file.canRead())return;
		//检查 目标 路径 是否存在
		File dstFile=new File(sDestPath+File.separator);
		if(!dstFile.exists() || !dstFile.canRead() || ! dstFile.isDirectory()){
			ToolUtilities.createFolder(dstFile.getAbsolutePath());
			if(!dstFile.exists() || !dstFile.canRead() || ! dstFile.isDirectory()){
				throw new IOException("Can't access : "+sDestPath+". Or it's not a directory");
			}
		}
		
		String sNewPath=null;
		// With true the source is copied as a child named like it; with false a folder's contents
		// merge straight into sDestPath. Children are always copied with true, so the nested
		// structure is kept.
		if(blCopyFirstFolder)
			sNewPath=sDestPath+File.separator+file.getName();
		else
			sNewPath=sDestPath;
		if(file.isDirectory()){
			if(blCopyFirstFolder){
				createFolder(sNewPath);
			}
			File[] childFiles=file.listFiles();
			for(int i=0;i<childFiles.length;i++){
				copyFile(childFiles[i].getAbsolutePath(),sNewPath,true);
			}
		}else{
			FileChannel srcChannel = null;
			FileChannel dstChannel = null;
			try {
				// createFile makes parent folders and an empty target first; the channel transfer
				// then copies srcChannel.size() bytes from position 0.
				createFile(sNewPath,"");
				srcChannel = new FileInputStream(file).getChannel();
				dstChannel = new FileOutputStream(new File(sNewPath)).getChannel();
				dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			} finally {
				if (srcChannel != null) {
					try {
						srcChannel.close();
					} catch (Exception e) {
					}
				}
				if (dstChannel != null) {
					try {
						dstChannel.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	public static void renameFile(String sPath,String newPath) throws IOException{
		// An existing target is deleted first because File.renameTo may refuse to overwrite; if
		// the rename still fails, the old target is already gone when the IOException is thrown.
		File fl = new File(sPath);
		File newfl = new File(newPath);
		if(newfl.exists())
			newfl.delete();
		if(!fl.renameTo(newfl))
			throw new IOException("Failed to rename " + sPath + " to " + newPath);
	}

	
	/**
	 * 在指定路径创建一个文件夹
	 * @param sPath
	 * @throws IOException
	 */
	public static void createFolder(String sPath) throws IOException{
		// When the parent is missing it is created recursively and then this call repeats. For
		// "a/b/c" with only "a" present: "a/b" is made first, then "a/b/c". mkdirs' result is
		// checked through exists(), and an IOException is thrown if the folder still is not there.
		final File fl = new File(sPath);
		if(fl.exists())return;
		String sLastFolder=getDirectory(sPath);
		if(sLastFolder==null || sLastFolder.equals("") || new File(sLastFolder).exists()){
			fl.mkdirs();
			if(!fl.exists()){
				throw new IOException("Failed to create folder : "+fl.getAbsolutePath());
			}
			return;
		}else{
			if(sLastFolder!=null && !sLastFolder.equals(""))
				createFolder(sLastFolder);
			createFolder(sPath);
		}
	}
	/**
	 * 获取目录下的所有文件名称
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static List<String> getAllFiles(String sPath,String sExtName) throws IOException{
		return getAllFiles(sPath,sExtName,false);
	}
	/**
	 * 获取一个目录下的所有文件（递归深度搜索）
	 * 如果blIncludeFolder 为true 则遍历到父目录时 先 遍历子目录的内容，
	 * 再将父目录加入列表（这样递归删除目录时，直接删除这个列表即可）
	 * @param path
	 * @param blIncludeFolder 是否完全的遍历出目录(遍历到父目录时，是否把父目录也要加入到列表)
	 * @return
	 * @throws IOException
	 */
	public static List<String> getAllFiles(String sPath,boolean blIncludeFolder,Function<File,Boolean> visitor) throws IOException{
		// sPath must be non-empty after trimming, since its last character is read. Quotes and one
		// trailing backslash are removed and the path is canonicalized. A false visitor result
		// skips a file and prunes a directory's whole subtree; folders are added after their
		// contents, so deleting the list in order empties each folder first.
		List<String> lstFileNames=new LinkedList();
		
		sPath=sPath.replaceAll("\"", "");
		sPath=sPath.trim();
		if(sPath.charAt(sPath.length()-1)=='\\'){
			sPath=sPath.substring(0,sPath.length()-1);
		}
		
		File fl=new File(new File(sPath).getCanonicalPath());
		File[] lstFiles=fl.listFiles();
		if(lstFiles==null)
			return lstFileNames;
		for(int i=0;i<lstFiles.length;i++){
			if(!visitor.apply(lstFiles[i])) //让过滤器判断是否接收
				continue;
			if(lstFiles[i].isDirectory()){
				lstFileNames.addAll(getAllFiles(lstFiles[i].getPath(),blIncludeFolder,visitor));
				if(blIncludeFolder)
					lstFileNames.add(lstFiles[i].getAbsolutePath());
			}else{
				String sPathName=lstFiles[i].getAbsolutePath();
				lstFileNames.add(sPathName);
			}
		}
		return lstFileNames;
	}
	
	/**
	 * 获取一个目录下的所有文件（递归深度搜索）
	 * 如果blIncludeFolder 为true 则遍历到父目录时 先 遍历子目录的内容，
	 * 再将父目录加入列表（这样递归删除目录时，直接删除这个列表即可）
	 * @param path
	 * @param sExtName 只获取指定某个后戳名的文件
	 * @param blIncludeFolder 是否完全的遍历出目录(遍历到父目录时，是否把父目录也要加入到列表)
	 * @return
	 * @throws IOException
	 */
	public static List<String> getAllFiles(String sPath,String sExtName,boolean blIncludeFolder) throws IOException{
		List<String> lstFileNames=new LinkedList();
		// A blank filter accepts every file. Otherwise the extension is compared to the trimmed
		// filter ignoring case, and directories are always descended into regardless of the
		// filter.
		boolean blHasExtNameFilter=sExtName!=null && ! sExtName.trim().equals("");
		
		sPath=sPath.replaceAll("\"", "");
		sPath=sPath.trim();
		if(sPath.charAt(sPath.length()-1)=='\\'){
			sPath=sPath.substring(0,sPath.length()-1);
		}
		
		File fl=new File(new File(sPath).getCanonicalPath());
		File[] lstFiles=fl.listFiles();
		if(lstFiles==null)
			return lstFileNames;
		for(int i=0;i<lstFiles.length;i++){
			if(lstFiles[i].isDirectory()){
				lstFileNames.addAll(getAllFiles(lstFiles[i].getPath(),sExtName,blIncludeFolder));
				if(blIncludeFolder)
					lstFileNames.add(lstFiles[i].getAbsolutePath());
			}else{
				String sPathName=lstFiles[i].getAbsolutePath();
				String sFileName=lstFiles[i].getName();
				if(blHasExtNameFilter){
					String sFileExt=getExtOfFile(sFileName);
					if(sFileExt==null || !sFileExt.equalsIgnoreCase(sExtName.trim()))
						continue;
				}
				lstFileNames.add(sPathName);
			}
		}
		return lstFileNames;
	}
	
	public static List<File> searchFile(String sPath,String name,boolean blIncludeFolder) throws IOException{
		// Matches only regular files whose name equals name under isStringEqual's true flag,
		// searching the whole tree.
		List<File> lstResult=new LinkedList();
		File fl=new File(new File(sPath).getCanonicalPath());
		if(!fl.exists())
			return lstResult;
		
		File[] lstFiles=fl.listFiles();
		if(lstFiles==null)
			return lstResult;
		for(int i=0;i<lstFiles.length;i++){
			if(lstFiles[i].isDirectory()){
				List<File> subResult=searchFile(lstFiles[i].getAbsolutePath(),name,blIncludeFolder);
				if(!isObjectEmpty(subResult))
					lstResult.addAll(subResult);
			}else{
				String sPathName=lstFiles[i].getAbsolutePath();
				String sFileName=lstFiles[i].getName();
				if(isStringEqual(lstFiles[i].getName(), name, true)){
					lstResult.add(lstFiles[i]);
				}					
			}
		}
		return lstResult;
	}
	
	
	/**
	 * 获得所有的子目录列表
	 * @param sPath
	 * @return
	 * @throws IOException
	 */
	public static List<String> getAllChildFolders(String sPath) throws IOException{
		// Pre-order: each folder is listed before its subfolders, and paths are not canonicalized.
		List<String> lstFileNames=new LinkedList();
		
		sPath=sPath.replaceAll("\"", "");
		sPath=sPath.trim();
		if(sPath.charAt(sPath.length()-1)=='\\'){
			sPath=sPath.substring(0,sPath.length()-1);
		}
		
		File fl=new File(sPath);
		File[] lstFiles=fl.listFiles();
		if(lstFiles==null)
			return lstFileNames;
		for(int i=0;i<lstFiles.length;i++){
			if(!lstFiles[i].isDirectory())
				continue;
		
			lstFileNames.add(lstFiles[i].getAbsolutePath());
			lstFileNames.addAll(getAllChildFolders(lstFiles[i].getPath()));
		}
		return lstFileNames;
	}
	
	public static boolean isFileReadable(String sFilePath){
		File fl=new File(sFilePath);
		return fl.isFile() && fl.exists() && fl.canRead();
	}
	
	public static boolean isFileExist(String sFilePath){
		File fl=new File(sFilePath);
		return fl.isFile() && fl.exists();
	}
	
	public static boolean isFolderExist(String sFilePath){
		File fl=new File(sFilePath);
		return fl.isDirectory() && fl.exists();
	}
	

	
	public static int compareStringArray(String[] s1,String[] s2){
		// Null sorts before non-null, and a longer array is greater whatever its contents; only
		// same-length arrays are compared element by element, returning the first non-zero
		// compareString result.
		if(s1==null && s2==null)return 0;
		if(s1!=null && s2==null)return 1;
		if(s1==null && s2!=null)return -1;
		if(s1.length !=s2.length)return s1.length > s2.length ? 1: -1;
		
		for(int i=0;i<s1.length;i++){
			int iRes=compareString(s1[i],s2[i]);
			if(iRes!=0)return iRes;
		}
		return 0;
	}
	
	public static float getStringMatch(String s1,String s2,boolean blIgnoreCase){
		// Null counts as "". Equal strings give 1, one containing the other gives 0.5 ("tool" and
		// "xtool"), and anything else, or either string empty, gives 0.
		s1=ToolUtilities.getString(s1,"");
		s2=ToolUtilities.getString(s2,"");
		if(ToolUtilities.compareString(s1, s2, blIgnoreCase)==0){
			return 1f;
		}else if(s1.equals("") || s2.equals("")){
			return 0;
		}else{
			String sLowS2=blIgnoreCase?s2.toLowerCase():s2;
			String sLowS1=blIgnoreCase?s1.toLowerCase():s1;
			if(sLowS1.indexOf(sLowS2)>=0 || sLowS2.indexOf(sLowS1)>=0)
				return 0.5f;
			else
				return 0;
		}
	}
	
	static Font DefaultFont=null;
	/**
	 * Built lazily on first call; synchronized so concurrent first calls share a single instance.
	 */
	public static synchronized Font getDefaultFont(){
		if(DefaultFont==null){
			DefaultFont = new Font("Dialog", Font.PLAIN, 12);
		}
		return DefaultFont;
	}
	
	public static boolean isDebug(){
		return _DEBUG_;
	}
	
	public static void setDebug(boolean blDebug){
		_DEBUG_=blDebug;
	}
	
	/**
	 * 该类的实体 是Map或List中存储NULL对象的替身。 而不是直接存储NULL 因为涉及到排序在
	 * map集合存储NULL不利于排序（NULL非Comparable对象）
	 *
	 */
	public static class NULL implements Comparable,Serializable{
		/**
		 * Every NULL instance equals every other, and compareTo returns -1 against any non-null,
		 * non-NULL value, so markers sort ahead of real values.
		 */
		private static final long serialVersionUID = -46191611825461222L;
		@Override
		public String toString(){
			return "NULL";
		}
		
		@Override
		public boolean equals(Object obj){
			if(obj!=null && obj instanceof NULL)
				return true;
			return false;
		}

		@Override
		public int compareTo(Object o) {
			if(o!=null && ! (o instanceof NULL))
				return -1;
			return 0;
		}
		
	}
	
	/**
	 * Shared marker that convertConcurrent2HashMap stores in place of null values.
	 */
	public final static NULL NULL_OBJECT=new NULL();
	
	/**
	 * True for a real null and for any NULL instance, since NULL.equals accepts all of them.
	 */
	public static boolean isNULL(Object o){
		return o==null || o.equals(NULL_OBJECT);
	}
	
	/**
	 * 将另一个MAP的参数 转换为 ConcurrentHashMap（因为ConcurrentHashMap不能存储空对象 所以空对象要转换为NULL代替）
	 * @param map
	 * @return
	 */
	public static ConcurrentHashMap convertConcurrent2HashMap(Map map){
		// An existing ConcurrentHashMap is returned as the same instance, not copied. Otherwise
		// values are copied with null replaced by NULL_OBJECT; a null key still throws
		// NullPointerException from ConcurrentHashMap.
		if(map==null)return null;
		if(map instanceof ConcurrentHashMap){//本来就是ConcurrentHashMap 直接引用
			return (ConcurrentHashMap)map;
		}else{
			ConcurrentHashMap map2=new ConcurrentHashMap();
			Iterator<Map.Entry> it=map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry=it.next();
				//直接 put(null) 会直接取报错 空指针
				map2.put(entry.getKey(), 
						entry.getValue()==null?NULL_OBJECT:entry.getValue());
			}
			return map2;
		}
	}
	
	/**
	 * An interrupt ends the sleep early; Thread.sleep has already cleared the interrupt status
	 * when it throws, and the exception is dropped.
	 */
	public static void sleep_withoutException(long lMSec){
		try {
			Thread.sleep(lMSec);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * 线程KILL的时候 线程会收到一个Interrupt Signal 所以有些程式 使用中断信号进行跳出循环的操作
	 * 所以这里的sleep一定不能被打断，必须是由睡眠时间来到了才允许重新开始运行
	 * 如果调用者指定用此函数，则表明 线程重新工作的时候一定会检查自己的状态 以此来判断是否需要继续恢复运行
	 * @param lMSec
	 */
	public static void sleep_IgnoreInterrupt(long lMSec){
		// Thread.sleep throws on interrupt, which ends this call at that moment; the exception is
		// swallowed and the thread's interrupt status stays cleared.
		try {
			Thread.sleep(lMSec);
		} catch (InterruptedException e) {			
		}
	}
	
	/**
	 * 改为假死 深度睡眠
	 * @param lMSec
	 */
	public static void deep_dead_sleep(long lMSec){
		// Sleeps in 200 ms slices until the wall-clock deadline, swallowing interrupts, so it can
		// overshoot by up to one slice: 500 ms wakes at about 200, 400 and 600, then returns.
		long lStartTime = System.currentTimeMillis();
		long lEndTime = lStartTime + lMSec;
		while(System.currentTimeMillis() < lEndTime){
			try{
				Thread.sleep(200);
			}catch (InterruptedException e) {			
			}
		}
	}
	/**
	 * 获取获取一个异常的 栈 信息
	 * @param e
	 * @param indent
	 * @return
	 */
	public static String getStackInfo(Throwable e,String indent) {
		// Each frame starts on a new line with a tab and the indent, so the result begins with a
		// newline; a null exception gives "".
		StringBuffer strTemp = new StringBuffer();
		if (e != null) {
			StackTraceElement stack[] = e.getStackTrace();
			for (int i = 0; i < stack.length; i++){
				strTemp.append("\n\t").append(indent).append(stack[i].toString());
			}
		}
		return strTemp.toString();
	}
	
	public static String getStackInfo(StackTraceElement[] stack,String indent) {
		StringBuffer strTemp = new StringBuffer();
			for (int i = 0; i < stack.length; i++){
				strTemp.append("\n\t").append(indent).append(stack[i].toString());
			}
		return strTemp.toString();
	}
	
	/**
	 * 将字符串中的XML特殊字符转义
	 * @param sText
	 * @return
	 */
	public static String textToXML(String sText){
		if(sText==null)return sText;
		// & is escaped first. Doing it later would turn the "&lt;" already produced into
		// "&amp;lt;". Single quotes are not escaped.
		sText=sText.replaceAll("&", "&amp;");
		sText=sText.replaceAll("<", "&lt;");
		sText=sText.replaceAll(">", "&gt;");
		sText=sText.replaceAll("\"", "&quot;");
		return sText;
	}
	
	/**
	 * 将字符串中的单引号转义为SQL能直接接受的格式
	 * @param sText
	 * @return
	 */
	public static String textToSql(String sText){
		// Net effect is doubling each single quote, so it''s is what "it's" becomes; the marker
		// step in between does not change that result.
		if(sText==null)return sText;
		String sMySingle="&C.K._C.K.&";
		sText=replaceAll(sText,"'", sMySingle);
		sText=replaceAll(sText,sMySingle, "''");
		return sText;
	}
	
	/**
	 * 将字符串变为JAVA能直接接收的格式 双引号 ，回车  自动加上反斜杠
	 * @param sText
	 * @return
	 */
	public static String textToJava(String sText){
		// Backslashes are doubled first, so the backslashes added for quotes and newlines
		// afterwards are not doubled again; a"b becomes a\"b.
		if(sText==null)return sText;
		sText=replaceAll(sText,"\\", "\\\\");
		sText=replaceAll(sText,"\"", "\\\"");
		sText=replaceAll(sText,"\n", "\\n");
		return sText;
	}
	
	public static String textToHtml(String sText){
		// All three line-ending forms are folded to "\n" before each becomes <br>, so no line
		// break is converted twice.
		if(isStringEmpty(sText))return sText;
		sText = ToolUtilities.replaceAll(sText, "\r\n", "\n");
		sText = ToolUtilities.replaceAll(sText, "\n\r", "\n");		
		sText = ToolUtilities.replaceAll(sText, "\r", "\n");
		//页面 html 的换行符 将 docunment 中的 本地回车符号 \n 进行解析
		return "<html>" + replaceAll(sText,"\n", "<br>") + "</html>";
	}
	
	
	/**
	 * WINDOW换行符转换为UNIX换行符
	 * @param sText
	 * @return
	 */
	public static String textWin2Unix(String sText){
		// After CRLF becomes LF, any remaining lone CR is deleted, while textMac2Unix turns it
		// into LF instead.
		if(sText==null)return sText;
		return replaceAll(replaceAll(sText,"\r\n", "\n"),"\r","");
	}
	/**
	 * 本地换行符转换为WINDOW换行符
	 * @param sText
	 * @return
	 */
	public static String textUnix2Win(String sText){
		// Collapsing CRLF first keeps existing Windows endings from turning into CR CR LF.
		if(sText==null)return sText;
		return replaceAll(replaceAll(sText,"\r\n", "\n"),"\n","\r\n");
	}
	
	/**
	 * MAC换行符转换为UNIX换行符
	 * @param sText
	 * @return
	 */
	public static String textMac2Unix(String sText){
		// CRLF is handled before lone CR so a Windows ending gives one LF, not two.
		if(sText==null)return sText;
		return replaceAll(replaceAll(sText,"\r\n", "\n"),"\r","\n");
	}
	 
	/**
	 * 将原因异常的堆栈追加到目标异常的堆栈之后
	 * @param expTarget
	 * @param expCause
	 */
	public static void combineTwoExcption(Throwable expTarget, Throwable expCause){
		// Mutates expTarget: its frames, then one marker frame, then expCause's frames become its
		// new stack trace; expCause is left unchanged.
		StackTraceElement[] stackTarget=expTarget.getStackTrace();
		StackTraceElement[] stackCause=expCause.getStackTrace();
		List<StackTraceElement> lstStack=new ArrayList<StackTraceElement>();
		for(StackTraceElement stack : stackTarget){
			lstStack.add(stack);
		}
		lstStack.add(new StackTraceElement("------------", "------------", "Seperator", 0));
		for(StackTraceElement stack : stackCause){
			lstStack.add(stack);
		}
		StackTraceElement[] totalStackk=new StackTraceElement[lstStack.size()];
		for(int i=0;i<totalStackk.length;i++){
			totalStackk[i]=lstStack.get(i);
		}
		lstStack.clear();
		lstStack=null;
		expTarget.setStackTrace(totalStackk);
	}
	
	/**
	 * 打印当前线程堆栈
	 * @return
	 */
	public static String printThreadStacks(){
		return printThreadStacks(false);
	}
	
	public static String printThreadStacks(boolean onlyBlocked){
		// Walks a snapshot of all live threads; blocked ones get a marker line, and onlyBlocked
		// drops the rest.
		String sReturn="";
		Set<Thread> setThread=Thread.getAllStackTraces().keySet();
		Iterator<Thread> itThr=setThread.iterator();
		while(itThr.hasNext()){
			Thread thread=itThr.next();
			boolean isBlocked=thread.getState().equals(Thread.State.BLOCKED);
			if(onlyBlocked && !isBlocked){
				continue;
			}
			if(isBlocked){
				sReturn+="\n[!!!] BLOCKED [!!!]";
			}
			sReturn+="\n"+printThreadMemo(thread);
			sReturn+="\n"+printThreadStacks(thread);
		}
		return sReturn;
	}
	
	public static String printThreadMemo(Thread thread){
		// getThreadGroup returns null once a thread has terminated; the resulting exception is
		// caught and shown as "[Unknown Group]".
		String sRet= "[+] "+thread.getName();
		try{
			sRet+=" ["+thread.getThreadGroup().getName()+"]";
		}catch (Throwable err) {
			sRet+=" [Unknown Group]";
		}
		sRet+="("+thread.getState()+")";
		return sRet;
	}
	
	/*
	 * 打印一组堆栈元素
	 */
	public static String printThreadStacks(StackTraceElement ele[]){
		// Prints every frame with its full class name and line number; each line ends with a
		// newline.
		String sReturn="";
		String sClassName = "";
		StringBuffer sb = null;
		int iStart = 0;

		for (int layer = iStart; layer < ele.length; layer++) {
			sClassName = ele[layer].getClassName();			
			sb = new StringBuffer(sClassName);
			sb.append("::").append(ele[layer].getMethodName()).append(
					"( ... )");
			sb.append(" [Line:").append(ele[layer].getLineNumber())
					.append("]");
			sReturn += "        "
					+ sb.toString()
					+ ((layer >= ele.length) ? "" : "\n");
		}
		return sReturn;
	}
	
	
	public static String printThreadStacks(Thread thrd){
		String sReturn="";
		StackTraceElement ele[]=thrd.getStackTrace();
		String sClassName = "";
		StringBuffer sb = null;
		int iStart = 0;
		// For the calling thread the first three frames belong to the stack capture and this
		// utility's own calls, so they are skipped.
		if (thrd == Thread.currentThread()) {
			iStart = 3;
		}

		for (int layer = iStart; layer < ele.length; layer++) {
			sClassName = ele[layer].getClassName();			
			sb = new StringBuffer(sClassName);
			sb.append("::").append(ele[layer].getMethodName()).append(
					"( ... )");
			sb.append(" [Line:").append(ele[layer].getLineNumber())
					.append("]");
			sReturn += "        "
					+ sb.toString()
					+ ((layer >= ele.length) ? "" : "\n");
		}
		return sReturn;
	}

	/**
	 * Fixed UTF-8 rather than the platform default charset; the one-argument hex helpers depend on
	 * this.
	 */
	public static String getDefaultEncoding(){
		return "UTF-8";
	}
	
	/**
	 * 将字符串编码转换为 2进制的HEX 编码形式
	 * @param text
	 * @return
	 */
	public static String string2HexCode(String text){
		// After encoding, the hex is decoded back and compared with the input; a mismatch, such as
		// an unpaired surrogate the encoder cannot represent, throws instead of returning lossy
		// text.
		if(ToolUtilities.isStringEmpty(text))return "";
		String s="";
		byte[] bts;
		try {
			bts = text.getBytes(getDefaultEncoding());
		} catch (UnsupportedEncodingException exp) {
			throw new RuntimeException(exp);
		}
		for(byte b : bts){
			s+=byte2HexCode(b);
		}
		if(!text.equals(hexCode2String(s))){
			throw new RuntimeException("Failed to convert between : "+text+"  <=>  "+s);
		}
		return s;
	}
	
	public static String byte2HexCode(byte[] bt){
		// Null gives null; each byte becomes two uppercase characters through byte2HexCode(byte).
		if(bt==null)return null;
		StringBuffer sb=new StringBuffer();
		for(byte b : bt){
			sb.append(byte2HexCode(b));
		}
		return sb.toString();
		
	}
	
	/**
	 * 将一个BYTE转换为 16进制的 ASCII编码
	 * @param bt 因为底层二进取是 固定的 补码 不存在原编码这个概念，所以
	 * 直接取 高位数据或负数，并不会导致 HEX编码出现负数，所以 此处不判断 bt的正负
	 * @return
	 */
	public static String byte2HexCode(byte bt){
		// The byte is offset by 128 before formatting, so -128 to 127 maps to 00 to FF: 0 gives
		// "80", 'A' (65) gives "C1", and -128 gives "00". This is not plain hex of the byte;
		// hexCode2Byte subtracts 128 to undo it.
		int i = 128 + bt;
		return String.format("%02X", i);
	}
	/**
	 * 以指定的编码方式 将字符串编码转换为HEX形式的2进制
	 * @param text
	 * @return
	 */
	public static String string2HexCode(String text,String encoding){
		// Same round-trip check as the one-argument form, with the given encoding.
		if(ToolUtilities.isStringEmpty(text))return "";
		String s="";
		byte[] bts;
		try {
			bts = text.getBytes(encoding);
		} catch (UnsupportedEncodingException exp) {
			throw new RuntimeException(exp);
		}
		for(byte b : bts){
			s+=byte2HexCode(b);
		}
		if(!text.equals(hexCode2String(s,encoding))){
			throw new RuntimeException("Failed to convert between : "+text+"  <=>  "+s);
		}
		return s;
	}
	/**
	 * 将一串十六进制 文本 形式的 二进制编码 转换为 一个二进制 数组
	 * 其中每两个HEX表示一个字节
	 * @param hexText
	 * @return
	 */
	public static byte[] hexCode2Byte(String hexText){
		// Reads two characters at a time and subtracts 128 to undo byte2HexCode: "80C1" gives
		// bytes 0 and 65. A pair that trims to empty is skipped, an odd last character is ignored,
		// and a non-hex pair throws NumberFormatException.
		if(ToolUtilities.isStringEmpty(hexText))return null;
		List<String> lstS=new ArrayList<String>();
		for(int j=0;j<=hexText.length()-2;j+=2){
			String s=hexText.substring(j, j+2).trim();	
			if(isStringEmpty(s)) continue;
			lstS.add(s);
		}		
		byte[] bs=new byte[lstS.size()];
		for(int i=0;i<bs.length;i++){
			String s=lstS.get(i);
			bs[i] =(byte) (Integer.parseInt(s, 16)-128); 
		}		
		return bs;
	}
	
	/**
	 * 将一串 二进制HEX编码 文本 转换为字符串（以默认编码方式 反编码）
	 * @param sHexCode
	 * @return
	 */
	public static String hexCode2String(String sHexCode){
		// Decodes with getDefaultEncoding, UTF-8.
		return hexCode2String(sHexCode,getDefaultEncoding());
	}
	
	/**
	 * 将一串 二进制HEX编码 文本 转换为字符串（以指定编码方式 反编码）
	 * @param sHexCode
	 * @return
	 */
	public static String hexCode2String(String sHexCode,String encoding){
		// Empty input gives "", not null.
		if(ToolUtilities.isStringEmpty(sHexCode))return "";
		byte[] bts=hexCode2Byte(sHexCode);
		try {
			return new String(bts,encoding);
		} catch (UnsupportedEncodingException exp) {
			throw new RuntimeException(exp);
		}
	}
	
	
	/**
	 * 转换32位的UUID的HEX形式 转换为10进制  
	 * @param sHex
	 * @return
	 */
	public static String hex2Dec(String sHex){
		// Reads hex as an unsigned value, so an all-F 32-digit input yields 2^128 - 1.
		BigInteger bigInt=new BigInteger(sHex, 16);
		return bigInt.toString(10);
	}

	/**
	 * Output is lowercase hex with no leading zeros.
	 */
	public static String dec2Hex(String sDec){
		BigInteger bigInt=new BigInteger(sDec, 10);
		return bigInt.toString(16);
	}
	
	/**
	 * 根据最大行数 如果超过 进行截取并且显示 ...  如果小于1表示不限制
	 * @param s
	 * @param maxLine
	 * @param maxLength
	 * @return
	 */
	public static String getStringBrief(String s,int maxLine,int maxLength) {
		// Either limit at zero or below turns that limit off. The line limit cuts at the
		// maxLine-th newline and adds a line of dots, then the length limit cuts to maxLength - 1
		// characters and appends " ......". Any error is printed and the string as processed so
		// far is returned.
		if(ToolUtilities.isStringEmpty(s)) return s;
		try {
			if(maxLine>0) {
				int iCnt=0;
				int iPos=-1;
				do {
					iPos=s.indexOf("\n", iPos+1);
					if(iPos < 0) {
						break;
					}
					iCnt++;
					if(iCnt >= maxLine) break;
				}while(iPos >= 0);
				if(iPos > 0 && iCnt >= maxLine) {
					s=s.substring(0,iPos-1) +"\n......";
				}
			}
			if(maxLength > 0 && s.length() > maxLength) {
				s = s.substring(0,maxLength-1) +" ......";
			}
			return s;
		}catch(Throwable err) {
			err.printStackTrace();
			return s;
		}
	}
	
	/**
	 * Encodes with the platform default charset, not getDefaultEncoding.
	 */
	public static InputStream string2Input(String s) {
			ByteArrayInputStream in=new ByteArrayInputStream(s.getBytes());
			return in;
	}
	
	/**
	 * 创建一个List
	 * @param objects
	 * @return
	 */
	public static List newArrayList(Object...objects) {
		return array2List(objects);
	}
	
	/**
	 * Duplicates collapse under equals, and iteration order is not kept.
	 */
	public static Set newHashSet(Object...objects) {
		Set set = new HashSet();
		for(Object o : objects) {
			set.add(o);
		}
		return set;
	}
	
	/**
	 * The accepter only decides inclusion; directories are always descended into, unlike
	 * getAllFiles(String,boolean,Function), where false prunes the subtree.
	 */
	public static List<File> visitAllChildFile(File folder,Function<File,Boolean> accepter){
		List<File> lst = new ArrayList();
		File[] fls= folder.listFiles();
		if(fls == null) return lst;
		for(File fl :fls) {
			if(accepter.apply(fl)) {
				lst.add(fl);
			}
			if(fl.isDirectory()) {
				List<File> sub = visitAllChildFile(fl, accepter);
				if(sub!=null) {
					lst.addAll(sub);
				}
			}
		}
		return lst;
	}
	
	/**
	 * Pre-order absolute paths: each directory is listed before its contents.
	 */
	public static List<String> getAllChildFile(File rootFolder){
		List<String> lst = new ArrayList();
		File[] fls = rootFolder.listFiles();
		if(fls == null) return lst;
		for(File fl : fls) {
			lst.add(fl.getAbsolutePath());
			if(fl.isDirectory()) {
				List<String> sub = getAllChildFile(fl);
				if(sub!=null) {
					lst.addAll(sub);
				}
			}
		}
		return lst;
	}
	
	public static List<File> getAllChildFileObject(File rootFolder){
		List<File> lst = new ArrayList();
		File[] fls = rootFolder.listFiles();
		if(fls == null) return lst;
		for(File fl : fls) {
			lst.add(fl);
			if(fl.isDirectory()) {
				List<File> sub = getAllChildFileObject(fl);
				if(sub!=null) {
					lst.addAll(sub);
				}
			}
		}
		return lst;
	}
	
	public static String convertString2Regular(String sText,boolean ignoreCase){
		return convertString2Regular(sText, ignoreCase, true);
	}
	
	public static String convertString2Regular(String sText,boolean ignoreCase,boolean endWithStar){
		// When ignoreCase is set the pattern is lowercased, so the caller must lowercase the text
		// it matches. Each piece between '*' becomes "(piece){1}" followed by "(.*)", with a
		// leading "(.*)" if the text starts with '*'. If the split yields ab and cd, "ab*cd" gives
		// "(ab){1}(.*)(cd){1}" when endWithStar is false. Pieces are not regex-escaped, so '.'
		// matches any character.
		if(ignoreCase){
			sText=sText.toLowerCase();
		}
		List<String> keys=ToolUtilities.getSplitedString(sText, "*",true);
		String sKeyReg=null;
		if(!keys.isEmpty()){
			String sStar="(.*)";
			
			if(sText.startsWith("*"))
				sKeyReg=sStar;
			else
				sKeyReg="";
			
			for(String key : keys){
				sKeyReg+="("+key+"){1}"+sStar;				
			}
			if(!endWithStar){
				// The trailing wildcard is dropped only when the caller did not ask for it and the
				// text itself does not end with '*'; with no pieces at all the result stays null.
				if(!sText.endsWith("*") && sKeyReg.endsWith(sStar)){
					sKeyReg=sKeyReg.substring(0, sKeyReg.length()-sStar.length());
				}
			}
		}
		return sKeyReg;
	}
	
	public static String string2Unicode(String string,String header)
	  {
	    StringBuffer unicode = new StringBuffer();

	    for (int i = 0; i < string.length(); i++) {

	      // 取出每一个字符
	      char c = string.charAt(i);

	      // 将字符转换为解码16进制数
	      unicode.append(header + Integer.toHexString(c));
	    }
	    return unicode.toString();
	  }
	
	public static String unicode2String(String unicode,String header)
	  {

	    StringBuffer string = new StringBuffer();

	    // header is used as a regex by split. Index 0 is the text before the first header and is
	    // skipped, so "#41#42" splits into "", "41", "42" and gives "AB".
	    String[] hex = unicode.split(header);
	    for (int i = 1; i < hex.length; i++) {

	      // 转换出每一个代码点
	      int data = Integer.parseInt(hex[i], 16);

	      // 追加成string
	      string.append((char) data);
	    }

	    return string.toString();
	  }
	
	/**
	 * Manual checks that print to stdout: type-name round trips, UUID output, hex encoding and
	 * decoding, match rates, and 100 threads each incrementing one AtomicLong, so the final count
	 * printed is 100.
	 */
	public static void main(String[] args) throws Exception {
		String ss = typeToString(byte[].class);
		Class cls = (Class) typeFromString(ss);
		out(Array.newInstance(cls, 1));
		out(cls);
		
		ss = typeToString(int[][].class);
		cls = (Class) typeFromString(ss);
		out(Array.newInstance(cls, 1));
		out(cls);
		
		System.out.println(allockUUID());
		for(int i=0;i<10;i++) {
			System.out.println(allocUuidBigDec());
		}
		System.out.println("Max UUID Dec : "+hex2Dec("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
		getStringMatchRate("start","itl_gwxt_registrationauditing", true);
		allockUUIDWithUnderline();
		System.out.println(String.format("%02X", 2));
		System.out.println(String.format("%02X", 1));
		System.out.println(String.format("%02X", 5));
		System.out.println(String.format("%02X", 10));
		System.out.println(String.format("%02X", 12));
		
		String test = "ksdlfklsdfs9OJ{U)P(&*)(&";
		byte[] bt = test.getBytes("UTF-8");
		System.out.println(logString(bt, false));
		String sHex=byte2HexCode(bt);
		System.out.println(sHex);
		byte[] bt2=hexCode2Byte(sHex);
		System.out.println(logString(bt2, false));
		System.out.println(getStringMatchRate("tool","tloo"));
		System.out.println(getStringMatchRate("tool","toksdoffl"));
        System.out.println(getStringMatchRate("tool","xxxtool"));
        System.out.println(getStringMatchRate("tool","xtool"));
        System.out.println(getStringMatchRate("tool","xtxool"));
        System.out.println(getStringMatchRate("tool","tool"));
        System.out.println(getStringMatchRate("tool","toolsdsdfss"));
        
        AtomicLong atmLong = new AtomicLong(0);
        List<Thread> lst = new ArrayList();
        for(int i=0;i<100;i++) {
        	Thread thr = new Thread() {
        		@Override
        		public void run() {
        			System.out.println(atmLong.incrementAndGet());
        		}
        	};
        	thr.start();
        	lst.add(thr);
        }
        for(Thread thr : lst) {
        		thr.join();
        }
        System.out.println("Current=" + atmLong.get());
	}
	
	/**
	 * Words that make parseBoolean return false when the default is true.
	 */
	private static final HashSet<String> __notTrueString = new HashSet<String>();
	/**
	 * Words that make parseBoolean return true when the default is false.
	 */
	private static final HashSet<String> __notFalseString = new HashSet<String>();
	static {
		__notTrueString.add("n");
		__notTrueString.add("no");
		__notTrueString.add("f");
		__notTrueString.add("false");
		__notFalseString.add("y");
		__notFalseString.add("yes");
		__notFalseString.add("t");
		__notFalseString.add("true");
	}
	
	/**
	 * 解析布尔字符串：defaultV为true时 只有明确的否定值才返回false，否则只有明确的肯定值才返回true
	 * @param v
	 * @param defaultV
	 * @param nullDefaultV v为null时的返回值
	 * @return
	 */
	public static boolean parseBoolean(String v,boolean defaultV,boolean nullDefaultV) {
		// The input is trimmed and lowercased. With defaultV true, anything except n, no, f or
		// false is true, so "maybe" gives true; with defaultV false, only y, yes, t or true give
		// true, so " YES " gives true and "maybe" gives false.
		if(v==null) return nullDefaultV;
		v = v.trim().toLowerCase();
		return defaultV ? !__notTrueString.contains(v) : __notFalseString.contains(v);
	}
	
	/**
	 * Null falls back to defaultV as well.
	 */
	public static boolean parseBoolean(String v,boolean defaultV) {
		return parseBoolean(v, defaultV, defaultV);
	}
	
	protected static void testParseBoolean(String v,boolean defaultV) {
		System.out.println("Test String: ("+v+"|"+defaultV+") ==>  "+parseBoolean(v, defaultV));
	}
	
	public static List<InetAddress> getAllAddress() throws SocketException {
		return getAllAddress(true);
	}
	
	public static List<InetAddress> getAllAddress(boolean needLocalHost) throws SocketException {
		// Covers every interface the JDK enumerates and keeps IPv4 addresses only. When
		// needLocalHost is false, loopback is dropped only if it equals local2 or local3 through
		// isLocalHost.
		List<InetAddress> all = new ArrayList<InetAddress>();
		Enumeration allNetInterfaces = NetworkInterface.getNetworkInterfaces();
		InetAddress ip = null;
		while(allNetInterfaces.hasMoreElements()) {
			NetworkInterface netInterface = (NetworkInterface)allNetInterfaces.nextElement();
			Enumeration addresses = netInterface.getInetAddresses();
			while(addresses.hasMoreElements()) {
				ip = (InetAddress)addresses.nextElement();
				if(ip!=null && ip instanceof Inet4Address && (needLocalHost || !isLocalHost(ip))) {
					all.add(ip);
				}
			}
		}
		return all;
	}
	
	public static String addJarsForPath(int startPos,String path,Collection<String> jars,String splitStr) {
		// splitStr is a regex for split but a literal when joining. Jars are each inserted at the
		// same startPos, so their order reverses: [a, b] at 0 on "p" gives b, a, p. A negative
		// startPos appends them in order. Blank entries are dropped, and a startPos past the list
		// size throws IndexOutOfBoundsException.
		ArrayList<String> paths = new ArrayList<String>();
		if(path!=null) {
			for(String a : path.split(splitStr)) {
				paths.add(a);
			}
		}
		if(jars!=null) {
			if(startPos>=0) {
				for(String s : jars) {
					paths.add(startPos, s);
				}
			}else {
				paths.addAll(jars);
			}
		}
		StringBuilder b = new StringBuilder();
		for(String s : paths) {
			s = s.trim();
			if(s.length()==0) continue;
			if(b.length()!=0) {
				b.append(splitStr);
			}
			b.append(s);
		}
		return b.toString();
	}
	
	public static String addJarForPath(String path,String jar,String splitStr) {
		// The LinkedHashSet keeps first-seen order and drops exact duplicates, so a jar already in
		// the path is not added twice; entries are compared before trimming.
		LinkedHashSet<String> vs = new LinkedHashSet<String>();
		if(path!=null) {
			for(String a : path.split(splitStr)) {
				vs.add(a);
			}
		}
		if(jar!=null) {
			vs.add(jar);
		}
		StringBuilder b = new StringBuilder();
		for(String s : vs) {
			s = s.trim();
			if(s.length()==0) continue;
			if(b.length()!=0) {
				b.append(splitStr);
			}
			b.append(s);
		}
		return b.toString();
	}
	
	/**
	 * 从start开始查找第一个可以监听的端口
	 * @param start
	 * @return
	 * @throws Exception
	 */
	public static int detectValidPort(int start) throws Exception {
		// Tries ports from start up to 65534, opening a listening socket on all interfaces; the
		// first that opens is closed and returned. As with isPortAvailable, another process may
		// take it right after.
		int i = start;
		while(i<65535) {
			try {
				ServerSocket sock = new ServerSocket(i);
				sock.close();
				while(!sock.isClosed()) {
					ToolUtilities.sleep(50);
				}
				return i;
			}catch (IOException exp) {
				i++;
			}
		}
		throw new Exception("There is not valid port now");
	}
	
	/**
	 * Java's remainder takes the sign of the dividend: mod(-7, 3) is -1, not 2.
	 */
	public static int mod(int divident,int divisor) {
		return divident % divisor;
	}
	
	/**
	 * Null varargs or null members are skipped; the result is always a new LinkedList.
	 */
	public static List mergLists(Collection...list) {
		List lst = new LinkedList();
		if(list!=null) {
			for(Collection o : list) {
				if(o!=null) {
					lst.addAll(o);
				}
			}
		}
		return lst;
	}
	
	/**
	 * Mutates and returns dstList; if either argument is null, dstList comes back unchanged.
	 */
	public static Collection combineList(Collection dstList,Collection lst2) {
		if(dstList!=null && lst2!=null) {
			dstList.addAll(lst2);
			return dstList;
		}
		return dstList;
	}
	
	/**
	 * Null varargs gives null, unlike mergLists, which returns an empty list.
	 */
	public static List combineLists(List...lists) {
		if(lists==null) return null;
		List lstRet = new LinkedList();
		for(List lst : lists) {
			if(lst!=null) {
				lstRet.addAll(lst);
			}
		}
		return lstRet;
	}
	
	/**
	 * 将多个对象合并为一个列表，集合对象会被展开
	 * @param ignoreNull
	 * @param acceptDuplicate
	 * @param objs
	 * @return
	 */
	public static List combine2List(boolean ignoreNull,boolean acceptDuplicate,Object...objs) {
		// Collections are flattened one level. With acceptDuplicate false, list.contains drops
		// repeats, nulls included: (true, false, 1, [1, 2], null, 2) gives [1, 2]. Each contains
		// call scans the list, so large inputs cost quadratic time.
		List lst = new ArrayList();
		if(objs!=null) {
			for(Object obj : objs) {
				if(obj==null) {
					if(ignoreNull) continue;
					if(acceptDuplicate || !lst.contains(obj)) {
						lst.add(obj);
					}
					continue;
				}
				if(obj instanceof Collection) {
					for(Object oo : (Collection)obj) {
						if(!acceptDuplicate && lst.contains(oo)) continue;
						lst.add(oo);
					}
				}else if(acceptDuplicate || !lst.contains(obj)) {
					lst.add(obj);
				}
			}
		}
		return lst;
	}
	
	/**
	 * Valid range is 1 to 65535; zero counts as invalid.
	 */
	public static void verifyPortRange(int port) throws Exception {
		if(port>0 && port<=65535) return;
		throw new Exception(SrvRes.getString("NETWORK_PORT_ERROR")+" : "+port);
	}
	
	/**
	 * 根据名称结尾的数字 生成下一个名称（没有数字时从2开始）
	 * @param sOldName
	 * @return
	 */
	public static String copyNameWithNumber(String sOldName) {
		// Only trailing digits are treated as the counter: "file9" gives "file10" and "copy" gives
		// "copy2". A name made only of digits keeps all of them as prefix and counter, so "123"
		// gives "123124". Very long digit runs overflow int and throw NumberFormatException.
		if(sOldName==null || sOldName.trim().equals("")) return "2";
		String sEndNum="";
		sOldName=sOldName.trim();
		for(int i=sOldName.length()-1;i>=0;i--) {
			char c=sOldName.charAt(i);
			if(c<'0' || c>'9') {
				sOldName=sOldName.substring(0, i+1);
				break;
			}
			sEndNum=c+sEndNum;
		}
		int iEndNum=1;
		if(sEndNum.length()>0)
			iEndNum=Integer.parseInt(sEndNum);
		return sOldName+(iEndNum+1);
	}
	
	/**
	 * Primitive type names in Java source form; void is not included.
	 */
	static Set<String> s_SimpleDataType = new TreeSet<String>();
	static {
		s_SimpleDataType.add("int");
		s_SimpleDataType.add("short");
		s_SimpleDataType.add("long");
		s_SimpleDataType.add("byte");
		s_SimpleDataType.add("float");
		s_SimpleDataType.add("double");
		s_SimpleDataType.add("char");
		s_SimpleDataType.add("boolean");
	}
	
	public static boolean isSimpleDataType(String sDType) {
		if(sDType==null) return false;
		return s_SimpleDataType.contains(sDType);
	}
	
	/**
	 * Returns the wrapper class for each primitive name, never the primitive class itself.
	 */
	public static Class simpleDataType2Class(String sDType) {
		if(!isSimpleDataType(sDType)) return null;
		if(sDType.equals("int")) return Integer.class;
		if(sDType.equals("short")) return Short.class;
		if(sDType.equals("long")) return Long.class;
		if(sDType.equals("byte")) return Byte.class;
		if(sDType.equals("float")) return Float.class;
		if(sDType.equals("double")) return Double.class;
		if(sDType.equals("char")) return Character.class;
		if(sDType.equals("boolean")) return Boolean.class;
		return null;
	}
	
	/**
	 * 先中断线程，超过forceTimeout毫秒仍未结束则强制停止
	 * @param thrd
	 * @param forceTimeout
	 */
	public static void killThread(Thread thrd,long forceTimeout) {
		// Interrupts every 100 ms while the thread is alive and calls Thread.stop once
		// forceTimeout ms have passed; it returns as soon as the thread dies.
		long startTime = System.currentTimeMillis();
		while(thrd.isAlive()) {
			thrd.interrupt();
			sleep(100L);
			if(System.currentTimeMillis()-startTime >= forceTimeout) {
				thrd.stop();
				return;
			}
		}
	}
	
	/**
	 * 加锁：timeout小于等于0时一直等待，否则按微秒等待，超时抛出异常
	 * @param lock
	 * @param timeout
	 */
	public static void tryLock(ReentrantLock lock,long timeout) {
		// A timeout of zero or less waits without limit. A positive timeout is read in
		// microseconds, so 500 means half a millisecond. A failed wait or an interrupt is rethrown
		// through throwRuntimeException.
		try {
			if(timeout<=0) {
				lock.lock();
				return;
			}
			if(!lock.tryLock(timeout, TimeUnit.MICROSECONDS)) {
				throw new TimeoutException("Timed out to lock");
			}
		}catch (Exception exp1) {
			ToolUtilities.throwRuntimeException(exp1);
		}
	}
	
	public static boolean containString(Collection<String> col,String txt,boolean ignoreCase) {
		// With ignoreCase each entry is compared through isStringEqual; otherwise the collection's
		// own contains is used, which for hashed sets is a hash lookup.
		if(ignoreCase) {
			for(String ex : col) {
				if(isStringEqual(ex, txt, true)) {
					return true;
				}
			}
			return false;
		}
		return col.contains(txt);
	}
	
	public static String insertString(String txt,int pos,String sInst) {
		// Inserts before the character at pos; a pos equal to the length, or out of range, returns
		// txt unchanged instead of appending.
		if(pos>=0 && pos<txt.length()) {
			return txt.substring(0, pos)+sInst+txt.substring(pos);
		}
		return txt;
	}
	
	/**
	 * Process-wide shared store; ConcurrentHashMap rejects null keys and values, so putGlobalMap
	 * with either null throws NullPointerException.
	 */
	static ConcurrentHashMap<String,Object> globalMap = new ConcurrentHashMap<String,Object>();
	
	public static ConcurrentHashMap<String,Object> getGlobalMap(){
		return globalMap;
	}
	
	public static void putGlobalMap(String key,Object value) {
		globalMap.put(key, value);
	}
	
	public static Object getFromGlobalMap(String key) {
		return globalMap.get(key);
	}
	
	public static void removeGlobalMap(String key) {
		globalMap.remove(key);
	}
	
	public static boolean isStringIncluded(String key,String text) {
		// Subsequence test: each key character must appear after the previous match, so "tl" is
		// found in "tool" but "lt" is not.
		if(key==null || text==null) return false;
		int pos = 0;
		for(char c : key.toCharArray()) {
			pos = text.indexOf(c, pos);
			if(pos<0) {
				return false;
			}else {
				pos++;
			}
		}
		return true;
	}
	/**
	 * 获取一个字符串被文本匹配的百分率 所谓百分率 就是 查询字符串中每个字符在文本中是否可以定位
	 * 到某个唯一的字符。如果定位到了 那么百分率增加 但是 定位的越是集中 其实就越接近一个文本的子串
	 * 所以对于这个百分率 必须仍上一个 距离跳数的百分数 表达这个 字串与文本的接近程度
	 * @param key
	 * @param text
	 * @return
	 */
	public static float getStringMatchRate(String key,String text) {
		// Adds 2 * gap + 1 per matched character, where gap is the number of characters skipped.
		// Key "tool" in "xtool": 3 + 1 + 1 + 1 = 6, rate 4/6, about 0.67; in "tool" the jump is 4,
		// rate 1. An empty key gives 1, and any missing character gives -1.
		if(key==null || text==null) return -1;
		int jump = 0;
		int pos = 0;
		for(char c : key.toCharArray()) {
			int newPos=text.indexOf(c, pos);
			if(newPos<0) {
				return -1;//自行返回 -1比返回0更安全
			}
			jump += (newPos -pos)*2 +1;
			pos=newPos+1;//从下一个位置再找
		}
		return jump==0? 1: (float)key.length()/jump;
	}
	
	/**
	 * Null inputs give -1 before any lowercasing.
	 */
	public static float getStringMatchRate(String key,String text,boolean ignoreCase) {
		if(key==null || text==null) return -1;
		if(ignoreCase) {
			return getStringMatchRate(key.toLowerCase(), text.toLowerCase());
		}else {
			return getStringMatchRate(key, text);
		}
	}
	
	/**
	 * 获取某个字符串 在另一个字符串出现之前的部分
	 * 比如 getStringBefore("abcdefg", "de") => "abc"
	 * @param s
	 * @param before
	 * @return
	 */
	public static String getStringBefore(String s,String before) {
		// Returns the whole string when before is absent, so the result never signals whether a
		// match occurred.
		int i= s.indexOf(before);
		if(i>=0) {
			return s.substring(0, i);
		}
		return s;
	}
	
	 
	 /**
	  * Backed by an unbounded queue, so queued work is never rejected and the pool never grows
	  * past threadNum.
	  */
	 public static ThreadPoolExecutor newNormalThreadpool(int threadNum, String name, long keepThreadTime){
		 LinkedBlockingQueue queue = new LinkedBlockingQueue();
		 return newNormalThreadpool(queue, threadNum, name, keepThreadTime);
	 }
	 
	 public static ThreadPoolExecutor newNormalThreadpool(BlockingQueue queue,int threadNum, String name, long keepThreadTime){
			// Core and maximum size are equal, so keepThreadTime only matters if
			// allowCoreThreadTimeOut is enabled later. Every thread gets the same name.
			return new ThreadPoolExecutor(threadNum, threadNum, keepThreadTime, TimeUnit.MILLISECONDS, queue, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, name);
				}
			});
		}
	 
	 /**
	  * ThreadPoolExecutor reports these counts as approximate, and they are read one after
	  * another, not as an atomic snapshot.
	  */
	 public static String printThreadPool(ThreadPoolExecutor thdPool) {
		 StringBuffer sb=new StringBuffer();
			sb.append("QueueSize=").append(thdPool.getQueue().size());
			sb.append(", Active=").append(thdPool.getActiveCount());
			sb.append(", PoolSize=").append(thdPool.getPoolSize());
			sb.append(", Completed=").append(thdPool.getCompletedTaskCount());
			sb.append(", Task=").append(thdPool.getTaskCount());
			return sb.toString();
	 }
	 
	/**
	 * Task base for syncExecuteRunnable: run() is expected to store its outcome with setResult or
	 * setError, and the caller reads those fields once the Future is done.
	 */
	public static abstract class SyncRunnable implements Runnable{
		protected Throwable error;
		protected Object result;
		public Throwable getError() {
			return error;
		}
		protected void setError(Throwable error) {
			this.error = error;
		}
		public Object getResult() {
			return result;
		}
		protected void setResult(Object result) {
			this.result = result;
		}
	}
	/**
	 * 在一个线程池中 执行一个任务，只有执行成功或者 抛出异常  本函数才可以退出
	 * 否则 本函数进入睡眠（可以被中断）
	 * @param thdPool
	 * @param runn
	 * @return
	 * @throws Exception 
	 */
	public static Object syncExecuteRunnable(ThreadPoolExecutor thdPool,SyncRunnable runn,long interval) throws Exception{
		// Polls isDone every interval ms. An interrupt cancels the task with cancel(true) and
		// rethrows the InterruptedException. Only an error the task stored through setError is
		// rethrown; the Future's own outcome is not read.
		Future f = thdPool.submit(runn);
		while(!f.isDone()) {
			try {
				Thread.sleep(interval);
			}catch (InterruptedException intExp) {
				try {
					f.cancel(true);
				}catch (Throwable e) {
				}
				throw intExp;
			}
		}
		if(runn.getError()!=null) {
			ToolUtilities.throwException(runn.error);
		}
		return runn.getResult();
	}
	
	/**
	 * 判断 big 中是否包含 sub 的全部元素
	 * @param big
	 * @param sub
	 * @return
	 */
	public static boolean contains(Collection big,Collection sub) {
		// Null on either side gives false; an empty sub gives true.
		if(big==null || sub==null) return false;
		for(Object o : sub) {
			if(!big.contains(o)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 判断数组 big 中是否包含 sub 的全部元素
	 * @param big
	 * @param sub
	 * @return
	 */
	public static boolean contains(Object[] big,Collection sub) {
		// Linear scan of the array per element of sub, matching by identity or equals, so null in
		// sub matches a null array slot.
		if(big==null || sub==null) return false;
		for(Object o : sub) {
			boolean found = false;
			for(Object b:big) {
				if(b==o || (b!=null && b.equals(o))) {
					found = true;
					break;
				}
			}
			if(!found) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 判断 big 中是否包含 target 的任意一个元素
	 * @param big
	 * @param target
	 * @return
	 */
	public static boolean containsAny(Collection big,Collection target) {
		// A null target gives true and an empty one gives false.
		if(big==null) return false;
		if(target==null) return true;
		for(Object o : big) {
			if(target.contains(o)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 判断数组 big 中是否包含 target 的任意一个元素
	 * @param big
	 * @param target
	 * @return
	 */
	public static boolean containsAny(Object[] big,Object[] target) {
		// Same null rules as the collection form, testing each target element with
		// contains(Object[], Object).
		if(big==null) return false;
		if(target==null) return true;
		for(Object oneTarget : target) {
			if(contains(big, oneTarget)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 判断数组中是否包含 target
	 * @param array
	 * @param target
	 * @return
	 */
	public static boolean contains(Object[] array,Object target) {
		// Null matches a null slot; other values are compared with the array element's equals.
		if(array==null) return false;
		for(Object o :array) {
			if(o==null && target==null) {
				return true;
			}else if(o!=null){
				if(o.equals(target)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean containsInt(int[] array,int target) {
		if(array==null) return false;
		for(int o :array) {
			if(o==target) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 打乱随机列表中的元素顺序
	 * @param col
	 */
	public static void randomList(List col) {
		// Shuffles in place; the list must support set, so fixed or unmodifiable lists may throw.
		Collections.shuffle(col);
	}
	
	/**
	 * 这个判断是 适合在收集器中进行判断的。所以不可以允许 空指针通过，可以使用空指针不存在的对象
	 * @param o
	 * @param clazz
	 * @return
	 */
	public static boolean isValidObject(Object o ,Class clazz) {
		// Null is always rejected, unlike clazz.isInstance alone only for the explicit check
		// order; a null clazz throws.
		return o!=null && clazz.isInstance(o);
	}
	
	/**
	 * 这个函数是根据最低提成线和最高提成线 数据 计算某个值的映射比率（随着提成比率的变化 保证最高点恒定在100%）
	 * @param value
	 * @return
	 */
	public static double calExpPercent(double value,int minThreshold,int maxValue,double exp) {
		// Values at or below minThreshold give 0. The scale is fixed so an input of 100 maps to
		// maxValue: with minThreshold 20, maxValue 100 and exp 2, r is 80^2/100 = 64, so value 60
		// gives 40^2/64 = 25 and value 100 gives 100.
		double d= value - minThreshold;
		if(d<=0) return 0;
		
		int d2 = 100-minThreshold;
		double maxV=Math.pow(d2, exp);
		
		double r =  (maxV / maxValue ) ;
		
		return Math.pow(d, exp) / r;
	}
	
	/**
	 * 强制让整个系统 时间都成为中国的时间
	 */
	public static void forceSetTimeZone_CN() {
		// Changes the JVM-wide default time zone, which every GregorianCalendar in this class then
		// uses for later calls.
		TimeZone tz = TimeZone.getTimeZone ("Asia/Shanghai");
        TimeZone.setDefault(tz);
	}
	
	public static Object getParamObject(Object[] params,int index,Object dft) {
		// An index at or beyond the array size returns the default; the other getParam methods
		// follow the same rule and then convert the element.
		if(ToolUtilities.getObjectSize(params)<=index)
			return dft;
		else
			return params[index];
	}
	
	public static String getParamString(Object[] params,int index,String dft) {
		if(ToolUtilities.getObjectSize(params)<=index)
			return dft;
		else
			return ToolUtilities.getString(params[index],dft);
	}
	
	public static boolean getParamBoolean(Object[] params,int index,boolean dft) {
		if(ToolUtilities.getObjectSize(params)<=index)
			return dft;
		else
			return ToolUtilities.getBoolean(params[index],dft);
	}
	
	public static int getParamInteger(Object[] params,int index,int dft) {
		if(ToolUtilities.getObjectSize(params)<=index)
			return dft;
		else
			return ToolUtilities.getInteger(params[index],dft);
	}
	
	public static long getParamLong(Object[] params,int index,long dft) {
		if(ToolUtilities.getObjectSize(params)<=index)
			return dft;
		else
			return ToolUtilities.getLong(params[index],dft);
	}
	
	public static float getParamFloat(Object[] params,int index,float dft) {
		if(ToolUtilities.getObjectSize(params)<=index)
			return dft;
		else
			return ToolUtilities.getFloat(params[index],dft);
	}
	
	public static double getParamDouble(Object[] params,int index,double dft) {
		if(ToolUtilities.getObjectSize(params)<=index)
			return dft;
		else
			return ToolUtilities.getDouble(params[index],dft);
	}
	
	public static String getExceptionInformation(Throwable err){
		return getExceptionInformation(err, true);
	}
	
	public static String getExceptionInformation(Throwable err,boolean blRootCause){
		// Uses the root cause by default and formats it as "SimpleName:message"; a null message
		// appears as "null".
		if(err==null)return "";
		Throwable errRet=err;
		if(blRootCause){
			Throwable rootE=getExceptionRootCause(err);
			if(rootE!=null)
				errRet=rootE;
		}
		String sMsg=errRet.getClass().getSimpleName()+":"+errRet.getMessage();
		return sMsg;
	}
	
	/**
	 * Properties.load on a byte stream reads ISO-8859-1; the stream is closed even when loading
	 * fails.
	 */
	public static Properties readPropertyFile(String file) throws IOException{
		InputStream in = null;
		try{
			Properties prop = new Properties(); 
			
			File flProp = new File(file);
			in = new FileInputStream(flProp); 
			prop.load(in); 
			return prop;
		}finally{
			if(in!=null)
				in.close();
		}
	}

	public static String getFirstOrSecond(String str1,String str2){
		// Empty or null str1 falls through to str2, which is returned as is, even if it is null.
		if(!isStringEmpty(str1))
			return str1;
		else
			return str2;
	}
	
	public static <T>T newObject(Class<T> cls) throws Exception{
		// Class.class gives null. Otherwise tries newInstance, then the declared no-argument
		// constructor made accessible, then UnSafeUtils.newInstance; the exception thrown at the
		// end carries the first failure as its cause.
		try{
			if(cls.equals(Class.class)) return null;
			try{
				return cls.newInstance();
			}catch (Throwable e) {
				Constructor dftConstructor=cls.getDeclaredConstructor();
				if(dftConstructor==null)
					throw new Exception("Please define default constructor for class"+cls);
				if(!dftConstructor.isAccessible())
					dftConstructor.setAccessible(true);
				return (T)dftConstructor.newInstance();
			}
		}catch (Throwable exp) {
			try{
				return UnSafeUtils.newInstance(cls);
			}catch (Throwable err) {
			}
			throw new Exception("Failed to create instance of type : "+cls.getName()+". Please check valid constructor with non-parameter",exp);
		}
	}	

	/**
	 * Keeps target values where the source field is null and skips statics.
	 */
	public static <T> T copyFields(Object fromO,T toO) throws Exception{
		return copyFields(fromO, toO, false, false);
	}
	/**
	 * Overwrites target fields even with null source values.
	 */
	public static <T> T copyFields(Object fromO,T toO,boolean copyStatic) throws Exception{
		return copyFields(fromO, toO, copyStatic, true);
	}
	/**
	 * 将fromO的对象所有字段值复制到toO中 同名即可
	 * @param fromO 数据原
	 * @param toO 赋值对象
	 * @param copyStatic 是否包括Static字段 false不复制
	 * @param overwriteNull 源对象是null值的字段 是否需要去覆盖目标对象对象字段 false 不覆盖 直接保留为原始数据
	 * @return
	 */
	public static <T> T copyFields(Object fromO,T toO,boolean copyStatic,boolean overwriteNull) {
		// Iterates the target's fields. Static final fields are always skipped, and other statics
		// unless copyStatic is set. Same-class objects share Field objects; otherwise the source
		// field is found by name. Any per-field failure, such as a missing source field, is
		// silently ignored.
		List<Field> toF = getAllField(toO.getClass(),copyStatic);
		for(Field f : toF) {
			if( (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())) ||
					(Modifier.isStatic(f.getModifiers()) && ! copyStatic))
				continue;
			Object v = null;
			try {
				if(toO.getClass() == fromO.getClass()) {
					v = getFieldValue(fromO, f);
				}else {
					v = getFieldValue(fromO, f.getName());
				}
				if(v==null && !overwriteNull) continue;//不复制null字段
				ToolUtilities.setFieldValue(toO,f,v);
			}catch (Throwable e) {
			}
		}
		return toO;
	}
	
	/**
	 * The assert helpers throw RuntimeException with a localized label and the rejected name.
	 */
	public static void assertValidClassName(String name) {
		if(!isValidClassName(name)) {
			throw new RuntimeException(SrvRes.getString("It is not a valid class name") + " : "+ name);
		}
	}
	
	public static void assertValidPackage(String name) {
		if(!isValidPackage(name)) {
			throw new RuntimeException(SrvRes.getString("It is not a valid package name") + " : "+ name);
		}
	}
	
	public static void assertValidFieldName(String name) {
		if(!isValidFieldName(name)) {
			throw new RuntimeException(SrvRes.getString("It is not a valid field name") + " : "+ name);
		}
	}

	public static void assertValidFileName(String name) {
		if(!isValidFileName(name)) {
			throw new RuntimeException(SrvRes.getString("It is not a valid file name") + " : "+ name);
		}
	}
	
	/**
	 * Classes use canonical names such as "int[][]" or "Outer.Inner"; other Type kinds, such as
	 * parameterized types, use getTypeName.
	 */
	public static String typeToString(Type type) {
		if(type instanceof Class) {
			Class cls = (Class)type;
			return cls.getCanonicalName();
		}else {
			return type.getTypeName();
		}
	}
	
	public static Type typeFromString(String typeName) throws ClassNotFoundException {
		// Each trailing "[]" is peeled off recursively and rebuilt as an array class: "int[][]"
		// resolves int, then int[], then int[][]. The base name goes through
		// ClassFactory.loadClass.
		if(typeName.endsWith("[]")) {
			Class eleType = (Class)typeFromString(typeName.substring(0,typeName.length()-2));
			return Array.newInstance(eleType, 0).getClass();
		}else {
			return ClassFactory.loadClass(typeName);
		}
	}
	
	public static <T> T cloneEx(T obj) {
		// Same as clone, with checked exceptions passed to throwRuntimeException.
		try {
			return clone(obj);
		}catch (Exception exp) {
			throwRuntimeException(exp);
			return null;
		}
	}

	public static byte[] serialize(Serializable obj) throws IOException {
		// Null gives null. flush is needed before toByteArray because ObjectOutputStream buffers
		// block data, and without it the last bytes would be missing.
		if(obj==null) return null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(bo);
		try {
			os.writeObject(obj);
			os.flush();
			return bo.toByteArray();
		}finally {
			Utils.close(bo);
			Utils.close(os);
		}
	}
	 
	
	public static byte[] serializeEx(Object obj) throws IOException{
		// On NotSerializableException, parseUnserializableObject runs first; it throws a more
		// specific exception naming the field path when it finds one, and otherwise the original
		// exception is rethrown.
		try {
			return serialize((Serializable)obj);
		}catch (NotSerializableException notSerial) {
			parseUnserializableObject(obj);
			throw notSerial;
		}
	}
	
	public static <T> T clone(T obj) throws IOException, ClassNotFoundException {
		// Deep copy by serializing and deserializing through ClassFactory.getValidClassLoader;
		// every reachable object must be serializable, and transient fields come back with default
		// values.
		if(obj==null) return null;
		return clone(obj,ClassFactory.getValidClassLoader());
	}
	
	public static <T> T clone(T obj,ClassLoader clsLoader) throws IOException, ClassNotFoundException {
		if(obj==null) return null;
		Serializable sl = (Serializable)obj;
		byte[] bt = serializeEx(sl);
		return (T)unserialize(bt,clsLoader);
	}
	
	public static Object unserialize(byte[] bb,ClassLoader cl) throws ClassNotFoundException, IOException {
		// Uses CustomObjectInputStream, so classes resolve through cl first and failures list the
		// descriptors read so far.
		ByteArrayInputStream ib = new ByteArrayInputStream(bb);
		ObjectInputStream is = new CustomObjectInputStream(ib,cl);
		try {
			return is.readObject();
		}finally {
			Utils.close(ib);
			Utils.close(is);
		}
		
	}
	
	public static Object unserialize(byte[] bb) throws ClassNotFoundException, IOException {
		// Plain ObjectInputStream with the default class resolution and no diagnostics.
		ByteArrayInputStream ib = new ByteArrayInputStream(bb);
		ObjectInputStream is = new ObjectInputStream(ib);
		try {
			return is.readObject();
		}finally {
			Utils.close(ib);
			Utils.close(is);
		}
		
	}
	
	/**
	 * An IOException subtype, so it passes through serializeEx and clone without changing their
	 * throws clauses.
	 */
	public static class NotSrializableDetailException extends IOException{
		private static final long serialVersionUID = -7140976517817060015L;
		public NotSrializableDetailException() {
		}
		public NotSrializableDetailException(String msg) {
			super(msg);
		}
		public NotSrializableDetailException(String msg,Throwable cause) {
			super(msg,cause);
		}
	}
	
	/**
	 * 找出一个对象内部 某个字段 无法序列化的具体位置 （利用递归原理）
	 * @param o
	 * @throws NotSerializableException
	 */
	public static void parseUnserializableObject(Object o) throws IOException {
		// Identity-based visited set: distinct but equal objects are still inspected, and
		// reference cycles stop.
		parseUnserializableObject(o, Collections.newSetFromMap(new IdentityHashMap<>()));
	}

	private static void parseUnserializableObject(Object o, Set<Object> visited) throws IOException {
		// Narrows a serialization failure down to the field holding the offending object. Each
		// enclosing field adds a NotSrializableDetailException to the cause chain, outermost
		// first. Returns quietly when the object serializes, or was already looked at through a
		// back reference.
		if(o==null || !visited.add(o)) return;
		// A node that is not Serializable is the leaf of the failure; its class name becomes the
		// exception message.
		if(!(o instanceof Serializable)) {
			throw new NotSerializableException(o.getClass().getName());
		}
		try {
			// Each level serializes its whole subgraph as a trial, so deep graphs are serialized
			// many times over.
			serialize((Serializable)o);
			return;
		}catch(NotSerializableException noSerial) {
			// Element failures from iterables and arrays propagate without a field wrapper, since
			// elements have no field name.
			if(o instanceof Iterable) {
				Iterator it = ((Iterable)o).iterator();
				while(it.hasNext()) {
					Object element = it.next();
					parseUnserializableObject(element, visited);
				}
			}else if(o.getClass().isArray()) {
				for(int i=0;i<Array.getLength(o);i++) {
					Object element = Array.get(o, i);
					parseUnserializableObject(element, visited);
				}
			}else {
				// Static fields are excluded, and transient ones skipped below, matching what Java
				// serialization writes.
				List<Field> fields = getAllField(o.getClass(),false);
				for(Field fd : fields) {
					if(Modifier.isTransient(fd.getModifiers())) {
						continue;
					}
					Object v = getFieldValue(o,fd);
					if(v==null) {
						continue;
					}
					try {
						parseUnserializableObject(v, visited);
					}catch(Throwable err) {
						// Each enclosing field wraps the inner failure, so the cause chain reads
						// from the outermost field inward.
						throw new NotSrializableDetailException("Not serializable object in field : "+o.getClass() + "::" + fd.getName(),err);
					}
				}
			}
			// Reached when no field or element failed on its own, such as a failure from custom
			// writeObject code or an offender already visited elsewhere; the original exception is
			// rethrown.
			throw noSerial;
		}
	}
}
