/*
 * Draws a replacement debug overlay made of "chips": text lines with a translucent box behind
 * each, placed at the left or right edge of the scaled screen. A full rebuild runs at the end of
 * every client tick while the overlay is shown, and fills a reused array of chips with position,
 * biome, memory and system details. Between rebuilds, the render handler only re-measures the few
 * chips that change quickly, found through the stored idx* indices. System strings are rebuilt
 * until their sources stop returning placeholder values, and then frozen. Biome lines are
 * refreshed when the player changes block column, with time limits.
 */
package norlera;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.util.Direction;
import net.minecraft.util.MathHelper;
import net.minecraft.util.StatCollector;
import net.minecraft.world.EnumSkyBlock;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class SimpleF3Overlay {
    /**
     * ARGB fill colour for every chip box: black with alpha 0x40, so the world stays visible
     * behind the text.
     */
    private static final int BG = 0x40000000;
    private static final int PAD = 4;
    private static final int LEFT_X = 2;
    private static final int TOP_OFFSET = 4;
    /**
     * Fixed capacity of the reused chip pool; add calls past this many return -1, and that chip is
     * silently dropped for the frame.
     */
    private static final int MAX_CHIPS = 40;
    private static final long BIOME_REBUILD_MS = 500L;

    /**
     * Guards init so the handler instance is put on the event buses only once.
     */
    private static boolean registered;
    /**
     * One-shot flag: the menu-time system capture in onClientTick runs at most once per session.
     */
    private static boolean menuBootstrapDone;

    private static final Chip[] chips = new Chip[MAX_CHIPS];
    private static int chipCount;
    /**
     * Cleared whenever the overlay is not drawable, so the next render does a full rebuild instead
     * of patching stale indices.
     */
    private static boolean cacheValid;
    private static int cachedScreenW = -1;
    private static int cachedDisplayW = -1;
    private static int cachedDisplayH = -1;
    /**
     * Together with the last block column and biome id, this throttles rebuildBiomeLines; see
     * shouldRebuildBiome.
     */
    private static long lastBiomeRebuildMs;
    private static int lastBiomeId = Integer.MIN_VALUE;
    private static int lastBiomeBlockX = Integer.MIN_VALUE;
    private static int lastBiomeBlockZ = Integer.MIN_VALUE;

    // finished once real values exist
    private static boolean systemChipsFinal;

    // biome chips
    private static String cachedBiomeLine;
    private static String cachedBiomeIdLine;
    private static String cachedColorLine;
    /**
     * Text colour of the biome and colour lines; white is used when the biome reports colour 0.
     */
    private static int cachedBiomeColor = 0xFFFFFF;

    // system chips
    private static String cachedPlayerChip;
    private static String cachedModsChip;
    private static String cachedOsChip;
    private static String cachedCpuChip;
    private static int cachedCpuColor;
    private static String cachedCoresChip;
    private static String cachedGpuChip;
    private static int cachedGpuColor;
    private static String cachedGpuDriverChip;
    private static String cachedRamChip;
    private static String cachedMemFreqChip;
    private static String cachedJavaChip;

    private static final String HDR1 = "\u00A76\u00A7lSimple F3 \u00A7b" + SimpleF3Mod.VERSION;
    private static final String HDR2 = "\u00A76Better F3";

    // one cached compass line per facing
    private static final String[] COMPASS_CACHE = new String[4];

    /**
     * Positions in chips of the hot chips patched by patchHotChips; -1 means the chip was not
     * added in the last rebuild, and setLeft/setRight then do nothing.
     */
    private static int idxFps = -1;
    private static int idxChunks = -1;
    private static int idxX = -1;
    private static int idxY = -1;
    private static int idxZ = -1;
    private static int idxUseMem = -1;
    private static int idxAllocMem = -1;

    /**
     * One drawable line: the text origin, plus the box corners (x0,y0)-(x1,y1) that are filled
     * with BG before the text is drawn.
     */
    private static final class Chip {
        String text;
        int textX;
        int textY;
        int color;
        int x0;
        int y0;
        int x1;
        int y1;
    }

    static {
        // Pre-allocates every slot so rebuilds only overwrite fields and never allocate chips per
        // frame.
        for (int i = 0; i < MAX_CHIPS; i++) {
            chips[i] = new Chip();
        }
    }

    private SimpleF3Overlay() {
    }

    /**
     * The same instance goes on both buses: tick events arrive on the FML bus and overlay render
     * events on the Forge bus.
     */
    public static void init() {
        if (registered) {
            return;
        }
        registered = true;
        SimpleF3Overlay inst = new SimpleF3Overlay();
        MinecraftForge.EVENT_BUS.register(inst);
        FMLCommonHandler.instance().bus().register(inst);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Work only at the end of the tick, so the rebuild sees that tick's updated player and
        // world state.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        // Fires once, at the first tick where a screen is open and no world is loaded. It captures
        // GL data and then starts the rest of system collection, in that order.
        if (!menuBootstrapDone && mc != null && mc.field_71462_r != null && mc.field_71441_e == null) {
            menuBootstrapDone = true;
            if (SimpleF3Mod.shouldRender()) {
                SimpleF3SystemInfo.captureGlOnMainThread();
                SimpleF3SystemInfo.bootstrapAfterMenu();
            }
        }
        // Any missing piece, or the debug screen being off, invalidates the cache so onRenderDebug
        // will not patch chips built for an older state.
        if (mc == null || !SimpleF3Mod.shouldRender() || !mc.field_71474_y.field_74330_P || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71466_p == null) {
            cacheValid = false;
            return;
        }
        // Full rebuild every tick while shown; the render handler only patches on top of it.
        rebuildChipList(mc, mc.field_71466_p);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onRenderDebug(RenderGameOverlayEvent.Text event) {
        // The TEXT element check ensures the overlay is drawn only for the text layer.
        if (event.type != RenderGameOverlayEvent.ElementType.TEXT) {
            return;
        }
        if (!SimpleF3Mod.shouldRender()) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        FontRenderer fr = mc != null ? mc.field_71466_p : null;
        if (fr == null || !mc.field_71474_y.field_74330_P || mc.field_71439_g == null || mc.field_71441_e == null) {
            return;
        }
        // A display resize moves every right-side chip, so the cached positions cannot simply be
        // patched.
        if (!cacheValid || displaySizeChanged(mc)) {
            rebuildChipList(mc, fr);
        } else {
            patchHotChips(mc, fr);
        }
        GL11.glPushMatrix();
        try {
            // The two headers are drawn without boxes, at y 6 and 16, above the first left chip at
            // y 36.
            fr.func_78261_a(HDR1, LEFT_X, TOP_OFFSET + 2, 0xFFFFFF);
            fr.func_78261_a(HDR2, LEFT_X, TOP_OFFSET + 12, 0xFFFFFF);
            for (int i = 0; i < chipCount; i++) {
                Chip c = chips[i];
                // Slots below chipCount always have text from addLeft/addRight, so this only skips
                // chips whose text is null.
                if (c.text == null) {
                    continue;
                }
                // Box first, then text, so the text sits on top of its own background.
                Gui.func_73734_a(c.x0, c.y0, c.x1, c.y1, BG);
                fr.func_78261_a(c.text, c.textX, c.textY, c.color);
            }
        } finally {
            GL11.glPopMatrix();
        }
        // Marks the event cancelled after drawing; HIGH priority lets this handler run before
        // normal-priority listeners.
        event.setCanceled(true);
    }

    private static boolean displaySizeChanged(Minecraft mc) {
        // Compares raw display pixels, not scaled size; a change of GUI scale alone with the same
        // window size is not detected here.
        return mc.field_71443_c != cachedDisplayW || mc.field_71440_d != cachedDisplayH;
    }

    /**
     * Caches the scaled screen width that all right-aligned chips measure from; it also records
     * the display size that displaySizeChanged compares against.
     */
    private static void ensureScreenW(Minecraft mc) {
        // recompute the scaled width after a display resize
        if (displaySizeChanged(mc) || cachedScreenW < 0) {
            cachedDisplayW = mc.field_71443_c;
            cachedDisplayH = mc.field_71440_d;
            ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
            cachedScreenW = sr.func_78326_a();
        }
    }

    private static void rebuildChipList(Minecraft mc, FontRenderer fr) {
        ensureScreenW(mc);
        long now = System.currentTimeMillis();

        // System chips keep being rebuilt until the GPU name is real, collection is reported done,
        // and the OS and CPU names are not placeholders; after that they stay fixed, including the
        // player chip.
        if (!systemChipsFinal) {
            // Retries the GL capture on each rebuild while the GPU name is still a placeholder or
            // contains "no valid".
            if (!isGpuReady()) {
                SimpleF3SystemInfo.captureGlOnMainThread();
            }
            rebuildSystemChips(mc);
            if (isGpuReady() && SimpleF3SystemInfo.isCollectDone()
                    && !isPlaceholder(SimpleF3SystemInfo.osName)
                    && !isPlaceholder(SimpleF3SystemInfo.processorName)) {
                systemChipsFinal = true;
            }
        }
        if (cachedBiomeLine == null || shouldRebuildBiome(mc, now)) {
            rebuildBiomeLines(mc, now);
        }
        SimpleF3SystemInfo.updateMemoryCache();
        // Resets the pool and all hot indices; chips are re-added in this order every rebuild, so
        // indices stay valid until the next rebuild.
        chipCount = 0;
        idxFps = idxChunks = idxX = idxY = idxZ = idxUseMem = idxAllocMem = -1;

        final int rightX = cachedScreenW - LEFT_X;

        // Example: "60 fps, 12 chunk updates" yields the FPS chip "60" and the Chunks chip "12".
        String[] debug = splitDebug(mc.field_71426_K);
        if (debug[0] != null) {
            idxFps = addLeft(fr, "\u00A7e\u00A7lFPS:\u00A7b\u00A7l " + debug[0], TOP_OFFSET + 32, 0xFFFFFF);
        }
        if (debug[1] != null) {
            idxChunks = addLeft(fr, "\u00A7e\u00A7lChunks:\u00A7b\u00A7l " + debug[1], TOP_OFFSET + 42, 0xFFFFFF);
        }

        // X and Z are cast, which truncates toward zero, while Y is floored; at x = -0.5 the chip
        // shows 0 but the block column used below is -1.
        int ix = (int) mc.field_71439_g.field_70165_t;
        int iy = MathHelper.func_76128_c(mc.field_71439_g.field_70163_u);
        int iz = (int) mc.field_71439_g.field_70161_v;
        idxX = addLeft(fr, "\u00A7e\u00A7lX:\u00A76\u00A7l " + ix, TOP_OFFSET + 52, 0xFFFFFF);
        idxY = addLeft(fr, "\u00A7e\u00A7lY:\u00A76\u00A7l " + iy, TOP_OFFSET + 62, 0xFFFFFF);
        idxZ = addLeft(fr, "\u00A7e\u00A7lZ:\u00A76\u00A7l " + iz, TOP_OFFSET + 72, 0xFFFFFF);

        int bx = MathHelper.func_76128_c(mc.field_71439_g.field_70165_t);
        int by = MathHelper.func_76128_c(mc.field_71439_g.field_70163_u);
        int bz = MathHelper.func_76128_c(mc.field_71439_g.field_70161_v);
        // The light chip is added only when this world check passes for the floored block; it has
        // no stored index, so patchHotChips never refreshes it.
        if (mc.field_71441_e.func_72899_e(bx, by, bz)) {
            Chunk chunk = mc.field_71441_e.func_72938_d(bx, bz);
            // Chunk-local coordinates come from the low four bits: bx = -1 gives 15, bx = 17 gives
            // 1.
            addLeft(fr, StatCollector.func_74838_a("f3.light") + ":\u00A7b "
                    + chunk.func_76614_a(EnumSkyBlock.Block, bx & 15, by, bz & 15), TOP_OFFSET + 82, 0xFFFFFF);
        }

        // Yaw is quartered and rounded: yaw 100 gives floor(1.11 + 0.5) = 1; yaw -90 gives
        // floor(-0.5) = -1, and & 3 maps it to 3.
        int facing = MathHelper.func_76128_c(mc.field_71439_g.field_70177_z * 4.0F / 360.0F + 0.5D) & 3;
        addLeft(fr, compassLine(facing), TOP_OFFSET + 92, 0xFFFFFF);

        if (cachedBiomeLine != null) {
            addLeft(fr, cachedBiomeLine, TOP_OFFSET + 105, cachedBiomeColor);
        }
        if (cachedBiomeIdLine != null) {
            addLeft(fr, cachedBiomeIdLine, TOP_OFFSET + 115, 0xFFFFFF);
        }
        if (cachedColorLine != null) {
            addLeft(fr, cachedColorLine, TOP_OFFSET + 125, cachedBiomeColor);
        }

        if (SimpleF3Config.showSystemInfo && cachedPlayerChip != null) {
            addRight(fr, cachedPlayerChip, rightX, TOP_OFFSET + 12, 0x9255C5);
        }

        // The memory strings come straight from SimpleF3SystemInfo after updateMemoryCache; if one
        // is null, addRight returns -1 and that chip is not patched until the next rebuild.
        idxUseMem = addRight(fr, SimpleF3SystemInfo.cachedUseMem, rightX, TOP_OFFSET + 22, 0xFFFFFF);
        idxAllocMem = addRight(fr, SimpleF3SystemInfo.cachedAllocMem, rightX, TOP_OFFSET + 32, 0xFFFFFF);

        if (cachedModsChip != null) {
            addRight(fr, cachedModsChip, rightX, TOP_OFFSET + 42, 0xFFFFFF);
        }

        if (SimpleF3Config.showSystemInfo) {
            // System chips stack downward from y 56, advancing 10 only for chips present, so
            // absent entries leave no gap.
            int sysY = TOP_OFFSET + 52;
            if (cachedOsChip != null) {
                addRight(fr, cachedOsChip, rightX, sysY, 0xFFAA00);
                sysY += 10;
            }
            if (cachedCpuChip != null) {
                addRight(fr, cachedCpuChip, rightX, sysY, cachedCpuColor);
                sysY += 10;
            }
            if (cachedCoresChip != null) {
                addRight(fr, cachedCoresChip, rightX, sysY, 0xAAAAAA);
                sysY += 10;
            }
            if (cachedGpuChip != null) {
                addRight(fr, cachedGpuChip, rightX, sysY, cachedGpuColor);
                sysY += 10;
            }
            if (cachedGpuDriverChip != null) {
                addRight(fr, cachedGpuDriverChip, rightX, sysY, 0xFFD700);
                sysY += 10;
            }
            if (cachedRamChip != null) {
                addRight(fr, cachedRamChip, rightX, sysY, 0xFF4500);
                sysY += 10;
            }
            if (cachedMemFreqChip != null) {
                addRight(fr, cachedMemFreqChip, rightX, sysY, 0xCED1);
                sysY += 10;
            }
            if (cachedJavaChip != null) {
                addRight(fr, cachedJavaChip, rightX, sysY, 0x1E90FF);
            }
        }

        cacheValid = true;
    }

    // updates only the fast-changing chips (FPS, chunks, position, memory)
    private static void patchHotChips(Minecraft mc, FontRenderer fr) {
        String[] debug = splitDebug(mc.field_71426_K);
        if (debug[0] != null) {
            setLeft(fr, idxFps, "\u00A7e\u00A7lFPS:\u00A7b\u00A7l " + debug[0], TOP_OFFSET + 32);
        }
        if (debug[1] != null) {
            setLeft(fr, idxChunks, "\u00A7e\u00A7lChunks:\u00A7b\u00A7l " + debug[1], TOP_OFFSET + 42);
        }

        setLeft(fr, idxX, "\u00A7e\u00A7lX:\u00A76\u00A7l " + (int) mc.field_71439_g.field_70165_t, TOP_OFFSET + 52);
        setLeft(fr, idxY, "\u00A7e\u00A7lY:\u00A76\u00A7l " + MathHelper.func_76128_c(mc.field_71439_g.field_70163_u), TOP_OFFSET + 62);
        setLeft(fr, idxZ, "\u00A7e\u00A7lZ:\u00A76\u00A7l " + (int) mc.field_71439_g.field_70161_v, TOP_OFFSET + 72);

        // Memory text is refreshed here as well, so it can change between tick rebuilds.
        SimpleF3SystemInfo.updateMemoryCache();
        int rightX = cachedScreenW - LEFT_X;
        setRight(fr, idxUseMem, SimpleF3SystemInfo.cachedUseMem, rightX, TOP_OFFSET + 22, 0xFFFFFF);
        setRight(fr, idxAllocMem, SimpleF3SystemInfo.cachedAllocMem, rightX, TOP_OFFSET + 32, 0xFFFFFF);
    }

    private static boolean shouldRebuildBiome(Minecraft mc, long now) {
        int lx = MathHelper.func_76128_c(mc.field_71439_g.field_70165_t);
        int lz = MathHelper.func_76128_c(mc.field_71439_g.field_70161_v);
        // Standing in the same block column never triggers a rebuild, however much time passes.
        if (lx == lastBiomeBlockX && lz == lastBiomeBlockZ) {
            return false;
        }
        BiomeGenBase b = mc.field_71441_e.func_72807_a(lx, lz);
        // A biome change forces an immediate rebuild; otherwise movement within one biome
        // refreshes at most once per 500 ms.
        if (b != null && b.field_76756_M != lastBiomeId) {
            return true;
        }
        return now - lastBiomeRebuildMs >= BIOME_REBUILD_MS;
    }

    private static void rebuildBiomeLines(Minecraft mc, long now) {
        // Position and time are recorded before the null check, so a null biome is not looked up
        // again until the player moves.
        lastBiomeRebuildMs = now;
        int lx = MathHelper.func_76128_c(mc.field_71439_g.field_70165_t);
        int lz = MathHelper.func_76128_c(mc.field_71439_g.field_70161_v);
        lastBiomeBlockX = lx;
        lastBiomeBlockZ = lz;
        BiomeGenBase biome = mc.field_71441_e.func_72807_a(lx, lz);
        if (biome == null) {
            cachedBiomeLine = null;
            cachedBiomeIdLine = null;
            cachedColorLine = null;
            return;
        }
        lastBiomeId = biome.field_76756_M;
        // Only the RGB bits are kept; the colour line still prints the true value, for example
        // 0x000000, even though the text is drawn white.
        int rgb = biome.field_76790_z & 0xFFFFFF;
        cachedBiomeColor = rgb == 0 ? 0xFFFFFF : rgb;
        String name = biome.field_76791_y;
        if (name == null) {
            name = "?";
        }
        cachedBiomeLine = StatCollector.func_74838_a("f3.biome") + ":\u00A7r " + name;
        cachedBiomeIdLine = StatCollector.func_74838_a("f3.biomeid") + ":\u00A7b " + biome.field_76756_M;
        cachedColorLine = StatCollector.func_74838_a("f3.color") + ": 0x" + String.format("%06X", rgb);
    }

    private static void rebuildSystemChips(Minecraft mc) {
        if (SimpleF3Config.showSystemInfo) {
            // Computed only while system chips are not yet final; later toggling of showSystemInfo
            // is checked at draw time, but this text stays as last built.
            cachedPlayerChip = "[" + mc.field_71439_g.getDisplayName() + "]";
        } else {
            cachedPlayerChip = null;
        }
        cachedModsChip = "\u00A7c\u00A7lMods: \u00A7b\u00A7l" + Loader.instance().getActiveModList().size();
        cachedOsChip = "OS: " + stripControlsFast(SimpleF3SystemInfo.osName);

        String cpuName = SimpleF3SystemInfo.processorName == null ? "Unknown" : SimpleF3SystemInfo.processorName;
        cpuName = stripControlsFast(cpuName);
        // Cuts everything after the first "Processor": "X Processor 5 GHz" becomes "X Processor".
        int processorIndex = cpuName.indexOf("Processor");
        if (processorIndex != -1) {
            cpuName = cpuName.substring(0, processorIndex + "Processor".length());
        }
        cachedCpuChip = "CPU: " + cpuName;
        // Matching is case-insensitive: any name containing "AMD" is dark red, all others green.
        cachedCpuColor = cpuName.toUpperCase().indexOf("AMD") >= 0 ? 0x8B0000 : 0x00FF00;

        // A physical core count of zero or less is treated as unknown, and only the logical count
        // is shown.
        if (SimpleF3SystemInfo.physicalCores > 0) {
            cachedCoresChip = "Cores: " + SimpleF3SystemInfo.physicalCores + " phys, "
                    + SimpleF3SystemInfo.logicalCores + " log";
        } else {
            cachedCoresChip = "Cores: " + SimpleF3SystemInfo.logicalCores + " log";
        }

        String gpu = stripControlsFast(SimpleF3SystemInfo.gpuName);
        cachedGpuChip = "GPU: " + gpu;
        String gpuU = gpu.toUpperCase();
        // NVIDIA is tested first, so a name containing both vendor strings takes the NVIDIA
        // colour; unmatched names are pink.
        cachedGpuColor = gpuU.indexOf("NVIDIA") >= 0 ? 0x7FFF00 : gpuU.indexOf("AMD") >= 0 ? 0x8B0000 : 0xFF69B4;

        if (SimpleF3SystemInfo.gpuDriverVersion != null && SimpleF3SystemInfo.gpuDriverVersion.length() > 0) {
            cachedGpuDriverChip = "GPU Driver: " + stripControlsFast(SimpleF3SystemInfo.gpuDriverVersion);
        } else {
            cachedGpuDriverChip = null;
        }
        // Totals at or below 0.05 GB are treated as not yet collected and hide the RAM chip.
        if (SimpleF3SystemInfo.totalMemoryGB > 0.05) {
            cachedRamChip = "RAM: " + String.format("%.2f", SimpleF3SystemInfo.totalMemoryGB) + " GB";
        } else {
            cachedRamChip = null;
        }
        if (SimpleF3SystemInfo.memoryFrequencyMHz > 0L) {
            cachedMemFreqChip = "Mem Freq: " + SimpleF3SystemInfo.memoryFrequencyMHz + " MHz";
        } else {
            cachedMemFreqChip = null;
        }
        cachedJavaChip = "Java: " + SimpleF3SystemInfo.javaVersion + " (" + SimpleF3SystemInfo.javaArch + ")";
    }

    private static String compassLine(int facing) {
        // Clamps out-of-range input to 0 so the cache index and the Direction lookup stay in
        // bounds.
        if (facing < 0 || facing > 3) {
            facing = 0;
        }
        if (COMPASS_CACHE[facing] == null) {
            // The translation key is "f3.compas." plus the entry of Direction.field_82373_c for
            // this facing.
            String dirKey = "f3.compas." + Direction.field_82373_c[facing];
            COMPASS_CACHE[facing] = StatCollector.func_74838_a("f3.compas") + ": " + StatCollector.func_74838_a(dirKey);
        }
        return COMPASS_CACHE[facing];
    }

    /**
     * Returns a two-slot array: slot 0 from the text before the first comma, slot 1 from the text
     * between the first and second commas; slots stay null for a null input or when there is no
     * comma.
     */
    private static String[] splitDebug(String debug) {
        String[] out = new String[2];
        if (debug == null) {
            return out;
        }
        int c1 = debug.indexOf(',');
        if (c1 < 0) {
            out[0] = firstInteger(debug);
            return out;
        }
        out[0] = firstInteger(debug.substring(0, c1));
        int c2 = debug.indexOf(',', c1 + 1);
        out[1] = firstInteger(c2 < 0 ? debug.substring(c1 + 1) : debug.substring(c1 + 1, c2));
        return out;
    }

    /**
     * Returns the first run of ASCII digits: "abc 42x7" gives "42"; null or a string with no
     * digits gives "0", so the FPS chip shows 0 rather than disappearing.
     */
    private static String firstInteger(String s) {
        if (s == null) {
            return "0";
        }
        int i = 0;
        while (i < s.length() && (s.charAt(i) < '0' || s.charAt(i) > '9')) {
            i++;
        }
        if (i >= s.length()) {
            return "0";
        }
        int j = i;
        while (j < s.length() && s.charAt(j) >= '0' && s.charAt(j) <= '9') {
            j++;
        }
        return s.substring(i, j);
    }

    private static int addLeft(FontRenderer fr, String text, int y, int color) {
        if (text == null || chipCount >= MAX_CHIPS) {
            return -1;
        }
        int i = chipCount++;
        Chip c = chips[i];
        c.text = text;
        c.color = color;
        c.textX = LEFT_X;
        c.textY = y;
        // Box spans PAD pixels either side of the measured text width and from one pixel above to
        // ten below, so boxes 10 pixels apart overlap by one row.
        int w = fr.func_78256_a(text);
        c.x0 = LEFT_X - PAD;
        c.y0 = y - 1;
        c.x1 = LEFT_X + w + PAD;
        c.y1 = y + 10;
        return i;
    }

    private static int addRight(FontRenderer fr, String text, int rightX, int y, int color) {
        if (text == null || chipCount >= MAX_CHIPS) {
            return -1;
        }
        int i = chipCount++;
        Chip c = chips[i];
        c.text = text;
        c.color = color;
        int w = fr.func_78256_a(text);
        // Right-aligned: the text ends at rightX, and the box extends PAD past it toward the edge,
        // two pixels from the scaled width.
        c.textX = rightX - w;
        c.textY = y;
        c.x0 = c.textX - PAD;
        c.y0 = y - 1;
        c.x1 = rightX + PAD;
        c.y1 = y + 10;
        return i;
    }

    private static void setLeft(FontRenderer fr, int index, String text, int y) {
        if (index < 0 || index >= chipCount || text == null) {
            return;
        }
        Chip c = chips[index];
        // Unchanged text skips re-measuring; this is the common case, since patching runs every
        // render frame.
        if (text.equals(c.text)) {
            return;
        }
        c.text = text;
        // Patched left chips are always white, matching the colour their rebuild used.
        c.color = 0xFFFFFF;
        c.textX = LEFT_X;
        c.textY = y;
        int w = fr.func_78256_a(text);
        c.x0 = LEFT_X - PAD;
        c.y0 = y - 1;
        c.x1 = LEFT_X + w + PAD;
        c.y1 = y + 10;
    }

    private static void setRight(FontRenderer fr, int index, String text, int rightX, int y, int color) {
        if (index < 0 || index >= chipCount || text == null) {
            return;
        }
        Chip c = chips[index];
        if (text.equals(c.text)) {
            return;
        }
        c.text = text;
        c.color = color;
        int w = fr.func_78256_a(text);
        c.textX = rightX - w;
        c.textY = y;
        c.x0 = c.textX - PAD;
        c.y0 = y - 1;
        c.x1 = rightX + PAD;
        c.y1 = y + 10;
    }

    private static boolean isGpuReady() {
        // A GPU name counts as ready only when it is not a placeholder and does not contain "no
        // valid" in any case.
        return !isPlaceholder(SimpleF3SystemInfo.gpuName)
                && SimpleF3SystemInfo.gpuName.toLowerCase().indexOf("no valid") < 0;
    }

    private static boolean isPlaceholder(String s) {
        // The ellipsis and "Unknown" are the values this class treats as "not collected yet".
        return s == null || s.length() == 0 || "\u2026".equals(s) || "Unknown".equals(s);
    }

    /**
     * Drops control characters and DEL, turns non-breaking spaces into one space, and trims. The
     * builder is made only at the first such character; spaces are collapsed only after that
     * point, so "a  b" with no bad characters keeps both spaces.
     */
    private static String stripControlsFast(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = null;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            boolean bad = ch < 32 || ch == 127 || ch == '\u00A0';
            if (bad) {
                if (sb == null) {
                    sb = new StringBuilder(len);
                    sb.append(s, 0, i);
                }
                if (ch == '\u00A0' && (sb.length() == 0 || sb.charAt(sb.length() - 1) != ' ')) {
                    sb.append(' ');
                }
            } else if (ch == ' ' && sb != null && sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
                // skip repeated spaces
            } else if (sb != null) {
                sb.append(ch);
            }
        }
        if (sb == null) {
            return s.trim();
        }
        return sb.toString().trim();
    }
}
