package com.drararia.klikr.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;

import com.drararia.klikr.R;

/**
 * View-holder helpers for adapters.
 */
public class MyHolderUtils {

    /**
     * Finds a child of a list row once and keeps it in a SparseArray stored as the row's tag, so a
     * recycled row is not searched again. The row itself must not get another tag.
     */
    @SuppressWarnings("unchecked")
    public static View get(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return child;
    }

    /**
     * Shows the loading dialog, building it first when progress is null, and returns it.
     */
    public static Dialog showLoading(Dialog progress, Activity activity) {
        if (progress == null) {
            progress = new Dialog(activity, R.style.trans_loading);
            progress.setCancelable(true);
            progress.setContentView(View.inflate(activity, R.layout.loading_dialog, null));
        }
        if (!activity.isFinishing()) {
            progress.show();
        }
        return progress;
    }
}
