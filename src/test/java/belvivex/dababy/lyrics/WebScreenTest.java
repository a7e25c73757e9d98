/*
 * Runs every test once per HTML archive screen, loading the class by name and reaching its WebView
 * through a field lookup. Tests act through the WebViewClient, WebChromeClient and download
 * listener that the screen registered. They read what happened from Robolectric shadows: the last
 * loaded URL, the next started intent, and the latest toast or dialog. resolveOnlyWeb turns on
 * strict activity resolution, so that only a browser for one scheme can be started.
 */
package belvivex.dababy.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;

/** Each job of the two HTML archive screens, run on both. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * The name pattern labels each run with its screen's class name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Html159503"}, {"Html159634"}});
    }

    private final Class<? extends AndromoActivity> screen;
    private ActivityController<? extends AndromoActivity> controller;
    private AndromoActivity activity;

    public WebScreenTest(String name) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an AndromoActivity.
        screen = Class.forName("belvivex.dababy.lyrics." + name).asSubclass(AndromoActivity.class);
    }

    private void open(Intent intent) {
        // setup runs the create, start, resume and visible steps, so the WebView exists and has
        // loaded its first page.
        controller = Robolectric.buildActivity(screen, intent).setup();
        activity = controller.get();
    }

    private WebView webView() throws Exception {
        // Field.get without setAccessible needs the field to be visible to this package;
        // getDeclaredField looks only in the screen class itself, not in its superclasses.
        return (WebView) screen.getDeclaredField("webView").get(activity);
    }

    private WebViewClient client() throws Exception {
        return shadowOf(webView()).getWebViewClient();
    }

    private String startPage() {
        return "file:///android_asset/" + screen.getSimpleName() + "/index.html";
    }

    private Intent nextStarted() {
        // Consumes the recorded start; null when none is pending.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Only web links of the scheme find an app, as on a device with a browser alone. */
    private void resolveOnlyWeb(String scheme) {
        // Strict checking makes a start that no activity matches throw, so the screen's fallback
        // and toast paths run.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // DEFAULT is required for an implicit start to match the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void opensWithTitleUpStartPageNavigationPageAndSavedState() throws Exception {
        open(new Intent());
        assertEquals(startPage(), shadowOf(webView()).getLastLoadedUrl());
        assertEquals(activity.getString(screen == Html159503.class ? R.string.Html159503_activity_title : R.string.Html159634_activity_title), activity.getTitle());
        // The Up flag is set because the screen's parent resolves to a declared screen.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The saved WebView state comes back after recreation.
        client().onPageStarted(webView(), "file:///android_asset/page2.html", null);
        // Together with the page start above, this history entry gives the WebView a state to
        // save.
        shadowOf(webView()).pushEntryToHistory("file:///android_asset/page2.html");
        // recreate saves instance state and builds a new activity, so the WebView is read again
        // from the new one.
        controller.recreate();
        activity = controller.get();
        assertEquals("file:///android_asset/page2.html", webView().getUrl());

        // Up opens the launcher as parent and finishes this screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        open(new Intent().putExtra("belvivex.dababy.lyrics.NAVIGATION_PAGE", "/songs/a.html"));
        // The page extra is appended to the screen's asset folder; for example, "/songs/a.html"
        // becomes .../Html159503/songs/a.html.
        assertEquals("file:///android_asset/" + screen.getSimpleName() + "/songs/a.html", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheirAppsOrStayInTheWebView() throws Exception {
        open(new Intent());
        WebViewClient client = client();

        assertTrue(client.shouldOverrideUrlLoading(webView(), "tel://555-0100"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());
        // smsto links start SENDTO rather than VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "smsto:555"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());

        // about:blank hands the last special link on again, or loads the last page.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "about:blank"));
        assertEquals("smsto:555", nextStarted().getDataString());
        // Web links return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(webView(), "https://example.com/a"));
        // A file link also stays in the WebView and does not replace the remembered page, which
        // the next about:blank reloads.
        assertFalse(client.shouldOverrideUrlLoading(webView(), "file:///android_asset/webkit/"));
        assertTrue(client.shouldOverrideUrlLoading(webView(), "about:blank"));
        assertEquals("https://example.com/a", shadowOf(webView()).getLastLoadedUrl());
        // An empty link is consumed without starting anything.
        assertTrue(client.shouldOverrideUrlLoading(webView(), ""));
        assertNull(nextStarted());

        // An andromo: link opens the screen it names at its page.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "andromo://Html159634/b.html"));
        Intent inApp = nextStarted();
        assertEquals(Html159634.class.getName(), inApp.getComponent().getClassName());
        assertEquals("/b.html", inApp.getStringExtra("belvivex.dababy.lyrics.NAVIGATION_PAGE"));
        // An unknown screen still returns true, and the toast names the link.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "andromo://NoSuchScreen/b.html"));
        assertEquals("Failed to open andromo://NoSuchScreen/b.html", ShadowToast.getTextOfLatestToast());

        // With no app to take them, each kind of link tells so.
        resolveOnlyWeb("https");
        // Only https now resolves, so none of the links below has a handler.
        String[][] toasts = {
            {"tel:1", "No dialer is available."}, {"sms:1", "No app found to open this link."},
            {"mailto:a@b.c", "No email clients are configured."}, {"geo:1,2", "No app found to open this map location."},
            {"market://details?id=x", "No app found to open this store link."}, {"vnd.youtube:abc", "No app found to open this link."}};
        // Each link returns true even when nothing opens, and the toast tells its kind.
        for (String[] toast : toasts) {
            assertTrue(client.shouldOverrideUrlLoading(webView(), toast[0]));
            assertEquals(toast[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedPageBlanksAndOffersRetryAndRefreshShowsProgress() throws Exception {
        open(new Intent());
        // The refresh item's expanded action view shows loading progress.
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        String page = "https://example.com/a";
        // A page start expands it.
        client().onPageStarted(webView(), page, null);
        assertTrue(refresh.isActionViewExpanded());

        // A failed image leaves the page alone; a failed page blanks it and asks to retry.
        client().onReceivedError(webView(), -2, "failed", "https://example.com/a.png");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        client().onReceivedError(webView(), -2, "failed", page);
        // The failed page is replaced by about:blank.
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
        // Finishing the blank page collapses the progress and clears the history.
        client().onPageStarted(webView(), "about:blank", null);
        client().onPageFinished(webView(), "about:blank");
        assertFalse(refresh.isActionViewExpanded());
        assertTrue(shadowOf(webView()).wasClearHistoryCalled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet connection", shadowOf(dialog).getTitle());
        // The positive button reloads the failed page; idling runs the work the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page, shadowOf(webView()).getLastLoadedUrl());

        // Refresh while blank reloads the last failed page rather than about:blank.
        webView().loadUrl("about:blank");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(page, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void locationPromptIsAnsweredAsTheFlagAndPermissionsSay() throws Exception {
        open(new Intent());
        final boolean[] answer = new boolean[1];
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = allow;
            }
        };
        // Preset to true, so a false afterwards proves the prompt was answered with a deny.
        answer[0] = true;
        // With the location flag off, the prompt is refused without asking for permissions.
        shadowOf(webView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a", callback);
        assertFalse(answer[0]);

        // With location switched on, the runtime permissions decide.
        java.lang.reflect.Field enabled = screen.getDeclaredField("geolocationEnabled");
        // setAccessible reaches the field whatever its access modifier.
        enabled.setAccessible(true);
        enabled.set(activity, true);
        shadowOf(webView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a", callback);
        // Without granted permissions, the screen asks for them with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // 0 is PackageManager.PERMISSION_GRANTED for both entries, so the pending prompt is
        // allowed.
        activity.onRequestPermissionsResult(1, new String[2], new int[] {0, 0});
        assertTrue(answer[0]);

        // With a rationale required, a dialog comes first, and its negative button denies.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(webView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a", callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(answer[0]);

        // Once both location permissions are granted, the prompt is allowed at once without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(webView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a", callback);
        assertTrue(answer[0]);
    }

    @Test
    public void downloadsBackAndGoneRenderer() throws Exception {
        open(new Intent());
        // Without strict resolution, the download starts a view intent typed with the file's MIME
        // type.
        shadowOf(webView()).getDownloadListener().onDownloadStart("https://a/b.pdf", "", "", "application/pdf", 1);
        assertEquals("application/pdf", nextStarted().getType());
        // When only an https browser exists, the typed intent finds no app, and the screen then
        // starts a plain view intent for the URL, with no type.
        resolveOnlyWeb("https");
        shadowOf(webView()).getDownloadListener().onDownloadStart("https://a/b.pdf", "", "", "application/pdf", 1);
        Intent browser = nextStarted();
        assertEquals("https://a/b.pdf", browser.getDataString());
        assertNull(browser.getType());

        shadowOf(webView()).setCanGoBack(true);
        // While the WebView has history, Back is consumed and goes back in the WebView.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());

        WebView gone = webView();
        // Returning true tells the platform the loss was handled; the screen destroys the WebView
        // and clears its field.
        assertTrue(client().onRenderProcessGone(gone, null));
        assertNull(webView());
        assertTrue(shadowOf(gone).wasDestroyCalled());
        // With the field now null, Back and a pause and resume must run without throwing; any
        // exception fails the test.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().resume();
    }

    @Test
    public void bannerIsLoadedAgainLaterAndStaysOne() {
        open(new Intent());
        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        // After setup the layout holds one banner.
        assertEquals(1, ads.getChildCount());
        Object first = ads.getChildAt(0);
        // Advancing the clock by the delay runs onDelayedAdLoad.
        ShadowLooper.idleMainLooper(AndromoActivity.DELAYED_AD_LOAD_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, ads.getChildCount());
        // Still one child, but a new object: the banner was replaced, not added.
        assertFalse(first == ads.getChildAt(0));
    }
}
