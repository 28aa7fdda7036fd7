/*
 * Keeps a static registry of SystemBackup modules and runs them all to export into, or import
 * from, one archive named system.zip under a caller-given path. Export has each module write into
 * a staging folder, zips that folder, then deletes it. Import unzips the archive, hands the folder
 * to each module, then deletes both the folder and the archive. Both share one lock, and both set
 * the progress maximum from the modules' summed step counts before running.
 */
package com.telrito.common.util.backup;

import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 做备份
 *
 */
public class SystemBackupMgr {

    private static final String DEST_DIR = "system";

    private static final String ZIP_SUFFIX = ".zip";

    /**
     * Guarded by lock; the export and import loops iterate copies from getBackups, so modules may
     * register or unregister during a run without disturbing it.
     */
    private static List<SystemBackup> backups = new ArrayList<SystemBackup>();

    private static final Object lock = new Object();

    /**
     * Export and import share one lock, since both use the same staging folder and archive.
     */
    private static final Object exportLock = new Object();

    private static final Object importLock = exportLock;

    public static String getZipName() {
        return DEST_DIR + ZIP_SUFFIX;
    }

    public static void reg(SystemBackup backup)
    {
        synchronized (lock) {
            backups.add(backup);
        }
    }

    public static void unreg(SystemBackup backup)
    {
        synchronized (lock) {
            backups.remove(backup);
        }
    }

    public static List<SystemBackup> getBackups() {
        synchronized (lock) {
            return new ArrayList<SystemBackup>(backups);
        }
    }

    /**
     * 导出所有已注册模块的数据并打包为zip
     *
     * @param prog
     * @throws Exception
     */
    public static String doExport(ProgressControllerFEIntf prog, String path) throws Exception {
        synchronized (exportLock) {
        File destDir = null;
        try {
            // Set after exportLock is taken, from the modules registered at that moment.
            prog.setMaximum(getMaximum());
            // This thread already holds this monitor from the outer block, and Java monitors are
            // reentrant, so this inner block never waits.
            synchronized (exportLock) {
                destDir = new File(path, DEST_DIR);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                // Every module writes into the same staging folder, in registration order; an
                // exception from one module stops the rest and skips the zip step.
                for (SystemBackup backup : getBackups()) {
                    backup.doExport(prog, destDir);
                }
                final String srcPath = destDir.getAbsolutePath();

                ZipUtils.zip(srcPath, null, null);
                // Success is judged only by whether path/system.zip exists afterwards; if it does
                // not, null is returned instead of an exception.
                final String destPath = new File(path, getZipName()).getPath();
                return new File(destPath).exists() ? destPath : null;
            }
        } finally {
            // destDir is set before any module runs, so the staging folder is removed even when a
            // module or the zip step throws.
            if (destDir != null) {
                ToolUtilities.deleteFileFolder(destDir);
            }
            prog.sendStopProcess();
        }
        }
    }

    public static void doImport(ProgressControllerFEIntf prog, String path) throws Exception {
        synchronized (importLock) {
        File zipFile = null;
        File zipDir = null;
        try {
            prog.setMaximum(getMaximum());
            synchronized (importLock) {
                zipFile = new File(path, getZipName());
                // With no archive present, nothing is imported, no error is raised, and the stop
                // signal is still sent.
                if (zipFile.exists()) {
                    zipDir = new File(ZipUtils.unzip(zipFile.getAbsolutePath(), null));
                    for (SystemBackup backup : getBackups()) {
                        backup.doImport(prog, zipDir);
                    }
                }
            }
        } finally {
            if (zipDir != null) {
                ToolUtilities.deleteFileFolder(zipDir);
            }
            // The archive is deleted after the attempt even when a module's import throws.
            if (zipFile != null) {
                zipFile.delete();
            }
            prog.sendStopProcess();
        }
        }
    }

    /**
     * Sums each module's step count over a snapshot of the registry; with no registered modules
     * the maximum is 0.
     */
    public static int getMaximum() {
        int total = 0;
        for (SystemBackup backup : getBackups()) {
            total += backup.getMaximnum();
        }
        return total;
    }
}
