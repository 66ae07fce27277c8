/*
 * Binds the seven widget fields of SelectStreamActivity to their views by resource id, and clears
 * them again. inject looks up each id in source through the finder and casts the view to the
 * field's widget type. The description string names the field in the error the finder raises when
 * a required view is missing. reset nulls the same fields so the activity stops holding the views.
 */
package com.drararia.klikr.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class SelectStreamActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.view.SelectStreamActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_menu, "field 'leftMenu'");
    target.leftMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.right_menu, "field 'rightMenu'");
    target.rightMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = (EditText) view;
    view = finder.findRequiredView(source, R.id.iv_search, "field 'ivSearch'");
    target.ivSearch = (ImageView) view;
    view = finder.findRequiredView(source, R.id.lv_devices, "field 'lvDevices'");
    target.lvDevices = (ListView) view;
    view = finder.findRequiredView(source, R.id.tv_notListed, "field 'tvNotListed'");
    target.tvNotListed = (TextView) view;
  }

  /**
   * Sets every field that inject filled back to null, so any use of a widget field before the next
   * inject throws a NullPointerException.
   */
  public static void reset(com.drararia.klikr.view.SelectStreamActivity target) {
    target.leftMenu = null;
    target.rightMenu = null;
    target.tvTitle = null;
    target.etSearch = null;
    target.ivSearch = null;
    target.lvDevices = null;
    target.tvNotListed = null;
  }
}
