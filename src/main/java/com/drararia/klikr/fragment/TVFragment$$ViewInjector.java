/*
 * Copies the views of an inflated TV remote layout into TVFragment's fields and clears them again.
 * inject looks up each resource id in the source through the ButterKnife finder and casts it to
 * the field's type, and reset sets the same fields back to null. TVFragment calls both through
 * ButterKnife.inject in onCreateView and ButterKnife.reset in onDestroyView, so inject must run
 * before any field is used and reset comes after the fragment is done with its views.
 */
package com.drararia.klikr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class TVFragment$$ViewInjector {
  /**
   * Each lookup is required: the finder fails when the id is absent from source, and the quoted
   * text names the field in that error. A view of the wrong class fails at the cast, so the layout
   * ids and the field types must match.
   */
  public static void inject(ButterKnife.Finder finder, final TVFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_volumeUp, "field 'ivVolumeUp'");
    target.ivVolumeUp = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_input, "field 'tvInput'");
    target.tvInput = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_fav, "field 'tvFav'");
    target.tvFav = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_channel_up, "field 'iv_channel_up'");
    target.iv_channel_up = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_volumeDown, "field 'ivVolumeDown'");
    target.ivVolumeDown = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
    target.ivPlay = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_stop, "field 'ivStop'");
    target.ivStop = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_channel_down, "field 'iv_channel_down'");
    target.iv_channel_down = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu'");
    target.ivMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_restart, "field 'ivRestart'");
    target.ivRestart = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_mute, "field 'ivMute'");
    target.ivMute = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_num, "field 'ivNum'");
    target.ivNum = (ImageView) view;
    // cyclePane is declared as a plain View, so it is stored without a cast and can be any view
    // type in the layout.
    view = finder.findRequiredView(source, R.id.cycle_pane, "field 'cyclePane'");
    target.cyclePane = view;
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
    view = finder.findRequiredView(source, R.id.rl_pane, "field 'rl_pane'");
    target.rl_pane = (RelativeLayout) view;
  }

  /**
   * Nulls every field that inject set, so the fragment keeps no reference to a destroyed view
   * hierarchy; any use of these fields afterwards needs a new inject.
   */
  public static void reset(TVFragment target) {
    target.ivPower = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivVolumeUp = null;
    target.tvInput = null;
    target.tvFav = null;
    target.iv_channel_up = null;
    target.ivVolumeDown = null;
    target.ivPlay = null;
    target.ivStop = null;
    target.iv_channel_down = null;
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
