/*
 * Binds the three views that NameRoomActivity declares with @InjectView. inject looks each one up
 * by id in source as a required view and casts it into the target's field, and reset sets the same
 * fields back to null.
 */
package com.drararia.klikr.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class NameRoomActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NameRoomActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_camera, "field 'iv_camera'");
    target.iv_camera = (ImageView) view;
    view = finder.findRequiredView(source, R.id.et_roomName, "field 'et_roomName'");
    target.et_roomName = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_addroom, "field 'btn_addroom'");
    target.btn_addroom = (Button) view;
  }

  /**
   * Clears every binding so the activity stops holding its views.
   */
  public static void reset(NameRoomActivity target) {
    target.iv_camera = null;
    target.et_roomName = null;
    target.btn_addroom = null;
  }
}
