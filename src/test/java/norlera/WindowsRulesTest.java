/*
 * Calls three private SimpleF3SystemInfo rules reflectively: naming Windows from an OSHI-shaped
 * object, merging per-processor core sums into the counts, and giving up on a wmic that never
 * exits.
 */
package norlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WindowsRulesTest {
    /** OSHI's operating system and its version info, in one. */
    public static class Os {
        /**
         * formatOshiOs receives this object as the operating system. getVersionInfo returns the
         * same object, so one object answers both calls; the version always reads 10 and only the
         * build varies.
         */
        final String build;

        Os(String build) {
            this.build = build;
        }

        public String getFamily() {
            return "Windows";
        }

        public Os getVersionInfo() {
            return this;
        }

        public String getVersion() {
            return "10";
        }

        public String getBuildNumber() {
            return build;
        }
    }

    @Test
    public void build22000OrLaterIsWindows11() throws Exception {
        // Build 22631 is at or above 22000, so it is named Windows 11 even though the version says
        // 10. Build 19045 stays Windows 10.
        assertEquals("Windows 11", Game.systemInfo("formatOshiOs", new Os("22631")));
        assertEquals("Windows 10", Game.systemInfo("formatOshiOs", new Os("19045")));
    }

    private static void cores(int phys, int log, int sumPhys, int sumLog) throws Exception {
        SimpleF3SystemInfo.physicalCores = phys;
        SimpleF3SystemInfo.logicalCores = log;
        Game.systemInfo("applyCoreSums", sumPhys, sumLog);
    }

    @Test
    public void coreSumsReplaceOnlyAnUnknownSmallerOrSuspectPhysicalCount() throws Exception {
        // An unknown physical count of 0 takes the sum 16, and logical 4 takes the sum 32.
        cores(0, 4, 16, 32);
        assertEquals(16, SimpleF3SystemInfo.physicalCores);
        assertEquals(32, SimpleF3SystemInfo.logicalCores);
        // 8 physical equal to 8 logical is suspect, so the sum 4 replaces it.
        cores(8, 8, 4, 0);
        assertEquals("equal to logical was suspect", 4, SimpleF3SystemInfo.physicalCores);
        // 4 physical below 8 logical is trusted, so the sum 6 leaves it unchanged.
        cores(4, 8, 6, 0);
        assertEquals("a larger sum keeps the count", 4, SimpleF3SystemInfo.physicalCores);
        assertEquals("a zero sum keeps logical", 8, SimpleF3SystemInfo.logicalCores);
    }

    /**
     * The 15 s timeout fails the test if the wmic call waits forever instead of being stopped.
     */
    @Test(timeout = 15000)
    public void aWmicThatNeverExitsIsStoppedWithNoValue() throws Exception {
        // src/test/bin/wmic, first on the tests' PATH, prints no value line and does not exit.
        assertNull(Game.systemInfo("wmicValue", "ComputerSystem", "TotalPhysicalMemory"));
    }
}
