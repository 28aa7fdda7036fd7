/*
 * Round-trips one registered backup module through SystemBackupMgr. The module writes a single
 * text file on export, and the manager packs the export into system.zip under the given folder.
 * Import then restores the module's text from that archive. Registration goes through static
 * methods, so the module is unregistered in a finally block to keep it from outliving the test.
 */
package com.telrito.common.util.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemBackupMgrTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A module whose data is one file. */
    static class Module implements SystemBackup {
        /**
         * Text written on export and replaced on import; null between the two calls.
         */
        String data;

        public void doExport(ProgressControllerFEIntf prog, File dir) throws Exception {
            Files.write(new File(dir, "module.txt").toPath(), data.getBytes(StandardCharsets.UTF_8));
        }

        public void doImport(ProgressControllerFEIntf prog, File dir) throws Exception {
            data = new String(Files.readAllBytes(new File(dir, "module.txt").toPath()), StandardCharsets.UTF_8);
        }

        public int getMaximnum() {
            return 1;
        }
    }

    @Test
    public void exportsModulesToZipAndImportsThemBack() throws Exception {
        // Do-nothing progress controller built as a dynamic proxy: each method answers false, 0 or
        // null according to its return type, so the test needs no real front end.
        ProgressControllerFEIntf prog = (ProgressControllerFEIntf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ProgressControllerFEIntf.class }, (p, m, a) -> m.getReturnType() == boolean.class ? false
                        : m.getReturnType() == int.class ? 0 : null);
        Module module = new Module();
        module.data = "settings v1";
        SystemBackupMgr.reg(module);
        try {
            String zip = SystemBackupMgr.doExport(prog, tmp.getRoot().getPath());
            assertEquals(new File(tmp.getRoot(), "system.zip").getPath(), zip);
            // The staging folder "system" is gone after export, so only the zip remains.
            assertFalse(new File(tmp.getRoot(), "system").exists());

            // Clearing the text shows that the value seen later comes back from the archive, not
            // from memory.
            module.data = null;
            SystemBackupMgr.doImport(prog, tmp.getRoot().getPath());
            assertEquals("settings v1", module.data);
            // an archive is imported once
            assertFalse(new File(zip).exists());
            // Nothing else is left behind either: the temporary root is empty after import.
            assertTrue(tmp.getRoot().list().length == 0);
        } finally {
            // Undone even when an assertion fails, so the module never stays registered for other
            // tests.
            SystemBackupMgr.unreg(module);
        }
    }
}
