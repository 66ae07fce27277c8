/*
 * Room selection screen with a last item hook; unlike the device picker, it has no refresh call.
 */
package com.drararia.klikr.iview;

import android.view.View;

public interface ISelectRoomView {


	public void lastItemListener(View view);
}
