/*
 * Both methods lower-case the scheme through normalizeScheme; prepareExternal first gives a link
 * with no scheme an http prefix.
 */
package belvivex.dababy.lyrics;

import android.net.Uri;

/**
 * Prepares link URIs before they are handed to another app.
 */
public class IntentFactory {
    /**
     * The URI with its scheme in lower case, as intent filters match it. The link kind is the
     * caller's code for the kind of link, kept as given.
     */
    public static Uri prepare(Uri uri, int linkKind) {
        return uri.normalizeScheme();
    }

    /** A link to open outside the app: a link with no scheme is taken as a web address. */
    public static Uri prepareExternal(Uri uri) {
        if (uri.getScheme() == null)
            return Uri.parse("http://" + uri);
        return uri.normalizeScheme();
    }
}
