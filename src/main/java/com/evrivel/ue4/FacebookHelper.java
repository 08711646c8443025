package com.evrivel.ue4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.g;
import com.facebook.internal.ad;
import com.facebook.j;
import com.facebook.login.h;
import com.facebook.p;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class bridges the game's native code and the Facebook SDK. Each public call stores its
 * requestID, starts an SDK operation, and reports the outcome through the matching native method.
 * The boolean return only says whether the operation was started.
 */
public class FacebookHelper
{
	public com.facebook.e callbackManager;
	public com.facebook.d accessTokenTracker;
	public p profileTracker;
	public Integer requestId;
	
	public boolean loginInProgress = false;
	public String loginPermissions;
	
	private boolean isSetup = false;
	
	private GameActivity activity;
	private GameLogger logger;
	
	public FacebookHelper(GameActivity activity, GameLogger logger)
	{
		this.activity = activity;
		this.logger = logger;
		requestId = 0;
		
		initFacebookSdk();
	}
	
	private void initFacebookSdk()
	{
		logger.debug("[FacebookHelper] - FacebookHelper::SetupFacebookService");
		g.a(activity.getApplicationContext(), new g.a_2() {
			@Override
			public void a()	
			{
				// This is the only place isSetup becomes true. Calls made between construction and
				// this callback are refused.
				isSetup = true;
logger.debug("[FacebookHelper::SetupFacebookService] - Facebook helper has been setup");
			}
		});
	}	
	
	/**
	 * configure must run before login, permission or share calls, because they register their
	 * callbacks with callbackManager. Without it, handleActivityResult returns false for every
	 * result.
	 */
	public void configure()
	{
		logger.debug("[FacebookHelper] - FacebookHelper::ConfigureFacebookService");	
		callbackManager = com.facebook.e.a_2.a();
		
		// Forwards access token changes to native code while no login is in progress.
		accessTokenTracker = new com.facebook.d() {
			@Override
			protected void a(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				// A null current token is ignored, so a cleared token is never forwarded as a
				// change.
				if((currentAccessToken != null) && !loginInProgress)
				{
					logger.debug("[FacebookHelper] - onCurrentAccessTokenChanged");
					nativeFacebookOnAccessTokenChange(currentAccessToken.d());
				}
			}
		};
		
		// Forwards profile changes to native code while no login is in progress.
		profileTracker = new p() {
			@Override
			protected void a(Profile oldProfile, Profile currentProfile) {
				if(currentProfile != null && !loginInProgress)
				{
					logger.debug("[FacebookHelper] - onCurrentProfileChanged");
					String profileID = currentProfile.c();
					// A null profile id is sent as an empty string so native code always receives
					// a non-null value.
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
		
		// Both conditions must hold: the init callback must have run and g.a() must return true.
		// Until the callback fires, every public operation returns false.
		if(isSetup && g.a())
			return true;
		
		return false;
	}

	/**
	 * The return value tells the caller whether callbackManager consumed the result. It is always
	 * false before configure has run.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		logger.debug("[FacebookHelper] - FacebookHelper::onActivityResult");
		
		if(callbackManager != null)
		{
			return callbackManager.a(requestCode, resultCode, data);
		}
		
		return false;
	}
	
	/**
	 * Null checks allow onDestroy without a prior configure.
	 */
	public void onDestroy()
	{
		logger.debug("[FacebookHelper] - FacebookHelper::onDestroy");
		
		if(accessTokenTracker != null)
			accessTokenTracker.b();
		if(profileTracker != null)
			profileTracker.b();
	}

	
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
				
				// A token whose o() is false skips the dialog, and the user info is fetched
				// directly.
				AccessToken accessToken = AccessToken.a();
				if(accessToken != null && !accessToken.o())
				{
logger.debug("[FacebookHelper] - FacebookLogin - User already logged in");
					
					// The user have already a valid access token
					// We send another request to take the user name and id.
					getAndSendUserInfo(requestID);
				}
				else
				{
					// The user isn't logged in
					com.facebook.login.g.a().a(callbackManager, new com.facebook.f<h>() {
					
						@Override
						public void a(h loginResults) {
logger.debug("[FacebookHelper] - CallbackManager - Login Success");

							getAndSendUserInfo(requestID);
						}

						@Override
						public void a() {
logger.debug("[FacebookHelper] - CallbackManager - Login Cancel");
							
							loginInProgress = false;
							nativeFacebookOnLoginComplete(requestID, false, "", "", "", "Facebook Login Cancel");	
						}

						@Override
						public void a(FacebookException exception) {
logger.debug("[FacebookHelper] - CallbackManager - Login Error");
							
							loginInProgress = false;
							nativeFacebookOnLoginComplete(requestID, false, "", "", "", "Facebook Login Error: "+exception.toString());
						}
					});
				
					// TextUtils.split turns an empty string into an empty array, so no permissions
					// gives an empty set. Items are not trimmed: "email, user_friends" yields
					// "email" and " user_friends".
					HashSet<String> permissionsSet = new HashSet<String>(Arrays.asList(TextUtils.split(permissions, ",")));
					com.facebook.login.g.a().a(activity, permissionsSet);
				}
				
				// True means the login flow was started. The outcome arrives later through
				// nativeFacebookOnLoginComplete.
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
	
	private void getAndSendUserInfo(final int requestID)
	{
logger.debug("[FacebookHelper] - AfterLoginGraphMeRequest");

		boolean isSuccess = false;
		String errorMessage = "";
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.a();
			if(accessToken != null && !accessToken.o())
			{
				// isSuccess only means the request was dispatched. The result reaches native code
				// later from the callback. When nothing is dispatched, the failure is reported at
				// once below and loginInProgress is cleared.
				isSuccess = true;

				// This copy is captured by the anonymous callback so the reported token and user
				// id are those of the token that was queried.
				final AccessToken finalAccessToken = accessToken;
				
				// On failure, or when o() is set, the token is cleared and facebookLogin runs
				// again. With no token it takes the login-dialog branch, so a stale token leads to
				// a fresh login rather than an error. loginInProgress stays true across this
				// retry.
				ad.a(accessToken.d(), new ad.a_2() {
					@Override
					public void a(JSONObject jsonObject) 
					{
						if(jsonObject.optString("id") == null)
						{
							AccessToken.a(null);
							facebookLogin(requestID, loginPermissions);
						}
						else
						{
							String userName = jsonObject.optString("name");
							if(userName == null)
								userName = "";
								
							loginInProgress = false;
							nativeFacebookOnLoginComplete(requestID, true, finalAccessToken.d(), finalAccessToken.m(), userName, "");
						}
					}

					@Override
					public void a(FacebookException error) 
					{
						AccessToken.a(null);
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
					
		if(!isSuccess)
		{
			loginInProgress = false;
			nativeFacebookOnLoginComplete(requestID, false, "", "", "", errorMessage);
		}
	}
	
	public boolean facebookLogout(int requestID)
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookLogout");

		if(isFacebookSetup())
		{
			try
			{
				// The stored requestId is reset, while completion is reported with the requestID
				// argument. The success path returns before the failure report below, so native
				// code gets exactly one callback.
				requestId = 0;
				com.facebook.login.g.a().b();
				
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
	
	public String getCurrentAccessToken()
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookGetCurrentAccessToken");

		String token = "";
		try
		{
			if(isFacebookSetup())
			{
				AccessToken accessToken = AccessToken.a();
				
				if(accessToken != null && !accessToken.o())
				{
					token = accessToken.d();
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
	
	public String getCurrentUserId()
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookGetCurrentUserID");

		String userId = "";
		try
		{
			if(isFacebookSetup())
			{
				AccessToken accessToken = AccessToken.a();
				
				if(accessToken != null && !accessToken.o())
				{
					userId = accessToken.m();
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
	
	public boolean requestNewReadPermissions(int requestID, String permissions)
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookRequestNewReadPermissions");

		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			// String.split on an empty string gives one empty element, so permissionsSet is {""}
			// here. That differs from the TextUtils.split result in facebookLogin. Spaces after
			// commas are kept as part of the name.
			String[] permissionsArray = permissions.split(",");
			HashSet<String> permissionsSet = new HashSet<String>(Arrays.asList(permissionsArray));

			AccessToken accessToken = AccessToken.a();
			// With no token, every permission counts as not granted and the dialog is shown. With
			// a token whose g() already holds all of them, success is reported at once without any
			// UI.
			boolean permissionsNotGranted = (accessToken != null) ? !accessToken.g().containsAll(permissionsSet) : true;

			if(permissionsNotGranted)
			{
				com.facebook.login.g.a().a(callbackManager, new com.facebook.f<h>() {
				

					@Override
					public void a(h loginResults) {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Success");
						
						nativeFacebookOnRequestNewReadPermissionsComplete(requestID, true);
					}

					@Override
					public void a() {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Cancel");
						
						nativeFacebookOnRequestNewReadPermissionsComplete(requestID, false);
					}

					@Override
					public void a(FacebookException exception) {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Error");
						
						nativeFacebookOnRequestNewReadPermissionsComplete(requestID, false);
					}
				});
				
				com.facebook.login.g.a().a(activity, permissionsSet);
			}
			else
			{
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
	
	public boolean requestNewPublishPermissions(int requestID, String permissions, String audience)
	{
logger.debug("[FacebookHelper] - FacebookHelper::FacebookRequestNewPublishPermissions");
		
		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			String[] permissionsArray = permissions.split(",");
			HashSet<String> permissionsSet = new HashSet<String>(Arrays.asList(permissionsArray));

			AccessToken accessToken = AccessToken.a();
			boolean permissionsNotGranted = (accessToken != null) ? !accessToken.g().containsAll(permissionsSet) : true;

			if(permissionsNotGranted)
			{
				// The match is exact and case-sensitive. Any value other than "Only Me" or
				// "Everyone" falls back to FRIENDS. This method has no try block, so a null
				// audience or permissions throws to the caller.
				com.facebook.login.b_2 defaultAudience = com.facebook.login.b_2.FRIENDS;
				if(audience.equals("Only Me"))
					defaultAudience = com.facebook.login.b_2.ONLY_ME;
				else if(audience.equals("Everyone"))
					defaultAudience = com.facebook.login.b_2.EVERYONE;
				
				com.facebook.login.g.a().a(defaultAudience);
				
				com.facebook.login.g.a().a(callbackManager, new com.facebook.f<h>() {

					@Override
					public void a(h loginResults) {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewPublishPermissions - Success");
					
						nativeFacebookOnRequestNewPublishPermissionsComplete(requestID, true);
					}

					@Override
					public void a() {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Cancel");
						
						nativeFacebookOnRequestNewPublishPermissionsComplete(requestID, false);
					}

					@Override
					public void a(FacebookException exception) {
logger.debug("[FacebookHelper] - CallbackManager - RequestNewReadPermissions - Error");
						
						nativeFacebookOnRequestNewPublishPermissionsComplete(requestID, false);
					}
				});
				
				com.facebook.login.g.a().b(activity, permissionsSet);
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
	
	public boolean queryUserInfo(int requestID, final String[] IDs)
	{
logger.debug("[FacebookHelper] - FacebookQueryUserInfo");

		requestId = requestID;
		
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.a();
			if(accessToken != null && !accessToken.o())
			{
				try {
					// An empty IDs array sends nothing and returns false. A null IDs throws inside
					// the try and also returns false.
					if(IDs.length > 0)
					{
						// Only IDs[0] is requested, but the whole IDs array is handed back to
						// native code with the result.
						GraphRequest request = GraphRequest.a(accessToken, "/" + IDs[0], new GraphRequest.b_2() {
							@Override
							public void a(j response) {
								FacebookRequestError error = response.a();
								String result = "";
								String errorDescription = "";
								if(error != null)
								{
logger.debug("[FacebookHelper] - Facebook Query User Info Error: " + response.a().e());
									errorDescription = response.a().e();
								}
								else
									result = response.c();

								nativeFacebookOnQueryUserInfoComplete(requestID, error == null, IDs, result, errorDescription);
							}
						});
						Bundle params = request.e();
						params.putString("fields", "id, birthday, email, first_name, middle_name, last_name, name, gender, hometown, link");
						request.a(params);
						request.j();
						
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
	
	public boolean sharePost(int requestID, String message, String body, Bitmap image, int width, int height)
	{
logger.debug("[FacebookHelper] - FacebookSharePost");

		requestId = requestID;
		
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.a();
			if(accessToken != null && !accessToken.o())
			{
				try {
					
					GraphRequest.b_2 callback = new GraphRequest.b_2() {
						@Override
						public void a(j response) {
							FacebookRequestError error = response.a();
							if(error != null)
							{
logger.debug("[FacebookHelper] - Facebook Share Post Response Error: " + response.a().e());
							}

							nativeFacebookOnSharePostComplete(requestID, error == null);
						}
					};
					
					GraphRequest request;
					// With an image the post goes to "me/photos", otherwise to "me/feed". Both
					// receive the same message and tags parameters.
					if(image != null)
						request = GraphRequest.a(accessToken, "me/photos", image, null, null, callback);
					else
						request = GraphRequest.a(accessToken, "me/feed", null, callback);
						
					Bundle params = request.e();
					params.putString("message", message);
					params.putString("tags", body);
					request.a(params);
					request.j();
					
					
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
	
	public boolean shareLinkContent(int requestID, String url)
	{
logger.debug("[FacebookHelper] - FacebookShareLinkContent");

		requestId = requestID;

		if(isFacebookSetup())
		{
			try {
				ShareLinkContent.a_2 builder = new ShareLinkContent.a_2();
				// An empty url leaves the link unset. A null url throws inside the try and the
				// method returns false.
				if(url.length() > 0)
				{					
					builder.a(Uri.parse(url));
				}
				com.facebook.share.a.a_2 shareDialog = new com.facebook.share.a.a_2(activity);
				shareDialog.a(callbackManager, new com.facebook.f<com.facebook.share.a_2.a_3>() {

					@Override
					public void a(com.facebook.share.a_2.a_3 r) {
logger.debug("[FacebookHelper] - Share Link Content - Success");
						
						nativeFacebookOnShareLinkContentComplete(requestID, true);
					}

					@Override
					public void a() {
logger.debug("[FacebookHelper] - Share Link Content - Cancel");
						
						nativeFacebookOnShareLinkContentComplete(requestID, false);
					}

					@Override
					public void a(FacebookException e) {
logger.debug("[FacebookHelper] - Share Link Content - Error");
						
						nativeFacebookOnShareLinkContentComplete(requestID, false);
					}
				});
				
				shareDialog.a(builder.a(), com.facebook.share.a.a_2.c_2.AUTOMATIC);
			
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
	
	public boolean sharePhotoContent(int requestID, Bitmap image, int width, int height)
	{
logger.debug("[FacebookHelper] - FacebookSharePhotoContent");

		requestId = requestID;
	
		if(isFacebookSetup())
		{
			try {
				// The photo is built from image alone, and width and height are not passed on.
				SharePhoto photo = new SharePhoto.a_2().a(image).c();
				SharePhotoContent.a_2 builder = new SharePhotoContent.a_2();
				builder.a(photo);
		   
				SharePhotoContent content = builder.a();
			
				com.facebook.share.a.a_2 shareDialog = new com.facebook.share.a.a_2(activity);
				shareDialog.a(callbackManager, new com.facebook.f<com.facebook.share.a_2.a_3>() {

					@Override
					public void a(com.facebook.share.a_2.a_3 r) {
logger.debug("[FacebookHelper] - Share Photo Content - Success");
						
						nativeFacebookOnSharePhotoContentComplete(requestID, true);			
					}

					@Override
					public void a() {
logger.debug("[FacebookHelper] - Share Photo Content - Cancel");
						
						nativeFacebookOnSharePhotoContentComplete(requestID, false);
					}

					@Override
					public void a(FacebookException e) {
logger.debug("[FacebookHelper] - Share Photo Content - Error");
						
						nativeFacebookOnSharePhotoContentComplete(requestID, false);		
					}
				});
				
				shareDialog.a(content, com.facebook.share.a.a_2.c_2.AUTOMATIC);
			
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
	
	public boolean readFriends(int requestID, String fields)
	{
logger.debug("[FacebookHelper] - FacebookReadFriends");

		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.a();
			if(accessToken != null && !accessToken.o())
			{
				try {
					GraphRequest request = GraphRequest.a(accessToken, new GraphRequest.c_2() {
									
						@Override
						public void a(JSONArray array, j response) {
							
							JSONObject json = new JSONObject();
							// When array is null, native code receives "{}" with no "friends" key.
							// Success is still decided by the response error alone.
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

							FacebookRequestError error = response.a();
							String errorDescription = "";
							if(error != null)
								errorDescription = response.a().e();
							
							nativeFacebookOnReadFriendsComplete(requestID, error == null, json.toString(), errorDescription);
						}
					});
					
					Bundle params = request.e();
					// An empty fields string omits the parameter so the default fields are used. A
					// null fields throws inside the try and the method returns false.
					if(!fields.equals(""))
					{
						params.putString("fields", fields);
					}
					// Requests up to 5000 friends in one page. Only this single response is
					// reported.
					params.putInt("limit", 5000);
					
					request.a(params);
					request.j();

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
	
	public boolean flushLeaderboards(int requestID, int score)
	{
logger.debug("[FacebookHelper] - FacebookFlushLeaderboards");

		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.a();
			if(accessToken != null && !accessToken.o())
			{
				try {
					GraphRequest request = GraphRequest.a(accessToken, "me/scores", null, new GraphRequest.b_2() {
						@Override
						public void a(j response) {
							FacebookRequestError error = response.a();
							if(error != null)
							{
logger.debug("[FacebookHelper] - Facebook Flush Leaderboards Response Error: " + response.a().e());
							}

							nativeFacebookOnFlushLeaderboardsComplete(requestID, error == null);
						}
					});
						
					Bundle params = request.e();
					params.putInt("score", score);					
					// The value is sent as the string "true", not as a boolean.
					params.putString("fb:explicitly_shared", "true");			
					request.a(params);
					request.j();
					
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
	
	public boolean writeAchievements(int requestID, String achievement)
	{
logger.debug("[FacebookHelper] - FacebookWriteAchievements");

		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.a();
			if(accessToken != null && !accessToken.o())
			{
				try {
					GraphRequest request = GraphRequest.a(accessToken, "me/achievements", null, new GraphRequest.b_2() {
						@Override
						public void a(j response) {
							FacebookRequestError error = response.a();
							if(error != null)
							{
logger.debug("[FacebookHelper] - Facebook Write Achievements Response Error: " + response.a().e());
							}

							nativeFacebookOnWriteAchievementsComplete(requestID, error == null);
						}
					});
					
					Bundle params = request.e();
					params.putString("achievement", achievement);
					params.putString("fb:explicitly_shared", "true");
					request.a(params);
					request.j();
					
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
	
	public boolean openGraphPost(int requestID, String graphPath, String[] keys, String[] objectsID, boolean explicitlyShared)
	{
logger.debug("[FacebookHelper] - FacebookOpenGraphPost");

		requestId = requestID;
	
		boolean success = false;
		if(isFacebookSetup())
		{
			AccessToken accessToken = AccessToken.a();
			if(accessToken != null && !accessToken.o())
			{
				try {
					GraphRequest request = GraphRequest.a(accessToken, graphPath, null, new GraphRequest.b_2() {
						@Override
						public void a(j response) {
							FacebookRequestError error = response.a();
							if(error != null)
							{
logger.debug("[FacebookHelper] - Facebook Open Graph Post Response Error: " + response.a().e());
							}

							nativeFacebookOnOpenGraphPostComplete(requestID, error == null);
						}
					});
					
					Bundle params = request.e();
					// Pairs are added only when both arrays have the same length. On a mismatch no
					// key is sent at all, for example keys of 2 and objectsID of 3.
					if(keys.length == objectsID.length)
					{
						for(int i = 0; i < keys.length; i++)
						{
							params.putString(keys[i], objectsID[i]);
						}
					}
					
					// A caller-supplied "fb:explicitly_shared" key takes priority over the flag
					// and is not overwritten.
					if(explicitlyShared && !params.containsKey("fb:explicitly_shared"))
					{
						params.putString("fb:explicitly_shared", "true");
					}
					request.a(params);
					request.j();
					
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
	public native void nativeFacebookOnSharePostComplete(int requestID, boolean success);
	public native void nativeFacebookOnShareLinkContentComplete(int requestID, boolean success);
	public native void nativeFacebookOnSharePhotoContentComplete(int requestID, boolean success);
	public native void nativeFacebookOnLoginComplete(int requestID, boolean success, String accessToken, String facebookUserID, String facebookUserName, String error);
	public native void nativeFacebookOnLogoutComplete(int requestID, boolean success);
	public native void nativeFacebookOnAccessTokenChange(String accessToken);
	public native void nativeFacebookOnProfileChange(String facebookUserID);
	public native void nativeFacebookOnRequestNewReadPermissionsComplete(int requestID, boolean success);
	public native void nativeFacebookOnRequestNewPublishPermissionsComplete(int requestID, boolean success);
	public native void nativeFacebookOnReadFriendsComplete(int requestID, boolean success, String result, String error);
	public native void nativeFacebookOnFlushLeaderboardsComplete(int requestID, boolean success);
	public native void nativeFacebookOnWriteAchievementsComplete(int requestID, boolean success);
	public native void nativeFacebookOnOpenGraphPostComplete(int requestID, boolean success);
}
