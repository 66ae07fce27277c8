// Stand-in for the percent-support library (com.zhy percent-support-extends): a plain LinearLayout
// that layouts can inflate; the code only uses it as a LinearLayout.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
