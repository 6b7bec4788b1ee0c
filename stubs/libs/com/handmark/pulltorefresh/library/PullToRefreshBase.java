/*
 * Stand-in for handmark PullToRefresh's PullToRefreshBase (not served on Maven Central): wraps a
 * scrolling view with a refresh header above it and a footer below it, both kept out of sight. A
 * drag down while the view is at its start (or up while at its end), as the mode allows, pulls the
 * header (footer) into sight; released past its height it stays there and the listener's
 * onPullDownToRefresh (onPullUpToRefresh) runs, until onRefreshComplete. The wrapped view keeps
 * its size throughout.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's DISABLED and MANUAL_REFRESH_ONLY modes are absent here, so pulling cannot be
     * switched off through setMode.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this != PULL_FROM_END;
        }

        boolean permitsPullFromEnd() {
            return this != PULL_FROM_START;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int size;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private LoadingLayout pulled;
    private float downY;
    private int distance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        size = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context, true);
        footer = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        setPadding(0, -size, 0, -size);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Children given in a layout go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("the refreshable view holds no children");
        }
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Only the two-callback listener is accepted; the library also has an overload taking a
     * single-callback OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The labels of the header (start), the footer (end) or both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean start, final boolean end) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (start) header.setLastUpdatedLabel(label);
                if (end) footer.setLastUpdatedLabel(label);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                if (start) header.setPullLabel(label);
                if (end) footer.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (start) header.setRefreshingLabel(label);
                if (end) footer.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (start) header.setReleaseLabel(label);
                if (end) footer.setReleaseLabel(label);
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing header (the footer where only pulls from the end are allowed) and runs the listener. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored: the stub always jumps straight to the header or footer, where the
        // library moves there with a smooth scroll.
        if (!refreshing) {
            startRefresh(mode.permitsPullFromStart() ? header : footer);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        pulled = null;
        distance = 0;
        header.pullToRefresh();
        footer.pullToRefresh();
        // Jumps back at once; the library scrolls the header or footer out of sight smoothly.
        scrollTo(0, 0);
    }

    private void startRefresh(final LoadingLayout layout) {
        refreshing = true;
        layout.refreshing();
        // A pull released past the header's height also lands here with a jump, not the library's
        // smooth scroll.
        scrollTo(0, layout == header ? -size : size);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (layout == header) {
                    listener.onPullDownToRefresh(PullToRefreshBase.this);
                } else {
                    listener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    /** Starts a pull where the drag from downY to y is one the mode and the view's position allow. */
    private boolean startPull(float y) {
        if (refreshing || pulled != null) {
            return pulled != null;
        }
        float dy = y - downY;
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            pulled = header;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pulled = footer;
        }
        return pulled != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulled = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(event.getY());
            default:
                return pulled != null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulled = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startPull(event.getY())) {
                    float dy = (event.getY() - downY) / FRICTION;
                    distance = Math.max(0, Math.round(pulled == header ? dy : -dy));
                    scrollTo(0, pulled == header ? -distance : distance);
                    if (distance >= size) {
                        pulled.releaseToRefresh();
                    } else {
                        pulled.pullToRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulled != null && !refreshing) {
                    if (distance >= size && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh(pulled);
                    } else {
                        onRefreshComplete();
                    }
                }
                pulled = null;
                return true;
            default:
                return true;
        }
    }
}
