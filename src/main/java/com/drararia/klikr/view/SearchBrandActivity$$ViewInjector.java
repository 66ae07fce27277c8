/*
 * Binds the search screen's six widgets from a view source into the activity's fields, and clears
 * them again. inject looks up each id through the ButterKnife finder and casts the view to its
 * field's widget type. reset sets the same six fields to null, so the activity must not use them
 * after reset until inject runs again.
 */
package com.drararia.klikr.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class SearchBrandActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.view.SearchBrandActivity target, Object source) {
    View view;
    // findRequiredView throws, naming the field in the message, when the id is absent, so a
    // missing widget fails here instead of leaving a null field.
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
  }

  public static void reset(com.drararia.klikr.view.SearchBrandActivity target) {
    target.leftMenu = null;
    target.rightMenu = null;
    target.tvTitle = null;
    target.etSearch = null;
    target.ivSearch = null;
    target.lvDevices = null;
  }
}
