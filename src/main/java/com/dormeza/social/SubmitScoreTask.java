/*
 * Posts the signed-in user's score to me/scores and reports the result to native code. run turns
 * the double into a whole-number string and sends it as a single POST through executeBatchAsync.
 * The callback then queues EziSocialManager.nativeFBMessageRequestComplete on the GL surface's
 * thread with FB_SCORE_POSTED, FB_SCORE_POSTING_ERROR or ERROR_INTERNET_NOT_AVAILABLE.
 */
package com.dormeza.social;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

class SubmitScoreTask implements Runnable {
    /**
     * The score is stored as a double, but only its value cast to long is ever sent.
     */
    private final double score;
    private final long callback_address;

    SubmitScoreTask(double score, long callback_address) {
        this.score = score;
        this.callback_address = callback_address;
    }

    public void run () {
        final Session session = Session.getActiveSession();

        // Without an open session no score is sent and no result is reported.
        if (session == null || !session.isOpened())
            return;

        String graphPath = "me/scores";

        Bundle postParams = new Bundle();

        // Graph takes a whole number, so a score of 150 is sent as "150" and not as "150.0".
        String socreString = (long) score + "";
        // The cast truncates toward zero, so 150.9 is sent as "150" and -2.7 as "-2". NaN becomes
        // "0", and values beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
        postParams.putString("score", socreString);

        Request submitScoreRequest = new Request(session, graphPath, postParams, HttpMethod.POST, new Request.Callback() {
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();

                if (error == null) {
                    Log.i("EziSocialManager", "Message posted on user wall.");
                    EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            EziSocialManager.nativeFBMessageRequestComplete(callback_address, EziSocialManager.FB_SCORE_POSTED, "Success!");
                        }
                    });
                } else {
                    Log.e("EziSocialManager", "Error while submitting user score. Error Description: " + error.getErrorMessage());
                    int error_code = EziSocialManager.FB_SCORE_POSTING_ERROR;
                    String error_description = error.toString();

                    // An error with no real HTTP status becomes ERROR_INTERNET_NOT_AVAILABLE with
                    // fixed text instead of the SDK's error string.
                    if (error.getRequestStatusCode() == FacebookRequestError.INVALID_HTTP_STATUS_CODE) {
                        error_code = EziSocialManager.ERROR_INTERNET_NOT_AVAILABLE;
                        error_description = "Internet connection error";
                    }
                    // These final copies are needed because both values may be reassigned above,
                    // so the anonymous Runnable can't capture them directly.
                    final int errorCodeFinal = error_code;
                    final String errorStringFinal = error_description;
                    EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() { EziSocialManager.nativeFBMessageRequestComplete(callback_address, errorCodeFinal, errorStringFinal); }
                    });
                }
            }
        });

        Request.executeBatchAsync(submitScoreRequest);
    }
}
