/*
 * Asks the Graph API whether the signed-in user likes a given page and reports one of several
 * outcomes to native code. run reads /me/likes/<pageID> asynchronously. The callback inspects the
 * reply and, through the GL surface's event queue, calls
 * EziSocialManager.nativeFBPageLikeRequestComplete with the stored callback_address plus
 * FB_PAGELIKE_POSITIVE, FB_PAGELIKE_NEGATIVE, FB_PAGELIKE_ERROR or ERROR_INTERNET_NOT_AVAILABLE. A
 * missing graph object or an empty data list counts as not liked, while an exception while reading
 * the list counts as an error.
 */
package com.dormeza.social;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

class PageLikeCheckTask implements Runnable {
    /**
     * The page id is compared, ignoring case, against the id the Graph returns, and it is also
     * used to build the request path.
     */
    private final String pageID;
    private final long callback_address;

    PageLikeCheckTask(String pageID, long callback_address) {
        this.pageID = pageID;
        this.callback_address = callback_address;
    }

    public void run () {
        // This try covers only building and starting the request; onCompleted runs later, outside
        // its scope.
        try {
            final Session session = Session.getActiveSession();

            // No open session means no request and no result for callback_address.
            if (session == null || !session.isOpened())
                return;

            // pageID is appended without any encoding.
            String graphPath = "/me/likes/" + pageID;

            Request pageLikeRequest = Request.newGraphPathRequest(session, graphPath,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {

                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                Log.e("EziSocialManager", "Error while fetching user details. Error Description: " + error.getErrorMessage());
                                int error_code = EziSocialManager.FB_PAGELIKE_ERROR;
                                String error_description = error.toString();

                                // An error with no real HTTP status becomes
                                // ERROR_INTERNET_NOT_AVAILABLE with fixed text instead of
                                // FB_PAGELIKE_ERROR and the SDK's error string.
                                if (error.getRequestStatusCode() == FacebookRequestError.INVALID_HTTP_STATUS_CODE) {
                                    error_code = EziSocialManager.ERROR_INTERNET_NOT_AVAILABLE;
                                    error_description = "Internet connection error";
                                }
                                // These final copies are needed because both values may be
                                // reassigned above, so the anonymous Runnable can't capture them
                                // directly.
                                final int errorCodeFinal = error_code;
                                final String errorStringFinal = error_description;
                                EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, errorCodeFinal, errorStringFinal);
                                    }
                                });
                            } else {
                                // A reply with neither an error nor a graph object is reported as
                                // not liked, not as a failure.
                                GraphObject object = response.getGraphObject();
                                if (object != null) {
                                    // If dataObject is null, the length call below throws inside
                                    // the try, and the result is FB_PAGELIKE_ERROR.
                                    JSONArray dataObject = (JSONArray) object.getProperty("data");

                                    try {
                                        // Only the first entry is checked. For pageID "12345",
                                        // data [{"id":"12345"}] gives FB_PAGELIKE_POSITIVE, while
                                        // [{"id":"999"}] and [] both give FB_PAGELIKE_NEGATIVE.
                                        if (dataObject.length() >= 1) {
                                            JSONObject jsonDataObject = dataObject.getJSONObject(0);
                                            if (jsonDataObject != null) {
                                                // A first entry without an "id" key makes get throw
                                                // a JSONException, which the catch reports as
                                                // FB_PAGELIKE_ERROR.
                                                String jsonPageID = jsonDataObject.get("id").toString();
                                                if (jsonPageID.equalsIgnoreCase(pageID))
                                                    EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                                                        @Override
                                                        public void run() { EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, EziSocialManager.FB_PAGELIKE_POSITIVE, "Hurray! You like my page."); }
                                                    });
                                                else
                                                    EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                                                        @Override
                                                        public void run() { EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, EziSocialManager.FB_PAGELIKE_NEGATIVE, "Oh! You don't like my page."); }
                                                    });
                                            } else
                                                EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                                                    @Override
                                                    public void run() { EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, EziSocialManager.FB_PAGELIKE_NEGATIVE, "Oh! You don't like my page."); }
                                                });
                                        } else
                                            EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                                                @Override
                                                public void run() { EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, EziSocialManager.FB_PAGELIKE_NEGATIVE, "Oh! You don't like my page."); }
                                            });
                                    } catch (Exception e) {
                                        // Any exception while reading the data array is reported
                                        // as FB_PAGELIKE_ERROR rather than as not liked.
                                        EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                                            @Override
                                            public void run() { EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, EziSocialManager.FB_PAGELIKE_ERROR, "Got error while checking pagelike."); }
                                        });
                                    }

                                } else
                                    EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                                        @Override
                                        public void run() { EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, EziSocialManager.FB_PAGELIKE_NEGATIVE, "Oh! You don't like my page."); }
                                    });
                            }
                        }
                    });
            pageLikeRequest.executeAsync();
        } catch (Exception e) {
            // This is reached only when building or starting the request throws, and it reports
            // FB_PAGELIKE_ERROR with its own message text.
            EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() { EziSocialManager.nativeFBPageLikeRequestComplete(callback_address, EziSocialManager.FB_PAGELIKE_ERROR, "Got error while checking page like."); }
            });
        }
    }
}
