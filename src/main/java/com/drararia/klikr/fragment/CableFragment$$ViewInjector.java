/*
 * Binds the CableFragment's views from an inflated layout into its package-visible fields and
 * later clears them again. ButterKnife.inject finds this class by the "$$ViewInjector" name suffix
 * and calls inject with the root view as source. ButterKnife.reset calls reset, which
 * CableFragment does from onDestroyView. The two methods cover the same 22 fields, so a field
 * added to the fragment must be added to both.
 */
package com.drararia.klikr.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

/**
 * Field and method binding for Butter Knife's ButterKnifeProcessor.
 */
public class CableFragment$$ViewInjector {
  /**
   * Fills every annotated field in turn: each line looks up one id under source and casts it to
   * the field's declared type. findRequiredView fails at once if an id is absent from the layout,
   * and the quoted string names the field in that failure message. A view whose real class does
   * not match its cast, say a TextView under an ImageView field, throws ClassCastException on that
   * line.
   */
  public static void inject(final ButterKnife.Finder finder, final com.drararia.klikr.fragment.CableFragment target, Object source) {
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
    view = finder.findRequiredView(source, R.id.tv_subtitle, "field 'tvSubtitle'");
    target.tvSubtitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_audio, "field 'tvAudio'");
    target.tvAudio = (android.widget.TextView) view;
    // Channel-up is stored in ivRemoteUp, not a field named after the id, so lookups by field name
    // must follow this pairing.
    view = finder.findRequiredView(source, R.id.iv_channel_up, "field 'ivRemoteUp'");
    target.ivRemoteUp = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_volumeDown, "field 'ivVolumeDown'");
    target.ivVolumeDown = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
    target.ivPlay = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_stop, "field 'ivStop'");
    target.ivStop = (android.widget.ImageView) view;
    // Channel-down likewise lands in ivDown.
    view = finder.findRequiredView(source, R.id.iv_channel_down, "field 'ivDown'");
    target.ivDown = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu'");
    target.ivMenu = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_restart, "field 'ivRestart'");
    target.ivRestart = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_mute, "field 'ivMute'");
    target.ivMute = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_num, "field 'ivNum'");
    target.ivNum = (android.widget.ImageView) view;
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
    // rl_pane is the only RelativeLayout bound here; the fragment shows and hides it to gate
    // clicks on the pane.
    view = finder.findRequiredView(source, R.id.rl_pane, "field 'rl_pane'");
    target.rl_pane = (android.widget.RelativeLayout) view;
  }

  /**
   * Nulls the same fields inject set, so the fragment stops holding views from a destroyed layout;
   * touching any of them afterwards gives a NullPointerException.
   */
  public static void reset(com.drararia.klikr.fragment.CableFragment target) {
    target.ivPower = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivVolumeUp = null;
    target.tvSubtitle = null;
    target.tvAudio = null;
    target.ivRemoteUp = null;
    target.ivVolumeDown = null;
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
