/*
 * Builds and queries indexes of class names found under a JDK home and on the running JVM's class
 * path, keyed by short class name, where each key holds every ClassNameInfo (short key, full name,
 * source path) that shares it. The static scanners walk folders and jar or zip archives and hand
 * each class they find to a ClassInfoLoader, so one scan can fill the singleton's own map, a
 * BasiceClassInfoLoader or a printing loader. The singleton fills mapAllClass once in its
 * constructor, then answers prefix searches and exact lookups from it. A superclass and interface
 * relation map is built later, on a low-priority lazy task, from that same map with Javassist, and
 * is published in a single volatile write. Helpers for JDK class loaders and method parameter
 * names sit alongside.
 */
package com.telrito.common.util.javac;

import cmn.util.Nulls;

import com.telrito.client.util.lazy.LazyPool;
import com.telrito.common.util.ProgressCtrl.ChildProgress;
import com.telrito.common.util.ProgressCtrl.DefaultOutputProgress;
import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;
import com.telrito.common.util.ProgressCtrl.ProgressCtrlUtil;
import com.telrito.common.util.RelationMap;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;

/**
 * 获取各种运行时获取的代码信息的工具类
 */
public class CodeUtil implements ClassInfoQuery {
    /**
     * 系统级别的class路径分隔符
     */
    public static final String CLASS_PATH_SEPERATOR = ToolBasic.isRunningOnWindows() ? ";" : ":";

    /**
     * Read in this class only by the constructor; setting it false before the first getInstance
     * call makes the singleton start with an empty class map, and later changes do not affect an
     * instance already built.
     */
    protected static volatile boolean _enable = true;

    public static void setEnable(boolean enable) {
        _enable = enable;
    }

    public static boolean isEnable() {
        return _enable;
    }

    private static CodeUtil instance = null;

    /**
     * 得到唯一的对象
     */
    public synchronized static CodeUtil getInstance() {
        // The constructor scans the whole class path here, so the first caller blocks while
        // holding the class lock until the scan ends, and other callers wait on that lock.
        if (instance == null) {
            instance = new CodeUtil();
        }
        return instance;
    }

    /**
     * Sink that the scanners feed: addClass receives the short key (simple or inner name), the
     * dotted full name and the file or archive it came from, and getAll exposes what has been
     * collected, if the implementation keeps anything.
     */
    public static interface ClassInfoLoader {
        void addClass(String classKey, String classFullName, String srcPath);

        Map<String, List<ClassNameInfo>> getAll();
    }

    /**
     * Standalone loader that also answers ClassInfoQuery lookups from its own map, giving an index
     * separate from the singleton's.
     */
    public static class BasiceClassInfoLoader implements ClassInfoLoader, ClassInfoQuery {

        public Map<String, List<ClassNameInfo>> _mapClasses = new ConcurrentHashMap<>();

        @Override
        public void addClass(String classKey, String classFullName, String srcPath) {
            // One short key collects every class that shares it, e.g. key List can hold both
            // java.util.List and java.awt.List; adding the same triple twice appends it twice,
            // since nothing is deduplicated.
            List<ClassNameInfo> lstClasses = _mapClasses.get(classKey); // 同样的短类名可能多个，需要用户再行选择
            if (lstClasses == null) {
                lstClasses = new Vector<ClassNameInfo>();

                _mapClasses.put(classKey, lstClasses);
            }
            lstClasses.add(new ClassNameInfo(classKey, classFullName, srcPath));
        }

        /**
         * Copies each class of other into this map under other's keys, going through addClass so
         * the same append rules apply; a null or empty source is ignored.
         */
        public void putAll(ClassInfoLoader other) {
            if (other == null || Nulls.isEmpty(other.getAll())) return;

            for (java.util.Map.Entry<String, List<ClassNameInfo>> ent : other.getAll().entrySet()) {
                for (ClassNameInfo info : Nulls.get(ent.getValue())) {
                    addClass(ent.getKey(), info.getClassFullName(), info.getSrcPath());
                }
            }
        }

        /**
         * Only an LvClassLoader is read: each full name in its class-data cache is added under the
         * short name CmnUtil derives and the path LvJavac gives for it. Any other loader, or null,
         * adds nothing.
         */
        public void parseClassLoader(ClassLoader clsLoader) {
            if (clsLoader == null || !(clsLoader instanceof LvClassLoader)) return;

            LvClassLoader loader = (LvClassLoader) clsLoader;
            for (String s : loader.getCachedClassData().keySet()) {
                addClass(CmnUtil.getClassNameFromFull(s), s, LvJavac.getClassFilePath(s));
            }
        }

        public void clear() {
            this._mapClasses.clear();
        }

        public Map<String, List<ClassNameInfo>> getClassMap() {
            return _mapClasses;
        }

        public List<ClassNameInfo> getClass(String className) {
            return _mapClasses.get(className);
        }


        /**
         * 搜索符合<code>keyPrefix</code>的类名的类长名, 其中字母忽略大小写
         **/
        public List<ClassNameInfo> searchClass(String keyPrefix) {
            List<ClassNameInfo> lstReturn = new ArrayList<ClassNameInfo>();
            // Null, empty and one-character prefixes return an empty list without scanning;
            // otherwise every key is compared case-insensitively, e.g. "str" matches String and
            // StringBuilder and all their entries are returned together.
            if (ToolBasic.isStringEmpty(keyPrefix) || keyPrefix.length() <= 1) return lstReturn;

            String sKeyLow = keyPrefix.toLowerCase();
            for (Iterator<String> it = _mapClasses.keySet().iterator(); it.hasNext(); ) {
                String sClassKey = it.next();
                String sClassKeyLow = sClassKey.toLowerCase();
                if (sClassKeyLow.startsWith(sKeyLow)) {
                    List<ClassNameInfo> lstFind = _mapClasses.get(sClassKey);
                    lstReturn.addAll(lstFind);
                }
            }
            return lstReturn;
        }

        @Override
        public Set<String> getAllClass() {
            // Live key-set view of the map, so it reflects classes added later.
            return _mapClasses.keySet();
        }

        @Override
        public Class loadClass(String sFullClassName) throws ClassNotFoundException {
            // Class.forName resolves through the loader that defined this class and initializes
            // the class it loads.
            return Class.forName(sFullClassName);
        }

        @Override
        public ClassLoader getValidClassLoader() {
            return getClass().getClassLoader();
        }

        @Override
        public Map<String, List<ClassNameInfo>> getAll() {
            return _mapClasses;
        }
    }

    // 所有类信息的缓存map
    private Map<String, List<ClassNameInfo>> mapAllClass = new ConcurrentHashMap<String, List<ClassNameInfo>>();

    /**
     * Feeds the singleton's map. The whole get-or-create-then-append runs under the map's monitor
     * because the per-key lists are plain ArrayLists, which concurrent scans could otherwise
     * create twice or corrupt.
     */
    ClassInfoLoader localLoader = new ClassInfoLoader() {
        @Override
        public void addClass(String classKey, String classFullName, String srcPath) {
            synchronized (mapAllClass) {
                List<ClassNameInfo> lstClasses = mapAllClass.get(classKey); // 同样的短类名可能多个，需要用户再行选择

                if (lstClasses == null) {
                    lstClasses = new ArrayList<ClassNameInfo>();
                    mapAllClass.put(classKey, lstClasses);
                }
                lstClasses.add(new ClassNameInfo(classKey, classFullName, srcPath));
            }
        }

        @Override
        public Map<String, List<ClassNameInfo>> getAll() {
            return mapAllClass;
        }
    };


    private CodeUtil() {
        // With scanning disabled, mapAllClass stays empty until something else feeds localLoader.
        if (!isEnable()) return;

        try {
            // Scans the default JDK home plus java.class.path with no progress reporting; an
            // IOException is printed and keeps whatever was added before it.
            ananysAllClass(null, localLoader, null);
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }

    // 所有类信息的缓存map
    public Map<String, List<ClassNameInfo>> getAllClassMap() {
        // Returns the live map itself, so callers see entries added later.
        return mapAllClass;
    }

    /**
     * 实现接口
     */
    public Set<String> getAllClass() {
        return this.mapAllClass.keySet();
    }

    /**
     * Serialises tree builds so that concurrent lazy tasks or direct calls build the tree only
     * once.
     */
    ReentrantLock _lockInh = new ReentrantLock();
    /**
     * Null until initJvmInheritTree finishes; volatile so a reader sees either null or the fully
     * built map.
     */
    protected volatile RelationMap _inhRel;

    /**
     * Parent name recorded for classes Javassist could not load or inspect, so they still have an
     * entry and are skipped by the duplicate check in the same build.
     */
    public static final String unknown = "UNKNOWN";
    // 懒加载的任务, 初始化inheriteTree
    public LazyPool _lazyBuildInh = new LazyPool(1000) {
        // Whenever the pool runs this handler, it ignores the queued items and builds the tree;
        // runs after a finished build return at once because of the null check in
        // initJvmInheritTree.
        public void handle(List arr) {
            initJvmInheritTree();
        }
    };

    public void lazyBuildInheritTree() {
        // The build task runs at minimum thread priority; the placeholder item queued next is
        // never read by handle.
        _lazyBuildInh.setPriority(java.lang.Thread.MIN_PRIORITY);
        _lazyBuildInh.add(ToolBasic.NULL_OBJECT);
    }

    protected RelationMap tryGetJvmInheritTree() {
        // Reads the volatile field once so the null check and the return use the same value.
        RelationMap rel = this._inhRel;

        if (rel != null) return rel;

        // Not built yet: queue a build and return null, which callers treat as not ready; each
        // such call queues another item.
        lazyBuildInheritTree();

        return null;
    }

    // 建立继承关系, 此操作非常耗时, 注意多线程和时机
    protected RelationMap initJvmInheritTree() {
        // The lock is held for the whole scan, so a second caller waits and then gets the finished
        // map through the null check below.
        this._lockInh.lock();
        try {

            if (_inhRel == null) {

                System.out.println("Begin scan all class inherit relations");

                long time = System.currentTimeMillis();
                int cnt = 0;
                // Filled as a local map and assigned only when complete, so tryGetJvmInheritTree
                // never hands out a half-filled tree.
                RelationMap newMap = new RelationMap();

                for (List<ClassNameInfo> lstC : mapAllClass.values()) {
                    for (ClassNameInfo c : lstC) {
                        if ((++cnt) % 10000 == 0) {
                            System.out.println("Parse inherit tree of classes : " + cnt);
                        }

                        // A full name listed under more than one key, or twice under one key,
                        // already has its relations recorded and is skipped.
                        if (newMap.getTarget(c.getClassFullName()) != null) continue;

                        try {
                            // Javassist's default pool reads class files without loading them into
                            // the JVM; the superclass and each interface become parent relations
                            // of this class.
                            CtClass cclas = ClassPool.getDefault().get(c.getClassFullName());
                            CtClass pclas = cclas.getSuperclass();

                            if (pclas != null) newMap.addRelation(c.getClassFullName(), pclas.getName());

                            CtClass[] intfs = cclas.getInterfaces();

                            if (intfs != null) {
                                for (CtClass intf : intfs) {
                                    newMap.addRelation(c.getClassFullName(), intf.getName());
                                }
                            }
                        } catch (Throwable err) {
                            // Any failure, including a class missing from the pool or an Error,
                            // still records the class, with UNKNOWN as its parent.
                            newMap.addRelation_Unsafe(c.getClassFullName(), unknown);
                        }
                    }
                }

                this._inhRel = newMap;

                System.out.println("Finish scan all class inherit relations : " + (System.currentTimeMillis() - time) + "ms, Size=" + _inhRel.size());
            }
            return _inhRel;
        } finally {
            this._lockInh.unlock();
        }
    }

    // 查找所有子类, 继承树尚未建立时会触发懒加载并抛出异常
    public Set<String> searchSubClass(String parentClass) {
        // 懒加载继承树
        RelationMap tree = this.tryGetJvmInheritTree();

        // Callers must catch this and retry later; the call above has already queued the build.
        if (tree == null) {
            throw new RuntimeException("Is still analysing inherite tree, please wait a minute ... ");
        }

        return tree.getAllSource(parentClass);
    }

    /**
     * 获取指定JDK所在文件夹获取其所有包含的CLASS
     *
     * @param sJAVA_HOME java 目录
     */
    public static String getJDKClassPath(String sJAVA_HOME) {
        // A null or blank home falls back to ToolBasic.getJavaHome(); the result lists every jar
        // and zip anywhere below that folder.
        if (sJAVA_HOME == null || sJAVA_HOME.trim().equals("")) {
            sJAVA_HOME = ToolBasic.getJavaHome();
        }
        String sPath = "";
        File flJdkLib = new File(sJAVA_HOME);

        return getClassPath(flJdkLib, true);
    }

    /**
     * 获取某文件夹, 以及指定的所有子目录的包含的所有CLASS压缩包路径.
     *
     * @param flFolder 父目录
     * @param blChild  是否处理所有子文件夹
     */
    public static String getClassPath(File flFolder, boolean blChild) {
        // Each archive's absolute path is followed by the separator, in listFiles order, so a
        // folder /p holding a.jar and sub/b.zip gives "/p/a.jar:/p/sub/b.zip:" on a Unix-like
        // system with blChild true, and only "/p/a.jar:" with it false; a null, missing or
        // non-directory folder gives "".
        String sPath = "";

        if (flFolder == null || !flFolder.exists() || !flFolder.isDirectory()) {
            return sPath;
        }
        File[] files = flFolder.listFiles();

        for (int i = 0; i < files.length; i++) {
            File childFile = files[i];

            if (childFile.isDirectory()) {
                if (blChild) {
                    sPath += getClassPath(childFile, blChild);
                }
            } else {
                String sExt = ToolBasic.getExtOfFile(childFile.getName());

                if (sExt != null && (sExt.equalsIgnoreCase("jar") || sExt.equalsIgnoreCase("zip"))) {
                    sPath += childFile.getAbsolutePath() + CLASS_PATH_SEPERATOR;
                }
            }
        }
        return sPath;
    }

    /**
     * 某个类路径下的所有.class文件都加入到<code>clssLoader</code>中
     *
     * @param sRootPath class根路径[一般无必要]
     * @param folder    父文件夹
     * @param prog      进度条, 可为NULL
     * @throws IOException
     */
    public static void ananysAllClassFile(String sRootPath, File folder, ProgressControllerFEIntf prog, ClassInfoLoader clssLoader)
            throws IOException {


        // A missing folder, a plain file, or a folder with no children adds nothing and sends no
        // finish progress.
        if (!folder.exists() || !folder.isDirectory()) {
            return;
        }

        File[] childFiles = folder.listFiles();

        if (childFiles == null || childFiles.length <= 0) {
            return;
        }

        // Only the top-level call fills sRootPath; recursive calls pass it down so class names
        // stay relative to the original root.
        if (sRootPath == null || sRootPath.trim().equals("")) {
            sRootPath = folder.getCanonicalPath();
        }

        for (int i = 0; i < childFiles.length; i++) {
            File childFile = childFiles[i];

            // Progress is the share of children visited so far, e.g. child 2 of 4 reports 50.
            ProgressCtrlUtil.sendProcess(prog, i * 100 / childFiles.length, "Scan file : " + childFile, true);


            if (childFile.isDirectory()) { // 如果是文件夹，继续加载当前文件夹下面的所有class类
                // Each subfolder reports through a ChildProgress built for slot i to i+1 out of
                // the child count.
                ananysAllClassFile(sRootPath, childFile, new ChildProgress(i, i + 1, childFiles.length, prog), clssLoader);
            } else {
                String sExt = ToolBasic.getExtOfFile(childFile.getName());

                if (!"class".equalsIgnoreCase(sExt)) continue;

                String sPath = childFile.getCanonicalPath();

                // Turns the file path into a class name, e.g. root /cp and file
                // /cp/com/x/Foo$Bar.class: stripping the root leaves /com/x/Foo$Bar.class,
                // dropping the extension leaves /com/x/Foo$Bar, separators become dots to give
                // .com.x.Foo$Bar, and removing the leading dot leaves com.x.Foo$Bar.
                String sName = sPath;
                if (sName.startsWith(sRootPath)) {
                    sName = sName.substring(sRootPath.length());
                }
                sName = sName.substring(0, sName.length()
                        - sExt.length() - 1);
                sName = ToolBasic.replaceAll(sName, File.separator, ".");
                if (sName.startsWith(".")) {
                    sName = sName.substring(1);
                }

                if (sName.endsWith(".")) {
                    sName = sName.substring(0, sName.length() - 1);
                }
                // The key is the text after the last dot or dollar, whichever comes later, so
                // com.x.Foo$Bar is keyed Bar and com.x.Foo is keyed Foo.
                clssLoader.addClass(sName.substring(Math.max(sName.lastIndexOf('.'), sName.lastIndexOf('$')) + 1), sName, childFile.getCanonicalPath());
            }

            // Calls ToolBasic.sleep(1) on every tenth child (0, 10, 20, ...).
            if (i % 10 == 0) {
                ToolBasic.sleep(1);
            }
        }
        ProgressCtrlUtil.sendFinishProcess(prog);
    }

    public static List<String> getFilesFromEnvPath(String sClassPath) {
        // Null or empty input gives an empty list; otherwise the string is split on the platform
        // separator.
        if (ToolBasic.isStringEmpty(sClassPath)) return new ArrayList<String>();

        return ToolBasic.getSplitedString(sClassPath, CLASS_PATH_SEPERATOR);
    }

    /**
     * 分析环境变量classpath及java[]/jre/lib各个下class文件
     *
     * @param clssLoader
     * @throws IOException
     */
    public static void ananysAllClass(ProgressControllerFEIntf prog, ClassInfoLoader clssLoader, String sJava_Home)
            throws IOException {

        // Reports 5 at the start and 40 at the end before stopping; folder scans in between send
        // their own progress through the same controller.
        ProgressCtrlUtil.sendProcess(prog, 5, "Begin parse all class path", true);

        TreeMap<String, Object> map = new TreeMap<>();
        String sClassPath = System.getProperty("java.class.path");
        String sJDKClassPath = getJDKClassPath(sJava_Home);

        // JDK archives are placed ahead of the JVM class path, so for loaders that append, JDK
        // classes come first in any key's list.
        sClassPath = sJDKClassPath + CLASS_PATH_SEPERATOR + sClassPath;

        List<String> lstFileNames = getFilesFromEnvPath(sClassPath);

        for (int i = 0; i < lstFileNames.size(); i++) {
            String sFile = lstFileNames.get(i);

            File file = new File(sFile);

            // Folder entries are walked for .class files; file entries go to ananyseClass, which
            // reads jar or zip archives and ignores other files.
            if (file.exists() && file.isDirectory()) {
                // An IOException from a folder scan or from an archive is printed and the loop
                // goes on.
                try {
                    ananysAllClassFile(null, file, prog, clssLoader);
                } catch (IOException exp) {
                    System.out.println("未找到包路径");
                    exp.printStackTrace();
                }
            } else if (file.isFile()) {


                try {
                    ananyseClass(file.getAbsolutePath(), clssLoader);
                } catch (IOException exp) {
                    System.out.println("未找到包路径");
                    exp.printStackTrace();
                }
            }
            if (i % 10 == 0) {
                ToolBasic.sleep(1);
            }
        }
        ProgressCtrlUtil.sendProcess(prog, 40, "Finish analyse .class file", true);

        ProgressCtrlUtil.sendStopProcess(prog);
    }

    /**
     * 分析系统某jar包及路径下所有的class的长类名
     */
    public static void ananyseClass(String sClassPathOrJarFile, ClassInfoLoader clssLoader) throws IOException {


        // Accepts one path or a separator-joined list: each readable jar or zip is read entry by
        // entry, each folder is walked for .class files, and anything else is ignored.
        List<String> lstFileNames = getFilesFromEnvPath(sClassPathOrJarFile);

        for (int i = 0; i < lstFileNames.size(); i++) {
            String oneFile = lstFileNames.get(i);
            File fl = new File(oneFile);

            if (fl.canRead() && fl.isFile()) {
                String ext = ToolBasic.getExtOfFile(oneFile);
                // A zip archive has the same layout as a jar and is read the same way.
                if (ToolBasic.isStringEqual(ext, "jar", true) || ToolBasic.isStringEqual(ext, "zip", true)) {


                    // 列出jar包下面的所有类
                    try (JarFile jfile = new JarFile(oneFile)) {
                        Enumeration<JarEntry> files = jfile.entries();

                        while (files.hasMoreElements()) {
                            JarEntry entry = files.nextElement();
                            // Only entries ending in .class count; resources and folder entries
                            // are skipped.
                            if (entry.getName().endsWith(".class")) {
                                String classFileName = entry.getName();
                                // 按照java命名规范，将路径/换成.，并去掉后缀名.class
                                String sClassName = ToolBasic.replaceAll(
                                        ToolBasic.replaceAll(classFileName, "/", "."), "\\", ".").replaceFirst("\\.class$", "");

                                // The key is the part after the last $, or else the simple name,
                                // e.g. entry com/x/Foo$Bar.class gives full name com.x.Foo$Bar and
                                // key Bar, while com/x/Foo.class gives key Foo. The archive path,
                                // not the entry, is stored as the source.
                                int iPos = sClassName.lastIndexOf("$");
                                if (iPos < 0) {
                                    iPos = sClassName.lastIndexOf(".");
                                }

                                String sKeyName = sClassName.substring(iPos + 1);

                                clssLoader.addClass(sKeyName, sClassName, oneFile);
                            }
                        }
                    }
                }
            } else if (fl.isDirectory()) {
                // Every .class file below fl is named from its path relative to fl, with both
                // slash kinds turned into dots, and keyed as in the archive case; its own absolute
                // path is stored as the source.
                List<File> lstChild = ToolUtilities.getAllChildFileObject(fl);

                for (File child : lstChild) {
                    String ext = ToolBasic.getExtOfFile(child.getAbsolutePath());
                    if (ToolBasic.isStringEqual(ext, "class", true)) {
                        String absPath = child.getAbsolutePath();
                        String relPath = ToolUtilities.getRelatedPath(absPath, fl.getAbsolutePath());

                        String sClassName = ToolBasic.replaceAll(
                                ToolBasic.replaceAll(relPath, "/", "."), "\\", ".").replaceFirst("\\.class$", "");

                        int iPos = sClassName.lastIndexOf("$");
                        if (iPos < 0) {
                            iPos = sClassName.lastIndexOf(".");
                        }

                        String sKeyName = sClassName.substring(iPos + 1);


                        clssLoader.addClass(sKeyName, sClassName, absPath);
                    }
                }
            }
        }
    }

    /**
     * 判断是否是压缩包jar文件
     */
    public static boolean isJarFile(String fileName) {
        // Decided from the extension alone, case-insensitively; jar and zip both count, and the
        // file need not exist.
        String ext = ToolBasic.getExtOfFile(ToolUtilities.getPureFileName(fileName));

        if ("jar".equalsIgnoreCase(ext) || "zip".equalsIgnoreCase(ext)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是class文件
     */
    public static boolean isClassFile(String fileName) {

        // Decided from the extension alone, case-insensitively; the file need not exist.
        String ext = ToolBasic.getExtOfFile(ToolUtilities.getPureFileName(fileName));

        if ("class".equalsIgnoreCase(ext)) {
            return true;
        }
        return false;
    }

    /**
     * 分析当前 VM 运行的 classpath
     */
    public static void ananysJVMClass(ProgressControllerFEIntf prog, ClassInfoLoader clssLoader) throws IOException {
        String sClassPath = System.getProperty("java.class.path");

        ProgressCtrlUtil.sendProcess(prog, 0, "Begin scan JVM class path : " + sClassPath, true);

        // Only the JVM's own class path is scanned here; no JDK home is added.
        List<String> lstCp = getFilesFromEnvPath(sClassPath);

        ananyseClassPath(prog, lstCp, clssLoader);
    }

    public static void ananyseClassPath(ProgressControllerFEIntf prog, List<String> paths, ClassInfoLoader clssLoader) throws IOException {
        TreeMap<String, Object> map = new TreeMap<>();

        // First pass: archives, whether found by walking folders or listed directly, are gathered
        // into a set, which drops duplicates but gives no fixed order; loose .class files are
        // added to the loader at once.
        Set<String> lstFiles = new HashSet<>();
        for (String path : paths) {
            File pathFile = new File(path);

            if (pathFile.isDirectory()) {
                List<File> lstAllFiles = new LinkedList<>();

                // The filter keeps archives and walks into folders. Class files are added as a side
                // effect, with the main class name as both key and full name.
                lstFiles.addAll(Nulls.get(ToolUtilities.getAllFiles(path, false, f -> {
                    if (isJarFile(f.getName()) || f.isDirectory()) {
                        return true;
                    } else if (isClassFile(f.getName())) {
                        String mainClss = LvJavac.getMainClassFromFileName(ToolUtilities.getRelatedPath(f.getAbsolutePath(), path));

                        clssLoader.addClass(mainClss, mainClss, f.getAbsolutePath());
                    }
                    return false;
                })));
            } else {
                if (isJarFile(path)) {
                    lstFiles.add(path);
                } else if (isClassFile(path)) {
                    // A .class path given directly is named from its file name only, with no
                    // folder part.
                    String mainClss = LvJavac.getMainClassFromFileName(pathFile.getName());

                    clssLoader.addClass(mainClss, mainClss, pathFile.getAbsolutePath());
                }
            }
        }

        // With no archives the count is 0 and the loop below never runs, so the percentage
        // division never sees a zero divisor.
        int count = lstFiles.size();

        ProgressCtrlUtil.sendProcess(prog, 5, "Scaned file size : " + count, true);

        int pos = 0;
        for (String sFile : lstFiles) {
            File file = new File(sFile);
            // Each archive gets its own slot of the progress range, e.g. pos 3 of 12 reports 25.
            ProgressControllerFEIntf subProg = new ChildProgress(pos, pos + 1, count, prog);

            if (file.exists() && file.isDirectory()) {
                // An IOException from a folder scan propagates to the caller, whereas an archive
                // scan's IOException is printed and the loop goes on.
                ananysAllClassFile(null, file, subProg, clssLoader);
            } else if (file.isFile()) {
                try {
                    ProgressCtrlUtil.sendProcess(prog, pos * 100 / count, "Scan file : " + file, true);

                    ananyseClass(file.getAbsolutePath(), clssLoader);
                } catch (IOException exp) {
                    System.out.println("未找到包路径");
                    exp.printStackTrace();
                }
            }
            // Post-increment: pos advances for every entry, and sleep is called when the value
            // before incrementing is 0, 10, 20, ...
            if (pos++ % 10 == 0) {
                ToolBasic.sleep(1);
            }
        }
        ProgressCtrlUtil.sendStopProcess(prog);
    }

    public static void main(String[] args) throws Exception {

        // Demo: scans only the JVM class path, keys each class by its full name, prints each
        // addition and the total count at the end.
        final AtomicInteger cnt = new AtomicInteger();

        BasiceClassInfoLoader loader = new BasiceClassInfoLoader() {
            @Override
            public void addClass(String classKey, String classFullName, String srcPath) {
                super.addClass(classFullName, classFullName, srcPath);

                cnt.incrementAndGet();

                System.out.println(classKey + ":" + srcPath);
            }
        };


        ananysJVMClass(new DefaultOutputProgress(), loader);

        System.err.println("JVM classes : " + cnt.get());
    }


    @Override
    public List<ClassNameInfo> searchClass(String keyPrefix) {
        List<ClassNameInfo> lstReturn = new ArrayList<ClassNameInfo>();
        // Same prefix search as BasiceClassInfoLoader.searchClass, run against the singleton's
        // map; prefixes under two characters return an empty list.
        if (ToolBasic.isStringEmpty(keyPrefix) || keyPrefix.length() <= 1) return lstReturn;

        // 所有类信息的缓存map
        Map<String, List<ClassNameInfo>> mapAllClass = getAllClassMap();

        String sKeyLow = keyPrefix.toLowerCase();
        for (Iterator<String> it = mapAllClass.keySet().iterator(); it.hasNext(); ) {
            String sClassKey = it.next();
            String sClassKeyLow = sClassKey.toLowerCase();
            if (sClassKeyLow.startsWith(sKeyLow)) {
                List<ClassNameInfo> lstFind = mapAllClass.get(sClassKey);
                lstReturn.addAll(lstFind);
            }
        }
        return lstReturn;
    }

    @Override
    public List<ClassNameInfo> getClass(String className) {
        // Exact, case-sensitive lookup by short key; returns null when the key is absent.
        return getAllClassMap().get(className);
    }

    /**
     * 动态创建新的类加载器, 并设置JDK所需要的类路径
     */
    public static LvClassLoader newJDKClassLoader(String cusJavaHome) {
        // Each JDK archive below the chosen home is added as a path; a path that cannot become a
        // URL is printed and left out.
        LvClassLoader loader = new LvClassLoader(null);

        String sClassPath = getJDKClassPath(cusJavaHome);
        List<String> lstPaths = getFilesFromEnvPath(sClassPath);

        for (String path : lstPaths) {
            try {
                loader.addFilePath(path);
            } catch (MalformedURLException exp) {
                exp.printStackTrace();
            }
        }
        return loader;
    }

    static LvClassLoader _jdkClassLoader = null;

    /**
     * 获取唯一的JDK所需要的类路径下的环境
     */
    public synchronized static LvClassLoader getJDKClassLoader() {
        // Built once for the default JDK home; later calls return the same loader.
        if (_jdkClassLoader == null) {
            _jdkClassLoader = newJDKClassLoader(null);
        }
        return _jdkClassLoader;
    }

    @Override
    public Class loadClass(String sFullClassName) throws ClassNotFoundException {
        return Class.forName(sFullClassName);
    }

    @Override
    public ClassLoader getValidClassLoader() {
        return this.getClass().getClassLoader();
    }

    public static String[] getMethodParamNames(Method m) throws NotFoundException {
        // Returns null when the method takes no parameters; names come from reflection, which
        // gives arg0, arg1, ... unless the class was compiled with parameter names kept.
        if (CmnUtil.isObjectEmpty(m.getParameterTypes())) return null;

        String[] args = new String[m.getParameterTypes().length];
        for (int i = 0; i < args.length; i++) {

            if (m.getParameters() != null) {
                args[i] = m.getParameters()[i].getName();
            } else {
                args[i] = "p" + i;
            }
        }
        return args;
    }

    public static boolean isVoidMethod(Method mth) {
        Class rType = mth.getReturnType();
        // True for a void return; void.class is the Class object of the primitive void type.
        return rType == null || rType.equals(void.class);
    }
}
