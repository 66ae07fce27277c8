package com.drararia.klikr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.SearchDeviceBean;
import com.drararia.klikr.utils.MyHolderUtils;

import java.util.List;

/**
 * Air-con brands, one name a row. The list is filtered in place by its activity.
 */
public class SearchBrandAdapter extends BaseAdapter {
    private List<SearchDeviceBean> list;
    private LayoutInflater inflater;

    public SearchBrandAdapter(List<SearchDeviceBean> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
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
            convertView = inflater.inflate(R.layout.search_brand_item, parent, false);
        }
        TextView tv_name = (TextView) MyHolderUtils.get(convertView, R.id.tv_name);
        tv_name.setText(list.get(position).name);
        return convertView;
    }
}
