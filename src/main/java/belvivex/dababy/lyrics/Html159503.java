/*
 * Shows one WebView screen that loads a bundled asset page named by an intent extra, restores
 * saved WebView state, or opens a start URL from resources, and places a content ad below it. The
 * inner WebClient records the main page URL in pageUrl and drives the loading flag and the refresh
 * action view. It also shows a retry dialog when that page fails and sends non-web link schemes to
 * other apps through intents. ChromeClient answers geolocation prompts and keeps the WebView
 * callback in geoCallback and geoOrigin until onRequestPermissionsResult completes it. Lifecycle
 * methods pause and resume the WebView and cookie sync, and the resumed flag decides whether the
 * error dialog may be shown.
 */
package belvivex.dababy.lyrics;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.MenuItem;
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

public class Html159503 extends AndromoActivity {
	/**
	 * Set to null after the renderer process dies, so code that runs later checks it for null
	 * first.
	 */
	WebView webView;
	/**
	 * Assigned in onCreateOptionsMenu and null until the menu exists, so each animation call
	 * checks it first.
	 */
	MenuItem refreshItem;
	/**
	 * -1 means not read yet; onCreate fills it from AdSettings only when it still holds -1.
	 */
	int themeIndex = -1;

	/**
	 * When true, sms links skip the in-app path, and links that UriParser does not keep in the
	 * WebView go to an external browser.
	 */
	private boolean useExternalHandler = false;
	/**
	 * Controls both the WebView geolocation setting in onCreate and ChromeClient's prompt
	 * handling; while false, every site prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Pending prompt kept across the asynchronous permission request, then answered and cleared in
	 * onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Requested together under request code 1, which onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * This one flag feeds all five zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html159503_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		if (themeIndex == -1) {
			themeIndex = AdSettings.getThemeIndex(this);
		}

		setToolbarTitle(R.string.Html159503_activity_title);

		// The sync manager has to exist before the getInstance calls in onPageFinished, onPause
		// and onResume.
		CookieSyncManager.createInstance(this);
		
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);			
		}
		webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// The on-screen zoom buttons stay hidden while pinch zoom follows zoomEnabled.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads go to another app by URL and MIME type; if no activity matches, the URL opens
		// in a browser instead.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimeType, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});

		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("belvivex.dababy.lyrics.NAVIGATION_PAGE");
		}
		// getStringExtra returns null when the extra is absent, so null and empty are both treated
		// as no extra.
		if (navigationPage != null && !navigationPage.equals("")) {
			String assetStartPage = "file:///android_asset/Html159503" + navigationPage;
			webView.loadUrl(assetStartPage);
		} else if (bundle != null) {
			webView.restoreState(bundle);
		} else {
			webView.loadUrl(getString(R.string.Html159503_webview_content));
		}

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdUnits.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Saves the back/forward list so onCreate can restore it when no navigation extra arrives.
		if (webView != null) {
			webView.saveState(bundle);
		}
	}

	final class WebClient extends WebViewClient {
		/**
		 * Last URL handled by handleUrlOverride; an about:blank request replays or re-dispatches
		 * it.
		 */
		String currentUrl = "";

		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		/**
		 * Acts only on errors for the main page held in pageUrl, so failed subresources are
		 * ignored. It loads about:blank to hide the error page, and skips the dialog while paused
		 * or finishing.
		 */
		private void showConnectionError(final WebView view, final String url) {
			if (pageUrl == null)
				return;
			if (!pageUrl.equals(url))
				return;
			view.loadUrl("about:blank");
			if (!resumed || isFinishing())
				return;
			AlertDialog.Builder builder = new AlertDialog.Builder(Html159503.this);
			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton("Retry", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (pageUrl != null) {
						view.loadUrl(pageUrl);
					}
				}
			});
			builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is not recorded, so after an error pageUrl still names the failed page
			// for retry and refresh.
			if (!url.equals("about:blank")) {
				pageUrl = url;
			}
			loading = true;
			startRefreshAnimation();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clears history so Back does not return to the blank page left by an error.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, final String url) {
			showConnectionError(view, url);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
    	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// The request may be for a subresource; showConnectionError drops it unless it matches
			// pageUrl.
			showConnectionError(view, request.getUrl().toString());
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading anything.
			if (url == null || url.equals("")) {
				currentUrl = url;
				return true;
			} else {
				return handleUrlOverride(view, Uri.parse(url));
			}
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}

		/**
		 * Returns whether an activity started. A message id of 0 suppresses the toast. Callers
		 * ignore the result and report the link as handled either way.
		 */
		private boolean launchIntentWithFallback(final String intentAction, final Uri uri, final int fallbackMessageId) {
			currentUrl = uri.toString();

			try {
				Intent i = new Intent(intentAction, uri);
				startActivity(i);
				return true;
			} catch (Exception e) {
				if (fallbackMessageId != 0) {
					Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		private boolean launchUrlInApp(final Uri uri, final String scheme) {
			currentUrl = uri.toString();

			try {
				Intent i = IntentUtils.createIntent(uri, scheme);
				startActivity(i);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the link is consumed (handed to another app or reloaded here) and
		 * false to let the WebView load it. Checks run in order: app URIs, the fixed schemes, the
		 * external-handler path, then ordinary loading.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();

			if (UriParser.isAppUri(uri)) {
				if (!IntentUtils.openAppUri(Html159503.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriParser.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
				}
				currentUrl = uri.toString();
				// Consumed even when opening failed, so the WebView never tries to load the app
				// URI itself.
				return true;
			} else if ("tel".equals(scheme)) {
				// The tel URI is turned into a dial URI; ACTION_DIAL opens the dialer with the
				// number but does not place the call.
				final Uri processedUri = IntentFactory.prepare(UriParser.toDialUri(uri), 5432);
				launchIntentWithFallback(Intent.ACTION_DIAL, processedUri, R.string.dialer_not_available);
				return true;
			} else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				final Uri processedUri = IntentFactory.prepare(uri, 5432);
				launchUrlInApp(processedUri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				final Uri processedUri = IntentFactory.prepare(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, processedUri, R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				final Uri processedUri = IntentFactory.prepare(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, processedUri, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				final Uri processedUri = IntentFactory.prepare(uri, 5432);
				launchIntentWithFallback(Intent.ACTION_VIEW, processedUri, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				final Uri processedUri = IntentFactory.prepare(uri, 5383);
				launchIntentWithFallback(Intent.ACTION_VIEW, processedUri, R.string.no_app_found_to_open_url);
				return true;
			} else if (useExternalHandler) {
				Uri processedUri = null;
				String processedUrl = null;
				try {
					// Links UriParser keeps in the WebView return false so the WebView loads them
					// normally.
					if (UriParser.shouldLoadInWebView(uri)) {
						currentUrl = url;
						return false;
					}

					processedUri = IntentFactory.prepareExternal(uri);
					processedUrl = processedUri.toString();
					try {
						IntentUtils.openInBrowser(view.getContext(), processedUrl);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					currentUrl = processedUrl;
					return true;
				} catch (Exception e) {
					// Any failure in preparing or opening the link ends here. The toast names the
					// original URI if it belonged in the WebView, the processed URI if preparation
					// succeeded, and otherwise the original.
					if (UriParser.shouldLoadInWebView(uri)) {
					    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriParser.formatForDisplay(UriParser.getDisplayName(uri))), Toast.LENGTH_SHORT).show();
					    currentUrl = url;
					} else {
                        if (processedUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriParser.getDisplayName(processedUri)), Toast.LENGTH_SHORT).show();
                            currentUrl = processedUrl;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriParser.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
                            currentUrl = url;
                        }
                    }
				}
				return true;
			} else {
				// This asset URL is always left for the WebView to load.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				}
				// A request for about:blank replays the last handled URL. If that URL used one of
				// the listed schemes, it is sent back through this method rather than loaded. For
				// example, after a mailto link currentUrl holds the mailto URI, so a following
				// about:blank reopens the mail handler.
				if ("about:blank".equalsIgnoreCase(url)) {
					Uri lastUri = Uri.parse(currentUrl);
					boolean load = true;
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						if ("andromo".equals(lastScheme)
								|| "tel".equals(lastScheme)
								|| "mailto".equals(lastScheme)
								|| "geo".equals(lastScheme)
								|| "market".equals(lastScheme)
								|| "vnd.youtube".equals(lastScheme)
								|| "sms".equals(lastScheme)
								|| "smsto".equals(lastScheme)) {
							load = false;
						}
					}
					if (load) {
						view.loadUrl(currentUrl);
					} else {
						handleUrlOverride(view, lastUri);
					}
					return true;
				} else {
					// Ordinary web links load in the WebView and become the new currentUrl.
					currentUrl = url;
					return false;
				}
			}
		}
	}
	
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater updater) {
			// Grants twice the estimated size; an estimate of 5 MB yields a 10 MB quota.
			updater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			boolean hasFineLocation = ContextCompat.checkSelfPermission(Html159503.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			boolean hasCoarseLocation = ContextCompat.checkSelfPermission(Html159503.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			// Both permissions must already be granted; if only one is, the code asks again.
			if (hasFineLocation && hasCoarseLocation) {
				callback.invoke(origin, true, false);
				return;
			}

			// Stored so the dialog listeners and onRequestPermissionsResult can answer the WebView
			// later.
			geoCallback = callback;
			geoOrigin = origin;

			// The explanation dialog appears only when the platform says a rationale should be
			// shown for either permission.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Html159503.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html159503.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				final String message = getString(R.string.location_permission_request);
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						// OK starts the request, whose answer arrives in
						// onRequestPermissionsResult. Cancel denies at once.
						switch(button) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Html159503.this, locationPermissions, 1);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							geoCallback.invoke(geoOrigin, false, false);
							break;
						}
					}
				};
				// Dismissing with Back or an outside tap counts as a denial, so the WebView is not
				// left waiting.
				final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						geoCallback.invoke(geoOrigin, false, false);
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Html159503.this);
				builder.setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.setOnCancelListener(cancelListener);

				builder.create().show();
			} else {
				ActivityCompat.requestPermissions(Html159503.this, locationPermissions, 1);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Code 1 is the geolocation request. Access is granted only if at least one result came
		// back and every result is GRANTED. An empty array, from an interrupted request, denies.
		// For example, GRANTED plus DENIED gives false.
		switch (requestCode) {
		case 1:
			if (geoCallback != null && geoOrigin != null) {
				boolean granted = false;
				if (grantResults.length > 0) {
					granted = true;
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							granted = false;
							break;
						}
					}
				}
				geoCallback.invoke(geoOrigin, granted, false);
				// Cleared so a later result cannot answer the same prompt twice.
				geoCallback = null;
				geoOrigin = null;
				break;
			}
			// no pending geolocation prompt: fall through to the default handling
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Set in onPageStarted for each non-blank URL; read by the error filter, the Retry button and
	 * the refresh item.
	 */
	private String pageUrl;
	/**
	 * True between onResume and onPause; showConnectionError shows no dialog while it is false.
	 */
	private boolean resumed;

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	/**
	 * Kept so onCreateOptionsMenu can start the animation when loading began before the menu
	 * existed.
	 */
	private boolean loading = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and leaves the screen only when no earlier page
		// remains.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// Catches a page load that started before the menu was inflated.
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Loads pageUrl instead of calling reload, because after an error the WebView shows
		// about:blank and reload would only reload the blank page.
		case R.id.refresh:
			if (webView != null) {
				if (pageUrl != null) {
					webView.loadUrl(pageUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Calls the WebView's public no-argument method by name through reflection; if the lookup
		// or call fails, the exception is ignored.
		callWebViewMethod("onPause");
		// Cookie sync stops while paused and restarts in onResume.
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
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the content ad again when the delayed load callback fires.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdUnits.CONTENT);
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it. Nothing happens when
	 * the WebView is null or the method cannot be found or called.
	 */
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);				
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

}
