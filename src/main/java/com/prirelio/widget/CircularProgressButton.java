package com.prirelio.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served circular progress button under the project's name; progress 0 idle, 50 with
 * indeterminate mode spinning, 100 success, -1 error.
 */
public class CircularProgressButton extends com.dd.CircularProgressButton {

    /**
     * All three constructors are forwarded, so the view can be inflated from XML with or without a
     * default style.
     */
    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
