package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;

import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for Facebook Login, a sign-in service that is not rebuilt here. signIn() saves a token
 * with its permissions into the SDK's own token cache, as an earlier sign-in would have. answer()
 * gives the outcome of the login or permission dialog that the SDK started (its LoginActivity) to
 * the host activity's onActivityResult: refused is RESULT_CANCELED; granted is RESULT_OK with the
 * result that LoginActivity returns, holding the wider token, which the SDK puts into the session.
 */
public final class FacebookLogin {
    private static final long DAY = 24 * 3600 * 1000L;

    public static void signIn(Context context, String token, String... permissions) {
        Bundle bundle = new Bundle();
        TokenCachingStrategy.putToken(bundle, token);
        TokenCachingStrategy.putExpirationDate(bundle, new Date(System.currentTimeMillis() + DAY));
        TokenCachingStrategy.putPermissions(bundle, Arrays.asList(permissions));
        TokenCachingStrategy.putSource(bundle, AccessTokenSource.WEB_VIEW);
        TokenCachingStrategy.putLastRefreshDate(bundle, new Date());
        new SharedPreferencesTokenCachingStrategy(context).save(bundle);
    }

    /** Answers the dialog last started for a result; a null token refuses. Returns its request code. */
    public static int answer(GameActivity host, String token, String... permissions) throws Exception {
        ShadowActivity.IntentForResult dialog = shadowOf(host).getNextStartedActivityForResult();
        if (token == null) {
            host.onActivityResult(dialog.requestCode, Activity.RESULT_CANCELED, null);
            return dialog.requestCode;
        }
        AccessToken accessToken = AccessToken.createFromExistingAccessToken(token,
                new Date(System.currentTimeMillis() + DAY), new Date(), AccessTokenSource.WEB_VIEW, Arrays.asList(permissions));
        Method tokenResult = Class.forName("com.facebook.AuthorizationClient$Result").getDeclaredMethod("createTokenResult",
                Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest"), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) tokenResult.invoke(null, null, accessToken));
        host.onActivityResult(dialog.requestCode, Activity.RESULT_OK, result);
        return dialog.requestCode;
    }
}
