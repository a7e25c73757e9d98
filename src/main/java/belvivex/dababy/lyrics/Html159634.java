/*
 * Shows web content in a WebView inside a toolbar activity, with JavaScript, DOM storage, cookies
 * and zoom turned on. onCreate configures the WebView and picks the first page.
 * ActivityWebViewClient sends each link either to another app or back to the WebView, tracks
 * lastUrl and the loading flag behind the refresh spinner, and shows a retry dialog when the main
 * page fails. ActivityWebChromeClient handles database quota and geolocation prompts, parking a
 * pending callback that onRequestPermissionsResult completes. Lifecycle methods pause and resume
 * the WebView and cookie syncing, and the render-process handler can null webView, so its users
 * check it first.
 */
package belvivex.dababy.lyrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html159634 extends AndromoActivity {
    /**
     * Shared by every instance of this activity; isParentReachable delegates to it with this
     * activity and the key "material".
     */
    private static AndromoActivity.ReachabilityChecker parentHelper = new AndromoActivity.ReachabilityChecker();

    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so a menu built
     * in the middle of a load still shows the refresh spinner.
     */
    private boolean pageLoading = false;
    /**
     * Last URL a page load started with, never "about:blank"; refresh reloads it, and the error
     * dialog compares failures against it and retries it.
     */
    private String lastUrl;
    MenuItem refreshItem;
    /**
     * True between onResume and onPause; the connection error dialog is only shown while this
     * holds.
     */
    private boolean resumed;

    /**
     * These three flags keep their initial values within this class (geolocation off, zoom on,
     * app-link handling off), and each one switches a whole code path in onCreate or the clients.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    private boolean useAppLinks = false;

    /**
     * Set when a geolocation prompt must wait for runtime permission; onRequestPermissionsResult
     * answers the callback for this origin and then clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Requested together under request code 1, the code onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION };

    // implement activity abstract methods
    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html159634_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * -1 means not yet read; onCreate fills it from AdSettings once per instance.
     */
    int adMode = -1;
    private int lastRequestCode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (adMode == -1)
            adMode = AdSettings.getAdMode(this);

        setToolbarTitle(R.string.Html159634_activity_title);

        // Set up cookie syncing
        CookieSyncManager.createInstance(this);

        // Attach the WebView from the layout file
        webView = findViewById(R.id.webView1);

        // Set the client so that clicking on links will use this WebView
        // to open the link.
        webView.setWebChromeClient(new ActivityWebChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new ActivityWebViewClient());

        // Some settings to enable most web sites to work
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        // Enable database and DOM storage
        webView.getSettings().setDatabaseEnabled(true);
        // Points WebView's database storage at the app's private databases folder, built from the
        // package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Use the compatibility mode for mixed content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Accept third-party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Activate plugins
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // All four zoom-related settings follow zoomEnabled, so with it on, pages can be
        // pinch-zoomed and open fitted to the screen width, while the on-screen zoom buttons stay
        // hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to another app: an ACTION_VIEW intent carrying the URL and its MIME
        // type is tried first, and if no activity accepts it, the URL is opened in a browser
        // instead.
        webView.setDownloadListener(new DownloadListener() {
             public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

              // Check for intent filters for this MIME Type
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(Uri.parse(url), mimetype);

              try {
                  startActivity(intent);

              } catch (ActivityNotFoundException ex){
                  // Can't find intent for MIME Type, open the URL instead
                  IntentUtils.openInBrowser(webView.getContext(), url);
              }
            }
        });

        // The start page is chosen in this order: a navigation page extra, then the saved WebView
        // state, then the configured start URL. getStringExtra returns null when the extra is
        // absent, hence the null check below.
        String navigationPage = "";
        Intent intentLocal = getIntent();
        if (intentLocal != null) {
            navigationPage = intentLocal.getStringExtra("belvivex.dababy.lyrics.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            navigationPage = "file:///android_asset/Html159634" + navigationPage;
            webView.loadUrl(navigationPage);
        }
        else {
            // Restore the previous WebView state
            if (savedInstanceState != null) {
                // Restores the back/forward list saved by onSaveInstanceState, so a recreated
                // activity returns to where the user was instead of loading the start URL.
                webView.restoreState(savedInstanceState);
            }
            else {
                // Do the normal start URL
                webView.loadUrl(getString(R.string.Html159634_webview_content));
            }
        }

        // Loads the content ad into the contentAdLayout container once the WebView is set up.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdUnits.CONTENT);
    }

    /**
     * Stores only the WebView's state; onCreate restores it when no navigation page extra is
     * passed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the state of the WebView
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Code 1 is the request this activity makes for location; any other result, or one
        // arriving with no pending prompt, goes to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allow = false;
            // Location is allowed only when every requested permission was granted; an empty
            // result array, as delivered when the request is interrupted, counts as refused.
            if (grantResults.length > 0) {
                allow = true;
                for (int gr : grantResults) {
                    if (gr != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                }
            }

            // The final false means WebView does not remember the decision, so the page can prompt
            // again later; the pending fields are cleared so a later result cannot answer the same
            // callback twice.
            pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Expands the refresh item's action view as the loading indicator. Before the menu exists
     * refreshItem is null and nothing happens; onCreateOptionsMenu catches up using pageLoading.
     */
    protected final void startRefreshSpinner() {
        if (refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's own history first and only leaves the activity once there is
        // nothing to go back to or the WebView is gone.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Assigned in onCreate and set to null if the render process dies, so every later use checks
     * for null.
     */
    WebView webView;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu for this screen
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so the WebView client can expand and collapse it as pages start and finish.
        refreshItem = menu.findItem(R.id.refresh);

        // Update the refresh icon to reflect current state
        if (pageLoading)
            startRefreshSpinner();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Loading lastUrl rather than calling reload matters after an error: the WebView then
        // shows about:blank, which reload would simply repeat, while lastUrl still holds the page
        // that failed.
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // reload the last started URL if there is one
                if (lastUrl != null)
                    webView.loadUrl(lastUrl);
                else
                    webView.reload();
            }
        }

        else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView through reflection while the activity is hidden; cookie syncing stops
        // with it, and onResume restarts both.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the content ad load from onCreate into the same container when the delayed load
        // fires.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdUnits.CONTENT);
    }

    /**
     * Looks the method up by name on WebView on each call; a missing method or a failed call is
     * ignored, and nothing happens when webView is null.
     */
    private void invokeWebViewMethod(String name) {
        // Calls the named no-argument WebView method through reflection
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException e) { }
            catch (IllegalAccessException e) { }
            catch (InvocationTargetException e) { }
        }
    }

    /**
     * Decides where each navigation goes and keeps lastUrl, currentUrl, pageLoading and the
     * refresh item in step with the page.
     */
    final class ActivityWebViewClient extends WebViewClient {
        /**
         * Destroys and drops the WebView once its renderer is gone. Returning true tells the
         * system the app has dealt with it, so the app process is not killed along with it; code
         * touching webView afterwards sees null.
         */
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                // Destroy the web view whose render process is gone
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Last URL this client handled, whether it was loaded here or sent to another app; the
         * about:blank branch of handleUrlScheme replays it.
         */
        String currentUrl = "";
        private void showConnectionErrorDialog(final WebView view, String failedUrl) {
            // Only failures of the page recorded in lastUrl get the dialog, so a failing image or
            // script on a working page is ignored. The blank page hides any partial content and
            // leaves lastUrl intact, because onPageStarted skips about:blank.
            if (lastUrl != null && lastUrl.equals(failedUrl)) {
                // clear any loading text
                view.loadUrl("about:blank");

                // show dialog
                if (resumed && !isFinishing()) {
                    // Shown only while the activity is resumed and not finishing. Retry loads
                    // lastUrl again; Cancel just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html159634.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (lastUrl != null)
                                view.loadUrl(lastUrl);
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        public final void onLoadResource(WebView view, String url) {

        }

        /**
         * about:blank is not recorded, so lastUrl keeps the real page after the error handler
         * blanks the view.
         */
        public final void onPageStarted (WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank"))
                lastUrl = url;

            pageLoading = true;
            startRefreshSpinner();
        }

        /**
         * Ends the loading state started in onPageStarted and writes cookies held in memory to
         * storage.
         */
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null)
                MenuItemCompat.collapseActionView(refreshItem);

            // Flush the data from the in-memory cache to persistent storage.
            CookieSyncManager.getInstance().sync();

            // After the error page the whole back/forward list is cleared, so canGoBack is false
            // and the back key leaves the activity instead of stepping back through the blank
            // page.
            if (url.equals("about:blank"))
                view.clearHistory();

        }

        /**
         * Older callback taking the failing URL as a string; both overloads lead to the same
         * dialog logic.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showConnectionErrorDialog(view, failingUrl);
        }

        /**
         * This overload can report failures of any resource, not only the main page; the lastUrl
         * comparison in showConnectionErrorDialog filters out the rest.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showConnectionErrorDialog(view, request.getUrl().toString());
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returning true stops the WebView from loading. A null or empty URL is recorded and
         * dropped, and anything else goes through handleUrlScheme.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.equals(""))
                return handleUrlScheme(view, Uri.parse(url));
            else {
                currentUrl = url;
                return true;
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlScheme(view, request.getUrl());
        }

        /**
         * Starts an intent with the given action. currentUrl is recorded first, so it reflects the
         * link even if the launch fails. Any exception means no launch: false is returned, and
         * errorMsg is shown unless it is 0. The callers in handleUrlScheme ignore the return
         * value.
         */
        private boolean launchExternalIntent(String action, Uri uri, int errorMsg) {
            currentUrl = uri.toString();

            boolean result = true;
            try {
                Intent ie = new Intent(action, uri);
                startActivity(ie);
            }
            catch (Exception e) {
                result = false;
                if (errorMsg != 0)
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }

            return result;
        }

        /**
         * Same pattern with an intent from IntentUtils.createIntent; the caller passes the URI
         * scheme as the second argument, and a failure always shows the no-app toast.
         */
        private boolean launchIntentFromUri(Uri uri, String mimeType) {
            currentUrl = uri.toString();

            boolean result = true;
            try {
                Intent ie = IntentUtils.createIntent(uri, mimeType);
                startActivity(ie);
            }
            catch (Exception e) {

                result = false;
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return result;
        }

        /**
         * Returns true when the link is dealt with here and the WebView must not load it, or false
         * to let the WebView load it. The checks run in order, so an app URI wins over every
         * scheme test, and the final branch catches ordinary links.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            // get URI info
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App URIs are always consumed, even when opening fails, in which case a toast names
            // the link.
            if (UriParser.isAppUri(uri)) {
                // Launch the Intent
                if (!IntentUtils.openAppUri(Html159634.this, uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriParser.getDisplayName(uri)), Toast.LENGTH_SHORT).show();

                // update current url
                currentUrl = uri.toString();

                // We are handling this URL
                return true;
            }

            else if ("tel".equals(scheme)) {
                // tel links open the dialer with the number filled in rather than placing the
                // call; the URI is converted by UriParser.toDialUri first.
                launchExternalIntent(Intent.ACTION_DIAL, IntentFactory.prepare(UriParser.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            else if (!useAppLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Use external intents for sms and smsto links if app link support is off
                launchIntentFromUri(IntentFactory.prepare(uri, 5432), scheme);
                return true;
            }

            else if ("mailto".equals(scheme)) {
                launchExternalIntent(Intent.ACTION_VIEW, IntentFactory.prepare(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            else if ("geo".equals(scheme)) {
                launchExternalIntent(Intent.ACTION_VIEW, IntentFactory.prepare(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            else if ("market".equals(scheme)) {
                launchExternalIntent(Intent.ACTION_VIEW, IntentFactory.prepare(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            else if ("vnd.youtube".equals(scheme)) {
                launchExternalIntent(Intent.ACTION_VIEW, IntentFactory.prepare(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Open links externally when app link support is on
            else if (useAppLinks) {
                Uri appLinkUri = null;
                String appLinkUrl = null;

                try {
                    // let the WebView load app link URIs itself
                    if (UriParser.shouldLoadInWebView(uri)) {
                        currentUrl = url;
                        return false;
                    }

                    // translate the link and open it
                    appLinkUri = IntentFactory.prepareExternal(uri);
                    appLinkUrl = appLinkUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), appLinkUrl);
                    }
                    catch (ActivityNotFoundException e) {
                        // show toast if no app was found to open the link
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    // update current url to the translated one
                    currentUrl = appLinkUrl;
                    return true;
                }

                // the link could not be opened - tell the user and keep handling it ourselves
                catch (Exception exc) {
                    // There are three outcomes when the app-link path throws: the link was meant
                    // for the WebView, the converted link failed, or the conversion itself failed.
                    // Each shows a toast, sets currentUrl accordingly and still consumes the link.
                    if (UriParser.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriParser.formatForDisplay(UriParser.getDisplayName(uri))), Toast.LENGTH_SHORT).show();

                        // reset currentUrl to the original uri
                        currentUrl = url;
                    }

                    // the translated link failed
                    else if (appLinkUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriParser.getDisplayName(appLinkUri)), Toast.LENGTH_SHORT).show();

                        // reset currentUrl to the translated link
                        currentUrl = appLinkUrl;
                    }

                    // unable to translate - reset currentUrl to original uri
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriParser.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
                        currentUrl = url;
                    }

                    return true;
                }

            }

            // don't mess around with the webkit base page
            else if (WEB_BASE.equals(url)) {
                return false;
            }

            // Handle the last link again: open it externally if it is a special link,
            // otherwise load it in the WebView
            else if ("about:blank".equalsIgnoreCase(url)) {
                boolean launchUrl = false;
                Uri lastUri = Uri.parse(currentUrl);
                if (lastUri != null) {
                    scheme = lastUri.getScheme();
                    launchUrl = "andromo".equals(scheme)
                        || "tel".equals(scheme)
                        || "mailto".equals(scheme)
                        || "geo".equals(scheme)
                        || "market".equals(scheme)
                        || "vnd.youtube".equals(scheme)
                        || "sms".equals(scheme)
                        || "smsto".equals(scheme);
                }

                if (launchUrl) {
                    handleUrlScheme(view, lastUri);
                }

                else {
                    view.loadUrl(currentUrl);
                }

                return true;
            }

            // OK to continue with content loading
            else {
                // Ordinary links are recorded and left to the WebView.
                currentUrl = url;
                return false;
            }
        }
    }

    private static final String WEB_BASE = "file:///android_asset/webkit/";

    final class ActivityWebChromeClient extends WebChromeClient {
        /**
         * Grants twice the estimated size whenever a page exceeds its database quota; for an
         * estimate of 5 MB, the new quota is 10 MB.
         */
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * With geolocation enabled, the origin is allowed at once if both location permissions are
         * held. Otherwise the callback and origin are parked in the pending fields and answered
         * later in onRequestPermissionsResult, or by the rationale dialog's Cancel button or by
         * dismissing that dialog.
         */
        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Allow showing alerts asking permissions for geolocations.
            if (geolocationEnabled) {
                // First see if we have runtime permissions
                if (ContextCompat.checkSelfPermission(Html159634.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(Html159634.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                }

                // otherwise ask for runtime permissions and wait for onRequestPermissionsResult
                else {
                    // Save current callback and origin for later in onRequestPermissionsResult
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // Request the permissions directly unless a rationale should be shown first
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html159634.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(Html159634.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Use standard callback method to request runtime permissions
                        ActivityCompat.requestPermissions(Html159634.this,
                            locationPermissions, 1);
                    }
                    else {
                        // Show dialog requesting that location be allowed
                        String msg = getString(R.string.location_permission_request);

                        // OK requests the permissions, whose result comes back through
                        // onRequestPermissionsResult; Cancel and dismissing the dialog deny the
                        // pending origin directly.
                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int choice) {
                                switch (choice) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html159634.this,
                                            locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                        }};

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html159634.this)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, buttonListener)
                            .setNegativeButton(android.R.string.cancel, buttonListener)
                            .setOnCancelListener(cancelListener)
                            .create().show();
                    }
                }
            }
            else {
                // Geolocation is disabled, so every origin is refused without the answer being
                // remembered.
                callback.invoke(origin, false, false);
            }
        }
    }
}
