package com.telrito.common.util.ProgressCtrl.rpc;

import com.telrito.common.util.ProgressCtrl.SrvProgressIntf;
import com.telrito.common.util.ProgressCtrl.crpc.IProgress;

/** Remote service of CRpcProgressTest (the CRPC proxy needs a top-level interface). */
public interface ProgressWork {
	SrvProgressIntf<String> start();

	void report(IProgress<Object> prog, int percent);
}
