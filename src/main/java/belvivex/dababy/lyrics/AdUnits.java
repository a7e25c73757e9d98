package belvivex.dababy.lyrics;

/**
 * The app's ad units.
 */
public class AdUnits {
    /** The banner under a screen's content. */
    public static final String CONTENT = "content";
}
