/*
 * Binds the views of an OtherFragment layout to its fields and clears them again. inject looks up
 * each view by its resource id in the given source and casts it to the field's type. reset nulls
 * the same eleven fields. OtherFragment calls it through ButterKnife.reset in onDestroyView, so
 * the fragment holds no views once its view is gone.
 */
package com.drararia.klikr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class OtherFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.fragment.OtherFragment target, Object source) {
    View view;
    // The third argument names the field, so a layout missing this id fails with a message that
    // points to ivPower. Every lookup here is required, so no field is left null after inject
    // returns.
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_up, "field 'ivUp'");
    target.ivUp = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_down, "field 'ivDown'");
    target.ivDown = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_red, "field 'ivRed'");
    target.ivRed = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_green, "field 'ivGreen'");
    target.ivGreen = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_yellow, "field 'ivYellow'");
    target.ivYellow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_blue, "field 'ivBlue'");
    target.ivBlue = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_pane, "field 'rl_pane'");
    target.rl_pane = (RelativeLayout) view;
  }

  /**
   * Must clear exactly the fields that inject sets; a field set there but not cleared here would
   * still reference its view after the view is destroyed.
   */
  public static void reset(com.drararia.klikr.fragment.OtherFragment target) {
    target.ivPower = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivUp = null;
    target.ivDown = null;
    target.ivRed = null;
    target.ivGreen = null;
    target.ivYellow = null;
    target.ivBlue = null;
    target.rl_pane = null;
  }
}
