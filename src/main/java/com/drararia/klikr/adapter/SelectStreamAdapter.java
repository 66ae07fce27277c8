package com.drararia.klikr.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceTypeBean;
import com.drararia.klikr.utils.MyHolderUtils;

import java.util.List;

/**
 * Streaming device types, each row with the type's icon (a drawable named by img_url) and its
 * name. The name is the same type_name the activity filters on.
 */
public class SelectStreamAdapter extends BaseAdapter {
    private List<DeviceTypeBean> list;
    private LayoutInflater inflater;
    private Resources resources;
    private String packageName;

    public SelectStreamAdapter(List<DeviceTypeBean> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_stream_item, parent, false);
        }
        ImageView iv_item = (ImageView) MyHolderUtils.get(convertView, R.id.iv_item);
        TextView tv_name = (TextView) MyHolderUtils.get(convertView, R.id.tv_name);
        DeviceTypeBean bean = list.get(position);
        iv_item.setImageResource(resources.getIdentifier(bean.img_url, "drawable", packageName));
        tv_name.setText(bean.type_name);
        return convertView;
    }
}
