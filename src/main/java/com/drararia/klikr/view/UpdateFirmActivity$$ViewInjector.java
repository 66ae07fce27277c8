/*
 * Binds UpdateFirmActivity's progressBar2 and tvState from the given source through ButterKnife's
 * Finder, casting each found view, and reset nulls both references so the activity stops holding
 * them.
 */
package com.drararia.klikr.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class UpdateFirmActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.view.UpdateFirmActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar2'");
    target.progressBar2 = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.tv_state, "field 'tvState'");
    target.tvState = (TextView) view;
  }

  public static void reset(com.drararia.klikr.view.UpdateFirmActivity target) {
    target.progressBar2 = null;
    target.tvState = null;
  }
}
