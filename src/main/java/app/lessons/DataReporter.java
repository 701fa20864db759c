/*
 * Contract for receivers that are handed a non-null Bundle of data.
 */
package app.lessons;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface DataReporter {
    void reportData(@NonNull Bundle bundle);
}
