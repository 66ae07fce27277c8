/*
 * Base for Activity-bound presenters that receive Bluetooth connection notifications through a
 * Handler. Subclasses must call setConnNotifyHandler before addConnectionNotification, since the
 * stored handler is what gets registered; removeNotification unregisters by activity.
 */
package com.drararia.klikr.presenter;

import android.app.Activity;
import android.os.Handler;

import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;

public abstract class BasePresenter<T extends Activity> {

    public T context;
    public Handler mConnNotifyHandler;
    public final String mNewBluetensName = "KlickR";

    public BasePresenter(T context) {
        this.context = context;
    }

    protected void setConnNotifyHandler(Handler connNotifyHandler) {
        this.mConnNotifyHandler = connNotifyHandler;
    }

    public void addConnectionNotification() {
        ConnectionNotificationCenter connNotifyCenter = ConnectionNotificationCenter.defaultCenter();
        connNotifyCenter.addObserver(context, mConnNotifyHandler);
    }

    public void removeNotification() {
        ConnectionNotificationCenter.defaultCenter().removeObserver(context);
    }

}
