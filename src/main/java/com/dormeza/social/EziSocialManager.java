/*
 * Connects a native game engine to the Facebook SDK session, Graph requests and web dialogs, and
 * to Android share and mail intents. Native code calls the static methods with a long callback
 * address. Each method does its Facebook work on the UI thread through mActivity.runOnUiThread and
 * most report back by queuing a native* call on the GL thread with mGLSurfaceView.queueEvent, so
 * setActivity and setGLSurfaceView must run before nearly everything else. When publish or email
 * permission is missing, a method stores its callback and arguments in static fields, asks for the
 * permission with a REAUTH_* request code and returns; onActivityResult later replays the call or
 * reports the denial. Many entry points first pass isValidPackageName, which checks the package
 * name once against a list decrypted from an asset. Results travel as "key;value;" strings that
 * the native side splits on ';'.
 */
package com.dormeza.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so there is one shared slot per kind of pending call: a second
 * permission-gated call of the same kind made before onActivityResult runs overwrites the first
 * one's stored callback and arguments.
 */
public class EziSocialManager 
{
	static final private String TAG = "EziSocialManager";
	
	static private long fbSessionCallback = 0;
	
	/**
	 * Set by applicationResumed: true when an incoming-request check could run because the session
	 * was open, false when it could not.
	 */
	static boolean mWasAbleToCheckWhenApplicationBecomeActive = false;
	/**
	 * When true, applicationResumed checks me/apprequests each time the host activity resumes with
	 * an open session.
	 */
	static boolean mCheckIncomingRequestsWhenApplicationBecomeActive = false;
	/**
	 * One-shot flag armed by openFacebookPage; applicationResumed clears it before running the
	 * like check, so the check runs at most once per page opening.
	 */
	private static boolean mCheckFacebookLikeStatusOnApplicationResumed = false;
	private static String mPageIDToCheck = null;
	private static long mFBPageLikeCallback = 0;
	/**
	 * Shared by postScore and deleteScore, so only one pending score call can wait for publish
	 * permission at a time.
	 */
	private static long mFBPostScoreCallback = 0;
	private static long mFBAutoPostCallback = 0;
	private static long mFBPostPhotoCallback = 0;
	/**
	 * Arguments of autoPostMessageOnWall kept across the permission dialog; onActivityResult reads
	 * them back by the same keys.
	 */
	private static Bundle mAutoPostParams = null;
	/**
	 * Holds "message" and "imagePath" for postPhoto while publish permission is being requested.
	 */
	private static Bundle mPostPhotoParams = null;
	/**
	 * The score that postScore will submit after publish permission is granted.
	 */
	private static double mScore = 0;
	
	/**
	 * Used to reach assets, the UI thread, the package name and the application context; most
	 * methods dereference it without a check, so it must be set first.
	 */
	static Activity mActivity = null;
	/**
	 * Every queued result runs on this view's GL thread; a null view makes each result delivery
	 * fail.
	 */
	static GLSurfaceView mGLSurfaceView = null;
	private static final int PIC_SQUARE = 0;
	private static final int PIC_SMALL = 1;
	private static final int PIC_NORMAL = 2;
	private static final int PIC_LARGE = 3;
	
	/**
	 * These integers become the code argument of the native callbacks; the numbering runs from 0
	 * to 54 without gaps, and each family has its own range, e.g. 42 to 46 for request lookups.
	 */
	static final int ERROR_INTERNET_NOT_AVAILABLE = 0;
	private static final int ERROR_READ_PERMISSION_ERROR = 1;
	private static final int ERROR_PUBLISH_PERMISSION_ERROR = 2;
	
	private static final int FB_LOGIN_MISSING_IOS_6_ACCOUNT = 3;
	private static final int FB_LOGIN_USER_PERMISSION_REVOKED = 4;
	private static final int FB_LOGIN_APP_NOT_ALLOWERD_TO_USE_FB = 5;
	private static final int FB_LOGIN_FIRST_NEEDS_READ_PERMISSION = 6;
	private static final int FB_LOGIN_PERMISSION_DENIED = 7;
	private static final int FB_LOGIN_SUCCESSFUL = 8;
	private static final int FB_LOGIN_FAILED = 9;
	
	private static final int FB_LOGOUT_SUCCESSFUL = 10;
	
	private static final int FB_USER_DETAIL_ERROR = 11;
	private static final int FB_USER_DETAIL_SUCCESS = 12;
	
	private static final int FB_NORMAL_MESSAGE_ERROR = 13;
	private static final int FB_NORMAL_MESSAGE_CANCELLED = 14;
	private static final int FB_NORMAL_MESSAGE_PUBLISHED = 15;
	
	static final int FB_AUTO_MESSAGE_ERROR = 16;
	static final int FB_AUTO_MESSAGE_PUBLISHED = 17;
	
	static final int FB_SCORE_POSTING_ERROR = 18;
	static final int FB_SCORE_POSTED = 19;

	static final int FB_SCORE_DELETE_ERROR = 20;
	static final int FB_SCORE_DELETED = 21;
	
	private static final int FB_HIGH_SCORE_GET_ERROR = 22;
	private static final int FB_HIGH_SCORE_SUCCESS = 23;
	
	private static final int FB_GIFT_SENDING_ERROR = 24;
	private static final int FB_GIFT_SENDING_CANCELLED = 25;
	private static final int FB_GIFT_SENT = 26;
	private static final int FB_CHALLENGE_SENDING_ERROR = 27;
	private static final int FB_CHALLEGE_CANCELLED = 28;
	private static final int FB_CHALLEGE_SENT = 29;
	private static final int FB_INVITE_SENDING_ERROR = 30;
	private static final int FB_INVITE_CANCELLED = 31;
	private static final int FB_INVITE_SENT = 32;
	
	static final int FB_PAGELIKE_ERROR = 33;
	static final int FB_PAGELIKE_NEGATIVE = 34;
	static final int FB_PAGELIKE_POSITIVE = 35;
	
	private static final int FB_FRIEND_GET_ERROR = 36;
	private static final int FB_FRIEND_GET_SUCCESS = 37;

	private static final int MAIL_SEND_ERROR = 38;
	private static final int MAIL_SEND_SUCCESS = 39;
	private static final int MAIL_SEND_CANCLLED = 40;
	private static final int MAIL_SEND_STORED = 41;
		
	private static final int FB_REQUEST_RECEIVE_ALREADY_FETCHED_ERROR = 42;
	private static final int FB_REQUEST_RECEIVE_SESSION_ERROR = 43;
	
	private static final int FB_INCOMING_REQUEST_ERROR = 44;
	private static final int FB_INCOMING_REQUEST_NEW = 45;
	private static final int FB_NO_NEW_INCOMING_REQUEST = 46;
	
	private static final int FB_CHALLENGE_RECEIVE = 47;
	private static final int FB_GIFT_RECEIVE = 48;
	private static final int FB_INVITE_RECEIVE = 49;
	
	private static final int FB_INVALID_IMAGE_FILE = 50;
	static final int FB_PHOTO_POST_ERROR = 51;
	static final int FB_PHOTO_POST_SUCCESS = 52;
	
	private static final int TWIT_SEND = 53;
	private static final int TWIT_CANCEL = 54;
	
	// Encryption Constants.
	private static String iv = "3144696b736869744d61647572693335";
	/**
	 * Built by initEncryption and used by decrypt, so decrypt needs initEncryption to have run
	 * first.
	 */
	private static IvParameterSpec ivspec;
	private static SecretKeySpec keyspec;
	private static Cipher cipher;
	private static String SecretKey = "30c18fc82e10efabb4fe7eb5771e099b";	
	
	/**
	 * Cache for isValidPackageName: testDone makes the check run once per process and testResult
	 * keeps its outcome for every later call.
	 */
	private static boolean testDone = false;
	private static boolean testResult = false;
	
	/**
	 * Inserted into the Graph path "/<id>/scores" by getHighScores; with the default "" the path
	 * becomes "//scores".
	 */
	static String mApplicationID = "";
	
	/**
	 * Gates the verbose logs only; several Log.e calls in this class log whatever its value.
	 */
	static boolean mEnableDebugLogs = false;
	
	public static void setEnableDebugLogs(boolean logsEnabled)
	{
		mEnableDebugLogs = logsEnabled;
	}
	
	public static void setCheckIncomingRequestsWhenApplicationBecomeActive(boolean toCheck)
	{
		mCheckIncomingRequestsWhenApplicationBecomeActive = toCheck;
	}
	
	public static void setActivity(Activity activity)
	{
		mActivity = activity;
	}
	
	public static void setGLSurfaceView(GLSurfaceView view)
	{
		// Logs at error level on every call, whatever mEnableDebugLogs holds.
		Log.e(TAG, "Setting mGLSurfaceView = " + view);
		mGLSurfaceView = view;
	}
	
	public static void setApplicationID(String applicationID)
	{
		mApplicationID = applicationID;
	}
	
	/**
	 * Prepares the AES key and IV from the hex constants, reads the whole asset "ezisocial.and"
	 * into memory and creates the AES/CBC/NoPadding cipher. It returns the asset's text, or ""
	 * when the asset cannot be opened, which later makes decrypt throw "Empty string".
	 */
	private static String initEncryption()
	{
		ivspec = new IvParameterSpec(hexToBytes(iv));
		keyspec = new SecretKeySpec(hexToBytes(SecretKey), "AES");
		
		String encryptedData = "";
		
		AssetManager am = mActivity.getAssets();
		try 
		{
			InputStream is = am.open("ezisocial.and");
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream( );
			try 
			{
				// Reads one byte per call until read returns -1 at end of stream.
				for (int i = is.read( ); i != -1; i = is.read( ) )
				{
				  byteArrayOutputStream.write( i );
				}  
				is.close( );
			} 
			catch (IOException e)
			{
				Log.e(TAG, "Cannot Read Licence file. " + e.getLocalizedMessage());
				e.printStackTrace();
			}  
			
			// Converts the bytes with the platform default charset; decrypt then treats this text
			// as hex digits.
			encryptedData = byteArrayOutputStream.toString();
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
			Log.e(TAG, "Cannot Read Licence file. " + e1.getLocalizedMessage());
		}

		// If getInstance fails, cipher keeps its previous value (null on the first run), and
		// decrypt's init then fails inside its own try and reports "[decrypt] ...".
		try {
		    try {
			    cipher = Cipher.getInstance("AES/CBC/NoPadding");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				Log.e(TAG, "Cannot verify Licence file. " + e.getLocalizedMessage());
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				Log.e(TAG, "Cannot verify Licence file. " + e.getLocalizedMessage());
			}
		} catch (Throwable e) {
		    
		}
		
		return encryptedData;
	}

	/**
	 * Turns a hex string into bytes and decrypts them with the prepared cipher. With NoPadding the
	 * decoded input must be a whole number of 16-byte blocks: 64 hex digits give 32 bytes, two
	 * blocks, and a 32-byte result with nothing stripped; any other length makes doFinal throw,
	 * rewrapped here with the "[decrypt] " prefix.
	 */
	private static byte[] decrypt(String code) throws Exception
	{
		byte[] decrypted = null;

		if (code == null || code.length() == 0)
		{
			throw new Exception("Empty string");
		}
		
		try {
		    cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		    decrypted = cipher.doFinal(hexToBytes(code));
		} catch (Exception e)
		{
		    throw new Exception("[decrypt] " + e.getMessage());
		}
		
		return decrypted;
	}

	/**
	 * Reads the string two characters at a time as base-16 bytes. For "0aff" it gives {0x0a,
	 * (byte) 0xff}, which is {10, -1}; an odd trailing character is dropped, so "0a1" gives
	 * {0x0a}. Null or a string under two characters gives null, and a non-hex pair makes parseInt
	 * throw NumberFormatException.
	 */
	private static byte[] hexToBytes(String hex)
	{
		if (hex == null)
		{
			return null;
		}
		else if (hex.length() < 2)
		{
			return null;
		}
		else {
		    int len = hex.length() / 2;
		    byte[] buffer = new byte[len];
		    for (int i=0; i<len; i++) {
		        buffer[i] = (byte) Integer.parseInt(hex.substring(i*2,i*2+2), 16);
		    }
		    return buffer;
		}
	}

	/**
	 * Matches the package name against the ';'-separated list decrypted from the license asset. A
	 * failed decrypt leaves "", which split turns into one empty entry that is skipped, so the
	 * result is false.
	 */
	private static boolean verifyPackageName() 
	{
		String packageName = mActivity.getPackageName();
		
		String encryptedData = initEncryption();
		
		// The list of allowed package names.
		String allowedPackageNames = "";

		try 
		{
			allowedPackageNames = new String(decrypt(encryptedData));
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Cannot decrypt licence file. " + ex.getLocalizedMessage());
		};
		
		// A list such as "com.example.game;com.example.tools." splits into two entries: the first
		// matches only that exact name, the second any name starting with "com.example.tools.".
		String[] identifiers = allowedPackageNames.split(";");
		int length = identifiers.length;

		// Both sides are lowercased, so the comparison ignores case in both branches.
		packageName = packageName.toLowerCase();
		
		for (int i = 0; i < length; i++) 
		{
			String identity = identifiers[i];

			if (identity.length() == 0) 
			{
				continue;
			}
			identity = identity.toLowerCase();
			
			// This test sits inside the loop, so such a package is refused only once the list has
			// a non-empty entry to reach; with an empty list it falls through to the final false.
			if (packageName.startsWith("ezistartdate"))
			{
				return false;
			}
			// If the identifier does NOT end with a '.', let's
			// make sure the package name is an exact match.
			if (!identity.endsWith(".")) 
			{
				if (packageName.equalsIgnoreCase(identity) == true) 
				{
					return true;
				}
			}
			else 
			{
				// An identifier ending with a '.' allows any number of additional
				// sub-packages.
				if (packageName.startsWith(identity)) 
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Computes the check on the first call only: a package starting with "com.test." passes
	 * without reading the asset, any other goes through verifyPackageName. Each call while the
	 * cached result is false posts a new alert dialog on the UI thread, so every gated feature
	 * shows it again.
	 */
	private static boolean isValidPackageName()
	{
		boolean result = false;
		if(!testDone)
		{
			result = mActivity.getPackageName().startsWith("com.test.");
			if(!result)
			{
				result = verifyPackageName();
				Log.e(TAG, "Licence Verified");
			}
			
			testDone = true;
			testResult = result;
		}
		
		if(!testResult)
		{
			mActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
					alertDialog.setTitle("Developer Information");
					alertDialog.setMessage("You have used Ezi Social Integration library without permission. Please purchase it to use it.");
					alertDialog.show();
				}
			});
		}
		
		return testResult;
	}
	
	// This is API.
	private static void loginWithFacebook(final long callback_address, final boolean publishPemissionRequired)
	{
		if(mEnableDebugLogs)
			Log.v(TAG, "Login with facebook called.");
		
		Session.openActiveSession(mActivity, true, new Session.StatusCallback() {
	        public void call(Session session, SessionState state, Exception exception) {
	    		if (state.isOpened()) 
	    		{
	    			if(mEnableDebugLogs)
	    			{
	    				Log.i(TAG, "Session is opened.");
	    			}
	    			
	    			Session currentSession = Session.getActiveSession();
	    			if (currentSession != null && currentSession.isOpened() == true)
	    			{
	    				if(mEnableDebugLogs)
	    				{
	    					Log.v(TAG, "About to read user info.");
	    				}
	    				
	    				// containsAll needs every entry of SessionManager.PERMISSION_ARRAY_READ;
	    				// one missing permission is enough to ask for the whole array again.
	    				if (!currentSession.getPermissions().containsAll(Arrays.asList(SessionManager.PERMISSION_ARRAY_READ)))
	    				{
	    					if(mEnableDebugLogs)
	    					{
	    						Log.v(TAG, "We need reading persmission.");
	    					}
	    					
	    					// Ask for permission to read basic user data. 
	    					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, Arrays.asList(SessionManager.PERMISSION_ARRAY_READ)).setDefaultAudience(SessionDefaultAudience.FRIENDS);
	    					currentSession.requestNewReadPermissions(newPermissionsRequest);
	    					
	    					if(mEnableDebugLogs)
	    					{
	    						Log.i(TAG, "Asking for read permission.");
	    					}
	    					
	    					// Remembers which native callback is waiting while the permission
	    					// dialog is shown. requestUserID resets it to 0 once a user or an
	    					// error arrives.
	    					fbSessionCallback = callback_address;
	    					
	    					return;
	    				}
	    				
	    				if(mEnableDebugLogs)
	    				{
	    					Log.i(TAG, "We already have reading persmission - " + currentSession.getPermissions().toString());
	    				}
	    					
	    				if (publishPemissionRequired)
	    				{
	    					if(mEnableDebugLogs)
	    					{
	    						Log.v(TAG, "We need publish persmission as well.");
	    					}
	    					
	    					if (!currentSession.getPermissions().containsAll(Arrays.asList(SessionManager.PERMISSION_ARRAY_PUBLISH)))
	    					{
	    						if(mEnableDebugLogs)
	    						{
	    							Log.v(TAG, "We need Publishing permission.");
	    						}

	    						// Ask for permission to publish. 
	    						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, Arrays.asList(SessionManager.PERMISSION_ARRAY_PUBLISH)).setDefaultAudience(SessionDefaultAudience.FRIENDS);
	    						currentSession.requestNewPublishPermissions(newPermissionsRequest);
	    						
	    						if(mEnableDebugLogs)
	    						{
	    							Log.i(TAG, "Asking for write permission.");
	    						}
	    						
	    						fbSessionCallback = callback_address;
	    						
	    						return;
	    					}
	    					else
	    					{
	    						if(mEnableDebugLogs)
	    						{
	    							Log.v(TAG, "We already have publishing permission");
	    						}
	    					}
	    				}
	    			}
	    			else
	    			{
	    				fbSessionCallback = callback_address;
	    				
	    				if(mEnableDebugLogs)
	    				{
	    					Log.i(TAG, "Current session is active but not open - " + state.toString());
	    				}
	    				return;
	    			}
	    			
	    			// Reached only once all required permissions are held; requestUserID sends the
	    			// login result.
	    			requestUserID(callback_address);
	    			
	    			// Let's check for any new incoming requests now.
	    			if(mEnableDebugLogs)
	    			{
	    				Log.i(TAG, "Incoming callback = " + mIncomingCallback);
	    			}

	    			// A nonzero mIncomingCallback, set by setIncomingRequestCallback, makes every
	    			// successful login also look for pending app requests.
	    			if(mIncomingCallback != 0)
	    			{
	    				checkAnyIncomingRequest();
	    			}
	    		}
	    		else if (state.isClosed()) 
	    		{
	         		// A closed state covers both a refused login and a session closed earlier;
	         		// both report FB_LOGIN_PERMISSION_DENIED.
	         		mGLSurfaceView.queueEvent(new Runnable() 
	    			{
	    				public void run() 
	    				{
	    					EziSocialManager.nativeFBSessionRequestComplete(callback_address, FB_LOGIN_PERMISSION_DENIED, "Either facebook session is already closed or user denied permission.", "");
	    				}
	    			});
	        		
	         		if(mEnableDebugLogs)
	    			{
	    				Log.i(TAG, "Session is closed - " + state.toString());
	    			}
	    			return;
	    		}
	        }
		});
	}
	
	/**
	 * Sends a "me" request on the UI thread and reports the outcome through
	 * nativeFBSessionRequestComplete: the user ID in the userID argument with FB_LOGIN_SUCCESSFUL,
	 * or FB_LOGIN_APP_NOT_ALLOWERD_TO_USE_FB with a message. Unlike most results here, the native
	 * call runs directly inside the request callback instead of through queueEvent.
	 */
	static void requestUserID(final long callback_address)
	{
		// Make an API call to get user data and define a 
		// new callback to handle the response.
		
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if(mEnableDebugLogs)
					Log.v(TAG, "requesting user info");
				
				com.facebook.Request requestUser = com.facebook.Request.newMeRequest( Session.getActiveSession(), new com.facebook.Request.GraphUserCallback()
				{
					@Override
					public void onCompleted(GraphUser user, com.facebook.Response response) 
					{	
						// A null user with no error is not reported, and fbSessionCallback keeps
						// its value.
						if (user != null || response.getError() != null)
						{
							if(mEnableDebugLogs)
								Log.v(TAG, "user data = " + user);
							
							fbSessionCallback = 0;

							if(mEnableDebugLogs)
								Log.v(TAG, "Got error = " + response.getError());
							
							if(response.getError() == null)
							{
								String userID = user.getId();
								if (userID != null)
								{
									nativeFBSessionRequestComplete(callback_address, FB_LOGIN_SUCCESSFUL, "", userID);
								}
								else
								{
									nativeFBSessionRequestComplete(callback_address, FB_LOGIN_APP_NOT_ALLOWERD_TO_USE_FB, "These is some error in accessing your user ID.", "");
								}
							}
							else 
							{
								nativeFBSessionRequestComplete(callback_address, FB_LOGIN_APP_NOT_ALLOWERD_TO_USE_FB, "These is some error in accessing your user ID.", "");
							}
						}
					}
				});
				
				requestUser.executeAsync();
			}
		});
	}
	
	/**
	 * Clears the cached token as well as closing the session, then reports FB_LOGOUT_SUCCESSFUL in
	 * every case, including when no session existed.
	 */
	private static void logoutFromFacebook(final long callback_address)
	{
		Session session = Session.getActiveSession();
		if(session != null)
			session.closeAndClearTokenInformation();
		
		mGLSurfaceView.queueEvent(new Runnable() 
		{
			public void run() 
			{
				EziSocialManager.nativeFBSessionRequestComplete(callback_address, FB_LOGOUT_SUCCESSFUL, "Logout Success!", "");
			}
		});
	}
	
	/**
	 * Shows a Facebook web dialog for the given action, such as "feed", and maps its outcome to a
	 * message code: an error gives FB_NORMAL_MESSAGE_ERROR with the error text, a returned
	 * "post_id" gives FB_NORMAL_MESSAGE_PUBLISHED, and no "post_id" gives
	 * FB_NORMAL_MESSAGE_CANCELLED.
	 */
	private static void showDialogWithoutNotificationBar(final String action,
    													 final Bundle parameters,
    													 final long callback_address) 
    {
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
        	    Session session = Session.getActiveSession();

        	    // Here we setup a dialog object to be shown to the user.
        	    WebDialog dialog = (new WebDialog.Builder(mActivity, session, action, parameters))
        	    	.setOnCompleteListener(new WebDialog.OnCompleteListener() 
        	    	{	
        	    		@Override
        	    		public void onComplete(Bundle values, final FacebookException error)
        	    		{
        	    			if (null != error)
        	    			{
        	    				mGLSurfaceView.queueEvent(new Runnable()
        	    				{
        	    					public void run() 
        	    					{
        	    						EziSocialManager.nativeFBMessageRequestComplete(callback_address, FB_NORMAL_MESSAGE_ERROR, error.toString());
        	    					}
        	    				});
        	    			}
        	    			else
        	    			{
        	    				// There was no error, so either the user published a story or cancelled it.
        	    				final String postId = values.getString("post_id");
        	    				if (null != postId) 
        	    				{
        	    					mGLSurfaceView.queueEvent(new Runnable()
            	    				{
            	    					public void run() 
            	    					{
            	    						EziSocialManager.nativeFBMessageRequestComplete(callback_address, FB_NORMAL_MESSAGE_PUBLISHED, "Message posted on facebook wall.");
            	    					}
            	    				});
        	    				}
        	    				else 
        	    				{
        	    					mGLSurfaceView.queueEvent(new Runnable()
            	    				{
            	    					public void run() 
            	    					{
            	    						EziSocialManager.nativeFBMessageRequestComplete(callback_address, FB_NORMAL_MESSAGE_CANCELLED, "User cancelled the message.");
            	    					}
            	    				});
        	    				}
        	    			}
        	    		}
        	    	}).build();
        	    
        	    // Show the dialog window to the user. 
        	    dialog.show();
			}
		});
    }
	
	/**
	 * Builds an "apprequests" dialog for a gift, invite or challenge. An invalid license, a null
	 * activity or a closed session each return without any native callback, so the caller's
	 * callback never fires in those cases.
	 */
	private static void sendRequestToFriends(final long callback_address, final String friends, final int requestType, final String message, final String requestData)
	{
		if(mEnableDebugLogs)
		{
			Log.v(TAG, "Sending Request to friends - START.");
		}
		
		if(!isValidPackageName())
			return;
			
		if(mActivity == null)
		{
			if(mEnableDebugLogs)
			{
				Log.v(TAG, "Main Activity Died. Returning back");
			}
			return;
		}
		
		if(isFacebookSessionActive(0) == false)
		{
			Log.e(TAG, "Facebook Session is not active. Ask user to login first.");
			return;
		}
		
		// Challenge codes are the default, used for REQUEST_CHALLENGE and for any unknown
		// requestType.
		int errorResponseCode = FB_CHALLENGE_SENDING_ERROR;
		int cancelResponseCode = FB_CHALLEGE_CANCELLED;
		int successResponseCode = FB_CHALLEGE_SENT;
		
		String title = "Challenge Friends";
		
		switch(requestType)
		{
			case REQUEST_GIFT:
				errorResponseCode = FB_GIFT_SENDING_ERROR;
				cancelResponseCode = FB_GIFT_SENDING_CANCELLED;
				successResponseCode = FB_GIFT_SENT;	 	
				title = "Send Gifts";
				break;
				
			case REQUEST_INVITE:
				errorResponseCode = FB_INVITE_SENDING_ERROR;
				cancelResponseCode = FB_INVITE_CANCELLED;
				successResponseCode = FB_INVITE_SENT;	
				title = "Invite Friends";
				break;
			
			default:
				break;
		}
		
	    Bundle params = new Bundle();
	    params.putString("message", message);
	    params.putString("title", title);
	    
	    // If you specify one or more "to" recipients, the user will be limited to sending to those recipients. 
	    // If you do not specify "to" users, the user will be able to select from a friend list.
	    params.putString("to", friends);
	    
	    // requestData is a flat comma list of key,value pairs: "level,5,bonus,gold" with
	    // requestType 0 becomes {"requestType":0,"level":"5","bonus":"gold"}. An odd count,
	    // including "" which splits into one element, adds no pairs, and a pair keyed
	    // "requestType" replaces the numeric type with a string.
	    String dataRequestStrings[] = requestData.split (",");
	    JSONObject dataObject = new JSONObject();
        try 
        {
        	dataObject.put("requestType", requestType);
        	if(dataRequestStrings.length%2 == 0)
        	{
        		for(int i=0; i<dataRequestStrings.length; i+=2)
        		{
        			dataObject.put(dataRequestStrings[i], dataRequestStrings[i+1]);
        		}
        	}
        		
		} 
        catch (JSONException e) 
		{
			if(mEnableDebugLogs)
			{
				Log.e(TAG, "Unable to parse data object while sending the request.");
				e.printStackTrace();
			}
		}
        
        // Let's create the data parameter here.
        params.putString("data", dataObject.toString());
	    
	    // The three codes picked by the switch go along so the dialog result is reported under the
	    // right request kind.
	    showRequestDialog("apprequests", params, callback_address, errorResponseCode, successResponseCode, cancelResponseCode);
	}
	

	/**
	 * Shows a request dialog on the UI thread. On success it reports the text "request;<request
	 * id>;toString;", split on ';' by the native side. A dialog error reports errorResponseCode
	 * with the error text; a dialog that returns no request id reports cancelResponseCode.
	 */
	private static void showRequestDialog(final String action,
												    final Bundle parameters,
												    final long callback_address, 
												    final int errorResponseCode,
												    final int successResponseCode,
												    final int cancelResponseCode) 
    {
		if(mEnableDebugLogs)
		{
			Log.v(TAG, "Sending request to friends");
		}
		
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
        	    Session session = Session.getActiveSession();

        	    // Here we setup a dialog object to be shown to the user.
        	    WebDialog dialog = (new WebDialog.Builder(mActivity, session, action, parameters))
        	    	.setOnCompleteListener(new WebDialog.OnCompleteListener() 
        	    	{	
        	    		@Override
        	    		public void onComplete(Bundle values, final FacebookException error)
        	    		{
        	    			if (null != error)
        	    			{
        	    				mGLSurfaceView.queueEvent(new Runnable()
        	    				{
        	    					public void run() 
        	    					{
        	    						EziSocialManager.nativeRequestSentCallback(callback_address, errorResponseCode, "" + error, "Some Error while sending.");
        	    					}
        	    				});
        	    			}
        	    			else
        	    			{
								// Making a result string. Parse this string when passing to C++ side.
								String resultString = "request;";
								final String requestIDString = "request";
								final String toString = "toString";
								
								// If the dialog returns no "request" value this string becomes
								// "request;null;toString;", but only the success branch below
								// sends it; the cancel branch sends "".
								resultString += values.getString(requestIDString) + ";" + toString + ";";
		
	    						final String result = resultString;
          	    				if (null != values.getString(requestIDString))
          	    				{
          	    					mGLSurfaceView.queueEvent(new Runnable()
              	    				{
              	    					public void run() 
              	    					{
              	    						EziSocialManager.nativeRequestSentCallback(callback_address, successResponseCode, result, "Request sent to friends.");
              	    					}
              	    				});
          	    				}
          	    				else 
          	    				{
          	    					mGLSurfaceView.queueEvent(new Runnable()
              	    				{
              	    					public void run() 
              	    					{
              	    						EziSocialManager.nativeRequestSentCallback(callback_address, cancelResponseCode, "", "User Cancelled sending request.");
              	    					}
              	    				});
          	    				}
        	    			}
        	    		}
        	    	}).build();
        	    
        	    // Show the dialog window to the user. 
        	    dialog.show();
			}
		});
    }
	
	
	/**
	 * Appends "key;value;" to resultString, using an empty value when the property is missing. For
	 * example, a missing "birthday" adds "birthday;;". A property that is not a String, such as
	 * the number in "timezone", is added as its text.
	 */
	static String addUserData(String resultString, GraphObject object, String searchParameter)
	{
		String value = "";
		
		if(object.getProperty(searchParameter) != null)
			value = "" + object.getProperty(searchParameter);
		
		resultString += searchParameter + ";";
		resultString += value + ";";
		
		return resultString;
	}
	
	
	/**
	 * Reports twelve "key;value;" pairs in a fixed order, from email to timezone, each filled by
	 * addUserData. A response error reports FB_USER_DETAIL_ERROR. A closed session reports
	 * "Session is not active". With getEmailIDAlso and no email permission, it asks for it with
	 * REAUTH_ACTIVITY_CODE and returns; onActivityResult then calls this method again.
	 */
	private static void getUserDetails(final long callback_address, boolean getEmailIDAlso)
	{
		// Every early return here, license or null activity, ends without calling the native
		// callback.
		if(!isValidPackageName())
			return;
		
		if(mActivity == null)
			return;
		
		Session activeSession = Session.getActiveSession();
		// The email permission branch runs only for an open session; with no session or a closed
		// one it is skipped and the UI runnable below reports "Session is not active".
		if (getEmailIDAlso && activeSession != null && activeSession.isOpened() && !activeSession.getPermissions().contains("email"))
		{
			final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, Arrays.asList("email"))
						.setRequestCode(REAUTH_ACTIVITY_CODE);
			activeSession.requestNewReadPermissions(newPermissionsRequest);
			// onActivityResult reads this callback when REAUTH_ACTIVITY_CODE comes back.
			mUserDetailCallback = callback_address;
			return;
		}
		
		try
		{
			mActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// Make an API call to get user data and define a 
					// new callback to handle the response.
					Session currentSession = Session.getActiveSession();
					if (currentSession != null && currentSession.isOpened())
					{
						if(mEnableDebugLogs)
							Log.v(TAG, "About to read user info.");
						
						com.facebook.Request requestUser = com.facebook.Request.newMeRequest( currentSession, new com.facebook.Request.GraphUserCallback()
						{
							@Override
							public void onCompleted(GraphUser user, com.facebook.Response response) 
							{
								if(response.getError() != null)
								{
									if(mEnableDebugLogs)
									{
										Log.i(TAG, "Response Error = " + response.getError());
									}
									mGLSurfaceView.queueEvent(new Runnable() 
									{
										public void run() 
										{
											nativeFBUserDetailsRequestComplete(callback_address, FB_USER_DETAIL_ERROR, "Unable to retrieve user detials", "");
										}
									});
									return;
								}
								// If the response is successful
								if (user != null)
								{
									// The order is fixed and each key is always present, even with
									// an empty value, so the native side can read the pairs by
									// position or by key.
									String data = "";
									data = addUserData(data, user, "email");
									data = addUserData(data, user, "first_name");
									data = addUserData(data, user, "middle_name");
									data = addUserData(data, user, "last_name");
									data = addUserData(data, user, "link");
									data = addUserData(data, user, "birthday");
									data = addUserData(data, user, "gender");
									data = addUserData(data, user, "id");
									data = addUserData(data, user, "username");
									data = addUserData(data, user, "locale");
									data = addUserData(data, user, "name");
									data = addUserData(data, user, "timezone");
						
									final String dataResult = data;
									mGLSurfaceView.queueEvent(new Runnable() 
									{
										public void run() 
										{
											EziSocialManager.nativeFBUserDetailsRequestComplete(callback_address, FB_USER_DETAIL_SUCCESS, "", dataResult);
										}
									});
								}
							}
						});
						
						Bundle params = new Bundle();
						// Asks Graph for exactly these fields; email comes back only when the
						// email permission is held, otherwise addUserData writes "email;;".
						params.putString("fields", "email, first_name, middle_name, username, last_name, link, birthday, locale, name, timezone, gender");
						requestUser.setParameters(params);
						requestUser.executeAsync();
						// Returning here keeps the "Session is not active" report below from also
						// firing after a request was sent.
						return;
						}
			      
						mGLSurfaceView.queueEvent(new Runnable() 
						{
							public void run() 
							{
								EziSocialManager.nativeFBUserDetailsRequestComplete(callback_address, FB_USER_DETAIL_ERROR, "Session is not active", "");
							}
						});
					}
				});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
	    }
	}
	
	/**
	 * Runs FriendsFetchTask on the UI thread. searchType 0 reports all friends, 1 the game friends
	 * from startIndex (limit 0 for all of them), 2 the non-game friends, as
	 * "name;..;id;..;installed;0|1;..." with FB_FRIEND_GET_SUCCESS. A Graph error or a closed session
	 * reports 51, no connection 0.
	 */
	private static void getFriends(final long callback_address, final int searchType, final int startIndex, final int limit) 
	{
		if(!isValidPackageName())
			return;
		
		// FriendsFetchTask takes limit before startIndex, the reverse of this method's parameter
		// order.
		mActivity.runOnUiThread(new FriendsFetchTask(searchType, limit, startIndex, callback_address));
	}
	
	/**
	 * Called by FriendsResponseCallback on the GL thread with the friends list or the error.
	 */
	static void successCallback(long callback_address, String result)
	{
		nativeFBFriendsRequestComplete(callback_address, FB_FRIEND_GET_SUCCESS, "", result);
	}
	
	/**
	 * Sends the error text in the errorString slot and an empty data string, with whatever code
	 * the friends task chose.
	 */
	static void failureCallback(long callback_address, int errorCode, String error)
	{
		nativeFBFriendsRequestComplete(callback_address, errorCode, error, "");
	}
	
	/**
	 * The first address receives "found nothing" and error reports from checkAnyIncomingRequest,
	 * the second receives each request it finds; a nonzero first address also turns on the check
	 * after login.
	 */
	private static void setIncomingRequestCallback(long incomingCallbackAddress, long requestReceiveCallbackAddress)
	{
		mIncomingCallback = incomingCallbackAddress;
		mRequestRecieveCallbackAddress = requestReceiveCallbackAddress;
	}
	
	/**
	 * Shows the "feed" dialog prefilled with these fields; the result is reported by
	 * showDialogWithoutNotificationBar.
	 */
	private static void postMessageOnWall(final long callback_address, final String heading, final String caption, final String message, final String description, final String badgeIconURL, final String deeplinkURL)
	{
		if(!isValidPackageName())
			return;
		
		Bundle params = new Bundle();
		params.putString("name", heading);
		params.putString("caption", caption);
		params.putString("message", message);
		params.putString("description", description);
		params.putString("picture", badgeIconURL);
		params.putString("link", deeplinkURL);
		
		showDialogWithoutNotificationBar("feed", params, callback_address);
	}
	
	/**
	 * Tries the name as an asset path; if the asset cannot be opened, istr stays null and
	 * BitmapFactory.decodeStream returns null, which lets postPhoto fall back to a file path.
	 */
	private static Bitmap getBitmapFromAsset(String strName)
	{
		AssetManager assetManager = mActivity.getAssets();
		InputStream istr = null;
		try 
		{
		    istr = assetManager.open(strName);
		} catch (IOException e) {
			
		}
		
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try 
		{
			if (istr != null)
				istr.close();
		} catch (IOException e) {
			
		}
		return bitmap;
	}
	
	/**
	 * Needs both publish_actions and publish_stream; if either is missing it requests both with
	 * REAUTH_POST_PHOTO_CODE, saves the path and message, and returns. onActivityResult calls this
	 * method again, which checks the permissions anew before posting.
	 */
	private static void postPhoto(final long callback_address, final String imageFilePath, final String message)
	{
		if(!isValidPackageName())
			return;
		
		Session activeSession = Session.getActiveSession();
		final String PERMISSION_ARRAY_PUBLISH[] =
			{
				"publish_actions",
				"publish_stream"
			};
		
		final List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
		if (!activeSession.getPermissions().containsAll(permissionList)) 
		{
			if(mEnableDebugLogs)
			{
				Log.v(TAG, "We don't have Publish permission. We need to request one now.");
			}
			final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissionList)
																		.setDefaultAudience(SessionDefaultAudience.FRIENDS)
																		.setRequestCode(REAUTH_POST_PHOTO_CODE);
			activeSession.requestNewPublishPermissions(newPermissionsRequest);
			mFBPostPhotoCallback = callback_address;
			
			mPostPhotoParams = null;
			mPostPhotoParams = new Bundle();
			mPostPhotoParams.putString("message", message);
			mPostPhotoParams.putString("imagePath", imageFilePath);
			
			if(mEnableDebugLogs)
			{
				Log.v(TAG, "Publish Permission Requested. Return Back. Will post photo if we get publish permission.");
			}
			return;
		}
		
		// Assets are tried first, then the same string as a filesystem path; a name found in
		// neither gives FB_INVALID_IMAGE_FILE, e.g. "shot.png not found.".
		Bitmap bitmap = getBitmapFromAsset(imageFilePath);
		
		if(null == bitmap)
            bitmap = BitmapFactory.decodeFile(imageFilePath);
		
    	if(bitmap == null)
    	{
    		mGLSurfaceView.queueEvent(new Runnable() 
			{
				public void run() 
				{
					EziSocialManager.nativePhotoPostCallback(callback_address, FB_INVALID_IMAGE_FILE, imageFilePath + " not found.");	
				}
			});
			return;
    	}
		
		try
		{
			// PostPhotoTask runs on the UI thread with the decoded bitmap; the catch below covers
			// only failures while scheduling it.
			mActivity.runOnUiThread(new PostPhotoTask(bitmap, message, callback_address));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			final String errorMessage = ex.toString();
			mGLSurfaceView.queueEvent(new Runnable() 
			{
				public void run() 
				{
					EziSocialManager.nativePhotoPostCallback(callback_address, FB_PHOTO_POST_ERROR, errorMessage);
				}
			});
		}
		
		if(mEnableDebugLogs)
		{
			Log.i(TAG, "Bitmap = " + bitmap);
		}
	}
	
	private static boolean isAcitvityLive()
	{
		if(mActivity == null)
			return false;
		return true;
	}
	
	/**
	 * Same permission gate as postScore, but with REAUTH_RESET_SCORE_CODE so onActivityResult
	 * replays the delete instead of a post. A null activity returns without a callback.
	 */
	private static void deleteScore(final long callback_address)
	{
		if(!isValidPackageName())
			return;
		
		if (isAcitvityLive()) 
		{
			Session activeSession = Session.getActiveSession();
			final String PERMISSION_ARRAY_PUBLISH[] =
				{
					"publish_actions",
					"publish_stream"
				};
			
			final List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
			if (!activeSession.getPermissions().containsAll(permissionList)) 
			{
				if(mEnableDebugLogs)
				{
					Log.v(TAG, "We don't have Publish permission. We need to request one now.");
				}
				final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissionList)
							.setDefaultAudience(SessionDefaultAudience.FRIENDS)
							.setRequestCode(REAUTH_RESET_SCORE_CODE);
					activeSession.requestNewPublishPermissions(newPermissionsRequest);
					// Shares mFBPostScoreCallback with postScore, so a pending delete and a
					// pending post replace each other's callback.
					mFBPostScoreCallback = callback_address;
					if(mEnableDebugLogs)
					{
						Log.v(TAG, "Publish Permission Requested. Return Back. Will delete user score if we get publish permission.");
					}
					return;
			}
			
			mActivity.runOnUiThread(new DeleteScoreTask(callback_address));
		}
	}
	
	/**
	 * Saves the score and callback before asking for publish permission, then submits through
	 * SubmitScoreTask on the UI thread once both permissions are held.
	 */
	private static void postScore(final long callback_address, final double score)
	{
		if(!isValidPackageName())
			return;
		
		if (isAcitvityLive()) 
		{
			Session activeSession = Session.getActiveSession();
			final String PERMISSION_ARRAY_PUBLISH[] =
				{
					"publish_actions",
					"publish_stream"
				};
			
			final List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
			if (!activeSession.getPermissions().containsAll(permissionList)) 
			{
				if(mEnableDebugLogs)
				{
					Log.v(TAG, "We don't have Publish permission. We need to request one now.");
				}
				final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissionList)
							.setDefaultAudience(SessionDefaultAudience.FRIENDS)
							.setRequestCode(REAUTH_PUBLISH_SCORE_CODE);
					activeSession.requestNewPublishPermissions(newPermissionsRequest);
					mFBPostScoreCallback = callback_address;
					mScore = score;
					if(mEnableDebugLogs)
					{
						Log.v(TAG, "Publish Permission Requested. Return Back. Will publish score if we get publish permission.");
					}
					return;
			}
			
			mActivity.runOnUiThread(new SubmitScoreTask(score, callback_address));
		}
	}
	
	/**
	 * Posts straight to me/feed with no dialog, so it needs both publish permissions first. The
	 * arguments are copied into mAutoPostParams for replay after the permission dialog; results
	 * are FB_AUTO_MESSAGE_PUBLISHED or FB_AUTO_MESSAGE_ERROR, and a session found closed on the UI
	 * thread reports nothing.
	 */
	private static void autoPostMessageOnWall(final long callback_address, final String heading, final String caption, final String message, final String description, final String badgeIconURL, final String deeplinkURL)
	{
		if(!isValidPackageName())
			return;
		
		if (isAcitvityLive()) 
		{
			Session activeSession = Session.getActiveSession();
			final String PERMISSION_ARRAY_PUBLISH[] =
				{
					"publish_actions",
					"publish_stream"
				};
			
			final List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
			if (!activeSession.getPermissions().containsAll(permissionList)) 
			{
				if(mEnableDebugLogs)
				{
					Log.v(TAG, "We don't have Publish permission. We need to request one now.");
				}
				final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissionList)
							.setDefaultAudience(SessionDefaultAudience.FRIENDS)
							.setRequestCode(REAUTH_PUBLISH_MESSAGE_CODE);
					activeSession.requestNewPublishPermissions(newPermissionsRequest);
					mFBAutoPostCallback = callback_address;
					
					mAutoPostParams = null;
					mAutoPostParams = new Bundle();
					mAutoPostParams.putString("name", heading);
					mAutoPostParams.putString("caption", caption);
					mAutoPostParams.putString("message", message);
					mAutoPostParams.putString("description", description);
					mAutoPostParams.putString("picture", badgeIconURL);
					mAutoPostParams.putString("link", deeplinkURL);
					
					if(mEnableDebugLogs)
					{
						Log.v(TAG, "Publish Permission Requested. Return Back. Will auto publish message if we get publish permission.");
					}
					return;
			}
			
			mActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// Make an API call and define a 
					// new callback to handle the response.
					Session currentSession = Session.getActiveSession();
					if (currentSession != null && currentSession.isOpened()) 
					{
						Bundle params = new Bundle();
						params.putString("name", heading);
						params.putString("caption", caption);
						params.putString("message", message);
						params.putString("description", description);
						params.putString("picture", badgeIconURL);
						params.putString("link", deeplinkURL);
						
						com.facebook.Request request = new com.facebook.Request(currentSession, "me/feed", params, HttpMethod.POST, new com.facebook.Request.Callback()
						{
							@Override
							public void onCompleted(com.facebook.Response response) 
							{
								if(response == null)
								{
									mGLSurfaceView.queueEvent(new Runnable() 
									{
										public void run() 
										{
											EziSocialManager.nativeFBMessageRequestComplete(callback_address, FB_AUTO_MESSAGE_ERROR, "Not posted on wall");
										}
									});
								}
								else
								{
									if(response.getError() != null)
									{
										mGLSurfaceView.queueEvent(new Runnable() 
										{
											public void run() 
											{
												EziSocialManager.nativeFBMessageRequestComplete(callback_address, FB_AUTO_MESSAGE_ERROR, "Not posted on wall");
											}
										});
									}
									else
									{
										mGLSurfaceView.queueEvent(new Runnable() 
										{
											public void run() 
											{
												EziSocialManager.nativeFBMessageRequestComplete(callback_address, FB_AUTO_MESSAGE_PUBLISHED, "Posted on wall");
											}
										});
									}
								}
							}
						});
						
			            request.executeAsync();
					}
				}
			});
		}
	}
	
	/**
	 * Reads me/likes and reports FB_PAGELIKE_POSITIVE when any liked page's id equals pageID
	 * ignoring case, FB_PAGELIKE_NEGATIVE otherwise. Only the likes in this one response are
	 * compared; no further pages are fetched. A null response or a Graph error gives
	 * FB_PAGELIKE_ERROR, and a closed session reports nothing.
	 */
	private static void checkIfUserLikeFacebookPage(final long callback_address, final String pageID)
	{
		if(!isValidPackageName())
			return;
			
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Make an API call to get the user's likes and define a 
				// new callback to handle the response.
				Session currentSession = Session.getActiveSession();
				if (currentSession != null && currentSession.isOpened()) 
				{
					Bundle params = new Bundle();
					com.facebook.Request request = new com.facebook.Request(currentSession, "me/likes", params, HttpMethod.GET, new com.facebook.Request.Callback()
					{
						@Override
						public void onCompleted(com.facebook.Response response) 
						{
							if(response == null)
							{
								mGLSurfaceView.queueEvent(new Runnable() 
								{
									public void run() 
									{
										EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, FB_PAGELIKE_ERROR, "User Did Not Like The Page");
									}
								});
								return;
							}
								
							if(response.getError() != null)
							{
								mGLSurfaceView.queueEvent(new Runnable() 
								{
									public void run() 
									{
										EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, FB_PAGELIKE_ERROR, "User Did Not Like The Page");
									}
								});
								return;
							}
								
							if(response.getGraphObject() != null)
							{
								if(response.getGraphObject().getProperty("data") != null)
								{
									JSONArray dataArray = (JSONArray) response.getGraphObject().getProperty("data");
									for(int objectCount=0; objectCount<dataArray.length(); objectCount++)
									{
										// A malformed entry only skips itself; the scan continues
										// with the next one.
										try
										{
											JSONObject jsonObject = dataArray.getJSONObject(objectCount);
											if(jsonObject != null)
											{
												String likedPageID = jsonObject.getString("id");
												if(likedPageID.equalsIgnoreCase(pageID))
												{
													mGLSurfaceView.queueEvent(new Runnable() 
													{
														public void run() 
														{
															EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, FB_PAGELIKE_POSITIVE, "");
														}
													});
													return;
												}
											}
										}
										catch (Exception e) 
										{
											e.printStackTrace();
										}
									}
				  					
									mGLSurfaceView.queueEvent(new Runnable() 
									{
										public void run() 
										{
											EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, FB_PAGELIKE_NEGATIVE, "User Did Not Like The Page");
										}
									});
									return;
								}
								// Handles a response holding one page object with its own "id"
								// instead of a "data" array.
								if(response.getGraphObject().getProperty("id") != null)
								{
									// Only one graph object is returned - i.e. - that was the only page user has liked.
									String likedPageID = (String)response.getGraphObject().getProperty("id");
	
									if(likedPageID.equalsIgnoreCase(pageID))
									{
										mGLSurfaceView.queueEvent(new Runnable() 
										{
											public void run() 
											{
												EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, FB_PAGELIKE_POSITIVE, "");
											}
										});
										return;
									}
									
									mGLSurfaceView.queueEvent(new Runnable() 
									{
										public void run() 
										{
											EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, FB_PAGELIKE_NEGATIVE, "User Did Not Like The Page");
										}
									});
									return;
								}
								// Neither "data" nor "id" was present.
								mGLSurfaceView.queueEvent(new Runnable() 
								{
									public void run() 
									{
										EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, FB_PAGELIKE_NEGATIVE, "Page might not exists.");
									}
								});
							}
							else
							{
								mGLSurfaceView.queueEvent(new Runnable() 
								{
									public void run() 
									{
										EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, FB_PAGELIKE_NEGATIVE, "Page might not exists.");
									}
								});
							}
						}
					});
					
					request.executeAsync();
				}
			}
		});
	}
	
	/**
	 * Opens the page in the Facebook app when it is installed, otherwise in a browser. With
	 * checkPageLike it stores the page and callback so applicationResumed can run
	 * checkIfUserLikeFacebookPage once the user comes back to the game.
	 */
	private static void openFacebookPage(final long callback_address, final String pageID, final boolean checkPageLike)
	{
		if(!isValidPackageName())
			return;
			
		mCheckFacebookLikeStatusOnApplicationResumed = checkPageLike;
		if(mCheckFacebookLikeStatusOnApplicationResumed)
		{
			mPageIDToCheck = pageID;
			mFBPageLikeCallback = callback_address;
		}
		mActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
			    Intent facebookPageIntent;
				try
				{
				    // getPackageInfo throws when the Facebook app is absent, which selects the web
				    // URL in the catch.
				    mActivity.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
				    facebookPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + pageID));
				}
				catch (Exception e)
				{
					facebookPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageID));
				}
				facebookPageIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// Starting an activity from the application context rather than an Activity
				// requires FLAG_ACTIVITY_NEW_TASK.
				facebookPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    mActivity.getApplicationContext().startActivity(facebookPageIntent);
			}
		});
	}

    /**
     * Has to be forwarded from the host activity's onActivityResult. It first hands the result to
     * the active session so login and permission flows complete, then dispatches on the REAUTH_*
     * codes: RESULT_OK replays the stored call, anything else reports a permission error to the
     * stored callback. Requests without one of these codes, such as those sent by
     * loginWithFacebook, only reach the session.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	if(mActivity != null)
    		Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
    	
		if(requestCode == REAUTH_PUBLISH_SCORE_CODE)
		{
			if(mEnableDebugLogs)
			{
				Log.i(TAG, "This is authorization of post score publish permission. Lets post the score now.");
			}
			
			if(resultCode == Activity.RESULT_OK)
			{
				// The replay checks permissions again, so if they are still incomplete it asks
				// once more rather than posting.
				postScore(mFBPostScoreCallback, mScore);
			}
			else
			{
				if(mEnableDebugLogs)
				{
					Log.i(TAG, "User denied using publish actions to post score.");
				}
				mGLSurfaceView.queueEvent(new Runnable() 
				{
					public void run() 
					{
						// A denied score post is reported through the message callback with
						// ERROR_PUBLISH_PERMISSION_ERROR, not through a score-specific code.
						EziSocialManager.nativeFBMessageRequestComplete(mFBPostScoreCallback, ERROR_PUBLISH_PERMISSION_ERROR, "User didn't give publish permission to post score");
					}
				});
			}
		}
		else if(requestCode == REAUTH_RESET_SCORE_CODE)
		{
			if(mEnableDebugLogs)
			{
				Log.i(TAG, "This is authorization of delete score publish permission. Lets delete the score now.");
			}
			
			if(resultCode == Activity.RESULT_OK)
			{
				deleteScore(mFBPostScoreCallback);
			}
			else
			{
				if(mEnableDebugLogs)
				{
					Log.i(TAG, "User denied using publish actions to delete his score.");
				}
				mGLSurfaceView.queueEvent(new Runnable() 
				{
					public void run() 
					{
						EziSocialManager.nativeFBMessageRequestComplete(mFBPostScoreCallback, ERROR_PUBLISH_PERMISSION_ERROR, "User didn't give publish permission to delete score");
					}
				});
			}
		}
		else if(requestCode == REAUTH_POST_PHOTO_CODE)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				postPhoto(mFBPostPhotoCallback, mPostPhotoParams.getString("imagePath"), mPostPhotoParams.getString("message"));
			}
			else
			{
				if(mEnableDebugLogs)
				{
					Log.i(TAG, "User denied using publish actions for posting image.");
				}
				mGLSurfaceView.queueEvent(new Runnable() 
				{
					public void run() 
					{
						EziSocialManager.nativePhotoPostCallback(mFBPostPhotoCallback, ERROR_PUBLISH_PERMISSION_ERROR, "User didn't give publish permission to post photo");
					}
				});
			}
		}
		else if(requestCode == REAUTH_PUBLISH_MESSAGE_CODE)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				autoPostMessageOnWall(mFBAutoPostCallback, mAutoPostParams.getString("name"), mAutoPostParams.getString("caption"), mAutoPostParams.getString("message"), mAutoPostParams.getString("description"), mAutoPostParams.getString("picture"), mAutoPostParams.getString("link"));
			}
			else
			{
				if(mEnableDebugLogs)
				{
					Log.i(TAG, "User denied using publish actions for auto publish message.");
				}
				mGLSurfaceView.queueEvent(new Runnable() 
				{
					public void run() 
					{
						EziSocialManager.nativeFBMessageRequestComplete(mFBAutoPostCallback, ERROR_PUBLISH_PERMISSION_ERROR, "User didn't give publish permission to auto post message");
					}
				});
			}
		}
		else if(requestCode == REAUTH_ACTIVITY_CODE)
		{
			if(mEnableDebugLogs)
			{
				Log.i(TAG, "This is authorization of email results. Let's fetch the email ID");
				Log.i(TAG, "Result Code = " + resultCode);
				Log.i(TAG, "Data = " + data);
			}
			
			if(resultCode == Activity.RESULT_OK)
			{
				if(mEnableDebugLogs)
				{
					Log.i(TAG, "User allowed to use the email ID.");
				}
				// Replays with getEmailIDAlso true; the email permission is now held, so the call
				// goes straight to the user request.
				getUserDetails(mUserDetailCallback, true);
			}
			else
			{
				if(mEnableDebugLogs)
				{
					Log.i(TAG, "User denied using email ID.");
				}
				mGLSurfaceView.queueEvent(new Runnable() 
				{
					public void run() 
					{
						// ERROR_READ_PERMISSION_ERROR with an "error;...;" string in the
						// errorString slot and empty data.
						EziSocialManager.nativeFBUserDetailsRequestComplete(mUserDetailCallback, ERROR_READ_PERMISSION_ERROR, "error;User did not give reading permission: email;", "");
					}
				});
			}
		}
    }
    
    /**
     * Meant to run from the host activity's onResume. It first runs any pending page-like check
     * armed by openFacebookPage, then, if enabled, checks incoming requests when the session is
     * open. isFacebookSessionActive applies the license check, so it can show the license alert
     * here too.
     */
    public static void applicationResumed()
    {
    	if(mCheckFacebookLikeStatusOnApplicationResumed)
    	{
	    	mCheckFacebookLikeStatusOnApplicationResumed = false;
	    	if(mPageIDToCheck != null)
	    	{
		    	checkIfUserLikeFacebookPage(mFBPageLikeCallback, mPageIDToCheck);
	    	}
    	}
		
		if(mCheckIncomingRequestsWhenApplicationBecomeActive)
		{
			if(isFacebookSessionActive(0))
			{
				mWasAbleToCheckWhenApplicationBecomeActive = true;
				checkAnyIncomingRequest();
			}
			else
			{
				mWasAbleToCheckWhenApplicationBecomeActive = false;
			}
		}
    }
	
	// API.
	private static void anyIncomingRequest(long test)
	{
		checkAnyIncomingRequest();
	}
	
	/**
	 * Reads me/apprequests on the UI thread and reports at most one request per call: the first
	 * entry that parses goes to mRequestRecieveCallbackAddress through
	 * nativeFacebookRequestReceived, and an empty or unparseable list sends
	 * FB_NO_NEW_INCOMING_REQUEST to mIncomingCallback. It does not delete the request;
	 * deleteRequest takes its ID for that. A response without a graph object or a "data" array
	 * reports nothing.
	 */
	static void checkAnyIncomingRequest()
	{
		Session session = Session.getActiveSession();
		
		// Without an open session it returns without any native callback.
		if (session == null || session.isOpened() != true)
		{
			Log.v(TAG, "Session is not active. No need to check incoming request.");
			return;
		}
			
		if(mEnableDebugLogs)
		{
			Log.v(TAG, "Checking Incoming Request.");
		}
		
		final Session currentSession = session;
		
		// Make an API call to get the incoming request ID (if there's any).
		try
		{
			mActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					com.facebook.Request request = com.facebook.Request.newGraphPathRequest(currentSession, "me/apprequests", new com.facebook.Request.Callback() 
					{
						public void onCompleted(final com.facebook.Response response) 
						{
							if(response == null)
							{
								mGLSurfaceView.queueEvent(new Runnable() 
								{
									public void run() 
									{
										nativeIncomingRequestCallback(mIncomingCallback, FB_INCOMING_REQUEST_ERROR, "Error while searching for incoming request", "");
									}
								});
								return;
							}
								
							if(response.getError() != null)
							{
								mGLSurfaceView.queueEvent(new Runnable() 
								{
									public void run() 
									{
										nativeIncomingRequestCallback(mIncomingCallback, FB_INCOMING_REQUEST_ERROR, "Error: " + response.getError(), "");
									}
								});
								
								return;
							}
							
							// Start searching the request ID.
							boolean newRequestFound = false;
				
							if(response.getGraphObject() != null)
							{
								if(response.getGraphObject().getProperty("data") != null)
								{
									JSONArray dataArray = (JSONArray) response.getGraphObject().getProperty("data");
									for(int objectCount=0; objectCount<dataArray.length(); objectCount++)
									{
										try
										{
											JSONObject jsonObject = dataArray.getJSONObject(objectCount);
											
											// Graph gives "data" as JSON text. Entries whose
											// "data" is not JSON with "requestType" throw here
											// and are skipped. The requests built by
											// sendRequestToFriends always carry that key.
											JSONObject requestData = new JSONObject(jsonObject.getString("data"));
											String dataStringPassToGameEngine = "";
											final String requestType = requestData.getString("requestType");
											
											if(jsonObject != null)
											{
												// Handle new request found
												final String from = jsonObject.getJSONObject("from").getString("name");
												final String fromID = jsonObject.getJSONObject("from").getString("id");
												final String requestID = jsonObject.getString("id");
												final String title = jsonObject.getString("title");
												final String message = jsonObject.getString("message");
												// Making a result string. 
												dataStringPassToGameEngine += "fromID;" + fromID + ";";
												dataStringPassToGameEngine += "from;" + from + ";";
												dataStringPassToGameEngine += "requestID;" + requestID + ";";
												// Example result:
												// "fromID;42;from;Player;requestID;99;data;{"requestType":0};type;0;".
												dataStringPassToGameEngine += "data;" + requestData.toString() + ";";
												dataStringPassToGameEngine += "type;" + requestType + ";";
												
												final String data = dataStringPassToGameEngine;
												
												mGLSurfaceView.queueEvent(new Runnable() 
												{
													public void run() 
													{
														// The code passed is
														// FB_REQUEST_RECEIVE_ALREADY_FETCHED_ERROR (42) even
														// though a request was found, the same code
														// processRequestID uses on success.
														EziSocialManager.nativeFacebookRequestReceived(mRequestRecieveCallbackAddress, FB_REQUEST_RECEIVE_ALREADY_FETCHED_ERROR, data, fromID, requestID, from, requestType, message, title);
													}
												});
												newRequestFound = true;
												
												// Stops at the first request, so the others wait for
												// a later check.
												break;
											}
										}
										catch (Exception e) 
										{
											e.printStackTrace();
										}
									}
									
									if(newRequestFound == false)
									{
										mGLSurfaceView.queueEvent(new Runnable() 
										{
											public void run() 
											{
												nativeIncomingRequestCallback(mIncomingCallback, FB_NO_NEW_INCOMING_REQUEST, "No New Incoming Notification", "");
											}
										});
									}
									
									return;
								}
							}
						}
					});
					
					request.executeAsync();
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			mGLSurfaceView.queueEvent(new Runnable() 
			{
				public void run() 
				{
				}
			});
		}
	}
	
	/**
	 * Fetches one app request by its ID and reports its sender, message, title, type and raw data
	 * JSON. Failures use FB_REQUEST_RECEIVE_SESSION_ERROR with the text in the last argument, the
	 * title slot. A session that is neither closed nor open passes the first test but fails the
	 * one on the UI thread, so nothing is reported.
	 */
	private static void processRequestID(final long callback_address, String requestID)
	{
		if(mEnableDebugLogs)
		{
			Log.i(TAG, "Processing Request ID = " + requestID);
		}
		
		Session session = Session.getActiveSession();
		
		if (session == null || session.isClosed() == true)
		{
			mGLSurfaceView.queueEvent(new Runnable() 
			{
				public void run() 
				{
					EziSocialManager.nativeFacebookRequestReceived(callback_address, FB_REQUEST_RECEIVE_SESSION_ERROR, "", "", "", "", "", "", "Error - Session is not active");
					Log.e(TAG, "Cannot process incoming request. Session is not active");
				}
			});
			return;
		}
		
		final Session currentSession = session;
		final String requestIDToCheck = requestID;
		
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Make an API call to get the request data and define a 
				// new callback to handle the response.
				if (currentSession != null && currentSession.isOpened()) 
				{
					Bundle params = new Bundle();
					com.facebook.Request request = new com.facebook.Request(currentSession, requestIDToCheck, params, HttpMethod.GET, new com.facebook.Request.Callback()
					{
						@Override
						public void onCompleted(com.facebook.Response response) 
						{
							if(response == null)
							{
								mGLSurfaceView.queueEvent(new Runnable() 
								{
									public void run() 
									{
										EziSocialManager.nativeFacebookRequestReceived(callback_address, FB_REQUEST_RECEIVE_SESSION_ERROR, "", "", "", "", "", "", "No Response from facebook server.");
									}
								});
							}
							else
							{
								if(response.getError() != null)
								{
									mGLSurfaceView.queueEvent(new Runnable() 
									{
										public void run() 
										{
											EziSocialManager.nativeFacebookRequestReceived(callback_address, FB_REQUEST_RECEIVE_SESSION_ERROR, "", "", "", "", "", "", "No Response from facebook server.");
										}
									});
								}
								else
								{
									GraphObject object = response.getGraphObject();
										
									if(object != null)
									{
										try
										{
											JSONObject fromObject = (JSONObject) object.getProperty("from");
											// A missing "data" or "from" throws into the catch
											// below, which reports the exception text as the
											// error.
											JSONObject jsonDataObject = new JSONObject(object.getInnerJSONObject().getString("data"));
											
											final String requestID = (String) object.getProperty("id");
											final String fromID = fromObject.getString("id");
											final String from = fromObject.getString("name");
											final String message = (String) object.getProperty("message");
											final String title = (String) object.getProperty("title");
											
											final String dataStringPassToGameEngine = jsonDataObject.toString();
											// optString yields "" when the data JSON has no
											// "requestType", rather than throwing.
											final String requestType = jsonDataObject.optString("requestType");
											
											mGLSurfaceView.queueEvent(new Runnable() 
											{
												public void run() 
												{
													EziSocialManager.nativeFacebookRequestReceived(callback_address, FB_REQUEST_RECEIVE_ALREADY_FETCHED_ERROR, dataStringPassToGameEngine, fromID, requestID, from, requestType, message, title);
												}
											});
										}
										catch(Exception ex)
										{
											ex.printStackTrace();
											final String error = ex.toString();
											mGLSurfaceView.queueEvent(new Runnable() 
											{
												public void run() 
												{
													EziSocialManager.nativeFacebookRequestReceived(callback_address, FB_REQUEST_RECEIVE_SESSION_ERROR, "", "", "", "", "", "", error);
												}
											});
										}
									}
								}
							}
						}
					});
					
					request.executeAsync();
				}
			}
		});
		
	}
	
	/**
	 * Sends a Graph DELETE for the request ID and only logs the response; no native callback is
	 * made. With no session nothing is sent.
	 */
	static void deleteRequest(final String requestID)
	{
		if(mEnableDebugLogs)
		{
			Log.v(TAG, "Trying to delete request ID = " + requestID);
		}
		
		Session session = Session.getActiveSession();
		
		if (session != null)
		{
			final Session currentSession = session;
			mActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// Make an API call to delete the request and define a 
					// new callback to handle the response.
					
					Bundle params = new Bundle();
					
					com.facebook.Request request = new com.facebook.Request(currentSession, requestID, params, HttpMethod.DELETE, new com.facebook.Request.Callback()
					{
						@Override
						public void onCompleted(com.facebook.Response response)
						{
							if(mEnableDebugLogs)
							{
								Log.v(TAG, "Got Delete response from facebook. Success = " + response.getError());
							}
						}
					});
					
		            request.executeAsync();
				}
			});
		}
	}
	
	/**
	 * Reads the app's score list from "/<mApplicationID>/scores" and reports it as
	 * "[(Name;..;UserID;..;Score;..;),(...)]": two entries give
	 * "[(Name;A;UserID;1;Score;50;),(Name;B;UserID;2;Score;30;)]" and an empty list "[]". Any
	 * exception, including a null graph object or a missing "data", gives FB_HIGH_SCORE_GET_ERROR;
	 * a closed session reports nothing.
	 */
	private static void getHighScores(final long callback_address)
	{
		if(!isValidPackageName())
			return;
		
		try 
		{
			mActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// Make an API call to get the score list and define a 
					// new callback to handle the response.
					Session currentSession = Session.getActiveSession();
					if (currentSession != null && currentSession.isOpened()) 
					{
						com.facebook.Request request = com.facebook.Request.newGraphPathRequest(currentSession, "/" + mApplicationID + "/scores", new com.facebook.Request.Callback() 
						{
							public void onCompleted(com.facebook.Response response) 
							{
				    			try
								{
									GraphObject object = response.getGraphObject();
									final JSONArray dataArray = (JSONArray) object.getProperty("data");
									if(mEnableDebugLogs)
									{
										Log.i(TAG, "" + response);
									}
		
									String scoreListString = "[";
									
									
									for(int objectCount=0; objectCount<dataArray.length(); objectCount++)
									{
										JSONObject jsonObject = dataArray.getJSONObject(objectCount);
										if(jsonObject != null)
										{
											scoreListString += "(";
						
											String name = "";
											String userID = "";
											String score = "";
											
											// org.json's getJSONObject throws rather than
											// returning null, so an entry without a "user" object
											// ends the loop and turns the whole list into
											// FB_HIGH_SCORE_GET_ERROR.
											if(jsonObject.getJSONObject("user") != null)
											{
												JSONObject userDataObject = jsonObject.getJSONObject("user");
												if(userDataObject != null)
												{
													name = userDataObject.getString("name");
													userID = userDataObject.getString("id");
												}
											}
											else if(jsonObject.getJSONObject("name") != null)
											{
												name = jsonObject.getString("name");
												userID = null;
											}
						
											if(jsonObject.getString("score") != null)
												score = jsonObject.getString("score");
						
											scoreListString += "Name;" + name + ";";
											scoreListString += "UserID;" + userID + ";";
											scoreListString += "Score;" + score + ";";
											scoreListString += ")";
						
											// Writes a comma after every entry except the last,
											// keyed on the array length.
											if(objectCount != dataArray.length()-1)
											{
												scoreListString += ",";
											}
										}
									}
									
									scoreListString += "]";
									
									final String result = scoreListString;
									mGLSurfaceView.queueEvent(new Runnable() 
									{
										public void run() 
										{
											EziSocialManager.nativeFBHighScoreRequestComplete(callback_address, FB_HIGH_SCORE_SUCCESS, "", result);
										}
									});
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
				    				mGLSurfaceView.queueEvent(new Runnable() 
				    				{
				    					public void run()
				    					{
				    						EziSocialManager.nativeFBHighScoreRequestComplete(callback_address, FB_HIGH_SCORE_GET_ERROR, "Got Error while fetching score list", "");
				    					}
				    				});
				    				return;
				    			}
							}
				    			
						});
						
						request.executeAsync();
					}
				}
			});
		} 
		catch (Exception e)
		{
			mGLSurfaceView.queueEvent(new Runnable() 
			{
				public void run() 
				{
					EziSocialManager.nativeFBHighScoreRequestComplete(callback_address, FB_HIGH_SCORE_GET_ERROR, "Got Error while fetching score list", "");
				}
			});
		}
	}
	
	/**
	 * Opens a send intent with HTML text; recipents is ';'-separated, so "x;y" gives two
	 * recipients. The body is converted by Html.fromHtml into styled text before it is attached.
	 */
	private static void sendEmail(final long callback_address, final String subject, final String messageBody, final String recipents)
	{
		mActivity.runOnUiThread(new Runnable() 
		{

			@Override
			public void run() {
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				email.setType("text/html");
				email.putExtra(Intent.EXTRA_EMAIL  , recipents.split(";"));
				email.putExtra(Intent.EXTRA_SUBJECT, subject);
				email.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(messageBody));
				
				mActivity.getApplicationContext().startActivity(email);
			}
		});
	}
	
	/**
	 * True only when the license check passes and the active session is open; the callback address
	 * is ignored. A failed license check also shows the license alert.
	 */
	private static boolean isFacebookSessionActive(long callback_address)
	{
		if(!isValidPackageName())
		{
			if(mEnableDebugLogs)
			{
				Log.e(TAG, "Login status check feature is locked. Use default identifier or licence to use this feature.");
			}
			return false;
		}
		
		Session session = Session.getActiveSession();
		if(session != null)
		{
			if(session.isOpened())
			{
				if(mEnableDebugLogs)
				{
					Log.i(TAG, "Session is open");
				}
				return true;
			}
			
			if(mEnableDebugLogs)
			{
				Log.i(TAG, "Session is closed");
			}
			return false;
		}
		
		if(mEnableDebugLogs)
		{
			Log.i(TAG, "Session is NULL");
		}
		return false;
	}
	
	private static void setRequestReceiveCallbackAddress(long callback_address)
	{
		mRequestRecieveCallbackAddress = callback_address;
	}
	
	private static boolean androidNetworkStatus(long callback_address, String hostURL)
	{
		boolean connectionFound = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						connectionFound = true;
						break;
					}
				}
			}
		}
		
		// Optionally confirm that the given host can be reached.
		if (hostURL != null && !hostURL.equalsIgnoreCase("") && connectionFound)
		{
			try
			{
				URL urlObject = new URL("http://" + hostURL);
				HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
				conn.setReadTimeout(30000);
				conn.setConnectTimeout(3500);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				conn.disconnect();
				connectionFound = true;
			}
			catch (IOException e)
			{
				connectionFound = false;
			}
		}
		
		return connectionFound;
	}
	
	/**
	 * Values written as "requestType" into request data and used by sendRequestToFriends to pick
	 * title and result codes.
	 */
	private static final int REQUEST_GIFT = 0;
	private static final int REQUEST_CHALLENGE = 1;
	private static final int REQUEST_INVITE = 2;
	
	/**
	 * Callback waiting for the email permission dialog; onActivityResult passes it back into
	 * getUserDetails.
	 */
	static long mUserDetailCallback = 0;
	static long mIncomingCallback = 0;
	
	/**
	 * Implemented outside Java; each is handed back the callback address its caller received,
	 * together with one of the integer codes above.
	 */
	static native void nativeFBSessionRequestComplete(long callbackAddress, int code, String accessToken, String userID);
	static native void nativeFBMessageRequestComplete(long callbackAddress, int code, String value);
	static native void nativeFBPageLikeRequestComplete(long callbackAddress, int code, String value);
	static native void nativeFBFriendsRequestComplete(long callbackAddress, int code, String errorString, String jsonData);
	static native void nativeFBUserDetailsRequestComplete(long callbackAddress, int code, String errorString, String jsonData);
	static native void nativeFBHighScoreRequestComplete(long callbackAddress, int code, String errorString, String jsonData);
	private static native void nativeSendMailRequestComplete(long callbackAddress, int code);
	static native void nativeRequestSentCallback(long callbackAddress, int code, String reqestID, String message);
	static native void nativeFacebookRequestReceived(long callbackAddress, int code, String dataInJSONFormat, String senderUserID, String requestID, String senderUserName, String requestType, String requestMessage, String requestTitle);
	static native void nativePhotoPostCallback(long callbackAddress, int code, String photoID);
	static native void nativeIncomingRequestCallback(long callbackAddress, int code, String from, String title);
	
	// Activity Request Identifiers
    public static int REAUTH_ACTIVITY_CODE = 1001;
    public static int REAUTH_PUBLISH_SCORE_CODE = 1002;
    public static int REAUTH_PUBLISH_MESSAGE_CODE = 1003;
    public static int REAUTH_RESET_SCORE_CODE = 1004;
    public static int REAUTH_POST_PHOTO_CODE = 1005;
    
    /**
     * Receives each request found by checkAnyIncomingRequest; set by setIncomingRequestCallback or
     * setRequestReceiveCallbackAddress.
     */
    private static long mRequestRecieveCallbackAddress = 0;
	private static boolean gameLaunchedFromDeepLinking = false;
	
	/**
	 * Sends plain text built from the message, a space and the image URL through ACTION_SEND and
	 * lets the system pick the app; an empty imageURL leaves a trailing space. No native callback
	 * is made.
	 */
	private static void tweet(final String message, final String imageURL)
	{
		Log.e(TAG, "I am inside EziSocial Tweet message... with in JAVA");
				
		mActivity.runOnUiThread(new Runnable()
		{
		
			public void run()
			{
				Log.e(TAG, "I am inside run from EziSocial Tweet message... with in JAVA");
				
				Intent tweet = new Intent(android.content.Intent.ACTION_SEND);
				tweet.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				tweet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tweet.setType("text/plain");
				tweet.putExtra(Intent.EXTRA_TEXT, message + " " + imageURL);
				
				mActivity.getApplicationContext().startActivity(tweet);
			} 
			
	            
		});
	            
			
	}

}
