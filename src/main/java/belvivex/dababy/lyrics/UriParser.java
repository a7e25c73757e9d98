/*
 * Stateless static helpers over android.net.Uri: scheme tests for app links and file links, a tel
 * rewrite for the dialer, decoding for display and truncation for toasts.
 */
package belvivex.dababy.lyrics;

import android.net.Uri;

/**
 * Tells the kinds of link apart and turns them into forms to dial or to show.
 */
public class UriParser {
    /** Longest text that formatForDisplay leaves whole. */
    static final int MAX_DISPLAY_LENGTH = 60;

    /** An andromo: link opens one of this app's screens. */
    public static boolean isAppUri(Uri uri) {
        // The comparison is case-sensitive, so only a lower-case scheme matches.
        return "andromo".equals(uri.getScheme());
    }

    /** The link as a reader would write it, with escapes decoded. */
    public static String getDisplayName(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** A tel link that the dialer takes: tel://555 becomes tel:555. */
    public static Uri toDialUri(Uri uri) {
        String number = uri.getSchemeSpecificPart();
        if (number.startsWith("//"))
            number = number.substring(2);
        return Uri.fromParts("tel", number, null);
    }

    /** Pages shipped in the app stay in the WebView even when links open elsewhere. */
    public static boolean shouldLoadInWebView(Uri uri) {
        return "file".equals(uri.getScheme());
    }

    /** Shortens a long text for a toast. */
    public static String formatForDisplay(String text) {
        if (text.length() <= MAX_DISPLAY_LENGTH)
            return text;
        // For 61 characters this keeps the first 57 and appends "...", giving exactly 60.
        return text.substring(0, MAX_DISPLAY_LENGTH - 3) + "...";
    }
}
