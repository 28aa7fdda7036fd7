/*
 * Runnable that scans the default JDK home and the JVM class path into a ClassInfoLoader;
 * parameter 0 must be the progress controller and parameter 1 the loader.
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;
import com.telrito.common.util.ToolUtilities;

import java.io.IOException;

final class AnalyseAllClassRunnable extends ToolUtilities.USRunnable {

    AnalyseAllClassRunnable(Object... params) {
        super(params);
    }

    @Override
    public void run() {
        ProgressControllerFEIntf prog = (ProgressControllerFEIntf) getParam(0);
        CodeUtil.ClassInfoLoader loader = (CodeUtil.ClassInfoLoader) getParam(1);

        try {
            CodeUtil.ananysAllClass(prog, loader, null);
        } catch (IOException exp) {
            // An IOException from the scan is only printed.
            exp.printStackTrace();
        }
    }
}
