/* Stand-in for the game (Forge): the overlay render event. */
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event {
    public enum ElementType {
        ALL, TEXT
    }

    public final ElementType type;

    public RenderGameOverlayEvent(ElementType type) {
        this.type = type;
    }

    /** Posted before the game draws its own debug text. */
    public static class Text extends RenderGameOverlayEvent {
        public Text() {
            super(ElementType.TEXT);
        }
    }
}
