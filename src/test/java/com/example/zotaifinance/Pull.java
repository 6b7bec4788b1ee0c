package com.example.zotaifinance;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a frame of the main looper, and the drags a person makes on a pull-to-refresh list. */
final class Pull {
    private Pull() {
    }

    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Drags across ptr by dy (down when positive) and, if release, lets go. */
    static void drag(View ptr, float dy, boolean release) {
        float x = ptr.getWidth() / 2f;
        float y = dy > 0 ? 10 : ptr.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Math.signum(dy) * 30, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        if (release) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        }
    }

    /** Scrolls the list to its start and pulls down there. */
    static void pullDown(PullToRefreshListView ptr) {
        Net.settle();
        ptr.getRefreshableView().setSelection(0);
        frame();
        drag(ptr, 300, true);
    }

    /** Scrolls the list to its end and pulls up there. */
    static void pullUp(PullToRefreshListView ptr) {
        Net.settle();
        ListView list = ptr.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        frame();
        drag(ptr, -300, true);
    }
}
