/*
 * Runs the store item against each store setting by changing IntentUtils' static fields, then
 * checks which link was started. It also calls the texture layout's onDraw with a plain canvas and
 * with one that reports hardware acceleration. An @After method puts the static store fields back,
 * so other tests see the Google Play defaults.
 */
package belvivex.dababy.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The store item's paths, and the texture limits that the launcher's layout records. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndTextureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void playStore() {
        IntentUtils.store = IntentUtils.STORE_GOOGLE;
        IntentUtils.alternateStoreLinkFormat = "";
    }

    /**
     * Returns the data of the started intent and consumes it; null means the store item started
     * nothing.
     */
    private String runStoreItem() {
        new Market334642().runIntent(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    @Test
    public void eachStoreOpensItsLinkOrItsFallback() {
        assertEquals("market://details?id=belvivex.dababy.lyrics", runStoreItem());

        // With only a browser, the store's web page opens.
        shadowOf(app).checkActivities(true);
        // With strict checking on, an unresolvable start throws ActivityNotFoundException; this
        // browser takes only http.
        ComponentName browser = new ComponentName("browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // DEFAULT is needed for an implicit start to match the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // The market link finds no app, so the fallback page opens over http.
        assertEquals("http://play.google.com/store/apps/details?id=belvivex.dababy.lyrics", runStoreItem());

        IntentUtils.store = IntentUtils.STORE_AMAZON;
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=belvivex.dababy.lyrics", runStoreItem());
        // A developer link is neither a details nor a search link, so it maps to "".
        assertEquals("", IntentUtils.getAmazonLink("developer?id=someone"));

        IntentUtils.store = "other";
        // An alternate store with no format starts nothing.
        assertNull(runStoreItem());
        IntentUtils.alternateStoreLinkFormat = "http://apps.example/%s";
        // With no id in the sublink, the package name fills %s.
        assertEquals("http://apps.example/belvivex.dababy.lyrics", runStoreItem());

        // Nothing takes the link: the store item says so.
        IntentUtils.alternateStoreLinkFormat = "other://%s";
        assertNull(runStoreItem());
        assertEquals("Unable to open the store link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layoutRecordsTheLimitsOnItsFirstAcceleratedDraw() {
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(app, null);
        // Reset after constructing the layout, so a nonzero width afterwards can only come from
        // onDraw.
        TextureLimits.maxBitmapWidth = 0;
        // A plain Canvas is not hardware-accelerated, so nothing is recorded, yet the layout still
        // stops asking to draw.
        layout.onDraw(new Canvas());
        assertEquals(0, TextureLimits.maxBitmapWidth);
        assertTrue(layout.willNotDraw());

        layout.onDraw(new Canvas() {
            @Override
            public boolean isHardwareAccelerated() {
                return true;
            }

            @Override
            public int getMaximumBitmapWidth() {
                return 4096;
            }

            @Override
            public int getMaximumBitmapHeight() {
                return 2048;
            }
        });
        // The limits copy the canvas's answers of 4096 by 2048.
        assertEquals(4096, TextureLimits.maxBitmapWidth);
        assertEquals(2048, TextureLimits.maxBitmapHeight);
        assertTrue(layout.willNotDraw());
    }
}
