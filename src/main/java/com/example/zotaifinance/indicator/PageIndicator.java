package com.example.zotaifinance.indicator;

import android.support.v4.view.ViewPager;

/**
 * 定义了所有Indicator需要实现的共通接口，如果要添加新的样式，可以新添一个类 并且实现PageIndicator接口
 */

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定上ViewPager
     * 
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定上ViewPager,并设置当前选中项
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设置当前选中的Item
     */
    void setCurrentItem(int item);

    /**
     * 设置OnPageChangeListener到当前的Indicator,如果有需要，可以继承这个Listener
     * ，并且添加一些你需要处理的逻辑
     * 
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 更新数据,当PageAdapter调用了notifyDataSetChanged方法之后，ViewPager
     * 调用了OnChange,ViewPager会调用这个方法
     */
    void notifyDataSetChanged();

}
