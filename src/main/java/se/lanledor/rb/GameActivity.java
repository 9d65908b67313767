/*
 * Hosts the game: it loads the native libraries, builds the GL view and helper objects, and passes
 * lifecycle and input events between Android and native code. onCreate creates the downloader and
 * the terms and offer sessions, then posts a DelayedStartUpRunnable to run 2000 ms later. The age
 * verification callbacks call startGame, and StartUp also builds the game; either path installs
 * the game layout and runs setupGame. setupGame connects NIFCallWrapper to javaNative and the GL
 * view, then registers methods of this activity so native code can call them by name and JNI
 * signature. Several of those methods pass their work to the UI thread with runOnUiThread.
 */
package se.lanledor.rb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsListener;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanledor.utils.NIFCallWrapper;
import se.lanledor.utils.leBilling;
import se.lanledor.utils.leDownloader;
import se.lanledor.utils.leFacebook;
import se.lanledor.utils.leFuseboxx;
import se.lanledor.utils.leGLSurfaceView;
import se.lanledor.utils.leGameSpecificData;
import se.lanledor.utils.leSoundManager;
import se.lanledor.utils.leStartUpTriggableIf;
import se.lanledor.utils.leYoutubePlayer;

import unnamed.BillingSettings;
import unnamed.CloseOffersRunnable;
import unnamed.DelayedStartUpRunnable;
import unnamed.GameInitCompleteRunnable;
import unnamed.ImmersiveModeListener;
import unnamed.QuitGameCompleteRunnable;
import unnamed.R;
import unnamed.ShowOffersRunnable;
import unnamed.TellAFriendRunnable;

public class GameActivity extends Activity implements OfferSessionListener, TermsListener, leStartUpTriggableIf {
    static {
        // gnustl_shared is loaded first so that the C++ runtime the game library links against is
        // already present when robberybob loads.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("robberybob");
    }

    private leGLSurfaceView glView = null;
    /**
     * Handed to NIFCallWrapper.Init in setupGame; onBackPressed also checks that it is non-null
     * before passing Back to native code.
     */
    public JavaNative javaNative = null;
    private Renderer renderer = null;
    private leDownloader downloader = null;
    private leBilling billing = null;
    private leSoundManager soundManager = null;
    private leGameSpecificData gameData = null;
    private leYoutubePlayer youtubePlayer = null;
    private Terms terms = null;
    private OfferSession offerSession = null;
    private MobileAppTracker appTracker = null;
    private leFuseboxx fuseboxx = null;
    private leFacebook facebook = null;

    /**
     * Set to true by ageVerificationPendingDialogDisplay and read once in onCreate to decide
     * whether the terms dialog activity opens.
     */
    public boolean ageVerificationPending = false;
    /**
     * Stays false until ageVerificationCriteriaMet runs. It decides whether app tracking starts,
     * whether the facebook helper registers its methods, and what leFuseboxx receives.
     */
    private boolean ageVerificationMet = false;

    /**
     * Static so that GetAssetsPath can return them without an instance; onCreate replaces both
     * with the downloader's path and the real package name.
     */
    static String assetsPath = "";
    static String packageName = "com.velteno.robberybobfree.android.row";


    /**
     * Static accessor that takes the activity explicitly; it returns null until setupGame has
     * created billing.
     */
    public static leBilling getBilling(GameActivity instance)
    {
        return instance.billing;
    }

    public static OfferSession getOfferSession(GameActivity instance)
    {
        return instance.offerSession;
    }

    /**
     * Each call exposes one method of this instance to native code by class name, method name and
     * JNI type signature, for example "()Z" for a method returning boolean and
     * "(Ljava/lang/String;)V" for OpenURL's String argument. setupGame calls this only after
     * NIFCallWrapper.Init.
     */
    private void registerJavaMethods() {
        NIFCallWrapper.GetIf().RegisterJavaMethod("GameActivity", "QuitGame", "()V", this, 1, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod("GameActivity", "OnQuitGameComplete", "()V", this, 1, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod("GameActivity", "GameInitComplete", "()V", this, 1, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod("GameActivity", "ShowOffers", "()V", this, 1, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod("GameActivity", "CloseOffers", "()V", this, 1, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod("GameActivity", "IsAgeVerificationCriteriaMet", "()Z", this, 1, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod("GameActivity", "OpenURL", "(Ljava/lang/String;)V", this, 1, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod("GameActivity", "GetDeviceLocale", "()Ljava/lang/String;", this, 1, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod("GameActivity", "TellAFriend", "()V", this, 1, 0);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        javaNative = new JavaNative();
        // InitJava runs before anything else here uses native code.
        javaNative.InitJava();

        facebook = new leFacebook(this, savedInstanceState);

        downloader = new leDownloader(this, this, 131350111);
        // The path from the downloader becomes the static assetsPath that GetAssetsPath returns.
        assetsPath = downloader.GetPath();
        packageName = getPackageName();

        /******************************** Compliance SDK init ********************************/

        terms = TermsFactory.getInstance(this, this, true, Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT, null);
        // onPause, onResume, onSaveInstanceState and onDestroy all call offerSession directly, so
        // it has to exist from this point onward.
        offerSession = OfferSessionFactory.getInstance(this, "universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, getApplicationContext());


        // This is true only if something, such as ageVerificationPendingDialogDisplay, has already
        // set it by this point.
        if(ageVerificationPending) {
            startActivity(terms.intentForTermsDialogActivity());
        }

        applyImmersiveMode();

        Handler handler = new Handler();
        // The runnable receives this activity and runs on the main thread's looper 2000 ms later.
        handler.postDelayed(new DelayedStartUpRunnable(this), 2000);

    }

    public void applyImmersiveMode(){
        // API 19 and above get sticky immersive mode with status and navigation bars hidden, plus
        // a listener for visibility changes. API 14 to 18 only dim the bars with LOW_PROFILE.
        // Below API 14 nothing changes.
        if (Build.VERSION.SDK_INT >= 19) {
            if (getWindow() == null || getWindow().getDecorView() == null) {
                return;
            }
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            decorView.setOnSystemUiVisibilityChangeListener(new ImmersiveModeListener(this));
        } else if(Build.VERSION.SDK_INT >= 14) {
            // The root view only exists after setContentView(R.layout.game); before that it is
            // null and this step is skipped.
            View rootElement = findViewById(R.id.root);
            if(rootElement != null) {
                rootElement.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }

        Log.d("DEBUG", "Immersive mode. API level: " + Integer.toString(Build.VERSION.SDK_INT));
      }

    public void startGame() {
        // The layout is set and the game built only when the downloader's Init returns true, and
        // only once: the terms answer and DelayedStartUpRunnable both come here.
        if(renderer == null && downloader.Init(false)) {
            this.setContentView(R.layout.game);
            setupGame();
        }

    }

    void setupGame() {
        renderer = new Renderer();
        glView = new leGLSurfaceView(this);
        // Asks the view to keep the EGL context across pause, so a resume leads Renderer to resize
        // rather than initialise again.
        glView.setPreserveEGLContextOnPause(true);
        // This must come before registerScreenShotCallback and registerJavaMethods, because both
        // of them call NIFCallWrapper.GetIf.
        NIFCallWrapper.Init(javaNative, glView, this);

        renderer.registerScreenShotCallback();
        registerJavaMethods();

        glView.setRenderer(renderer);
        RelativeLayout rootView = (RelativeLayout)findViewById(R.id.root);
        // Index 0 places the GL view behind the root's other children, so they draw over the game.
        rootView.addView(glView, 0);

        RelativeLayout youtubeView = (RelativeLayout)findViewById(R.id.youtube_view);
        YouTubePlayerFragment youtubeFragment = (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);

        gameData = new leGameSpecificData(this);
        billing = new leBilling(this, BillingSettings.get());

        soundManager = new leSoundManager(this, downloader.GetPath());
        youtubePlayer = new leYoutubePlayer("YOUR_YOUTUBE_API_KEY", youtubeFragment, youtubeView, glView, soundManager);

        // The facebook helper exposes its methods to native code only after the age criteria were
        // met.
        if(ageVerificationMet) {
            facebook.RegisterJavaMethods();
        }

        // Runs last, after ageVerificationMet has its final value, because leFuseboxx receives
        // that flag.
        setupFuseboxx();
    }

    void initAppTracker() {
        // Called only from ageVerificationCriteriaMet. measureSession records a session here and
        // is called again on each resume.
        MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
        appTracker = MobileAppTracker.getInstance();
        appTracker.setDebugMode(false);
        appTracker.setAllowDuplicates(false);
        appTracker.setReferralSources(this);
        appTracker.measureSession();

    }

    void setupFuseboxx() {
        // Both ad zones are created before PreloadAllAds, so the preload covers both of them.
        fuseboxx = new leFuseboxx("YOUR_FUSEBOXX_APP_ID", this, ageVerificationMet);
        fuseboxx.CreateAdWithZoneID("default");
        fuseboxx.CreateAdWithZoneID("reward");
        fuseboxx.PreloadAllAds();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if(facebook != null) {
            facebook.OnStart();
        }
    }

    /**
     * Returns an empty string until onCreate has stored the downloader's path.
     */
    public static String GetAssetsPath() {
        Log.d("PATH", assetsPath);
        return assetsPath;
    }

    public Renderer getRenderer() {
        return renderer;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back goes to native code once NIFCallWrapper has an interface; otherwise the activity
        // finishes.
        if(javaNative != null && NIFCallWrapper.HasIf() == true) {
            NIFCallWrapper.GetIf().BackButtonPressed();
        }
        else {
            finish();
        }
    }

    @Override
    public void onPause() {
        // Every helper is null-checked because pause can arrive before setupGame has created them.
        // The GL view pauses before native code is told the app is resigning active.
        super.onPause();

        if(glView != null) {
            glView.onPause();
        }

        if(soundManager != null) {
            soundManager.pause();
        }

        if(NIFCallWrapper.HasIf()) {
            NIFCallWrapper.GetIf().OnApplicationWillResignActive();
        }

        if(fuseboxx != null) {
            fuseboxx.OnPause();
        }

        offerSession.onPause();
    }


    @Override
    public void onResume() {
        // Mirrors onPause. appTracker is non-null only after the age criteria were met, so
        // sessions are measured only in that case.
        super.onResume();

        if(glView != null) {
            glView.onResume();
        }

        if(soundManager != null) {
            soundManager.resume();
        }

        if(NIFCallWrapper.HasIf()) {
            NIFCallWrapper.GetIf().OnApplicationDidBecomeActive();
        }

        if(fuseboxx != null) {
            fuseboxx.OnResume(this);
        }

        if(downloader != null) {
            downloader.OnResume();
        }

        if(appTracker != null) {
            appTracker.setReferralSources(this);
            appTracker.measureSession();
        }

        offerSession.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10001 carries a purchase result. The sku comes from the purchase JSON's
        // productId and stays "" if parsing fails. Revenue is priceMicros times 1e-6, so 990000
        // micros gives 0.99.
        if (requestCode == 10001 && appTracker != null) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                String sku = "";
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    sku = jo.getString("productId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int priceMicros = billing.GetPriceMicroForSku(sku);
                String currencyCode = billing.GetCurrencyCodeForSku(sku);
                appTracker.measureEvent(new MATEvent("purchase").withReceipt(purchaseData, signature).withCurrencyCode(currencyCode).withRevenue(1e-6 * priceMicros));
            }
        }

        if(facebook != null) {
            facebook.OnActivityResult(requestCode, resultCode, data);
        }
        // super runs only when billing does not exist yet or does not handle the result.
        if(billing == null || !billing.HandleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(facebook != null) {
            facebook.OnSaveInstanceState(outState);
        }
        offerSession.onSaveInstanceState(this, outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            // The flags are applied again on every regain of focus, so the system bars hide again
            // after something else has held focus.
            applyImmersiveMode();
        }
    }



    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(facebook != null) {
            facebook.OnStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(billing != null ) {
            billing.Dispose();
        }

        if (soundManager != null) {
            soundManager.cleanup();
        }

        if(fuseboxx != null) {
            fuseboxx.OnDestroy();
        }

        offerSession.closeSession();

        // The wrapper is disposed last, after billing, sound and fuseboxx have been torn down.
        NIFCallWrapper.Dispose();
    }


    public void OnQuitGameComplete() {

        // runOnUiThread moves the work to the UI thread, whatever thread native code calls from.
        runOnUiThread(new QuitGameCompleteRunnable(this));
    }

    public boolean IsAgeVerificationCriteriaMet() {
        return ageVerificationMet;
    }

    /**
     * Stops the native per-frame update first; Renderer still clears each frame. Then it asks
     * native code to close. getRenderer is null until setupGame has run.
     */
    public void QuitGame() {
        Log.d("DEBUG", "QuitGame()");
        getRenderer().setDrawingEnabled(false);
        NIFCallWrapper.GetIf().CloseGame();
    }

    public void GameInitComplete() {
        runOnUiThread(new GameInitCompleteRunnable(this));
    }

    public void ShowOffers() {
        runOnUiThread(new ShowOffersRunnable(this));
    }


    public void CloseOffers() {
        runOnUiThread(new CloseOffersRunnable(this));
    }

    public void TellAFriend() {
        runOnUiThread(new TellAFriendRunnable(this));
    }

    /**
     * An empty url is ignored, and the exact token "TellAFriend" routes to TellAFriend instead of
     * opening a view intent.
     */
    public void OpenURL(String url) {
        if(!url.equals("")) {
            if(url.equals("TellAFriend")) {
                TellAFriend();
            } else {
                Log.i("DEBUG", "OpenURL: " + (Uri.parse(url)).toString());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }
    }


    /**
     * Traced examples: pt_BR gives "pt-BR", Locale.TRADITIONAL_CHINESE gives "zh-Hant", zh_CN or
     * plain zh gives "zh-Hans", and anything else gives only its language, so en_US gives "en" and
     * zh_HK gives "zh".
     */
    public String GetDeviceLocale()
    {
        String locale ="";

        if (getResources().getConfiguration().locale.toString().equalsIgnoreCase("pt_BR"))
        {
            locale = "pt-BR";
        }
        else if (getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE))
        {
            locale = "zh-Hant";
        }
        else if (getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE) || getResources().getConfiguration().locale.equals(Locale.CHINESE))
        {
            locale = "zh-Hans";
        }
        else
        {
            locale = getResources().getConfiguration().locale.getLanguage();
        }

        Log.d("DEBUG", "DEVICE LOCALE: " + locale);
        return locale;

    }



    /*Velteno Compliance age verification callbacks*/
    @Override
    public void ageVerificationCriteriaMet() {

        // The flag is set before startGame because setupGame reads it for the facebook helper and
        // fuseboxx.
        ageVerificationMet = true;
        initAppTracker();
        startGame();
    }

    @Override
    public void ageVerificationCriteriaNotMet() {

        ageVerificationMet = false;
        startGame();
    }

    @Override
    public void ageVerificationPendingDialogDisplay() {

        ageVerificationPending = true;
    }

    /*Velteno Compliance Offers callbacks*/
    @Override
    public void offersClosed() {

    }

    @Override
    public void offersReleased() {
    }

    @Override
    public void pauseDrawing() {
    }

    @Override
    public void restartDrawing() {
    }

    /*StartUpTriggableIf*/
    @Override
    public void StartUp() {
        // Unlike startGame, this sets the layout and builds the game without checking the renderer
        // or the downloader.
        this.setContentView(R.layout.game);
        setupGame();
    }

}
