/*
 * Exercises the terms and age check through TermsFactory.getInstance against StandInServer. start
 * clears the recorded listener calls and builds a new host activity; awaitDownload polls until
 * getTermsConfig returns a different object; and answer types an age into a TermsActivity opened
 * from intentForTermsDialogActivity and presses accept. Decisions are stored, so a later start in
 * the same test reports met or notMet without showing the screen, while a newer server version or
 * a deleted stored file changes that outcome. Dialog checks read the message view of the latest
 * dialog that is still showing.
 */
package com.velteno.libterms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.TermsConfigController;
import com.velteno.libterms.http.TermsConfigControllerImpl;
import com.velteno.libterms.model.TermsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import unnamed.R;

/** The terms check as GameActivity joins it: TermsFactory.getInstance against the stand-in terms server. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    /**
     * Listener calls in order; start clears the list, so each assertion sees only the calls made
     * since the latest start.
     */
    private final List<String> calls = new ArrayList<String>();
    private final TermsListener listener = new TermsListener() {
        public void ageVerificationCriteriaMet() { calls.add("met"); }
        public void ageVerificationCriteriaNotMet() { calls.add("notMet"); }
        public void ageVerificationPendingDialogDisplay() { calls.add("pending"); }
    };

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private TermsImpl start() {
        calls.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast expects the factory to return TermsImpl, which provides getTermsConfig for
        // awaitDownload.
        return (TermsImpl) TermsFactory.getInstance(host, listener, true,
                Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitDownload(TermsImpl terms) throws InterruptedException {
        TermsConfig before = terms.getTermsConfig();
        // Compares by identity: waiting ends as soon as a different config object is in place,
        // after at most 500 rounds of 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && terms.getTermsConfig() == before; i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails if the same object is still in place when the limit is reached.
        assertNotSame("terms config downloaded", before, terms.getTermsConfig());
    }

    private static TermsActivity openScreen(Terms terms) {
        // The screen is launched with the intent the terms object builds, so it receives whatever
        // that object puts into the intent.
        return Robolectric.buildActivity(TermsActivity.class, terms.intentForTermsDialogActivity()).setup().get();
    }

    private static void answer(TermsActivity screen, String age) {
        ((EditText) screen.findViewById(R.id.velteno_termsAgeEditText)).setText(age);
        // Idling after the click lets dialogs and listener calls posted to the main looper run
        // before the assertions.
        screen.findViewById(R.id.velteno_termsAcceptButton).performClick();
        idle();
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was shown and when the latest one has been dismissed,
        // as happens after dismiss in the empty-age test.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.velteno_dialogMessage)).getText().toString();
    }

    @Test
    public void firstStartIsPendingAndScreenLinksServerTerms() throws Exception {
        TermsImpl terms = start();
        // pending is reported during start itself, before any download has completed.
        assertEquals(Arrays.asList("pending"), calls);
        awaitDownload(terms);

        TextView label = (TextView) openScreen(terms).findViewById(R.id.velteno_termsAcceptLabel);
        List<String> urls = new ArrayList<String>();
        for (android.text.style.URLSpan span : label.getUrls()) {
            urls.add(span.getURL());
        }
        // All three links come from the downloaded config, and each path ends in version 2.
        assertEquals(Arrays.asList("http://legal-server.example/terms/2", "http://legal-server.example/eula/2",
                "http://legal-server.example/privacy/2"), urls);
    }

    @Test
    public void ageAtLimitIsMetStoredAndSecondStartSkipsScreen() throws Exception {
        TermsImpl terms = start();
        awaitDownload(terms);
        TermsActivity screen = openScreen(terms);
        // 16 is exactly the required age and counts as met.
        answer(screen, "16");
        assertEquals(Arrays.asList("pending", "met"), calls);
        assertTrue(screen.isFinishing());

        // The stored decision makes the second start report met alone, with no pending.
        start();
        idle();
        assertEquals(Arrays.asList("met"), calls);
    }

    @Test
    public void underAgeIsNotMetRefusedAndStored() throws Exception {
        TermsImpl terms = start();
        awaitDownload(terms);
        TermsActivity screen = openScreen(terms);
        // 15 is one below the limit: it gives notMet and a refusal dialog, and the screen stays
        // open until that dialog is accepted.
        answer(screen, "15");
        assertEquals(Arrays.asList("pending", "notMet"), calls);
        assertEquals("Sorry, you are not old enough to accept these terms.", latestDialogMessage());
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.velteno_dialogAcceptButton).performClick();
        idle();
        assertTrue(screen.isFinishing());

        start();
        idle();
        assertEquals(Arrays.asList("notMet"), calls);
    }

    @Test
    public void emptyOrInvalidAgeShowsDialogAndCallsNothing() throws Exception {
        TermsActivity screen = openScreen(start());
        // A blank string is reported as empty, not as invalid.
        answer(screen, " ");
        assertEquals("Please enter your age.", latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        answer(screen, "abc");
        assertEquals("Please enter a valid age.", latestDialogMessage());
        // Neither bad input reaches the listener.
        assertEquals(Arrays.asList("pending"), calls);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void newerServerVersionMakesItPendingAgain() throws Exception {
        TermsImpl terms = start();
        awaitDownload(terms);
        answer(openScreen(terms), "20");

        // The user accepted version 1; the server now has version 2.
        SharedData stored = new SharedData(RuntimeEnvironment.getApplication());
        stored.loadStoredConfig();
        // Accepting stores the server's version 2, so the test rewrites it to 1 and saves the
        // change.
        assertEquals(Integer.valueOf(2), stored.getVersionUserAccepted());
        stored.setVersionUserAccepted(1);
        stored.saveStoredConfig();

        // This start still reads met from storage; only after its download completes does the
        // newer version count, so the following start is pending.
        awaitDownload(start());
        assertEquals(Arrays.asList("met"), calls);
        start();
        assertEquals(Arrays.asList("pending"), calls);
    }

    @Test
    public void serverDownUsesStoredConfigThenGlobalDefault() throws Exception {
        awaitDownload(start());
        StandInServer.stop();

        // Stored config: age 16 required.
        TermsImpl terms = start();
        assertEquals(Arrays.asList("pending"), calls);
        // 14 is below the stored requirement of 16, so the result is notMet even without the
        // server.
        answer(openScreen(terms), "14");
        assertEquals(Arrays.asList("pending", "notMet"), calls);

        // No stored state: the global minimum age (13).
        RuntimeEnvironment.getApplication().deleteFile("Velteno-SharedData");
        terms = start();
        // 13 equals the global minimum and counts as met.
        answer(openScreen(terms), "13");
        assertEquals(Arrays.asList("pending", "met"), calls);
    }

    @Test
    public void eachDownloadOnOneControllerGetsItsOwnResult() {
        final List<String> results = new ArrayList<String>();
        TermsConfigController.TermsConfigControllerListener downloads = new TermsConfigController.TermsConfigControllerListener() {
            public void termsDownloaded(TermsConfig config) { results.add("downloaded"); }
            public void termsDownloadFailed(String reason) { results.add("failed"); }
        };
        TermsConfigControllerImpl controller = new TermsConfigControllerImpl();
        controller.initWithConfig(ServerConfig.ENDPOINT_FALLBACK, ServerConfig.getSDKString(), "app",
                new SharedData(RuntimeEnvironment.getApplication()), true, null,
                Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT, null, "en");
        // Two downloads on the same controller each succeed; only the third, made after the server
        // stops, fails.
        controller.startDownloadTermsConfig(downloads);
        controller.startDownloadTermsConfig(downloads);
        StandInServer.stop();
        controller.startDownloadTermsConfig(downloads);
        // The results must all be present as soon as the calls return, because nothing waits
        // before this check.
        assertEquals(Arrays.asList("downloaded", "downloaded", "failed"), results);
    }
}
