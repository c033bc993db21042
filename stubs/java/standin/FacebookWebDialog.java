package standin;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.widget.WebDialog;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for the page of Facebook's web dialogs (feed, apprequests). The SDK's WebDialog runs
 * for real, but its page can't load here, so the user's answer is the redirect URL that the page
 * would send (fbconnect://success?..., fbconnect://cancel), handed to the dialog's WebViewClient.
 */
public final class FacebookWebDialog {
    /** The address of the page that the dialog shown last would load. */
    public static String url() throws Exception {
        return (String) field("url").get(ShadowDialog.getLatestDialog());
    }

    public static void answer(String redirectUrl) throws Exception {
        WebView page = (WebView) field("webView").get(ShadowDialog.getLatestDialog());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirectUrl);
    }

    private static Field field(String name) throws Exception {
        Field field = WebDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
