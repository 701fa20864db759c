/*
 * Halves a view's opacity on press and restores it when the touch ends.
 */
package app.lessons;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed. It never consumes the touch, so clicks still reach the view.
 */
public class TouchFeedbackListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture restores full opacity too, else a scroll taking over the touch
            // would leave the view dim.
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1f);
                break;
        }
        return false;
    }
}
