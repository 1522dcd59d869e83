package com.prirelio.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served pinned-section list under the project's name; PinnedSectionListAdapter is inherited.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    /**
     * Both constructors are forwarded; the one taking two arguments is what lets the view be
     * declared in layout XML.
     */
    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
