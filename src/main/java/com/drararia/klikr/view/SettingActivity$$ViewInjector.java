/*
 * Binds the settings screen's views to the fields of a SettingActivity. inject looks up each view
 * by its resource id in the given source and casts it to the field's declared type, and reset sets
 * the same sixteen fields back to null. The finder decides how the source is searched. inject
 * needs the layout holding these ids to be in place first, and reset drops these field references
 * to the views.
 */
package com.drararia.klikr.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;
import com.drararia.klikr.widget.DrawableToggle;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class SettingActivity$$ViewInjector {
  /**
   * Every lookup is required: the quoted field name is what the finder reports if the id is
   * absent. The cast fails if the view found has a different type than the field, e.g. a plain
   * TextView at set_pause.
   */
  public static void inject(ButterKnife.Finder finder, final SettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_menu, "field 'leftMenu'");
    target.leftMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.right_menu, "field 'rightMenu'");
    target.rightMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_sync, "field 'tv_sync'");
    target.tv_sync = (TextView) view;
    view = finder.findRequiredView(source, R.id.set_pause, "field 'setPause'");
    target.setPause = (DrawableToggle) view;
    view = finder.findRequiredView(source, R.id.set_mute, "field 'setMute'");
    target.setMute = (DrawableToggle) view;
    view = finder.findRequiredView(source, R.id.rl_help, "field 'rlHelp'");
    target.rlHelp = (PercentRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_report, "field 'rlReport'");
    target.rlReport = (PercentRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_rate, "field 'rlRate'");
    target.rlRate = (PercentRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_version, "field 'rlVersion'");
    target.rlVersion = (PercentRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_terms, "field 'rlTerms'");
    target.rlTerms = (PercentRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_logout, "field 'rlLogout'");
    target.rlLogout = (PercentRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ll_container, "field 'llContainer'");
    target.llContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.rb_tempC, "field 'rb_tempC'");
    target.rb_tempC = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.rb_tempF, "field 'rb_tempF'");
    target.rb_tempF = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.set_voice, "field 'setVoice'");
    target.setVoice = (DrawableToggle) view;
  }

  /**
   * Nulls exactly the fields inject set, in the same order, and leaves the views themselves
   * untouched.
   */
  public static void reset(SettingActivity target) {
    target.leftMenu = null;
    target.rightMenu = null;
    target.tvTitle = null;
    target.tv_sync = null;
    target.setPause = null;
    target.setMute = null;
    target.rlHelp = null;
    target.rlReport = null;
    target.rlRate = null;
    target.rlVersion = null;
    target.rlTerms = null;
    target.rlLogout = null;
    target.llContainer = null;
    target.rb_tempC = null;
    target.rb_tempF = null;
    target.setVoice = null;
  }
}
