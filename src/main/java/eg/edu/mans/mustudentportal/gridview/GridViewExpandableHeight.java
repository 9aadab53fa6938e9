package eg.edu.mans.mustudentportal.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that, when expanded, measures all of its rows instead of being limited by the height
 * its parent offers.
 */
public class GridViewExpandableHeight extends GridView {

    public GridViewExpandableHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GridViewExpandableHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewExpandableHeight(Context context) {
        super(context);
    }

    /*
     * Call setExpanded(true) to make the grid take
     * the full height of its content
     */
    boolean expanded = false;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setExpanded does not request a layout, so a change takes effect on the next measure
        // pass.
        if (isExpanded())
        {
            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Storing the measured height in the layout params keeps later layout passes at the
            // full content height.
            params.height = getMeasuredHeight();
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
