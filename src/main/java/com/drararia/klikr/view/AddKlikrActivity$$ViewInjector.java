/*
 * Binds the four annotated view fields of AddKlikrActivity to the views found by id under source,
 * and reset sets them back to null.
 */
package com.drararia.klikr.view;

import android.view.View;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

// Generated code from Butter Knife. Do not modify!
public class AddKlikrActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.view.AddKlikrActivity target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the quoted field description is used in that
    // error message.
    view = finder.findRequiredView(source, R.id.left_menu, "field 'leftMenu'");
    // Each cast must match the widget type in the layout, or a ClassCastException is thrown here.
    target.leftMenu = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.right_menu, "field 'rightMenu'");
    target.rightMenu = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ll_container, "field 'llContainer'");
    target.llContainer = (com.zhy.android.percent.support.PercentRelativeLayout) view;
  }

  public static void reset(com.drararia.klikr.view.AddKlikrActivity target) {
    target.leftMenu = null;
    target.rightMenu = null;
    target.tvTitle = null;
    target.llContainer = null;
  }
}
