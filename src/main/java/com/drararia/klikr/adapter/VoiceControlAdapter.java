/*
 * Binds voice reply entries into list rows, aligning each reply's text according to its type.
 */
package com.drararia.klikr.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.VoiceReplyBean;

import java.util.List;

public class VoiceControlAdapter extends MyBaseAdapter<VoiceReplyBean> {

	public VoiceControlAdapter(List<VoiceReplyBean> list, Context context) {
		super(list, context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.voice_control_item;
	}

	@Override
	public void onBindView(VoiceReplyBean item, View convertView) {
		TextView tv_ply = (TextView) find(convertView, R.id.tv_reply);
		// Type 0 aligns left and type 1 aligns right; any other type keeps whatever gravity the
		// TextView already has.
		if (item.type == 0) {
			tv_ply.setGravity(Gravity.LEFT);
		} else if (item.type == 1) {
			tv_ply.setGravity(Gravity.RIGHT);
		}
		tv_ply.setText(item.info);
	}
}
