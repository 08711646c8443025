// The sign-in and graph stand-in's data, in memory: the accounts that a test adds, with their
// fields and friends; the tokens it has issued and whose they are; and what was posted.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class Graph {

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    private static final Map<String, List<String>> friends = new HashMap<String, List<String>>();
    private static final Map<String, String> tokens = new HashMap<String, String>();
    public static final List<Post> posts = new CopyOnWriteArrayList<Post>();

    /**
     * Adds an account and hands back its fields, to which a test may add more.
     */
    public static synchronized JSONObject addAccount(String id, String name) throws JSONException {
        JSONObject fields = new JSONObject().put("id", id).put("name", name);
        accounts.put(id, fields);
        friends.put(id, new ArrayList<String>());
        return fields;
    }

    public static synchronized void addFriends(String id, String otherId) {
        friends.get(id).add(otherId);
        friends.get(otherId).add(id);
    }

    /**
     * Issues a token for an account; null when there is no such account.
     */
    public static synchronized AccessToken issue(String userId, Set<String> permissions) {
        if (!accounts.containsKey(userId)) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return new AccessToken(token, userId, permissions, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
    }

    /**
     * Whose the token is; null for a token the graph did not issue.
     */
    public static synchronized String userOf(String token) {
        return tokens.get(token);
    }

    /**
     * Makes the account's profile current; none for a null id.
     */
    public static void setProfile(String userId) {
        Profile.setCurrent(userId == null ? null : new Profile(userId));
    }

    static synchronized List<String> friendsOf(String id) {
        return new ArrayList<String>(friends.get(id));
    }

    /**
     * The account's fields named in a comma-separated list; id and name when none is named. Null
     * for an unknown id.
     */
    public static synchronized JSONObject select(String id, String fields) throws JSONException {
        JSONObject account = accounts.get(id);
        if (account == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        for (String field : (fields == null ? "id,name" : fields).split(",")) {
            result.putOpt(field.trim(), account.opt(field.trim()));
        }
        return result;
    }

    /**
     * Stores what was posted and answers the new object's id.
     */
    public static String post(String userId, String path, Bundle params, Bitmap image) {
        Post post = new Post(userId + "_" + (posts.size() + 1), userId, path, new Bundle(params), image);
        posts.add(post);
        return post.id;
    }

    public static final class Post {

        public final String id;
        public final String userId;
        public final String path;
        public final Bundle params;
        public final Bitmap image;

        Post(String id, String userId, String path, Bundle params, Bitmap image) {
            this.id = id;
            this.userId = userId;
            this.path = path;
            this.params = params;
            this.image = image;
        }
    }
}
