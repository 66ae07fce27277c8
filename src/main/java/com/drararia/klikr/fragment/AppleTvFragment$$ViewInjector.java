/*
 * Binds the remote-control views of an AppleTvFragment to its fields and clears them again, so the
 * fragment can use tvTitle, the pane images and rl_pane directly after onCreateView.
 * ButterKnife.inject(this, view) reaches inject with the inflated view as source, and
 * ButterKnife.reset reaches reset when the view is torn down. The two methods must list the same
 * eleven fields so that no field keeps pointing at a dead view hierarchy.
 */
package com.drararia.klikr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class AppleTvFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.fragment.AppleTvFragment target, Object source) {
    View view;
    // Each lookup is required: a missing id makes findRequiredView fail with the quoted field
    // description, and each cast assumes the layout declares that widget type.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu'");
    target.ivMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
    target.ivPlay = (ImageView) view;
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
   * Nulls exactly the fields that inject sets, so the fragment drops its references to the
   * destroyed views.
   */
  public static void reset(com.drararia.klikr.fragment.AppleTvFragment target) {
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivMenu = null;
    target.ivPlay = null;
    target.ivOk = null;
    target.ivPaneUp = null;
    target.ivPaneLeft = null;
    target.ivPaneRight = null;
    target.ivPaneDown = null;
    target.rl_pane = null;
  }
}
