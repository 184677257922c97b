/*
 * Stand-in for ActionBar-PullToRefresh (not served by a registry): the layout is the support
 * library's SwipeRefreshLayout, which shows the indicator while the grid is pulled down.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullToRefreshLayout extends SwipeRefreshLayout {

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops the refresh indicator. */
    public void setRefreshComplete() {
        setRefreshing(false);
    }
}
