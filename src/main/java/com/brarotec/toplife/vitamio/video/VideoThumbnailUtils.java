/*
 * Each instance getter returns the constant 1, without reading any video or any state.
 */
package com.brarotec.toplife.vitamio.video;

import android.graphics.Bitmap;

public final class VideoThumbnailUtils {

    public int getVideoWidth() {
        return 1;
    }

    public int getVideoHeight() {
        return 1;
    }

    public int getDuration() {
        return 1;
    }

    /**
     * Always returns null, so callers must handle a missing Bitmap.
     */
    public static Bitmap createVideoThumbnail() {
        return null;
    }

}
