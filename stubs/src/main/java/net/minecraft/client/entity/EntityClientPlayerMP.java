/* Stand-in for the game (Minecraft 1.7.10): the player, with position and yaw. */
package net.minecraft.client.entity;

public class EntityClientPlayerMP {
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public float field_70177_z;
    private final String name;

    public EntityClientPlayerMP(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }
}
