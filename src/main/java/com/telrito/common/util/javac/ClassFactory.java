/*
 * Static entry point for loading classes, creating objects and finding subclasses at runtime. Most
 * calls delegate to a replaceable ClassFactoryIntf and a plugin agent held in static fields. When
 * a gray loader is set, getValidClassLoader and the newInstance methods use that loader instead.
 * Class names are first rewritten to replacement names: the static registration map is checked,
 * then a dynamic map that initDynamicPlugin rebuilds from GlobalPluginIniter subclasses found in
 * the dynamic jars. System and dynamic Reflections indexes are cached under separate locks and
 * rebuilt on demand. CallBack_ReloadClass refreshes service plugins, the dynamic index and the
 * dynamic plugin map, in that order.
 */
package com.telrito.common.util.javac;

import bap.cells.Cells;
import bap.plugin.CPluginExportPackage;
import bap.plugin.CPluginProjectDto;

import cmn.util.AutoLock;

import com.telrito.client.util.lazy.LazyPool;
import com.telrito.common.Exception.MultipleException;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.dfc.mgr.javaDev.PluginAgentListener;
import com.telrito.dfc.mgr.javaDev.PluginAgentListenerHandler;
import com.telrito.ms.tool.CmnUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

/**
 * Nearly all members are static; the single instance from getMe serves as a
 * BasicLoaderChangeListener that forwards loader replacements to the currently installed factory.
 */
public class ClassFactory implements BasicLoaderChangeListener {

	/**
	 * Created on first getMe call; the synchronized accessor guarantees only one instance even
	 * when the first calls are concurrent.
	 */
	private static ClassFactory _me;

	public static synchronized ClassFactory getMe() {
		if (_me == null) {
			_me = new ClassFactory();
		}
		return _me;
	}

	/**
	 * Construction starts with no gray state and an emptied gray folder. Any failure is only
	 * logged, so getMe still returns an instance when cleanup fails.
	 */
	protected ClassFactory() {
		try {
			clearGrayPublish();
		} catch (Throwable err) {
			ToolUtilities.error(LOG, "Failed to clean gray library", err);
		}
	}

	/**
	 * 类工厂，所有的类操作均由类工厂实现
	 */
	private static volatile ClassFactoryIntf _factory = new DefaultClassFactory();

	/**
	 * 日志前缀
	 */
	public static final String LOG = "Class Factory";

	/**
	 * 插件代理
	 */
	private static volatile PluginAgentIntf _pluginAgent = new DefaultPluginAgent();

	/**
	 * 插件监听器代理
	 */
	static volatile PluginAgentListenerHandler _pluginLsnrHandler = new PluginAgentListenerHandler();

	/**
	 * 系统过滤器
	 */
	public static final String SysPathFilter = "-java\\..*, -javax\\..*, -sun\\..*, -com\\.sun\\..*,-launcher\\..*,-org\\..*";
	/**
	 * Guards _mapServicePlugin, a plain HashMap, for every read and write in addServicePlugin,
	 * getServicePlugin and reloadService.
	 */
	private static ReentrantLock _lockService = new ReentrantLock();
	private static Map<String, ServicePluginLoader> _mapServicePlugin = new HashMap<String, ServicePluginLoader>();

	private static ReentrantLock _lockSysReflect = new ReentrantLock();

	/**
	 * Cached system index, read and replaced only while _lockSysReflect is held inside
	 * tryGetSysReflections.
	 */
	private static Reflections _sysReflect;
	/**
	 * handle ignores the queued objects and always rebuilds the system index with reload=true;
	 * errors are logged so they do not reach the pool.
	 */
	private static LazyPool _lazySysReflect = new LazyPool(1000) {

		@Override
		public void handle(List objects) {
			try {
				tryGetSysReflections(true);
			} catch (Throwable err) {
				ToolUtilities.error(LOG, err);
			}
		}
	};

	/**
	 * 初始化系统Reflections
	 */
	public static void lazyInitSysReflections() {
		// The queued value is only a placeholder; what matters is that the pool's handle then
		// forces a rebuild of the system index.
		_lazySysReflect.add(ToolBasic.NULL_OBJECT);
	}

	/**
	 * 重新載入類
	 *
	 * @param factory
	 */
	public static void CallBack_ReloadClass(ClassFactoryIntf factory) {
		// Each step has its own error handling, so a failing service reload does not stop the
		// remaining steps. The dynamic index is reset only when the callback comes from the
		// factory currently installed, so a callback from a factory that was already replaced
		// keeps the cache.
		try {
			reloadService();
		} catch (Throwable err) {
			ToolUtilities.fatal(LOG, err);
		}
		if (factory == _factory) {
			reloadDynReflections();
		}
		try {
			initDynamicPlugin();
		} catch (Exception exp) {
			ToolUtilities.fatal(LOG, exp);
		}
	}

	private static ReentrantLock _lockDynReflect = new ReentrantLock();
	private static Reflections _dynReflect;

	/**
	 * 獲取動態Reflections, 基於動態ClassLoader中的jar/zip構建
	 */
	public static Reflections getDynReflections() {
		// Built lazily under the lock from the jar/zip URLs on the valid loader chain, then reused
		// until reloadDynReflections nulls it. Because getValidClassLoader prefers the gray
		// loader, the index follows gray mode when it is active.
		try (AutoLock lc = AutoLock.lock(_lockDynReflect)) {
			if (_dynReflect == null) {
				info("Begin reload dynamic reflections ... ");
				ClassLoader ld = getValidClassLoader();
				Set<URL> urls = searchDynamicURL();
				_dynReflect = new Reflections(new ConfigurationBuilder().addClassLoader(ld).addUrls(urls));
			}
			return _dynReflect;
		}
	}

	/**
	 * 清空Reflections
	 */
	private static void reloadDynReflections() {
		try (AutoLock lc = AutoLock.lock(_lockDynReflect)) {
			_dynReflect = null;
		}
	}

	/**
	 * 设置功能引擎与插件代理引擎， 无需手动Reload
	 */
	public static synchronized void setMe(ClassFactoryIntf factory, PluginAgentIntf pluginAgent) throws Exception {
		// The old basic loader is read before _factory is swapped so that the new factory can take
		// it over through replaceBasicLoader. A null pluginAgent keeps the current agent. The
		// dynamic index is dropped because the loaders behind it may have changed.
		CmnUtil.assertNotNull(factory, "Serial error on setting NULL class factory");
		ToolUtilities.warning(LOG, "Regist Class Factory : " + factory + "\n" + ToolUtilities.getCurrentStack());
		LvClassLoader orgBasicLoader = getBasicClassLoader();
		_factory = factory;
		if (pluginAgent != null) {
			_pluginAgent = pluginAgent;
		}
		if (orgBasicLoader != null) {
			_factory.replaceBasicLoader(orgBasicLoader);
		}
		reloadDynReflections();
	}

	public static ClassFactoryIntf getFactory() {
		return _factory;
	}

	public static PluginAgentIntf getPluginAgent() {
		return _pluginAgent;
	}

	/**
	 * 获取插件Jar
	 *
	 * @return
	 * @throws IOException
	 */
	public static List<String> getPluginJars() throws IOException {
		return _pluginAgent.getPluginJars(_pluginAgent.getCurrentPluginTag());
	}

	public static ClassInfoQuery getClassInfoQuery() {
		return getFactory().getClassInfoLoader();
	}

	/**
	 * 基本的ClassLoader，包含BAP中的系统Jar包及驱动包
	 *
	 * @return
	 */
	public static LvClassLoader getBasicClassLoader() {
		return getFactory().getBasicClassLoader();
	}

	/**
	 * 当前有效的ClassLoader, 灰度模式下返回灰度ClassLoader
	 *
	 * @return
	 */
	public static LvClassLoader getValidClassLoader() {
		// The gray loader takes precedence over anything the factory returns.
		if (isGrayNow()) {
			return _grayLoader;
		}
		return getFactory().getValidClassLoader();
	}

	private static ReentrantLock _lcGray = new ReentrantLock();
	private static LvClassLoader _grayLoader;
	/**
	 * Maps each gray key to its folder path; clearDirtyGrayLib compares these values with
	 * canonical paths, so values are expected in canonical form.
	 */
	private static ConcurrentHashMap<String, String> _mapGrayPath = new ConcurrentHashMap<>();

	/**
	 * 灰度发布库
	 */
	public static final String GRAY_LIB_FOLDER = "temp/gray_lib/";

	/**
	 * 灰度发布文件列表
	 *
	 * @return
	 */
	public static Set<String> getGraySet() {
		// Returns a sorted copy, so later changes to the map and changes by the caller do not
		// affect each other.
		return new TreeSet<>(_mapGrayPath.keySet());
	}

	/**
	 * 灰度发布库列表
	 *
	 * @return
	 */
	public static Map<String, String> getAllGrayPaths() {
		return new HashMap<String, String>(_mapGrayPath);
	}

	/**
	 * 灰度发布, 当前不支持此操作
	 *
	 * @throws Exception
	 *             总是抛出
	 */
	public static LvClassLoader grayPublish(String key, String path, Set<String> excludeJars) throws Exception {
		throw new Exception("Do not support this operation");
	}

	/**
	 * 清除脏灰度库, 避免gray_lib文件夹被持续侵占
	 */
	public static void clearDirtyGrayLib() {
		// Deletes each entry under the gray folder whose canonical path is not a registered gray
		// path. For example, with only .../gray_lib/a registered and folders a and b present, only
		// b is removed. A missing folder makes listFiles return null and nothing happens. A
		// failure on one entry is logged and the loop continues.
		Collection<String> now = getAllGrayPaths().values();
		File[] lst = new File(GRAY_LIB_FOLDER).listFiles();
		if (lst != null) {
			for (File fl : lst) {
				try {
					String path = fl.getCanonicalPath();
					if (!now.contains(path)) {
						ToolUtilities.forceCleanFolder(path, true);
						fl.deleteOnExit();
					}
				} catch (Throwable err) {
					ToolUtilities.info(LOG, "Failed to clean dirty gray lib : " + fl.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * 清空灰度发布
	 */
	public static void clearGrayPublish() {
		// Under _lcGray this clears the map and drops the gray loader, so later lookups go back to
		// the factory. It then deletes the folder; a failure to delete only logs a warning.
		try (AutoLock lc = AutoLock.lock(_lcGray)) {
			_mapGrayPath.clear();
			if (isGrayNow()) {
				_grayLoader = null;
			}
			try {
				ToolUtilities.forceCleanFolder(GRAY_LIB_FOLDER, true);
			} catch (Throwable err) {
				ToolUtilities.warnAndOutput(LOG, "Some gray library can not be cleared now");
			}
		}
	}

	/**
	 * 将线程中的ClassLoader替换为{@link #getValidClassLoader()}
	 *
	 * @return 原ClassLoader
	 */
	public static ClassLoader setThreadClassLoader() {
		// The previous loader is returned so that the caller can restore it, typically in a
		// finally block.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getValidClassLoader());
		return cl;
	}

	/**
	 * 返回一个新的ClassLoader, 其父ClassLoader={@link #getValidClassLoader()}
	 *
	 * @return
	 */
	public static LvClassLoader newValidClassLoader() {
		return newValidClassLoader(false);
	}

	/**
	 * 返回一个新的ClassLoader, 其父ClassLoader={@link #getValidClassLoader()}
	 *
	 * @param ignoreGray
	 *            是否忽略灰度发布
	 * @return
	 */
	public static LvClassLoader newValidClassLoader(boolean ignoreGray) {
		// ignoreGray=true bypasses the gray loader and asks the factory for a new loader.
		if (isGrayNow() && !ignoreGray) {
			return new LvClassLoader(_grayLoader);
		}
		return getFactory().newValidClassLoader();
	}

	/**
	 * 是否处在灰度模式下
	 *
	 * @return
	 */
	public static boolean isGrayNow() {
		return _grayLoader != null;
	}

	/**
	 * 加载类, 失败时尝试线程ClassLoader
	 *
	 * @param name
	 * @return
	 * @throws ClassNotFoundException
	 */
	public static Class loadClass(String name) throws ClassNotFoundException {
		// Names accepted by ToolBasic.isSimpleDataType are resolved without a loader. If the valid
		// loader fails, the thread context loader is tried, and its own ClassNotFoundException
		// propagates. The original exception is rethrown only when there is no context loader.
		try {
			if (ToolBasic.isSimpleDataType(name)) {
				return ToolBasic.simpleDataType2Class(name);
			}
			return getValidClassLoader().loadClass(name);
		} catch (ClassNotFoundException noClass) {
			if (Thread.currentThread().getContextClassLoader() != null) {
				return Thread.currentThread().getContextClassLoader().loadClass(name);
			}
			throw noClass;
		}
	}

	public static <T> T newInstance(Class<T> clazz) throws Exception {
		// Going by the name applies the plugin mapping, so the object may be an instance of a
		// replacement class. The cast is unchecked, so the replacement must be assignable to T.
		return (T) newInstance(clazz.getName());
	}

	/**
	 * 新建对象，自动从插件代理中获取插件类. 不支持有参构造方法
	 *
	 * @param className
	 * @return
	 * @throws Exception
	 */
	public static Object newInstance(String className) throws Exception {
		// In gray mode the plugin mapping is skipped and the name is loaded exactly as given from
		// the gray loader.
		if (isGrayNow()) {
			Class cls = getValidClassLoader().loadClass(className);
			return ToolBasic.newObject(cls);
		}
		return getFactory().newInstance(getPluginClass(className));
	}

	public static <T> T newInstance(Class<T> clazz, Object... params) throws Exception {
		return (T) newInstance(clazz.getName(), params);
	}

	/**
	 * 新建对象，自动从插件代理中获取插件类。与{@link #newInstance(String)}不同的是， 本方法支持有参构造方法
	 *
	 * @param className
	 * @param params
	 * @return
	 */
	public static Object newInstance(String className, Object... params) throws Exception {
		// The constructor is chosen by ToolUtilities.getBestConstructor from the runtime
		// arguments.
		if (isGrayNow()) {
			ClassLoader loader = getValidClassLoader();
			Class clazz = loader.loadClass(className);
			Constructor cc = ToolUtilities.getBestConstructor(clazz, params);
			return cc.newInstance(params);
		}
		return getFactory().newInstance(getPluginClass(className), params);
	}

	/**
	 * 获取ClassLoader及插件修改ID
	 *
	 * @return
	 */
	public static long getClassLoaderTag() throws Exception {
		return getFactory().getClassLoaderTag();
	}

	public static long getPluginTag() throws Exception {
		return getPluginAgent().getPluginTag();
	}

	/**
	 * 获取当前插件ID
	 *
	 * @return
	 */
	public static long getCurrentPluginTag() {
		return getPluginAgent().getCurrentPluginTag();
	}

	public static Map<String, byte[]> downloadPlugin(boolean onlyPublic, Collection<String> excludeNames) throws Exception {
		return getPluginAgent().downloadPlugin(onlyPublic, excludeNames);
	}

	/**
	 * 获取插件类信息代理
	 *
	 * @return
	 */
	public static CodeUtil.BasiceClassInfoLoader getPluginClassInfoLoader() {
		return getPluginAgent().getClassInfoLoader();
	}

	public static CPluginProjectDto exportPublishPlugin(CPluginExportPackage pkg, boolean publishNow) throws Exception {
		return getPluginAgent().exportPublishPlugin(pkg, publishNow);
	}

	/**
	 * 获取系统Reflections
	 *
	 * @return
	 */
	@Deprecated
	public static Reflections tryGetSysReflections() {
		return tryGetSysReflections(false);
	}

	/**
	 * 获取系统Reflections
	 *
	 * @param reload
	 * @return
	 */
	@Deprecated
	public static Reflections tryGetSysReflections(boolean reload) {
		// Scans the system loader URLs plus java.class.path, and SysPathFilter excludes the java,
		// javax, sun, com.sun, launcher and org packages. The build holds the lock, so concurrent
		// callers wait for it. _sysReflect is replaced only after a successful build, so a failed
		// build keeps the previous index.
		_lockSysReflect.lock();
		try {
			if (reload || _sysReflect == null) {
				info("Begin Init System Reflections In ClassFactory ... ");
				long time = System.currentTimeMillis();
				ClassLoader ld = CmnUtil.getSystemLoader();
				Set<URL> setUrl = ClasspathHelper.forClassLoader(ld);
				// On JDK 9+ the application class loader is no URLClassLoader and yields no URLs.
				setUrl.addAll(ClasspathHelper.forJavaClassPath());
				ConfigurationBuilder builder = new ConfigurationBuilder().addClassLoader(ld).addUrls(setUrl);
				new FilterBuilder();
				Reflections newRef = new Reflections(builder.filterInputsBy(FilterBuilder.parse(SysPathFilter)));
				info("Finish Init System Reflections In ClassFactory. Time=" + (System.currentTimeMillis() - time) + "ms");
				_sysReflect = newRef;
			}
			return _sysReflect;
		} finally {
			_lockSysReflect.unlock();
		}
	}

	/**
	 * 搜索指定包中的子类
	 *
	 * @param packagePrefix
	 * @param subClass
	 * @return
	 */
	@Deprecated
	public static Set<Class> searchSubClassInPackage(String packagePrefix, Class subClass) {
		return searchSubClassInPackage(getValidClassLoader(), packagePrefix, subClass);
	}

	/**
	 * 基於指定ClassLoader搜索指定包中的子類
	 *
	 * @param loader
	 * @param packagePrefix
	 * @param subClass
	 * @return
	 */
	@Deprecated
	public static Set<Class> searchSubClassInPackage(ClassLoader loader, String packagePrefix, Class subClass) {
		// The filter limits scanning to packagePrefix even though every loader URL is added. For
		// an LvClassLoader, its cached classes that pass Cells.isCellPackage and inherit from
		// subClass are added too. Only that loader's cache is checked, not its parents, and
		// classes that fail to load are silently skipped.
		Set<URL> setUrl = ClasspathHelper.forPackage(packagePrefix, loader);
		setUrl.addAll(LvClassLoader.searchAllUrls(loader));
		FilterBuilder fb = new FilterBuilder();
		fb.includePackage(packagePrefix);
		long beginBuild = System.currentTimeMillis();
		Reflections newRef = new Reflections(new ConfigurationBuilder().addClassLoader(loader).addUrls(setUrl).filterInputsBy(fb));
		Set<Class> lstCls = newRef.getSubTypesOf(subClass);
		if (loader instanceof LvClassLoader) {
			Set<String> setNames = ((LvClassLoader) loader).getCachedClassData().keySet();
			for (String s : setNames) {
				if (!Cells.isCellPackage(s)) {
					continue;
				}
				try {
					Class cls = loader.loadClass(s);
					if (CmnUtil.isInheritFrom(cls, subClass)) {
						lstCls.add(cls);
					}
				} catch (ClassNotFoundException e) {
				}
			}
		}
		return lstCls;
	}

	/**
	 * 搜索指定类的子类, 包含动态加载的类
	 *
	 * @param p
	 * @return
	 */
	@Deprecated
	public static Set<Class> searchSubClass(Class p) {
		return searchSubClass(p, false);
	}

	/**
	 * 搜索指定类的子类, 包含动态加载的类
	 *
	 * @param p
	 * @param forceReload
	 * @return
	 */
	@Deprecated
	public static Set<Class> searchSubClass(Class p, boolean forceReload) {
		// Returns the union of the system index, the dynamic index plus cached classes, and the
		// cell classes. forceReload rebuilds both indexes first. A null result from the system
		// index is replaced by an empty set.
		Set<Class> setCls = null;
		Reflections sysRef = tryGetSysReflections(forceReload);
		if (sysRef != null) {
			setCls = sysRef.getSubTypesOf(p);
		}
		if (setCls == null) {
			setCls = new HashSet<>();
		}
		if (forceReload) {
			reloadDynReflections();
		}
		setCls.addAll(ClassFactory.searchDynamicSubClass(p));
		setCls.addAll(ClassFactory.searchCellSubClass(p));
		return setCls;
	}

	/**
	 * 获取动态URL
	 *
	 * @return
	 */
	public static Set<URL> searchDynamicURL() {
		Set<URL> setUrl = new HashSet<>();
		searchLvLoader(setUrl, getValidClassLoader());
		return setUrl;
	}

	/**
	 * 逐级向上查询其ParentClassLoader, 如果为LvClassLoader, 则将包含的jar/zip添加到结果中
	 *
	 * @param urls
	 * @param ld
	 */
	protected static void searchLvLoader(Set<URL> urls, ClassLoader ld) {
		// Follows both the replacable loader and the parent, so one jar reachable both ways is
		// added once because the result is a Set. The suffix check ignores case, so "lib/A.JAR" is
		// kept while directory URLs are skipped.
		if (ld instanceof LvClassLoader) {
			for (URL url : ((LvClassLoader) ld).getURLs()) {
				if (url.toString().toLowerCase().endsWith("jar") || url.toString().toLowerCase().endsWith("zip")) {
					urls.add(url);
				}
			}
			// The basic loader holding the plugin jars sits beneath the valid loader as its
			// replacable loader, not as its parent.
			if (((LvClassLoader) ld).getReplacable() != null) {
				searchLvLoader(urls, ((LvClassLoader) ld).getReplacable());
			}
		}
		if (ld.getParent() != null) {
			searchLvLoader(urls, ld.getParent());
		}
	}

	/**
	 * 搜索动态类的子类, 包含动态Reflections及LvClassLoader中缓存的类
	 *
	 * @param p
	 * @return
	 */
	public static Set<Class> searchDynamicSubClass(Class p) {
		// Index hits are merged with classes cached in LvClassLoaders on the parent chain; the
		// checked exception is rethrown as a runtime exception through CmnUtil.
		Set<Class> setRet = new HashSet<>();
		Reflections dynRef = getDynReflections();
		if (dynRef != null) {
			Set<Class> setDyn = dynRef.getSubTypesOf(p);
			if (setDyn != null) {
				setRet.addAll(setDyn);
			}
		}
		try {
			searchDynamicSubClass(setRet, getValidClassLoader(), p);
		} catch (ClassNotFoundException exp) {
			CmnUtil.throwRuntimeException(exp);
		}
		return setRet;
	}

	public static Set<Class> searchCellSubClass(Class p) {
		// Each cell name goes through loadClass, so the thread loader fallback applies;
		// unresolvable names are skipped. Any other failure ends the loop and returns the matches
		// collected so far.
		Set<Class> setRet = new HashSet<>();
		try {
			Set<String> lstCells = Cells.getFactory().getAllCells();
			for (String cell : lstCells) {
				try {
					Class clsCell = loadClass(cell);
					if (CmnUtil.isInheritFrom(clsCell, p)) {
						setRet.add(clsCell);
					}
				} catch (ClassNotFoundException e) {
				}
			}
		} catch (Throwable e) {
		}
		return setRet;
	}

	/**
	 * 逐级向上查询其ParentClassLoader, 如果仅为LvClassLoader, 则将其中缓存的类添加到结果中
	 *
	 * @param result
	 * @param ld
	 * @param p
	 */
	public static void searchDynamicSubClass(Set<Class> result, ClassLoader ld, Class p) throws ClassNotFoundException {
		// Walks only the parent chain, not the replacable loaders that searchLvLoader also
		// follows. A class that fails to load or check has its stack trace printed and is skipped.
		if (ld == null) {
			return;
		}
		if (ld instanceof LvClassLoader) {
			for (String s : ((LvClassLoader) ld).getCachedClassData().keySet()) {
				try {
					Class cls = ld.loadClass(s);
					if (CmnUtil.isInheritFrom(cls, p)) {
						result.add(cls);
					}
				} catch (Throwable err) {
					err.printStackTrace();
				}
			}
		}
		if (ld.getParent() != null) {
			searchDynamicSubClass(result, ld.getParent(), p);
		}
	}

	/**
	 * 根据原始類，獲取替換類
	 *
	 * @param clazz
	 * @return
	 */
	public static String getPluginClass(Class clazz) {
		return getPluginClass(clazz.getName());
	}

	/**
	 * 根据原始類名，獲取替換類名
	 *
	 * @param clsName
	 * @return
	 */
	public static String getPluginClass(String clsName) {
		// Static entries win. The dynamic map is consulted only when the static entry is missing
		// or empty, and otherwise the input is returned. For example, static {A→B} with dynamic
		// {A→C} gives B, and X gives X. The mapping is applied once and never chained.
		String s = staticPluginMap.get(clsName);
		if (ToolUtilities.isStringEmpty(s)) {
			s = dynamicPluginMap.get(clsName);
		}
		return CmnUtil.getString(s, clsName);
	}

	/**
	 * 静态方法插件，不存在版本变化
	 */
	static Map<String, String> staticPluginMap = new ConcurrentHashMap<>();

	/**
	 * 绑定环境构建器<原类名，替换类名>
	 *
	 * @param srcClass
	 * @param pluginClass
	 */
	public static void registStaticPlugin(Class srcClass, Class pluginClass) {
		// A second registration for the same source class overwrites the first.
		staticPluginMap.put(srcClass.getName(), pluginClass.getName());
	}

	/**
	 * 释放环境构造器
	 *
	 * @param srcClass
	 */
	public static void unregistStaticPlugin(Class srcClass) {
		staticPluginMap.remove(srcClass.getName());
	}

	/**
	 * @see ToolBasic#unserialize
	 * @param bin
	 * @return
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static Object unserialize(byte[] bin) throws ClassNotFoundException, IOException {
		// Classes in the stream are resolved through the valid loader, so gray or dynamically
		// loaded types can be read back.
		return ToolBasic.unserialize(bin, getValidClassLoader());
	}

	/**
	 * @see ToolBasic#serializeEx
	 * @param obj
	 * @return
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */

	public static byte[] serialObject(Object obj) throws ClassNotFoundException, IOException {
		return ToolBasic.serializeEx(obj);
	}

	/**
	 * 动态方法插件，有版本变化，UpdateTag变化后，此映射表需要更新
	 */
	static Map<String, String> dynamicPluginMap = new ConcurrentHashMap<>();

	/**
	 * getPluginClass reads dynamicPluginMap without this lock, so lookups made during a rebuild
	 * see whatever entries have been put so far.
	 */
	static ReentrantLock _lcDynPluginMap = new ReentrantLock();

	/**
	 * 更新全局的环境构造器
	 *
	 * @throws Exception
	 */
	public static void initDynamicPlugin() throws Exception {
		// Clears the map, then scans the dynamic URLs with a fresh Reflections rather than the
		// cached index. It instantiates each concrete GlobalPluginIniter through newInstance, so
		// mappings already registered earlier in the same pass apply to later initers. Iteration
		// order follows the Reflections result set, so it decides which duplicate registration
		// wins. One initer failing does not stop the others.
		MultipleException exp = new MultipleException("Some global plugin initer is invalid");
		try (AutoLock lc = AutoLock.lock(_lcDynPluginMap)) {
			dynamicPluginMap.clear();
			ClassLoader ld = getValidClassLoader();
			Set<URL> urls = searchDynamicURL();
			Reflections reflections = new Reflections(new ConfigurationBuilder().addClassLoader(ld).addUrls(urls));
			Set<Class> setCls = (Set) reflections.getSubTypesOf(GlobalPluginIniter.class);
			if (setCls != null) {
				for (Class initerCls : setCls) {
					if (Modifier.isAbstract(initerCls.getModifiers()) || (Modifier.isInterface(initerCls.getModifiers()))) {
						continue;
					}
					try {
						GlobalPluginIniter initer = (GlobalPluginIniter) newInstance(initerCls);
						if ((initer != null) && initer.isEnable()) {
							String[][] reg = initer.getRegistTable();
							if (reg != null) {
								for (String[] row : reg) {
									// Each row must hold a non-empty source name at index 0 and a
									// target name at index 1. A bad row throws and skips the rest
									// of that initer's rows; the throw is collected below.
									String srcClass = CmnUtil.assertNotEmpty(row[0], "Failed to regist NULL plugin source class");
									String dstClass = CmnUtil.assertNotEmpty(row[1], "Failed to regist NULL plugin target class");
									String existReg = dynamicPluginMap.get(srcClass);
									if (!CmnUtil.isStringEmpty(existReg)) {
										CmnUtil.err("WARNING : Found duplicate plugin registration on : " + srcClass + " -> " + existReg + " [" + initerCls + "]");
									}
									dynamicPluginMap.put(srcClass, dstClass);
									info("Regiest dynamic plugin : " + srcClass + " -> " + dstClass + " [" + initerCls + "]");
								}
							}
						}
					} catch (Throwable err) {
						exp.addException(new Exception("Failed to init global plugin with : " + initerCls, err));
					}
				}
			}
		}
		// Failures are raised only after the lock is released, and every registration that
		// succeeded stays in the map.
		exp.tryThrowException();
	}

	public static void info(String s) {
		CmnUtil.out(s);
	}

	/**
	 * 注册系统服务插件
	 *
	 * @param sysPluginIniter
	 */
	public static void addServicePlugin(ServicePluginLoader sysPluginIniter) {
		// Keyed by the loader's plugin class name, so a later loader for the same class replaces
		// the earlier one.
		_lockService.lock();
		try {
			_mapServicePlugin.put(sysPluginIniter.getPluginClass().getName(), sysPluginIniter);
		} finally {
			_lockService.unlock();
		}
	}

	/**
	 * 获取系统服务插件对象
	 *
	 * @param pluginCls
	 * @return
	 */
	public static <T> T getServicePlugin(Class<T> pluginCls) {
		// On first use the object is created through newInstance, so plugin mappings apply, and
		// then registered. The nested addServicePlugin call locks again, which works because
		// ReentrantLock is reentrant. Errors are rethrown as runtime exceptions by CmnUtil.
		_lockService.lock();
		try {
			ServicePluginLoader loader = _mapServicePlugin.get(pluginCls.getName());
			if (loader == null) {
				Object ins = ClassFactory.newInstance(pluginCls);
				loader = new ServicePluginLoader(ins);
				addServicePlugin(loader);
			}
			return (T) loader.getPluginObject();
		} catch (Throwable err) {
			CmnUtil.throwRuntimeException(err);
			return null;
		} finally {
			_lockService.unlock();
		}
	}

	/**
	 * 重新载入系统服务插件
	 */
	protected static void reloadService() {
		// Each cached object is dropped and recreated right away. A failure is logged as fatal for
		// that entry only, and the remaining plugins still reload.
		_lockService.lock();
		try {
			for (Map.Entry<String, ServicePluginLoader> ent : _mapServicePlugin.entrySet()) {
				try {
					ent.getValue().clearCachePlugin();
					ent.getValue().getPluginObject();
				} catch (Throwable err) {
					ToolUtilities.fatal(LOG, "Failed to reload system service plugin : " + ent.getKey(), err);
				}
			}
		} finally {
			_lockService.unlock();
		}
	}

	@Override
	public void replaceBasicLoader(LvClassLoader loader) throws Exception {
		ToolUtilities.infoAndOutput(LOG, "Replace basic loader in ClassFactory : " + loader);
		getFactory().replaceBasicLoader(loader);
	}

	/**
	 * Last model loader passed through this instance; null until replaceModelLoader is first
	 * called.
	 */
	private LvClassLoader _mdLoader;

	@Override
	public void replaceModelLoader(LvClassLoader loader) {
		ToolUtilities.infoAndOutput(LOG, "Replace model loader in ClassFactory : " + loader);
		getFactory().replaceModelLoader(loader);
		_mdLoader = loader;
	}

	public LvClassLoader getModelLoader() {
		return _mdLoader;
	}

	//----------插件改变事件通知-------------------------------------------------------------------
	public static void addPluginListner(PluginAgentListener lsnr) {
		_pluginLsnrHandler.addListner(lsnr);
	}

	public static void removePluginListner(PluginAgentListener lsnr) {
		_pluginLsnrHandler.removeListner(lsnr);
	}

	/**
	 * 告警: 此方法返回原引用对象, 请按需转化为copy对象使用
	 *
	 * @return
	 */
	public static Vector<PluginAgentListener> getPluginListners() {
		return _pluginLsnrHandler.getListners();
	}

	public static Vector<PluginAgentListener> getPluginListnersCopy() {
		return _pluginLsnrHandler.getListnersCopy();
	}

	/**
	 * Gray state is cleared before the listeners run, so they already see the factory's loaders.
	 */
	public static void dispatchAfterLoaded(long newTagID) {
		ToolUtilities.infoAndOutput(LOG, "Dispatch plugin loaded event : " + newTagID);
		clearGrayPublish(); // 根据发布的插件: 丢弃灰度发布内容
		_pluginLsnrHandler.dispatchAfterLoaded(newTagID);
	}

	public static URL getResourceURL(String res) {
		return getResourceURL(res, true);
	}

	/**
	 * With priorThreadLoader the context loader is asked first, and the valid loader is used only
	 * when that finds nothing. Returns null when neither loader has the resource.
	 */
	public static URL getResourceURL(String res, boolean priorThreadLoader) {
		URL url = null;
		if (priorThreadLoader) {
			ClassLoader currLoader = Thread.currentThread().getContextClassLoader();
			if (currLoader != null) {
				url = currLoader.getResource(res);
			}
		}
		if (url == null) {
			url = getValidClassLoader().getResource(res);
		}
		return url;
	}

	/**
	 * Caching is turned off so a replaced jar's content is read fresh. A resource that neither
	 * loader finds gives a null URL, and openConnection then fails with a NullPointerException.
	 */
	public static byte[] readReasource(String res, boolean priorThreadLoader) throws IOException {
		URL url = getResourceURL(res, priorThreadLoader);
		URLConnection cn = url.openConnection();
		cn.setUseCaches(false);
		try (InputStream in = cn.getInputStream()) {
			return ToolUtilities.readInputStream(in);
		}
	}

}
