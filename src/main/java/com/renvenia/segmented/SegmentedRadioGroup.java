/*
 * A RadioGroup built from XML that always lays its buttons out in a row.
 */
package com.renvenia.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A horizontal group of radio buttons shown side by side as one segmented choice.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super has read the attributes, so it overrides any orientation given in XML.
        setOrientation(HORIZONTAL);
    }
}
