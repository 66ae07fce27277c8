package com.pelsanix.bluetoothlib.notify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Observer registry shared by ControlNotificationCenter and ConnectionNotificationCenter. One
 * Handler per key (an activity or presenter). notify may be called from any thread: every
 * observer gets its own Message, posted to its Handler, so it is handled later on that
 * Handler's thread and an observer may notify again from inside its handler.
 */
abstract class NotificationCenter {

    private final Map<Object, Handler> mObservers = new LinkedHashMap<Object, Handler>();

    public synchronized void addObserver(Object key, Handler handler) {
        mObservers.put(key, handler);
    }

    public synchronized void removeObserver(Object key) {
        mObservers.remove(key);
    }

    public synchronized void reset() {
        mObservers.clear();
    }

    public void notify(int what, int arg1, int arg2) {
        notify(what, arg1, arg2, null, null);
    }

    public void notify(int what, int arg1, int arg2, Object obj) {
        notify(what, arg1, arg2, obj, null);
    }

    public void notify(int what, int arg1, int arg2, Object obj, Bundle data) {
        List<Handler> handlers;
        synchronized (this) {
            handlers = new ArrayList<Handler>(mObservers.values());
        }
        for (Handler handler : handlers) {
            Message msg = handler.obtainMessage(what, arg1, arg2, obj);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
}
