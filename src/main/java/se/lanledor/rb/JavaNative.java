/*
 * Declares the JNI entry points of the game's native code and implements leNativeIf, so callers
 * such as NIFCallWrapper and Renderer reach native code through that interface. The JVM resolves
 * each method body against the libraries that GameActivity loads in its static initializer.
 */
package se.lanledor.rb;

import se.lanledor.utils.leNativeIf;

public class JavaNative implements leNativeIf {
    /**
     * This is not part of leNativeIf. GameActivity calls it right after creating this object in
     * onCreate, before passing the object to NIFCallWrapper.Init.
     */
    public native void InitJava();
    @Override
    public native void InitGame(int width, int height);
    @Override
    public native void UpdateAndRender();
    @Override
    public native void BackButtonPressed();
    @Override
    public native void MenuButtonPressed();
    @Override
    public native void CloseGame();
    @Override
    public native void OnGooglePlusSignIn();
    @Override
    public native void OnGooglePlusSignOut();
    /**
     * Saved game progress crosses the boundary as a raw byte array in both directions.
     */
    @Override
    public native void LoadSavedGame(byte[] savedGame);
    @Override
    public native byte[] GetCurrentGameProgress();
    @Override
    public native void ReportTouches(int numTouches, int[] x, int[] y, int phase, double timestamp);
    @Override
    public native void ReportGyro(float x, float y, float z);
    @Override
    public native void OnApplicationWillResignActive();
    @Override
    public native void OnApplicationDidBecomeActive();
    @Override
    public native void OnRewardedVideoComplete();
    @Override
    public native void SetScreenWidthAndHeight(int width, int height);
    @Override
    public native void ProcessPurchase(String id, int count);
    @Override
    public native void SetProductInfo(String identifier, String title, String description, String price, String priceInCents);
    @Override
    public native String GetLocalizedTextFor(String key);
    @Override
    public native String GetSaveString();
    @Override
    public native void ShowPopup(String title, String text, String btnText);
    @Override
    public native void ShowToast(String title, String text, String duration);
    @Override
    public native void SetAdAvailble(String zoneId, boolean isAvailible);
    @Override
    public native void FuseboxxConfigurationReceived();
    @Override
    public native void FuseboxxAddValueToGameConfig(String zoneFor, String value);
    @Override
    public native void SetFuseboxxEnabled(boolean enabled);
    @Override
    public native void SetFacebookStatus(boolean status);
    @Override
    public native void FacebookUserDetailsDownloaded(String uid, String firstName, String lastName, boolean isMale);
    @Override
    public native void FacebookPicDownloaded(byte[] picData, int width, int height, String uid);
    @Override
    public native void FacebookScoreDownloaded(int score, String uid);
    @Override
    public native void FacebookReceivedRequest(String requestId, String uid, String type, String name, String payload, String apprequestsFrom);
    @Override
    public native void FBSessionStateChanged(boolean isAuthed);
    @Override
    public native void OnFacebookInvitesSent(String[] uids);
    /**
     * Exposes a Java method to native code. methodDetails is a JNI type signature such as "()V",
     * and instance is the object whose method is called. GameActivity and Renderer pass 1 and 0 as
     * the last two arguments.
     */
    @Override
    public native void RegisterJavaMethod(String className, String methodName, String methodDetails, Object instance, int NIFLanguage, int NIFType);
}
