/*
 * Base list adapter. getView inflates the subclass's layout only when no recycled row is given,
 * then always hands the row and its item to onBindView, so a subclass must set every view it uses
 * on each bind. Rows look up their children through find, which caches them in the row's tag. The
 * item id is simply the position.
 */
package com.drararia.klikr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drararia.klikr.utils.MyHolderUtils;

import java.util.List;

/**
 * List adapter over one item layout: subclasses give the layout and bind one item to a row.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected List<T> list;
    protected Context context;
    protected LayoutInflater inflater;

    public MyBaseAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public abstract int getLayoutId();

    public abstract void onBindView(T item, View convertView);

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for a row.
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
            convertView = inflater.inflate(getLayoutId(), parent, false);
        }
        onBindView(list.get(position), convertView);
        return convertView;
    }

    /**
     * A child of the row, kept by MyHolderUtils.
     */
    protected View find(View convertView, int id) {
        return MyHolderUtils.get(convertView, id);
    }
}
