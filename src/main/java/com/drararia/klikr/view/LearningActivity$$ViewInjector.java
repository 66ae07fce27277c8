/*
 * Binds LearningActivity's rv_devices field to the RecyclerView with that id in inject, and clears
 * the binding in reset.
 */
package com.drararia.klikr.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class LearningActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.view.LearningActivity target, Object source) {
    View view;
    // Fails with a message naming the field if the source has no view with this id.
    view = finder.findRequiredView(source, R.id.rv_devices, "field 'rv_devices'");
    target.rv_devices = (RecyclerView) view;
  }

  public static void reset(com.drararia.klikr.view.LearningActivity target) {
    target.rv_devices = null;
  }
}
