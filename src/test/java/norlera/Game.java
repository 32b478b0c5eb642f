package norlera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** Drives the stand-in game the way its start does. */
final class Game {
    private Game() {
    }

    /** The game at its main menu, with the mods loaded. */
    static Minecraft start(File gameDir, Side side) throws Exception {
        Minecraft mc = new Minecraft(gameDir, 854, 480);
        mc.field_71462_r = "main menu";
        Loader.instance().loadMods(new File(gameDir, "config"), side);
        return mc;
    }

    /** Joins the plain world with F3 shown. */
    static EntityClientPlayerMP join(Minecraft mc) {
        mc.field_71462_r = null;
        mc.field_71441_e = new World();
        mc.field_71439_g = new EntityClientPlayerMP("Steve");
        mc.field_71439_g.field_70163_u = 64;
        mc.field_71474_y.field_74330_P = true;
        return mc.field_71439_g;
    }

    static void tick() {
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** True when a handler canceled the game's own debug text. */
    static boolean render() {
        return MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Text());
    }

    /** What one render frame draws, as the stand-in prints it. */
    static String frame() throws Exception {
        return printed(Game::render);
    }

    /** What the call prints. */
    static String printed(Callable<?> call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            call.call();
        } finally {
            System.setOut(out);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Ticks at the main menu until the system probe is done, a minute at the most. */
    static void atMenuUntilProbed() throws InterruptedException {
        for (int i = 0; i < 600 && !SimpleF3SystemInfo.isCollectDone(); i++) {
            tick();
            Thread.sleep(100);
        }
    }

    /** Calls one of SimpleF3SystemInfo's own static methods. */
    static Object systemInfo(String name, Object... args) throws Exception {
        for (Method m : SimpleF3SystemInfo.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
