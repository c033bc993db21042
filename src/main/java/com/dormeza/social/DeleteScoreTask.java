/*
 * Deletes the signed-in user's score with a Graph API DELETE on me/scores and reports the outcome
 * to native code. run checks the active Facebook session, builds one request and starts it
 * asynchronously. The request callback then queues the result onto the GL surface's thread, where
 * EziSocialManager.nativeFBMessageRequestComplete receives the stored callback_address with a
 * status code and a text.
 */
package com.dormeza.social;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

class DeleteScoreTask implements Runnable {
    /**
     * Passed back unchanged with the result so the caller can match the reply to this request.
     */
    private final long callback_address;

    DeleteScoreTask(long callback_address) {
        this.callback_address = callback_address;
    }

    public void run () {
        final Session session = Session.getActiveSession();

        // Without an open session nothing is sent and no result is ever reported for this
        // callback_address.
        if (session == null || !session.isOpened())
            return;

        String graphPath = "me/scores";

        // The bundle stays empty, so the path and the DELETE method alone describe the request.
        Bundle postParams = new Bundle();

        Request deleteScoreRequest = new Request(session, graphPath, postParams,
                HttpMethod.DELETE, new Request.Callback() {
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();

                if (error == null) {
                    Log.i("EziSocialManager", "User score is deleted.");
                    // queueEvent moves the native call onto the GL thread instead of running it on
                    // the thread that delivers the SDK callback.
                    EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() { EziSocialManager.nativeFBMessageRequestComplete(callback_address, EziSocialManager.FB_SCORE_DELETED, "Success!"); }
                    });
                } else {
                    Log.e("EziSocialManager", "Error while deleting user score. Error Description: " + error.getErrorMessage());
                    int error_code = EziSocialManager.FB_SCORE_DELETE_ERROR;
                    String error_description = error.toString();

                    // An error with no real HTTP status is reported as
                    // ERROR_INTERNET_NOT_AVAILABLE with fixed text in place of the SDK's error
                    // string.
                    if (error.getRequestStatusCode() == FacebookRequestError.INVALID_HTTP_STATUS_CODE) {
                        error_code = EziSocialManager.ERROR_INTERNET_NOT_AVAILABLE;
                        error_description = "deleteScore: Internet connection error";
                    }
                    // These final copies are needed because error_code and error_description are
                    // reassigned, so the anonymous Runnable can't capture them directly.
                    final int errorCodeFinal = error_code;
                    final String errorStringFinal = error_description;
                    EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() { EziSocialManager.nativeFBMessageRequestComplete(callback_address, errorCodeFinal, errorStringFinal); }
                    });
                }
            }
        });

        Request.executeBatchAsync(deleteScoreRequest);
    }
}
