/*
 * Holds a lesson's fixed data, all set once in the constructor, plus three mutable parts: the
 * download status, starting at NOT_STARTED, and the bound icon and progress bar. DownloadTask
 * reads the note as the audio URL and writes the status and bound views when a download ends, so
 * these fields are shared between a row and a running task.
 */
package app.lessons;

import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * One lesson row: its text, the pack it belongs to and the state of its audio download. The
 * row's icon and progress bar are bound so that a running download can update them.
 */
public class Lesson {

    /**
     * DownloadTask sets COMPLETE or FAILED when a download ends.
     */
    public enum LessonStatus {
        NOT_STARTED,
        QUEUED,
        COMPLETE,
        FAILED
    }

    private final String id;
    private final String title;
    private final String subtitle;
    private final String content;
    private final String note;
    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    private final ArrayList<String> ids;
    private final String keyStore;
    private final String arrContent;
    private final String packName;
    private LessonStatus status = LessonStatus.NOT_STARTED;
    /**
     * Null until bindIcon is called; DownloadTask checks for null before touching it.
     */
    private ImageView icon;
    private ProgressBar progress;

    /**
     * subtitle is the plain-text preview, content the lesson's HTML; keyStore is "group-pack".
     */
    public Lesson(String id, String title, String subtitle, String content, String note,
                  ArrayList<String> ids, String keyStore, String arrContent, String packName) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
        this.note = note;
        this.ids = ids;
        this.keyStore = keyStore;
        this.arrContent = arrContent;
        this.packName = packName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getNote() {
        return note;
    }

    public String getKeyStore() {
        return keyStore;
    }

    public String getArrContent() {
        return arrContent;
    }

    public String getPackName() {
        return packName;
    }

    public LessonStatus getStatus() {
        return status;
    }

    public void setStatus(LessonStatus status) {
        this.status = status;
    }

    public ImageView getIcon() {
        return icon;
    }

    /**
     * Replaces any earlier binding, so a running task updates only the view bound last.
     */
    public void bindIcon(ImageView icon) {
        this.icon = icon;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public void bindProgress(ProgressBar progress) {
        this.progress = progress;
    }
}
