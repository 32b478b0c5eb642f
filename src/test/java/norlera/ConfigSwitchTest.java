/*
 * Starts a client with a one-line, hand-written norlera.cfg and checks each switch. With
 * enabled=false the game's own debug text is not cancelled, yet the missing key is still written
 * back. With showSystemInfo=false the mod and memory lines are drawn but none of the player or
 * system chips are.
 */
package norlera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cpw.mods.fml.relauncher.Side;

public class ConfigSwitchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void startWithConfig(String line) throws Exception {
        File cfg = new File(tmp.getRoot(), "config/norlera.cfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), (line + "\n").getBytes("UTF-8"));
        Game.join(Game.start(tmp.getRoot(), Side.CLIENT));
    }

    @Test
    public void enabledFalseByHandLeavesTheGamesDebugText() throws Exception {
        startWithConfig("general.enabled=false");
        Game.tick();
        assertFalse(Game.render());
        // The file held only the enabled line, so finding the showSystemInfo default here shows
        // the config was completed while the hand-set value was kept.
        assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "config/norlera.cfg").toPath()), "UTF-8")
                .contains("general.showSystemInfo=true"));
    }

    @Test
    public void showSystemInfoFalseHidesThePlayerAndSystemChips() throws Exception {
        startWithConfig("general.showSystemInfo=false");
        Game.tick();
        String f = Game.frame();
        assertTrue(f, f.contains("\"Mods: 1\"") && f.contains("\"Memory used: "));
        for (String chip : new String[]{"[Steve]", "OS:", "CPU:", "Cores:", "GPU", "RAM:", "Java:"}) {
            assertFalse(chip, f.contains(chip));
        }
    }
}
