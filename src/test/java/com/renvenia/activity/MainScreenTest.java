/*
 * Robolectric tests of the main screen: the language picker, exiting on a double back press, the
 * start-up validity check and the remote message fetch. Each test gets a MainActivity from
 * launch(), after setUp has reset the preferences and the static back press time. Tests write
 * preferences with commit() before launch so the activity reads them as it starts. Results are
 * read from preferences, views, the static download task list and Robolectric's latest toast and
 * dialog.
 */
package com.renvenia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.renvenia.TestSupport;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import app.lessons.AppManager;
import app.lessons.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = TestSupport.prefs(TestSupport.reset());
        Field last = MainActivity.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        // A null target works only because the field is static. It outlives each activity, so a
        // press recorded by an earlier test under 3 s ago would make the first press here exit.
        last.setLong(null, 0L);
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what start-up posted to the main thread, so views hold their final text before a
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // The saved language shows at start; the dialog lists the names, a pick saves the code.
    @Test
    public void languageDialogListsNamesAndSavesThePick() {
        prefs.edit().putString("LanguageCode", "de").commit();
        MainActivity activity = launch();
        assertEquals("German", activity.languageButton.getText().toString());

        activity.languageButton.performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(activity.languageNames.size(), items.getAdapter().getCount());
        // The position comes from the activity's own list, and the next line checks that the
        // dialog shows the same name there.
        int french = activity.languageNames.indexOf("French");
        assertEquals("French", items.getAdapter().getItem(french).toString());
        items.performItemClick(null, french, french);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fr", prefs.getString("LanguageCode", null));
        assertEquals("French", activity.languageButton.getText().toString());
    }

    // One press warns and stays; a second within 3 s cancels every download and finishes.
    @Test
    public void backTwiceWithinThreeSecondsCancelsDownloadsAndFinishes() {
        MainActivity activity = launch();
        DownloadTask task = new DownloadTask(null);
        AppManager.downloadTasks.add(task);

        activity.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(task.cancelled);

        activity.onBackPressed();
        assertTrue(task.cancelled);
        // The shared static list must also be emptied, not just its task cancelled.
        assertTrue(AppManager.downloadTasks.isEmpty());
        assertTrue(activity.isFinishing());
    }

    // The check's and the message's servers can't be reached here, so both run as offline.

    // Offline, the check fails on a first start, the activity finishes and nothing is marked
    // valid; once ValidData is set the check is skipped.
    @Test
    public void validityCheckFinishesOfflineUnlessDataIsValid() {
        prefs.edit().remove("ValidData").commit();
        assertTrue(launch().isFinishing());
        assertFalse(prefs.contains("ValidData"));

        prefs.edit().putBoolean("ValidData", true).commit();
        assertFalse(launch().isFinishing());
    }

    // Offline, the message file can't be read, so no dialog is offered.
    @Test
    public void remoteMessageOfflineShowsNoDialog() throws Exception {
        // Threads alive before launch are set aside. Only threads started by launch or the fetch
        // are waited on below, and only those at minimum priority, each for at most 30 s.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        MainActivity activity = launch();
        AppManager.getInstance().fetchRemoteMessage(activity);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getPriority() == Thread.MIN_PRIORITY) {
                t.join(30000);
            }
        }
        // Lets anything the finished worker posted to the main thread run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
