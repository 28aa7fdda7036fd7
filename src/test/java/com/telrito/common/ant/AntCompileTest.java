/*
 * Builds a temporary root with the Ant jars copied into lib/ant and a build.xml with one target
 * that succeeds and one that fails. It points MppContext at that root and runs
 * AntCompile.antCompile three ways: with properties, with a failing target, and with the caller's
 * own output streams. The previous root is restored and the temporary folder deleted in finally.
 */
package com.telrito.common.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.launch.Launcher;
import org.junit.Test;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;

/** An Ant target runs in a forked JVM with the Ant jars of <root>/lib/ant. */
public class AntCompileTest {

    @Test
    public void runsTargetAndReportsFailure() throws Exception {
        File root = Files.createTempDirectory("antroot").toFile();
        String oldRoot = MppContext.getRootDir();
        try {
            File lib = new File(root, "lib/ant");
            lib.mkdirs();
            for (Class<?> c : new Class<?>[] { Project.class, Launcher.class }) {
                // The jar holding each Ant class, found through its code source, is copied into
                // lib/ant, where the forked JVM takes its Ant jars from.
                File jar = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
                Files.copy(jar.toPath(), new File(lib, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            File build = new File(root, "build/build.xml");
            build.getParentFile().mkdirs();
            // Target ok echoes "built" into the file named by environment variable OUT_NAME. The
            // test passes out.name=out.txt and expects out.txt beside build.xml, so the map entry
            // reaches the build as OUT_NAME and the relative name resolves against the build
            // folder.
            Files.write(build.toPath(), ("<project name=\"t\" default=\"ok\">\n"
                    + "  <property environment=\"env\"/>\n"
                    + "  <target name=\"ok\"><echo file=\"${env.OUT_NAME}\" message=\"built\"/></target>\n"
                    + "  <target name=\"bad\"><fail message=\"broken on purpose\"/></target>\n"
                    + "</project>\n").getBytes("UTF-8"));
            MppContext.setRootDir(root.getAbsolutePath());

            AntCompile.antCompile(build, "ok", Collections.singletonMap("out.name", "out.txt"));
            assertEquals("built", new String(Files.readAllBytes(new File(build.getParentFile(), "out.txt").toPath()), "UTF-8"));

            try {
                // A null map is accepted. The failing target must surface as AntBuildException
                // with Ant's fail message in its text.
                AntCompile.antCompile(build, "bad", null);
                fail("a failing target must be reported");
            } catch (AntBuildException e) {
                assertTrue(e.toString(), e.toString().contains("broken on purpose"));
            }

            ByteArrayOutputStream log = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(log, true);
            try {
                // The overload with explicit streams and log level must still throw, and it writes
                // the fail message to the given stream.
                AntCompile.antCompile(build, ps, ps, Project.MSG_INFO, "bad", null);
                fail("a failing target must be reported with the caller's own streams too");
            } catch (AntBuildException e) {
                assertTrue(log.toString(), log.toString().contains("broken on purpose"));
            }
        } finally {
            MppContext.setRootDir(oldRoot);
            ToolUtilities.deleteFileFolder(root);
        }
    }
}
