package com.melnolix.ui.widget.scrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Plain ScrollView used from XML layouts (student info page, wheel dialog); it adds no behaviour
 * of its own and exists so those layouts have a single app-owned scroll container type.
 */
public class MonitorScrollView extends ScrollView {

    /**
     * Only the XML-inflation constructors exist, so this view cannot be built in code from a
     * Context alone.
     */
    public MonitorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
