package com.example.zotaifinance.indicator;

/**
 * ViewPager的Adapter的扩展接口,包含了一些ViewPager的属性，都是跟Indicator的属性无关，
 * 但为了接口隔离，所以抽出这个接口出来
 */
public interface IconPagerAdapter {
	/**
	 * 获取Page总数
	 */
    int getCount();

    /**
     * 获取指定位置Page的图标资源ID
     */
    int getIconResId(int index);
}
