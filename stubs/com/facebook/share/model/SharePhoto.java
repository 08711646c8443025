// Stand-in for the Facebook SDK's shared photo, built by a_2.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    public final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class a_2 {

        private Bitmap bitmap;

        public a_2 a(Bitmap image) {
            bitmap = image;
            return this;
        }

        public SharePhoto c() {
            return new SharePhoto(bitmap);
        }
    }
}
