/*
 * Binds each annotated view field of Number2Fragment to its widget in the inflated layout, and
 * clears those fields again. inject looks up every id through the finder on source and casts the
 * result to the field's declared type. reset sets the same seventeen fields back to null.
 * Number2Fragment reaches these methods through ButterKnife.inject in onCreateView and
 * ButterKnife.reset in onDestroyView.
 */
package com.drararia.klikr.fragment;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class Number2Fragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, so a missing id fails rather than leaving a null
   * field. The quoted string names the field so the failure can point to it. The cast then fails
   * if the layout's widget has another type; for example, tv_num1 must be a TextView.
   */
  public static void inject(ButterKnife.Finder finder, final Number2Fragment target, Object source) {
    android.view.View view;
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_num1, "field 'tvNum1'");
    target.tvNum1 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num2, "field 'tvNum2'");
    target.tvNum2 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num3, "field 'tvNum3'");
    target.tvNum3 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num4, "field 'tvNum4'");
    target.tvNum4 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num5, "field 'tvNum5'");
    target.tvNum5 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num6, "field 'tvNum6'");
    target.tvNum6 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num7, "field 'tvNum7'");
    target.tvNum7 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num8, "field 'tvNum8'");
    target.tvNum8 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num9, "field 'tvNum9'");
    target.tvNum9 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_custom, "field 'tvCustom'");
    target.tvCustom = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_zero, "field 'tvZero'");
    target.tvZero = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_return, "field 'ivReturn'");
    target.ivReturn = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_pane, "field 'rl_pane'");
    target.rl_pane = (android.widget.RelativeLayout) view;
  }

  /**
   * This must list the same fields as inject, so that once the view is destroyed no field still
   * holds an old widget. A field added to one method belongs in the other too.
   */
  public static void reset(Number2Fragment target) {
    target.ivPower = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.tvNum1 = null;
    target.tvNum2 = null;
    target.tvNum3 = null;
    target.tvNum4 = null;
    target.tvNum5 = null;
    target.tvNum6 = null;
    target.tvNum7 = null;
    target.tvNum8 = null;
    target.tvNum9 = null;
    target.tvCustom = null;
    target.tvZero = null;
    target.ivReturn = null;
    target.rl_pane = null;
  }
}
