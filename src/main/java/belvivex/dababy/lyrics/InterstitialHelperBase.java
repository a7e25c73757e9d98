package belvivex.dababy.lyrics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base for interstitial helpers. Holds one action to run after the ad is dealt with;
 * runPendingAction runs it at most once.
 */
public abstract class InterstitialHelperBase {
    // Audio service receiver and global data
    static boolean waitingForItem;
    static AudioItem pendingItem;
    static AudioServiceReceiver audioReceiver;


    // Receives audio playback state broadcasts
    public static class AudioServiceReceiver extends BroadcastReceiver {


        /**
         * Only Paused is acted on: while waitingForItem is set, the first Paused broadcast stores
         * the item and clears the flag. An extra naming no PlaybackState constant makes
         * Enum.valueOf throw.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                if ("".equals(intent.getAction())) {

                    // Extract the playback state
                    String stateName = intent.getStringExtra("");
                    AudioPlayback.PlaybackState state = Enum.valueOf(AudioPlayback.PlaybackState.class, stateName);

                    // Process the passed playback state
                    switch (state) {

                        case Preparing:
                            break;

                        case Playing:
                            break;

                        case Stopped:
                            break;

                        case Paused:
                            // Get the item info
                            if (waitingForItem) {
                                pendingItem = intent.getParcelableExtra("");
                                waitingForItem = false;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    static Context appContext;
    static LocalBroadcastManager broadcastManager;


    boolean enabled = true;


    private Runnable pendingAction;
    /**
     * Replaces any earlier pending action without running it. In STATE_NEEDED the new action runs
     * at once, a new ad is requested and false is returned with no show. If the show fails or the
     * state is STATE_LOADING, the action runs now and another ad is requested; otherwise it waits
     * for onClosed or onFailed.
     */
    public final boolean showThen(Runnable action) {
        // Store action as pending
        pendingAction = action;

        if (getState() == Constants.STATE_NEEDED) {
            // Run the previous pending action (if any) and clear it
            runPendingAction();

            AdLoader.requestInterstitial();
            return false;
        }

        // Try to show the interstitial
        boolean showSuccess = attemptShow();

        // Cleanup stuff
        if (!showSuccess || getState() == Constants.STATE_LOADING) {
            // Run the previous pending action (if any) and clear it
            runPendingAction();

            AdLoader.requestInterstitial();
        }

        // Return flag
        return showSuccess;
    }


    private void runPendingAction() {
        // Run the previous pending action (if any) and clear it
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }



    protected abstract int getState();
    protected abstract boolean isLoaded();
    protected abstract boolean attemptShow();
    protected abstract boolean canShow();
    protected abstract boolean canShowOn(Activity activity);
    protected abstract void load();
    protected void onCleanup() {

    }

    /**
     * Runs the pending action only in READY or LOADING_READY, and always requests the next ad.
     */
    protected final void onClosed() {
        // Run the previous pending action (if any) and clear it
        if (getState() == Constants.STATE_READY || getState() == Constants.STATE_LOADING_READY)
            runPendingAction();

        AdLoader.requestInterstitial();
    }

    /**
     * A failure runs the pending action only in LOADING_READY, and always requests the next ad.
     */
    protected final void onFailed() {
        // Run the previous pending action (if any) and clear it
        if (getState() == Constants.STATE_LOADING_READY)
            runPendingAction();

        AdLoader.requestInterstitial();
    }



    protected void onActivityResumed(Activity activity) {
    }


    protected void onActivityPaused(Activity activity) {
    }


    /**
     * Subclasses override this to give their own placement.
     */
    public String getPlacement() {
        // Return default placement
        return "developer_forgot_about_this_one";
    }
}
