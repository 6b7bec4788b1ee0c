/*
 * Stand-in for handmark PullToRefresh's ILoadingLayout (not served on Maven Central): the texts a
 * refresh header or footer shows while pulled, once pulled far enough, while refreshing, and the
 * time of the last update under them.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
