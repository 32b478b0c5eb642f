/*
 * Fills the system-info fields directly after joining and checks the right column: right-aligned
 * chips, their colours and the background box. Any chip whose value is unknown, meaning zero
 * cores, an empty driver or zero frequency, is dropped, and the later chips move up one 10-pixel
 * row.
 */
package norlera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cpw.mods.fml.relauncher.Side;

public class OverlayRightTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void inWorld() throws Exception {
        Game.join(Game.start(tmp.getRoot(), Side.CLIENT));
        SimpleF3SystemInfo.osName = "Windows 11 Pro";
        SimpleF3SystemInfo.processorName = "AMD Ryzen 7 5800X 8-Core Processor 3.8GHz";
        SimpleF3SystemInfo.physicalCores = 8;
        SimpleF3SystemInfo.logicalCores = 16;
        SimpleF3SystemInfo.gpuName = "NVIDIA GeForce RTX 3080";
        SimpleF3SystemInfo.gpuDriverVersion = "31.0.15.3623";
        SimpleF3SystemInfo.totalMemoryGB = 31.9;
        SimpleF3SystemInfo.memoryFrequencyMHz = 3200;
        SimpleF3SystemInfo.javaVersion = "1.8.0_51";
        SimpleF3SystemInfo.javaArch = "64-bit";
    }

    private static void assertDrawn(String f, String... parts) {
        for (String s : parts) {
            assertTrue(s + " in\n" + f, f.contains(s));
        }
    }

    @Test
    public void drawsTheSystemChipsRightAligned() throws Exception {
        Game.tick();
        assertDrawn(Game.frame(), "\"[Steve]\" at 383,16 colour #9255C5", "\"Memory used: ", "\"Memory allocated: ",
                "\"Mods: 1\" at 383,46", "\"OS: Windows 11 Pro\" at 317,56 colour #FFAA00",
                "\"CPU: AMD Ryzen 7 5800X 8-Core Processor\" at 191,66 colour #8B0000",
                "\"Cores: 8 phys, 16 log\" at 299,76", "\"GPU: NVIDIA GeForce RTX 3080\" at 257,86 colour #7FFF00",
                "\"GPU Driver: 31.0.15.3623\" at 281,96", "\"RAM: 31.90 GB\" at 347,106",
                "\"Mem Freq: 3200 MHz\" at 317,116", "\"Java: 1.8.0_51 (64-bit)\" at 287,126",
                "box 187,65 to 429,76 colour #40000000");
    }

    @Test
    public void absentChipsLeaveNoGap() throws Exception {
        SimpleF3SystemInfo.processorName = "Intel(R) Core(TM) i5-8250U CPU @ 1.60GHz";
        SimpleF3SystemInfo.physicalCores = 0;
        SimpleF3SystemInfo.logicalCores = 4;
        // Dropping the driver chip moves RAM from 106 to 96. Dropping the frequency chip as well
        // moves Java from 126 to 106, two rows.
        SimpleF3SystemInfo.gpuDriverVersion = "";
        SimpleF3SystemInfo.memoryFrequencyMHz = 0;
        Game.tick();
        String f = Game.frame();
        // A zero physical count drops only its part of the Cores chip, leaving "4 log". The CPU
        // chip colour changes with the processor name.
        assertDrawn(f, "\"CPU: Intel(R) Core(TM) i5-8250U CPU @ 1.60GHz\" at 155,66 colour #00FF00",
                "\"Cores: 4 log\" at", "\"GPU: NVIDIA GeForce RTX 3080\" at 257,86", "\"RAM: 31.90 GB\" at 347,96",
                "\"Java: 1.8.0_51 (64-bit)\" at 287,106");
        assertFalse(f.contains("GPU Driver") || f.contains("Mem Freq"));
    }
}
