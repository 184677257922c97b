/*
 * Stand-in for ActionBar-PullToRefresh (not served by a registry): see ActionBarPullToRefresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
