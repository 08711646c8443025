// Stand-in for the Facebook SDK's login manager; sign-in is not rebuilt. The sign-in and
// permission screen is the service's own activity, which is not here: this starts it for a result
// under REQUEST_CODE, and the activity's result, handed on through the callback manager, finishes
// the login. RESULT_OK carries the account that signed in in EXTRA_ACCOUNT;
// an EXTRA_ERROR extra is an error; anything else is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class LoginManager {

    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_AUDIENCE = "audience";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private Set<String> requested = new TreeSet<String>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void setDefaultAudience(DefaultAudience audience) {
        defaultAudience = audience;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> finish(resultCode, data, callback));
    }

    /** Logs in with read permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        start(activity, new Intent(ACTION_LOGIN), permissions);
    }

    /** Logs in with publish permissions, for the default audience. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        start(activity, new Intent(ACTION_LOGIN).putExtra(EXTRA_AUDIENCE, defaultAudience.name()), permissions);
    }

    /** Logs out: no token and no profile are current. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Graph.setProfile(null);
    }

    private void start(Activity activity, Intent intent, Collection<String> permissions) {
        requested = new TreeSet<String>(permissions);
        activity.startActivityForResult(intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(requested)), REQUEST_CODE);
    }

    /**
     * A success issues a token with the permissions asked for, with those the account's current
     * token already holds, and makes it and the account's profile current.
     */
    private void finish(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else {
            String userId = data.getStringExtra(EXTRA_ACCOUNT);
            Set<String> granted = new TreeSet<String>(requested);
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && current.getUserId().equals(userId)) {
                granted.addAll(current.getPermissions());
            }
            AccessToken token = Graph.issue(userId, granted);
            if (token == null) {
                callback.onError(new FacebookException("No account " + userId));
                return;
            }
            AccessToken.setCurrentAccessToken(token);
            Graph.setProfile(userId);
            callback.onSuccess(new LoginResult());
        }
    }
}
