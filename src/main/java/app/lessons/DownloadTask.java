/*
 * Runs the download off the main thread, then reports progress and the outcome to the Lesson's
 * bound views on the main thread. doInBackground streams the body to the part file and returns
 * whether the rename succeeded; onPostExecute turns that into COMPLETE or FAILED and swaps the
 * row's icon. Setting cancelled from another thread stops the copy at the next buffer read.
 */
package app.lessons;

import android.os.AsyncTask;
import android.view.View;

import com.renvenia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a lesson's audio from its Note URL into the save folder (AppManager.savePath), under
 * the URL's last path segment, moving the row's progress bar. The file is written under a ".part"
 * name first, so a row never takes an unfinished file for a downloaded one.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * volatile so the background loop sees a change made on another thread.
     */
    public volatile boolean cancelled = false;
    private final Lesson lesson;

    public DownloadTask(Lesson lesson) {
        this.lesson = lesson;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File target = new File(AppManager.savePath + AppManager.lastPathSegment(lesson.getNote()));
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(lesson.getNote()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status outside 200 to 299 fails the task: 404 / 100 gives 4.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            long length = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    if (cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    // Progress is only published when the server sent a length; with a length of
                    // 8192, 4096 bytes done gives 50.
                    if (length > 0) {
                        publishProgress((int) (done * 100 / length));
                    }
                }
            }
            return part.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path; after a successful rename the part file no longer exists,
            // otherwise this drops the unfinished data.
            part.delete();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The progress bar and icon are null until a row binds them, so each is checked.
        if (lesson.getProgress() != null) {
            lesson.getProgress().setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        lesson.setStatus(done ? Lesson.LessonStatus.COMPLETE : Lesson.LessonStatus.FAILED);
        if (lesson.getProgress() != null) {
            lesson.getProgress().setVisibility(View.INVISIBLE);
        }
        if (lesson.getIcon() != null) {
            lesson.getIcon().setImageResource(done ? R.drawable.check : R.drawable.ic_file_download_black_24dp);
            lesson.getIcon().setVisibility(View.VISIBLE);
        }
    }
}
