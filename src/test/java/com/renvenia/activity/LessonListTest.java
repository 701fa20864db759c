/*
 * Opens LessonActivity for a pack group and pack id, then checks the screen. The checks cover the
 * laid-out RecyclerView rows, their view holders and lessons, the intents started, dialogs and
 * toasts, and the files in a temporary save folder. Packs in group 1 are text packs. Pack 2-1
 * holds audio rows with a download icon, which fetches from AppManager.baseUrl into
 * AppManager.savePath. Download results come from worker threads, so tests wait for a lesson's
 * status with TestSupport.await.
 */
package com.renvenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.R;
import com.renvenia.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lessons.AppManager;
import app.lessons.Lesson;
import app.lessons.LessonViewHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        AppManager.savePath = folder.getRoot().getPath() + "/";
    }

    /**
     * The pack name extra is not read from the database; it is carried through to later screens as
     * given.
     */
    private LessonActivity open(int group, int pack) {
        Intent intent = new Intent(context, LessonActivity.class)
                .putExtra("PackGroupID", group).putExtra("PackID", pack).putExtra("PackName", "Pack");
        return Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
    }

    private static List<String> titles(LessonActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleText)).getText().toString());
        }
        return titles;
    }

    private static LessonViewHolder row(LessonActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Returns null for a position that is not laid out, so only rows visible after setup can
        // be read.
        return (LessonViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void packRowsAreSortedWithShortPreviewsAndReadOnesDimmed() {
        // The read flag key is the group, the pack and the lesson id; here it marks lesson 1,
        // Nouns, as read.
        TestSupport.prefs(context).edit().putBoolean("1-1-1", true).commit();
        LessonActivity activity = open(1, 1);

        assertEquals(Arrays.asList("Algebra words", "Nouns", "Verbs"), titles(activity));
        String preview = row(activity, 2).subtitleText.getText().toString();
        // The long content is cut to a preview of 253 characters, counting the trailing dots.
        assertEquals(253, preview.length());
        assertTrue(preview.startsWith("A verb tells") && preview.endsWith("..."));
        // Row 1 is the read lesson and is drawn at 0.6 alpha. An unread row keeps full opacity.
        assertEquals(0.6f, row(activity, 1).titleText.getAlpha(), 0.001);
        assertEquals(1f, row(activity, 0).titleText.getAlpha(), 0.001);
    }

    @Test
    public void backButtonClosesTheList() {
        LessonActivity activity = open(1, 2);
        activity.findViewById(R.id.backButton).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void essaysPackGivesOneRowPerNote() {
        LessonActivity activity = open(1, 4);

        assertEquals(Arrays.asList("A trip", "My family", "My school"), titles(activity));
        // The row's ArrContent is its Note's essay parts joined with three dashes, the same form
        // the lesson screen splits for its spinner.
        assertEquals("I live with my parents and my sister.---On Sundays we have lunch together.",
                row(activity, 1).lesson.getArrContent());
    }

    @Test
    public void searchFiltersOnTitleOrContentIgnoringCase() {
        LessonActivity activity = open(1, 1);
        EditText search = activity.findViewById(R.id.searchEdt);
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // ALG matches only a title, and TEACHER matches only a row's content, each regardless of
        // case; an empty query shows all three rows again.
        search.setText("ALG");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("TEACHER");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void rowTapOpensTheLessonWithTheShownIds() {
        LessonActivity activity = open(1, 1);
        ((EditText) activity.findViewById(R.id.searchEdt)).setText("d");
        // The filter result is applied through posted work, so the looper is idled before the
        // first row is read.
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, 0).itemView.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("ID"));
        assertEquals("Algebra words", intent.getStringExtra("Title"));
        assertEquals("Sum, difference, product and quotient.", intent.getStringExtra("Content"));
        assertEquals("Words used in algebra.", intent.getStringExtra("Note"));
        assertEquals("Pack", intent.getStringExtra("PackName"));
        assertEquals("1-1", intent.getStringExtra("KeyStore"));
        assertEquals("", intent.getStringExtra("ArrContent"));
        // ArrayID lists only the rows shown after filtering, so the lesson screen moves within the
        // search result.
        assertEquals(Arrays.asList("2", "3"), intent.getStringArrayListExtra("ArrayID"));
    }

    @Test
    public void downloadOfflineShowsTheConnectionError() {
        LessonActivity activity = open(2, 1);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as offline, so a download tap shows the error dialog
        // instead of starting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(activity, 0).statusIcon.performClick();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No internet connectivity detected. Please reconnect and try again.", message.getText().toString());
    }

    @Test
    public void downloadSavesTheFileThenTheRowOpensTheLesson() throws Exception {
        HttpServer server = TestSupport.serve("RIFF-audio".getBytes());
        try {
            AppManager.baseUrl = TestSupport.url(server);
            LessonActivity activity = open(2, 1);
            LessonViewHolder holder = row(activity, 0);
            assertEquals("A rainy day", holder.titleText.getText().toString());

            holder.statusIcon.performClick();
            // One tap registers exactly one download task.
            assertEquals(1, AppManager.downloadTasks.size());
            TestSupport.await(() -> holder.lesson.getStatus() == Lesson.LessonStatus.COMPLETE);
            // The file is named by the last path segment of the row's audio URL and saved directly
            // in savePath.
            File file = new File(folder.getRoot(), "rainy_day.mp3");
            assertEquals("RIFF-audio", new String(Files.readAllBytes(file.toPath())));
            assertEquals(R.drawable.check, shadowOf(holder.statusIcon.getDrawable()).getCreatedFromResId());

            // Once the file is complete, the same icon opens the lesson instead of downloading
            // again.
            holder.statusIcon.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(AppManager.baseUrl + "/Data/EnglishEssays/rainy_day.mp3", intent.getStringExtra("Note"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadLeavesNoFileAndOffersItAgain() throws Exception {
        // Nothing is expected to answer on port 1, so the download fails.
        AppManager.baseUrl = "http://127.0.0.1:1";
        LessonViewHolder holder = row(open(2, 1), 0);
        holder.statusIcon.performClick();

        TestSupport.await(() -> holder.lesson.getStatus() == Lesson.LessonStatus.FAILED);
        // A failed download must leave the save folder empty and show the download icon again, so
        // it can be retried.
        assertEquals(0, folder.getRoot().list().length);
        assertEquals(R.drawable.ic_file_download_black_24dp, shadowOf(holder.statusIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowWithADownloadRunningSaysSoAfterARebind() {
        LessonActivity activity = open(2, 1);
        // Setting the status directly and rebinding shows that the row's look comes from the
        // lesson's status, whoever set it.
        row(activity, 0).lesson.setStatus(Lesson.LessonStatus.QUEUED);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().notifyItemChanged(0);
        // The rebind happens on the next layout pass, which the idle runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(activity, 0).progressBar.getVisibility());
        row(activity, 0).statusIcon.performClick();

        // A tap while a download is already queued only shows a toast.
        assertEquals("Downloading ...", ShadowToast.getTextOfLatestToast());
    }
}
