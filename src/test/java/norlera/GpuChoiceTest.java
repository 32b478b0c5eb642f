/*
 * Steps one shared GPU record through a sequence of GL captures and probe results, so each
 * assertion depends on the state the earlier lines left. renderer feeds the GL strings through
 * captureGlOnMainThread, and found calls the private setGpuIfBetter reflectively, as the probe
 * would. A virtual adapter does not replace a real card, and an integrated card neither replaces a
 * discrete one nor fills its driver. A same-rank card replaces the name only when its name is
 * longer, but it still fills a missing driver.
 */
package norlera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GpuChoiceTest {
    private static void renderer(String name, String version) {
        System.setProperty("gl.renderer", name);
        System.setProperty("gl.version", version);
        SimpleF3SystemInfo.captureGlOnMainThread();
    }

    private static void found(String name, String driver) throws Exception {
        Game.systemInfo("setGpuIfBetter", name, driver);
    }

    @Test
    public void ranksTheCardsAndKeepsTheBest() throws Exception {
        renderer("Intel(R) UHD Graphics 620", "4.6.0 - Build 27.20");
        assertEquals("Intel(R) UHD Graphics 620", SimpleF3SystemInfo.gpuName);
        renderer("VMware SVGA 3D", "2.1 Mesa");
        assertEquals("a virtual adapter is skipped", "Intel(R) UHD Graphics 620", SimpleF3SystemInfo.gpuName);
        found("Intel HD Graphics", "27.20.100");
        assertEquals("an integrated card fills no driver", "4.6.0 - Build 27.20", SimpleF3SystemInfo.gpuDriverVersion);
        renderer("AMD Radeon RX 6700 XT", "");
        assertEquals("AMD Radeon RX 6700 XT", SimpleF3SystemInfo.gpuName);
        found("Intel(R) Iris(R) Xe Graphics", "31.0.101");
        assertEquals("AMD Radeon RX 6700 XT", SimpleF3SystemInfo.gpuName);
        found("NVIDIA GeForce RTX 3080", "");
        // Cleared so the final driver assertion can pass only if the last, shorter-named found
        // call fills it.
        SimpleF3SystemInfo.gpuDriverVersion = "";
        found("NVIDIA GeForce RTX 3080 Laptop GPU", "");
        assertEquals("same rank, longer name", "NVIDIA GeForce RTX 3080 Laptop GPU", SimpleF3SystemInfo.gpuName);
        found("NVIDIA GeForce RTX", "31.0.15.3623");
        assertEquals("NVIDIA GeForce RTX 3080 Laptop GPU", SimpleF3SystemInfo.gpuName);
        assertEquals("a same-rank card fills the driver", "31.0.15.3623", SimpleF3SystemInfo.gpuDriverVersion);
    }
}
