/*
 * Fetches the user's friend list from the Facebook Graph API for a caller identified by
 * callbackAddress. run first checks for an open session, then builds a "me/friends" request asking
 * for name and installed fields, and hands it to FriendsResponseCallback, which filters and
 * reports the result. Every outcome reaches EziSocialManager through mGLSurfaceView.queueEvent, so
 * callbacks run on the GL thread.
 */
package com.dormeza.social;

import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Session;

class FriendsFetchTask  implements Runnable {

	private final int 	searchType;
	private final int 	limit;
	private final int 	startIndex;
	private final long	callbackAddress;

	FriendsFetchTask (int searchType, int limit, int startIndex, long callbackAddress) {
		this.searchType		= searchType;
		this.limit			= limit;		
		this.startIndex		= startIndex;
		this.callbackAddress= callbackAddress;
	}

	public void run() {
		if ( EziSocialManager.mEnableDebugLogs ) {
			System.out.println("-------------------- getFriends  -----------------");
		}

		Session session = Session.getActiveSession();

		// With no open session this reports 51 and returns.
		if ( (session == null) || (!session.isOpened()) )	{
			Log.e("EziSocialManager","Session is not active. Make sure session is active before calling this method.");
			// The failure is queued instead of called directly so it reaches EziSocialManager on
			// the GL thread, the same as the response callbacks.
			EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
				public void run() { EziSocialManager.failureCallback( callbackAddress,51,"Session is not active." ); }
			});
			return;
		}

		String graphPath = "me/friends";

		Bundle params = new Bundle();
		params.putString("fields", "name,installed");

		// game friends (type 1) are paged locally, so the server returns all of them
		if ( searchType != 1 ) {
			params.putString("limit",""+limit);
			params.putString("offset",""+startIndex);	
		}

		Request friendRequest = Request.newGraphPathRequest(
				session, 
				graphPath, 
				new FriendsResponseCallback( this, startIndex, limit, searchType, callbackAddress ) );

		friendRequest.setParameters(params);
		// Returns at once; the result arrives later in FriendsResponseCallback.onCompleted,
		// carrying the same paging values.
		Request.executeBatchAsync(friendRequest);
	}

}
