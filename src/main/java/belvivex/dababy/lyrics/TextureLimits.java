/*
 * Two mutable static ints shared across the app; any code can read or overwrite them.
 */
package belvivex.dababy.lyrics;

/**
 * The largest bitmap a hardware-accelerated canvas takes, as MaxTextureSizeLinearLayout found it;
 * 0 until then.
 */
public class TextureLimits {
    public static int maxBitmapWidth;
    public static int maxBitmapHeight;
}
