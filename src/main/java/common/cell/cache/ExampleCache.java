/*
 * Sample cache whose get and renew go through the manager by fully qualified name and which holds
 * a concurrent key-to-value map.
 */
package common.cell.cache;

import com.telrito.ms.tool.CmnUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExampleCache implements CellCache //class name must equals with it's canonical name
{
    private static final long serialVersionUID = -8858556437073412582L;

    public static ExampleCache get()
    {
        return (ExampleCache) CellCache.prepare("common.cell.cache.ExampleCache");
    }

    public static ExampleCache renew()
    {
        return (ExampleCache) CellCache.renew("common.cell.cache.ExampleCache");
    }

    private ExampleCache()
    {
    }

    /**
     * Values must be Serializable because the manager copies the whole instance by serialization
     * when the class is reloaded.
     */
    private Map<String, Serializable> _exampleCache = new ConcurrentHashMap<>();

    public Serializable getCache(String key) {return _exampleCache.get(key);}

    public void putCache(String key, Serializable obj) {_exampleCache.put(key, obj);}

    public static void main(String[] args)
    {
        get().putCache("key1","something");
        long time = System.currentTimeMillis();
        // Times a million lookups, each of which goes through the manager's name lock and class
        // check.
        for (int i=0;i<1000000;i++)
        {
            get().getCache("key1");
        }
        CmnUtil.out(System.currentTimeMillis()-time + "ms");
        // renew replaces the instance, so the earlier "key1" entry is gone before the new value is
        // stored.
        ExampleCache.renew().putCache("key1","new object");
    }

}
