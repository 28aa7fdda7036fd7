/*
 * Contract for a module that writes its data into a backup folder, reads it back, and reports how
 * many progress steps it takes.
 */
package com.telrito.common.util.backup;

import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;

import java.io.File;

/**
 * 系统备份模块, 提供导出和导入数据的方法.
 */
public interface SystemBackup {

    public void doExport(ProgressControllerFEIntf prog, File parentDir) throws Exception;

    public void doImport(ProgressControllerFEIntf prog, File parentDir) throws Exception;

    public int getMaximnum();
}
