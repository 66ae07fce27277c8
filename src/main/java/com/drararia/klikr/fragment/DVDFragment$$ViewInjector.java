/*
 * Binds the 23 views of a DVDFragment's inflated layout into its fields, and later clears them.
 * inject looks up each view by resource id in the given source, casts it to the field's declared
 * type and stores it. reset sets each of the same fields back to null. DVDFragment calls
 * ButterKnife.inject from onCreateView and ButterKnife.reset from onDestroyView, and those calls
 * lead to these two methods, so the fields hold views only between those two calls.
 */
package com.drararia.klikr.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class DVDFragment$$ViewInjector {
  /**
   * Here source is the root View that onCreateView inflated, and finder resolves each id inside
   * it. Every lookup is required: a missing id makes findRequiredView fail with an error that
   * quotes the field description string. A view whose type differs from the field makes the cast
   * throw ClassCastException. Any change to the dvd_pane layout's ids or widget types must
   * therefore be matched both here and in DVDFragment.
   */
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.fragment.DVDFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_volumeUp, "field 'ivVolumeUp'");
    target.ivVolumeUp = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_rewind, "field 'ivRewind'");
    target.ivRewind = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
    target.ivPlay = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_remote_forward, "field 'ivRemoteForward'");
    target.ivRemoteForward = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_volumeDown, "field 'ivVolumeDown'");
    target.ivVolumeDown = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_previous, "field 'ivPrevious'");
    target.ivPrevious = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_stop, "field 'ivStop'");
    target.ivStop = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_next, "field 'ivNext'");
    target.ivNext = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu'");
    target.ivMenu = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_restart, "field 'ivRestart'");
    target.ivRestart = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_mute, "field 'ivMute'");
    target.ivMute = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_num, "field 'ivNum'");
    target.ivNum = (android.widget.ImageView) view;
    // cyclePane is declared as a plain View, so no cast is applied and any widget type at this id
    // is accepted.
    view = finder.findRequiredView(source, R.id.cycle_pane, "field 'cyclePane'");
    target.cyclePane = view;
    view = finder.findRequiredView(source, R.id.iv_ok, "field 'ivOk'");
    target.ivOk = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_pane_up, "field 'ivPaneUp'");
    target.ivPaneUp = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_pane_left, "field 'ivPaneLeft'");
    target.ivPaneLeft = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_pane_right, "field 'ivPaneRight'");
    target.ivPaneRight = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_pane_down, "field 'ivPaneDown'");
    target.ivPaneDown = (android.widget.ImageView) view;
    // rl_pane must be a RelativeLayout, because DVDFragment toggles its visibility to show or hide
    // the overlay whose taps request a connection.
    view = finder.findRequiredView(source, R.id.rl_pane, "field 'rl_pane'");
    target.rl_pane = (android.widget.RelativeLayout) view;
  }

  /**
   * Nulls exactly the fields that inject set, in the same order, so the fragment keeps no
   * references to a destroyed view hierarchy. Any field added to inject needs a matching line
   * here.
   */
  public static void reset(com.drararia.klikr.fragment.DVDFragment target) {
    target.ivPower = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivVolumeUp = null;
    target.ivRewind = null;
    target.ivPlay = null;
    target.ivRemoteForward = null;
    target.ivVolumeDown = null;
    target.ivPrevious = null;
    target.ivStop = null;
    target.ivNext = null;
    target.ivMenu = null;
    target.ivRestart = null;
    target.ivMute = null;
    target.ivNum = null;
    target.cyclePane = null;
    target.ivOk = null;
    target.ivPaneUp = null;
    target.ivPaneLeft = null;
    target.ivPaneRight = null;
    target.ivPaneDown = null;
    target.rl_pane = null;
  }
}
