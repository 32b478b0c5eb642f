/* Stand-in for the game (Forge Mod Loader): one loaded mod. */
package cpw.mods.fml.common;

public class ModContainer {
    public final String modid;
    public final String version;
    /** The constructed @Mod object, or null for a mod that has none here. */
    public final Object mod;

    public ModContainer(String modid, String version, Object mod) {
        this.modid = modid;
        this.version = version;
        this.mod = mod;
    }

    public String getVersion() {
        return version;
    }
}
