package com.drararia.klikr.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * <p>
 *     自定义ViewPager的动画，添加到ViewPager控件
 * </p>
 */

public class MyPagerTrans implements ViewPager.PageTransformer {

    /**
     * Pages are left untransformed, so the pager's default slide is what shows.
     */
    @Override
    public void transformPage(View view, float position) {
        //  View view 表示页面
        // float position 页面滑动的百分比
    }

}
