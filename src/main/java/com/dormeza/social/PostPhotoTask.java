/*
 * Uploads a bitmap with a message to the signed-in user's me/photos edge and reports the result to
 * native code. run encodes the bitmap to PNG bytes in memory and sends them with the message as a
 * single POST through executeBatchAsync. The callback then queues
 * EziSocialManager.nativePhotoPostCallback on the GL surface's thread with the stored
 * callback_address and either FB_PHOTO_POST_SUCCESS, FB_PHOTO_POST_ERROR or
 * ERROR_INTERNET_NOT_AVAILABLE.
 */
package com.dormeza.social;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;

class PostPhotoTask implements Runnable {
    private final Bitmap bitmap;
    private final String message;
    /**
     * Passed back unchanged with the result so the caller can match it to this upload.
     */
    private final long callback_address;

    PostPhotoTask(Bitmap bitmap, String post_message, long callback_address) {
        this.bitmap = bitmap;
        this.message = post_message;
        this.callback_address = callback_address;
    }

    public void run () {
        final Session session = Session.getActiveSession();

        // Without an open session the bitmap is never encoded and no callback is made.
        if (session == null || !session.isOpened())
            return;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored; bitmap must not be null.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // The whole encoded PNG is held in memory and copied out as one array before the request
        // is built.
        byte[] byte_array = stream.toByteArray();

        Bundle postParams = new Bundle();
        // "photo" carries the PNG bytes and "message" carries the text sent with them.
        postParams.putByteArray("photo", byte_array);
        postParams.putString("message", message);

        Request postPhotoRequest = new Request(session, "me/photos", postParams,
                HttpMethod.POST, new Request.Callback() {
                    public void onCompleted(Response response) {
                        FacebookRequestError error = response.getError();

                        if (error == null) {
                            // Success is logged only when mEnableDebugLogs is set, while the error
                            // branch below always logs.
                            if (EziSocialManager.mEnableDebugLogs) {
                                Log.i("EziSocialManager", "Photo posted successfully.");
                            }
                            EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() { EziSocialManager.nativePhotoPostCallback(callback_address, EziSocialManager.FB_PHOTO_POST_SUCCESS, "Success"); }
                            });
                        } else {
                            Log.e("EziSocialManager", "Error while posting photo. Error Description: " + error.getErrorMessage());
                            int error_code = EziSocialManager.FB_PHOTO_POST_ERROR;
                            String error_description = error.toString();

                            // An error with no real HTTP status becomes
                            // ERROR_INTERNET_NOT_AVAILABLE with a "postPhoto:"-prefixed text
                            // instead of the SDK's error string.
                            if (error.getRequestStatusCode() == FacebookRequestError.INVALID_HTTP_STATUS_CODE) {
                                error_code = EziSocialManager.ERROR_INTERNET_NOT_AVAILABLE;
                                error_description = "postPhoto: Internet connection error";
                            }
                            // These final copies are needed because both values may be reassigned
                            // above, so the anonymous Runnable can't capture them directly.
                            final int errorCodeFinal = error_code;
                            final String errorStringFinal = error_description;
                            EziSocialManager.mGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() { EziSocialManager.nativePhotoPostCallback(callback_address, errorCodeFinal, errorStringFinal); }
                            });
                        }
                    }
        });

        Request.executeBatchAsync(postPhotoRequest);

    }
}
