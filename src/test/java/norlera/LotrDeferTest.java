/*
 * Checks when the overlay steps aside for the lotr mod. With the lotr debug class on the class
 * path, any loaded lotr version makes shouldRender false and prints a detection message, while no
 * lotr entry lets it render. Without that class, the versions Renewed 1.21.4 and V1.4 defer, but
 * Update v36.15 and an absent mod do not.
 */
package norlera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LotrDeferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void defersToTheOverlayClassOfALoadedLotr() throws Exception {
        String printed = Game.printed(() -> {
            assertFalse(LotrStart.overlayOn(tmp.getRoot(), "1.7.10"));
            return null;
        });
        assertTrue(printed.contains("Better F3 detected"));
        assertTrue("no lotr, nothing to defer to", LotrStart.overlayOn(tmp.getRoot(), null));
    }

    @Test
    public void withoutTheClassDefersToA121OrV1Version() throws Exception {
        // Loading LotrStart through the new loader gives it, SimpleF3Mod and the loader classes
        // fresh statics, separate from those this test class already uses.
        Method start = withoutLotrClasses().loadClass("norlera.LotrStart")
                .getMethod("overlayOn", File.class, String.class);
        assertFalse((Boolean) start.invoke(null, tmp.getRoot(), "Renewed 1.21.4"));
        assertFalse((Boolean) start.invoke(null, tmp.getRoot(), "V1.4"));
        assertTrue((Boolean) start.invoke(null, tmp.getRoot(), "Update v36.15"));
        assertTrue((Boolean) start.invoke(null, tmp.getRoot(), null));
    }

    /** A fresh game on the same class path, where no lotr class can be found. */
    private static ClassLoader withoutLotrClasses() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        // A null parent leaves only the bootstrap loader above, so every class-path class is
        // defined again here. findClass refuses any lotr class.
        return new URLClassLoader(urls.toArray(new URL[0]), null) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                if (name.startsWith("lotr.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.findClass(name);
            }
        };
    }
}
