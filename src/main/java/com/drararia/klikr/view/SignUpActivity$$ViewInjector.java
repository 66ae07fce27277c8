/*
 * Binds the sign-up screen's top PercentLinearLayout into ll_top through the finder, which fails
 * if R.id.ll_top is missing. reset sets the field back to null.
 */
package com.drararia.klikr.view;

import android.view.View;

import butterknife.ButterKnife;

import com.drararia.klikr.R;
import com.zhy.android.percent.support.PercentLinearLayout;

public class SignUpActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SignUpActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_top, "field 'll_top'");
        target.ll_top = (PercentLinearLayout) view;
    }

    public static void reset(SignUpActivity target) {
        target.ll_top = null;
    }
}
