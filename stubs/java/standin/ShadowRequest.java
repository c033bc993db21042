package standin;

import com.facebook.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's HttpURLConnection under the SDK: the JDK's connection refuses the SDK's
 * setChunkedStreamingMode(0) on a GET, so Request.createConnection opens the same connection
 * without it.
 */
@Implements(Request.class)
public class ShadowRequest {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The SDK adds its version after FBAndroidSDK; this does not.
        connection.setRequestProperty("User-Agent", "FBAndroidSDK");
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
