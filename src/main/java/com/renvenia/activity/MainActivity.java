/*
 * Home screen: opens the encrypted lesson database, reads every package group and its packages
 * into groups, and shows them fully expanded in an ExpandableListView. A child click starts
 * LessonActivity with that pack's IDs and name. onCreate must apply the theme before
 * setContentView and set AppManager.savePath and baseUrl for the other screens. It must also call
 * loadPackages before initViews, because initViews reads groups and the two language lists that
 * loadPackages fills. A language dialog stores the chosen code in preferences, and two back
 * presses within three seconds cancel downloads and close the task.
 */
package com.renvenia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import com.renvenia.R;

import app.lessons.AdManager;
import app.lessons.AppManager;
import app.lessons.DatabaseHelper;
import app.lessons.DownloadTask;
import app.lessons.PackageGroup;
import app.lessons.PackageListAdapter;
import app.lessons.TouchFeedbackListener;

@SuppressLint("Range")
public class MainActivity extends AppCompatActivity {

    /**
     * Parallel to languageCodes: the same index gives the name and the code of one language.
     */
    public List<String> languageNames = new ArrayList<String>();
    public List<String> languageCodes = new ArrayList<String>();
    public Button languageButton;
    /**
     * Static, so the time of the last back press outlives the activity instance.
     */
    private static long lastBackPressTime;
    private ExpandableListView packList;
    private List<PackageGroup> groups;

    private void initViews() {

        languageButton = findViewById(R.id.languageButton);
        ImageButton settingButton = findViewById(R.id.settingButton);

        settingButton.setOnTouchListener(new TouchFeedbackListener());
        languageButton.setOnTouchListener(new TouchFeedbackListener());
        packList = findViewById(R.id.packList);

        PackageListAdapter adapter = new PackageListAdapter(MainActivity.this, packList,
                groups);

        packList.setAdapter(adapter);

        // child click opens the lesson list
        packList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                Intent intent = new Intent(MainActivity.this,
                        LessonActivity.class);
                // These keys are the ones LessonActivity reads; returning true marks the click as
                // handled.
                intent.putExtra("PackID",
                        groups.get(groupPosition).packages.get(childPosition).packId);
                intent.putExtra("PackGroupID",
                        groups.get(groupPosition).packGroupId);
                intent.putExtra("PackName",
                        groups.get(groupPosition).packages.get(childPosition).packName);
                startActivity(intent);

                return true;
            }
        });

        // expand all groups
        for (int i = 0; i < groups.size(); i++) {
            // Every group starts expanded.
            packList.expandGroup(i);
        }

        languageButton.setOnClickListener(this::showLanguageDialog);

        // show the saved language
        SharedPreferences preferences = this.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        String curLanguage = preferences.getString("LanguageCode", "en");
        // Expects the saved code, or "en" when none is stored, to be present in languageCodes.
        languageButton.setText(languageNames.get(languageCodes.indexOf(curLanguage)));

    }

    /**
     * which is the tapped row of a dialog built from languageNames in order, so the same index
     * picks the code to store.
     */
    private void onLanguageSelected(DialogInterface dialog, int which) {

        SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences(
                "MyLessonsFile", MODE_PRIVATE).edit();
        editor.putString("LanguageCode", languageCodes.get(which));
        editor.apply();

        languageButton.setText(languageNames.get(which));
    }

    private void showLanguageDialog(View view) {
        // Dialog show and choose language
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(languageNames.toArray(new CharSequence[languageNames.size()]),
                this::onLanguageSelected);
        builder.show();
    }

    /**
     * Reopens the database on every call and replaces AppManager.database. The do-while expects
     * tblPackageGroup to have at least one row; a group may have no packages.
     */
    private void loadPackages() {

        languageCodes = AppManager.getInstance().getLanguages(true);
        languageNames = AppManager.getInstance().getLanguages(false);

        // database
        SQLiteDatabase.loadLibs(MainActivity.this);
        DatabaseHelper helper = DatabaseHelper.create(MainActivity.this,
                "Data.db");
        AppManager.database = helper.getDatabase();

        // query list group data
        Cursor groupCursor = AppManager.database.rawQuery(
                "SELECT * FROM tblPackageGroup;", null);

        groups = new ArrayList<>();
        groupCursor.moveToFirst();

        // get data from cursor into array
        do {

            // get group
            PackageGroup group = new PackageGroup();
            group.packGroupId = groupCursor.getInt(groupCursor.getColumnIndex("PackGroupID"));
            group.packGroupName = groupCursor.getString(groupCursor.getColumnIndex("PackGroupName"));

            // get child data
            String packSql = "SELECT * FROM tblPackage WHERE PackGroupID = " + group.packGroupId;
            // Runs one query per group, and each cursor is closed before the next group is read.
            Cursor detailCursor = AppManager.database.rawQuery(packSql, null);

            // collect group's child
            while (detailCursor.moveToNext()) {

                // PackageEntry is an inner class, so each entry is created through its owning
                // group.
                PackageGroup.PackageEntry entry = group.new PackageEntry();
                entry.packId = detailCursor.getInt(detailCursor.getColumnIndex("PackID"));
                entry.packName = detailCursor.getString(detailCursor.getColumnIndex("PackName"));
                entry.note = detailCursor.getString(detailCursor.getColumnIndex("Note"));
                group.packages.add(entry);

            }

            detailCursor.close();

            groups.add(group);

        } while (groupCursor.moveToNext());

        groupCursor.close();

        // reset the download task list
        AppManager.downloadTasks = new ArrayList<>();

    }

    @Override
    public void onBackPressed() {

        // A second press within 3000 ms of the previous one exits. For example, presses at 0 and
        // 2000 exit, while a later press at 4000 only shows the toast again. lastBackPressTime is
        // updated after either branch, so each press restarts the window.
        if (lastBackPressTime + 3000 > System.currentTimeMillis()) {

            try {
                // Sets the cancelled flag on each tracked task; any exception is printed and the
                // exit still goes ahead.
                for (DownloadTask task : AppManager.downloadTasks) {
                    // true: if you want to cancel the downloading task
                    task.cancelled = true;
                }

                AppManager.downloadTasks.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            super.onBackPressed();
            // Also removes the task from the recent-apps list once the back handling has finished
            // the activity.
            finishAndRemoveTask();

        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit!",
                    Toast.LENGTH_SHORT).show();
        }

        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // get theme
        int theme = AppManager.getInstance().getSavedTheme(this);
        AppManager.applyTheme(this, theme);

        // layout
        setContentView(R.layout.main_activity);

        // billing
        AppManager.getInstance().initBilling(this);

        // ads
        if (!AdManager.adsRemoved) {
            // reloadAds is handed to AdManager.initialize as a callback; initialisation is skipped
            // once ads are removed.
            AdManager.initialize(this, this::reloadAds);
        }

        // data validity
        SharedPreferences preferences = this.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        boolean validData = preferences.getBoolean("ValidData", false);

        // check data until it is marked valid
        if (!validData) {

            // Until preferences hold ValidData, the thread policy is relaxed to permit all
            // operations, so whatever I/O checkValidData does on the main thread is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            if (!AppManager.getInstance().checkValidData(this)) {
                // finish() does not return, so the rest of onCreate still runs after it.
                finish();
            }
        }

        AppManager.getInstance().fetchRemoteMessage(this);

        // check save path
        try {

            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception falls back to the cache directory.
            AppManager.savePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();

        } catch (Exception e) {
            AppManager.savePath = getCacheDir().getPath();

            e.printStackTrace();

        }

        // Ensures the path ends in "/" so a file name can be appended directly.
        if (!AppManager.savePath.endsWith("/")) {
            AppManager.savePath += "/";
        }

        // LessonActivity reads this to build audio URLs, so it must be set before any lesson list
        // opens.
        AppManager.baseUrl = "https://lessons-data.example";

        loadPackages();

        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();

        AdManager.showActivityBanner(this);

        // Orientation is reapplied on each resume because SettingActivity can change the saved
        // value.
        setRequestedOrientation(AppManager.getScreenOrientation(this));

    }

    /**
     * Takes a View so it can serve as a click handler; opens the settings screen.
     */
    public void setting(View view) {
        Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
        startActivity(settingIntent);
    }

    private void reloadAds() {
        AdManager.showActivityBanner(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
