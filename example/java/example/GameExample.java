package example;

import com.dormeza.social.EziSocialManager;
import com.facebook.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.FacebookLogin;
import standin.GameActivity;
import standin.GameView;
import standin.GraphApi;
import standin.NativeGame;

/**
 * The start: a game's part, run under Robolectric against the stand-ins. It fills the Graph API
 * stand-in, signs the user in as an earlier login would have, sets EziSocialManager up as a game
 * does, then calls the entry points as the game's native code does, printing each native callback
 * as it arrives. Run it with: mvn -B test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        GraphApi graph = new GraphApi("4242");
        graph.addUser("100", "Ann Player").put("first_name", "Ann").put("last_name", "Player")
                .put("email", "ann@example.com").put("gender", "female").put("locale", "en_US").put("timezone", 1);
        graph.addUser("101", "Bob Player");
        graph.addUser("102", "Cy Player");
        graph.addUser("103", "Dee Watcher");
        graph.addFriends("100", "101", true);
        graph.addFriends("100", "102", true);
        graph.addFriends("100", "103", false);
        graph.like("100", "555", "The game's page");
        graph.setScore("101", 90);
        graph.addRequest("101", "100", new JSONObject().put("requestType", 0).put("coins", "50"), "Fifty coins for you", "Send Gifts");
        Settings.setFacebookDomain("localhost:" + graph.port());
        Settings.setApplicationId("4242");

        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        String[] permissions = { "user_birthday", "user_likes", "user_friends", "publish_actions", "publish_stream", "email" };
        // The token is put in the SDK's cache before loginWithFacebook runs, so login opens from
        // the cache and shows no dialog.
        FacebookLogin.signIn(game, graph.issueToken("100", permissions), permissions);

        EziSocialManager.setActivity(game);
        EziSocialManager.setGLSurfaceView(new GameView(game));
        EziSocialManager.setApplicationID("4242");
        EziSocialManager.setEnableDebugLogs(true);
        NativeGame.print = true;

        // The callbacks are registered before login, because the request check that follows login
        // sends the gift to 11.
        NativeGame.call("setIncomingRequestCallback", 10L, 11L);
        NativeGame.call("loginWithFacebook", 1L, true);
        // Login brings two callbacks, the login result and Bob's incoming gift, so next() is
        // called twice.
        NativeGame.next();
        NativeGame.next();
        NativeGame.call("getUserDetails", 2L, false);
        NativeGame.next();
        NativeGame.call("getFriends", 3L, 0, 0, 10);
        NativeGame.next();
        NativeGame.call("postScore", 4L, 150.0);
        NativeGame.next();
        NativeGame.call("getHighScores", 5L);
        NativeGame.next();
        NativeGame.call("checkIfUserLikeFacebookPage", 6L, "555");
        NativeGame.next();
        NativeGame.call("logoutFromFacebook", 7L);
        NativeGame.next();
        graph.stop();
    }
}
