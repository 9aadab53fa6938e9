// Stand-in for com.wang.avi:library (AVLoadingIndicatorView), which no registry serves: a plain View
// the layouts can inflate by this name; it draws nothing and has only View's own behaviour.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    /**
     * indicatorName and indicatorColor go unread here; the library reads them.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
