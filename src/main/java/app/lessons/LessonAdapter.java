/*
 * Feeds a RecyclerView of lessons. Each row shows a title and subtitle, plus a status icon derived
 * from the key store flag or from a saved file. Rows are dimmed when marked in the "MyLessonsFile"
 * preferences. Tapping the icon queues a DownloadTask, which is also recorded in
 * AppManager.downloadTasks, opens DetailActivity, or shows a toast. Tapping the row goes through
 * openLesson. filter() rebuilds the visible list from a snapshot taken at construction and redraws
 * every row.
 */
package app.lessons;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.R;
import com.renvenia.activity.DetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * Visible lessons; they are replaced by filter(), and their IDs are what DetailActivity
     * receives.
     */
    private List<Lesson> items;
    /**
     * Copy made at construction; filter() always searches this copy, so later changes to the
     * caller's list are not seen when filtering.
     */
    private List<Lesson> allItems;
    private int layoutResId;
    private Context context;
    /**
     * items keeps the caller's list itself, while allItems holds a separate copy of it.
     */
    public LessonAdapter(Context context, int layoutResId, List<Lesson> items) {
        this.items = items;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
        this.layoutResId = layoutResId;
        this.context = context;
    }
    /**
     * A NOT_STARTED or FAILED lesson starts downloading if the network is up, or else shows an
     * error dialog. A COMPLETE lesson opens DetailActivity, and any other status only shows a
     * toast.
     */
    private void handleDownloadClick(final Lesson lesson, final LessonViewHolder viewHolder, View v) {
        if (lesson.getStatus() == Lesson.LessonStatus.NOT_STARTED || lesson.getStatus() == Lesson.LessonStatus.FAILED) {
            if (AppManager.isNetworkAvailable(context)) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                lesson.bindIcon(viewHolder.statusIcon);
                lesson.bindProgress(viewHolder.progressBar);
                // Setting QUEUED before execute() makes a rebind show the progress bar instead of
                // resetting the lesson to NOT_STARTED. A second icon click then falls through to
                // the toast instead of starting another task.
                lesson.setStatus(Lesson.LessonStatus.QUEUED);
                DownloadTask task = new DownloadTask(lesson);
                // The shared task list is created on the first download; each started task is
                // appended to it.
                if (AppManager.downloadTasks == null) {
                    AppManager.downloadTasks = new ArrayList<>();
                }
                AppManager.downloadTasks.add(task);

                task.execute();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Connection Error!");
                alertDialog.setMessage("No internet connectivity detected. Please reconnect and try again.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        (dialog, which) -> dismissDialog(dialog, which));
                alertDialog.show();
            }
        } else {
            if (lesson.getStatus() == Lesson.LessonStatus.COMPLETE) {

                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("ID", lesson.getId());
                intent.putExtra("Title", lesson.getTitle());
                intent.putExtra("Content", lesson.getContent());
                intent.putExtra("Note", lesson.getNote());
                intent.putExtra("PackName", lesson.getPackName());
                intent.putExtra("KeyStore", lesson.getKeyStore());
                intent.putExtra("ArrContent", lesson.getArrContent());
                // IDs of the lessons currently in items, in display order, so a filtered view
                // passes only the matching IDs.
                ArrayList<String> ids = new ArrayList<>();
                for (Lesson t : items) {
                    ids.add(t.getId());
                }
                intent.putStringArrayListExtra("ArrayID", ids);
                context.startActivity(intent);

            } else {
                Toast.makeText(context, "Downloading ...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens DetailActivity for NOT_STARTED or COMPLETE, so a lesson not yet downloaded can still
     * be opened. QUEUED and FAILED both show the downloading toast.
     */
    private void openLesson(final LessonViewHolder viewHolder, final Lesson lesson, View v){
        // The selection set here is cleared again by the next onBindViewHolder of this row.
        v.setSelected(true);
        // The status is read from the holder's bound lesson, not from the lesson passed in.
        if (viewHolder.lesson.getStatus() == Lesson.LessonStatus.NOT_STARTED || viewHolder.lesson.getStatus() == Lesson.LessonStatus.COMPLETE) {

            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra("ID", lesson.getId());
            intent.putExtra("Title", lesson.getTitle());
            intent.putExtra("Content", lesson.getContent());
            intent.putExtra("Note", lesson.getNote());
            intent.putExtra("PackName", lesson.getPackName());
            intent.putExtra("KeyStore", lesson.getKeyStore());
            intent.putExtra("ArrContent", lesson.getArrContent());
            ArrayList<String> ids = new ArrayList<>();
            for (Lesson t : items) {
                ids.add(t.getId());
            }
            intent.putStringArrayListExtra("ArrayID", ids);
            context.startActivity(intent);

        } else {

            Toast.makeText(context, "Downloading ...", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Matching is a case-insensitive substring search on the title, then the content, using the
     * default locale. A lesson matching both is added once, and empty text restores every lesson.
     * For example, "Verb" becomes "verb" and matches the title "Irregular Verbs".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // A fresh list is built, so the list passed to the constructor stops being the one
        // displayed.
        items = new ArrayList<>();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (Lesson lesson : allItems) {
                if (lesson.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(lesson);
                } else if (lesson.getContent().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(lesson);
                }
            }
        }
        // Every row is redrawn, since the list contents may change anywhere.
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so every holder is inflated from layoutResId.
        return 0;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public LessonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;

        // attachToRoot is false because RecyclerView attaches the row itself.
        v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new LessonViewHolder(context,v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LessonViewHolder viewHolder = (LessonViewHolder) holder;
        // A position past the end leaves the holder showing whatever it last displayed.
        if (position >= items.size()) {
            return;
        }
        viewHolder.position = position;
        Lesson t = items.get(position);

        // A null lesson leaves the holder's previous text and click listeners in place.
        if (t == null) {
            return;
        }

        viewHolder.titleText.setText( t.getTitle());
        viewHolder.subtitleText.setText(t.getSubtitle());

        // A key store starting with "1" counts as complete without any file check, and this branch
        // sets no icon click handler.
        if (t.getKeyStore().startsWith("1")){
            viewHolder.statusIcon.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            t.setStatus(Lesson.LessonStatus.COMPLETE);
            viewHolder.lesson = t;
        } else {
            // The file name is the last "/" segment of Note. For example, "x/y/l3.zip" gives
            // "l3.zip", which is appended to AppManager.savePath.
            String[] str = t.getNote().split("/");
            String audioPath = AppManager.savePath + str[str.length-1];
            File zipFile = new File(audioPath);
            // The status is re-derived from the file's existence on every bind, except while the
            // lesson's download is queued or running.
            if (zipFile.exists()){
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setImageResource(R.drawable.check);
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                t.setStatus(Lesson.LessonStatus.COMPLETE);
            } else if (t.getStatus() == Lesson.LessonStatus.QUEUED) {
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setImageResource(R.drawable.ic_file_download_black_24dp);
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                t.setStatus(Lesson.LessonStatus.NOT_STARTED);
            }

            // Holders are recycled across positions, so each bind re-attaches the current row's
            // views to the lesson.
            t.bindProgress(viewHolder.progressBar);
            t.bindIcon(viewHolder.statusIcon);
            viewHolder.lesson = t;
            viewHolder.statusIcon.setTag(t.getId());
            // Only lessons not flagged complete by the key store get this icon handler.
            viewHolder.statusIcon.setOnClickListener(v -> handleDownloadClick(t,viewHolder,v));
        }

        // Both branches set viewHolder.lesson to t, so the status openLesson reads belongs to this
        // same lesson.
        viewHolder.itemView.setOnClickListener(v -> {
            openLesson(viewHolder,t,v);
        });
        // The key is "<keyStore>-<id>" and defaults to false, so unmarked lessons stay fully
        // opaque. For example, key store "0abc" with ID "12" reads "0abc-12".
        SharedPreferences prefs = context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        if (prefs.getBoolean(t.getKeyStore()+"-"+t.getId(), false)) {
            viewHolder.titleText.setAlpha(0.6f);
            viewHolder.subtitleText.setAlpha(0.6f);
        } else {
            // Alpha is reset explicitly because a recycled holder may still carry 0.6 from a
            // dimmed lesson.
            viewHolder.titleText.setAlpha(1);
            viewHolder.subtitleText.setAlpha(1);
        }
        // Clears the selection that openLesson set when the row was clicked.
        viewHolder.itemView.setSelected(false);
    }
    /**
     * Handler for the connection-error dialog's OK button.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
    @Override
    public int getItemCount() {
        // Counts the visible, possibly filtered, list rather than allItems.
        return items.size();
    }
}
