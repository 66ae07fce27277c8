package com.drararia.klikr.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drararia.klikr.R;

import java.util.List;

/**
 * Bluetooth devices found by a scan, one row each with name and address, in list order.
 */
public class UpdateAdapter extends MyBaseAdapter<BluetoothDevice> {

    public UpdateAdapter(Context context, List<BluetoothDevice> list) {
        super(list, context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.update_list_item;
    }

    @Override
    public void onBindView(BluetoothDevice item, View convertView) {
        ((TextView) find(convertView, R.id.tv_name)).setText(item.getName());
        ((TextView) find(convertView, R.id.tv_mac)).setText(item.getAddress());
    }
}
