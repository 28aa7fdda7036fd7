/*
 * Loads classes and resources from an in-memory store of class bytes keyed by binary class name,
 * from jar and zip URLs, and from an optional replacable loader that is asked first. Lookups go in
 * this order: the replacable loader, then the byte store (for resources, the stores of ancestor
 * LvClassLoaders too), then the added URLs, then the parent. addClassByte registers bytes under
 * _lock and maps the matching ".class" resource path to the class name, so cached bytes can also
 * be read as resources. A static thread-local map carries per-thread values, but only for keys
 * listed in GLOBAL_RC_FILTER. destroy clears the caches, closes the URLs and sets the destroyed
 * flag.
 */
package com.telrito.common.util.javac;

import cmn.util.Nulls;

import com.telrito.common.util.StringLock;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

public class LvClassLoader extends URLClassLoader {

	/**
	 * Lookups take the read lock; addClassByte and clearCacheMap take the write lock, so both maps
	 * below change together.
	 */
	ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	/**
	 * Maps a binary class name to its bytecode; findClass or loadClass defines the class from
	 * these bytes only when it is first requested.
	 */
	TreeMap<String, byte[]> _byteMap = new TreeMap<String, byte[]>();
	/**
	 * Maps a resource path such as "a/b/C.class" to "a.b.C", which lets getCachedResourceData
	 * serve cached class bytes as a resource.
	 */
	TreeMap<String, String> _resName2class = new TreeMap<String, String>();

	/**
	 * -1 means no tag; toString prints the tag only when it is positive.
	 */
	long _tag = -1L;
	
	String name;

	public LvClassLoader() {
		super(new URL[0]);
	}

	/**
	 * A child of another LvClassLoader copies that loader's tag once, here; later changes to the
	 * parent's tag are not seen.
	 */
	public LvClassLoader(ClassLoader parentClassLoader) {
		super(new URL[0], parentClassLoader);
		if(parentClassLoader != null) {
			if(parentClassLoader instanceof LvClassLoader) {
				setTag(((LvClassLoader)parentClassLoader).getTag());
			}
		}
	}

	/**
	 * Returns the same instance if it is already an LvClassLoader; otherwise returns a new child
	 * with no URLs that delegates to the given loader.
	 */
	public static LvClassLoader wrap(ClassLoader loader) {
		if(loader instanceof LvClassLoader) {
			return (LvClassLoader) loader;
		}
		return new LvClassLoader(loader);
	}

	public String getName() {
		return name;
	}

	public LvClassLoader setName(String name) {
		this.name = name;
		return this;
	}

	public long getTag() {
		return _tag;
	}

	public LvClassLoader setTag(long tag) {
		this._tag = tag;
		return this;
	}

	/**
	 * Adds the jar files first and then the zip files; a null list from getAllFiles is skipped.
	 */
	public void addFolder(String folder) throws IOException {
		List<String> lstJars = ToolUtilities.getAllFiles(folder, "jar", false);
		if (lstJars != null)
			for (String jarFile : lstJars) {
				addFilePath(jarFile);
			}
		List<String> lstZips = ToolUtilities.getAllFiles(folder, "zip", false);
		if (lstZips != null)
			for (String zipFile : lstZips) {
				addFilePath(zipFile);
			}
	}

	public void addFilePath(String jarPath) throws MalformedURLException {
		// addURL appends to the search path, so a path added earlier wins when two contain the
		// same entry.
		addURL(new File(jarPath).toURL());
	}

	/**
	 * Lookup order: replacable loader, cached class bytes (ancestor LvClassLoaders first), a case
	 * check on the URL, super, then parent.
	 */
	public InputStream getResourceAsStream(String name) {
		if(_replacable != null) {
			InputStream in = _replacable.getResourceAsStream(name);
			if(in != null)
				return in;
		}
		byte[] bb = getCachedResourceData(name);
		if (bb != null)
			return new ByteArrayInputStream(bb);
		URL url = this.getResource(name);
		if (url != null) {
			try {
				// on Windows, reject resources whose real path only matches the name case-insensitively
				if (ToolUtilities.isRunningOnWindows()) {
					File realFile = new File(url.getPath());
					if (realFile.exists()) {
						String sRealPath = realFile.getCanonicalPath();
						if (!ToolUtilities.isStringEmpty(sRealPath)) {
							sRealPath = sRealPath.replace('\\', '/');
							// Example: for name "a/Foo.txt" with canonical path ".../a/foo.txt",
							// the lowercase suffix matches but the exact one does not, so null is
							// returned at once. Any exception thrown during this check is
							// swallowed.
							if ((!sRealPath.endsWith(name)) && (sRealPath.toLowerCase().endsWith(name.toLowerCase()))) {
								ToolUtilities.error("LvClassLoader",
										"Found some error resource, case-sensitive naming conflicts:" + url + "["
												+ sRealPath + "]");
								return null;
							}
						}
					}
				}
			} catch (Throwable e) {
				//silent
			}
		}
		// The super lookup repeats the resource search on its own. If it yields null, the parent
		// is asked directly.
		InputStream superIs = overrideSuperGetResourceAsStream(name);
		if (superIs != null)
			return superIs;
		if (this.getParent() != null)
			return this.getParent().getResourceAsStream(name);
		else
			return null;
	}

	/**
	 * Turns an IllegalStateException from the stream lookup into a RuntimeException that names the
	 * resource. The URL lookup here is best-effort and may stay null.
	 */
	public InputStream overrideSuperGetResourceAsStream(String name) {
		try {
			InputStream is = super.getResourceAsStream(name);
			return is;
		} catch (IllegalStateException err) {
			URL url = null;
			try {
				url = super.getResource(name);
			} catch (Throwable e) {
			}
			throw new RuntimeException(
					"Illegal resource file or state error. Please check resource file : " + name + " -> " + url, err);
		}
	}

	/**
	 * When true, getResource, getResources and the loadClass fallback search this loader's own
	 * URLs before the usual parent-first delegation.
	 */
	boolean localPriority = false;

	public boolean isLocalPriority() {
		return localPriority;
	}

	public void setLocalPriority(boolean localPriority) {
		this.localPriority = localPriority;
	}

	public URL getResource(String name) {

		if(_replacable != null) {
			URL url = _replacable.getResource(name);
			if(url != null)
				return url;
		}

		if (isLocalPriority()) {
			URL url = findResource(name);
			if (url != null)
				return url;
		}
		return super.getResource(name);

	}

	/**
	 * A replacable or local enumeration is used only if it is non-empty. Results are never merged;
	 * the first non-empty source wins.
	 */
	public Enumeration<URL> getResources(String name) throws IOException {
		Enumeration<URL> enm = null;
		if(_replacable != null) {
			enm = _replacable.getResources(name);
			if(enm != null && enm.hasMoreElements()) {
				return enm;
			}
		}
		if (isLocalPriority()) {
			Enumeration<URL> eUrl = findResources(name);
			if (eUrl != null && eUrl.hasMoreElements()) {
				return eUrl;
			}
		}
		return super.getResources(name);

	}


	/**
	 * Asked ahead of this loader for classes, resources and cached bytes; set by replaceBasic.
	 */
	private LvClassLoader _replacable;

	public LvClassLoader getReplacable() {
		return _replacable;
	}

	/**
	 * The findLoadedClass check comes before defineClass because defining the same name twice in
	 * one loader throws LinkageError. A ClassNotFoundException from the replacable loader is
	 * ignored, and the search carries on.
	 */
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		if(_replacable != null) {
			try {
				Class<?> c = _replacable.findClass(name);
				if(c != null) {
					return c;
				}
			}catch(ClassNotFoundException e) {
			}
		}

		Class<?> cls = findLoadedClass(name);
		if (cls != null)
			return cls;

		byte[] bb = getCachedClassData(name);
		if (bb != null) {
			return defineClass(name, bb, 0, bb.length);
		}
		return super.findClass(name);
	}

	public Class<?> loadClass(String name) throws ClassNotFoundException {
		return loadClass(name, false);
	}

	StringLock _lockCache = new StringLock();
	ConcurrentHashMap<String, Class> _cacheLoaded = new ConcurrentHashMap<>();

	public static final String GLOBAL_DEBUG_TRACE_LISTENER = "$GLOBAL_DEBUG_TRACE_LISTENER$";
	public static final String TRACE_LISTENER = "$TRACE_LISTENER$";

	/**
	 * The loader tries parent-first loading through super and falls back only if that throws. The
	 * loop makes two passes: retry goes 1→0, then -1 ends it. A LinkageError cause, such as two
	 * threads defining the same name, starts the second pass, where findLoadedClass can now find
	 * the class. Other failures are rethrown or wrapped. If both passes find nothing, the original
	 * super error is thrown again.
	 */
	public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Throwable superError = null;
		try {
			return super.loadClass(name, resolve);
		} catch (Throwable err) {
			superError = err;
			// fall back to the replacable loader and the local cache, retrying on linkage errors
			int retry = 1;
			while (retry-- >= 0) {
				try {
					if(_replacable != null) {
						try {
							Class cls = _replacable.loadClass(name);
							return cls;
						}catch(ClassNotFoundException e) {
						}
					}

					byte[] bb = getCachedClassData(name);
					if (bb != null) {
						Class<?> cls = this.findLoadedClass(name);
						if (cls == null)
							return defineClass(name, bb, 0, bb.length);
						else
							return cls;
					} else {
						// Reached only when no cached bytes exist. findClass failures here are
						// swallowed, so the caller sees the super error.
						if (isLocalPriority()) {
							try {
								Class localCls = findClass(name);
								if (localCls != null) {
									if (resolve)
										resolveClass(localCls);
									return localCls;
								}
							} catch (Throwable e) {
							}
						}
					}
				} catch (Throwable err1) {
					if (ToolBasic.isCausedBy(err1, LinkageError.class))
						continue;
					if (err1 instanceof ClassNotFoundException) {
						throw (ClassNotFoundException) err1;
					}
					CmnUtil.throwRuntimeException(err1);
				}
			}
			if (superError instanceof ClassNotFoundException) {
				throw (ClassNotFoundException) superError;
			} else if (superError == null) {
				throw new ClassNotFoundException("Unknown or incorrectly defined class : " + name);
			}
			return (Class) CmnUtil.throwRuntimeException(superError);
		}
	}

	/**
	 * Searches only this loader's own store and returns the stored array itself.
	 */
	public byte[] getCachedClassData(String classFullName) {
		_lock.readLock().lock();
		try {
			byte[] thisCached = _byteMap.get(classFullName);
			if (thisCached != null) {
				return thisCached;
			}
		} catch (Throwable err) {
			return null;
		} finally {
			_lock.readLock().unlock();
		}
		return null;
	}

	/**
	 * Collects the entries whose key the visitor accepts. Any exception, including one thrown by
	 * the visitor, returns null rather than a partial map.
	 */
	public Map<String, byte[]> getCachedClassData(Function<String, Boolean> visitor) {
		Map<String, byte[]> mapRet = new HashMap<>();
		_lock.readLock().lock();
		try {
			for (String k : _byteMap.keySet()) {
				if (visitor.apply(k)) {
					mapRet.put(k, _byteMap.get(k));
				}
			}
			return mapRet;
		} catch (Throwable err) {
			return null;
		} finally {
			_lock.readLock().unlock();
		}
	}


	public URL findResource(final String name) {
		if(_replacable != null) {
			URL url = _replacable.findResource(name);
			if(url != null)
				return url;
		}
		return super.findResource(name);

	}

	/**
	 * Search order: replacable loader, own store, then each consecutive LvClassLoader parent in
	 * turn. The search stops at the first parent that is not an LvClassLoader.
	 */
	public byte[] findCachedClassData(String classFullName) {
		if(_replacable != null) {
			byte[] refCache = _replacable.findCachedClassData(classFullName);
			if (refCache != null) {
				return refCache;
			}
		}

		byte[] thisCache = getCachedClassData(classFullName);
		if (thisCache != null) {
			return thisCache;
		}

		ClassLoader p = getParent();
		if(p instanceof LvClassLoader) {
			return ((LvClassLoader) p).findCachedClassData(classFullName);
		}

		return null;
	}

	/**
	 * Each later putAll overwrites earlier entries. For a shared name, the direct parent's bytes
	 * therefore win over this loader's, which win over the replacable loader's. Only the direct
	 * parent is scanned, not loaders further up.
	 */
	public Map<String, byte[]> findCachedClassData(Function<String, Boolean> visitor) {
		Map<String, byte[]> mapRet = new HashMap<>();
		if(_replacable != null) {
			mapRet.putAll(Nulls.get(_replacable.findCachedClassData(visitor)));
		}
		mapRet.putAll(Nulls.get(getCachedClassData(visitor)));
		ClassLoader p = getParent();
		if(p instanceof LvClassLoader) {
			mapRet.putAll(Nulls.get(((LvClassLoader) p).getCachedClassData(visitor)));
		}
		return mapRet;
	}

	/**
	 * Walks the whole parent chain and skips links that are not LvClassLoaders. Each ancestor is
	 * merged after its child, so on a duplicate name the most distant ancestor wins. The
	 * replacable loader is merged first, so it loses to any loader in the chain.
	 */
	public HashMap<String, byte[]> getCachedClassData() {
		HashMap<String, byte[]> mapRet = new HashMap<>();
		if(_replacable != null) {
			mapRet.putAll(_replacable.getCachedClassData());
		}

		ClassLoader loader = this;
		while (true) {
			if (loader instanceof LvClassLoader) {
				Map<String, byte[]> map = ((LvClassLoader) loader).getCachedClassData(k -> true);
				if (!CmnUtil.isObjectEmpty(map)) {
					mapRet.putAll(map);
				}
			}
			loader = loader.getParent();
			if(loader == null) {
				break;
			}
		}

		return mapRet;
	}

	/**
	 * Returns the live map, not a copy, so later additions show through it.
	 */
	public TreeMap<String, byte[]> getLocalCachedClassData() {
		_lock.readLock().lock();
		try {
			return this._byteMap;
		} finally {
			_lock.readLock().unlock();
		}
	}

	public void clearCacheMap() {
		_lock.writeLock().lock();
		try {
			_byteMap.clear();
		} finally {
			_lock.writeLock().unlock();
		}
	}

	/**
	 * Ancestors are asked first, so a parent's cached class shadows this loader's class of the
	 * same name. Only names registered through addClassByte resolve. The nested getCachedClassData
	 * takes the read lock again, which is allowed because ReentrantReadWriteLock read locks are
	 * reentrant.
	 */
	public byte[] getCachedResourceData(String resourceName) {
		if (getParent() != null && getParent() instanceof LvClassLoader) {
			byte[] parentRes = ((LvClassLoader) getParent()).getCachedResourceData(resourceName);
			if (parentRes != null)
				return parentRes;
		}
		_lock.readLock().lock();
		String sClassName;
		try {
			sClassName = _resName2class.get(resourceName);
			if (sClassName == null)
				return null;
			return getCachedClassData(sClassName);
		} finally {
			_lock.readLock().unlock();
		}

	}

	/**
	 * Example: "a.b.C" is stored under that name and under the resource "a/b/C.class". A repeat
	 * call replaces the bytes, but a class already defined in this loader keeps the old ones.
	 */
	public void addClassByte(String classFullName, byte[] bb) {
		_lock.writeLock().lock();
		try {
			_byteMap.put(classFullName, bb);

			tryDefinePackage(classFullName);

			_resName2class.put(classFullName.replace('.', '/') + ".class", classFullName);
		} finally {
			_lock.writeLock().unlock();
		}
	}

	/**
	 * Defines the package with all attributes null when it is still unknown, so getPackage returns
	 * non-null for classes defined from cached bytes.
	 */
	protected void tryDefinePackage(String fullClass) {
		String pkg = LvJavac.getPackageFromFullClass(fullClass);
		if (CmnUtil.isStringEmpty(pkg))
			return;
		if (getPackage(pkg) == null) {
			try {
				this.definePackage(pkg, null, null, null, null, null, null, null);
			} catch (IllegalArgumentException iae) {
				/*
				 * the package may have been defined concurrently; only fail if it still cannot be found
				 */
				if (getPackage(pkg) == null) {
					throw new AssertionError("Cannot find package " + pkg);
				}
			}
		}
	}

	/**
	 * Adds each entry by a separate call, and each call takes the write lock on its own.
	 */
	public void addClassByte(Map<String, byte[]> map) {
		for (Map.Entry<String, byte[]> ent : map.entrySet()) {
			addClassByte(ent.getKey(), ent.getValue());
		}
	}

	/**
	 * Only these keys are kept by setRcParam and copied by setCurrentThreadRC.
	 */
	public static Set<String> GLOBAL_RC_FILTER = new HashSet<>();

	static {
		GLOBAL_RC_FILTER.add(TRACE_LISTENER);
		GLOBAL_RC_FILTER.add(GLOBAL_DEBUG_TRACE_LISTENER);
	}

	/**
	 * Holds the per-thread context map; it is null while the thread holds no accepted key.
	 */
	static ThreadLocal<Map<String, Object>> _currentThreadCtx = new ThreadLocal<Map<String, Object>>();

	public static Map<String, Object> getRC() {
		return _currentThreadCtx.get();
	}

	public static Object getRcParam(String key) {
		Map<String, Object> map = LvClassLoader.getRC();
		return (map == null) ? null : map.get(key);
	}

	public static boolean isRcAccept(String key) {
		return GLOBAL_RC_FILTER.contains(key);
	}

	/**
	 * Keys not in GLOBAL_RC_FILTER are dropped silently. On first use, the new map goes through
	 * setCurrentThreadRC, which stores a filtered copy rather than the map built here.
	 */
	public static void setRcParam(String key, Object o) {
		if (!isRcAccept(key))
			return;
		Map<String, Object> map = LvClassLoader.getRC();
		if (map == null) {
			map = new ConcurrentHashMap<>();
			map.put(key, o);
			setCurrentThreadRC(map);
		} else {
			map.put(key, o);
		}
	}

	/**
	 * Unsets the thread-local once the last key is removed, so getRC then returns null rather than
	 * an empty map.
	 */
	public static Object deleteRcParam(String key) {
		Map<String, Object> map = getRC();
		if (map != null) {
			Object o = map.remove(key);
			if (map.isEmpty())
				setCurrentThreadRC(null);
			return o;
		}
		return null;
	}

	/**
	 * Copies only filter keys whose values are non-null into a new ConcurrentHashMap, which does
	 * not accept null values. If none remain, the thread-local is set to null.
	 */
	public static void setCurrentThreadRC(Map<String, Object> rc) {
		if (rc == null) {
			_currentThreadCtx.set(null);
			return;
		}
		Map ctxRcMap = new ConcurrentHashMap();
		for (String filter : GLOBAL_RC_FILTER) {
			Object o = rc.get(filter);
			if (o != null) {
				ctxRcMap.put(filter, o);
			}
		}
		if (ToolUtilities.isObjectEmpty(ctxRcMap)) {
			_currentThreadCtx.set(null);
		} else {
			_currentThreadCtx.set(ctxRcMap);
		}
	}

	/**
	 * Empties the map before unsetting it, so any other code holding the same map sees it cleared
	 * too.
	 */
	public static void clearThreadRC() {
		Map mapOrg = getRC();
		if(mapOrg != null) {
			mapOrg.clear();
		}
		_currentThreadCtx.set(null);
	}

	/**
	 * Loads a class from a jar through the thread's context class loader and prints it.
	 */
	public static void main(String[] args) {
		LvClassLoader loader = new LvClassLoader();
		try {
			loader.addFilePath("C:\\Users\\Administrator\\Desktop\\plugin_tank.jar");
			Thread.currentThread().setContextClassLoader(loader);
			Class clz = Class.forName("com.telrito.MyTank", true, Thread.currentThread().getContextClassLoader());
			System.out.println(clz);
		} catch (Throwable exp) {
			exp.printStackTrace();
		}
	}

	public static void destroyClassLoader(Class dynClass) {
		if(dynClass != null) {
			destroyClassLoader(dynClass.getClassLoader());
		}
	}

	/**
	 * Loaders of any other type are ignored.
	 */
	public static void destroyClassLoader(ClassLoader loader) {
		if(loader != null && loader instanceof LvClassLoader) {
			((LvClassLoader)loader).destroy();
		}
	}

	/**
	 * A loader that is not an LvClassLoader is wrapped in a new LvClassLoader child of it; null
	 * removes the replacement.
	 */
	public LvClassLoader replaceBasic(ClassLoader replacable) {
		if(replacable != null && !(replacable instanceof LvClassLoader)) {
			_replacable = new LvClassLoader(replacable);
		}else {
			_replacable = (LvClassLoader) replacable;
		}
		return this;
	}

	boolean _destroyed = false;

	/**
	 * Each cleanup step swallows its own errors, so the later steps still run. Only the calling
	 * thread's context class loader and context map are reset. The reflective read of a field
	 * named "classes" is skipped quietly if it fails.
	 */
	public synchronized void destroy() {
		if(Thread.currentThread().getContextClassLoader() == this) {
			Thread.currentThread().setContextClassLoader(null);
		}
		setCurrentThreadRC(null);
		try {
			_cacheLoaded.clear();
		} catch (Throwable e) {
		}
		try {
			_byteMap.clear();
			_lockCache.clear();
		} catch (Throwable e) {
		}
		try {
			close();
		} catch (Throwable e) {
		}
		try {
			Vector v;
			v = (Vector) ToolUtilities.getFieldValue(this, "classes");
			v.clear();// drop the class references held in the loader's "classes" field
		} catch (Throwable e) {
		}

		_destroyed = true;
	}

	public boolean isDestroyed() {
		return _destroyed;
	}

	/**
	 * Closes the URL resources through super, then clears the cached bytes. _resName2class keeps
	 * its entries, but they then find no bytes and return null.
	 */
	public void close() throws IOException {
		super.close();
		clearCacheMap();
	}

	/**
	 * Example: a tag of 0 or -1 leaves out the "(TAG:...)" part.
	 */
	public String toString() {
		String sbasic = _replacable == null?"" :", Replacable=" + _replacable;
		if (_tag > 0) {
			return getClass().getSimpleName() + "[" + CmnUtil.getNameAndLabel("hash:" + this.hashCode(), getName()) + sbasic + " (TAG:"
					+ CmnUtil.time2String(_tag, true) + ")]";
		} else {
			return getClass().getSimpleName() + "[" + CmnUtil.getNameAndLabel("hash:" + this.hashCode(), getName()) + sbasic + "]";
		}
	}

	public List<URL> searchAllUrls() {
		return searchAllUrls(this);
	}

	public static List<URL> searchAllUrls(ClassLoader loader) {
		List<URL> lstRet = new LinkedList<>();
		searchAllUrls(lstRet,loader , new HashSet<ClassLoader>());
		return lstRet;
	}
	/**
	 * setDone stops a loader from being visited twice when it is reachable both as a parent and as
	 * a replacable loader. The search stops at the system loader, so neither its URLs nor those of
	 * its parents are collected through it. Order: own URLs, then the replacable branch, then the
	 * parent chain.
	 */
	public static void searchAllUrls(Collection<URL> lstRet,ClassLoader loader, Set<ClassLoader> setDone) {
		if(loader == null || setDone.contains(loader) || loader == ToolBasic.getSystemLoader()) {
			return;
		}
		setDone.add(loader);
		if(loader instanceof URLClassLoader) {
			URL[] urls = ((URLClassLoader)loader).getURLs();
			if(urls != null) {
				for(URL url:urls) {
					lstRet.add(url);
				}
			}
		}
		if(loader instanceof LvClassLoader) {
			LvClassLoader lv = ((LvClassLoader)loader);
			if(lv.getReplacable() != null) {
				searchAllUrls(lstRet, lv.getReplacable(), setDone);
			}
		}
		searchAllUrls(lstRet,loader.getParent(), setDone);
	}

}
