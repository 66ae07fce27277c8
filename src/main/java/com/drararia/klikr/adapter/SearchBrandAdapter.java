package com.drararia.klikr.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.SearchDeviceBean;

import java.util.List;

/**
 * Air-con brands, one name a row. The list is filtered in place by its activity.
 */
public class SearchBrandAdapter extends MyBaseAdapter<SearchDeviceBean> {

    public SearchBrandAdapter(List<SearchDeviceBean> list, Context context) {
        super(list, context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_brand_item;
    }

    @Override
    public void onBindView(SearchDeviceBean item, View convertView) {
        ((TextView) find(convertView, R.id.tv_name)).setText(item.name);
    }
}
