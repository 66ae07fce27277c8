/*
 * Binds six views of VoiceControlActivity from the source through ButterKnife's Finder. It also
 * hooks btnSend so that a tap calls the activity's no-argument onClick, ignoring the tapped view.
 * reset nulls every view field but leaves the click listener on btnSend in place.
 */
package com.drararia.klikr.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drararia.klikr.R;

public class VoiceControlActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.drararia.klikr.view.VoiceControlActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_voice, "field 'ivVoice'");
    target.ivVoice = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = (ImageView) view;
    view = finder.findRequiredView(source, R.id.lv_msg, "field 'lvMsg'");
    target.lvMsg = (ListView) view;
    view = finder.findRequiredView(source, R.id.test, "field 'test'");
    target.test = (TextView) view;
    view = finder.findRequiredView(source, R.id.etInput, "field 'etInput'");
    target.etInput = (EditText) view;
    // The description names both the field and the method because this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClick'");
    target.btnSend = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClick();
        }
      });
  }

  public static void reset(com.drararia.klikr.view.VoiceControlActivity target) {
    target.ivVoice = null;
    target.iv_back = null;
    target.lvMsg = null;
    target.test = null;
    target.etInput = null;
    target.btnSend = null;
  }
}
