/*
 * Binds the projector pane's views into a ProjectorFragment and clears them again. inject looks up
 * each layout id in source through the ButterKnife finder and casts the result into the matching
 * field, and reset nulls the same fields. ProjectorFragment's ButterKnife.inject(this, view) in
 * onCreateView and ButterKnife.reset(this) in onDestroyView lead to these two methods, so the
 * fields are usable only between those calls.
 */
package com.drararia.klikr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class ProjectorFragment$$ViewInjector {
  /**
   * source is the inflated layout root. findRequiredView throws when an id is absent and names the
   * field in its message, so a layout lacking any of these 22 ids stops injection at that view and
   * leaves the later fields unset. A view of another type under one of these ids makes its cast
   * throw ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final ProjectorFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_magnify, "field 'tvMagnify'");
    target.tvMagnify = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_input, "field 'tvInput'");
    target.tvInput = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_freeze, "field 'tvFreeze'");
    target.tvFreeze = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_remote_up, "field 'ivRemoteUp'");
    target.ivRemoteUp = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_focus, "field 'tvFocus'");
    target.tvFocus = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
    target.ivPlay = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_stop, "field 'ivStop'");
    target.ivStop = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_down, "field 'ivDown'");
    target.ivDown = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu'");
    target.ivMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_restart, "field 'ivRestart'");
    target.ivRestart = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_mute, "field 'ivMute'");
    target.ivMute = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_num, "field 'ivNum'");
    target.ivNum = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_ok, "field 'ivOk'");
    target.ivOk = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_pane_up, "field 'ivPaneUp'");
    target.ivPaneUp = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_pane_left, "field 'ivPaneLeft'");
    target.ivPaneLeft = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_pane_right, "field 'ivPaneRight'");
    target.ivPaneRight = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_pane_down, "field 'ivPaneDown'");
    target.ivPaneDown = (ImageView) view;
    // rl_pane is the overlay that the fragment shows while it is disconnected and sets GONE in
    // initPane.
    view = finder.findRequiredView(source, R.id.rl_pane, "field 'rl_pane'");
    target.rl_pane = (RelativeLayout) view;
  }

  /**
   * Nulls the same 22 fields that inject set, so the fragment keeps no references to the destroyed
   * view tree. Any later use of them, such as initAlpha, throws NullPointerException until inject
   * runs again.
   */
  public static void reset(ProjectorFragment target) {
    target.ivPower = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.tvMagnify = null;
    target.tvInput = null;
    target.tvFreeze = null;
    target.ivRemoteUp = null;
    target.tvFocus = null;
    target.ivPlay = null;
    target.ivStop = null;
    target.ivDown = null;
    target.ivMenu = null;
    target.ivRestart = null;
    target.ivMute = null;
    target.ivNum = null;
    target.ivOk = null;
    target.ivPaneUp = null;
    target.ivPaneLeft = null;
    target.ivPaneRight = null;
    target.ivPaneDown = null;
    target.rl_pane = null;
  }
}
