package belvivex.dababy.lyrics;

/**
 * States of an interstitial helper.
 */
public class Constants {
    /** No ad, and none is loading: one must be requested. */
    public static final int STATE_NEEDED = 0;
    /** An ad is loading; there is nothing to show yet. */
    public static final int STATE_LOADING = 1;
    /** An ad is loaded and can be shown. */
    public static final int STATE_READY = 2;
    /** An ad is loading, and a show waits for it. */
    public static final int STATE_LOADING_READY = 3;
}
