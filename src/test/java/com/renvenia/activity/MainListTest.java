/*
 * Starts MainActivity on a freshly reset app and reads its ExpandableListView adapter. The adapter
 * holds the PackageGroup rows from the bundled Data.db, each with its PackageEntry children. Tests
 * check the list order, that every group starts expanded, the intent a child click starts, and
 * that every theme number resolves the app's text colour attributes.
 */
package com.renvenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.renvenia.R;
import com.renvenia.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.lessons.AppManager;
import app.lessons.DatabaseHelper;
import app.lessons.PackageGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    @Test
    public void startListsTheDatabaseGroupsAndPacksAllExpanded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.packList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        List<String> rows = new ArrayList<>();
        // Flattens the list as each group's name followed by its packs' names, in adapter order.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            assertTrue(list.isGroupExpanded(g));
            rows.add(((PackageGroup) adapter.getGroup(g)).packGroupName);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(((PackageGroup.PackageEntry) adapter.getChild(g, c)).packName);
            }
        }
        assertEquals(Arrays.asList("Reading", "Grammar Basics", "Everyday Words", "Idioms", "Essays",
                "Listening", "Short Stories"), rows);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGroupWithoutPacksIsListedEmpty() {
        // Creating the helper puts Data.db in the databases folder, so it can be opened directly
        // and changed before the activity reads it.
        DatabaseHelper.create(context, "Data.db");
        SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath("Data.db").getPath(), null, 0);
        // Group 3 has no pack rows, and it must still appear as the third group with no children.
        database.execSQL("INSERT INTO tblPackageGroup VALUES (3, 'Writing')");
        database.close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.packList)).getExpandableListAdapter();

        assertEquals("Writing", ((PackageGroup) adapter.getGroup(2)).packGroupName);
        assertEquals(0, adapter.getChildrenCount(2));
    }

    @Test
    public void childClickOpensThePackWithItsIds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.packList);
        // flat positions: group 1 header at 0, its four packs at 1-4, group 2 header at 5, its pack at 6
        list.performItemClick(null, 6, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("PackID", 0));
        assertEquals(2, intent.getIntExtra("PackGroupID", 0));
        assertEquals("Short Stories", intent.getStringExtra("PackName"));
    }

    @Test
    public void everyThemeCaseResolvesItsTextColours() {
        List<Integer> colours = new ArrayList<>();
        // Applies themes 0 to 10 to fresh wrappers, and each one must define both textPrimary and
        // textMuted.
        for (int theme = 0; theme <= 10; theme++) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, 0);
            AppManager.applyTheme(wrapper, theme);
            TypedValue value = new TypedValue();
            assertTrue(wrapper.getTheme().resolveAttribute(R.attr.textPrimary, value, true));
            assertTrue(wrapper.getTheme().resolveAttribute(R.attr.textMuted, new TypedValue(), true));
            colours.add(value.data);
        }
        // each case has a theme of its own
        assertEquals(11, new HashSet<>(colours).size());
    }
}
