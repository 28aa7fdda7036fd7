/*
 * Repeatedly submits a 1 ms task to one EThreadPool and busy-waits on its finish flag. It prints
 * the pool when the wait runs long, when hasWaitPending is true and every 400 rounds.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.ToolUtilities;

public class TestThreadpool {
	
	static EThreadPool pool = new EThreadPool("Test", 0, 1, true);
	
	static class TestSingle extends CmnRunnable{

		/**
		 * Volatile so the waiting thread sees the write made on the pool thread.
		 */
		volatile boolean finish = false;
		
		@Override
		public void run() {
			try{
				ToolUtilities.sleep(1);
			}finally{
				finish = true;
			}
		}
	}
	
	
	public static void testSingle(){
		int i=0;
		while(true){
			
			TestSingle s = new TestSingle();
			pool.run(s);
			
			int wait = 10000;
			while(!s.finish){
				ToolUtilities.sleep(1);
				
				// The countdown drops once per 1 ms sleep; after about 10000 sleeps, every further
				// loop prints the error line.
				if(wait --<= 0){
					System.err.println("ERROR : ERROR ： " + pool);
				}
			}
			
			try{
				if(pool.hasWaitPending()){
					System.err.println(pool);
				}
			
			}catch(Throwable e){
				
			}
			// The post-increment prints at i = 0, 400, 800 and so on, showing 1, 401, 801.
			if(i ++ %400 == 0){
				System.out.println(i + " => " + pool);
			}
		}
	}
	
	public static void main(String[] args) {
		for(int i=0; i<1; i++){
			new Thread(){
				public void run(){
					while(true){
						testSingle();
					}
				}
			}.start();
		}
	}
}
