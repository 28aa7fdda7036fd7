/*
 * Marker type for serializable singleton caches. Its static helpers delegate to the shared
 * CellCacheMgr: prepare fetches or creates the instance, and renew discards it first.
 */
package common.cell.cache;

import java.io.Serializable;

public interface CellCache extends Serializable
{
    static CellCache prepare(String cacheClass)
    {
        return CellCacheMgr.get().prepareCache(cacheClass);
    }

    static CellCache renew(String cacheClass)
    {
        return CellCacheMgr.get().renew(cacheClass);
    }

    static <T extends CellCache> T prepare(Class<T> cacheClass)
    {
        return CellCacheMgr.get().prepareCache(cacheClass);
    }

    static <T extends CellCache> T renew(Class<T> cacheClass)
    {
        return CellCacheMgr.get().renew(cacheClass);
    }

}
