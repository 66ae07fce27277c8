/*
 * Binds the views of a RokuFragment layout to that fragment's widget fields and clears them again.
 * inject looks up each of sixteen ids in the source through the ButterKnife Finder and casts the
 * result to the field's type. reset sets the same sixteen fields back to null. The fragment
 * reaches these through ButterKnife.inject in onCreateView and ButterKnife.reset in onDestroyView,
 * so its view fields hold values only between those two calls.
 */
package com.drararia.klikr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class RokuFragment$$ViewInjector {
  /**
   * findRequiredView throws an exception carrying the quoted field description when an id is
   * absent from the source, so a layout lacking any of these ids stops injection. A view of the
   * wrong widget class fails at its cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.fragment.RokuFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu'");
    target.ivMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_rokuLeft, "field 'ivRokuLeft'");
    target.ivRokuLeft = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_replay, "field 'iv_replay'");
    target.iv_replay = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_star, "field 'ivStar'");
    target.ivStar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_rewind, "field 'ivRewind'");
    target.ivRewind = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
    target.ivPlay = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_forward, "field 'ivForward'");
    target.ivForward = (ImageView) view;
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
   * Nulls every field that inject set, so the fragment does not keep its destroyed views. This
   * field list must stay in step with the one in inject.
   */
  public static void reset(com.drararia.klikr.fragment.RokuFragment target) {
    target.ivMenu = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivRokuLeft = null;
    target.iv_replay = null;
    target.ivStar = null;
    target.ivRewind = null;
    target.ivPlay = null;
    target.ivForward = null;
    target.ivOk = null;
    target.ivPaneUp = null;
    target.ivPaneLeft = null;
    target.ivPaneRight = null;
    target.ivPaneDown = null;
    target.rl_pane = null;
  }
}
