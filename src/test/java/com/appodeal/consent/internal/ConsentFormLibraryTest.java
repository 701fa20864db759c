/*
 * Drives ConsentForm's handlers directly and records every listener callback in calls, in order,
 * so the tests can check state, stored consent and which callbacks fired. The form runs on the
 * Unconfined dispatcher, and ConsentRequest and ConsentStorage are shared objects that the
 * handlers write to.
 */
package com.appodeal.consent.internal;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.appodeal.consent.Consent;
import com.appodeal.consent.ConsentManagerError;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentFormLibraryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> calls = new ArrayList<>();
    private final ConsentForm form = new ConsentForm(app, new ConsentForm.FormListener() {
        @Override public void onLoaded() { calls.add("loaded"); }
        @Override public void onError(ConsentManagerError error) { calls.add(error); }
        @Override public void onOpened() { calls.add("opened"); }
        @Override public void onClosed() { calls.add("closed"); }
    }, ConsentRequest.INSTANCE.dialogUrl(), CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));

    @Test
    public void loadedAndErrorsReachTheListener() {
        form.handleLoaded();
        assertEquals(ConsentForm.State.LOADED, form.getState());
        // Index 1 assumes handleLoaded recorded one entry first.
        form.handleError("x");
        assertTrue(calls.get(1) instanceof ConsentManagerError.ShowingError);
        assertEquals("x", ((Exception) calls.get(1)).getMessage());
        // Set back to LOADING, an error with a null message is still reported as ShowingError and
        // returns the form to IDLE.
        form.setState(ConsentForm.State.LOADING);
        form.handleError(null);
        assertTrue(calls.get(2) instanceof ConsentManagerError.ShowingError);
        assertEquals(ConsentForm.State.IDLE, form.getState());
    }

    @Test
    public void closeStoresTheDialogsConsentAndFinishesTheActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        form.setActivity(activity);
        ConsentRequest.INSTANCE.setShowing(true);
        JSONObject json = new JSONObject().put("status", "PERSONALIZED").put("zone", "eu");
        // Closing with a result stores it in both ConsentRequest and ConsentStorage, finishes the
        // bound activity, clears the showing flag and reports only onClosed.
        form.handleClose(json);

        Consent expected = new Consent(json);
        // Confirms that Consent reads the status string from the JSON.
        assertEquals(Consent.Status.PERSONALIZED, expected.getStatus());
        assertEquals(expected, ConsentRequest.INSTANCE.getConsent());
        assertEquals(expected, ConsentStorage.INSTANCE.load(app));
        assertTrue(activity.isFinishing());
        assertFalse(ConsentRequest.INSTANCE.isShowing());
        assertEquals(List.of("closed"), calls);
    }

    @Test
    public void closeWithoutResultMakesTheCurrentConsentNonPersonalized() throws Exception {
        ConsentRequest.INSTANCE.setConsent(new Consent(new JSONObject().put("status", "PERSONALIZED").put("zone", "eu")));
        // A close without a result keeps the current consent's zone, eu, but changes its status
        // from PERSONALIZED to NON_PERSONALIZED and stores it.
        form.handleClose(null);
        Consent consent = ConsentStorage.INSTANCE.load(app);
        assertEquals(Consent.Status.NON_PERSONALIZED, consent.getStatus());
        assertEquals("eu", consent.toJson().getString("zone"));
        assertEquals(consent, ConsentRequest.INSTANCE.getConsent());
    }
}
