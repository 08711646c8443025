// Stand-in for the Facebook SDK's share dialog; sharing is not rebuilt. The share
// screen is the service's own activity, which is not here: this starts it for a result under
// REQUEST_CODE, with a link in EXTRA_LINK. Its result, handed on through the callback manager,
// posts the content as the signed-in account: a link to its feed, photos to its photos. An
// EXTRA_ERROR extra is an error; a result other than RESULT_OK is a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Graph;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 0xface + 1;
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_ERROR = "error";

    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;
    private Object content;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> finish(resultCode, data, callback));
    }

    /** Shows the share screen for a ShareLinkContent or a SharePhotoContent. */
    public void show(Object shareContent, Mode mode) {
        content = shareContent;
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).contentUrl != null) {
            intent.putExtra(EXTRA_LINK, ((ShareLinkContent) content).contentUrl.toString());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void finish(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String userId = token == null ? null : Graph.userOf(token.getToken());
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (userId == null) {
            callback.onError(new FacebookException("Not signed in"));
        } else if (content instanceof ShareLinkContent) {
            Bundle params = new Bundle();
            if (((ShareLinkContent) content).contentUrl != null) {
                params.putString("link", ((ShareLinkContent) content).contentUrl.toString());
            }
            Graph.post(userId, "me/feed", params, null);
            callback.onSuccess(new Sharer.Result());
        } else {
            for (SharePhoto photo : ((SharePhotoContent) content).photos) {
                Graph.post(userId, "me/photos", new Bundle(), photo.bitmap);
            }
            callback.onSuccess(new Sharer.Result());
        }
    }
}
