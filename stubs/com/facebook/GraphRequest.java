// Stand-in for the Facebook SDK's graph request; the graph is not rebuilt. executeAsync() runs the
// request asynchronously against the in-memory Graph and answers on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final boolean post;
    private final Bitmap image;
    private final Callback callback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, boolean post, Bitmap image, Callback callback, GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.post = post;
        this.image = image;
        this.callback = callback;
        this.friendsCallback = friendsCallback;
    }

    /** A GET of graphPath. */
    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, false, null, callback, null);
    }

    /** A POST to graphPath; what it posts are its parameters. */
    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
        // graphObject is ignored in this stub, so only the parameters are posted; the Facebook SDK
        // also sends the object's fields with the request.
        return new GraphRequest(accessToken, graphPath, true, null, callback, null);
    }

    /** A POST of a photo to graphPath; the helper sets its parameters afterwards. */
    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, Bitmap image, String caption, Bundle params, Callback callback) {
        // caption and params are ignored in this stub, unlike the Facebook SDK, which puts them
        // into the request's parameters.
        return new GraphRequest(accessToken, graphPath, true, image, callback, null);
    }

    /** The token's account's friends. */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", false, null, null, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle params) {
        parameters = params;
    }

    /**
     * In this stub it returns nothing and runs the whole request on the main looper; the Facebook
     * SDK returns a GraphRequestAsyncTask and does the network call off the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response;
            JSONArray friends = null;
            try {
                response = run();
                if (friendsCallback != null && response.getError() == null) {
                    friends = new JSONObject(response.getRawResponse()).getJSONArray("data");
                }
            } catch (JSONException e) {
                response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
            }
            if (friendsCallback != null) {
                friendsCallback.onCompleted(friends, response);
            } else if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse run() throws JSONException {
        String userId = accessToken == null ? null : Graph.userOf(accessToken.getToken());
        if (userId == null) {
            return new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token."));
        }
        if (post) {
            return new GraphResponse(new JSONObject().put("id", Graph.post(userId, graphPath, parameters, image)).toString(), null);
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
            return new GraphResponse(new JSONObject().put("data", data).toString(), null);
        }
        String id = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        JSONObject result = Graph.select(id.equals("me") ? userId : id, fields);
        if (result == null) {
            return new GraphResponse(null, new FacebookRequestError("Unsupported get request. Object with ID '" + id + "' does not exist"));
        }
        return new GraphResponse(result.toString(), null);
    }
}
