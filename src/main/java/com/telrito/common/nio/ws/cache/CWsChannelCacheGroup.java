package com.telrito.common.nio.ws.cache;

import com.telrito.common.nio.CNioChannelSupervise;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;
import com.telrito.nio.crpc.CallbackUtil;

import io.netty.channel.Channel;

public class CWsChannelCacheGroup {
    
    
    
    public static final String CONF_CHECK_CHANNEL_INTERVAL_SECOND = "nio.ws.channel.cache.group.health.interval.second" ;
    
    
    private static CWsChannelCacheGroup _me ; 
    
    /**
     * Lazy singleton. The first get() also starts the background health-check thread.
     */
    public static synchronized CWsChannelCacheGroup get() {
        if ( _me == null ) {
            _me = new CWsChannelCacheGroup() ;
        }
        return _me ;
    }

    
    private CWsChannelCacheGroup() {
        
        // 后台线程定期检查通道健康状态
        Thread thread = new Thread( "WS Channel Cache Group" ) {
            @Override
            public void run () {
                while (true) {
                    try {
                        CNioChannelSupervise.fireCheckHealth (); 
                    }
                    catch ( Throwable err) {
                        ToolUtilities.error ( CWsChannelCacheGroup.class.getSimpleName () , err ) ;
                    }
                    try {
                        // The interval is re-read each loop, so a config change applies from the
                        // next cycle. With the default of 60 the sleep is 60000 ms. If
                        // fireCheckHealth throws, the error is logged and the loop still sleeps
                        // before the next check.
                        ToolUtilities.sleep( 1000 * MppContext.getInt ( CONF_CHECK_CHANNEL_INTERVAL_SECOND, 60 ) );
                    }
                    catch ( Throwable err) {
                        ToolUtilities.error ( CWsChannelCacheGroup.class.getSimpleName () , err ) ;
                    }
                }
            }
        } ;
        // NORM_PRIORITY - 2 is priority 3.
        thread.setPriority( Thread.NORM_PRIORITY - 2 );
        thread.start ();
        
    }

    public void addChannel( Channel channel ) {
    }

    public void removeChannel( Channel channel ) {
        // Caches are looked up by CallbackUtil.getChannelKey(channel), so the same key derivation
        // must be used when they are registered.
        CWsChannelCacheMgr.get().removeChannel( CallbackUtil.getChannelKey( channel ) ) ;
    }
}
