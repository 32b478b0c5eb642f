/* Stand-in for the game (Forge Mod Loader): finds, constructs and starts the mods. */
package cpw.mods.fml.common;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.relauncher.Side;

public class Loader {
    private static final Loader INSTANCE = new Loader();
    private static final String MOD_MARK = "Lcpw/mods/fml/common/Mod;";

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static Loader instance() {
        return INSTANCE;
    }

    public static boolean isModLoaded(String modid) {
        return INSTANCE.mods.containsKey(modid);
    }

    public Map<String, ModContainer> getIndexedModList() {
        return mods;
    }

    public List<ModContainer> getActiveModList() {
        return new ArrayList<>(mods.values());
    }

    /**
     * Finds the @Mod classes on the class path, constructs each, then hands the pre-init event to
     * every mod and after that the init event.
     */
    public void loadMods(File configDir, Side side) throws Exception {
        List<ModContainer> found = new ArrayList<>();
        // Mods are found only on java.class.path, by searching class bytes for the annotation
        // descriptor. The real loader also scans the mods folder and reads classes with ASM.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            for (String name : modClassNames(new File(entry))) {
                Class<?> c = Class.forName(name, false, Loader.class.getClassLoader());
                Mod m = c.getAnnotation(Mod.class);
                if (m != null) {
                    ModContainer mc = new ModContainer(m.modid(), m.version(), c.newInstance());
                    mods.put(m.modid(), mc);
                    found.add(mc);
                }
            }
        }
        // Only pre-init and init are sent. The real loader also sends construction, post-init and
        // load-complete events.
        send(found, new FMLPreInitializationEvent(configDir));
        send(found, new FMLInitializationEvent(side));
    }

    private static void send(List<ModContainer> found, Object event) throws Exception {
        for (ModContainer mc : found) {
            for (Method m : mc.mod.getClass().getMethods()) {
                if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
                    m.invoke(mc.mod, event);
                }
            }
        }
    }

    /** Class files in a folder or jar whose bytes name the @Mod annotation. */
    private static List<String> modClassNames(File entry) throws Exception {
        List<String> names = new ArrayList<>();
        if (entry.isDirectory()) {
            addModClassNames(entry.toPath(), names);
        } else if (entry.getName().endsWith(".jar")) {
            try (FileSystem jar = FileSystems.newFileSystem(entry.toPath(), (ClassLoader) null)) {
                addModClassNames(jar.getPath("/"), names);
            }
        }
        return names;
    }

    private static void addModClassNames(Path root, List<String> names) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Iterator<Path> it = files.iterator(); it.hasNext();) {
                Path p = it.next();
                String rel = root.relativize(p).toString();
                if (rel.endsWith(".class")
                        && new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1).contains(MOD_MARK)) {
                    names.add(rel.substring(0, rel.length() - 6).replace('/', '.').replace('\\', '.'));
                }
            }
        }
    }
}
