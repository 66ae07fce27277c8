package com.drararia.klikr.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceTypeBean;

import java.util.List;

/**
 * Streaming device types, each row with the type's icon (a drawable named by img_url) and its
 * name. The name is the same type_name the activity filters on.
 */
public class SelectStreamAdapter extends MyBaseAdapter<DeviceTypeBean> {

    public SelectStreamAdapter(List<DeviceTypeBean> list, Context context) {
        super(list, context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.select_stream_item;
    }

    @Override
    public void onBindView(DeviceTypeBean item, View convertView) {
        ((ImageView) find(convertView, R.id.iv_item)).setImageResource(context.getResources()
                .getIdentifier(item.img_url, "drawable", context.getPackageName()));
        ((TextView) find(convertView, R.id.tv_name)).setText(item.type_name);
    }
}
