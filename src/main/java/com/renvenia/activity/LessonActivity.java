/*
 * Lists the lessons of one pack chosen on the previous screen and lets the user filter them by
 * typing. onCreate applies the theme, restores saved state, and opens the shared database through
 * initDatabase. It then wires the views and queries tblDetail for the pack named in the intent
 * extras, turning each row into a Lesson for the adapter. The search box calls adapter.filter on
 * each keystroke. onResume scrolls to the lesson last saved in preferences for this pack. Static
 * state in AppManager and AdManager is shared with the other screens and round-tripped through
 * onSaveInstanceState.
 */
package com.renvenia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.renvenia.R;

import app.lessons.AdManager;
import app.lessons.AppManager;
import app.lessons.DatabaseHelper;
import app.lessons.Lesson;
import app.lessons.LessonAdapter;
import app.lessons.SpacingItemDecoration;
import app.lessons.TouchFeedbackListener;

@SuppressLint("Range")
public class LessonActivity extends AppCompatActivity {

    ImageButton backButton;
    RecyclerView recyclerView;
    EditText searchEdit;

    LessonAdapter adapter;
    /**
     * Key of the form "<packGroupId>-<packId>"; for example, group 2 and pack 3 give "2-3". It is
     * used to look up the saved lesson ID in preferences and is handed to every Lesson.
     */
    String packKey;
    /**
     * IDs of all rows in query order; the same list instance is passed into every Lesson.
     */
    ArrayList<String> lessonIds;
    ArrayList<Lesson> items = new ArrayList<>();

    /**
     * Handles focus changes on searchEdit. Gaining focus forces the soft keyboard open; losing it
     * hides the keyboard, including the clearFocus at the end of onCreate.
     */
    private void onFocusChanged(View v, boolean hasFocus) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    private void initViews() {

        backButton = findViewById(R.id.backButton);
        recyclerView = findViewById(R.id.recyclerView);
        searchEdit = findViewById(R.id.searchEdt);

        backButton.setOnTouchListener(new TouchFeedbackListener());
        backButton.setOnClickListener(this::onBackClicked);

        // filter the list while typing
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, so the list narrows as each character is typed. adapter is
                // only assigned later in onCreate, so this relies on no text change arriving
                // before then.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(this::onEditorAction);
        searchEdit.setOnFocusChangeListener(this::onFocusChanged);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    // Close keyboard when click Search
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        }

        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the keyboard is hidden.
        return false;
    }

    private void scrollToCurrentPack() {

        // scroll to the last lesson saved for this pack
        SharedPreferences preferences = this.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        // The "1" default never applies because the key is checked first. The stored value is a
        // lesson ID, turned into a list position through lessonIds.
        if (preferences.contains(packKey)) {

            int index = lessonIds.indexOf(preferences.getString(packKey, "1"));
            recyclerView.smoothScrollToPosition(index);

        }
    }

    /**
     * Restores AppManager.savePath and the ad flag written by onSaveInstanceState. It then opens
     * the database only if no earlier screen has opened it already; SQLCipher's native libraries
     * must be loaded before DatabaseHelper.create.
     */
    public void initDatabase(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            AppManager.savePath = savedInstanceState.getString("AUDIO_PATH");

            // The saved flag is applied only when the in-memory flag is false, so a true value set
            // during this process is never turned back to false.
            if (!AdManager.adsRemoved) {

                // restore ad-free state
                AdManager.adsRemoved = savedInstanceState.getBoolean("DisableAds",
                        false);
            }

        }

        // Database
        if (AppManager.database == null) {

            SQLiteDatabase.loadLibs(this);
            DatabaseHelper helper = DatabaseHelper.create(this,
                    "Data.db");
            AppManager.database = helper.getDatabase();

        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving so it does not stay open over the previous screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set theme
        int theme = AppManager.getInstance().getSavedTheme(this);
        AppManager.applyTheme(this, theme);

        // layout
        setContentView(R.layout.lesson_list_activity);

        // init saved value
        initDatabase(savedInstanceState);

        // rotate screen
        setRequestedOrientation(AppManager.getScreenOrientation(this));

        // init views
        initViews();

        // get data from packages activity
        Intent intent = getIntent();
        // Extras come from MainActivity's child click; missing IDs default to 0.
        final int packGroupId = intent.getIntExtra("PackGroupID", 0);
        final int packId = intent.getIntExtra("PackID", 0);
        final String packName = intent.getStringExtra("PackName");

        // database
        if (AppManager.database == null) {
            SQLiteDatabase.loadLibs(LessonActivity.this);
            DatabaseHelper helper = DatabaseHelper.create(LessonActivity.this,
                    "Data.db");
            AppManager.database = helper.getDatabase();
        }

        // SQL query
        String sql = "SELECT *, '' AS ArrContent FROM tblDetail "
                + "WHERE PackGroupID = " + packGroupId
                + " AND PackID = " + packId
                + " ORDER BY Replace(Title,'\"','')";

        // Pack 4 of group 1 is grouped by note
        if (packGroupId == 1 && packId == 4) {
            // Rows that share a Note collapse into one lesson whose ArrContent joins their Content
            // values with '---'. The default query selects an empty ArrContent so both queries
            // expose the same columns. Both order by Title with double quotes removed, so a quoted
            // title sorts by its first letter.
            sql = "SELECT *, GROUP_CONCAT(Content,'---') AS ArrContent FROM tblDetail "
                    + "WHERE PackGroupID = " + packGroupId
                    + " AND PackID = " + packId
                    + " GROUP BY Note ORDER BY Replace(Title,'\"','')";
        }

        Cursor cursor = AppManager.database.rawQuery(sql, null);
        // The do-while reads the first row before testing, so the query must return at least one
        // row.
        cursor.moveToFirst();

        lessonIds = new ArrayList<String>();
        do {
            lessonIds.add(cursor.getString(cursor.getColumnIndex("ID")));
        } while (cursor.moveToNext());

        // Rewinds for the second pass, which builds the Lesson objects.
        cursor.moveToFirst();

        packKey = packGroupId + "-" + packId;

        // retrieve data cursor
        do {

            // get fields
            String lessonId = cursor.getString(cursor
                    .getColumnIndex("ID"));
            String lessonTitle = cursor.getString(cursor
                    .getColumnIndex("Title"));
            // Preview and full HTML both come from Content: the preview is reduced to plain text
            // below, while lessonHtmlContent keeps the markup.
            String lessonPreviewContent = cursor.getString(cursor
                    .getColumnIndex("Content"));
            String lessonHtmlContent = cursor.getString(cursor
                    .getColumnIndex("Content"));
            String lessonNote;
            String arrContent = cursor.getString(cursor
                    .getColumnIndex("ArrContent"));

            // prepare preview
            lessonPreviewContent = Html.fromHtml(lessonPreviewContent)
                    .toString();
            // Collapses blank lines, then caps the preview at 250 characters. A 300-character text
            // becomes its first 250 characters plus "...", 253 characters in all.
            lessonPreviewContent = lessonPreviewContent.replaceAll("\n\n", "\n").trim();
            if (lessonPreviewContent.length() > 250)
                lessonPreviewContent = lessonPreviewContent.substring(0, 250) + "...";

            // note, or audio path for other groups
            if (packGroupId == 1) {
                // For group 1 the note field holds the Note column. For other groups it holds an
                // audio URL built from AppManager.baseUrl and only the file name of Audio; for
                // example, "a/b/x.mp3" keeps "x.mp3".
                lessonNote = cursor.getString(cursor.getColumnIndex("Note"));
            } else {
                String[] separated = cursor.getString(cursor
                        .getColumnIndex("Audio")).split("/");
                lessonNote = AppManager.baseUrl + "/Data/EnglishEssays/" + separated[separated.length - 1];
            }
            final Lesson lesson = new Lesson(lessonId, lessonTitle,
                    lessonPreviewContent, lessonHtmlContent, lessonNote, lessonIds, packKey, arrContent,
                    packName);
            items.add(lesson);

        } while (cursor.moveToNext());

        cursor.close();

        // init adapter
        adapter = new LessonAdapter(this, R.layout.lesson_cell, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // dividers and spacing
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));

        // close keyboard after launch
        searchEdit.clearFocus();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Rebinds all rows on each return to this screen, then posts the scroll so it runs after
        // the RecyclerView has been laid out.
        super.onResume();

        // show ads
        AdManager.showActivityBanner(this);

        // rotate screen
        setRequestedOrientation(AppManager.getScreenOrientation(this));

        // reload adapter
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // scroll
        recyclerView.post(LessonActivity.this::scrollToCurrentPack);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in initDatabase.
        outState.putString("AUDIO_PATH", AppManager.savePath);
        outState.putBoolean("DisableAds", AdManager.adsRemoved);
    }
}
