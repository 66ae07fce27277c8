/*
 * GridView that measures its height against a very large AT_MOST limit, so it reports the full
 * height of all rows instead of a height that needs scrolling.
 */
package com.drararia.klikr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ResizeGridview extends GridView {
    public ResizeGridview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ResizeGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ResizeGridview(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, whose top two bits hold
        // the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
