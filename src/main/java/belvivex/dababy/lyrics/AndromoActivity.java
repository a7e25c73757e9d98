/*
 * Shared life cycle for every screen. onCreate registers the process-wide audio receiver once,
 * asks the subclass for its layout, sets up the action bar from the subclass flags, logs the
 * screen and queues a one-off delayed ad reload. Resume and pause are forwarded to the shared
 * interstitial helper. Up opens the first parent class with CLEAR_TOP and then finishes this
 * screen.
 */
package belvivex.dababy.lyrics;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of every screen: sets the screen's content, its action bar title and Up arrow, logs the
 * screen for analytics and schedules the delayed ad load.
 */
public abstract class AndromoActivity extends Activity {
    private static final String TAG = "Analytics";
    /** How long after onCreate onDelayedAdLoad runs. */
    static final long DELAYED_AD_LOAD_MILLIS = 3000;

    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread, where views may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing())
                onDelayedAdLoad();
        }
    };

    protected abstract String getActivityTypeForAnalytics();
    protected abstract String getActivityTitleForAnalytics();
    /** Sets the screen's layout; called by onCreate before the screen looks up its views. */
    protected abstract void setContentView();
    protected abstract boolean isParentReachable();
    /** Class names of the screens above this one; Up opens the first. */
    public abstract String[] getParentClassNamesArray();
    protected abstract boolean getHandleCustomWindowColor();
    protected abstract boolean isToolbarEnabled();
    protected abstract boolean isDetailActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerAudioReceiver();
        setContentView();

        // getActivity's action bar is null under a theme without one, and then the toolbar flags
        // are not applied.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled())
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            else
                actionBar.hide();
        }

        Log.i(TAG, getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
        // Removed again in onDestroy, so a screen destroyed within the 3000 ms never runs
        // onDelayedAdLoad.
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    /** The app registers its one audio state receiver with the first screen that starts. */
    private void registerAudioReceiver() {
        // The static field is the once-only guard: a second screen, or the same screen recreated,
        // finds it set and registers nothing.
        if (InterstitialHelperBase.audioReceiver == null) {
            InterstitialHelperBase.appContext = getApplicationContext();
            InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(InterstitialHelperBase.appContext);
            InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
            // The receiver acts only on this action.
            InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** Runs once, a while after onCreate; screens extend it to load their ads again. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getInterstitial creates the helper if no screen has needed it yet, so resume is never
        // sent to a null helper.
        AdLoader.getInterstitial().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdLoader.getInterstitial().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow press only navigates when the subclass says a parent is reachable;
        // otherwise the platform default handles the item.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Indexing [0] needs a non-empty parent array whenever isParentReachable returns true.
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            // CLEAR_TOP brings an existing parent instance forward and drops the screens above it;
            // finish then closes this one, so Back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen's parent, the first of its parent class names, is a screen of this
     * app. One instance is kept per screen class, and it looks only once.
     */
    public static class ReachabilityChecker {
        private Boolean reachable;

        /** The theme name is the one the screen's Up arrow is drawn in; it does not change the answer. */
        public boolean isReachable(AndromoActivity activity, String theme) {
            // The null Boolean marks a check not yet made; after the first call, later calls
            // return the stored answer even when passed another activity.
            if (reachable == null) {
                String[] parents = activity.getParentClassNamesArray();
                reachable = parents.length > 0 && IntentUtils.isScreen(activity, parents[0]);
            }
            return reachable;
        }
    }
}
