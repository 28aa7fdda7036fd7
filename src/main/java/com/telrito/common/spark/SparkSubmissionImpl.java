/*
 * Submits Spark driver jobs through the master's REST submission API and prepares the jars they
 * need. commitJob either builds Java/Scala sources with Ant (doJavaScalaPackage) or gathers
 * prebuilt jars, places them on HDFS or a local commit directory, fills the DriverJobParamters,
 * and then calls createJob. statusJob and killJob query or stop a submission by id. With the debug
 * flag set, no packaging, upload or HTTP call takes place and these three methods return random
 * fake responses instead. Local paths can be rewritten through the configured path pairs before
 * they reach the request.
 */
package com.telrito.common.spark;

import com.telrito.common.ant.AntBuildException;
import com.telrito.common.ant.AntCompile;
import com.telrito.common.hadoop.HDFSAccess;
import com.telrito.common.spark.result.DriverJobParamters;
import com.telrito.common.spark.result.DriverJobResponse;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.Pair;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocatedFileStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.RemoteIterator;
import org.apache.tools.ant.Project;

public class SparkSubmissionImpl implements SparkSubmissionIntf {
	public static final String FS_DEFAULT_NAME = "fs.default.name";
	/**
	 * Created eagerly during class initialization; the instance field sparkConf is assigned before
	 * the constructor body runs, so the constructor can read it.
	 */
	private static SparkSubmissionImpl instance = new SparkSubmissionImpl();
	
	private boolean DEBUG=false;
	private boolean ALLSUCCESS=false;
	//需要做转换的目录配置，第一次为被替换，第二次是替换为的对应的字符
	private List<Pair<String,String>> transforDirFrom =new ArrayList<>(5);
	
	/**
	 * Pairs are applied by transfromDir in the order they were added.
	 */
	public void addTransforParam(String from ,String to) {
		transforDirFrom.add(new Pair<String, String>(from, to));
	}
	
	/**
	 * Each pair's left side is used as a regular expression and its right side as the replacement,
	 * applied in sequence. For example, with the pair ("D:/data", "/data"), "D:/data/app.jar"
	 * becomes "/data/app.jar". Null input or an empty pair list returns the value unchanged.
	 */
	public String transfromDir(String value) {
		if(value == null || transforDirFrom.isEmpty()) return value;
		for (Pair<String,String> pair :transforDirFrom) {
		  value =value.replaceAll(pair.left, pair.right);
		}
		return value;
	}
	
	public void setDebug(boolean debug) {
		DEBUG = debug;
	}
	public void setAllSucess(boolean allSucess) {
		ALLSUCCESS = allSucess;
	}
	
	public boolean isDebug() {
		return DEBUG;
	}
	public boolean isAllSucess() {
		return ALLSUCCESS;
	}
	
	/**
	 * Only on Windows with DEBUGTransforEnable set does this read DEBUGTransforParam as
	 * comma-separated from=to entries. For example, "D:/data=/data" adds the pair ("D:/data",
	 * "/data"). Entries with no '=' or with '=' in the first position are skipped.
	 */
	private SparkSubmissionImpl() {
		if(SparkConf.isWindows() && sparkConf.getBoolean("DEBUGTransforEnable", false)) {
		    String v = sparkConf.get("DEBUGTransforParam");
		    if(v!=null) {
		         String params[] =v.split(",");
		         for(String param :params) {
		        	 int i = param.indexOf("=");
		        	 if(i>0) {
		        		 this.addTransforParam(param.substring(0,i), param.substring(i+1));
		        	 }
		         }
		    }
		}
	}

	public static SparkSubmissionImpl getInstance() {
		return instance;
	}
	
	static final HttpAction.HttpActionPaser submissionParser = new HttpAction.HttpActionPaser() {
		@Override
		public String getHttpAction(String sparkClusterHost, int port, String action, boolean ishttps) {
			StringBuilder url = new StringBuilder(ishttps?"https://":"http://").append(sparkClusterHost);
			url.append(":").append(port).append("/v1/submissions").append("/").append(action);
			return url.toString();
		}
	};

	protected static Random r = new Random();
	protected DriverJobResponse createJob(String sparkClusterHost, int port, DriverJobParamters paramter)
			throws IOException {
		return createJob(sparkClusterHost, port, paramter, false);
	}
	protected DriverJobResponse createJob(String sparkClusterHost, int port, DriverJobParamters paramter ,boolean isHttps)
			throws IOException {
		paramter.setAction("CreateSubmissionRequest");
		// The master address in the request body takes its port from spark.master.port (6066 if
		// unset), independent of the port argument used for the HTTP call.
		paramter.setSparkMaster(sparkClusterHost,sparkConf.getInt("spark.master.port", 6066));
		if (DEBUG) {
			// Unless ALLSUCCESS is set, success happens when the random int is not a multiple of
			// 5. For example, -7 % 5 = -2 counts as success, while 10 % 5 = 0 counts as failure.
			boolean success =ALLSUCCESS?true: r.nextInt() % 5 != 0;
			DriverJobResponse response = new DriverJobResponse();
			response.setAction(paramter.getAction());
			String driverName = "driver-" + UUID.randomUUID().toString();
			if (success) {
				response.setMessage("Driver successfully submitted as " + driverName);
			} else {
				response.setMessage("Driver failed submitted: XXXXXX");
			}
			response.setSubmissionId(driverName);
			response.setSuccess(success);
			return response;
		} else {
			// Posts the JSON form of the parameters to the create action and parses the JSON
			// reply.
			return DriverJobResponse.fromJson(
					HttpAction.postHttpAction(sparkClusterHost, port, "create", submissionParser, paramter.toString(), isHttps));
		}
	}

	@Override
	public DriverJobResponse killJob(String sparkClusterHost, int port, String submissionId) throws IOException {
		return killJob(sparkClusterHost, port, submissionId, false);
	}
	@Override
	public DriverJobResponse killJob(String sparkClusterHost, int port, String submissionId ,boolean isHhttps) throws IOException {
		if (DEBUG) {
			// Debug mode returns a fake kill reply without contacting the master; the message is
			// only set on success.
			boolean success =ALLSUCCESS?true: r.nextBoolean();
			DriverJobResponse response = new DriverJobResponse();
			response.setAction("KillSubmissionResponse");
			if (success) response.setMessage("Kill request for " + submissionId + " submitted");
			response.setSubmissionId(submissionId);
			response.setSuccess(success);
			return response;
		}
		// The kill action has no request body; the submission id is appended to the URL path.
		return DriverJobResponse.fromJson(
				HttpAction.postHttpAction(sparkClusterHost, port, "kill/"+submissionId, submissionParser, null, isHhttps));
	}
	
	/**
	 * Maps index 0..3 to the driver-state names that debug-mode statusJob picks from.
	 */
	static HashMap<Integer, String> statedMap = new HashMap<>();
	static {
		statedMap.put(0, "CREATED");
		statedMap.put(1, "RUNNING");
		statedMap.put(2, "FINISHED");
		statedMap.put(3, "KILLED");
	}

	public static final String jarDir = "dist";
	/**
	 * Build directories are created under this path, and it must contain build.xml.template.
	 */
	static final String buildRootDir = MppContext.getRootDir() + "BuildEnv";
    public static final String dataFMt="HH_mm_ss";
	/**
	 * Supplies the time suffix for build directory names created in doJavaScalaPackage.
	 */
	public static final SimpleDateFormat fmtDate = new SimpleDateFormat(dataFMt);

	@Override
	public DriverJobResponse statusJob(String sparkClusterHost, int port, String submissionId) throws IOException {
		return statusJob(sparkClusterHost, port, submissionId, false);
	}
		@Override
	public DriverJobResponse statusJob(String sparkClusterHost, int port, String submissionId,boolean https) throws IOException {
		if (DEBUG) {
			boolean success =ALLSUCCESS?true: r.nextBoolean();
			DriverJobResponse response = new DriverJobResponse();
			response.setAction("SubmissionStatusResponse");
			// The remainder lies between -3 and 3, so its absolute value always hits a key of
			// statedMap. For example, -6 % 4 = -2 gives 2, which maps to FINISHED.
			int stateIndex = Math.abs(r.nextInt() % 4);
			response.setSubmissionId(submissionId);
			if (success) {
				response.setDriverState(statedMap.get(stateIndex));
				response.setWorkerHostPort("192.168.2.100:56981");
				response.setWorkerId("worker-20160525132949-192.168.2.100-56981");
			}
			response.setSuccess(success);
			return response;
		}
		return DriverJobResponse.fromJson(
				HttpAction.getHttpAction(sparkClusterHost, port, "status/"+submissionId, submissionParser,https));
	}

	@Override
	public Pair<DriverJobResponse, String> commitJob(String sparkClusterHost, int port,DriverJobParamters paramter, CommitFilesInfo filesInfo) throws IOException, AntBuildException {
		return commitJob(sparkClusterHost, port, paramter, filesInfo, false);
	}
	@Override
	public Pair<DriverJobResponse, String> commitJob(String sparkClusterHost, int port,DriverJobParamters paramter, CommitFilesInfo filesInfo,boolean ishttps) throws IOException, AntBuildException {
		String distPath=null;
		Configuration hadoopConf =null;
		String uploadRootDir ;
		// With HDFS enabled, a Hadoop Configuration pointed at the configured name node is
		// prepared and uploads go under the HDFS transfer root; otherwise the local job commit
		// path is the root.
		if(sparkConf.isHdsfEnable()) {
			hadoopConf =new Configuration();
			hadoopConf.set(FS_DEFAULT_NAME, HDFSAccess.generateNameHost(sparkConf.getHadoopHost(), sparkConf.getHadoopPort()));
			uploadRootDir =  sparkConf.getHadoopTransforParam();
		}else {
			uploadRootDir = sparkConf.getJobComitPath();
		}
		// In debug mode, packaging and upload are skipped entirely, so distPath stays null and
		// only the property rewriting and the fake createJob run.
		if (!DEBUG) {
			sparkConf.reload();
			//首先检测类型，传输不同的文件
			switch (filesInfo.getType()) {
			case ScalaFiles:
				// Builds the sources into a temporary directory. The finally block below deletes
				// it after its jar has been copied or uploaded.
				File rootDir = doJavaScalaPackage(filesInfo);
				FileSystem fs =null;
				try {
							
					String distRoot = uploadRootDir;
					distRoot += (sparkConf.isHdsfEnable()?"/":File.separator);
					distRoot += rootDir.getName();
					
					if(sparkConf.isHdsfEnable()) {
						HDFSAccess.mkdir(hadoopConf, distRoot, true);
						distPath = HDFSAccess.generateHdfsString(distRoot);
					}else {
						// This is the file URL of the upload directory; on the HDFS branch
						// distPath is replaced later by the jar's own URL.
						distPath = new File(distRoot).toURL().toString();
					}
					LinkedList<String> jars = new LinkedList<String>();
					File sourceFile = getlocalJarFile(rootDir);
					if (!sourceFile.exists()) {
						// Falls back to dist/lv-spark.jar when no jar named after the build
						// directory exists.
						sourceFile = new File(rootDir,jarDir+File.separator+"lv-spark.jar");
					}
					if(sparkConf.isHdsfEnable()) {
						if(fs==null) fs =HDFSAccess.getFS(hadoopConf);
						File hsfsFileName =new File(distRoot,rootDir.getName()+".jar");
						HDFSAccess.writeFileToFS(fs, hsfsFileName, sourceFile);
						distPath = HDFSAccess.generateHdfsString(HDFSAccess.generateNameHost(sparkConf.getHadoopHost(), sparkConf.getHadoopPort()), hsfsFileName);
						paramter.setAppResource(distPath);
						jars.add(paramter.getAppResource());
					}else {
						// The local copy lands at <jobCommitPath>/<buildDir>/<buildDir>.jar, and
						// its path is rewritten by transfromDir before it becomes the app
						// resource.
						File  targetFile =new File(new File(sparkConf.getJobComitPath(),rootDir.getName()),rootDir.getName()+".jar");
						copyFile(sourceFile, targetFile);
						paramter.setAppResource(transfromDir(targetFile.getPath()));
						jars.add(paramter.getAppResource());
					}
					
					// The same single-jar list is registered both as application jars and as
					// executor jars.
					paramter.addAppJars(jars);
					paramter.addAppExcuteJars(jars);
					if(!transforDirFrom.isEmpty()) {
						System.out.println("spark.jars="+paramter.getAppJars());
						System.out.println("spark.driver.extraClassPath="+paramter.getDriverExtraClassPath());
					}
				} finally {
					HDFSAccess.closeObj(fs);
					removeDir(rootDir);
				}
				break;
			case JarFile:
				// jarData is treated as the location of prebuilt jars. Without HDFS it must be a
				// URL string once transformed; with HDFS it is used as an HDFS path.
				distPath = filesInfo.getJarData();
				
				if(!sparkConf.isHdsfEnable()) {
					String appJarFile = transfromDir(distPath);
					if (appJarFile!=null) {
						File f =FileUtils.toFile(new URL(appJarFile));
						LinkedList<String> jars = new LinkedList<>();
						paramter.setAppResource(null);
						// Only the directory's immediate files are listed. The app resource is the
						// first one named lv-spark.jar or <dirName>.jar in listing order.
						if(f.exists() && f.isDirectory()) {
							File[] files = f.listFiles();
							if(files!=null) {
								for (File child : files) {
									if(child.isFile()) {
										String urlName = transfromDir(child.toURL().toString());
										jars.add(urlName);
										if(paramter.getAppResource()==null) {
											if (child.getName().equals("lv-spark.jar"))
												paramter.setAppResource(urlName);
											else if(child.getName().equals(f.getName() + ".jar"))
												paramter.setAppResource(urlName);
										}
									}
								}
							}
						}
						
						// After the listing, f is replaced by <dir>/<dirName>.jar, or by
						// <dir>/lv-spark.jar when that is not a file, and its path is appended
						// whether or not it exists.
						f = new File(f.getAbsolutePath(), f.getName() + ".jar");
						if (!f.exists() || !f.isFile()) 
							f = new File(f.getParentFile() , "lv-spark.jar");
						jars.add(f.getPath());
						//app 的 jars需要将 excuteJars加入
						paramter.addAppJars(jars);
						paramter.addAppExcuteJars(jars);
					}
					// This break ends the JarFile case for the local branch, so the HDFS code
					// below runs only when HDFS is enabled.
					break;
				}
				
				if(distPath!=null) {
					LinkedList<String> jars = new LinkedList<>();
					// Reuses the fs variable declared in the ScalaFiles case; it is assigned here
					// before use and closed in the finally block.
					fs =HDFSAccess.getFS(hadoopConf);
					try {
						Path dirPath = new Path(distPath);
						paramter.setAppResource(null);
						if(fs.exists(dirPath) && fs.isDirectory(dirPath)) {
							 // The listing is recursive. For example, for /jobs/app holding
							 // app.jar and lib/x.jar, both paths are added, and app.jar becomes
							 // the app resource unless lv-spark.jar is met first.
							 RemoteIterator<LocatedFileStatus> itFiles = fs.listFiles(dirPath, true);
							 while(itFiles.hasNext()) {
								 LocatedFileStatus fileStatus = itFiles.next();
								 if(fileStatus.isFile()) jars.add(fileStatus.getPath().toString());
								 if(paramter.getAppResource()==null) {
									 String fileName=fileStatus.getPath().getName();
									 if (fileName.equals("lv-spark.jar")) {
										 paramter.setAppResource(fileStatus.getPath().toString());
									 }else if(fileName.equals(dirPath.getName() + ".jar")) {
										 paramter.setAppResource(fileStatus.getPath().toString());
									 }
								 }
							 }
						}
						//app 的 jars需要将 excuteJars加入
						paramter.addAppJars(jars);
						paramter.addAppExcuteJars(jars);
					} finally {
						HDFSAccess.closeObj(fs);
					}
				   
				}
				break;
			default:
				// Any other submission type aborts before a job is created.
				throw new InternalError("not support now for" + filesInfo.getType());
			}
		}
		
		System.out.println("spark.driver.extraClassPath="+paramter.getDriverExtraClassPath());
		System.out.println("spark.executor.extraClassPath="+paramter.getExcutorExtraClassPath());
		// Without HDFS, each Spark property value is rewritten in place through the configured
		// path pairs, so the map inside paramter itself changes.
		if(!sparkConf.isHdsfEnable()) {
			Map<String, String> map = paramter.getSparkProperties();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				entry.setValue(transfromDir(entry.getValue()));
			}
		}
		// Returns the create response together with the upload location; that location is null in
		// debug mode.
		return new Pair<>(createJob(sparkClusterHost, port, paramter,ishttps),distPath);
	}

	@Override
	public void removeSubmitJar(URL packJarFileURL) throws IOException {
		// Only file: URLs are handled; other protocols are ignored.
		if (packJarFileURL != null 
			&& "file".equals(packJarFileURL.getProtocol())) {
			File f = FileUtils.toFile(packJarFileURL);
			if(f.exists() && f.isDirectory()) {
				removeDir(f);
			}
		    // Also deletes the sibling jar named <path>.jar. For example, file:/x/bld_1 removes
		    // the directory /x/bld_1 and the file /x/bld_1.jar.
		    f = new File(f.getAbsolutePath()+ ".jar");
			if (f.exists() && f.isFile())
				f.delete();
		}
	}
	
	protected static void writeFile(File file, byte[] v) throws IOException {
		// Creates the parent folder first, then overwrites any existing file with the given bytes.
		ToolUtilities.createFolder(file.getParent());
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(v);
		} finally {
			if (out != null)
				out.close();
		}
	}
	
	public static void copyFile(String sourFile, String targetFile) throws IOException {
		copyFile(new File(sourFile), new File(targetFile));
	}
	public static void copyFile(String sourFile, File targetFile) throws IOException {
		copyFile(new File(sourFile), targetFile);
	}
	public static void copyFile(File sourFile, String targetFile) throws IOException {
		copyFile(sourFile, new File(targetFile));
	}
	public static void copyFile(File sourFile, File targetFile) throws IOException {
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;
		FileInputStream sourFs = null;
		FileOutputStream targetfs = null;
		try {
			// The target's parent folder is created first. The whole source is then transferred
			// from position 0, and closing the two streams also closes their channels.
			ToolUtilities.createFolder(targetFile.getParent());
			srcChannel = (sourFs = new FileInputStream(sourFile)).getChannel();
			dstChannel = (targetfs = new FileOutputStream(targetFile)).getChannel();
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
		} finally {
			Utils.close(sourFs);
			Utils.close(targetfs);
		}
	}

	/**
	 * 生成随机的文件目录
	 */
	public static File generateTmpFile(String prefix,String suffix,String directory) {
		return generateTmpFile(prefix, suffix, new File(directory));
	}

	/**
	 * The name is prefix + a random UUID with '-' replaced by '_' + suffix, for example
	 * bld_<uuid>_HH_mm_ss; nothing is created on disk.
	 */
	public static File generateTmpFile(String prefix,String suffix,File directory) {
		StringBuilder  name = new StringBuilder (prefix);
		UUID uuid = UUID.randomUUID();
		name.append(uuid.toString().replaceAll("-", "_"));
		name.append(suffix);
		return new File(directory,name.toString());
	}

	public  File doJavaScalaPackage(CommitFilesInfo filesInfo) throws IOException, AntBuildException {
		return doJavaScalaPackage(filesInfo,null,null,Project.MSG_INFO);
	}
	
	SparkConf sparkConf =SparkConf.getInstance();
	/**
	 * Target used only by the test methods below: conf/spark.conf's spark.master.host and
	 * spark.master.port.
	 */
	public final static String host =SparkConf.getInstance().getProperty("spark.master.host", "spark-master.example");
	public final static int port=SparkConf.getInstance().getInt("spark.master.port", 6066);

	

	/**
	 * Requires a Scala-type commit with at least one Java or Scala source, otherwise it throws
	 * InternalError. The action is buildOnlyJava when there are no Scala files, buildOnlyScala
	 * when there are no Java files, and null when there are both. The template build.xml,
	 * dependency jars (lib), and sources (java, scala, with extensions appended when missing) are
	 * written into a fresh directory before the Ant build runs with the jar name and home
	 * directories as properties. On success the directory is kept and returned and the caller must
	 * delete it; on any failure it is removed.
	 */
	public   File doJavaScalaPackage(CommitFilesInfo filesInfo,PrintStream out ,PrintStream err,int msgLever) throws IOException, AntBuildException {
		if (!filesInfo.isScalaType()) throw new InternalError();
		Map<String, String> javaFiles = filesInfo.getJavaFiles();
		Map<String, String> scalaFiles = filesInfo.getScalaFiles();
		Map<String, byte[]> depencdeFiles = filesInfo.getDepencdeFiles();
		if (scalaFiles.isEmpty() && javaFiles.isEmpty()) throw new InternalError();
		String action = scalaFiles.isEmpty() ? "buildOnlyJava" : (javaFiles.isEmpty()) ? "buildOnlyScala":null;
		File rootDir = generateTmpFile("bld_", "_" + fmtDate.format(new Date()) ,buildRootDir);
		File libDir, scalaDir, javaDir, buildFile;
		boolean result =false;
		try {
			rootDir.mkdirs();
			buildFile = new File(rootDir, "build.xml");
			copyFile(new File(buildRootDir, "build.xml.template"), buildFile);
	
			libDir = new File(rootDir, "lib");
			libDir.mkdir();
			for (Map.Entry<String, byte[]> entry : depencdeFiles.entrySet())
				writeFile(resolveInside(libDir, entry.getKey()), entry.getValue());
	
			javaDir = new File(rootDir, "java");
			javaDir.mkdir();
			for (Map.Entry<String, String> entry : javaFiles.entrySet()) {
				String fileName = entry.getKey();
				if (!fileName.endsWith(".java")) fileName = fileName + ".java";
				writeFile(resolveInside(javaDir, fileName), entry.getValue().getBytes("utf-8"));
			}
	
			scalaDir = new File(rootDir, "scala");
			scalaDir.mkdir();
			for (Map.Entry<String, String> entry : scalaFiles.entrySet()) {
				String fileName = entry.getKey();
				if (!fileName.endsWith(".scala")) fileName = fileName + ".scala";
				writeFile(resolveInside(scalaDir, fileName), entry.getValue().getBytes("utf-8"));
			}
	
			HashMap<String, String> env = new HashMap<>();
			env.put(AntCompile.buildJarName, rootDir.getName());
			env.put(AntCompile.SPARK_HOME, sparkConf.getDestSparkHome());
			String scalaHome = sparkConf.getDestScalaHome();
			if (scalaHome!=null)
				env.put(AntCompile.SCALA_HOME, scalaHome);
			AntCompile.antCompile(buildFile, action ,env);
			result =true;
			return rootDir;
		} finally {
			removeDir(rootDir,!result);
		}
	}

	/**
	 * Rejects any name whose canonical path falls outside baseDir; for example, "../a.jar" under
	 * lib throws IOException.
	 */
	private static File resolveInside(File baseDir, String name) throws IOException {
		File target = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath))
			throw new IOException("Invalid file name: " + name);
		return target;
	}

	/**
	 * Expected output of the Ant build: <rootDir>/dist/<rootDir name>.jar.
	 */
	protected File getlocalJarFile(File rootDir) {
		return new File(rootDir, jarDir + File.separator + rootDir.getName() + ".jar");
	}

	protected static void removeDir(File rootDir) {
		removeDir(rootDir,true);
	}

	/**
	 * Deletes only when remove is true and the directory exists; doJavaScalaPackage passes !result
	 * so a successful build is kept.
	 */
	protected static void removeDir(File rootDir ,boolean remove) {
		if (remove && rootDir.exists())
			ToolUtilities.deleteFileFolder(rootDir);
	}
	
	public DriverJobParamters constructDefaultDriverJobParamters() {
        return sparkConf.constructDefaultDriverJobParamters();
	}
	
	public DriverJobParamters constructDefaultDriverJobParamters(String appResource,String mainClass) {
		return sparkConf.constructDefaultDriverJobParamters(appResource,mainClass);
	}
	
	/**
	 * Reads two Java sources, one Scala source and two dependency jars from relative paths, then
	 * submits them through the ScalaFiles build path to the configured master. The key
	 * "util/IntCounter" gets ".java" appended during packaging.
	 */
	public static  Pair<DriverJobResponse, String> testCompile() throws Exception {
		CommitFilesInfo filesInfo = new CommitFilesInfo();
		filesInfo.getJavaFiles().put("util/KeyObject.java",ToolUtilities.readFile("../Core/common/src/com/telrito/common/util/KeyObject.java","utf-8"));
		filesInfo.getJavaFiles().put("util/IntCounter",ToolUtilities.readFile("../Core/common/src/com/telrito/common/util/IntCounter.java","utf-8"));
		filesInfo.getScalaFiles().put("SparkPi.scala",ToolUtilities.readFile("../../sparkTest/src/com/telrito/test/SparkPi.scala","utf-8"));
		
		filesInfo.getDepencdeFiles().clear();
		for (String f : 
			new String[]{ 
				 "lib/interconnect/gson-2.6.2.jar"
		        ,"lib/jdbc/postgresql-9.3-1102.jdbc41.jar"
		    }) 
			    filesInfo.getDepencdeFiles().put(ToolUtilities.getPureFileName(f) ,ToolUtilities.readFile(f));
		
		DriverJobParamters paramter =instance.sparkConf.constructDefaultDriverJobParamters(null, "com.telrito.test.SparkPi");
		List<String> appArgs = new ArrayList<String>();
		appArgs.add("8");
		paramter.setAppArgs(appArgs);
		Map<String, String> sparkProps = paramter.getSparkProperties();
		sparkProps.put("spark.app.name", "SparkPi");
		sparkProps.put("spark.cores.max", "3");
		
		Pair<DriverJobResponse, String> result = instance.commitJob(host, port, paramter, filesInfo);
		
		System.out.println("paramter==>" + paramter);
		System.out.println(result.left);
		System.out.println(result.right);
		return result;
	}

	/**
	 * Runs 100 rounds against the real master (debug off). Each round creates a job and, if
	 * creation succeeds, queries and kills it.
	 */
	public static void testIntf() throws Exception {
		boolean debug =false;
		instance.setDebug(debug);
		instance.setAllSucess(false);
		for (int i = 1; i <= 100; i++) {
			System.out.println("=================>>>>>>>> STEP" + i + ">>>>>>>>>>===================");
			DriverJobParamters paramter =instance.sparkConf.constructDefaultDriverJobParamters(null, "com.telrito.test.SparkPi") ;
			
			Map<String, String> sparkProps = paramter.getSparkProperties();
			sparkProps.put("spark.app.name", "SparkPI");
			
			DriverJobResponse response = instance.createJob(host, port, paramter);
			System.out.println("paramter==>" + paramter);
			System.out.println(response);
			if (response.isSuccess()) {
				System.out.println(instance.statusJob(host, port, response.getSubmissionId()));
				System.out.println(instance.killJob(host, port, response.getSubmissionId()));
			}
			System.out.println("\n\n\n");
		}
	}
	
	public static  Pair<DriverJobResponse, String> testJarssubmit(String dir ) throws Exception {
		DriverJobParamters paramter =instance.sparkConf.constructDefaultDriverJobParamters(null, "com.telrito.test.SparkPi") ;
		List<String> appArgs = new ArrayList<String>();
		appArgs.add("8");
		paramter.setAppArgs(appArgs);
		Map<String, String> sparkProps = paramter.getSparkProperties();
		sparkProps.put("spark.app.name", "SparkPi");
		sparkProps.put("spark.cores.max", "3");
		
		// The commit info is built from the given directory, and the call goes through commitJob
		// with the configured host and port.
		CommitFilesInfo filesInfo = new CommitFilesInfo(dir);
		Pair<DriverJobResponse, String> result = instance.commitJob(host, port, paramter, filesInfo);
		
		System.out.println("paramter==>" + paramter);
		System.out.println(result.left);
		System.out.println(result.right);
		return result;
	}

	public static void main(String[] args) throws Exception {
		// Prints the configured path-rewrite pairs before running the build-and-submit test.
		System.out.println(instance.transforDirFrom);
		testCompile();
	}
}
