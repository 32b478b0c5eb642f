/*
 * Runs the first start with no cache and no libraries. Ticking at the main menu extracts four
 * bundled jars into config/norlera/libs behind a progress window, runs the probe through OSHI and
 * writes a version 3 cache. The GL renderer property set before start must win over the probe's
 * GPU, and the cache must hold the probed CPU name.
 */
package norlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.util.Properties;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cpw.mods.fml.relauncher.Side;

public class FirstRunProbeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firstTickAtTheMenuExtractsTheLibrariesProbesAndCaches() throws Exception {
        System.setProperty("gl.renderer", "AMD Radeon RX 6700 XT");
        Game.start(tmp.getRoot(), Side.CLIENT);
        // Polls up to 600 ticks 100 ms apart, about a minute. The assertions below fail if the
        // probe is still running by then.
        Game.atMenuUntilProbed();

        assertTrue(SimpleF3SystemInfo.isCollectDone() && SimpleF3SystemInfo.hasOshi());
        boolean window = false;
        for (Frame f : Frame.getFrames()) {
            window |= f.getTitle().contains("system libraries");
        }
        assertTrue("the progress window", window);
        File libs = new File(tmp.getRoot(), "config/norlera/libs");
        for (String jar : new String[]{"oshi-core-6.4.13.jar", "jna-5.13.0.jar", "jna-platform-5.13.0.jar",
                "slf4j-api-2.0.12.jar"}) {
            // A length over 1000 bytes rules out empty or truncated files left by a failed copy.
            assertTrue(jar, new File(libs, jar).length() > 1000);
        }
        assertEquals("AMD Radeon RX 6700 XT", SimpleF3SystemInfo.gpuName);
        assertEquals(System.getProperty("java.version"), SimpleF3SystemInfo.javaVersion);
        assertTrue("physical cores come from OSHI", SimpleF3SystemInfo.physicalCores > 0);
        // The ellipsis is the placeholder for an unknown CPU name.
        assertNotEquals("\u2026", SimpleF3SystemInfo.processorName);

        Properties cache = new Properties();
        try (FileInputStream in = new FileInputStream(new File(tmp.getRoot(), "config/norlera/system-info.cache"))) {
            cache.load(in);
        }
        assertEquals("3", cache.getProperty("version"));
        assertEquals(SimpleF3SystemInfo.processorName, cache.getProperty("processorName"));
    }
}
