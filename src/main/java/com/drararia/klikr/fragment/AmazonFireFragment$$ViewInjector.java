/*
 * Binds the views of an AmazonFireFragment layout to the fragment's fields and later clears them.
 * inject looks up each view by id in the given source and casts it into the matching field, and
 * reset nulls the same fifteen fields. inject has to run after the layout is inflated and before
 * any field is used, and reset runs when the view is torn down so the fragment no longer holds the
 * old views.
 */
package com.drararia.klikr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class AmazonFireFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which throws if the id is missing from source; the
   * quoted text names the field in that error. The casts assume the layout declares each id with a
   * compatible widget type, so a type mismatch fails here with ClassCastException rather than
   * later.
   */
  public static void inject(ButterKnife.Finder finder, final AmazonFireFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_restart, "field 'ivRestart'");
    target.ivRestart = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_pane_home, "field 'ivPaneHome'");
    target.ivPaneHome = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu'");
    target.ivMenu = (ImageView) view;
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
   * Nulls exactly the fields inject set, so the fragment holds no views from the destroyed
   * hierarchy; any use of these fields after this point gets null.
   */
  public static void reset(AmazonFireFragment target) {
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivRestart = null;
    target.ivPaneHome = null;
    target.ivMenu = null;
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
