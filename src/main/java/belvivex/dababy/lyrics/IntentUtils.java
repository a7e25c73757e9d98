/*
 * Static helpers for starting intents. Links go to ACTION_VIEW or SENDTO, and andromo links map to
 * this package's screens after a manifest check. The static store fields decide whether store
 * links are turned into Amazon or alternate-store forms. openWithFallback chains two browser opens
 * and ends in a toast.
 */
package belvivex.dababy.lyrics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens links in other apps and in this app's own screens, and knows the store this build is
 * for.
 */
public class IntentUtils {
    public static final String STORE_GOOGLE = "google";
    public static final String STORE_AMAZON = "amazon";

    /** The store this build is for: Google Play unless set; any other name is an alternate store. */
    static String store = STORE_GOOGLE;
    /** The alternate store's page for an app, with %s for its package name; empty when it has none. */
    static String alternateStoreLinkFormat = "";

    /** Opens the URL in the app that views it, the browser for a web link; throws ActivityNotFoundException when none does. */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs NEW_TASK, or the platform throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The intent that hands an sms or smsto link to a messaging app. */
    public static Intent createIntent(Uri uri, String scheme) {
        // Only "smsto" gets SENDTO; "sms" and any other scheme, null included, get VIEW.
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens the screen that an andromo: link names, andromo://ClassName/page, with the page path as
     * the screen's navigation page. Returns false when no such screen can be opened.
     */
    public static boolean openAppUri(Activity activity, Uri uri) {
        String screen = activity.getPackageName() + "." + uri.getHost();
        // Checking the manifest first lets the caller report failure instead of facing
        // ActivityNotFoundException.
        if (!isScreen(activity, screen))
            return false;
        Intent intent = new Intent().setClassName(activity, screen);
        String page = uri.getPath();
        // A link with no path, or an empty one, starts the screen with no page extra.
        if (page != null && !page.equals(""))
            intent.putExtra("belvivex.dababy.lyrics.NAVIGATION_PAGE", page);
        activity.startActivity(intent);
        return true;
    }

    /** Whether the class is a screen that the app's manifest declares. */
    static boolean isScreen(Context context, String className) {
        try {
            // Flags 0 because only existence matters; NameNotFoundException means the manifest
            // declares no such activity in this package.
            context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAmazonStore() {
        return STORE_AMAZON.equals(store);
    }

    public static boolean isAlternateStore() {
        // Any value other than the two constants, null included, counts as an alternate store.
        return !STORE_GOOGLE.equals(store) && !isAmazonStore();
    }

    /**
     * The Amazon Appstore path for a Play sublink, "android?p=package" for an app's details and
     * "android?s=words" for a search; empty when the sublink names neither.
     */
    public static String getAmazonLink(String sublink) {
        Uri uri = Uri.parse("market://" + sublink);
        String id = uri.getQueryParameter("id");
        // The prefix test matters: "developer?id=someone" has an id but is not a details link, and
        // with no q it falls through to "".
        if (sublink.startsWith("details?") && id != null)
            return "android?p=" + id;
        String query = uri.getQueryParameter("q");
        if (sublink.startsWith("search?") && query != null)
            return "android?s=" + Uri.encode(query);
        return "";
    }

    /**
     * The alternate store's link for the app that the sublink names, or for this app when it names
     * none; null when the store has no link format.
     */
    public static String getAlternateStoreLink(Context context, String sublink) {
        if (alternateStoreLinkFormat.equals(""))
            return null;
        String id = Uri.parse("market://" + sublink).getQueryParameter("id");
        return String.format(alternateStoreLinkFormat, id != null ? id : context.getPackageName());
    }

    /** Opens the target link, else the fallback in the browser, else tells that neither opened. */
    public static void openWithFallback(Context context, String target, String fallback) {
        try {
            // Only ActivityNotFoundException moves on to the fallback; any other exception from
            // startActivity propagates.
            openInBrowser(context, target);
        } catch (ActivityNotFoundException e) {
            try {
                openInBrowser(context, fallback);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
