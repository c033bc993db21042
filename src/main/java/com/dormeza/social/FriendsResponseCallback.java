/*
 * Turns a Graph friends response into one semicolon-delimited string. Request errors go to
 * EziSocialManager.failureCallback. Otherwise each entry is kept or dropped by searchType, and the
 * kept ones go to successCallback. Both outcomes are queued on mGLSurfaceView. Both use the
 * callbackAddress given by FriendsFetchTask.
 */
package com.dormeza.social;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendsResponseCallback implements Request.Callback {

	final FriendsFetchTask			fetchTask;
	
	private final int				startIndex;
	private final int				limit;
	private final int				searchType;
	private final long				callbackAddress;

	FriendsResponseCallback (FriendsFetchTask fetchTask, int startIndex, int limit, int searchType, long callbackAddress) {
		this.fetchTask = fetchTask;
		this.startIndex = startIndex;
		this.limit = limit;
		this.searchType = searchType;
		this.callbackAddress= callbackAddress ;
	}

	public void onCompleted(Response response) {

		GraphObject go  = response.getGraphObject();
		FacebookRequestError fbError = response.getError();
		if ( EziSocialManager.mEnableDebugLogs ) {
			Log.v("EziSocialManager","GraphObject = " +go);
		}
		if (fbError != null) {
			Log.e("EziSocialManager","Got error " +fbError.getErrorMessage());
			// The code stays 51 unless the error has no valid HTTP status, which is reported as an
			// internet connection failure.
			int errorCode = 51 ;
			String errorString = fbError.toString();
			if ( fbError.getRequestStatusCode() == FacebookRequestError.INVALID_HTTP_STATUS_CODE )  {
				errorCode = EziSocialManager.ERROR_INTERNET_NOT_AVAILABLE ;
				errorString = "getFriends: Internet connection error";
			}

			// Final copies are needed so the anonymous Runnable can capture them.
			final int errorCodeFinal = errorCode;
			final String errorStringFinal = errorString;

			EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
				public void run() { EziSocialManager.failureCallback( callbackAddress,errorCodeFinal,errorStringFinal ); }
			});

			return;
		}

		// The success callback still fires with this empty string when the graph object or its
		// data array is null.
		String resultString ="";

		if ( go != null ) {

			JSONArray dataObject = (JSONArray) go.getProperty("data");

			try {

				if ( dataObject != null ) {

					int installCounter = 0;

					// End of the local page for game friends. For example, startIndex 10 and limit
					// 5 keep game friends numbered 10 to 14. A limit of 0 widens the end to the
					// full array length.
					int maxInstallCount = startIndex + limit;

					if ( limit == 0 ) {	 //Get all data
						maxInstallCount = dataObject.length();
					}

					int totalCount = dataObject.length();

					for (int i=0;i<totalCount;i++) {

						JSONObject jsonDataObject  = dataObject.getJSONObject(i);
						if (jsonDataObject != null ) {
							String name = null;
							String id   = null;
							boolean toAdd = false ;
							int installedFound = 0;	

							// Only the key's presence is tested, not its value.
							if ( jsonDataObject.has("installed") ) { //check if has 'installed' key. if yes then its a game friend  
								installedFound = 1;
							}

							// 0 = all friends, 1 = game friends (paged locally), 2 = non-game friends
							switch ( searchType ) {
								case 0: 
									toAdd = true; 
									break;

								case 1: 
									if ( installedFound == 1 ) {
										// installCounter counts only game friends, so paging skips
										// non-game entries.
										if ( (installCounter >= startIndex) && (installCounter < maxInstallCount) )  {
											toAdd = true; 
										}	
										installCounter++;
									}
									break;

								case 2: 
									if ( installedFound == 0 ) {
										toAdd = true; 
									}	
									break;
							}

							if (toAdd) {

								name = jsonDataObject.getString("name");
								id   = jsonDataObject.getString("id");

								// Each kept friend adds a record such as
								// "name;<name>;id;<id>;installed;1;", with no separator between
								// records.
								resultString = resultString+ "name;" +name +";" ;
								resultString = resultString+ "id;" +id + ";" ;
								resultString = resultString+ "installed;" +installedFound + ";" ;
							}
						}

					}	

				} else { 
					Log.e("EziSocialManager","Data Object is NULL");
				}

			} catch (Exception e) {
				// An exception here, such as a missing name, ends the loop, and the records built
				// so far are still sent as a success.
				e.printStackTrace();
			}
		}


		final String returnString = resultString ;

		EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {	EziSocialManager.successCallback( callbackAddress,returnString); }
		});

	}
}
