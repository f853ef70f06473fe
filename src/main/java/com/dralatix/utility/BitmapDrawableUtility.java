package com.dralatix.utility;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Tints images with a colour (the colour replaces the image's own, its transparency kept).
 */
public class BitmapDrawableUtility {

    /**
     * A null image view does nothing.
     */
    public static void styleImageView(ImageView imageView, int color) {
        if (imageView != null) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void styleDrawable(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
