/*
 * Stand-in for the native game engine (libraries "gnustl_shared" and "robberybob", the native
 * methods of se.lanledor.rb.JavaNative): a Robolectric shadow of JavaNative. It records and logs
 * each call, keeps the Java methods RegisterJavaMethod registers (checked against their JNI
 * signature, as the engine's method lookup does) and calls them by class and method name as the
 * engine does: GameActivity.GameInitComplete after InitGame, GameActivity.OnQuitGameComplete after
 * CloseGame. The game progress it is given with LoadSavedGame is what it hands back.
 */
package standin;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.lanledor.rb.JavaNative;

@Implements(value = JavaNative.class, isInAndroidSdk = false)
public class ShadowJavaNative {
    private static final List<String> calls = new ArrayList<String>();
    private static final Map<String, Object[]> registered = new HashMap<String, Object[]>();
    private static byte[] progress = new byte[0];

    /** Clears what it keeps; a test calls it first. */
    public static synchronized void reset() {
        calls.clear();
        registered.clear();
        progress = new byte[0];
    }

    /** Every call so far, as "Name arg1 arg2 ...". */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    public static synchronized boolean isRegistered(String className, String methodName) {
        return registered.containsKey(className + "." + methodName);
    }

    /** Calls a registered Java method as the engine does, by its class and method name. */
    public static Object call(String className, String methodName, Object... args) {
        Object[] entry;
        synchronized (ShadowJavaNative.class) {
            entry = registered.get(className + "." + methodName);
        }
        if (entry == null) {
            throw new IllegalStateException("Not registered: " + className + "." + methodName);
        }
        try {
            return ((Method) entry[1]).invoke(entry[0], args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private static synchronized void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object arg : args) {
            sb.append(' ');
            if (arg instanceof int[]) {
                sb.append(Arrays.toString((int[]) arg));
            } else if (arg instanceof byte[]) {
                sb.append(Arrays.toString((byte[]) arg));
            } else if (arg instanceof Object[]) {
                sb.append(Arrays.toString((Object[]) arg));
            } else {
                sb.append(arg);
            }
        }
        calls.add(sb.toString());
        if (!name.equals("UpdateAndRender")) {
            Log.d("Engine", sb.toString());
        }
    }

    private static void callBack(String className, String methodName) {
        if (isRegistered(className, methodName)) {
            call(className, methodName);
        }
    }

    /** The JNI descriptor of a method, e.g. "(Ljava/lang/String;)V". */
    private static String descriptor(Method m) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes()) {
            sb.append(descriptor(p));
        }
        return sb.append(')').append(descriptor(m.getReturnType())).toString();
    }

    private static String descriptor(Class<?> c) {
        if (c.isArray()) return "[" + descriptor(c.getComponentType());
        if (c == void.class) return "V";
        if (c == boolean.class) return "Z";
        if (c == byte.class) return "B";
        if (c == char.class) return "C";
        if (c == short.class) return "S";
        if (c == int.class) return "I";
        if (c == long.class) return "J";
        if (c == float.class) return "F";
        if (c == double.class) return "D";
        return "L" + c.getName().replace('.', '/') + ";";
    }

    @Implementation
    public void RegisterJavaMethod(String className, String methodName, String methodDetails, Object instance, int NIFLanguage, int NIFType) {
        record("RegisterJavaMethod", className, methodName, methodDetails);
        // getMethods finds public methods only, so a non-public method with a matching name and
        // descriptor ends in NoSuchMethodError here. JNI's GetMethodID would also find methods
        // that are not public.
        for (Method m : instance.getClass().getMethods()) {
            if (m.getName().equals(methodName) && descriptor(m).equals(methodDetails)) {
                synchronized (ShadowJavaNative.class) {
                    registered.put(className + "." + methodName, new Object[] {instance, m});
                }
                return;
            }
        }
        throw new NoSuchMethodError(className + "." + methodName + methodDetails);
    }

    @Implementation
    public void InitJava() { record("InitJava"); }

    @Implementation
    public void InitGame(int width, int height) {
        record("InitGame", width, height);
        callBack("GameActivity", "GameInitComplete");
    }

    @Implementation
    public void CloseGame() {
        record("CloseGame");
        callBack("GameActivity", "OnQuitGameComplete");
    }

    @Implementation
    public void LoadSavedGame(byte[] savedGame) {
        record("LoadSavedGame", savedGame);
        progress = savedGame.clone();
    }

    @Implementation
    public byte[] GetCurrentGameProgress() {
        record("GetCurrentGameProgress");
        return progress.clone();
    }

    @Implementation
    public String GetSaveString() {
        record("GetSaveString");
        return new String(progress);
    }

    /** The engine ships no text tables here: a key is its own text. */
    @Implementation
    public String GetLocalizedTextFor(String key) {
        record("GetLocalizedTextFor", key);
        return key;
    }

    @Implementation public void UpdateAndRender() { record("UpdateAndRender"); }
    @Implementation public void BackButtonPressed() { record("BackButtonPressed"); }
    @Implementation public void MenuButtonPressed() { record("MenuButtonPressed"); }
    @Implementation public void OnGooglePlusSignIn() { record("OnGooglePlusSignIn"); }
    @Implementation public void OnGooglePlusSignOut() { record("OnGooglePlusSignOut"); }
    @Implementation public void ReportTouches(int numTouches, int[] x, int[] y, int phase, double timestamp) { record("ReportTouches", numTouches, x, y, phase); }
    @Implementation public void ReportGyro(float x, float y, float z) { record("ReportGyro", x, y, z); }
    @Implementation public void OnApplicationWillResignActive() { record("OnApplicationWillResignActive"); }
    @Implementation public void OnApplicationDidBecomeActive() { record("OnApplicationDidBecomeActive"); }
    @Implementation public void OnRewardedVideoComplete() { record("OnRewardedVideoComplete"); }
    @Implementation public void SetScreenWidthAndHeight(int width, int height) { record("SetScreenWidthAndHeight", width, height); }
    @Implementation public void ProcessPurchase(String id, int count) { record("ProcessPurchase", id, count); }
    @Implementation public void SetProductInfo(String identifier, String title, String description, String price, String priceInCents) { record("SetProductInfo", identifier, title, description, price, priceInCents); }
    @Implementation public void ShowPopup(String title, String text, String btnText) { record("ShowPopup", title, text, btnText); }
    @Implementation public void ShowToast(String title, String text, String duration) { record("ShowToast", title, text, duration); }
    @Implementation public void SetAdAvailble(String zoneId, boolean isAvailible) { record("SetAdAvailble", zoneId, isAvailible); }
    @Implementation public void FuseboxxConfigurationReceived() { record("FuseboxxConfigurationReceived"); }
    @Implementation public void FuseboxxAddValueToGameConfig(String zoneFor, String value) { record("FuseboxxAddValueToGameConfig", zoneFor, value); }
    @Implementation public void SetFuseboxxEnabled(boolean enabled) { record("SetFuseboxxEnabled", enabled); }
    @Implementation public void SetFacebookStatus(boolean status) { record("SetFacebookStatus", status); }
    @Implementation public void FacebookUserDetailsDownloaded(String uid, String firstName, String lastName, boolean isMale) { record("FacebookUserDetailsDownloaded", uid, firstName, lastName, isMale); }
    @Implementation public void FacebookPicDownloaded(byte[] picData, int width, int height, String uid) { record("FacebookPicDownloaded", width, height, uid); }
    @Implementation public void FacebookScoreDownloaded(int score, String uid) { record("FacebookScoreDownloaded", score, uid); }
    @Implementation public void FacebookReceivedRequest(String requestId, String uid, String type, String name, String payload, String apprequestsFrom) { record("FacebookReceivedRequest", requestId, uid, type, name, payload, apprequestsFrom); }
    @Implementation public void FBSessionStateChanged(boolean isAuthed) { record("FBSessionStateChanged", isAuthed); }
    @Implementation public void OnFacebookInvitesSent(String[] uids) { record("OnFacebookInvitesSent", (Object) uids); }
}
