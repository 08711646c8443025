// Stand-in for the Facebook SDK's internal utility (shrunk name): the graph-me call answers, on
// the main thread, the id and name of the token's account, or an error for a token that the
// graph did not issue.
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Graph;

import org.json.JSONException;
import org.json.JSONObject;

public final class ad {

    public interface a_2 {
        void a(JSONObject userInfo);

        void a(FacebookException error);
    }

    public static void a(final String accessToken, final a_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String userId = Graph.userOf(accessToken);
            try {
                if (userId == null) {
                    callback.a(new FacebookException("Invalid OAuth access token."));
                } else {
                    callback.a(Graph.select(userId, "id,name"));
                }
            } catch (JSONException e) {
                callback.a(new FacebookException(e.getMessage()));
            }
        });
    }
}
