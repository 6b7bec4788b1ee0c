package com.example.zotaifinance.indicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title whose colour and size show the selection: the selected title is drawn full size in
 * the selected colour, the others smaller in the normal colour, blending while the pager moves.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    private static final float MIN_SCALE = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        show(enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        show(1 - leavePercent);
    }

    /** selected: 0 for a title not selected, 1 for the selected one. */
    private void show(float selected) {
        setTextColor(blend(mNormalColor, mSelectedColor, selected));
        float scale = MIN_SCALE + (1 - MIN_SCALE) * selected;
        setScaleX(scale);
        setScaleY(scale);
    }

    private static int blend(int from, int to, float fraction) {
        int a = mix(from >>> 24, to >>> 24, fraction);
        int r = mix(from >> 16 & 0xff, to >> 16 & 0xff, fraction);
        int g = mix(from >> 8 & 0xff, to >> 8 & 0xff, fraction);
        int b = mix(from & 0xff, to & 0xff, fraction);
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int mix(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
