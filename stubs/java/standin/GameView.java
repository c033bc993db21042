package standin;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the game's GLSurfaceView. There is no GL thread here, so queueEvent posts the event
 * to the main looper, where it runs in order.
 */
public class GameView extends GLSurfaceView {
    public GameView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable event) {
        // GLSurfaceView runs queued events on its GL thread; this one runs them on the main
        // looper.
        new Handler(Looper.getMainLooper()).post(event);
    }
}
