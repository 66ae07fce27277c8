/*
 * Copies each view the fragment needs out of an inflated layout into the fragment's
 * package-private fields, and later sets those same fields back to null. inject runs once per view
 * hierarchy the fragment binds, and reset undoes it when that hierarchy is torn down, so no field
 * keeps pointing at views from a discarded layout. Both methods must name the same fields, and
 * those fields must match the annotated fields in the fragment.
 */
package com.drararia.klikr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;
import com.drararia.klikr.widget.CycleControlView;
import com.zhy.android.percent.support.PercentRelativeLayout;

/**
 * Holds only static methods, reached from ButterKnife.inject and ButterKnife.reset in the fragment
 * rather than called directly.
 */
public class AirConFragment$$ViewInjector {
  /**
   * Each lookup asks finder to search source for one id. findRequiredView fails instead of
   * returning null when the id is missing, and the quoted field description goes into that failure
   * message. The cast after each lookup throws ClassCastException if the layout uses a different
   * widget type for that id, so layout and field types must agree.
   */
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.fragment.AirConFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_mode_auto, "field 'ivModeAuto'");
    target.ivModeAuto = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_mode_cool, "field 'ivModeCool'");
    target.ivModeCool = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_mode_dry, "field 'ivModeDry'");
    target.ivModeDry = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_mode_heat, "field 'ivModeHeat'");
    target.ivModeHeat = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_mode_fan, "field 'ivModeFan'");
    target.ivModeFan = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_auto, "field 'tvAuto'");
    target.tvAuto = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cool, "field 'tvCool'");
    target.tvCool = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_dry, "field 'tvDry'");
    target.tvDry = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_heat, "field 'tvHeat'");
    target.tvHeat = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_fan, "field 'tvFan'");
    target.tvFan = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_temperature, "field 'tvTemperature'");
    target.tvTemperature = (TextView) view;
    view = finder.findRequiredView(source, R.id.cycleView, "field 'cycleView'");
    target.cycleView = (CycleControlView) view;
    view = finder.findRequiredView(source, R.id.tv_swing, "field 'tvSwing'");
    target.tvSwing = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_swing1, "field 'ivSwing1'");
    target.ivSwing1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_swing2, "field 'ivSwing2'");
    target.ivSwing2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_swing3, "field 'ivSwing3'");
    target.ivSwing3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_swing4, "field 'ivSwing4'");
    target.ivSwing4 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_swing5, "field 'ivSwing5'");
    target.ivSwing5 = (ImageView) view;
    // The three speed bars are plain View fields, so no cast is made and any widget type under
    // these ids is accepted.
    view = finder.findRequiredView(source, R.id.view_speed1, "field 'viewSpeed1'");
    target.viewSpeed1 = view;
    view = finder.findRequiredView(source, R.id.view_speed2, "field 'viewSpeed2'");
    target.viewSpeed2 = view;
    view = finder.findRequiredView(source, R.id.view_speed3, "field 'viewSpeed3'");
    target.viewSpeed3 = view;
    view = finder.findRequiredView(source, R.id.iv_speed, "field 'ivSpeed'");
    target.ivSpeed = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_spAuto, "field 'tv_spAuto'");
    target.tv_spAuto = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_pane, "field 'rl_pane'");
    target.rl_pane = (RelativeLayout) view;
    // mainPane is bound last, so a failed lookup on any earlier id leaves every field after it
    // unset.
    view = finder.findRequiredView(source, R.id.mainPane, "field 'mainPane'");
    target.mainPane = (PercentRelativeLayout) view;
  }

  /**
   * Clears every field bound by inject so the fragment holds no reference to a destroyed view
   * tree. After this, any fragment method that touches these fields throws NullPointerException
   * until inject runs again.
   */
  public static void reset(com.drararia.klikr.fragment.AirConFragment target) {
    target.ivPower = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivModeAuto = null;
    target.ivModeCool = null;
    target.ivModeDry = null;
    target.ivModeHeat = null;
    target.ivModeFan = null;
    target.tvAuto = null;
    target.tvCool = null;
    target.tvDry = null;
    target.tvHeat = null;
    target.tvFan = null;
    target.tvTemperature = null;
    target.cycleView = null;
    target.tvSwing = null;
    target.ivSwing1 = null;
    target.ivSwing2 = null;
    target.ivSwing3 = null;
    target.ivSwing4 = null;
    target.ivSwing5 = null;
    target.viewSpeed1 = null;
    target.viewSpeed2 = null;
    target.viewSpeed3 = null;
    target.ivSpeed = null;
    target.tv_spAuto = null;
    target.rl_pane = null;
    target.mainPane = null;
  }
}
