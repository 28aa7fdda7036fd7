/*
 * Static percent helpers map step pos of max onto the range from offset up to 100 or to end; for
 * example offset 20, pos 5, max 10 gives 20+5*80/10=60.
 */
package com.telrito.common.util.ProgressCtrl.crpc;

import com.telrito.common.util.ProgressCtrl.ProgressCtrlUtil;

public class IProgressUtil extends ProgressCtrlUtil{
	
	protected IProgressUtil() {
	}
	
	public static int calcPercent(int offset, int pos, int max) {
		return offset + (pos * (100 - offset) / max);
	}
	
	
	public static int calcPercent(int offset,int end, int pos, int max) {
		return offset + (pos * (end - offset) / max);
	}
	
	public static <T>  void sendDataFrame(IProgress<T> prog, T dataFrame) {
		if(prog!=null) 
			prog.sendDataFrame(dataFrame);
	}
}
