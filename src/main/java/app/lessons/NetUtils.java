/*
 * Fetches a URL's whole response body into memory and decodes it as one string.
 */
package app.lessons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetUtils {

    /**
     * Reads the whole answer of the URL as text in the given charset.
     */
    public static String readUrl(URL url, String charset) throws IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Bytes are decoded only after the stream ends, so a character split between two
            // chunks stays whole.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString(charset);
        }
    }
}
