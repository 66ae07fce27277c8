/*
 * Asks the device-naming view to build its photo view and then shows the photo dialog with it; the
 * view must be created first because the show call takes it.
 */
package com.drararia.klikr.presenter;

import android.app.Activity;
import android.view.View;

import com.drararia.klikr.iview.INameDeviceView;

public class NameDevicePresenter {

    private INameDeviceView roomView;

    private Activity context;

    public NameDevicePresenter(INameDeviceView roomView,Activity context) {
        this.roomView = roomView;
        this.context=context;
    }

    public void showPhotoDialog(){
        View view = roomView.createPhotoView();

        roomView.showPhotoDialog(view);
    }
}
