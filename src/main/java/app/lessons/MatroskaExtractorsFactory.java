/*
 * Supplies ExoPlayer with only the Matroska extractor through one shared instance; the private
 * constructor keeps it single.
 */
package app.lessons;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;

import java.util.Map;

public final class MatroskaExtractorsFactory implements ExtractorsFactory {
    public static final MatroskaExtractorsFactory INSTANCE = new MatroskaExtractorsFactory();

    private MatroskaExtractorsFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return MatroskaExtractor.FACTORY.createExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // The interface default ignores uri and headers and calls createExtractors(), so this also
        // returns the Matroska-only array.
        return ExtractorsFactory.super.createExtractors(uri, map);
    }
}
