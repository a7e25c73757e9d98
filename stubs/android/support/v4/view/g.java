/*
 * Stand-in for the support library's menu item helper, which this build cannot have: it shows and
 * hides a menu item's action view through the framework's own MenuItem.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class g {
    /** Collapses the item's action view. */
    public static boolean a(MenuItem item) {
        return item.collapseActionView();
    }

    /** Expands the item's action view. */
    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }
}
