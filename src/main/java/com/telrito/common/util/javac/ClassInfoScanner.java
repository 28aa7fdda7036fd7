/*
 * Scans compiled classes from classpath strings, folders, jar/zip archives and class loaders, and
 * records one ClassNameInfo per class: a short key name, the full name, the source path, and the
 * superclass and interfaces read from the bytecode with javassist. Every class found goes to the
 * loader, which indexes it by full name and records parent-to-child links for subclass searches.
 * The optional ScanFilter is consulted at each stage (classpath entry, archive, class file,
 * package path), and it remembers canonical file paths so each physical file is handled once per
 * filter. Progress is reported through a controller, with ChildProgress giving each entry its own
 * slice.
 */
package com.telrito.common.util.javac;

import cmn.util.Nulls;

import com.telrito.common.util.ProgressCtrl.ChildProgress;
import com.telrito.common.util.ProgressCtrl.ProgressControllerFEImpl;
import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;
import com.telrito.common.util.ProgressCtrl.ProgressCtrlUtil;
import com.telrito.common.util.ProgressCtrl.crpc.IProgressUtil;
import com.telrito.common.util.RelationMap;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javassist.bytecode.ClassFile;

import org.reflections.util.ClasspathHelper;

/**
 * 类信息扫描器.
 * 包括文件, 文件夹等物理文件和动态加载的类获取到类名信息并存到自定义容器中.
 */
@SuppressWarnings("rawtypes")
public class ClassInfoScanner {

    /**
     * A null filter accepts every entry, archive, class file and package, and also skips the
     * canonical-path record, because each check is guarded by filter != null.
     */
    ScanFilter filter;

    /**
     * 获取当前扫描过滤条件.
     */
    public ScanFilter getFilter() {
        return filter;
    }

    /**
     * 设置扫描过滤条件.
     */
    public ClassInfoScanner setFilter(ScanFilter filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Results sink. Each scan method passes every ClassNameInfo to getLoader().addClass, so
     * replacing the loader halfway through a scan splits the results between the two loaders.
     */
    BasiceClassInfoLoaderEx loader = new BasiceClassInfoLoaderEx();

    /**
     * 获取当前扫描结果加载器.
     */
    public BasiceClassInfoLoaderEx getLoader() {
        return loader;
    }

    /**
     * 设置扫描结果加载器.
     */
    public ClassInfoScanner setLoader(BasiceClassInfoLoaderEx loader) {
        this.loader = loader;
        return this;
    }

    /**
     * 按默认无过滤器条件创建一个类扫描器. 扫描范围是扫描器被执行时指定的范围.
     *
     * @return
     */
    public static ClassInfoScanner build() {
        return build(null);
    }

    /**
     * 按指定过滤器条件创建一个类扫描器. 扫描范围是扫描器被执行时指定的范围.
     *
     * @return
     */
    public static ClassInfoScanner build(ScanFilter filter) {
        // With a null filter, nothing is filtered, and the same file scanned twice is read twice.
        return new ClassInfoScanner().setFilter(filter);
    }

    /**
     * 按指定过滤器和结果加载结果器创建一个类扫描器. 扫描范围是扫描器被执行时指定的范围.
     *
     * @return
     */
    public static ClassInfoScanner build(ScanFilter filter, BasiceClassInfoLoaderEx loader) {
        // Giving several scanners one loader gathers all their results in one map and one relation
        // map.
        return new ClassInfoScanner().setFilter(filter).setLoader(loader);
    }

    /**
     * 读取类文件的附加信息, 如父类等.
     *
     * @param info
     * @param in
     * @throws IOException
     */
    @SuppressWarnings("ConstantConditions")
    public static void readClassAdvInfo(ClassNameInfo info, InputStream in) throws IOException {
        // The whole class file is parsed from the stream, and the stream is left open. Every
        // caller opens it in try-with-resources and catches Throwable, so a malformed class still
        // reaches the loader with an error message.
        ClassFile clsFile = new ClassFile(new DataInputStream(in));
        String sp = clsFile.getSuperclass(); //如com.telrito.common.bean.base.MsgBean
        // Names arrive in dotted form, e.g. "java.lang.Object" (an interface names
        // java.lang.Object too). Nothing is set when the class file names no superclass.
        if (Nulls.isNotEmpty(sp)) {
            info.setSuperClass(CmnUtil.classPathToName(sp));
        }
        //获取外部声明的接口.
        String[] names = clsFile.getInterfaces();
        // When the class declares no interfaces, setSuperInterfaces is never called and info keeps
        // whatever value ClassNameInfo starts with.
        if (Nulls.isNotEmpty(names)) {
            String[] intfs = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                // Each interface name goes through the same conversion as the superclass, so
                // superclass and interface names have one form in the relation map.
                intfs[i] = CmnUtil.classPathToName(names[i]);
            }
            info.setSuperInterfaces(intfs);
        }
    }

    /**
     * 扫描一个JAR/ZIP文件中的所有内容.
     *
     * @param fl
     * @throws IOException
     */
    @SuppressWarnings("Duplicates")
    public void ananyseJarOrZip(File fl) throws IOException {
        // Unreadable paths and directories are dropped before processFile, so they never enter the
        // filter's seen-set and can be tried again later.
        if (!(fl.canRead() && fl.isFile())) {
            return;
        }
        // processFile runs before acceptJarZipFile. An archive rejected by acceptJarZipFile is
        // still marked as seen, so a later scan with the same filter skips it even if the
        // acceptance rule changes.
        if (filter != null && !filter.processFile(fl))
            return;

        // A ".jar" extension, in any case, takes the first branch. Every other extension,
        // including ".zip", takes the else branch, which reads the archive the same way.
        String ext = ToolBasic.getExtOfFile(fl.getName());
        // Both branches apply the same steps in the same order: acceptJarZipFile, a walk over
        // every entry, the .class suffix test, filterPathName on the raw entry path, name
        // derivation, bytecode read, then addClass.
        if (ToolBasic.isStringEqual(ext, "jar", true)) { //JAR文件类查找
            if (filter != null && !filter.acceptJarZipFile(fl))
                return;
            try (JarFile jfile = new JarFile(fl.getAbsolutePath())) {
                Enumeration<JarEntry> files = jfile.entries();
                while (files.hasMoreElements()) {
                    JarEntry entry = files.nextElement();
                    // Entry names use the archive's own form with '/' separators, so
                    // filterPathName receives e.g. a/b/C.class here.
                    if (entry.getName().endsWith(".class") && (filter == null || filter.filterPathName(entry.getName()))) {
                        String classFileName = entry.getName();
                        // Both separators become dots and only a trailing .class is removed,
                        // because the regex is anchored at the end. For example,
                        // a/b/Outer$Inner.class becomes a.b.Outer$Inner.
                        String sClassName = ToolBasic.replaceAll(ToolBasic.replaceAll(classFileName, "/", "."), "\\", ".").replaceFirst("\\.class$", "");
                        // '$' is preferred over '.', so a nested class is keyed by its innermost
                        // name: a.b.Outer$Inner gives key Inner, a.b.Foo gives Foo (index 3 + 1),
                        // and a name with neither character gives itself (index -1 + 1 = 0).
                        int iPos = sClassName.lastIndexOf("$");
                        if (iPos < 0) {
                            iPos = sClassName.lastIndexOf(".");
                        }
                        String sKeyName = sClassName.substring(iPos + 1);
                        // The source path recorded is the archive's absolute path, not the entry,
                        // so every class from one jar shares the same location.
                        ClassNameInfo info = new ClassNameInfo(sKeyName, sClassName, fl.getAbsolutePath());

                        try (InputStream in = jfile.getInputStream(entry)) {
                            readClassAdvInfo(info, in);
                        } catch (Throwable err) {
                            // Any failure while reading the bytecode, including Errors, is stored
                            // as text on the info, and the walk goes on with the next entry.
                            info.setErrorMsg("Failed to scan class file : " + err.getMessage());
                        }
                        // The class is added whether or not its bytecode could be read. An entry
                        // with an error carries only the names derived from its path.
                        getLoader().addClass(info);
                    }
                }
            }
        } else { //ZIP文件内容查找
            if (filter != null && !filter.acceptJarZipFile(fl))
                return;

            // Non-jar files reach this branch only after passing processFile and acceptJarZipFile.
            // A zip archive has the same layout as a jar, so it is read through JarFile as well.
            try (JarFile zfile = new JarFile(fl.getAbsolutePath())) {
                Enumeration<JarEntry> files = zfile.entries();
                while (files.hasMoreElements()) {
                    JarEntry entry = files.nextElement();
                    String classFileName = entry.getName();
                    // Here the suffix test and filterPathName are separate continue steps, but
                    // they accept the same entries as the combined condition in the jar branch.
                    if (!classFileName.endsWith(".class"))
                        continue;
                    if (filter != null && !filter.filterPathName(classFileName))
                        continue;

                    String sClassName = ToolBasic.replaceAll(ToolBasic.replaceAll(classFileName, "/", "."), "\\", ".").replaceFirst("\\.class$", "");
                    int iPos = sClassName.lastIndexOf("$");
                    if (iPos < 0) {
                        iPos = sClassName.lastIndexOf(".");
                    }
                    String sKeyName = sClassName.substring(iPos + 1);
                    // As in the jar branch, the archive path is recorded as the source of every
                    // entry.
                    ClassNameInfo info = new ClassNameInfo(sKeyName, sClassName, fl.getAbsolutePath());
                    try (InputStream in = zfile.getInputStream(entry)) {
                        readClassAdvInfo(info, in);
                    } catch (Throwable err) {
                        info.setErrorMsg("Failed to scan class file : " + err.getMessage());
                    }
                    getLoader().addClass(info);
                }
            }
        }
    }

    /**
     * 扫描路径或JAR文件
     *
     * @param sClassPathOrJarFile
     * @throws IOException
     */
    public void analysePathOrJar(String sClassPathOrJarFile) throws IOException {
        List<String> lstFileNames = getFilesFromEnvPath(sClassPathOrJarFile);
        for (int i = 0; i < lstFileNames.size(); i++) {
            String oneFile = lstFileNames.get(i);
            File fl = new File(oneFile);
            // Any readable regular file is sent to the archive reader whatever its extension. A
            // file that is not a zip makes JarFile throw, and that IOException leaves this method,
            // so the remaining entries are not scanned.
            if (fl.canRead() && fl.isFile()) {//如果是JAR文件.
                ananyseJarOrZip(fl);
            } else if (fl.isDirectory()) {
                // Unlike analysAllClassFile, this walk neither prunes folders with
                // filterPartOfPath nor reports progress. Every child is handed over with the entry
                // itself as the package root.
                List<File> lstChild = ToolUtilities.getAllChildFileObject(fl);
                for (File child : lstChild) {
                    analysOneClassFile(child, oneFile);
                }
            }
        }
    }

    /**
     * 扫描一个class文件, 其他类型的文件忽略.
     *
     * @param file
     * @param rootPath
     * @throws IOException
     */
    public void analysOneClassFile(File file, String rootPath)
            throws IOException {
        // The extension is tested first, so resources and other non-class files in a folder are
        // ignored without touching the filter or its seen-set.
        String ext = ToolBasic.getExtOfFile(file.getAbsolutePath());
        if (ToolBasic.isStringEqual(ext, "class", true)) {
            // Marking the file as seen comes before acceptClassFile, so a file rejected there is
            // also skipped by any later call that uses the same filter.
            if (filter != null && !filter.processFile(file)) {
                return;
            }
            if (filter != null && !filter.acceptClassFile(file)) {
                return;
            }
            String absPath = file.getAbsolutePath();
            // The class name comes from the path relative to rootPath, so rootPath must be the
            // package root: a relative a/b/C.class gives a.b.C with key C.
            String relPath = ToolUtilities.getRelatedPath(absPath, rootPath);
            if (filter != null && !filter.filterPathName(relPath)) {
                return;
            }
            // This is the same derivation as for archive entries. Either separator works, so
            // relative paths built on Windows and elsewhere give the same dotted name.
            String sClassName = ToolBasic.replaceAll(
                    ToolBasic.replaceAll(relPath, "/", "."), "\\", ".").replaceFirst("\\.class$", "");
            int iPos = sClassName.lastIndexOf("$"); //查找内部类
            if (iPos < 0) {
                iPos = sClassName.lastIndexOf(".");
            }
            String sKeyName = sClassName.substring(iPos + 1);
            // Unlike archive entries, the recorded source is the class file's own absolute path.
            ClassNameInfo info = new ClassNameInfo(sKeyName, sClassName, file.getAbsolutePath());
            try (InputStream in = new FileInputStream(file)) {
                readClassAdvInfo(info, in);
            } catch (Throwable err) {
                info.setErrorMsg("Failed to scan class file : " + err.getMessage());
            }
            // As with archives, the class is added even when reading failed, so the loader sees
            // every class file that passed the filters.
            getLoader().addClass(info);
        }
    }

    /**
     * 扫描结果过滤器, 可在扫描类和物理文件的执行前后逐个进行过滤执行. 默认扫描一切可扫目标.
     *
     */
    public static class ScanFilter {

        //可按需实现java代码实现的过滤器
        // 1.过滤范围的包名列表
        String[] pkgs;

        /**
         * <pre>
         * 扫描器用于对java代码(JVM)区域的扫描过滤.
         * 未设置包列表时不进行过滤. 子类可覆盖这个方法按需自己实现过滤器.
         * 对Path进行过滤, 只检查入参中的包路径是否在指定的范围内.
         * 如果符合包路径条件返回true, 否则返回false.
         * 适应于对一整个包信息的过滤.
         * </pre>
         *
         * @param path
         * @return
         */
        public boolean filterPathName(String path) {
            // A null or empty package list accepts every path, which makes this the default
            // behaviour of a fresh ScanFilter.
            if (Nulls.isEmpty(pkgs)) return true;
            // Only the directory part is tested, so the class file name itself never affects the
            // match. A path with no directory part (dir null) is rejected whenever packages are
            // set.
            String dir = ToolUtilities.getDirectory(path);
            for (String pkg : pkgs) {
                // A plain string prefix test: with pkgs {"a.b"}, the directory a/b/c passes as
                // a.b.c, and a.bc would pass as well.
                if (dir != null && CmnUtil.classPathToName(dir).startsWith(pkg)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * <pre>
         * 扫描器用于对java代码(JVM)区域的扫描过滤.
         * 未设置包列表时不进行过滤. 子类可覆盖这个方法按需自己实现过滤器.
         * 对Path进行过滤, 只检查入参中的包路径是否在指定的范围内.
         * 如果符合包路径条件返回true, 否则返回false.
         * 适应于对一整个包信息的递归过滤.
         * </pre>
         *
         * @param path
         * @return
         */
        public boolean filterPartOfPath(String path) {
            // Used to prune folder recursion, so the test runs in both directions. With pkgs
            // {"a.b.c"}, the folder a passes because a package lies below it, a/b/c/d passes
            // because it lies inside one, and x is pruned.
            if (Nulls.isEmpty(pkgs)) return true;
            String dotPath = CmnUtil.classPathToName(path);
            for (String pkg : pkgs) {
                if (pkg.startsWith(dotPath) || dotPath.startsWith(pkg)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 获取当前过滤包列表
         *
         * @return
         */
        public String[] getPkgs() {
            return pkgs;
        }

        /**
         * 设置扫描范围内的一批包
         *
         * @return
         */
        public ScanFilter setPkgs(String... pkgs) {
            // The varargs array is kept as given. Calling setPkgs() with no arguments stores an
            // empty array, which turns package filtering off.
            this.pkgs = pkgs;
            return this;
        }

        /**
         * 是否接受一个路径进行JVM类扫描, 默认是. 子类可重载.
         *
         * @param path
         * @return
         */
        @SuppressWarnings({"unused", "RedundantIfStatement"})
        public boolean acceptClassPath(String path) {
            // Hook checked once per classpath entry in analysClassPath, before the file system is
            // touched. Returning false skips the whole entry, including its progress slice.
            return true;
        }

        /**
         * 是否接受一个JAR或ZIP文件进行内容扫描, 默认是. 子类可重载.
         *
         * @param jarZipFile
         * @return
         */
        @SuppressWarnings({"unused", "RedundantIfStatement"})
        public boolean acceptJarZipFile(File jarZipFile) {
            // Hook checked after processFile in both archive branches. Returning false leaves the
            // archive unread but already recorded as seen.
            return true;
        }

        /**
         * 是否接受一个Class文件进行扫描, 默认是. 子类可重载.
         *
         * @param classFile
         * @return
         */
        @SuppressWarnings({"unused", "RedundantIfStatement"})
        public boolean acceptClassFile(File classFile) {
            // Hook checked for loose .class files only, after processFile and before the package
            // test on the relative path.
            return true;
        }

        /**
         * 是否处理一个URL对应的文件, 同一个物理文件只处理一次.
         *
         * @param url
         * @return
         */
        public boolean processUrl(URL url) throws IOException {
            // Delegates to processFile on the URL's file part, so URL-based and File-based checks
            // share one seen-set.
            if (url.getFile() != null)
                return processFile(new File(url.getFile()));
            return true;
        }

        /**
         * Seen-set of canonical paths. It is a plain HashSet with no locking, and it grows for as
         * long as the filter is used unless clearFileRecords or copyFileRecords(…, true) empties
         * it.
         */
        protected Set<String> _fileCanonicalPath = new HashSet<>();

        /**
         * 通过该接口控制, 避免某些物理文件重复被扫描. 同一个物理文件只扫描一次.
         *
         * @param fl
         * @return
         */
        public boolean processFile(File fl) throws IOException {
            // Canonical paths fold relative forms, '..' segments and links into one key, so the
            // same file reached by two paths is scanned once. A failure to resolve the path is
            // thrown to the scan method.
            String path = fl.getCanonicalPath();
            if (_fileCanonicalPath.contains(path)) {
                return false;
            }
            // The first call for a path records it and returns true, and every later call returns
            // false. The check and the mark are therefore one step, and callers must not call it
            // twice for one scan.
            _fileCanonicalPath.add(path);
            return true;
        }

        /**
         * 清除已扫描过的文件记录. 如果业务确实需要重复扫描一个文件则可以使用清除记录的方式.
         */
        public void clearFileRecords() {
            this._fileCanonicalPath.clear();
        }

        /**
         * 从其他过滤器中拷贝已扫描过的文件记录并加到当前扫描过滤器的扫描记录中. 这些已扫描过的文件则不会再被扫描.
         */
        public ScanFilter copyFileRecords(ScanFilter other, boolean clearMine) {
            // With clearMine false the sets are merged. With true, this filter's seen-set becomes
            // a copy of the other's.
            if (clearMine) {
                this._fileCanonicalPath.clear();
            }
            this._fileCanonicalPath.addAll(other._fileCanonicalPath);
            return this;
        }

        /**
         * 表示是否处理LvLoader中缓存的类. 如果不想扫描动态加载的类就可以设置为false.
         *
         * @return
         */
        public boolean handleLvLoader() {
            // Read only by scanUrlLoader. Returning false skips the walk over LvClassLoader caches
            // and parent loaders.
            return true;
        }

    }

    /**
     * Chosen once when the class loads. It is used both to split classpath strings and to join the
     * paths built by getClassPath, so both follow the host OS.
     */
    public static final String CLASS_PATH_SEPERATOR = ToolBasic.isRunningOnWindows() ? ";" : ":";

    /**
     * 从flFolder的所有jar/zip文件, blChild指示是否包括子文件夹
     *
     * @param flFolder
     * @param blChild
     * @return
     */
    public static String getClassPath(File flFolder, boolean blChild) {
        // Results are concatenated with a separator after every path, so a folder holding x.jar
        // and y.zip gives ".../x.jar;.../y.zip;" on Windows, with a trailing separator and in
        // listFiles order.
        String sPath = "";
        // A null, missing or non-directory folder yields the empty result rather than an error.
        if (flFolder == null || !flFolder.exists() || !flFolder.isDirectory()) return sPath;

        File[] files = flFolder.listFiles();
        for (int i = 0; i < files.length; i++) {
            File childFile = files[i];
            // Subfolders are followed only when blChild is true, and their results are appended in
            // the order listFiles returns them.
            if (childFile.isDirectory()) {
                if (blChild) {
                    sPath = sPath + getClassPath(childFile, blChild);
                }
            } else {
                String sExt = ToolBasic.getExtOfFile(childFile.getName());
                // Files without an extension are skipped, and the jar and zip test ignores case,
                // so X.JAR counts.
                if (sExt != null) {
                    if (sExt.equalsIgnoreCase("jar") ||
                            sExt.equalsIgnoreCase("zip")) {
                        sPath = sPath + childFile.getAbsolutePath() + CLASS_PATH_SEPERATOR;
                    }
                }
            }
        }
        return sPath;
    }

    /**
     * 获取JDK目录下所有jar/zip文件组成的类路径.
     *
     * @param sJAVA_HOME
     * @return
     */
    public static String getJDKClassPath(String sJAVA_HOME) {
        // A null or blank home falls back to ToolBasic.getJavaHome().
        if (sJAVA_HOME == null || sJAVA_HOME.trim().equals("")) {
            sJAVA_HOME = ToolBasic.getJavaHome();
        }
        String sPath = "";
        File flJdkLib = new File(sJAVA_HOME);
        // The whole home tree is walked recursively, so every jar or zip anywhere beneath it
        // becomes part of the returned path.
        return getClassPath(flJdkLib, true);
    }


    /**
     * 获取JVM自己类加载目录的所有类
     *
     * @param prog 进程用于显示加载过程信息
     * @return
     */
    public ClassInfoScanner scanJvmClassPath(ProgressControllerFEIntf prog) throws IOException {
        // Scans exactly what the JVM was started with on java.class.path, split with the host
        // separator.
        String sClassPath = System.getProperty("java.class.path");
        analysClassPath(prog, sClassPath);
        return this;
    }

    /**
     * 获取JDK目录下的所有类
     *
     * @param prog 进程用于显示加载过程信息
     * @return
     */
    public ClassInfoScanner scanJdkClass(ProgressControllerFEIntf prog) throws IOException {
        // Builds the path from every archive under the Java home, then scans it like any other
        // classpath string.
        String sClassPath = getJDKClassPath(null);
        analysClassPath(prog, sClassPath);
        return this;
    }

    /**
     * Collects the URLs of the given loaders with the reflections ClasspathHelper, then follows
     * each LvClassLoader's replacable chain recursively and adds its URLs too.
     */
    public static Set<URL> searchUrlInLoader(ClassLoader... loaders) {
        Set<URL> urls = ClasspathHelper.forClassLoader(loaders);
        for (ClassLoader ld : loaders) {
            if (ld instanceof LvClassLoader) {
                LvClassLoader replacable = ((LvClassLoader) ld).getReplacable();
                if (replacable != null) {
                    urls.addAll(Nulls.get(searchUrlInLoader(replacable)));
                }
            }
        }
        return urls;
    }

    /**
     * 从URL加载器中扫描所有加入的jar/zip文件
     *
     * @param loaders
     * @return
     */
    public ClassInfoScanner scanUrlLoader(ProgressControllerFEIntf prog, URLClassLoader... loaders) throws IOException {
        // Only URLs are turned into files here. Directory URLs reach ananyseJarOrZip, which
        // returns on non-files, so only archive URLs yield classes.
        Set<URL> urls = searchUrlInLoader(loaders);
        int pos = 0;
        // The count is taken before the loop. When there are no URLs the loop body never runs, so
        // the division below never sees zero.
        int cnt = Nulls.get(urls).size();
        for (URL url : Nulls.get(urls)) {
            File fl;
            try {
                // toURI decodes escaped characters such as %20. A malformed URI, or a URI File
                // cannot take (not the file scheme), falls back to the raw file part of the URL.
                fl = new File(url.toURI());
            } catch (URISyntaxException | IllegalArgumentException err) {
                fl = new File(url.getFile());
            }
            // Percent values are spread over 0 to 98 so that 99 is left for the dynamic-class
            // step: with 4 URLs the steps are 0, 24, 49 and 74.
            IProgressUtil.sendProcess(prog, pos++ * 99 / cnt, "Scan URL : " + url, true);
            ananyseJarOrZip(fl);
        }

        // Dynamic classes are scanned only from the loaders passed in and from those reachable
        // from them, after every archive is done.
        if ((filter == null || filter.handleLvLoader())) {
            IProgressUtil.sendProcess(prog, 99, "Scan Dynamic Class ... ", true);
            for (ClassLoader ld : loaders) {
                scanDynamicClass(ld);
            }
        }
        IProgressUtil.sendFinishProcess(prog);
        return this;
    }

    /**
     * Walks the loader graph recursively. For an LvClassLoader it loads each cached class name,
     * then visits its replacable loader, and for any loader it then climbs the parent chain. Other
     * loader types add nothing and only lead to their parents.
     */
    public void scanDynamicClass(ClassLoader ld) {
        if (ld == null) return;
        if (ld instanceof LvClassLoader) {
            for (String s : ((LvClassLoader) ld).getCachedClassData().keySet()) {
                try {
                    // Dynamic names are turned back into a file path so that filterPathName sees
                    // the same form it sees for class files and archive entries.
                    if (filter != null && !filter.filterPathName(CmnUtil.javaClass2FilePath(s)))
                        continue;
                    // loadClass is used so the info can be built from the live Class object rather
                    // than from bytecode.
                    Class cls = ld.loadClass(s);
                    getLoader().addClass(new ClassNameInfo(cls));
                } catch (Throwable err) {
                    // A class that fails to load is recorded with its error so the remaining
                    // cached names are still scanned.
                    ClassNameInfo info = new ClassNameInfo(s, s, null);
                    info.setErrorMsg("Failed to load dynamic class : " + err.getMessage());
                    getLoader().addClass(info);
                }
            }
            // A loader reachable through both a replacable link and a parent link is visited on
            // both routes. In the map, the later put for the same full name replaces the earlier
            // one.
            if (((LvClassLoader) ld).getReplacable() != null) {
                scanDynamicClass(((LvClassLoader) ld).getReplacable());
            }
        }
        if (ld.getParent() != null) {
            scanDynamicClass(ld.getParent());
        }
    }

    /**
     * 扫描classPath中包括的所有类.
     *
     * @param classPath 类路径或者类路径中的某些JAR/ZIP等文件
     * @param prog      加载进度显示组件
     * @throws IOException
     */
    public void analysClassPath(ProgressControllerFEIntf prog, String classPath) throws IOException {
        // Reports 0 before the split, so the progress bar starts even if splitting or the first
        // entry takes time.
        ProgressCtrlUtil.sendProcess(prog, 0, "Begin parse all class path", true);
        List<String> lstFileNames = getFilesFromEnvPath(classPath);
        for (int i = 0; i < lstFileNames.size(); i++) {
            String sFile = lstFileNames.get(i);
            // Each entry is reported on entry: with 4 entries the percentages are 0, 25, 50 and
            // 75, and the stop message at the end closes the run.
            IProgressUtil.sendProcess(prog, i * 100 / lstFileNames.size(),
                    "Scan file : " + sFile, true);
            if (filter == null || filter.acceptClassPath(sFile)) {
                // Each accepted entry gets a child progress for slot i of size. Only the directory
                // branch passes it on. The file branch reports no inner progress.
                ChildProgress subProg = new ChildProgress(i, i + 1, lstFileNames.size(), prog);
                File file = new File(sFile);
                // Entries that do not exist, such as unmatched names kept by getFilesFromEnvPath,
                // are skipped silently.
                if (file.exists()) {
                    if (file.isDirectory()) {//目录下面的所有类
                        // A null root makes analysAllClassFile use this folder as the package
                        // root. An I/O failure is printed and the loop moves on, as for archives.
                        try {
                            analysAllClassFile(null, file, subProg);
                        } catch (IOException exp) {
                            System.out.println("未找到包路径");
                            exp.printStackTrace();
                        }
                    } else if (file.isFile()) {
                        try {
                            // The single absolute path goes back through classpath splitting and
                            // then to the archive reader, so processFile and the archive filters
                            // still apply.
                            analysePathOrJar(file.getAbsolutePath());
                        } catch (IOException exp) {
                            System.out.println("未找到包路径");
                            exp.printStackTrace();
                        }
                    }
                }
                // Pauses with ToolBasic.sleep(1) on entries 0, 10, 20 and so on, to give other
                // threads room during long scans.
                if (i % 10 == 0) { //喂一下CPU
                    ToolBasic.sleep(1);
                }
            }
        }
        // This stop message is sent even when every entry was rejected or missing.
        ProgressCtrlUtil.sendStopProcess(prog);
    }

    /**
     * 搜索文件夹下所有的类文件. 不处理JAR/ZIP, 需要用另外方法处理
     *
     * @param sRootPath
     * @param folder
     * @throws IOException
     */
    public void analysAllClassFile(String sRootPath, File folder, ProgressControllerFEIntf prog) throws IOException {
        // Missing folders, plain files and empty or unlistable folders return without any progress
        // message.
        if (!folder.exists() || !folder.isDirectory()) return;

        File[] childFiles = folder.listFiles();
        if (childFiles == null || childFiles.length <= 0) {
            return;
        }
        // The root is fixed once, as an absolute path, on the outermost call. Recursive calls pass
        // it on, so relative paths, and the class names built from them, always start at the
        // package root.
        if (sRootPath == null || sRootPath.trim().equals("")) {
            sRootPath = folder.getAbsolutePath();
        }
        for (int i = 0; i < childFiles.length; i++) {
            File childFile = childFiles[i];
            // The percentage is relative to this folder's own children, in its own progress slice.
            // With 5 children the steps are 0, 20, 40, 60 and 80.
            ProgressCtrlUtil.sendProcess(prog, i * 100 / childFiles.length,
                    "Scan file : " + childFile, true);
            if (childFile.isDirectory()) {
                //加速: 如果有filter则判定是否需要递归扫描子文件夹.
                if (filter != null) {
                    // The relative folder path is tested with filterPartOfPath, so whole subtrees
                    // that cannot hold a wanted package are never listed.
                    String relPath = ToolUtilities.getRelatedPath(childFile.getAbsolutePath(), sRootPath);
                    if (!filter.filterPartOfPath(relPath))
                        continue;
                }
                // The child progress gives the subfolder slot i of this folder's range, so nested
                // folders report inside their parent's slot.
                analysAllClassFile(sRootPath, childFile, new ChildProgress(i, i + 1, childFiles.length, prog));
            } else {
                // Non-class files are passed on too, and analysOneClassFile drops them by
                // extension.
                analysOneClassFile(childFile, sRootPath);
            }
            if (i % 10 == 0) //喂一下CPU
                ToolBasic.sleep(1);
        }
        // Each call closes its own progress range when its loop ends, including nested calls with
        // their child progress.
        ProgressCtrlUtil.sendFinishProcess(prog);
    }


    /**
     * 从一个由类路径分隔符连接路径的内容, 返回其中所有文件列表.
     *
     * @param sClassPath
     * @return
     */
    public static List<String> getFilesFromEnvPath(String sClassPath) throws IOException {
        // A null or empty string gives an empty, modifiable list.
        if (ToolBasic.isStringEmpty(sClassPath)) return new ArrayList<>();

        List<String> paths = ToolBasic.getSplitedString(sClassPath, CLASS_PATH_SEPERATOR);
        Set<String> ret = new HashSet<>();
        for (String cp : Nulls.get(paths)) {
            // Existing paths are kept exactly as written. Only missing ones are checked for
            // wildcard forms in their last segment.
            if (new File(cp).exists()) {
                ret.add(cp);
            } else {
                String dir = ToolUtilities.getDirectory(cp);
                String flName = ToolUtilities.getPureFileName(cp);
                // Three wildcard forms are recognised: * takes the folder's jar and zip files,
                // *.jar only jars, and *.zip only zips. Any other missing entry is kept as
                // written.
                if (flName.trim().equals("*")) {
                    ret.addAll(Nulls.get(ToolUtilities.getAllFiles(dir, "jar")));
                    ret.addAll(Nulls.get(ToolUtilities.getAllFiles(dir, "zip")));
                } else if (flName.trim().equals("*.jar")) {
                    ret.addAll(Nulls.get(ToolUtilities.getAllFiles(dir, "jar")));
                } else if (flName.trim().equals("*.zip")) {
                    ret.addAll(Nulls.get(ToolUtilities.getAllFiles(dir, "zip")));
                } else {
                    // Kept even though it does not exist, and callers drop it later with their own
                    // exists or isFile checks.
                    ret.add(cp);
                }
            }
        }
        // The set removes entries with equal strings but does not keep classpath order, so the
        // list follows HashSet iteration order.
        return new LinkedList<>(ret);
    }

    /**
     * 类名到描述信息的加载器.
     * 可覆盖他的方法，在添加到map之前对ClassNameInfo进行过滤,
     * 加速扫描进度.
     */
    public interface ClassInfoLoaderEx extends Serializable {
        /**
         * Called once for every class found, including ones whose bytecode or loading failed,
         * which then carry an error message.
         */
        public void addClass(ClassNameInfo bi);

        public Map<String, ClassNameInfo> getAll();

    }

    /**
     * Default loader: a concurrent map from full class name to info, and a relation map from each
     * parent name to the classes that name it as superclass or interface.
     */
    public static class BasiceClassInfoLoaderEx implements ClassInfoLoaderEx {


        private static final long serialVersionUID = 5112128150719594541L;

        /**
         * Keyed by full name, so the same class found in two places keeps only the last one added.
         */
        ConcurrentHashMap<String, ClassNameInfo> map = new ConcurrentHashMap<>();
        /**
         * addRelation takes the parent name first and the child second, and getSubClass reads it
         * back through getAllTarget on the parent.
         */
        RelationMap inheritMap = new RelationMap();//记录继承与实现父类(接口)信息.

        @Override
        public void addClass(ClassNameInfo info) {
            // The map entry is written before the relations, so any name in the relation map can
            // be looked up with getInfo.
            map.put(info.getClassFullName(), info);
            if (Nulls.isNotEmpty(info.getSuperClass())) {
                inheritMap.addRelation(info.getSuperClass(), info.getClassFullName());
            }
            if (Nulls.isNotEmpty(info.getSuperInterfaces())) {
                for (String spIntf : info.getSuperInterfaces()) {
                    // Each interface gets the same link as a superclass, so searchSubClass on an
                    // interface name finds its implementers.
                    inheritMap.addRelation(spIntf, info.getClassFullName());
                }
            }
        }

        @Override
        public Map<String, ClassNameInfo> getAll() {
            return map;
        }

        public RelationMap getRelationMap() {
            return inheritMap;
        }

        public Set<String> getSubClass(String superClass) {
            // Returns the targets the relation map holds for this parent. How deep the hierarchy
            // goes is up to RelationMap.getAllTarget.
            return getRelationMap().getAllTarget(superClass);
        }

        public ClassNameInfo getInfo(String className) {
            return map.get(className);
        }

        /**
         * 搜索一个类(或接口)的所有子类(或实现类)
         *
         * @param superClass 父类或接口的全路径类名
         * @return
         */
        public Map<String, ClassNameInfo> searchSubClass(String superClass) {
            // Builds a fresh HashMap on every call, pairing each child name with its current info,
            // so later scans do not change a result already returned.
            Map<String, ClassNameInfo> ret = new HashMap<>();
            Set<String> setSub = getSubClass(superClass);
            for (String sub : Nulls.get(setSub)) {
                ClassNameInfo info = getInfo(sub);
                ret.put(sub, info);
            }
            return ret;
        }

    }


    public static void main(String[] args) throws Exception {

        // Demo: a progress dialog is created on the main thread, and the scanning runs on a
        // separate thread.
        ProgressControllerFEImpl prog = ProgressCtrlUtil.getInstance().createProgress(null, "Loading");
        // The anonymous loader keeps the normal indexing through super.addClass and also prints
        // each class with its superclass and interfaces.
        BasiceClassInfoLoaderEx loader = new BasiceClassInfoLoaderEx() {
            @Override
            public void addClass(ClassNameInfo info) {
                super.addClass(info);
                System.out.println("=>" + info.getClassFullName() + ":" + info.getSuperClass() + "(" + ToolUtilities.logString(info.getSuperInterfaces(), false) + ")");
            }
        };
        // USRunnable carries the progress and the loader as parameters 0 and 1, in the order they
        // are passed here.
        Thread thread = new Thread(new ToolUtilities.USRunnable(prog, loader) {
            @Override
            public void run() {
                ProgressControllerFEIntf prog = (ProgressControllerFEIntf) getParam(0);
                BasiceClassInfoLoaderEx loader = (BasiceClassInfoLoaderEx) getParam(1);
                try {
                    // The first scan restricts packages and fills the shared loader, using the
                    // first half of the progress range.
                    ClassInfoScanner.build(new ScanFilter().setPkgs("com.telrito.web.vo")).setLoader(loader).scanJvmClassPath(new ChildProgress(0, 50, prog));

                    // The second scanner has its own default loader, so the two printed counts are
                    // kept apart.
                    ClassInfoScanner scanner2 = ClassInfoScanner.build();
                    scanner2.scanJdkClass(new ChildProgress(50, 100, prog));
                    System.err.println("All JVM : " + loader.getAll().size());
                    System.err.println("All JDK : " + scanner2.getLoader().getAll().size());
                } catch (IOException exp) {
                    exp.printStackTrace();
                }
                // Exits the JVM once both scans end, which also closes the progress dialog.
                System.exit(0);
            }
        });
        thread.start();
        // The dialog is shown only after the worker thread has started, so progress messages may
        // arrive before it becomes visible.
        prog.getProgressDialog().setVisible(true);
    }

    public static void testCP() throws IOException {
        // Test data: classpath strings joined with ';' and written with backslashes, with some
        // entries ending in the '*' wildcard.
        String cp1 = "lib\\ant-1.9.8.jar;lib\\ant-launcher-1.9.8.jar;lib\\dom4j-1.6.1.jar;lib\\draw2d_3.7.1.jar;lib\\ecj-4.5.jar;lib\\jsch-0.1.51.jar;lib\\log4j-1.2.17.jar;lib\\slf4j-api-1.7.36.jar;lib\\slf4j-log4j12-1.7.7.jar;lib\\tcmcat-bap.jar;lib\\tcmcat-cdao.jar;lib\\tcmcat-cmn_util.jar;lib\\tcmcat-dfc.jar;lib\\tcmcat-lm_sm.jar;lib\\tcmcat-momgr.jar;lib\\tcmcat-msi_app.jar;lib\\tcmcat-msi_cmn.jar;lib\\tcmcat-SEg.jar;lib\\tcmcat-srvcommon.jar;lib\\tcmcat-uiCmn.jar;lib\\tcmcat-web.jar;lib\\tcmcat-wfe.jar;lib\\ant\\*;lib\\asm\\*;lib\\crypto\\*;lib\\ext\\classgraph-4.8.179.jar;lib\\ext\\HdrHistogram-2.2.2.jar;lib\\ext\\javax.servlet-api-3.1.0.jar;lib\\ext\\jetty-http-9.4.48.v20220622.jar;lib\\ext\\jetty-io-9.4.48.v20220622.jar;lib\\ext\\jetty-security-9.4.48.v20220622.jar;lib\\ext\\jetty-server-9.4.48.v20220622.jar;lib\\ext\\jetty-servlet-9.4.48.v20220622.jar;lib\\ext\\jetty-servlets-9.4.48.v20220622.jar;lib\\ext\\jetty-util-9.4.48.v20220622.jar;lib\\ext\\jetty-webapp-9.4.48.v20220622.jar;lib\\ext\\jetty-xml-9.4.48.v20220622.jar;lib\\ext\\LatencyUtils-2.0.3.jar;lib\\ext\\lettuce-core-6.7.0.RELEASE.jar;lib\\ext\\micrometer-commons-1.14.3.jar;lib\\ext\\micrometer-core-1.14.3.jar;lib\\ext\\micrometer-observation-1.14.3.jar;lib\\ext\\reactive-streams-1.0.4.jar;lib\\ext\\reactor-core-3.6.6.jar;lib\\ext\\reactor-stream-2.0.8.RELEASE.jar;lib\\ext\\redis-authx-core-0.1.1-beta2.jar;lib\\interconnect\\commons-beanutils-1.9.2.jar;lib\\interconnect\\commons-codec-1.13.jar;lib\\interconnect\\commons-collections-3.2.1.jar;lib\\interconnect\\commons-collections4-4.4.jar;lib\\interconnect\\commons-compress-1.19.jar;lib\\interconnect\\commons-configuration-1.6.jar;lib\\interconnect\\commons-csv-1.1.jar;lib\\interconnect\\commons-daemon-1.0.15.jar;lib\\interconnect\\commons-fileupload-1.3.2.jar;lib\\interconnect\\commons-io-2.4.jar;lib\\interconnect\\commons-lang-2.6.jar;lib\\interconnect\\commons-lang3-3.3.2.jar;lib\\interconnect\\commons-launcher.jar;lib\\interconnect\\commons-logging-1.2.jar;lib\\interconnect\\commons-math3-3.6.1.jar;lib\\interconnect\\commons-net-3.3.jar;lib\\interconnect\\commons-net-ftp-3.3.jar;lib\\interconnect\\commons-pool2-2.8.0.jar;lib\\interconnect\\ezmorph-1.0.6.jar;lib\\interconnect\\guava-18.0.jar;lib\\interconnect\\javassist-3.20.0-GA.jar;lib\\interconnect\\json-lib-2.4-jdk15.jar;lib\\interconnect\\reflections-0.9.9-RC1-uberjar.jar;lib\\jdbc\\postgresql-42.2.2.jar;lib\\mq\\curator-client-4.2.0.jar;lib\\mq\\curator-framework-4.2.0.jar;lib\\mq\\curator-recipes-4.2.0.jar;lib\\mq\\netty-all-4.2.2.Final.jar;lib\\mq\\zkclient-0.3.jar;lib\\mq\\zookeeper-3.4.6.jar;lib\\test\\easymock-3.6.jar;lib\\test\\hamcrest-all-1.3.jar;lib\\test\\junit-4.11.jar;lib\\tomcat\\*";
        String cp = "Bap\\lib\\ant-1.9.8.jar;Bap\\lib\\ant-launcher-1.9.8.jar;" +
                "Bap\\lib\\dom4j-1.6.1.jar;Bap\\lib\\draw2d_3.7.1.jar;" +
                "Bap\\lib\\ecj-4.5.jar;Bap\\lib\\jsch-0.1.51.jar;Bap\\lib\\log4j-1.2.17.jar;" +
                "Bap\\lib\\slf4j-api-1.7.36.jar;Bap\\lib\\slf4j-log4j12-1.7.7.jar;Bap\\lib\\tcmcat-bap.jar;" +
                "Bap\\lib\\tcmcat-cdao.jar;Bap\\lib\\tcmcat-cmn_util.jar;Bap\\lib\\tcmcat-dfc.jar;" +
                "Bap\\lib\\tcmcat-lm_sm.jar;Bap\\lib\\tcmcat-momgr.jar;Bap\\lib\\tcmcat-msi_app.jar;" +
                "Bap\\lib\\tcmcat-msi_cmn.jar;Bap\\lib\\tcmcat-SEg.jar;Bap\\lib\\tcmcat-srvcommon.jar;" +
                "Bap\\lib\\tcmcat-uiCmn.jar;Bap\\lib\\tcmcat-web.jar;Bap\\lib\\tcmcat-wfe.jar;" +
                "Bap\\lib\\ant\\*;Bap\\lib\\asm\\*;Bap\\lib\\crypto\\*;" +
                "Bap\\lib\\ext\\classgraph-4.8.179.jar;Bap\\lib\\ext\\HdrHistogram-2.2.2.jar;Bap\\lib\\ext\\javax.servlet-api-3.1.0.jar;" +
                "Bap\\lib\\ext\\jetty-http-9.4.48.v20220622.jar;Bap\\lib\\ext\\jetty-io-9.4.48.v20220622.jar;" +
                "Bap\\lib\\ext\\jetty-security-9.4.48.v20220622.jar;Bap\\lib\\ext\\jetty-server-9.4.48.v20220622.jar;" +
                "Bap\\lib\\ext\\jetty-servlet-9.4.48.v20220622.jar;Bap\\lib\\ext\\jetty-servlets-9.4.48.v20220622.jar;" +
                "Bap\\lib\\ext\\jetty-util-9.4.48.v20220622.jar;Bap\\lib\\ext\\jetty-webapp-9.4.48.v20220622.jar;" +
                "Bap\\lib\\ext\\jetty-xml-9.4.48.v20220622.jar;Bap\\lib\\ext\\LatencyUtils-2.0.3.jar;" +
                "Bap\\lib\\ext\\lettuce-core-6.7.0.RELEASE.jar;Bap\\lib\\ext\\micrometer-commons-1.14.3.jar;" +
                "Bap\\lib\\ext\\micrometer-core-1.14.3.jar;Bap\\lib\\ext\\micrometer-observation-1.14.3.jar;" +
                "Bap\\lib\\ext\\reactive-streams-1.0.4.jar;Bap\\lib\\ext\\reactor-core-3.6.6.jar;" +
                "Bap\\lib\\ext\\reactor-stream-2.0.8.RELEASE.jar;Bap\\lib\\ext\\redis-authx-core-0.1.1-beta2.jar;" +
                "Bap\\lib\\interconnect\\commons-beanutils-1.9.2.jar;Bap\\lib\\interconnect\\commons-codec-1.13.jar;" +
                "Bap\\lib\\interconnect\\commons-collections-3.2.1.jar;Bap\\lib\\interconnect\\commons-collections4-4.4.jar;" +
                "Bap\\lib\\interconnect\\commons-compress-1.19.jar;Bap\\lib\\interconnect\\commons-configuration-1.6.jar;" +
                "Bap\\lib\\interconnect\\commons-csv-1.1.jar;Bap\\lib\\interconnect\\commons-daemon-1.0.15.jar;" +
                "Bap\\lib\\interconnect\\commons-fileupload-1.3.2.jar;Bap\\lib\\interconnect\\commons-io-2.4.jar;" +
                "Bap\\lib\\interconnect\\commons-lang-2.6.jar;Bap\\lib\\interconnect\\commons-lang3-3.3.2.jar;" +
                "Bap\\lib\\interconnect\\commons-launcher.jar;Bap\\lib\\interconnect\\commons-logging-1.2.jar;" +
                "Bap\\lib\\interconnect\\commons-math3-3.6.1.jar;Bap\\lib\\interconnect\\commons-net-3.3.jar;" +
                "Bap\\lib\\interconnect\\commons-net-ftp-3.3.jar;Bap\\lib\\interconnect\\commons-pool2-2.8.0.jar;" +
                "Bap\\lib\\interconnect\\ezmorph-1.0.6.jar;Bap\\lib\\interconnect\\guava-18.0.jar;" +
                "Bap\\lib\\interconnect\\javassist-3.20.0-GA.jar;Bap\\lib\\interconnect\\json-lib-2.4-jdk15.jar;" +
                "Bap\\lib\\interconnect\\reflections-0.9.9-RC1-uberjar.jar;Bap\\lib\\jdbc\\postgresql-42.2.2.jar;" +
                "Bap\\lib\\mq\\curator-client-4.2.0.jar;Bap\\lib\\mq\\curator-framework-4.2.0.jar;" +
                "Bap\\lib\\mq\\curator-recipes-4.2.0.jar;Bap\\lib\\mq\\netty-all-4.2.2.Final.jar;" +
                "Bap\\lib\\mq\\zkclient-0.3.jar;Bap\\lib\\mq\\zookeeper-3.4.6.jar;" +
                "Bap\\lib\\test\\easymock-3.6.jar;Bap\\lib\\test\\hamcrest-all-1.3.jar;" +
                "Bap\\lib\\test\\junit-4.11.jar;Bap\\lib\\tomcat\\*";
        // The separator used to split is the host's, so the ';' joins divide this string into
        // entries only on Windows. Elsewhere it stays one entry.
        List<String> paths = getFilesFromEnvPath(cp);
        System.out.println(ToolUtilities.logString(paths, 65535, true));
    }

}
