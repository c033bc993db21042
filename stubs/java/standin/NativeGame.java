/*
 * Records each native callback of EziSocialManager instead of passing it to game code, and lets a
 * test enter the manager's private static entry points. It also pumps the main looper until a
 * recorded callback is waiting. taken marks how far next() has read, and clear() resets it along
 * with the list.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormeza.social.EziSocialManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Stand-in for the game's native (C++) side. As a Robolectric shadow of EziSocialManager it
 * receives the eleven native callbacks and records each one (method, address, code, strings);
 * call() enters EziSocialManager's private static entry points by reflection, as JNI does, and
 * next() runs the main looper, which stands in for the GL thread, until a callback arrives.
 */
@Implements(EziSocialManager.class)
public class NativeGame {
    public static final List<Callback> received = new CopyOnWriteArrayList<>();
    public static boolean print = false;
    private static int taken = 0;

    public static final class Callback {
        public final String method;
        public final long address;
        public final int code;
        public final List<String> strings;

        Callback(String method, long address, int code, String... strings) {
            this.method = method;
            this.address = address;
            this.code = code;
            this.strings = Arrays.asList(strings);
        }

        @Override
        public String toString() {
            return method + "(" + address + ", " + code + ", " + strings + ")";
        }
    }

    private static void record(String method, long address, int code, String... strings) {
        Callback callback = new Callback(method, address, code, strings);
        received.add(callback);
        if (print) {
            System.out.println("native <- " + callback);
        }
    }

    public static void clear() {
        received.clear();
        taken = 0;
    }

    /**
     * Unlike JNI, which binds an exact signature, this picks the first declared method with the
     * same name and argument count, and getDeclaredMethods gives no set order, so overloads of
     * equal arity can be confused.
     */
    public static Object call(String entryPoint, Object... args) throws Exception {
        for (Method method : EziSocialManager.class.getDeclaredMethods()) {
            if (method.getName().equals(entryPoint) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(entryPoint);
    }

    /** The next callback not yet taken, waiting up to 20 seconds for it. */
    public static Callback next() {
        long end = System.currentTimeMillis() + 20000;
        while (taken >= received.size()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no native callback arrived");
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (taken >= received.size()) {
                ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(50);
            }
        }
        return received.get(taken++);
    }

    @Implementation
    protected static void nativeFBSessionRequestComplete(long callbackAddress, int code, String accessToken, String userID) {
        record("nativeFBSessionRequestComplete", callbackAddress, code, accessToken, userID);
    }

    @Implementation
    protected static void nativeFBMessageRequestComplete(long callbackAddress, int code, String value) {
        record("nativeFBMessageRequestComplete", callbackAddress, code, value);
    }

    @Implementation
    protected static void nativeFBPageLikeRequestComplete(long callbackAddress, int code, String value) {
        record("nativeFBPageLikeRequestComplete", callbackAddress, code, value);
    }

    @Implementation
    protected static void nativeFBFriendsRequestComplete(long callbackAddress, int code, String errorString, String jsonData) {
        record("nativeFBFriendsRequestComplete", callbackAddress, code, errorString, jsonData);
    }

    @Implementation
    protected static void nativeFBUserDetailsRequestComplete(long callbackAddress, int code, String errorString, String jsonData) {
        record("nativeFBUserDetailsRequestComplete", callbackAddress, code, errorString, jsonData);
    }

    @Implementation
    protected static void nativeFBHighScoreRequestComplete(long callbackAddress, int code, String errorString, String jsonData) {
        record("nativeFBHighScoreRequestComplete", callbackAddress, code, errorString, jsonData);
    }

    @Implementation
    protected static void nativeSendMailRequestComplete(long callbackAddress, int code) {
        record("nativeSendMailRequestComplete", callbackAddress, code);
    }

    @Implementation
    protected static void nativeRequestSentCallback(long callbackAddress, int code, String reqestID, String message) {
        record("nativeRequestSentCallback", callbackAddress, code, reqestID, message);
    }

    @Implementation
    protected static void nativeFacebookRequestReceived(long callbackAddress, int code, String dataInJSONFormat, String senderUserID, String requestID, String senderUserName, String requestType, String requestMessage, String requestTitle) {
        record("nativeFacebookRequestReceived", callbackAddress, code, dataInJSONFormat, senderUserID, requestID, senderUserName, requestType, requestMessage, requestTitle);
    }

    @Implementation
    protected static void nativePhotoPostCallback(long callbackAddress, int code, String photoID) {
        record("nativePhotoPostCallback", callbackAddress, code, photoID);
    }

    @Implementation
    protected static void nativeIncomingRequestCallback(long callbackAddress, int code, String from, String title) {
        record("nativeIncomingRequestCallback", callbackAddress, code, from, title);
    }
}
