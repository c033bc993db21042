/*
 * Publishes a link-style post to the signed-in user's feed and reports the result to native code.
 * The constructor stores six strings and a callback_address. run maps the strings onto Graph
 * parameters and sends a single POST to me/feed through executeBatchAsync. The callback then
 * queues EziSocialManager.nativeFBMessageRequestComplete on the GL surface's thread with
 * FB_AUTO_MESSAGE_PUBLISHED, FB_AUTO_MESSAGE_ERROR or ERROR_INTERNET_NOT_AVAILABLE.
 */
package com.dormeza.social;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

class PostWallMessageTask implements Runnable {
    private final String heading;
    private final String caption;
    private final String message;
    private final String description;
    private final String badgeIconURL;
    private final String deeplinkURL;
    /**
     * Passed back unchanged with the result so the caller can match it to this post.
     */
    private final long callback_address;

    PostWallMessageTask(String message_heading, String message_caption, String user_message, String message_description, String badgeIconURL, String deeplinkURL, long callback_address) {
        this.heading = message_heading;
        this.caption = message_caption;
        this.message = user_message;
        this.description = message_description;
        this.badgeIconURL = badgeIconURL;
        this.deeplinkURL = deeplinkURL;
        this.callback_address = callback_address;
    }

    public void run () {
        final Session session = Session.getActiveSession();

        // Without an open session nothing is posted and no result is reported.
        if (session == null || !session.isOpened())
            return;

        String graphPath = "me/feed";

        Bundle postParams = new Bundle();

        // Field names differ from the Graph names: heading goes out as name, badgeIconURL as
        // picture and deeplinkURL as link, while caption, message and description keep their own
        // names.
        postParams.putString("name", heading);
        postParams.putString("caption", caption);
        postParams.putString("message", message);
        postParams.putString("description", description);
        postParams.putString("picture", badgeIconURL);
        postParams.putString("link", deeplinkURL);

        Request postMessageRequest = new Request(session, graphPath, postParams,
                HttpMethod.POST, new Request.Callback() {
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();

                if (error == null) {
                    Log.i("EziSocialManager", "Message posted on user wall.");
                    // The GL thread receives FB_AUTO_MESSAGE_PUBLISHED through the same native
                    // entry point that DeleteScoreTask and SubmitScoreTask use.
                    EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() { EziSocialManager.nativeFBMessageRequestComplete(callback_address, EziSocialManager.FB_AUTO_MESSAGE_PUBLISHED, "Success"); }
                    });
                } else {
                    Log.e("EziSocialManager", "Error while posting message on user wall. Error Description: " + error.getErrorMessage());
                    String error_description = error.toString();
                    int error_code = EziSocialManager.FB_AUTO_MESSAGE_ERROR;

                    // An error with no real HTTP status becomes ERROR_INTERNET_NOT_AVAILABLE with
                    // plain text that, unlike DeleteScoreTask and PostPhotoTask, carries no task
                    // prefix.
                    if (error.getRequestStatusCode() == FacebookRequestError.INVALID_HTTP_STATUS_CODE) {
                        error_code = EziSocialManager.ERROR_INTERNET_NOT_AVAILABLE;
                        error_description = "Internet connection error";
                    }
                    // These final copies are needed because both values may be reassigned above,
                    // so the anonymous Runnable can't capture them directly.
                    final String finalErrorString = error_description;
                    final int finalErrorCode = error_code;
                    EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() { EziSocialManager.nativeFBMessageRequestComplete(callback_address, finalErrorCode, finalErrorString); }
                    });
                }
            }
        });

        Request.executeBatchAsync(postMessageRequest);
    }
}
