/*
 * Stand-in for ActionBar-PullToRefresh (not served by a registry). It hands on to the support
 * library's SwipeRefreshLayout: pulling the layout's child down calls the listener's
 * onRefreshStarted, and PullToRefreshLayout.setRefreshComplete stops the indicator.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private OnRefreshListener listener;

        /** The layout's one child, the grid, is what is pulled. */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard options(Options options) {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(final PullToRefreshLayout layout) {
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    listener.onRefreshStarted(layout);
                }
            });
        }
    }
}
