/*
 * Starts the shared NioService once, doing nothing if it already reports started.
 */
package com.telrito.nio.crpc;

import com.telrito.starter.CStarter;

public class CRpcStarter implements CStarter {
	
	@Override
	public void before(CStarter other) throws Exception {
		
	}

	@Override
	public void start() throws Exception {
		if ( NioService.getInstance().isStarted()) {
			return;
		}
		
		if ( NioService.getInstance().startNioService() ) {
		}
		
	}

}
