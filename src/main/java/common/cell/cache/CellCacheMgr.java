/*
 * Process-wide registry that keeps one instance per cache class name and creates it by loading
 * that class through ClassFactory. Each public operation locks on the class name. If the class
 * loaded now differs from the stored instance's class, a serialization round trip carries the
 * instance's data over to the current class. newCellCacheCode produces source text for a new cache
 * class.
 */
package common.cell.cache;

import com.telrito.common.util.StringLock;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.common.util.javac.LvJavac;
import com.telrito.ms.tool.CmnUtil;

import java.util.concurrent.ConcurrentHashMap;

public final class CellCacheMgr
{
    private static CellCacheMgr _me;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized CellCacheMgr get()
    {
        if (_me == null)
            _me = new CellCacheMgr();
        return _me;
    }

    private CellCacheMgr()
    {}

    private ConcurrentHashMap<String, CellCache> _map = new ConcurrentHashMap<>();

    private StringLock _lock = new StringLock();

    @Deprecated
    public <T extends CellCache> T renew(Class<T> cacheClass)
    {
        return (T) renew(cacheClass.getName());
    }

    /**
     * Removes the stored instance and builds a fresh one while holding the lock for that name. Any
     * failure is rethrown unchecked.
     */
    public CellCache renew(String cacheClass)
    {
        try (StringLock.LockObject lc = _lock.lockDN(cacheClass))
        {
            remove(cacheClass);
            return prepareCache(cacheClass);
        }
        catch (Throwable err)
        {
            ToolUtilities.throwRuntimeException(err);
            return (CellCache) null; //never been here
        }
    }

    @Deprecated
    public <T extends CellCache> T prepareCache(Class<T> cacheClass)
    {
        return (T) prepareCache(cacheClass.getName());
    }

    /**
     * Returns the stored instance, or loads the class and instantiates it when none exists. The
     * name lock is held from lookup to store, so two callers for one name do not both store a new
     * instance.
     */
    public CellCache prepareCache(String cacheClass)
    {
        try (StringLock.LockObject lc = _lock.lockDN(cacheClass))
        {
            CellCache cache = _getCache(cacheClass);
            if (cache == null)
            {
                Class cacheClazz = ClassFactory.loadClass(cacheClass);
                cache = (CellCache) ToolBasic.newObject(cacheClazz);
                _putCache(cacheClass, cache);
            }
            return cache;
        }
        catch (Throwable err)
        {
            ToolUtilities.throwRuntimeException(err);
            return (CellCache) null; //never been here
        }
    }

    private CellCache _getCache(String className) throws TimeoutException, Exception
    {
        CellCache orgCache = _map.get(className);
        if (orgCache == null)
            return null;
        // Loading by name gives the class as ClassFactory currently sees it, so a class recompiled
        // since the instance was stored compares unequal here.
        Class clsNow = ClassFactory.loadClass(className);
        if (orgCache.getClass() == clsNow)
            return orgCache;
        else
        {
            // The old state moves to the new class by serializing and deserializing it, so every
            // field of a cache class must be serializable.
            byte[] bin = ToolBasic.serializeEx(orgCache);
            CellCache newCache = (CellCache) ClassFactory.unserialize(bin);
            _putCache(className, newCache);
            return newCache;
        }
    }

    private void _putCache(String className, CellCache cache)
    {
        _map.put(className, cache);
    }

    public void remove(String className)
    {
        try (StringLock.LockObject lc = _lock.lockDN(className))
        {
            _map.remove(className);
        }
        catch (Exception exp)
        {
            ToolUtilities.throwRuntimeException(exp);
        }
    }

    /**
     * Example: pkg "a.b" and mainName "MyCache" give a package line, an import of this package,
     * and a class MyCache implementing CellCache. That class has a generated serialVersionUID,
     * static get and renew helpers, a private constructor and a placeholder comment for fields. An
     * empty pkg leaves out the package line.
     */
    public static String newCellCacheCode(String pkg, String mainName)
    {
        StringBuffer sb = new StringBuffer();
        if (!CmnUtil.isStringEmpty(pkg))
            sb.append("package " + pkg + ";\n\n");
        sb.append("import " + CellCache.class.getPackage().getName() + ".*;\n");
        sb.append("\npublic class " + mainName + " implements " + CellCache.class.getSimpleName() + "\n{");
        sb.append("\n    ").append(LvJavac.genSerialVersionUID());
        sb.append("\n\n    public static " + mainName + " get() {return CellCache.prepare(" + mainName + ".class);}");
        sb.append("\n\n    public static " + mainName + " renew() {return (" + mainName + ")CellCache.renew("+mainName+".class.getName());}");
        sb.append("\n\n    private " + mainName + "(){}\n");
        sb.append("\n    //Define Cache : \n");
        sb.append("\n}");
        return sb.toString();
    }
}
