/*
 * Stand-in for the game's client start (Minecraft 1.7.10 with Forge): loads the mods, ticks at the
 * main menu, joins a plain world with F3 shown for a few frames while the player walks and turns,
 * then exits. Arguments: --gameDir, --username, --width, --height.
 */
package net.minecraft.client.main;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import norlera.SimpleF3SystemInfo;

public class Main {
    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        // Arguments are read strictly in flag-value pairs, so a flag with no value shifts every
        // pair after it; the game's own option parser matches each flag by name instead.
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        File gameDir = new File(opts.getOrDefault("--gameDir", "."));
        Minecraft mc = new Minecraft(gameDir, Integer.parseInt(opts.getOrDefault("--width", "854")),
                Integer.parseInt(opts.getOrDefault("--height", "480")));
        mc.field_71462_r = "main menu";
        Loader.instance().loadMods(new File(gameDir, "config"), Side.CLIENT);

        EventBus fml = FMLCommonHandler.instance().bus();
        // The main menu ticks until the mod's system probe is done, 20 seconds at the most.
        for (int i = 0; i < 400 && !SimpleF3SystemInfo.isCollectDone(); i++) {
            // Only the END phase is posted here, while the game posts a START tick before each END
            // one, so a handler that waits for START never runs in this stub.
            fml.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            Thread.sleep(50);
        }

        mc.field_71462_r = null;
        mc.field_71441_e = new World();
        EntityClientPlayerMP player = new EntityClientPlayerMP(opts.getOrDefault("--username", "Player"));
        mc.field_71439_g = player;
        player.field_70165_t = -6.5;
        player.field_70163_u = 64;
        player.field_70161_v = 0.5;
        mc.field_71474_y.field_74330_P = true;
        long second = System.currentTimeMillis();
        int frames = 0;
        int chunkUpdates = 0;
        for (int frame = 1; frame <= 12; frame++) {
            System.out.println("-- frame " + frame + " --");
            fml.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            if (!MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Text())) {
                mc.field_71466_p.func_78261_a("Minecraft 1.7.10 (" + mc.field_71426_K + ")", 2, 2, 0xFFFFFF);
                mc.field_71466_p.func_78261_a(String.format("XYZ: %.3f / %.3f / %.3f", player.field_70165_t,
                        player.field_70163_u, player.field_70161_v), 2, 12, 0xE0E0E0);
            }
            frames++;
            int chunk = MathHelper.func_76128_c(player.field_70165_t) >> 4;
            player.field_70165_t += 6.5;
            player.field_70177_z += 40;
            if (MathHelper.func_76128_c(player.field_70165_t) >> 4 != chunk) {
                chunkUpdates++;
            }
            if (System.currentTimeMillis() - second >= 1000) {
                mc.field_71426_K = frames + " fps, " + chunkUpdates + " chunk updates";
                second = System.currentTimeMillis();
                frames = 0;
                chunkUpdates = 0;
            }
            Thread.sleep(200);
        }
        System.exit(0);
    }
}
