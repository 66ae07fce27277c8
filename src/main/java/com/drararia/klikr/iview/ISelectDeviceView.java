/*
 * Refreshable selection list with a hook that receives the View of its last item.
 */
package com.drararia.klikr.iview;

import android.view.View;

public interface ISelectDeviceView extends IListView {


	public void lastItemListener(View view);
}
