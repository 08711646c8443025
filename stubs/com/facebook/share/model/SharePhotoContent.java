// Stand-in for the Facebook SDK's photo share content, built by a_2.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent {

    public final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = Collections.unmodifiableList(photos);
    }

    public static class a_2 {

        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public a_2 a(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent a() {
            return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
        }
    }
}
