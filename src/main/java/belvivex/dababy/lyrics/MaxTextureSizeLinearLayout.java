/*
 * Captures the largest bitmap size a hardware-accelerated canvas supports into the shared
 * TextureLimits fields on the first draw. The constructors turn drawing on so that onDraw runs,
 * and onDraw then switches it off again.
 */
package belvivex.dababy.lyrics;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
    public MaxTextureSizeLinearLayout(Context context, AttributeSet atts) {
        super(context, atts);
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only use the hardware accelerated canvas methods on Ice Cream Sandwich and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
            && canvas.isHardwareAccelerated()) {
            // On older versions or a software canvas nothing is recorded, but the draw flag is
            // still switched off.
            TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
            TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }

        // Skip further draw calls for this view
        setWillNotDraw(true);
    }
}
