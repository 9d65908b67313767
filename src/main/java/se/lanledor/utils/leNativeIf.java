/*
 * Declares the Java side's calls into the engine: game lifecycle and drawing, input, saved games,
 * purchases, ads, social sign-in results and text lookups. RegisterJavaMethod works the other way
 * round, handing the engine a Java method it may call back on a given instance, as leSoundManager
 * and leYoutubePlayer do in their constructors.
 */
package se.lanledor.utils;

/**
 * The engine's entry points, reached through NIFCallWrapper.GetIf(). Calls made from the UI thread
 * are queued onto the render thread; RegisterJavaMethod (called before setRenderer), the renderer
 * callbacks' calls and the calls that return a value run on the caller's thread.
 */
public interface leNativeIf {
	public void InitGame(int width, int height);
	public void UpdateAndRender();
	@RunOnThread
	public void BackButtonPressed();
	@RunOnThread
	public void MenuButtonPressed();
	@RunOnThread
	public void CloseGame();
	@RunOnThread
	public void OnGooglePlusSignIn();
	@RunOnThread
	public void OnGooglePlusSignOut();
	@RunOnThread
	public void LoadSavedGame(byte[] savedGame);
	public byte[] GetCurrentGameProgress();
	@RunOnThread
	public void ReportTouches(int numTouches, int[] x, int[] y, int phase, double timestamp);
	@RunOnThread
	public void ReportGyro(float x, float y, float z);
	@RunOnThread
	public void OnApplicationWillResignActive();
	@RunOnThread
	public void OnApplicationDidBecomeActive();
	@RunOnThread
	public void OnRewardedVideoComplete();
	public void SetScreenWidthAndHeight(int width, int height);
	@RunOnThread
	public void ProcessPurchase(String id, int count);
	@RunOnThread
	public void SetProductInfo(String identifier, String title, String description, String price, String priceInCents);
	public String GetLocalizedTextFor(String key);
	public String GetSaveString();
	@RunOnThread
	public void ShowPopup(String title, String text, String btnText);
	@RunOnThread
	public void ShowToast(String title, String text, String duration);
	@RunOnThread
	public void SetAdAvailble(String zoneId, boolean isAvailible);
	@RunOnThread
	public void FuseboxxConfigurationReceived();
	@RunOnThread
	public void FuseboxxAddValueToGameConfig(String zoneFor, String value);
	@RunOnThread
	public void SetFuseboxxEnabled(boolean enabled);
	@RunOnThread
	public void SetFacebookStatus(boolean status);
	@RunOnThread
	public void FacebookUserDetailsDownloaded(String uid, String firstName, String lastName, boolean isMale);
	@RunOnThread
	public void FacebookPicDownloaded(byte[] picData, int width, int height, String uid);
	@RunOnThread
	public void FacebookScoreDownloaded(int score, String uid);
	@RunOnThread
	public void FacebookReceivedRequest(String requestId, String uid, String type, String name, String payload, String apprequestsFrom);
	@RunOnThread
	public void FBSessionStateChanged(boolean isAuthed);
	@RunOnThread
	public void OnFacebookInvitesSent(String[] uids);
	/**
	 * className and methodName name the callback, and methodDetails is its JVM method descriptor.
	 * For example "(Ljava/lang/String;Z)V", which leSoundManager registers for PlayMusic, means a
	 * String and a boolean in and void out.
	 */
	public void RegisterJavaMethod(String className, String methodName, String methodDetails, Object instance, int NIFLanguage, int NIFType);
}
