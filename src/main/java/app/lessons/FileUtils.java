/*
 * Small file helpers: measuring and emptying folders recursively, printing a byte count with a
 * unit, finding the app's private files folder through MyApplication, and reading or writing a
 * whole file as text in a named charset.
 */
package app.lessons;

import com.renvenia.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Bytes of every file in the folder and its subfolders.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a readable folder, which then counts as 0
        // bytes.
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * 0 gives "0 B", 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        double value = size;
        // Divides by 1024 until the value is below it, stopping at TB: 1048576 gives 1 MB, and
        // negative sizes stay in B.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(value) + " " + units[unit];
    }

    /**
     * Deletes everything inside the folder and keeps the folder.
     */
    public static void cleanDirectory(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Not a folder: " + dir);
        }
        for (File file : files) {
            // Children go first so the folder is empty when it is deleted; the first failure
            // throws and leaves later entries in place.
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
            if (!file.delete()) {
                throw new IOException("Can't delete " + file);
            }
        }
    }

    /**
     * The app's private folder for files it keeps, such as the translation caches.
     */
    public static String getStoragePath() {
        return MyApplication.getAppContext().getFilesDir().getPath();
    }

    public static String readFileToString(File file, String charset) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length; if the stream ends sooner, only the bytes
            // actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(bytes, 0, read, charset);
        }
    }

    public static void writeStringToFile(File file, String text, String charset) throws IOException {
        // FileOutputStream replaces any earlier content of the file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        }
    }
}
