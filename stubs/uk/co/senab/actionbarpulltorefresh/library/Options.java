/*
 * Stand-in for ActionBar-PullToRefresh (not served by a registry): see ActionBarPullToRefresh.
 */
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {

        /** SwipeRefreshLayout always starts the refresh when the finger is lifted. */
        public Builder refreshOnUp(boolean refreshOnUp) {
            return this;
        }

        public Options build() {
            return new Options();
        }
    }
}
