/*
 * Checks the on-disk system-info cache under config/norlera. A plausible cache written before the
 * first tick fills the system chips without running the library probe, and each of several stale
 * or implausible values makes loadDiskCache refuse the file. Each test starts a fresh client at
 * the main menu in a temporary game folder. writeCache builds a complete property set and then
 * overrides pairs of keys, so each bad value is tested alone against otherwise good data.
 */
package norlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cpw.mods.fml.relauncher.Side;
import net.minecraft.client.Minecraft;

public class CacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file;
    private Minecraft mc;

    @Before
    public void game() throws Exception {
        mc = Game.start(tmp.getRoot(), Side.CLIENT);
        file = new File(tmp.getRoot(), "config/norlera/system-info.cache");
        // writeCache opens the file directly, so the parent folder must exist first;
        // FileOutputStream fails on a missing folder.
        file.getParentFile().mkdirs();
    }

    /** A cache as a first probe writes it, with the given keys and values changed. */
    private void writeCache(String... changes) throws Exception {
        Properties p = new Properties();
        p.setProperty("version", "3");
        p.setProperty("osName", "Windows 11 Pro");
        p.setProperty("osArch", "amd64");
        p.setProperty("processorName", "AMD Ryzen 5 3600 6-Core Processor");
        p.setProperty("physicalCores", "6");
        p.setProperty("logicalCores", "12");
        p.setProperty("gpuName", "Intel(R) UHD Graphics 630");
        p.setProperty("gpuDriverVersion", "");
        p.setProperty("javaVersion", "1.8.0_51");
        p.setProperty("javaArch", "64-bit");
        p.setProperty("totalMemoryGB", "15.9");
        p.setProperty("memoryFrequencyMHz", "3200");
        // Arguments are read as key/value pairs: writeCache("physicalCores", "2", "logicalCores",
        // "2") sets two keys. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < changes.length; i += 2) {
            p.setProperty(changes[i], changes[i + 1]);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        }
    }

    @Test
    public void aValidCacheFillsTheChipsWithoutTheProbe() throws Exception {
        writeCache();
        // Set before the tick so the GL renderer differs from the cached card name, which the last
        // assertion relies on.
        System.setProperty("gl.renderer", "NVIDIA GeForce GTX 1060/PCIe/SSE2");
        System.setProperty("gl.version", "4.6.0 NVIDIA 535.54");
        // With a valid cache, one tick is enough for isCollectDone, and no libs folder appears, so
        // the libraries were never extracted.
        Game.tick();
        assertTrue("no probe to wait for", SimpleF3SystemInfo.isCollectDone());
        assertFalse(SimpleF3SystemInfo.hasOshi());
        assertFalse(new File(tmp.getRoot(), "config/norlera/libs").exists());

        Game.join(mc);
        Game.tick();
        String f = Game.frame();
        for (String chip : new String[]{"\"OS: Windows 11 Pro\"", "\"CPU: AMD Ryzen 5 3600 6-Core Processor\"",
                "\"Cores: 6 phys, 12 log\"", "\"GPU: NVIDIA GeForce GTX 1060/PCIe/SSE2\"",
                "\"GPU Driver: 4.6.0 NVIDIA 535.54\"", "\"Mem Freq: 3200 MHz\""}) {
            assertTrue(chip + " in\n" + f, f.contains(chip));
        }
        // The file is reread after the frame. The GL card replaced the cached one and was written
        // back, while the GPU Driver chip shows the GL version string.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        assertEquals("a GL card better than the cached one is kept", "NVIDIA GeForce GTX 1060/PCIe/SSE2",
                p.getProperty("gpuName"));
    }

    @Test
    public void rejectsAStaleOrImplausibleCache() throws Exception {
        writeCache();
        assertTrue((Boolean) Game.systemInfo("loadDiskCache"));
        // The process's maximum heap in GB; for example 4294967296 bytes gives 4.0. A cache whose
        // memory total equals the heap is rejected, as is 0.5 GB.
        String heapGb = String.valueOf(Runtime.getRuntime().maxMemory() / 1073741824.0);
        // Each row replaces only its own keys in a valid cache: an older version, the ellipsis
        // placeholder for the OS or CPU name, physical equal to logical at 4 cores, or an
        // implausible memory total.
        String[][] rejected = {{"version", "2"}, {"osName", "\u2026"}, {"processorName", "\u2026"},
                {"physicalCores", "4", "logicalCores", "4"}, {"totalMemoryGB", heapGb}, {"totalMemoryGB", "0.5"}};
        for (String[] kv : rejected) {
            writeCache(kv);
            assertFalse(kv[0] + "=" + kv[1], (Boolean) Game.systemInfo("loadDiskCache"));
        }
        // Equal physical and logical counts are still accepted below 4, so 2/2 loads while 4/4
        // does not.
        writeCache("physicalCores", "2", "logicalCores", "2");
        assertTrue("equal counts under 4", (Boolean) Game.systemInfo("loadDiskCache"));
    }
}
