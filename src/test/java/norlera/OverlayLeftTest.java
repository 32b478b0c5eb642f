/*
 * Checks the left column the overlay draws over a joined world, read from the frame text that
 * render prints: labels, positions, colours, the background box, how the coordinate, light and
 * facing values are derived, and when cached chips are reused. Game.tick refreshes the data and
 * Game.frame draws and captures it. A value changed after the tick shows up only if the overlay
 * patches it in place.
 */
package norlera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cpw.mods.fml.relauncher.Side;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;

public class OverlayLeftTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Minecraft mc;
    private EntityClientPlayerMP player;

    @Before
    public void inWorld() throws Exception {
        mc = Game.start(tmp.getRoot(), Side.CLIENT);
        player = Game.join(mc);
        // The fps string the overlay parses; the FPS and Chunks chips are read from its two
        // numbers.
        mc.field_71426_K = "60 fps, 12 chunk updates";
    }

    private void at(double x, double y, double z) {
        player.field_70165_t = x;
        player.field_70163_u = y;
        player.field_70161_v = z;
    }

    @Test
    public void drawsTheWorldValuesInPlaceOfTheDebugText() throws Exception {
        // X -0.5 is drawn as 0 and Z -3.7 as -3, so X and Z are cut toward zero. Y -0.5 in the
        // second case below is drawn as -1, so Y is floored.
        at(-0.5, 64, -3.7);
        // A yaw of -100 is expected to read as East.
        player.field_70177_z = -100;
        Game.tick();
        assertTrue(Game.render());
        String f = Game.frame();
        for (String s : new String[]{"\"Simple F3 1.1.1\" at 2,6", "\"Better F3\" at 2,16", "\"FPS: 60\" at 2,36",
                "\"Chunks: 12\" at 2,46", "\"X: 0\" at 2,56", "\"Y: 64\"", "\"Z: -3\"", "\"Light: 9\" at 2,86",
                "\"Facing: East\" at 2,96", "\"Biome: Ocean\" at 2,109 colour #3050B0", "\"Biome ID: 0\" at 2,119",
                "\"Color: 0x3050B0\" at 2,129 colour #3050B0", "box -2,35 to 48,46 colour #40000000"}) {
            assertTrue(s + " in\n" + f, f.contains(s));
        }
        // No untranslated key starting with f3. may appear in the frame.
        assertFalse(f.contains("f3."));

        at(-0.5, -0.5, -3.7);
        Game.tick();
        f = Game.frame();
        assertTrue(f, f.contains("\"X: 0\"") && f.contains("\"Y: -1\"") && f.contains("\"Z: -3\""));
        // At this Y the Light line is left out entirely rather than drawn with a value.
        assertFalse("no light where no block is loaded", f.contains("Light:"));
    }

    @Test
    public void patchesHotChipsInPlaceAndRebuildsAfterAResize() throws Exception {
        Game.tick();
        // Changed after the tick. The frame must patch FPS and X into their existing slots, while
        // Chunks, absent from the new string, keeps its old value.
        mc.field_71426_K = "30 fps";
        player.field_70165_t = 5.5;
        String f = Game.frame();
        assertTrue(f, f.contains("\"FPS: 30\" at 2,36") && f.contains("\"X: 5\" at 2,56"));
        assertTrue("patching keeps the slot", f.contains("\"Chunks: 12\""));
        assertTrue(f.contains("\"[Steve]\" at 383,16"));

        // A new display size forces a rebuild from the current fps string, which has no chunk
        // count. It also moves the right-aligned player chip from x 383 to 436.
        mc.field_71443_c = 1920;
        mc.field_71440_d = 1080;
        f = Game.frame();
        assertFalse("a rebuild drops the chip", f.contains("Chunks:"));
        assertTrue(f, f.contains("\"[Steve]\" at 436,16"));
    }

    @Test
    public void biomeLinesKeptWithinAColumnAndRebuiltOnAnotherBiome() throws Exception {
        // A one-slot array lets the anonymous World return a biome that is swapped during the
        // test.
        final BiomeGenBase[] here = {new BiomeGenBase(7, 0x80B050, "Meadow")};
        mc.field_71441_e = new World() {
            @Override
            public BiomeGenBase func_72807_a(int x, int z) {
                return here[0];
            }
        };
        at(10.2, 64, 0);
        Game.tick();
        here[0] = BiomeGenBase.desert;
        // Still in block column 10,0, as at 10.2, so the Meadow line is kept even though the world
        // now reports Desert.
        at(10.8, 64, 0.9);
        Game.tick();
        String f = Game.frame();
        assertTrue("same column\n" + f, f.contains("\"Biome: Meadow\""));
        at(11.2, 64, 0);
        Game.tick();
        assertTrue("another biome, at once", Game.frame().contains("\"Biome: Desert\""));
        here[0] = new BiomeGenBase(2, 0, "Dunes");
        at(12.2, 64, 0);
        Game.tick();
        // Dunes has the same id as the Desert shown, so the line is not redrawn until 500 ms have
        // passed.
        assertTrue("same biome id, within 500 ms", Game.frame().contains("\"Biome: Desert\""));
        Thread.sleep(500);
        at(13.2, 64, 0);
        Game.tick();
        f = Game.frame();
        // Colour 0 draws the biome text white, while the Color line still shows 0x000000.
        assertTrue(f, f.contains("\"Biome: Dunes\" at 2,109 colour #FFFFFF") && f.contains("\"Color: 0x000000\""));
    }
}
