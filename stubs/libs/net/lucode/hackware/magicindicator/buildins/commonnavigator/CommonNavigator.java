/*
 * Stand-in for the magicindicator library's CommonNavigator (not served on Maven Central): a strip
 * of the adapter's title views. In adjust mode the titles share the width; otherwise the strip
 * scrolls and keeps the selected title in view. It marks the selected title and tells the titles
 * how far the pager has moved between them.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private HorizontalScrollView scroller;
    private int selected = -1;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        build();
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        build();
    }

    private void build() {
        removeAllViews();
        titles.clear();
        scroller = null;
        if (adapter == null) {
            return;
        }
        LinearLayout strip = new LinearLayout(getContext());
        strip.setOrientation(LinearLayout.HORIZONTAL);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            strip.addView((View) title, lp);
        }
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(strip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The indicator is only laid under the strip and is never told of page moves, so it does
        // not follow the selected title as the library's indicator does.
        IPagerIndicator indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            column.addView((View) indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (adjustMode) {
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scroller = new HorizontalScrollView(getContext());
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        int keep = selected;
        selected = -1;
        onPageSelected(keep < 0 ? 0 : keep);
    }

    /** The pager shows page position, moved offset (0 to 1) towards the next one. */
    public void onPageScrolled(int position, float offset) {
        if (offset <= 0 || position + 1 >= titles.size()) {
            return;
        }
        // leftToRight is always true here, and only the titles at position and position + 1 hear
        // the offset, whereas the library works out the direction from the scroll.
        titles.get(position).onLeave(position, titles.size(), offset, true);
        titles.get(position + 1).onEnter(position + 1, titles.size(), offset, true);
    }

    public void onPageSelected(int position) {
        if (position < 0 || position >= titles.size()) {
            return;
        }
        selected = position;
        for (int i = 0; i < titles.size(); i++) {
            if (i == position) {
                titles.get(i).onEnter(i, titles.size(), 1, true);
                titles.get(i).onSelected(i, titles.size());
            } else {
                titles.get(i).onLeave(i, titles.size(), 1, true);
                titles.get(i).onDeselected(i, titles.size());
            }
        }
        if (scroller != null) {
            final View title = (View) titles.get(position);
            scroller.post(new Runnable() {
                @Override
                public void run() {
                    int x = title.getLeft() + title.getWidth() / 2 - scroller.getWidth() / 2;
                    scroller.smoothScrollTo(Math.max(0, x), 0);
                }
            });
        }
    }
}
