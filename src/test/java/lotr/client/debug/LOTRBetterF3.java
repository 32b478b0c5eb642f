package lotr.client.debug;

/** Stands for the class that another mod's own F3 overlay ships. */
public class LOTRBetterF3 {
}
