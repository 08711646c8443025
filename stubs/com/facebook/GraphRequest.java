// Stand-in for the Facebook SDK's graph request; the graph is not rebuilt. j() runs the request
// asynchronously against the in-memory Graph and answers on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface b_2 {
        void a(j response);
    }

    public interface c_2 {
        void a(JSONArray objects, j response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final boolean post;
    private final Bitmap image;
    private final b_2 callback;
    private final c_2 friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, boolean post, Bitmap image, b_2 callback, c_2 friendsCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.post = post;
        this.image = image;
        this.callback = callback;
        this.friendsCallback = friendsCallback;
    }

    /** A GET of graphPath. */
    public static GraphRequest a(AccessToken accessToken, String graphPath, b_2 callback) {
        return new GraphRequest(accessToken, graphPath, false, null, callback, null);
    }

    /** A POST to graphPath; what it posts are its parameters. */
    public static GraphRequest a(AccessToken accessToken, String graphPath, JSONObject graphObject, b_2 callback) {
        return new GraphRequest(accessToken, graphPath, true, null, callback, null);
    }

    /** A POST of a photo to graphPath; the helper sets its parameters afterwards. */
    public static GraphRequest a(AccessToken accessToken, String graphPath, Bitmap image, String caption, Bundle params, b_2 callback) {
        return new GraphRequest(accessToken, graphPath, true, image, callback, null);
    }

    /** The token's account's friends. */
    public static GraphRequest a(AccessToken accessToken, c_2 callback) {
        return new GraphRequest(accessToken, "me/friends", false, null, null, callback);
    }

    public Bundle e() {
        return parameters;
    }

    public void a(Bundle params) {
        parameters = params;
    }

    public void j() {
        new Handler(Looper.getMainLooper()).post(() -> {
            j response;
            JSONArray friends = null;
            try {
                response = run();
                if (friendsCallback != null && response.a() == null) {
                    friends = new JSONObject(response.c()).getJSONArray("data");
                }
            } catch (JSONException e) {
                response = new j(null, new FacebookRequestError(e.getMessage()));
            }
            if (friendsCallback != null) {
                friendsCallback.a(friends, response);
            } else if (callback != null) {
                callback.a(response);
            }
        });
    }

    private j run() throws JSONException {
        String userId = accessToken == null ? null : Graph.userOf(accessToken.d());
        if (userId == null) {
            return new j(null, new FacebookRequestError("Invalid OAuth access token."));
        }
        if (post) {
            return new j(new JSONObject().put("id", Graph.post(userId, graphPath, parameters, image)).toString(), null);
        }
        String fields = parameters.getString("fields");
        if (friendsCallback != null) {
            JSONArray data = new JSONArray();
            int limit = parameters.getInt("limit", Integer.MAX_VALUE);
            for (String friend : Graph.friendsOf(userId)) {
                if (data.length() < limit) {
                    data.put(Graph.select(friend, fields));
                }
            }
            return new j(new JSONObject().put("data", data).toString(), null);
        }
        String id = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        JSONObject result = Graph.select(id.equals("me") ? userId : id, fields);
        if (result == null) {
            return new j(null, new FacebookRequestError("Unsupported get request. Object with ID '" + id + "' does not exist"));
        }
        return new j(result.toString(), null);
    }
}
