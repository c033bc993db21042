package standin;

import android.app.Activity;
import android.content.Intent;

import com.dormeza.social.EziSocialManager;

/**
 * Stand-in for the game's host Activity: it forwards onActivityResult and onResume to
 * EziSocialManager, as the library's doc comments ask of the host.
 */
public class GameActivity extends Activity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EziSocialManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EziSocialManager.applicationResumed();
    }
}
