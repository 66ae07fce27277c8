/*
 * Binds the sign-in screen's two top text views. inject looks up each id through the finder, which
 * fails on a missing view and names the field in its error. reset sets both fields back to null.
 */
package com.drararia.klikr.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class SignInActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SignInActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_top1, "field 'tvTop1'");
        target.tvTop1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_top2, "field 'tvTop2'");
        target.tvTop2 = (TextView) view;
    }

    public static void reset(SignInActivity target) {
        target.tvTop1 = null;
        target.tvTop2 = null;
    }
}
