/*
 * Robolectric tests of the settings screen, the remove-ads purchase and the ads calls.
 * openSettings() reaches SettingActivity the way a user does: it clicks the main screen's settings
 * button and builds the activity from the intent that click started. row() and text() build a
 * fresh row from the list's adapter on each call, so a value read after a change reflects the
 * saved state. The billing client a and Appodeal answer synchronously and record into static
 * fields, so most checks need no looper idle.
 */
package com.renvenia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a;
import com.appodeal.ads.Appodeal;
import com.renvenia.R;
import com.renvenia.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.lessons.AdManager;
import app.lessons.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The settings screen as the main screen's settings button opens it. */
    private static SettingActivity openSettings() {
        MainActivity main = launchMain();
        main.findViewById(R.id.settingButton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        idle();
        return settings;
    }

    private static ListView list(SettingActivity s) {
        return s.findViewById(R.id.settingsList);
    }

    private static View row(SettingActivity s, int position) {
        // With no view to reuse, the adapter has to build the row anew on each call.
        return list(s).getAdapter().getView(position, null, list(s));
    }

    private static String text(SettingActivity s, int position, int id) {
        return ((TextView) row(s, position).findViewById(id)).getText().toString();
    }

    private static void click(SettingActivity s, int position) {
        list(s).performItemClick(null, position, position);
        idle();
    }

    // The rows, with the price the billing query gave; the back button finishes.
    @Test
    public void settingsRowsAndBackButton() {
        SettingActivity s = openSettings();
        // Each pair is a title and a value. The price is the one the billing client's i() gives
        // every SKU. Rows with an empty title are expected to be disabled and all others enabled.
        String[][] rows = {{"Screen orientation", ""}, {"Change theme", ""}, {"Storage used", "0 B"},
                {"", ""}, {"Remove Ads", "$0.99"}, {"", ""}, {"Rate/review app", ""}, {"Share app", ""},
                {"More apps ...", ""}, {"", ""}, {"Email support", ""}, {"Version", "1.5.1"}};
        assertEquals(rows.length, list(s).getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(s, i, R.id.txtSettingTitle));
            assertEquals(rows[i][1], text(s, i, R.id.txtSettingValue));
            assertEquals(!rows[i][0].isEmpty(), list(s).getAdapter().isEnabled(i));
        }
        s.findViewById(R.id.backButton).performClick();
        assertTrue(s.isFinishing());
    }

    // Landscape is saved, applied, and checked again when the row is rebuilt.
    @Test
    public void choosingLandscapeSavesAndAppliesIt() {
        SettingActivity s = openSettings();
        row(s, 0).findViewById(R.id.btnLandScape).performClick();
        int landscape = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        assertEquals(landscape, TestSupport.prefs(context).getInt("Screen-Orientation", -1));
        assertEquals(landscape, s.getRequestedOrientation());
        // row() builds the row again here, so the checked button must come from the saved setting.
        assertEquals(R.id.btnLandScape,
                ((RadioGroup) row(s, 0).findViewById(R.id.choicegroup)).getCheckedRadioButtonId());
    }

    // Re-selecting the saved theme restarts nothing; another one is saved and restarts.
    @Test
    public void choosingAnotherThemeSavesItAndRestarts() {
        SettingActivity s = openSettings();
        // Takes the laid-out child rather than a row() copy, so the selection acts on the spinner
        // the screen shows. Index 1 is row 1 only while the list starts at its first row.
        Spinner spinner = list(s).getChildAt(1).findViewById(R.id.spinner);
        // The listener is called directly because selecting the already selected position through
        // the spinner fires no selection event. Position 0 is the saved theme in this test.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), 0, 0);
        assertNull(shadowOf(s).getNextStartedActivity());

        spinner.setSelection(3, false);
        idle();
        assertEquals(3, TestSupport.prefs(context).getInt("SETTING_THEME", -1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    // Confirming the storage dialog empties the save folder (kept) and shows the new size.
    @Test
    public void confirmingClearEmptiesSaveFolderAndShowsSize() throws Exception {
        // 1024 bytes at the top and 512 in a subfolder make 1536 bytes. The row must show this as
        // 1536 / 1024 = 1.5 KB, which proves nested files are counted.
        File dir = Files.createTempDirectory("save").toFile();
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "a.mp3").toPath(), new byte[1024]);
        Files.write(new File(dir, "sub/b.mp3").toPath(), new byte[512]);
        // savePath is static and is set before the activity is built, so the size row reads this
        // folder.
        AppManager.savePath = dir.getPath() + "/";
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.5 KB", text(s, 2, R.id.txtSettingValue));

        click(s, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // An empty listing means the subfolder went too, while the folder itself stays.
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
        assertEquals("0 B", text(s, 2, R.id.txtSettingValue));
    }

    // The stand-in answers the purchase flow unpaid: the failure dialog, ads stay on.
    @Test
    public void unpaidPurchaseShowsFailureAndKeepsAds() {
        SettingActivity s = openSettings();
        // The client's d() hands the purchases listener code 3 and no purchase, which must end in
        // the failure dialog.
        click(s, 4);
        assertEquals("Failed to purchase the \"RemoveAds\".",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(AdManager.adsRemoved);
        assertFalse(context.getSharedPreferences("removeads", 0).getBoolean("removeads", false));
    }

    // A pending purchase changes nothing; a bought one is restored, saved and acknowledged,
    // and the settings row then shows the check and starts no purchase.
    @Test
    public void boughtPurchaseIsRestoredAtStart() throws Exception {
        // State 2 is not the purchased state 1, so this purchase must leave ads on.
        a.addPurchase(new Purchase("{\"productId\":\"removeads\",\"purchaseState\":2,\"purchaseToken\":\"t0\"}"));
        // The client's j() and h() call back before returning, so the query has finished by the
        // next line.
        AppManager.getInstance().initBilling(context);
        assertFalse(AdManager.adsRemoved);

        // Without clearing, the t0 purchase would still be reported alongside the bought one.
        a.clearPurchases();
        Purchase bought = new Purchase("{\"productId\":\"removeads\",\"purchaseToken\":\"t1\"}");
        a.addPurchase(bought);
        AppManager.getInstance().initBilling(context);
        assertTrue(AdManager.adsRemoved);
        assertTrue(context.getSharedPreferences("removeads", 0).getBoolean("removeads", false));
        // The client's acknowledge sets the flag on added purchases whose token matches. True
        // therefore shows that the app acknowledged t1, on this same object.
        assertTrue(bought.f());

        SettingActivity s = openSettings();
        assertEquals("\u2714", text(s, 4, R.id.txtSettingValue));
        click(s, 4);
        // A purchase flow here always ends in the failure dialog, so no dialog shows that none was
        // started.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Either preference file saying ads are removed keeps the SDK from starting.
    @Test
    public void initializeSkippedWhenAdsRemovedByPreference() {
        for (String file : new String[]{"removeads", "MyLessonsFile"}) {
            TestSupport.reset().getSharedPreferences(file, 0).edit().putBoolean("removeads", true).commit();
            boolean[] called = {false};
            // A one-element array lets the lambda record the call, since a lambda can't assign a
            // captured local.
            AdManager.initialize(context, () -> called[0] = true);
            assertTrue(AdManager.adsRemoved);
            // Appodeal.initialize always sets this flag, so false means it was never called.
            assertFalse(Appodeal.initialized);
            assertFalse(called[0]);
            context.getSharedPreferences(file, 0).edit().clear().commit();
        }
    }

    // With ads on, the main screen starts the SDK and shows the banner in its container.
    @Test
    public void mainScreenShowsBannerByContainerId() {
        launchMain();
        assertTrue(Appodeal.initialized);
        assertEquals(0x7f0b0055, R.id.banner);
        assertEquals(R.id.banner, Appodeal.lastBannerViewId);
        assertEquals(Appodeal.BANNER_VIEW, Appodeal.lastBannerShown);
    }

    // The interstitial's shown and closed reach the caller; once ads are removed no
    // interstitial or banner is shown and the container is hidden.
    @Test
    public void interstitialCallbacksAndNothingOnceAdsRemoved() {
        MainActivity main = launchMain();
        List<String> events = new ArrayList<>();
        AdManager.AdCallback callback = new AdManager.AdCallback() {
            public void onShown() { events.add("shown"); }
            public void onClose() { events.add("closed"); }
        };
        // Appodeal.show reports shown and then closed before returning, so both events must be in
        // the list at once. That needs AdManager to have registered interstitial callbacks that
        // forward to this callback.
        AdManager.showInterstitial(main, callback);
        assertEquals(List.of("shown", "closed"), events);

        AdManager.adsRemoved = true;
        // The main screen already showed a banner at start, so the field is reset to tell whether
        // anything is shown after removal.
        Appodeal.lastBannerShown = 0;
        AdManager.showInterstitial(main, callback);
        AdManager.showActivityBanner(main);
        assertEquals(2, events.size());
        assertEquals(0, Appodeal.lastBannerShown);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.banner).getVisibility());
    }
}
