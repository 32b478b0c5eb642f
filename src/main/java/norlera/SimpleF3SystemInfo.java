/*
 * Collects operating system, CPU, core counts, GPU, Java and RAM details into public volatile
 * static fields that the F3 overlay reads, plus two preformatted memory lines. bootstrapAfterMenu
 * is the entry point: it first tries a properties cache file, and on a miss it fills quick JVM,
 * Windows and GL values, then either attaches already-extracted OSHI/JNA jars through a
 * URLClassLoader or extracts them from the mod jar behind a Swing progress window. A background
 * thread then probes through OSHI by reflection when the jars loaded, or through registry, wmic
 * and PowerShell child processes when they did not, and writes the cache. Every GPU candidate
 * passes through one vendor ranking, so a higher-ranked card wins whatever order the sources
 * report it in. captureGlOnMainThread, and therefore bootstrapAfterMenu, must run on the thread
 * that owns the GL context.
 */
package norlera;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.minecraft.client.Minecraft;
import net.minecraft.util.StatCollector;

import org.lwjgl.opengl.GL11;

/**
 * Hardware snapshot for the F3 overlay's right side.
 * <p>
 * Libs: extract bundled OSHI/JNA → config/norlera/libs, attach external loader when present.
 * <p>
 * Disk cache: reused after one full probe; F3 strings come from cache or JVM/Windows fallbacks.
 */
public final class SimpleF3SystemInfo {

    /**
     * No instances: every field and method is static and is used through the static entry points.
     */
    private SimpleF3SystemInfo() {}

    /**
     * Resolved against the game directory that libsDir reads from
     * Minecraft.func_71410_x().field_71412_D. The forward slashes are swapped for the platform
     * separator before use.
     */
    private static final String REL_DIR = "config/norlera/libs";
    /** Jar path for extracted mirrors (must match assets layout). */
    private static final String BUNDLED_PREFIX = "/assets/norlera/bundled-libs/";
    /**
     * Cache file name inside config/norlera. loadDiskCache reads it, and saveDiskCache and
     * persistGpuIntoCacheIfNeeded write it.
     */
    private static final String CACHE_NAME = "system-info.cache";
    /**
     * loadDiskCache ignores any file whose "version" property differs from this string, so
     * changing it forces one full probe on every install.
     */
    private static final String CACHE_VERSION = "3";

    /**
     * All four jars must exist for attachExternalLoader to succeed. Array order sets both the
     * extraction order and the progress-bar step order, and the array length is the bar's maximum.
     * Each name is used both as the resource name under BUNDLED_PREFIX and as the extracted file
     * name, so the two must match.
     */
    private static final LibSpec[] LIBS = new LibSpec[]{
            new LibSpec("oshi-core-6.4.13.jar"),
            new LibSpec("jna-5.13.0.jar"),
            new LibSpec("jna-platform-5.13.0.jar"),
            new LibSpec("slf4j-api-2.0.12.jar")
    };

    /**
     * compareAndSet on this flag lets the body of bootstrapAfterMenu run once, however often it is
     * called.
     */
    private static final AtomicBoolean bootstrapStarted = new AtomicBoolean(false);
    /**
     * startCollectAsync sets this before it spawns the probe thread, and a cache hit sets it
     * directly, so at most one full collection starts per session.
     */
    private static final AtomicBoolean collectStarted   = new AtomicBoolean(false);

    /**
     * attachExternalLoader writes libLoader and oshiLoader together, and both refer to the same
     * URLClassLoader when set. On failure both are nulled again.
     */
    private static volatile URLClassLoader libLoader;
    private static volatile ClassLoader oshiLoader;
    /**
     * libsReady is true only after attachExternalLoader has loaded and initialized both the OSHI
     * and JNA entry classes.
     */
    private static volatile boolean libsReady;
    /**
     * Becomes true when the probe thread finishes, whether it succeeded or threw, or immediately
     * on a cache hit.
     */
    private static volatile boolean collectDone;

    /** True after a successful main-thread glGetString pass (or a discrete GPU loaded from cache). */
    private static volatile boolean glCaptured;

    /**
     * "…" means not yet known. isGpuStringUsable, loadDiskCache and saveDiskCache treat that exact
     * string as missing, so the placeholder text must stay identical everywhere. The fields are
     * volatile because probe threads write them while the render thread reads them.
     */
    public static volatile String osName = "…";
    public static volatile String osArch = "";
    public static volatile String processorName = "…";
    /**
     * Zero means unknown. finalizeCoreCounts never leaves physicalCores negative or logicalCores
     * at zero or below.
     */
    public static volatile int physicalCores;
    public static volatile int logicalCores;
    public static volatile String gpuName = "…";
    public static volatile String gpuDriverVersion = "";
    public static volatile String javaVersion = "";
    public static volatile String javaArch = "";
    /**
     * Stays 0.0 until a probe reports enough bytes. A cache hit needs a value above 0.5 here.
     */
    public static volatile double totalMemoryGB = 0.0;
    public static volatile long memoryFrequencyMHz = 0;
    /**
     * updateMemoryCache rebuilds these at most once a second, so the overlay can read them every
     * frame without recomputing.
     */
    public static volatile String cachedUseMem = "…";
    public static volatile String cachedAllocMem = "…";
    /**
     * Time of the last rebuild in epoch milliseconds. Starting at 0 lets the first call through.
     */
    private static long lastMemUpdateMs = 0;

    public static boolean isCollectDone() {
        return collectDone;
    }

    public static boolean hasOshi() {
        // True only after attachExternalLoader succeeded and no later failure reset the loader
        // fields.
        return libsReady && oshiLoader != null;
    }

    /**
     * Call on the main thread only (needs a GL context).
     * Skips the GL calls once a discrete GPU name is known.
     */
    public static void captureGlOnMainThread() {
        // Priority 2 or more means an NVIDIA-style or non-APU AMD name is already known. The GL
        // renderer could then only tie or rank lower, so the GL calls are skipped.
        if (glCaptured && isGpuStringUsable(gpuName) && gpuVendorPriority(gpuName) >= 2) {
            return;
        }
        try {
            // The renderer string is the candidate GPU name, and the version string doubles as the
            // driver text shown beside it.
            String gl = GL11.glGetString(GL11.GL_RENDERER);
            String gv = GL11.glGetString(GL11.GL_VERSION);
            // A usable renderer still goes through setGpuIfBetter, so an Intel renderer cannot
            // replace a cached NVIDIA name. When the renderer is unusable, for example a
            // virtual-machine adapter, the version only fills an empty driver field next to an
            // already known discrete card.
            if (gl != null && gl.length() > 0 && isGpuStringUsable(gl)) {
                setGpuIfBetter(gl, gv);
            } else if (gv != null && gv.length() > 0
                    && isGpuStringUsable(gpuName)
                    && gpuVendorPriority(gpuName) >= 2
                    && (gpuDriverVersion == null || gpuDriverVersion.length() == 0)) {
                gpuDriverVersion = gv;
            }
            // Marked as captured even when the renderer was not adopted, so seedJavaFallback skips
            // its own GL query. The early return above also needs a discrete name before it skips
            // GL.
            glCaptured = true;
        } catch (Throwable t) {
            System.out.println("NorleRa: GL capture failed (will keep fallback): " + t.getMessage());
        }
    }

    /**
     * Rejects null, empty, the "…" and "Unknown" placeholders, virtual or remote adapters, and
     * messages containing "no valid" or "no gl". Example: "Microsoft Basic Render Driver"
     * lowercases to a string containing "microsoft basic render" and returns false.
     */
    private static boolean isGpuStringUsable(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        if ("…".equals(s) || "Unknown".equals(s)) {
            return false;
        }
        String lower = s.toLowerCase();
        if (isSkippedGpuName(lower)) {
            return false;
        }
        return lower.indexOf("no valid") < 0 && lower.indexOf("no gl") < 0;
    }

    /**
     * Expects a lowercased string, because every pattern here is lowercase and indexOf is
     * case-sensitive.
     */
    private static boolean isSkippedGpuName(String lower) {
        return lower.indexOf("microsoft basic render") >= 0
                || lower.indexOf("remote desktop") >= 0
                || lower.indexOf("virtualbox") >= 0
                || lower.indexOf("vmware") >= 0
                || lower.indexOf("parallels") >= 0;
    }

    /**
     * Ranks names as 3 for NVIDIA families, 2 for AMD names that do not look integrated, 1 for
     * APU-like AMD or Intel names, and 0 for empty, skipped or unrecognized ones. Matching is
     * plain substring search on the uppercased name, and NVIDIA is tested first. So any name
     * containing "RTX" or "GTX" ranks 3, and a name mentioning both AMD and Intel ranks as AMD.
     */
    private static int gpuVendorPriority(String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        String u = name.toUpperCase();
        String lower = name.toLowerCase();
        if (isSkippedGpuName(lower)) {
            return 0;
        }
        if (u.indexOf("NVIDIA") >= 0 || u.indexOf("GEFORCE") >= 0 || u.indexOf("RTX") >= 0
                || u.indexOf("GTX") >= 0 || u.indexOf("QUADRO") >= 0 || u.indexOf("TESLA") >= 0) {
            return 3;
        }
        boolean amdFamily = u.indexOf("AMD") >= 0 || u.indexOf("ATI") >= 0 || u.indexOf("RADEON") >= 0;
        if (amdFamily) {
            // Example: "AMD Radeon Graphics" contains "RADEON GRAPHICS" with no "RX", "PRO" or "HD
            // ", so it ranks 1. "AMD Radeon RX" contains "RX" and ranks 2.
            boolean likelyIgpu = (u.indexOf("RADEON GRAPHICS") >= 0 && u.indexOf("RX") < 0 && u.indexOf("PRO") < 0
                    && u.indexOf("HD ") < 0)
                    || u.indexOf("GRAPHICS(TM)") >= 0;
            if (!likelyIgpu) {
                return 2;
            }
            return 1; // Radeon Graphics / APU-like strings
        }
        if (u.indexOf("INTEL") >= 0 || u.indexOf("UHD") >= 0 || u.indexOf("IRIS") >= 0
                || u.indexOf("HD GRAPHICS") >= 0) {
            return 1;
        }
        return 0;
    }

    /** Prefer discrete GPU cards when OSHI/GL list iGPU before dGPU. */
    private static void setGpuIfBetter(String name, String driverOrVersion) {
        // cur is -1 while gpuName is a placeholder, so any usable name, even one ranked 0,
        // replaces it. A higher rank always replaces. An equal positive rank replaces only with a
        // longer string, for example "NVIDIA GeForce RTX Laptop GPU" replaces "NVIDIA GeForce
        // RTX". An equal rank of 0 never replaces an existing usable name.
        if (!isGpuStringUsable(name)) {
            return;
        }
        int next = gpuVendorPriority(name);
        int cur = isGpuStringUsable(gpuName) ? gpuVendorPriority(gpuName) : -1;
        if (next > cur || (next == cur && next > 0
                && (gpuName == null || name.length() > gpuName.length()))) {
            gpuName = name;
            // The driver is overwritten only with non-empty text. A null or empty driver leaves
            // gpuDriverVersion as it was.
            if (driverOrVersion != null && driverOrVersion.length() > 0) {
                gpuDriverVersion = driverOrVersion;
            }
            return;
        }
        // A candidate that ties at rank 2 or more without replacing the name can still fill an
        // empty driver field.
        if (next == cur && next >= 2 && (gpuDriverVersion == null || gpuDriverVersion.length() == 0)
                && driverOrVersion != null && driverOrVersion.length() > 0) {
            gpuDriverVersion = driverOrVersion;
        }
    }

    public static void bootstrapAfterMenu() {
        // Must run on the GL thread, because both branches below call captureGlOnMainThread
        // directly.
        if (!bootstrapStarted.compareAndSet(false, true)) {
            return;
        }
        // Cache hit: only JVM-derived fields and the GPU are refreshed. OS, CPU, core counts and
        // memory frequency come from the file.
        if (loadDiskCache()) {
            refreshLightweightFields();
            captureGlOnMainThread();
            // The cache held no discrete card, so Windows GPUs are re-probed in the background,
            // and that thread writes the result back.
            if (gpuVendorPriority(gpuName) < 2) {
                startGpuRefreshAsync();
            }
            // Writes a GPU name found by the GL pass back to the cache if it differs from what the
            // file holds.
            persistGpuIntoCacheIfNeeded();
            // Marking collection as both started and done keeps startCollectAsync from launching
            // the full probe in this session.
            collectStarted.set(true);
            collectDone = true;
            System.out.println("NorleRa: F3 system info loaded from cache (skip heavy probe)");
            return;
        }
        // Cache miss: fallback values are filled synchronously first, so the overlay has real text
        // while the background probe runs. On Windows this already runs the reg, wmic and
        // PowerShell processes on the calling thread.
        seedJavaFallback();
        captureGlOnMainThread();
        // null when the game directory is unavailable. libsDir also creates the directory when it
        // is missing.
        final File dir = libsDir();
        // The jars are attached only when all of them already exist. Otherwise they are extracted
        // behind a progress window.
        if (dir != null && allPresent(dir) && attachExternalLoader(dir)) {
            startCollectAsync();
            return;
        }
        // With no directory to extract into, the probe runs without OSHI and relies on the JVM and
        // Windows fallbacks.
        if (dir == null) {
            startCollectAsync();
            return;
        }

        // Reached when a jar is missing or attaching the present jars failed. extractBundledOne
        // keeps existing files over 1000 bytes, so only missing or short files are rewritten
        // before attaching is tried again.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showForcedExtractWindow(dir);
            }
        });
    }

    /** Cheap JVM-only refresh on cache hit. */
    private static void refreshLightweightFields() {
        // OS name, CPU and core counts stay as loaded from the cache. Only values that come from
        // this JVM are re-read.
        try {
            javaVersion = System.getProperty("java.version", javaVersion);
            String arch = System.getProperty("os.arch", "");
            // "64-bit" when os.arch contains "64": "amd64" gives 64-bit and "x86" gives 32-bit.
            javaArch = (arch != null && arch.contains("64")) ? "64-bit" : "32-bit";
            if (arch != null && arch.length() > 0) {
                osArch = arch;
            }
            // RAM from the MXBean overrides the cached figure when it reports more than 512 MiB.
            probePhysicalMemoryMxBean();
            updateMemoryCache();
        } catch (Throwable ignored) {}
    }

    /** Rebuilds the memory lines, throttled to once per second. */
    public static void updateMemoryCache() {
        // The first call always passes because lastMemUpdateMs starts at 0.
        long now = System.currentTimeMillis();
        if (now - lastMemUpdateMs < 1000) {
            return;
        }
        lastMemUpdateMs = now;
        Runtime rt = Runtime.getRuntime();
        // maxMemory is the heap ceiling, totalMemory is the heap currently reserved, and used is
        // the reserved part that is not free.
        long max = rt.maxMemory(), total = rt.totalMemory(), free = rt.freeMemory(), used = total - free;
        String useLabel = StatCollector.func_74838_a("f3.usemem");
        String allocLabel = StatCollector.func_74838_a("f3.allocmem");
        // Integer division: 1536 MiB used of a 4096 MiB max gives 37.5, truncated to 37, shown as
        // "37% - 1536MB / 4096MB". Labels come from StatCollector.func_74838_a with the keys
        // above.
        cachedUseMem = useLabel + ": " + (used * 100L / max) + "% - " + (used / 1024 / 1024) + "MB / " + (max / 1024 / 1024) + "MB";
        cachedAllocMem = allocLabel + ": " + (total * 100L / max) + "% - " + (total / 1024 / 1024) + "MB / " + (max / 1024 / 1024) + "MB";
    }

    /** Fills F3 strings from JVM props, the Windows native probe and GL (no OSHI). */
    private static void seedJavaFallback() {
        // Any failure stops the remaining steps but keeps whatever was already assigned.
        try {
            javaVersion = System.getProperty("java.version", "?");
            String arch = System.getProperty("os.arch", "");
            javaArch = (arch != null && arch.contains("64")) ? "64-bit" : "32-bit";
            osName = System.getProperty("os.name", "Unknown");
            osArch = arch != null ? arch : "";
            // The JVM processor count is the first guess. The Windows probe can replace it with
            // WMI sums.
            logicalCores = Runtime.getRuntime().availableProcessors();
            probePhysicalMemoryMxBean();
            // On Windows this can overwrite osName and processorName with registry values and set
            // RAM, cores and GPU.
            probeWindowsNative();
            // Runs only when no GL pass has completed yet. If the GL call throws, a GPU name that
            // is still the placeholder becomes "Unknown".
            if (!glCaptured) {
                try {
                    String gl = GL11.glGetString(GL11.GL_RENDERER);
                    if (gl != null && gl.length() > 0) {
                        setGpuIfBetter(gl, null);
                    }
                } catch (Throwable ignored) {
                    if ("…".equals(gpuName)) {
                        gpuName = "Unknown";
                    }
                }
            }
            // Enforces the core-count rules before the memory lines are rebuilt.
            finalizeCoreCounts();
            updateMemoryCache();
        } catch (Throwable ignored) {}
    }

    /** HotSpot/Oracle only — sets total RAM from the platform MXBean. */
    private static void probePhysicalMemoryMxBean() {
        // Only JVMs whose MXBean implements com.sun.management.OperatingSystemMXBean expose total
        // physical memory. On other JVMs this returns with totalMemoryGB unchanged.
        try {
            java.lang.management.OperatingSystemMXBean bean =
                    java.lang.management.ManagementFactory.getOperatingSystemMXBean();
            if (!(bean instanceof com.sun.management.OperatingSystemMXBean)) {
                return;
            }
            com.sun.management.OperatingSystemMXBean sun =
                    (com.sun.management.OperatingSystemMXBean) bean;
            long bytes = sun.getTotalPhysicalMemorySize();
            // Sizes of 512 MiB or less are ignored. Division is by 2^30, so 17,179,869,184 bytes
            // gives 16.0.
            if (bytes > 512L * 1024L * 1024L) {
                totalMemoryGB = bytes / 1073741824.0;
            }
        } catch (Throwable ignored) {}
    }

    private static void finalizeCoreCounts() {
        // A zero or negative logical count falls back to the JVM's processor count.
        if (logicalCores <= 0) {
            logicalCores = Runtime.getRuntime().availableProcessors();
        }
        // Physical stays 0 when unknown. Only negative values are clamped.
        if (physicalCores < 0) {
            physicalCores = 0;
        }
    }

    private static void probeWindowsNative() {
        // Every step below calls Windows tools, so any other OS returns immediately.
        String osProp = System.getProperty("os.name", "");
        if (osProp == null || !osProp.toLowerCase().contains("windows")) {
            return;
        }
        try {
            // Reads CurrentBuild first and CurrentBuildNumber when that is missing or empty. Both
            // live under the same key.
            String buildStr = regQuery("HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "CurrentBuild");
            if (buildStr == null || buildStr.length() == 0) {
                buildStr = regQuery("HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "CurrentBuildNumber");
            }
            String product = regQuery("HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "ProductName");
            // Missing or unparsable build text leaves build at 0, so ProductName is used
            // unchanged.
            int build = 0;
            if (buildStr != null) {
                try {
                    build = Integer.parseInt(buildStr.trim());
                } catch (NumberFormatException ignored) {}
            }
            // Builds of 22000 or more are labeled Windows 11. A ProductName such as "Windows 10
            // Pro" becomes "Windows 11 Pro", and a missing one becomes plain "Windows 11".
            if (build >= 22000) {
                if (product != null && product.length() > 0) {
                    osName = product.replace("Windows 10", "Windows 11");
                } else {
                    osName = "Windows 11";
                }
            } else if (product != null && product.length() > 0) {
                osName = product;
            }

            // Reads the first processor entry only. A blank value keeps the previous name.
            String cpu = regQuery("HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0",
                    "ProcessorNameString");
            if (cpu != null && cpu.trim().length() > 0) {
                processorName = cpu.trim();
            }

            // RAM chain: MXBean first, then wmic, then PowerShell. Each later step runs only while
            // the total is still under 0.5.
            if (totalMemoryGB < 0.5) {
                probePhysicalMemoryMxBean();
            }
            if (totalMemoryGB < 0.5) {
                String memBytes = wmicValue("ComputerSystem", "TotalPhysicalMemory");
                if (memBytes == null || memBytes.length() == 0) {
                    memBytes = powershellExpand("Win32_ComputerSystem", "TotalPhysicalMemory");
                }
                if (memBytes != null && memBytes.length() > 0) {
                    try {
                        long bytes = Long.parseLong(memBytes.trim());
                        // This path accepts anything over 1 MiB, unlike the 512 MiB floor of the
                        // MXBean and OSHI paths.
                        if (bytes > 1024L * 1024L) {
                            totalMemoryGB = bytes / 1073741824.0;
                        }
                    } catch (NumberFormatException ignored) {}
                }
            }

            // Cores and GPUs are probed last, each with its own wmic-then-PowerShell fallback.
            probeWindowsCpuCores();
            probeWindowsGpus();
        } catch (Throwable t) {
            System.out.println("NorleRa: Windows native probe failed: " + t.getMessage());
        }
    }

    /** Picks the highest-priority card from WMIC/PowerShell (not list order). */
    private static void probeWindowsGpus() {
        // Parallel lists: index i of drivers belongs to index i of names.
        List<String> names = new ArrayList<>();
        List<String> drivers = new ArrayList<>();

        // PowerShell runs only when wmic produced no names at all.
        if (!readWmicVideoControllers(names, drivers)) {
            readPowershellVideoControllers(names, drivers);
        }

        String bestName = null;
        String bestDriver = null;
        int bestPri = -1;
        // Keeps the first card of the highest rank, since only a strictly higher rank replaces the
        // current pick. Example: ["Intel UHD Graphics", "NVIDIA GeForce GTX"] ranks 1 then 3, so
        // the NVIDIA card is chosen.
        for (int i = 0; i < names.size(); i++) {
            String n = names.get(i);
            // Guards against a drivers list shorter than names. Both readers add entries to the
            // two lists in pairs.
            String d = i < drivers.size() ? drivers.get(i) : null;
            if (!isGpuStringUsable(n)) {
                continue;
            }
            int pri = gpuVendorPriority(n);
            if (pri > bestPri) {
                bestPri = pri;
                bestName = n;
                bestDriver = d;
            }
        }
        if (bestName != null) {
            // The pick still competes with the current name, so it cannot replace a higher-ranked
            // GL or OSHI result.
            setGpuIfBetter(bestName, bestDriver);
        }
    }

    /** {@code wmic path win32_VideoController get Name,DriverVersion /value} */
    private static boolean readWmicVideoControllers(List<String> names, List<String> drivers) {
        BufferedReader reader = null;
        Process p = null;
        try {
            // With /value, wmic prints one Key=Value line per property, with blank lines between
            // controllers.
            ProcessBuilder pb = new ProcessBuilder("wmic", "path", "win32_VideoController",
                    "get", "Name,DriverVersion", "/value");
            // stderr is merged into stdout so one reader drains both streams.
            pb.redirectErrorStream(true);
            p = pb.start();
            // Destroys wmic after 4 s so the read loop below cannot wait indefinitely. The
            // resulting end of stream, or an exception, ends parsing.
            scheduleDestroy(p, 4000, "SF3-WMIC-GPU-Timeout");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream(),
                    Charset.defaultCharset()));
            String curName = null;
            String curDrv = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // A blank line closes the current record. Records without a Name line are dropped.
                if (line.length() == 0) {
                    if (curName != null) {
                        names.add(curName);
                        drivers.add(curDrv != null ? curDrv : "");
                        curName = null;
                        curDrv = null;
                    }
                    continue;
                }
                // Case-insensitive prefix test. 5 and 14 are the lengths of "Name=" and
                // "DriverVersion=".
                if (line.regionMatches(true, 0, "Name=", 0, 5)) {
                    curName = line.substring(5).trim();
                } else if (line.regionMatches(true, 0, "DriverVersion=", 0, 14)) {
                    curDrv = line.substring(14).trim();
                }
            }
            // Flushes the last record when the output ends without a trailing blank line.
            if (curName != null) {
                names.add(curName);
                drivers.add(curDrv != null ? curDrv : "");
            }
            try {
                p.waitFor();
            } catch (InterruptedException ignored) {}
            // True only when at least one name was read. probeWindowsGpus uses this to decide
            // whether to skip PowerShell.
            return !names.isEmpty();
        } catch (Throwable ignored) {
            return false;
        } finally {
            closeQuietly(reader);
            destroyQuietly(p);
        }
    }

    /** PowerShell CIM fallback when wmic yields nothing. */
    private static void readPowershellVideoControllers(List<String> names, List<String> drivers) {
        BufferedReader reader = null;
        Process p = null;
        try {
            // Prints one "name|driver" line per controller.
            String cmd = "Get-CimInstance Win32_VideoController | ForEach-Object { "
                    + "$_.Name + '|' + $_.DriverVersion }";
            ProcessBuilder pb = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive",
                    "-Command", cmd);
            pb.redirectErrorStream(true);
            p = pb.start();
            scheduleDestroy(p, 6000, "SF3-PS-GPU-Timeout");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream(),
                    Charset.defaultCharset()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                int bar = line.indexOf('|');
                // bar > 0 keeps a line that starts with "|" whole as a name. A line without "|"
                // gets an empty driver.
                if (bar > 0) {
                    names.add(line.substring(0, bar).trim());
                    drivers.add(line.substring(bar + 1).trim());
                } else {
                    names.add(line);
                    drivers.add("");
                }
            }
            try {
                p.waitFor();
            } catch (InterruptedException ignored) {}
        } catch (Throwable ignored) {
        } finally {
            closeQuietly(reader);
            destroyQuietly(p);
        }
    }

    /** PowerShell CIM fallback when wmic returns nothing; returns the first non-empty output line. */
    private static String powershellExpand(String cimClass, String property) {
        BufferedReader reader = null;
        Process p = null;
        try {
            // Example: ("Win32_ComputerSystem", "TotalPhysicalMemory") builds "(Get-CimInstance
            // Win32_ComputerSystem).TotalPhysicalMemory".
            String cmd = "(Get-CimInstance " + cimClass + ")." + property;
            ProcessBuilder pb = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive",
                    "-Command", cmd);
            pb.redirectErrorStream(true);
            p = pb.start();
            scheduleDestroy(p, 5000, "SF3-PS-Timeout");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream(),
                    Charset.defaultCharset()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Returns the first non-blank line directly, and finally still closes the reader
                // and destroys the process. Because stderr is merged, that line may be an error
                // message, which the only caller's Long.parseLong then rejects.
                if (line.length() > 0) {
                    return line;
                }
            }
            try {
                p.waitFor();
            } catch (InterruptedException ignored) {}
        } catch (Throwable ignored) {
        } finally {
            closeQuietly(reader);
            destroyQuietly(p);
        }
        return null;
    }

    /** Destroys the process after the given delay on a daemon thread. */
    private static void scheduleDestroy(final Process proc, final long ms, String threadName) {
        // Sleeps for ms, then destroys the process. An interrupt ends the thread without
        // destroying. The thread is a daemon, so while it sleeps it never keeps the JVM alive.
        Thread killer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                }
                catch (InterruptedException ignored) {
                    return;
                }
                destroyQuietly(proc);
            }
        }, threadName);
        killer.setDaemon(true);
        killer.start();
    }

    /**
     * Accepts null and swallows errors, so it can run in finally blocks after either a normal exit
     * or a timeout kill.
     */
    private static void destroyQuietly(Process p) {
        if (p == null) {
            return;
        }
        try {
            p.destroy();
        }
        catch (Throwable ignored) {
        }
    }

    /**
     * Same contract for readers: null is allowed and close failures are ignored.
     */
    private static void closeQuietly(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        }
        catch (Throwable ignored) {
        }
    }

    /**
     * Sums NumberOfCores and NumberOfLogicalProcessors across CPU instances,
     * via WMIC first and PowerShell CIM as fallback.
     */
    private static void probeWindowsCpuCores() {
        // PowerShell runs only when wmic found neither a physical nor a logical count.
        if (!probeWindowsCpuCoresWmic()) {
            probeWindowsCpuCoresPowershell();
        }
    }

    private static boolean probeWindowsCpuCoresWmic() {
        BufferedReader reader = null;
        Process p = null;
        try {
            ProcessBuilder pb = new ProcessBuilder("wmic", "cpu", "get",
                    "NumberOfCores,NumberOfLogicalProcessors", "/value");
            pb.redirectErrorStream(true);
            p = pb.start();
            scheduleDestroy(p, 4000, "SF3-WMIC-Timeout");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream(),
                    Charset.defaultCharset()));
            // Sums across processor instances, since wmic prints one pair per socket. Two sockets
            // of 8 cores and 16 threads give 16 and 32.
            int sumPhys = 0;
            int sumLog = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                // Unparsable values are skipped and leave the running sums unchanged.
                if (line.regionMatches(true, 0, "NumberOfCores=", 0, "NumberOfCores=".length())) {
                    try {
                        sumPhys += Integer.parseInt(line.substring("NumberOfCores=".length()).trim());
                    } catch (NumberFormatException ignored) {}
                } else if (line.regionMatches(true, 0, "NumberOfLogicalProcessors=", 0,
                        "NumberOfLogicalProcessors=".length())) {
                    try {
                        sumLog += Integer.parseInt(line.substring("NumberOfLogicalProcessors=".length()).trim());
                    } catch (NumberFormatException ignored) {}
                }
            }
            try {
                p.waitFor();
            } catch (InterruptedException ignored) {}
            // Applied before returning, so a partial result such as a logical count alone is still
            // used.
            applyCoreSums(sumPhys, sumLog);
            // The boolean only decides whether PowerShell is tried.
            return sumPhys > 0 || sumLog > 0;
        } catch (Throwable ignored) {
            return false;
        } finally {
            closeQuietly(reader);
            destroyQuietly(p);
        }
    }

    /** PowerShell: first line = SUM(NumberOfCores), second = SUM(NumberOfLogicalProcessors). */
    private static void probeWindowsCpuCoresPowershell() {
        BufferedReader reader = null;
        Process p = null;
        try {
            // Prints two lines: the summed NumberOfCores, then the summed
            // NumberOfLogicalProcessors.
            String cmd = "$c=Get-CimInstance Win32_Processor;"
                    + "($c|Measure-Object NumberOfCores -Sum).Sum;"
                    + "($c|Measure-Object NumberOfLogicalProcessors -Sum).Sum";
            ProcessBuilder pb = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive",
                    "-Command", cmd);
            pb.redirectErrorStream(true);
            p = pb.start();
            scheduleDestroy(p, 6000, "SF3-PS-Cores-Timeout");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream(),
                    Charset.defaultCharset()));
            int sumPhys = 0;
            int sumLog = 0;
            // idx counts numeric lines only, so non-numeric lines merged from stderr do not shift
            // which sum lands where.
            int idx = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                try {
                    // Parsed as a double, so forms like "16.0" also work, then truncated to int.
                    int v = (int) Double.parseDouble(line);
                    if (idx == 0) {
                        sumPhys = v;
                    } else if (idx == 1) {
                        sumLog = v;
                    }
                    idx++;
                } catch (NumberFormatException ignored) {}
            }
            try {
                p.waitFor();
            } catch (InterruptedException ignored) {}
            applyCoreSums(sumPhys, sumLog);
        } catch (Throwable ignored) {
        } finally {
            closeQuietly(reader);
            destroyQuietly(p);
        }
    }

    /**
     * Non-positive sums change nothing. logicalCores is updated first, so the equality test below
     * uses the new logical count. Trace: OSHI gave 12 and 12, and wmic sums 6 and 12. Logical
     * stays 12, suspectEqual is true because 6 < 12, and physical becomes 6.
     */
    private static void applyCoreSums(int sumPhys, int sumLog) {
        if (sumLog > 0) {
            logicalCores = sumLog;
        }
        if (sumPhys > 0) {
            // Replace physical when unknown, smaller, or suspiciously equal to logical.
            boolean suspectEqual = physicalCores > 0 && logicalCores > 1
                    && physicalCores == logicalCores && sumPhys < logicalCores;
            if (physicalCores <= 0 || suspectEqual || sumPhys < physicalCores) {
                physicalCores = sumPhys;
            }
        }
    }

    /** Read one value via {@code reg query <key> /v ValueName}. */
    private static String regQuery(String key, String valueName) {
        // Runs reg query and scans for the first line that starts with valueName, ignoring case.
        BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec(new String[]{
                    "reg", "query", key, "/v", valueName
            });
            reader = new BufferedReader(new InputStreamReader(p.getInputStream(),
                    Charset.defaultCharset()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.regionMatches(true, 0, valueName, 0, valueName.length())) {
                    // reg prints name, type and data separated by runs of spaces. Splitting on two
                    // or more spaces keeps multi-word data intact: "ProductName    REG_SZ
                    // Windows 10 Pro" yields "Windows 10 Pro".
                    String[] parts = line.split("\\s{2,}");
                    if (parts.length >= 3) {
                        return parts[parts.length - 1].trim();
                    }
                    // Fallback when fewer than three parts appear: only the last space-separated
                    // word is returned.
                    int idx = line.lastIndexOf(' ');
                    if (idx > 0) {
                        return line.substring(idx + 1).trim();
                    }
                }
            }
            p.waitFor();
        } catch (Throwable ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {}
        }
        // null when the value line never appears or any step throws.
        return null;
    }

    /** {@code wmic <alias> get <property> /value} */
    private static String wmicValue(String alias, String property) {
        // Returns the text after "Property=" on the first matching line. An empty value returns
        // "", which the caller treats like null.
        BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec(new String[]{
                    "wmic", alias, "get", property, "/value"
            });
            // Same 4 s kill as the other wmic calls.
            scheduleDestroy(p, 4000, "SF3-WMIC-Value-Timeout");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream(),
                    Charset.defaultCharset()));
            String prefix = property + "=";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.regionMatches(true, 0, prefix, 0, prefix.length())) {
                    return line.substring(prefix.length()).trim();
                }
            }
            p.waitFor();
        } catch (Throwable ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    private static File libsDir() {
        // Creates the directory when missing. extractBundledOne makes a second attempt before
        // writing.
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71412_D == null) {
                return null;
            }
            File dir = new File(mc.field_71412_D, REL_DIR.replace('/', File.separatorChar));
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            return dir;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Checks existence only, not size. A jar that cannot be loaded is caught later by
     * attachExternalLoader.
     */
    private static boolean allPresent(File dir) {
        for (int i = 0; i < LIBS.length; i++) {
            if (!new File(dir, LIBS[i].fileName).isFile()) {
                return false;
            }
        }
        return true;
    }

    private static boolean attachExternalLoader(File dir) {
        try {
            // Set before any JNA class loads. JNA reads this property to use the native library it
            // ships rather than one found on the system path.
            System.setProperty("jna.nosys", "true");
            List<URL> urls = new ArrayList<URL>();
            for (int i = 0; i < LIBS.length; i++) {
                File f = new File(dir, LIBS[i].fileName);
                // Any missing jar aborts before a loader is built.
                if (!f.isFile()) {
                    return false;
                }
                urls.add(f.toURI().toURL());
            }
            URL[] arr = urls.toArray(new URL[urls.size()]);
            // The parent is this class's own loader, so standard parent-first delegation applies.
            libLoader = new URLClassLoader(arr, SimpleF3SystemInfo.class.getClassLoader());
            // Initializing both entry classes here makes linkage or native-loading errors surface
            // in this catch rather than during the probe.
            Class.forName("oshi.SystemInfo", true, libLoader);
            Class.forName("com.sun.jna.Native", true, libLoader);
            oshiLoader = libLoader;
            libsReady = true;
            System.out.println("NorleRa: System-info libs loaded from " + dir.getAbsolutePath());
            return true;
        } catch (Throwable t) {
            // All three are reset so hasOshi and collectSystemInfo see a consistent state with no
            // libraries.
            libsReady = false;
            libLoader = null;
            oshiLoader = null;
            System.out.println("NorleRa: Could not attach system-info libs: " + t.getMessage());
            return false;
        }
    }

    private static void showForcedExtractWindow(final File dir) {
        // Runs on the Swing event thread, where bootstrapAfterMenu posted it.
        final JFrame frame = new JFrame("Simple F3 — system libraries");
        // The window cannot be closed until extraction finishes. The close operation switches to
        // DISPOSE_ON_CLOSE afterwards.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setAlwaysOnTop(true);
        final JLabel label = new JLabel("<html>Unpacking OSHI/JNA (~3 MB) for F3 system info.<br/>"
                + "Bundled in the mod — no internet required. Game keeps running.</html>");
        // One step per jar. The final update sets the bar to LIBS.length.
        final JProgressBar bar = new JProgressBar(0, LIBS.length);
        bar.setStringPainted(true);
        bar.setString("Starting…");
        final JPanel root = new JPanel(new BorderLayout(8, 8));
        root.add(label, BorderLayout.NORTH);
        root.add(bar, BorderLayout.CENTER);
        root.setPreferredSize(new Dimension(420, 100));
        frame.setContentPane(root);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        // Extraction and attaching run on their own thread so the event thread stays free to paint
        // progress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (int i = 0; i < LIBS.length; i++) {
                    final int step = i;
                    // step is a final copy of i for the Swing callback. All component updates are
                    // posted to the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            bar.setValue(step);
                            bar.setString(LIBS[step].fileName);
                        }
                    });
                    // Stops at the first failing jar, and ok then short-circuits
                    // attachExternalLoader.
                    if (!extractBundledOne(dir, LIBS[i])) {
                        ok = false;
                        break;
                    }
                }
                // Attaching happens on this worker thread before the probe starts, so
                // collectSystemInfo sees libsReady.
                final boolean success = ok && attachExternalLoader(dir);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        bar.setValue(LIBS.length);
                        if (success) {
                            bar.setString("Done");
                            label.setText("<html>Libraries ready.</html>");
                        } else {
                            bar.setString("Failed — using fallback");
                            label.setText("<html>Unpack failed. F3 uses Windows/Java fallbacks.</html>");
                        }
                        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                        // Closes the window after 800 ms on success or 2500 ms on failure, so the
                        // message stays up long enough to read.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(success ? 800 : 2500);
                                } catch (InterruptedException ignored) {}
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        frame.dispose();
                                    }
                                });
                            }
                        }, "SF3-SysInfo-Extract-Close").start();
                    }
                });
                // Starts the probe whether or not extraction worked, without waiting for the
                // window. Without libraries, collectSystemInfo takes the Windows and JVM path.
                startCollectAsync();
            }
        }, "SF3-SysInfo-Extract").start();
    }

    /**
     * An existing file over 1000 bytes counts as already extracted. Otherwise the resource is
     * copied to a ".part" file and renamed onto the target, with a byte copy as the fallback if
     * renaming fails. Returns true only when the final file exists and exceeds 1000 bytes.
     */
    private static boolean extractBundledOne(File dir, LibSpec spec) {
        File out = new File(dir, spec.fileName);
        if (out.isFile() && out.length() > 1000) {
            return true;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File tmp = new File(dir, spec.fileName + ".part");
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            in = SimpleF3SystemInfo.class.getResourceAsStream(BUNDLED_PREFIX + spec.fileName);
            if (in == null) {
                System.out.println("NorleRa: Bundled lib missing in jar: " + spec.fileName);
                return false;
            }
            fos = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) >= 0) {
                fos.write(buf, 0, n);
            }
            // Closed before the rename so all bytes are written. fos is nulled so the finally
            // block does not close it a second time.
            fos.close();
            fos = null;
            // An existing target at this point is 1000 bytes or smaller and is removed so the
            // rename has a free name.
            if (out.exists()) {
                //noinspection ResultOfMethodCallIgnored
                out.delete();
            }
            // Copy fallback: tmp is deleted in finally whether or not the copy worked, and the
            // size check below decides the result.
            if (!tmp.renameTo(out)) {
                InputStream rin = null;
                FileOutputStream rout = null;
                try {
                    rin = new FileInputStream(tmp);
                    rout = new FileOutputStream(out);
                    while ((n = rin.read(buf)) >= 0) {
                        rout.write(buf, 0, n);
                    }
                } finally {
                    try {
                        if (rin != null) {
                            rin.close();
                        }
                    } catch (Throwable ignored) {}
                    try {
                        if (rout != null) {
                            rout.close();
                        }
                    } catch (Throwable ignored) {}
                    //noinspection ResultOfMethodCallIgnored
                    tmp.delete();
                }
            }
            return out.isFile() && out.length() > 1000;
        } catch (Throwable t) {
            // The partial ".part" file is removed on failure.
            System.out.println("NorleRa: Extract failed for " + spec.fileName + ": " + t.getMessage());
            try {
                if (tmp.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    tmp.delete();
                }
            } catch (Throwable ignored) {}
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Throwable ignored) {}
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {}
        }
    }

    private static void startCollectAsync() {
        // At most one probe thread per session, even if both the extraction path and the direct
        // path reach here.
        if (!collectStarted.compareAndSet(false, true)) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    collectSystemInfo();
                    // The cache is written only after collectSystemInfo returns normally.
                    // collectDone is set in finally either way.
                    saveDiskCache();
                } catch (Throwable t) {
                    System.out.println("NorleRa: collectSystemInfo failed: " + t.getMessage());
                } finally {
                    collectDone = true;
                }
            }
        }, "SF3-SysInfo");
        // A daemon thread, so a slow probe never keeps the JVM running.
        t.setDaemon(true);
        t.start();
    }

    /** Runs on a cache hit without a discrete GPU — re-probes Windows GPUs and updates the cache. */
    private static void startGpuRefreshAsync() {
        // Has no start guard, but only the cache-hit branch of bootstrapAfterMenu calls it, and
        // that branch runs once. On other operating systems the thread exits at once.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String osProp = System.getProperty("os.name", "");
                    if (osProp != null && osProp.toLowerCase().contains("windows")) {
                        probeWindowsGpus();
                        persistGpuIntoCacheIfNeeded();
                    }
                } catch (Throwable ignored) {}
            }
        }, "SF3-SysInfo-GPU");
        t.setDaemon(true);
        t.start();
    }

    private static void collectSystemInfo() {
        // seedJavaFallback runs first so every field has a value even if OSHI fails midway. All
        // OSHI access is reflective through oshiLoader, which is installed as the thread's context
        // loader for the duration and restored in finally.
        seedJavaFallback();
        if (!libsReady || oshiLoader == null) {
            probeWindowsNative();
            finalizeCoreCounts();
            return;
        }
        ClassLoader prev = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(oshiLoader);
            Class<?> siClass = Class.forName("oshi.SystemInfo", true, oshiLoader);
            // Class.newInstance calls the public no-argument constructor.
            Object si = siClass.newInstance();

            Method getOs = siClass.getMethod("getOperatingSystem");
            Object os = getOs.invoke(si);
            if (os != null) {
                // Prefers the build-aware label, and falls back to the object's toString.
                String formatted = formatOshiOs(os);
                if (formatted != null && formatted.length() > 0) {
                    osName = formatted;
                } else {
                    osName = String.valueOf(os);
                }
            }

            Method getHw = siClass.getMethod("getHardware");
            Object hw = getHw.invoke(si);

            Object cpu = hw.getClass().getMethod("getProcessor").invoke(hw);
            Object id = cpu.getClass().getMethod("getProcessorIdentifier").invoke(cpu);
            // String.valueOf turns a null name into "null", which the check below rejects.
            String name = String.valueOf(id.getClass().getMethod("getName").invoke(id));
            if (name != null && name.trim().length() > 0 && !"null".equals(name)) {
                processorName = name;
            }

            // Unboxing casts: a null or a different type throws, and the outer catch then runs the
            // Windows fallback probes.
            physicalCores = (Integer) cpu.getClass().getMethod("getPhysicalProcessorCount").invoke(cpu);
            logicalCores = (Integer) cpu.getClass().getMethod("getLogicalProcessorCount").invoke(cpu);

            Object mem = hw.getClass().getMethod("getMemory").invoke(hw);
            long total = (Long) mem.getClass().getMethod("getTotal").invoke(mem);
            // Same 512 MiB floor as the MXBean path. Below it, the earlier value stays.
            if (total > 512L * 1024L * 1024L) {
                totalMemoryGB = total / 1073741824.0;
            }

            try {
                // Reads only the first module's clock and divides it by 1,000,000, so
                // 3,200,000,000 becomes 3200. Any failure leaves memoryFrequencyMHz unchanged.
                List<?> sticks = (List<?>) mem.getClass().getMethod("getPhysicalMemory").invoke(mem);
                if (sticks != null && !sticks.isEmpty()) {
                    Object stick = sticks.get(0);
                    Object clock = stick.getClass().getMethod("getClockSpeed").invoke(stick);
                    if (clock instanceof Long) {
                        memoryFrequencyMHz = (Long) clock / 1000000L;
                    }
                }
            } catch (Throwable ignored) {}

            try {
                // Every card goes through setGpuIfBetter, so list order does not decide the
                // winner. A missing version passes empty text or null, which keeps the current
                // driver text.
                List<?> cards = (List<?>) hw.getClass().getMethod("getGraphicsCards").invoke(hw);
                if (cards != null) {
                    for (int i = 0; i < cards.size(); i++) {
                        Object card = cards.get(i);
                        String gName = String.valueOf(card.getClass().getMethod("getName").invoke(card));
                        String gVer = "";
                        try {
                            gVer = String.valueOf(card.getClass().getMethod("getVersionInfo").invoke(card));
                        } catch (Throwable ignored) {}
                        if (gName != null && !"null".equals(gName)) {
                            setGpuIfBetter(gName, gVer != null && !"null".equals(gVer) ? gVer : null);
                        }
                    }
                }
            } catch (Throwable ignored) {}

            // On Windows, the registry values overwrite the OS and CPU names OSHI just set.
            probeWindowsNative();

            // Re-probe via WMI when OSHI gives no physical count or reports logical for both values.
            if (physicalCores <= 0 || (physicalCores == logicalCores && logicalCores > 1)) {
                probeWindowsCpuCores();
            }
            finalizeCoreCounts();
            updateMemoryCache();
        } catch (Throwable t) {
            // The failure path keeps values already assigned and reruns the native probe.
            System.out.println("NorleRa: OSHI probe failed, keeping fallback — " + t.getMessage());
            probeWindowsNative();
            finalizeCoreCounts();
        } finally {
            // Restores the previous context loader even after a failure.
            Thread.currentThread().setContextClassLoader(prev);
        }
    }

    // ---- Disk cache ----

    private static File cacheFile() {
        try {
            // The cache lives at the game directory's config/norlera/system-info.cache. Returns
            // null when the game directory is unavailable.
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71412_D == null) {
                return null;
            }
            File dir = new File(mc.field_71412_D, "config/norlera".replace('/', File.separatorChar));
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            return new File(dir, CACHE_NAME);
        } catch (Throwable t) {
            return null;
        }
    }

    /** @return true if cache was valid and F3 fields were filled */
    private static boolean loadDiskCache() {
        File f = cacheFile();
        // Files under 32 bytes are treated as absent without parsing.
        if (f == null || !f.isFile() || f.length() < 32) {
            return false;
        }
        InputStreamReader reader = null;
        try {
            Properties p = new Properties();
            reader = new InputStreamReader(new FileInputStream(f), "UTF-8");
            p.load(reader);
            // Each check below returns false. Fields assigned before a failing check keep their
            // cached values.
            if (!CACHE_VERSION.equals(p.getProperty("version"))) {
                return false;
            }
            String os = p.getProperty("osName");
            String cpu = p.getProperty("processorName");
            // OS and CPU names must be present and must not be the "…" placeholder.
            if (os == null || os.length() == 0 || cpu == null || cpu.length() == 0
                    || "…".equals(os) || "…".equals(cpu)) {
                return false;
            }
            osName = os;
            osArch = nullToEmpty(p.getProperty("osArch"));
            processorName = cpu;
            int cachedPhys = parseInt(p.getProperty("physicalCores"), 0);
            // A missing logical count defaults to the JVM processor count.
            int cachedLog  = parseInt(p.getProperty("logicalCores"), Runtime.getRuntime().availableProcessors());
            // Reject caches saved with physical==logical.
            if (cachedPhys > 0 && cachedLog >= 4 && cachedPhys == cachedLog) {
                return false;
            }
            physicalCores = cachedPhys > 0 ? cachedPhys : 0;
            logicalCores = cachedLog > 0 ? cachedLog : Runtime.getRuntime().availableProcessors();
            String gpu = p.getProperty("gpuName");
            // A cached name must pass the same usability filter. A discrete one also marks GL as
            // captured, so captureGlOnMainThread returns early.
            if (gpu != null && isGpuStringUsable(gpu)) {
                gpuName = gpu;
                if (gpuVendorPriority(gpu) >= 2) {
                    glCaptured = true; // dGPU from cache; skip further GL capture
                }
            }
            String drv = p.getProperty("gpuDriverVersion");
            // An empty driver string is still copied and replaces any earlier value.
            if (drv != null) {
                gpuDriverVersion = drv;
            }
            javaVersion = nullToEmpty(p.getProperty("javaVersion"));
            javaArch = nullToEmpty(p.getProperty("javaArch"));
            totalMemoryGB = parseDouble(p.getProperty("totalMemoryGB"), 0.0);
            // Reject a RAM value that matches the JVM heap size rather than physical memory.
            if (totalMemoryGB > 0.05 && totalMemoryGB < 8.0) {
                try {
                    double heapGb = Runtime.getRuntime().maxMemory() / 1073741824.0;
                    if (Math.abs(totalMemoryGB - heapGb) < 0.35) {
                        return false;
                    }
                } catch (Throwable ignored) {}
            }
            memoryFrequencyMHz = parseLong(p.getProperty("memoryFrequencyMHz"), 0L);
            // A hit also requires more than 0.5 GB of RAM, so a file saved before any RAM probe
            // succeeded forces a re-probe.
            return totalMemoryGB > 0.5;
        } catch (Throwable t) {
            System.out.println("NorleRa: system-info cache unreadable — will re-probe: " + t.getMessage());
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {}
        }
    }

    private static void saveDiskCache() {
        File f = cacheFile();
        // Nothing is written while the CPU name is still missing or the placeholder, a file
        // loadDiskCache would reject anyway.
        if (f == null || processorName == null || processorName.length() == 0
                || "…".equals(processorName)) {
            return;
        }
        OutputStreamWriter writer = null;
        try {
            Properties p = new Properties();
            // Every field is rewritten, so the whole file is replaced, under the same keys
            // loadDiskCache reads.
            p.setProperty("version", CACHE_VERSION);
            p.setProperty("osName", nullToEmpty(osName));
            p.setProperty("osArch", nullToEmpty(osArch));
            p.setProperty("processorName", nullToEmpty(processorName));
            p.setProperty("physicalCores", String.valueOf(physicalCores));
            p.setProperty("logicalCores", String.valueOf(logicalCores));
            p.setProperty("gpuName", nullToEmpty(gpuName));
            p.setProperty("gpuDriverVersion", nullToEmpty(gpuDriverVersion));
            p.setProperty("javaVersion", nullToEmpty(javaVersion));
            p.setProperty("javaArch", nullToEmpty(javaArch));
            p.setProperty("totalMemoryGB", String.valueOf(totalMemoryGB));
            p.setProperty("memoryFrequencyMHz", String.valueOf(memoryFrequencyMHz));
            // Written through a UTF-8 writer to match the UTF-8 reader in loadDiskCache.
            writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
            p.store(writer, "Simple F3 system info — delete this file to force a fresh hardware probe");
            System.out.println("NorleRa: F3 system info cached to " + f.getAbsolutePath());
        } catch (Throwable t) {
            System.out.println("NorleRa: could not write system-info cache: " + t.getMessage());
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Rewrites only {@code gpuName} and {@code gpuDriverVersion} in the existing cache file
     * when they differ from the current values.
     */
    private static void persistGpuIntoCacheIfNeeded() {
        // Only updates an existing file and never creates one, so nothing is written before a full
        // probe has saved the cache.
        if (!isGpuStringUsable(gpuName)) {
            return;
        }
        File f = cacheFile();
        if (f == null || !f.isFile()) {
            return;
        }
        InputStreamReader reader = null;
        OutputStreamWriter writer = null;
        try {
            Properties p = new Properties();
            reader = new InputStreamReader(new FileInputStream(f), "UTF-8");
            p.load(reader);
            // The reader is closed and nulled before the same file is opened for writing.
            reader.close();
            reader = null;
            String old = p.getProperty("gpuName");
            // No write when both the name and the driver already match.
            if (old != null && gpuName.equals(old) && gpuDriverVersion.equals(nullToEmpty(p.getProperty("gpuDriverVersion")))) {
                return;
            }
            p.setProperty("gpuName", gpuName);
            p.setProperty("gpuDriverVersion", nullToEmpty(gpuDriverVersion));
            writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
            p.store(writer, "Simple F3 system info — delete this file to force a fresh hardware probe");
        } catch (Throwable ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {}
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Ensures Properties.setProperty, which rejects null, always receives a string.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Trims before parsing. Null or malformed text gives def. The two helpers below follow the
     * same rule.
     */
    private static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double parseDouble(String s, double def) {
        if (s == null) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Windows 11 reports family Windows + version 10.0 — fix label from build number. */
    private static String formatOshiOs(Object os) {
        // Returns "Windows 11" for a Windows family with build 22000 or more, and "family version"
        // otherwise. Returns the family alone when version info is absent or its methods fail.
        // Returns null only when the family or version-info methods cannot be called.
        try {
            Method getFamily = os.getClass().getMethod("getFamily");
            Method getVersionInfo = os.getClass().getMethod("getVersionInfo");
            Object ver = getVersionInfo.invoke(os);
            String family = String.valueOf(getFamily.invoke(os));
            if (ver == null) {
                return family;
            }
            try {
                Method getVersion = ver.getClass().getMethod("getVersion");
                Method getBuild = ver.getClass().getMethod("getBuildNumber");
                String version = String.valueOf(getVersion.invoke(ver));
                String build = String.valueOf(getBuild.invoke(ver));
                // An unparsable build stays 0 and never triggers the Windows 11 label. Example:
                // family "Windows", version "10", build "22631" gives "Windows 11", while build
                // "19045" gives "Windows 10".
                int b = 0;
                try {
                    b = Integer.parseInt(build.trim());
                } catch (NumberFormatException ignored) {}
                if (family != null && family.toLowerCase().contains("windows") && b >= 22000) {
                    return "Windows 11";
                }
                if (family == null || version == null) {
                    return family;
                }
                return family + " " + version;
            } catch (Throwable t) {
                return family;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Holds one jar name, used both as the resource suffix under BUNDLED_PREFIX and as the
     * extracted file name.
     */
    private static final class LibSpec {
        final String fileName;

        LibSpec(String fileName) {
            this.fileName = fileName;
        }
    }
}
