// Stand-in for the percent-support library (com.zhy percent-support-extends): a plain RelativeLayout
// that layouts can inflate; the code only uses it as a RelativeLayout.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
