// Stand-in for the Facebook SDK's share dialog (shrunk name); sharing is not rebuilt. The share
// screen is the service's own activity, which is not here: this starts it for a result under
// REQUEST_CODE, with a link in EXTRA_LINK. Its result, handed on through the callback manager,
// posts the content as the signed-in account: a link to its feed, photos to its photos. An
// EXTRA_ERROR extra is an error; a result other than RESULT_OK is a cancel.
package com.facebook.share.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.Graph;
import com.facebook.f;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class a_2 {

    public static final int REQUEST_CODE = 0xface + 1;
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_ERROR = "error";

    public enum c_2 {
        AUTOMATIC
    }

    private final Activity activity;
    private Object content;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public void a(com.facebook.e callbackManager, final f<com.facebook.share.a_2.a_3> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> finish(resultCode, data, callback));
    }

    /** Shows the share screen for a ShareLinkContent or a SharePhotoContent. */
    public void a(Object shareContent, c_2 mode) {
        content = shareContent;
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).contentUrl != null) {
            intent.putExtra(EXTRA_LINK, ((ShareLinkContent) content).contentUrl.toString());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void finish(int resultCode, Intent data, f<com.facebook.share.a_2.a_3> callback) {
        AccessToken token = AccessToken.a();
        String userId = token == null ? null : Graph.userOf(token.d());
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.a(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.a();
        } else if (userId == null) {
            callback.a(new FacebookException("Not signed in"));
        } else if (content instanceof ShareLinkContent) {
            Bundle params = new Bundle();
            if (((ShareLinkContent) content).contentUrl != null) {
                params.putString("link", ((ShareLinkContent) content).contentUrl.toString());
            }
            Graph.post(userId, "me/feed", params, null);
            callback.a(new com.facebook.share.a_2.a_3());
        } else {
            for (SharePhoto photo : ((SharePhotoContent) content).photos) {
                Graph.post(userId, "me/photos", new Bundle(), photo.bitmap);
            }
            callback.a(new com.facebook.share.a_2.a_3());
        }
    }
}
