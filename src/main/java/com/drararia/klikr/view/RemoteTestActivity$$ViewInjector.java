/*
 * Binds the activity's view fields to views found in a source object and clears them again later.
 * The inject method looks up each view by its resource id through the finder, then casts it to the
 * field's widget type and assigns it. The reset method sets the same twelve fields back to null.
 * The two methods go as a pair: fields read after reset are null until inject runs again.
 */
package com.drararia.klikr.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class RemoteTestActivity$$ViewInjector {
  /**
   * Each lookup is required, so a missing id fails inside the finder instead of leaving a field
   * null; the quoted field name labels that failure. The cast after each lookup assumes the layout
   * declares that id with the matching widget class.
   */
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.view.RemoteTestActivity target, Object source) {
    View view;
    // One local view variable is reused for every lookup; each value is assigned to its field
    // before the next lookup overwrites it.
    view = finder.findRequiredView(source, R.id.left_menu, "field 'leftMenu'");
    target.leftMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.right_menu, "field 'rightMenu'");
    target.rightMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_up, "field 'ivUp'");
    target.ivUp = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
    target.tvNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_down, "field 'ivDown'");
    target.ivDown = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_pane2, "field 'rlPane2'");
    target.rlPane2 = (PercentRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_notwork, "field 'btnNotwork'");
    target.btnNotwork = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_work, "field 'btnWork'");
    target.btnWork = (Button) view;
    view = finder.findRequiredView(source, R.id.tv_counts, "field 'tv_counts'");
    target.tv_counts = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_hint, "field 'tv_hint'");
    target.tv_hint = (TextView) view;
  }

  /**
   * Nulls the same twelve fields inject sets, so views held by the target can be released once the
   * layout is gone.
   */
  public static void reset(com.drararia.klikr.view.RemoteTestActivity target) {
    target.leftMenu = null;
    target.rightMenu = null;
    target.tvTitle = null;
    target.ivUp = null;
    target.tvNum = null;
    target.ivDown = null;
    target.rlPane2 = null;
    target.ivPower = null;
    target.btnNotwork = null;
    target.btnWork = null;
    target.tv_counts = null;
    target.tv_hint = null;
  }
}
