/*
 * Binds the fifteen views of the pane layout to AVFragment's fields by resource id, and later
 * clears them. AVFragment's ButterKnife.inject and ButterKnife.reset calls use these two methods,
 * so a field added or renamed there needs matching lines in both.
 */
package com.drararia.klikr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class AVFragment$$ViewInjector {
  /**
   * Each findRequiredView call fails with an error naming the quoted field when the id is missing
   * from source. Each cast fails if the layout holds a different view type, so the layout and the
   * field types must agree.
   */
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.fragment.AVFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tvEdit'");
    target.tvEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_micro, "field 'ivMicro'");
    target.ivMicro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_tv, "field 'ivTv'");
    target.ivTv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_blue, "field 'ivBlue'");
    target.ivBlue = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_cable, "field 'ivCable'");
    target.ivCable = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_cd, "field 'ivCd'");
    target.ivCd = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_dvd, "field 'ivDvd'");
    target.ivDvd = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_speaker, "field 'ivSpeaker'");
    target.ivSpeaker = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_projector, "field 'ivProjector'");
    target.ivProjector = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_av, "field 'ivAv'");
    target.ivAv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_vcr, "field 'ivVcr'");
    target.ivVcr = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_return, "field 'ivReturn'");
    target.ivReturn = (ImageView) view;
    // rl_pane is the overlay that AVFragment shows while the pane is dimmed; its clicks request a
    // connection.
    view = finder.findRequiredView(source, R.id.rl_pane, "field 'rl_pane'");
    target.rl_pane = (RelativeLayout) view;
  }

  /**
   * Nulls the same fifteen fields so the fragment holds no view references after onDestroyView;
   * any use of them afterwards gives a NullPointerException.
   */
  public static void reset(com.drararia.klikr.fragment.AVFragment target) {
    target.ivPower = null;
    target.tvTitle = null;
    target.tvEdit = null;
    target.ivMicro = null;
    target.ivTv = null;
    target.ivBlue = null;
    target.ivCable = null;
    target.ivCd = null;
    target.ivDvd = null;
    target.ivSpeaker = null;
    target.ivProjector = null;
    target.ivAv = null;
    target.ivVcr = null;
    target.ivReturn = null;
    target.rl_pane = null;
  }
}
