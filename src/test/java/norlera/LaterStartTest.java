/*
 * Copies the bundled jars into config/norlera/libs before start, as an earlier run would have left
 * them. It then checks that the probe finishes with OSHI, opens no window at all and still writes
 * the cache.
 */
package norlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cpw.mods.fml.relauncher.Side;

public class LaterStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void jarsAlreadyThereAreAttachedWithoutTheWindow() throws Exception {
        File libs = new File(tmp.getRoot(), "config/norlera/libs");
        libs.mkdirs();
        // Converting the resource URI to a File works only while test resources are a directory on
        // disk, not when they sit inside a jar.
        File bundled = new File(SimpleF3SystemInfo.class.getResource("/assets/norlera/bundled-libs").toURI());
        for (File jar : bundled.listFiles()) {
            Files.copy(jar.toPath(), new File(libs, jar.getName()).toPath());
        }
        Game.start(tmp.getRoot(), Side.CLIENT);
        Game.atMenuUntilProbed();

        assertTrue(SimpleF3SystemInfo.isCollectDone() && SimpleF3SystemInfo.hasOshi());
        // Zero frames in total, not merely none titled for the libraries, so any window at all
        // fails the test.
        assertEquals(0, Frame.getFrames().length);
        assertTrue(new File(tmp.getRoot(), "config/norlera/system-info.cache").isFile());
    }
}
