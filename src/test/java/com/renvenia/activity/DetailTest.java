/*
 * Opens DetailActivity with the same extras the lesson list sends, filled from rows of the bundled
 * Data.db. It then observes the screen through the WebView's last loaded HTML, the list button's
 * text, the private player field, dialogs and preferences. setUp resets the statics, points
 * savePath at a temporary folder and points baseUrl at a local server answering 64 zero bytes.
 * Every controller that open builds is kept and torn down after the test, along with that server.
 * Background loads are awaited with TestSupport.await before any assertion about shown content.
 */
package com.renvenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.renvenia.R;
import com.renvenia.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.lessons.AppManager;
import app.lessons.DatabaseHelper;
import app.lessons.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The lesson screen, jobs 11–15: started as LessonAdapter starts it, on rows of the bundled Data.db. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private SharedPreferences prefs;
    private HttpServer server;
    /**
     * Collects every controller open creates, so tearDown can pause, stop and destroy each
     * activity a test started.
     */
    private final List<ActivityController<DetailActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = TestSupport.reset();
        prefs = TestSupport.prefs(context);
        AppManager.savePath = folder.getRoot().getPath() + "/";
        // Every path, audio included, is answered with the same 64 zero bytes.
        server = TestSupport.serve(new byte[64]);
        AppManager.baseUrl = TestSupport.url(server);
    }

    @After
    public void tearDown() {
        for (ActivityController<DetailActivity> c : opened) c.pause().stop().destroy();
        server.stop(0);
    }

    /** Starts the lesson with the extras LessonActivity's rows carry ("1-4": the Note's essays joined). */
    private DetailActivity open(String keyStore, String id, String... ids) {
        // The database is reopened for each open call, because reset nulls AppManager.database.
        AppManager.database = DatabaseHelper.create(context, "Data.db").getDatabase();
        // The subquery joins the Content of every row sharing this row's Note, separated by three
        // dashes, which is the form an essay pack carries.
        Cursor c = AppManager.database.rawQuery("SELECT Title, Content, Note, Audio, (SELECT GROUP_CONCAT(Content,'---')"
                + " FROM tblDetail d WHERE d.Note = t.Note) FROM tblDetail t WHERE ID = ?", new String[]{id});
        c.moveToFirst();
        // Packs whose key starts with 1- pass the Note column. Others pass a URL built from the
        // file name of the Audio column; for example, row 13 under 2-1 gives
        // baseUrl/Data/EnglishEssays/rainy_day.mp3.
        String note = keyStore.startsWith("1-") ? c.getString(2)
                : AppManager.baseUrl + "/Data/EnglishEssays/" + AppManager.lastPathSegment(c.getString(3));
        // ArrContent is filled only for pack 1-4. ArrayID keeps the given order, which sets where
        // previous and next can go.
        Intent intent = new Intent(context, DetailActivity.class).putExtra("ID", id).putExtra("Title", c.getString(0))
                .putExtra("Content", c.getString(1)).putExtra("Note", note).putExtra("PackName", "Pack")
                .putExtra("KeyStore", keyStore).putExtra("ArrContent", keyStore.equals("1-4") ? c.getString(4) : "")
                .putStringArrayListExtra("ArrayID", new ArrayList<>(Arrays.asList(ids)));
        c.close();
        // setup runs create, start and resume, so the lesson load has begun by the time this
        // returns.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String shown(DetailActivity a) {
        WebView webView = a.findViewById(R.id.webView);
        // Nothing has been loaded until the activity calls loadDataWithBaseURL; returning an empty
        // string lets contains checks simply fail until then.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static void awaitLesson(DetailActivity a, String title) throws InterruptedException {
        // Waits for both signs of a finished load: the bold title in the HTML and the title on the
        // list button.
        TestSupport.await(() -> shown(a).contains("<b>" + title + "</b>"));
        TestSupport.await(() -> title.equals(((Button) a.findViewById(R.id.listButton)).getText().toString()));
    }

    private static ExoPlayer player(DetailActivity a) throws Exception {
        // The player is private, so reflection reads it. It may be null when the lesson has no
        // audio.
        Field field = DetailActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (ExoPlayer) field.get(a);
    }

    private static String playing(DetailActivity a) {
        try {
            MediaItem item = player(a) == null ? null : player(a).getCurrentMediaItem();
            // Returns null while there is no player or no current item, which is what the
            // playing-not-null waits rely on.
            return item == null ? null : item.localConfiguration.uri.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void lessonShowsInThemeColourWithoutAudioBarAndIsRemembered() throws Exception {
        prefs.edit().putInt("SETTING_THEME", 2).commit(); // Ocean: textPrimary #E1F5FE
        // Opens id 2 from the ids 2, 1, 3, so it sits first in the list.
        DetailActivity a = open("1-1", "2", "2", "1", "3");
        awaitLesson(a, "Algebra words");

        assertTrue(shown(a).contains("<br><br>Sum, difference, product and quotient."));
        assertTrue(shown(a).contains("color: #e1f5fe;"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.audio_layout).getVisibility());
        // Reading a lesson stores a flag under the pack key plus the id, and stores the last
        // opened id under the pack key alone.
        assertTrue(prefs.getBoolean("1-1-2", false));
        assertEquals("2", prefs.getString("1-1", null));
    }

    @Test
    public void essayPackGetsOneSpinnerEntryPerEssayEachShowingItsPartAfterMoving() throws Exception {
        // Opens id 7 from the ids 10, 7, 9; next should move to 9 and previous to 10.
        DetailActivity a = open("1-4", "7", "10", "7", "9");
        Spinner spinner = a.findViewById(R.id.spinner);
        TestSupport.await(() -> shown(a).contains("I live with my parents"));

        // The two essay parts joined in ArrContent give two spinner entries.
        assertEquals(2, spinner.getCount());
        assertEquals("Essay #1", spinner.getItemAtPosition(0));
        assertEquals("Essay #2", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        TestSupport.await(() -> shown(a).contains("On Sundays we have lunch together."));
        assertFalse(shown(a).contains("I live with my parents"));

        a.findViewById(R.id.nextButton).performClick(); // from Essay #2: back to #1 of the next essay
        awaitLesson(a, "My school");
        TestSupport.await(() -> shown(a).contains("My school is near a big park."));
        // Moving to another lesson puts the spinner back on its first entry.
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        TestSupport.await(() -> shown(a).contains("We play football there after class."));

        spinner.setSelection(0);
        TestSupport.await(() -> shown(a).contains("My school is near a big park."));
        a.findViewById(R.id.previousButton).performClick(); // from Essay #1
        awaitLesson(a, "My family");
        assertTrue(shown(a).contains("I live with my parents"));
        spinner.setSelection(1);
        TestSupport.await(() -> shown(a).contains("On Sundays we have lunch together."));
    }

    @Test
    public void audioStreamsUntilDownloadedAndItsEndLoadsTheNextLessonAfterAnInterstitial() throws Exception {
        // Row 13 has no downloaded file yet, so the player must stream its URL from the server.
        DetailActivity a = open("2-1", "13", "13", "12");
        TestSupport.await(() -> playing(a) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.audio_layout).getVisibility());
        assertEquals(AppManager.baseUrl + "/Data/EnglishEssays/rainy_day.mp3", playing(a));

        // The next lesson's file is written before the end event, so the following lesson plays
        // the local file rather than a URL.
        File downloaded = new File(AppManager.savePath + "lost_key.mp3");
        FileUtils.writeStringToFile(downloaded, "ID3", "UTF-8");
        List<Boolean> playWhenReady = new ArrayList<>();
        player(a).addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean play, int reason) {
                playWhenReady.add(play);
            }
        });
        // Called directly instead of waiting for the played 64 bytes to end.
        a.onPlaybackStateChanged(Player.STATE_ENDED); // auto-next is on by default
        // Uri.fromFile gives the file: form the player is expected to receive for a downloaded
        // lesson.
        TestSupport.await(() -> Uri.fromFile(downloaded).toString().equals(playing(a)));
        awaitLesson(a, "The lost key");
        // The last-opened id for pack 2-1 is now 12, the next entry in ArrayID.
        assertEquals("12", prefs.getString("2-1", null));
        // second play: the interstitial's shown/closed paused, then resumed the player
        assertEquals(Arrays.asList(false, true), playWhenReady);
        assertTrue(player(a).getPlayWhenReady());
    }

    @Test
    public void speedStepsByATenthWithinBoundsAndRepeatLoopsTheLesson() throws Exception {
        // With the file present, row 12 plays from local storage.
        FileUtils.writeStringToFile(new File(AppManager.savePath + "lost_key.mp3"), "ID3", "UTF-8");
        DetailActivity a = open("2-1", "12", "13", "12");
        TestSupport.await(() -> playing(a) != null);

        a.findViewById(R.id.fasterButton).performClick();
        assertSpeed(a, "1.1x", 1.1f);
        // From 1.1, twelve more steps would give 2.3, but the screen, player and preference stay
        // at 2.0, so the top bound is 2.0.
        for (int i = 0; i < 12; i++) a.findViewById(R.id.fasterButton).performClick();
        assertSpeed(a, "2.0x", 2.0f);
        // Twenty steps down from 2.0 would reach zero, but speed stops at 0.3, so the bottom bound
        // is 0.3.
        for (int i = 0; i < 20; i++) a.findViewById(R.id.slowerButton).performClick();
        assertSpeed(a, "0.3x", 0.3f);

        a.findViewById(R.id.repeatButton).performClick();
        assertEquals(Player.REPEAT_MODE_ONE, player(a).getRepeatMode());
    }

    private void assertSpeed(DetailActivity a, String text, float speed) throws Exception {
        assertEquals(text, ((TextView) a.findViewById(R.id.speed)).getText().toString());
        // Float speeds are compared with a small tolerance, because adding a tenth repeatedly in
        // float is not exact.
        assertEquals(speed, player(a).getPlaybackParameters().speed, 0.001f);
        assertEquals(speed, prefs.getFloat("AudioSpeed", 0), 0.001f);
    }

    @Test
    public void previousAndNextMoveThroughArrayIdAndStopAtItsEnds() throws Exception {
        // Opens id 1, the middle of 2, 1, 3.
        DetailActivity a = open("1-1", "1", "2", "1", "3");
        awaitLesson(a, "Nouns");

        a.findViewById(R.id.previousButton).performClick();
        awaitLesson(a, "Algebra words");
        // At the first entry, another previous tap must not show a new loading dialog. Checking
        // that the latest dialog is the same instance proves that nothing was loaded.
        Dialog loading = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.previousButton).performClick();
        assertSame(loading, ShadowDialog.getLatestDialog());

        a.findViewById(R.id.nextButton).performClick();
        awaitLesson(a, "Nouns");
        a.findViewById(R.id.nextButton).performClick();
        awaitLesson(a, "Verbs");
        loading = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.nextButton).performClick();
        assertSame(loading, ShadowDialog.getLatestDialog());
        // After reaching the last entry, the stored last id is still 3.
        assertEquals("3", prefs.getString("1-1", null));
    }

    private static RecyclerView openList(DetailActivity a) {
        a.findViewById(R.id.listButton).performClick();
        // The dialog is shown through posted work, so the looper is idled before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only rows that have been laid out are children, so this reads the rows on screen in
        // display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleText)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listDialogShowsThePackAndATappedRowLoadsThatLesson() throws Exception {
        DetailActivity a = open("1-1", "1", "2", "1", "3");
        awaitLesson(a, "Nouns");
        RecyclerView list = openList(a);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals("Pack", ((TextView) dialog.findViewById(R.id.section_label)).getText().toString());
        assertEquals(Arrays.asList("Algebra words", "Nouns", "Verbs"), titles(list));
        View row = list.getChildAt(2);
        // Taps the centre of the third row with a down and up event 50 ms apart, so the touch goes
        // through the RecyclerView's own handling.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        awaitLesson(a, "Verbs");
        // Choosing a row also dismisses the list dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void essayPackListDialogHasOneRowPerNote() {
        DetailActivity a = open("1-4", "7", "10", "7", "9");
        // Pack 1-4 lists one row per Note, matching the list screen.
        assertEquals(Arrays.asList("A trip", "My family", "My school"), titles(openList(a)));
    }

    private static int icon(ImageButton button) {
        // Reads the resource id the drawable was inflated from, which shows which icon is set.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteTogglesTheSavedIdAndIconAndTextSizeStepsByTen() throws Exception {
        // The stored favourites are 1 and 3, so lesson 3 starts as a favourite.
        prefs.edit().putStringSet("Favorites", new HashSet<>(Arrays.asList("1", "3"))).commit();
        DetailActivity a = open("1-1", "3", "2", "1", "3");
        awaitLesson(a, "Verbs");
        ImageButton favorite = a.findViewById(R.id.favoriteButton);
        assertEquals(R.drawable.favorite, icon(favorite));

        favorite.performClick();
        // Toggling removes this lesson's id and leaves the others in the stored set.
        assertEquals(new HashSet<>(Arrays.asList("1")), prefs.getStringSet("Favorites", null));
        assertEquals(R.drawable.unfavorite, icon(favorite));
        favorite.performClick();
        assertEquals(new HashSet<>(Arrays.asList("1", "3")), prefs.getStringSet("Favorites", null));
        assertEquals(R.drawable.favorite, icon(favorite));

        ViewGroup panel = a.findViewById(R.id.slide_panel);
        WebView webView = a.findViewById(R.id.webView);
        // With no stored zoom, the WebView starts at 110. Each tap moves it by ten and saves it,
        // so 110 goes up to 120 and back down twice to 100.
        assertEquals(110, webView.getSettings().getTextZoom());
        panel.getChildAt(1).performClick(); // A+
        assertEquals(120, webView.getSettings().getTextZoom());
        assertEquals(120, prefs.getInt("TEXT_ZOOM", 0));
        panel.getChildAt(2).performClick(); // A-
        panel.getChildAt(2).performClick();
        assertEquals(100, webView.getSettings().getTextZoom());
        assertEquals(100, prefs.getInt("TEXT_ZOOM", 0));
    }

    @Test
    public void translateShowsEachLineWithItsCachedTranslationAndIsOffForEnglish() throws Exception {
        // With no LanguageCode stored, the translate button is disabled.
        assertFalse(open("1-1", "1", "2", "1", "3").findViewById(R.id.translateButton).isEnabled());

        prefs.edit().putString("LanguageCode", "vi").commit();
        String[] lines = {"A noun names a person, a place or a thing.", "Examples: teacher, city, book."};
        // The cache key is the title, five equals signs, then the content lines joined by
        // newlines. The value has the same shape with translated parts, and each line's
        // translation is matched by position.
        FileUtils.writeStringToFile(new File(FileUtils.getStoragePath() + "/vi.store"), new JSONObject()
                .put("Nouns ===== " + String.join("\n", lines), "Danh từ ===== V0\nV1").toString(), "UTF-8");
        DetailActivity a = open("1-1", "1", "2", "1", "3");
        awaitLesson(a, "Nouns");
        assertTrue(a.findViewById(R.id.translateButton).isEnabled());

        a.findViewById(R.id.translateButton).performClick();
        TestSupport.await(() -> shown(a).contains("(Danh từ)"));
        String muted = "<BR><font color='#5c6bc0'><i>("; // Default theme's textMuted
        assertTrue(shown(a).contains("<b>Nouns" + muted + "Danh từ)</i></font><BR></b>"));
        // Each original line must be followed by its own translation in the muted style: the first
        // line by V0, the second by V1.
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], shown(a).contains(lines[i] + muted + "V" + i + ")</i></font><BR>"));
        }
    }
}
