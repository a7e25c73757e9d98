/*
 * Starts the manifest's launcher before every test and drives it through real list taps, the
 * shared interstitial and local broadcasts. Static state in AdLoader and InterstitialHelperBase is
 * reset first, so each test sees a fresh helper and a fresh receiver registration. A small helper
 * subclass with set answers checks showThen's state rules without a real ad.
 */
package belvivex.dababy.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher, its interstitial before an item, and the audio receiver it registers. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Activity launcher;
    private ListView list;

    @Before
    public void startFromManifest() throws Exception {
        // Without these resets, a helper or receiver from an earlier test would be reused, since
        // both are made only when the field is null.
        AdLoader.interstitial = null;
        InterstitialHelperBase.audioReceiver = null;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("belvivex.dababy.lyrics");
        launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        list = launcher.findViewById(R.id.dashboardList);
    }

    private Intent tap(int position) {
        // The children exist because setup has laid out the list; the position doubles as the row
        // id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Consumes the recorded start, so each call sees only starts since the previous one; null
        // when the tap started nothing.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void listsTheItemsAndATapOpensTheArchive() {
        assertEquals(DashboardActivity.class, launcher.getClass());
        assertEquals(3, list.getCount());
        assertEquals("Lyrics Archive", list.getItemAtPosition(0));
        assertEquals("Songs Archive", list.getItemAtPosition(1));
        assertEquals("Rate this app", list.getItemAtPosition(2));
        assertEquals(Html159503.class.getName(), tap(0).getComponent().getClassName());
        assertEquals(Html159634.class.getName(), tap(1).getComponent().getClassName());
    }

    @Test
    public void anItemWaitsForAReadyAdToClose() {
        // No ad yet: the item opens at once and an ad is requested.
        assertEquals("market://details?id=belvivex.dababy.lyrics", tap(2).getDataString());
        assertEquals(Constants.STATE_LOADING, AdLoader.getInterstitial().getState());
        // Idling lets queued main-thread work run, after which the helper has an ad to show.
        ShadowLooper.idleMainLooper();

        // Null because the item now waits behind the shown ad.
        assertNull(tap(0));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click on the ad's first content view closes it; idling then lets the waiting item
        // open.
        ShadowLooper.idleMainLooper();
        assertEquals(Html159503.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Constants.STATE_READY, AdLoader.getInterstitial().getState());
    }

    @Test
    public void pausedBroadcastWhileWaitingTakesTheItemOnce() {
        InterstitialHelperBase.AudioServiceReceiver receiver = InterstitialHelperBase.audioReceiver;
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Reference check: a second screen does not register a new receiver.
        assertTrue(receiver == InterstitialHelperBase.audioReceiver);

        android.support.v4.content.LocalBroadcastManager broadcasts = android.support.v4.content.LocalBroadcastManager.getInstance(launcher);
        AudioItem before = new AudioItem();
        InterstitialHelperBase.pendingItem = before;
        InterstitialHelperBase.waitingForItem = true;
        // Playing leaves the waiting flag and the held item as they were.
        broadcasts.sendBroadcastSync(new Intent("").putExtra("", AudioPlayback.PlaybackState.Playing.name()));
        assertTrue(InterstitialHelperBase.waitingForItem);
        assertTrue(before == InterstitialHelperBase.pendingItem);

        // The state and the item share the empty extra name, so the item read back is none.
        broadcasts.sendBroadcastSync(new Intent("").putExtra("", AudioPlayback.PlaybackState.Paused.name()));
        assertEquals(false, InterstitialHelperBase.waitingForItem);
        assertNull(InterstitialHelperBase.pendingItem);
    }

    /** An interstitial whose state and show the test sets. */
    static class SetHelper extends InterstitialHelperBase {
        int state;
        boolean shows;

        /**
         * Each override returns a field the test sets, so shows answers loaded, show and can-show
         * all at once.
         */
        protected int getState() { return state; }
        protected boolean isLoaded() { return shows; }
        protected boolean attemptShow() { return shows; }
        protected boolean canShow() { return shows; }
        protected boolean canShowOn(Activity activity) { return shows; }
        protected void load() { }
    }

    @Test
    public void showThenAndItsCallbacksFollowTheStates() {
        SetHelper helper = new SetHelper();
        final int[] runs = {0};
        Runnable action = new Runnable() {
            public void run() {
                runs[0]++;
            }
        };
        // Trace: LOADING with shows set runs the action at once, count 1.
        helper.shows = true;
        helper.state = Constants.STATE_LOADING;
        helper.showThen(action);
        assertEquals(1, runs[0]);

        // LOADING_READY holds the action; onFailed releases it, count 2.
        helper.state = Constants.STATE_LOADING_READY;
        helper.showThen(action);
        assertEquals(1, runs[0]);
        helper.onFailed();
        assertEquals(2, runs[0]);

        // READY shows the ad: onFailed now runs nothing, the first onClosed runs the action and
        // the second finds none, count 3.
        helper.state = Constants.STATE_READY;
        helper.showThen(action);
        helper.onFailed();
        assertEquals(2, runs[0]);
        helper.onClosed();
        helper.onClosed();
        assertEquals(3, runs[0]);

        // When the ad cannot show, the action runs at once, count 4.
        helper.shows = false;
        helper.showThen(action);
        assertEquals(4, runs[0]);
    }
}
