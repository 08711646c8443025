/*
 * Bridges the Facebook Android SDK to native game code. Each public operation checks that SDK
 * initialization has finished, then starts a login, permission, Graph API or share-dialog request
 * and returns whether it was started. The final outcome arrives later through one of the native
 * callback methods, tagged with the caller's request id. The constructor starts SDK
 * initialization, configure creates the CallbackManager and trackers, and activity results must be
 * forwarded to handleActivityResult so dialog-based flows reach their callbacks. loginInProgress
 * is shared between the login path and the two trackers, so change notifications stay quiet while
 * a login is reporting.
 */
package com.evrivel.ue4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.Utility;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance wraps one GameActivity; the Graph and dialog methods read the SDK's current access
 * token each time instead of keeping their own copy.
 */
public class FacebookHelper
{
	/**
	 * Created in configure and shared by every dialog-based flow: login, permission requests and
	 * both share dialogs register their callbacks on it, and handleActivityResult routes activity
	 * results through it.
	 */
	public CallbackManager callbackManager;
	public AccessTokenTracker accessTokenTracker;
	public ProfileTracker profileTracker;
	/**
	 * Last request id handed to an operation; facebookLogout resets it to 0. Callbacks report
	 * under their own captured requestID argument rather than this field, except the
	 * already-granted branches of the permission requests, which read it right after setting it.
	 */
	public Integer requestId;
	
	/**
	 * True from the start of facebookLogin until a login result is sent to native code; while it
	 * is true, the token and profile trackers forward nothing.
	 */
	public boolean loginInProgress = false;
	/**
	 * Comma-separated permission list of the current login, kept so that a retry after a failed
	 * user-info fetch can call facebookLogin again with it.
	 */
	public String loginPermissions;
	
	/**
	 * Set only inside the SDK init callback, so it can still be false after the constructor has
	 * returned.
	 */
	private boolean isSetup = false;
	
	private GameActivity activity;
	private GameLogger logger;
	
	/**
	 * Stores the collaborators and begins SDK initialization; configure still has to be called
	 * before the dialog flows or the trackers can work.
	 */
	public FacebookHelper(GameActivity activity, GameLogger logger)
	{
		this.activity = activity;
		this.logger = logger;
		// Starts at 0, the same value facebookLogout restores.
		requestId = 0;
		
		initFacebookSdk();
	}
	
	private void initFacebookSdk()
	{
		logger.debug("[FacebookHelper] - FacebookHelper::SetupFacebookService");
		// Passes the application context, not the activity. isSetup turns true only inside this
		// callback, so isFacebookSetup returns false until the SDK reports back.
		FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
			@Override
			public void onInitialized()	
			{
				isSetup = true;
logger.debug("[FacebookHelper::SetupFacebookService] - Facebook helper has been setup");
			}
		});
	}	
	
	public void configure()
	{
		logger.debug("[FacebookHelper] - FacebookHelper::ConfigureFacebookService");	
		// Must exist before any login, permission or share call, since each of them registers its
		// callback with this manager.
		callbackManager = CallbackManager.Factory.create();
		
		// Forwards access token changes to native code while no login is in progress.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				// A null new token, as after a logout, is never forwarded.
				if((currentAccessToken != null) && !loginInProgress)
				{
					logger.debug("[FacebookHelper] - onCurrentAccessTokenChanged");
					nativeFacebookOnAccessTokenChange(currentAccessToken.getToken());
				}
			}
		};
		
		// Forwards profile changes to native code while no login is in progress.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				if(currentProfile != null && !loginInProgress)
				{
					logger.debug("[FacebookHelper] - onCurrentProfileChanged");
					String profileID = currentProfile.getId();
					// A profile without an id is sent to native code as an empty string rather
					// than null.
					if(profileID == null)
					{
						profileID = "";
					}
					
					nativeFacebookOnProfileChange(profileID);
				}
			}
		};
	}
	
	public boolean isFacebookSetup()
	{
		logger.debug("[FacebookHelper] - FacebookHelper::IsFacebookSetup");
		
		// Both conditions must hold: the init callback must have run and the SDK must report itself
		// initialized. Until the callback fires, every public operation returns false.
		if(isSetup && FacebookSdk.isInitialized())
			return true;
		
		return false;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		logger.debug("[FacebookHelper] - FacebookHelper::onActivityResult");
		
		// Before configure there is no manager, so the result is reported as not handled.
		if(callbackManager != null)
		{
			// Returns true when the result belonged to a registered Facebook callback; this
			// dispatch is what delivers the login, permission and share dialog outcomes.
			return callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		
		return false;
	}
	
	public void onDestroy()
	{
		logger.debug("[FacebookHelper] - FacebookHelper::onDestroy");
		
		// Either tracker is still null if configure was never called.
		if(accessTokenTracker != null)
			accessTokenTracker.stopTracking();
		if(profileTracker != null)
			profileTracker.stopTracking();
	}

	
	/**
	 * Returns true once either path has started; the login outcome always comes later through
	 * nativeFacebookOnLoginComplete. Returns false if the SDK is not set up or the flow throws,
	 * and in those cases no native login callback is sent.
	 */
	public boolean facebookLogin(int requestID, String permissions)
	{
		logger.debug("[FacebookHelper] - FacebookHelper::FacebookLogin");
		
		if(isFacebookSetup())
		{
			try
			{
logger.debug("[FacebookHelper] - logInWithReadPermissions");
				// These fields are set before any callback is registered. The callbacks report under
				// the requestID argument, and a retry reads loginPermissions when it fires.
				// loginInProgress is set first so the token and profile trackers stay silent while
				// this login reports through nativeFacebookOnLoginComplete.
				requestId = requestID;
				loginPermissions = permissions;
				loginInProgress = true;
				
				// A token that has not expired skips the dialog, and the user info is fetched
				// directly.
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if(accessToken != null && !accessToken.isExpired())
				{
logger.debug("[FacebookHelper] - FacebookLogin - User already logged in");
					
					// The user have already a valid access token
					// We send another request to take the user name and id.
					getAndSendUserInfo(requestID);
				}
				else
				{
					// The user isn't logged in
					LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					
						@Override
						public void onSuccess(LoginResult loginResults) {
logger.debug("[FacebookHelper] - CallbackManager - Login Success");

							// Success does not report directly; it fetches the user's name with
							// the fresh token, so both login paths finish in getAndSendUserInfo.
							getAndSendUserInfo(requestID);
						}

						@Override
						public void onCancel() {
logger.debug("[FacebookHelper] - CallbackManager - Login Cancel");
							
							// Cleared before the native call so the trackers resume forwarding
							// changes.
							loginInProgress = false;
							nativeFacebookOnLoginComplete(requestID, false, "", "", "", "Facebook Login Cancel");	
						}

						@Override
						public void onError(FacebookException exception) {
logger.debug("[FacebookHelper] - CallbackManager - Login Error");
							
							loginInProgress = false;
							nativeFacebookOnLoginComplete(requestID, false, "", "", "", "Facebook Login Error: "+exception.toString());
						}
					});
				
					// Unlike String.split, TextUtils.split returns no elements for an empty
					// string, so an empty list asks for an empty set. Pieces are not trimmed, so
					// "email, user_friends" yields "email" and " user_friends".
					HashSet<String> permissionsSet = new HashSet<String>(Arrays.asList(TextUtils.split(permissions, ",")));
					// Shows the login UI; its result reaches the callback above only through
					// handleActivityResult.
					LoginManager.getInstance().logInWithReadPermissions(activity, permissionsSet);
				}
				
				return true;
			}
			catch(Exception e)
			{
logger.debug("[FacebookHelper] - Can't launch login flow");		
				loginInProgress = false;
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}
		
		return false;
	}
	
	/**
	 * Final step of a login. With a valid token it starts an asynchronous Graph "me" lookup and
	 * reports from that callback. Without setup or a valid token it reports failure at once, with
	 * an error message naming which check failed.
	 */
	private void getAndSendUserInfo(final int requestID)
	{
logger.debug("[FacebookHelper] - AfterLoginGraphMeRequest");

		// isSuccess only means the lookup was started; from then on the asynchronous callback
		// takes over reporting.
		boolean isSuccess = false;
		String errorMessage = "";
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(accessToken != null && !accessToken.isExpired())
			{
				isSuccess = true;

				// On failure, or when the answer has no id, the token is cleared and facebookLogin runs
				// again. With no token it takes the login-dialog branch, so a stale token leads to
				// a fresh login rather than an error. loginInProgress stays true across this
				// retry.
				Utility.getGraphMeRequestWithCacheAsync(accessToken.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
					@Override
					public void onSuccess(JSONObject jsonObject) 
					{
						if(jsonObject.optString("id") == null)
						{
							AccessToken.setCurrentAccessToken(null);
							facebookLogin(requestID, loginPermissions);
						}
						else
						{
							// The user id sent to native code comes from the token, while the JSON
							// supplies only the name.
							String userName = jsonObject.optString("name");
							if(userName == null)
								userName = "";
								
							loginInProgress = false;
							// Clearing loginInProgress ahead of the native call ends the login and
							// re-enables the trackers.
							nativeFacebookOnLoginComplete(requestID, true, accessToken.getToken(), accessToken.getUserId(), userName, "");
						}
					}

					@Override
					public void onFailure(FacebookException error) 
					{
						AccessToken.setCurrentAccessToken(null);
						facebookLogin(requestID, loginPermissions);					
					}
				});
			}
			else
			{
				errorMessage = "Facebook Access Token not valid";
			}
		}
		else
		{
			errorMessage = "FacebookHelper hasn't been setup correctly";
		}
					
		// Reached with isSuccess false only when no lookup started, so failure is reported
		// synchronously before this method returns.
		if(!isSuccess)
		{
			loginInProgress = false;
			nativeFacebookOnLoginComplete(requestID, false, "", "", "", errorMessage);
		}
	}
	
	/**
	 * Unlike the other operations, logout reports to native code on every path, including failure
	 * and missing setup, and does so synchronously before returning.
	 */
	public boolean facebookLogout(int requestID)
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookLogout");

		if(isFacebookSetup())
		{
			try
			{
				// Resets the shared request id; the reply still uses the requestID argument.
				requestId = 0;
				LoginManager.getInstance().logOut();
				
				nativeFacebookOnLogoutComplete(requestID, true);
				
				return true;
			}
			catch(Exception e)
			{
logger.debug("[FacebookHelper] - Can't launch logout flow");		
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}
		
		nativeFacebookOnLogoutComplete(requestID, false);

		return false;
	}
	
	/**
	 * Returns an empty string when setup is missing, when the token is absent or expired, or when
	 * the lookup throws.
	 */
	public String getCurrentAccessToken()
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookGetCurrentAccessToken");

		String token = "";
		try
		{
			if(isFacebookSetup())
			{
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				
				if(accessToken != null && !accessToken.isExpired())
				{
					token = accessToken.getToken();
				}
			}
			else
			{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
			}
		}
		catch(Exception e)
		{
logger.debug("[FacebookHelper] - Can't get Facebook Access Token");
		}
		
		return token;
	}
	
	/**
	 * Uses the same checks as getCurrentAccessToken, so an expired token yields an empty id even
	 * though the token still names a user.
	 */
	public String getCurrentUserId()
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookGetCurrentUserID");

		String userId = "";
		try
		{
			if(isFacebookSetup())
			{
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				
				if(accessToken != null && !accessToken.isExpired())
				{
					userId = accessToken.getUserId();
				}
			}
			else
			{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
			}
		}
		catch(Exception e)
		{
logger.debug("[FacebookHelper] - Can't get Facebook User ID");
		}
		
		return userId;
	}	
	
	/**
	 * Returns true whenever setup is complete, whether a dialog was started or success was
	 * reported at once; the outcome still arrives through
	 * nativeFacebookOnRequestNewReadPermissionsComplete. Only the granted set is compared here,
	 * not the token's expiry.
	 */
	public boolean requestNewReadPermissions(int requestID, String permissions)
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookRequestNewReadPermissions");

		// Set before the setup check, so even a refused request overwrites the shared id.
		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			// String.split turns "email,user_friends" into {email, user_friends}, while an empty
			// string gives a set holding one empty name; pieces are not trimmed.
			String[] permissionsArray = permissions.split(",");
			HashSet<String> permissionsSet = new HashSet<String>(Arrays.asList(permissionsArray));

			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			// With no token, every permission counts as not granted and the dialog is shown. With
			// a token that already holds all of them, success is reported at once without any UI.
			boolean permissionsNotGranted = (accessToken != null) ? !accessToken.getPermissions().containsAll(permissionsSet) : true;

			if(permissionsNotGranted)
			{
				LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				

					@Override
					public void onSuccess(LoginResult loginResults) {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Success");
						
						nativeFacebookOnRequestNewReadPermissionsComplete(requestID, true);
					}

					@Override
					public void onCancel() {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Cancel");
						
						nativeFacebookOnRequestNewReadPermissionsComplete(requestID, false);
					}

					@Override
					public void onError(FacebookException exception) {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Error");
						
						nativeFacebookOnRequestNewReadPermissionsComplete(requestID, false);
					}
				});
				
				// The callback registered just above receives the result via handleActivityResult;
				// only success or failure is passed on, not the new token.
				LoginManager.getInstance().logInWithReadPermissions(activity, permissionsSet);
			}
			else
			{
				// Reported synchronously, before this method returns true.
				nativeFacebookOnRequestNewReadPermissionsComplete(requestId, true);
			}
			
			success = true;
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
		
		return success;
	}
	
	/**
	 * Follows the same flow as requestNewReadPermissions, but the dialog asks for publish
	 * permissions and the audience string chooses who can see posts.
	 */
	public boolean requestNewPublishPermissions(int requestID, String permissions, String audience)
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookRequestNewPublishPermissions");
		
		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			String[] permissionsArray = permissions.split(",");
			HashSet<String> permissionsSet = new HashSet<String>(Arrays.asList(permissionsArray));

			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			boolean permissionsNotGranted = (accessToken != null) ? !accessToken.getPermissions().containsAll(permissionsSet) : true;

			if(permissionsNotGranted)
			{
				// Any audience text other than the exact strings "Only Me" and "Everyone" falls
				// back to FRIENDS; the match is case-sensitive, so "everyone" gives FRIENDS. The
				// audience is applied only when a dialog is about to be shown.
				DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
				if(audience.equals("Only Me"))
					defaultAudience = DefaultAudience.ONLY_ME;
				else if(audience.equals("Everyone"))
					defaultAudience = DefaultAudience.EVERYONE;
				
				// This changes a setting on the shared LoginManager instance, so it stays in
				// effect for later login calls too.
				LoginManager.getInstance().setDefaultAudience(defaultAudience);
				
				LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResults) {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewPublishPermissions - Success");
					
						nativeFacebookOnRequestNewPublishPermissionsComplete(requestID, true);
					}

					@Override
					public void onCancel() {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Cancel");
						
						nativeFacebookOnRequestNewPublishPermissionsComplete(requestID, false);
					}

					@Override
					public void onError(FacebookException exception) {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Error");
						
						nativeFacebookOnRequestNewPublishPermissionsComplete(requestID, false);
					}
				});
				
				LoginManager.getInstance().logInWithPublishPermissions(activity, permissionsSet);
			}
			else
			{
				nativeFacebookOnRequestNewPublishPermissionsComplete(requestId, true);
			}
			
			success = true;
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
		
		return success;
	}
	
	/**
	 * Only IDs[0] is looked up, although the whole array is passed back to native code with the
	 * result. An empty array is refused without any callback.
	 */
	public boolean queryUserInfo(int requestID, final String[] IDs)
	{
logger.debug("[FacebookHelper] - FacebookQueryUserInfo");

		requestId = requestID;
		
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(accessToken != null && !accessToken.isExpired())
			{
				try {
					if(IDs.length > 0)
					{
						// Builds a GET on the path "/" plus the id, e.g. "/12345", with the
						// current token attached.
						GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/" + IDs[0], new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								FacebookRequestError error = response.getError();
								String result = "";
								String errorDescription = "";
								// On error the result text stays empty and only the message is
								// sent; on success the unparsed JSON text is sent and the error is
								// empty.
								if(error != null)
								{
logger.debug("[FacebookHelper] - Facebook Query User Info Error: " + response.getError().getErrorMessage());
									errorDescription = response.getError().getErrorMessage();
								}
								else
									result = response.getRawResponse();

								nativeFacebookOnQueryUserInfoComplete(requestID, error == null, IDs, result, errorDescription);
							}
						});
						Bundle params = request.getParameters();
						// The fixed field list is written over whatever fields parameter the
						// request already had.
						params.putString("fields", "id, birthday, email, first_name, middle_name, last_name, name, gender, hometown, link");
						request.setParameters(params);
						request.executeAsync();
						
						success = true;
					}
					else
logger.debug("[FacebookHelper] - You didn't provide User ID");
				} catch (Exception e) {
logger.debug("[FacebookHelper] - Facebook Exception: " + e.toString());
				}
			}
			else
			{
logger.debug("[FacebookHelper] - Access Token is not valid");
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
				
		return success;
	}
	
	/**
	 * Posts directly through the Graph API without a dialog: to me/photos when an image is given,
	 * otherwise to me/feed. The native callback gets only success or failure.
	 */
	public boolean sharePost(int requestID, String message, String body, Bitmap image, int width, int height)
	{
logger.debug("[FacebookHelper] - FacebookSharePost");

		requestId = requestID;
		
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(accessToken != null && !accessToken.isExpired())
			{
				try {
					
					GraphRequest.Callback callback = new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							FacebookRequestError error = response.getError();
							if(error != null)
							{
logger.debug("[FacebookHelper] - Facebook Share Post Response Error: " + response.getError().getErrorMessage());
							}

							nativeFacebookOnSharePostComplete(requestID, error == null);
						}
					};
					
					GraphRequest request;
					if(image != null)
						request = GraphRequest.newUploadPhotoRequest(accessToken, "me/photos", image, null, null, callback);
					else
						request = GraphRequest.newPostRequest(accessToken, "me/feed", null, callback);
						
					Bundle params = request.getParameters();
					// Both paths get the same two parameters; body is sent under the key "tags".
					params.putString("message", message);
					params.putString("tags", body);
					request.setParameters(params);
					request.executeAsync();
					
					
					success = true;
				} catch (Exception e) {
logger.debug("[FacebookHelper] - Facebook Exception: " + e.toString());
				}
			}
			else
			{
logger.debug("[FacebookHelper] - Access Token is not valid");
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
				
		return success;
	}
	
	/**
	 * Shows the share dialog instead of calling the Graph API, and it does not check the access
	 * token, unlike the Graph-based calls. Its result arrives through the callback manager.
	 */
	public boolean shareLinkContent(int requestID, String url)
	{
logger.debug("[FacebookHelper] - FacebookShareLinkContent");

		requestId = requestID;

		if(isFacebookSetup())
		{
			try {
				ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
				// An empty url leaves the content url unset, and the dialog is still shown.
				if(url.length() > 0)
				{					
					builder.setContentUrl(Uri.parse(url));
				}
				ShareDialog shareDialog = new ShareDialog(activity);
				// A new ShareDialog is created on each call, so each dialog's callback carries its
				// own requestID.
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result r) {
logger.debug("[FacebookHelper] - Share Link Content - Success");
						
						nativeFacebookOnShareLinkContentComplete(requestID, true);
					}

					@Override
					public void onCancel() {
logger.debug("[FacebookHelper] - Share Link Content - Cancel");
						
						nativeFacebookOnShareLinkContentComplete(requestID, false);
					}

					@Override
					public void onError(FacebookException e) {
logger.debug("[FacebookHelper] - Share Link Content - Error");
						
						nativeFacebookOnShareLinkContentComplete(requestID, false);
					}
				});
				
				// AUTOMATIC lets the SDK choose how to present the dialog; true is returned once
				// it is shown, before the user finishes.
				shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);
			
				return true;
			} catch (Exception e) {
logger.debug("[FacebookHelper] - Facebook Exception: " + e.toString());
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
				
		return false;
	}
	
	/**
	 * Wraps the bitmap in a single-photo share and shows the dialog. Like shareLinkContent, it
	 * does not check the access token.
	 */
	public boolean sharePhotoContent(int requestID, Bitmap image, int width, int height)
	{
logger.debug("[FacebookHelper] - FacebookSharePhotoContent");

		requestId = requestID;
	
		if(isFacebookSetup())
		{
			try {
				SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
				SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
				builder.addPhoto(photo);
		   
				SharePhotoContent content = builder.build();
			
				ShareDialog shareDialog = new ShareDialog(activity);
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result r) {
logger.debug("[FacebookHelper] - Share Photo Content - Success");
						
						nativeFacebookOnSharePhotoContentComplete(requestID, true);			
					}

					@Override
					public void onCancel() {
logger.debug("[FacebookHelper] - Share Photo Content - Cancel");
						
						nativeFacebookOnSharePhotoContentComplete(requestID, false);
					}

					@Override
					public void onError(FacebookException e) {
logger.debug("[FacebookHelper] - Share Photo Content - Error");
						
						nativeFacebookOnSharePhotoContentComplete(requestID, false);		
					}
				});
				
				shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
			
				return true;
			} catch (Exception e) {
logger.debug("[FacebookHelper] - Facebook Exception: " + e.toString());
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
				
		return false;
	}
	
	/**
	 * Fetches the friend list in one request and sends it to native code as a JSON object of the
	 * form {"friends": [...]}, with any error message alongside.
	 */
	public boolean readFriends(int requestID, String fields)
	{
logger.debug("[FacebookHelper] - FacebookReadFriends");

		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(accessToken != null && !accessToken.isExpired())
			{
				try {
					GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
									
						@Override
						public void onCompleted(JSONArray array, GraphResponse response) {
							
							JSONObject json = new JSONObject();
							// With no array the text sent is "{}", so native code always receives
							// a JSON object.
							if(array != null)
							{
								try
								{
									json.put("friends", array);
								}
								catch(Exception e)
								{
logger.debug("[FacebookHelper] - JSON Exception: " + e.toString());
								}
							}

							FacebookRequestError error = response.getError();
							String errorDescription = "";
							if(error != null)
								errorDescription = response.getError().getErrorMessage();
							
							nativeFacebookOnReadFriendsComplete(requestID, error == null, json.toString(), errorDescription);
						}
					});
					
					Bundle params = request.getParameters();
					// An empty fields string keeps the request's default fields.
					if(!fields.equals(""))
					{
						params.putString("fields", fields);
					}
					// Asks for up to 5000 entries. Only this one request is made, so no further
					// pages are fetched.
					params.putInt("limit", 5000);
					
					request.setParameters(params);
					request.executeAsync();

					success = true;
				} catch (Exception e) {
logger.debug("[FacebookHelper] - Facebook Exception: " + e.toString());
				}
			}
			else
			{
logger.debug("[FacebookHelper] - Access Token is not valid");
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
		
		return success;
	}
	
	/**
	 * Posts the score to me/scores and reports only success or failure.
	 */
	public boolean flushLeaderboards(int requestID, int score)
	{
logger.debug("[FacebookHelper] - FacebookFlushLeaderboards");

		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(accessToken != null && !accessToken.isExpired())
			{
				try {
					GraphRequest request = GraphRequest.newPostRequest(accessToken, "me/scores", null, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							FacebookRequestError error = response.getError();
							if(error != null)
							{
logger.debug("[FacebookHelper] - Facebook Flush Leaderboards Response Error: " + response.getError().getErrorMessage());
							}

							nativeFacebookOnFlushLeaderboardsComplete(requestID, error == null);
						}
					});
						
					Bundle params = request.getParameters();
					// The score goes as an int parameter, and the share flag is always the string
					// "true".
					params.putInt("score", score);					
					params.putString("fb:explicitly_shared", "true");			
					request.setParameters(params);
					request.executeAsync();
					
					success = true;
				} catch (Exception e) {
logger.debug("[FacebookHelper] - Facebook Exception: " + e.toString());
				}
			}
			else
			{
logger.debug("[FacebookHelper] - Access Token is not valid");
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
			
		return success;
	}
	
	/**
	 * Posts the achievement value to me/achievements with the share flag set, and reports only
	 * success or failure.
	 */
	public boolean writeAchievements(int requestID, String achievement)
	{
logger.debug("[FacebookHelper] - FacebookWriteAchievements");

		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(accessToken != null && !accessToken.isExpired())
			{
				try {
					GraphRequest request = GraphRequest.newPostRequest(accessToken, "me/achievements", null, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							FacebookRequestError error = response.getError();
							if(error != null)
							{
logger.debug("[FacebookHelper] - Facebook Write Achievements Response Error: " + response.getError().getErrorMessage());
							}

							nativeFacebookOnWriteAchievementsComplete(requestID, error == null);
						}
					});
					
					Bundle params = request.getParameters();
					params.putString("achievement", achievement);
					params.putString("fb:explicitly_shared", "true");
					request.setParameters(params);
					request.executeAsync();
					
					success = true;
				} catch (Exception e) {
logger.debug("[FacebookHelper] - Facebook Exception: " + e.toString());
				}
			}
			else
			{
logger.debug("[FacebookHelper] - Access Token is not valid");
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
			
		return success;
	}
	
	/**
	 * Posts to any Graph path the caller gives, with keys[i] paired to objectsID[i] as string
	 * parameters.
	 */
	public boolean openGraphPost(int requestID, String graphPath, String[] keys, String[] objectsID, boolean explicitlyShared)
	{
logger.debug("[FacebookHelper] - FacebookOpenGraphPost");

		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(accessToken != null && !accessToken.isExpired())
			{
				try {
					GraphRequest request = GraphRequest.newPostRequest(accessToken, graphPath, null, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							FacebookRequestError error = response.getError();
							if(error != null)
							{
logger.debug("[FacebookHelper] - Facebook Open Graph Post Response Error: " + response.getError().getErrorMessage());
							}

							nativeFacebookOnOpenGraphPostComplete(requestID, error == null);
						}
					});
					
					Bundle params = request.getParameters();
					// If the arrays differ in length, no pairs are added and the post is still
					// sent; for example, 2 keys with 3 ids posts with no object parameters.
					if(keys.length == objectsID.length)
					{
						for(int i = 0; i < keys.length; i++)
						{
							params.putString(keys[i], objectsID[i]);
						}
					}
					
					// A caller key named fb:explicitly_shared wins over the flag, so its value is
					// kept even when explicitlyShared is true.
					if(explicitlyShared && !params.containsKey("fb:explicitly_shared"))
					{
						params.putString("fb:explicitly_shared", "true");
					}
					request.setParameters(params);
					request.executeAsync();
					
					success = true;
				} catch (Exception e) {
logger.debug("[FacebookHelper] - Facebook Exception: " + e.toString());
				}
			}
			else
			{
logger.debug("[FacebookHelper] - Access Token is not valid");
			}
		}
		else
		{
logger.debug("[FacebookHelper] - FacebookHelper hasn't been setup correctly");
		}		
			
		return success;
	}
	
	// Native functions
	public native void nativeFacebookOnQueryUserInfoComplete(int requestID, boolean success, String[] userIDs, String userInfo, String error);
	/**
	 * Each native completion method is called from a Java callback with the request id captured
	 * when the operation started.
	 */
	public native void nativeFacebookOnSharePostComplete(int requestID, boolean success);
	public native void nativeFacebookOnShareLinkContentComplete(int requestID, boolean success);
	public native void nativeFacebookOnSharePhotoContentComplete(int requestID, boolean success);
	/**
	 * Failure calls pass empty strings for token, id and name, with the reason in error; success
	 * passes an empty error.
	 */
	public native void nativeFacebookOnLoginComplete(int requestID, boolean success, String accessToken, String facebookUserID, String facebookUserName, String error);
	public native void nativeFacebookOnLogoutComplete(int requestID, boolean success);
	/**
	 * Called only by the token tracker, outside a login, with no request id.
	 */
	public native void nativeFacebookOnAccessTokenChange(String accessToken);
	/**
	 * Receives an empty string when the profile has no id.
	 */
	public native void nativeFacebookOnProfileChange(String facebookUserID);
	public native void nativeFacebookOnRequestNewReadPermissionsComplete(int requestID, boolean success);
	public native void nativeFacebookOnRequestNewPublishPermissionsComplete(int requestID, boolean success);
	public native void nativeFacebookOnReadFriendsComplete(int requestID, boolean success, String result, String error);
	public native void nativeFacebookOnFlushLeaderboardsComplete(int requestID, boolean success);
	public native void nativeFacebookOnWriteAchievementsComplete(int requestID, boolean success);
	public native void nativeFacebookOnOpenGraphPostComplete(int requestID, boolean success);
}
