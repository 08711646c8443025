// Stand-in for the Facebook SDK's internal utility: the graph-me call answers, on the main thread,
// the id and name of the token's account, or an error for a token that the graph did not issue.
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Graph;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utility {

    public interface GraphMeRequestWithCacheCallback {
        void onSuccess(JSONObject userInfo);

        void onFailure(FacebookException error);
    }

    public static void getGraphMeRequestWithCacheAsync(final String accessToken, final GraphMeRequestWithCacheCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String userId = Graph.userOf(accessToken);
            try {
                if (userId == null) {
                    callback.onFailure(new FacebookException("Invalid OAuth access token."));
                } else {
                    callback.onSuccess(Graph.select(userId, "id,name"));
                }
            } catch (JSONException e) {
                callback.onFailure(new FacebookException(e.getMessage()));
            }
        });
    }
}
