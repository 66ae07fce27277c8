package com.drararia.klikr.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.utils.MyHolderUtils;

import java.util.List;

/**
 * Bluetooth devices found by a scan, one row each with name and address, in list order.
 */
public class UpdateAdapter extends BaseAdapter {
    private List<BluetoothDevice> list;
    private LayoutInflater inflater;

    public UpdateAdapter(Context context, List<BluetoothDevice> list) {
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
            convertView = inflater.inflate(R.layout.update_list_item, parent, false);
        }
        TextView tv_name = (TextView) MyHolderUtils.get(convertView, R.id.tv_name);
        TextView tv_mac = (TextView) MyHolderUtils.get(convertView, R.id.tv_mac);
        BluetoothDevice device = list.get(position);
        tv_name.setText(device.getName());
        tv_mac.setText(device.getAddress());
        return convertView;
    }
}
