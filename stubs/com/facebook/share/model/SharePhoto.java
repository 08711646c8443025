// Stand-in for the Facebook SDK's shared photo, built by its Builder.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    public final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Builder {

        private Bitmap bitmap;

        public Builder setBitmap(Bitmap image) {
            bitmap = image;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
