/*
 * Stand-in for the support library's local broadcast manager under its short name, which this
 * build cannot have: it hands on to the real LocalBroadcastManager.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class c {
    private final LocalBroadcastManager manager;

    private c(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** The app's local broadcast manager. */
    public static c a(Context context) {
        return new c(LocalBroadcastManager.getInstance(context));
    }

    /** Registers the receiver for the filter's local broadcasts. */
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }
}
