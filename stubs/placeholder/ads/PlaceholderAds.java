/*
 * Stand-in for the ad network, which this build cannot have: a banner that is a plain placeholder
 * view, and an interstitial helper that loads a placeholder ad, shows it over the resumed screen and
 * reports onClosed when it is dismissed.
 */
package placeholder.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import belvivex.dababy.lyrics.Constants;
import belvivex.dababy.lyrics.InterstitialHelperBase;

public class PlaceholderAds {
    /** A banner: a grey bar that names its ad unit. */
    public static class Banner extends TextView {
        public Banner(Context context, String adUnit) {
            super(context);
            setText("Ad (" + adUnit + ")");
            setGravity(Gravity.CENTER);
            setTextColor(Color.WHITE);
            setBackgroundColor(Color.DKGRAY);
            setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        }
    }

    /** The interstitial: its ad loads on the next turn of the main loop and shows full screen. */
    public static class Interstitial extends InterstitialHelperBase {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int state = Constants.STATE_NEEDED;
        private Activity resumedActivity;

        @Override
        protected int getState() {
            return state;
        }

        @Override
        protected boolean isLoaded() {
            return state == Constants.STATE_READY;
        }

        @Override
        protected boolean canShow() {
            return isLoaded() && resumedActivity != null;
        }

        @Override
        protected boolean canShowOn(Activity activity) {
            return !activity.isFinishing();
        }

        @Override
        protected void load() {
            if (state == Constants.STATE_LOADING)
                return;
            state = Constants.STATE_LOADING;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    state = Constants.STATE_READY;
                }
            });
        }

        @Override
        protected boolean attemptShow() {
            if (!canShow() || !canShowOn(resumedActivity))
                return false;
            final Dialog dialog = new Dialog(resumedActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            TextView ad = new TextView(resumedActivity);
            ad.setText("Ad\n\nTap to close");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(Color.YELLOW);
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(ad);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onClosed();
                }
            });
            dialog.show();
            return true;
        }

        @Override
        protected void onActivityResumed(Activity activity) {
            resumedActivity = activity;
        }

        @Override
        protected void onActivityPaused(Activity activity) {
            if (resumedActivity == activity)
                resumedActivity = null;
        }
    }
}
