/*
 * Starts the game first as a server and then as a client in the same folder. Both starts load the
 * mod and write the default config with its comments, but only the client registers the handler
 * that cancels the debug text.
 */
package norlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.relauncher.Side;

public class LoadModTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsWritesTheConfigAndRegistersOnTheClientOnly() throws Exception {
        File dir = tmp.getRoot();
        Game.join(Game.start(dir, Side.SERVER));
        assertTrue(Loader.isModLoaded("norlera"));
        assertEquals(Arrays.asList(
                "# Master switch for Simple F3 overlay. Easy off without removing the jar.",
                "general.enabled=true",
                "# Show OS/CPU/GPU/RAM system chips on the right side.",
                "general.showSystemInfo=true"),
                Files.readAllLines(new File(dir, "config/norlera.cfg").toPath()));
        // render returns whether the event was cancelled; it is false here because no handler took
        // it.
        assertFalse("no handler on the server", Game.render());

        Game.join(Game.start(dir, Side.CLIENT));
        assertTrue(SimpleF3Mod.shouldRender());
        assertTrue("the overlay replaces the debug text", Game.render());
    }
}
