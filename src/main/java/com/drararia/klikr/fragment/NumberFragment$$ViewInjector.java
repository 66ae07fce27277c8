/*
 * Binds every view field of NumberFragment from an inflated layout and unbinds them again. inject
 * looks up each id in source through the ButterKnife Finder, casts the result to the field's
 * declared type and stores it on the target. reset nulls the same twenty-one fields. inject must
 * run before any code reads those fields, and after reset they stay null until inject runs again.
 */
package com.drararia.klikr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class NumberFragment$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the quoted field when an id is missing from
   * source, so a layout without any of these ids breaks injection rather than leaving a null
   * field. A view of another class fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.fragment.NumberFragment target, Object source) {
    // One local is reused for every lookup, and each result is stored on the target right after it
    // is found.
    View view;
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_red, "field 'ivRed'");
    target.ivRed = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_green, "field 'ivGreen'");
    target.ivGreen = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_yellow, "field 'ivYellow'");
    target.ivYellow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_blue, "field 'ivBlue'");
    target.ivBlue = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_num1, "field 'tvNum1'");
    target.tvNum1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num2, "field 'tvNum2'");
    target.tvNum2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num3, "field 'tvNum3'");
    target.tvNum3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num4, "field 'tvNum4'");
    target.tvNum4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num5, "field 'tvNum5'");
    target.tvNum5 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num6, "field 'tvNum6'");
    target.tvNum6 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num7, "field 'tvNum7'");
    target.tvNum7 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num8, "field 'tvNum8'");
    target.tvNum8 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num9, "field 'tvNum9'");
    target.tvNum9 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_custom, "field 'tvCustom'");
    target.tvCustom = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_zero, "field 'tvZero'");
    target.tvZero = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_return, "field 'ivReturn'");
    target.ivReturn = (ImageView) view;
    // rl_pane is the only RelativeLayout bound here. NumberFragment toggles its visibility to show
    // or hide the overlay above the keys.
    view = finder.findRequiredView(source, R.id.rl_pane, "field 'rl_pane'");
    target.rl_pane = (RelativeLayout) view;
  }

  /**
   * Clears the same fields inject set, in the same order. NumberFragment reaches this through
   * ButterKnife.reset in onDestroyView, so the fragment keeps no views once its hierarchy is gone.
   */
  public static void reset(com.drararia.klikr.fragment.NumberFragment target) {
    target.ivPower = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivRed = null;
    target.ivGreen = null;
    target.ivYellow = null;
    target.ivBlue = null;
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
