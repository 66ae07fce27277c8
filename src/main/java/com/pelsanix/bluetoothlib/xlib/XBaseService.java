/*
 * Wraps a main-looper Handler in a Messenger whose binder every bind returns, so all clients talk
 * to one queue. Register and unregister edit the client list and then call the optional hooks; any
 * other code is left to the subclass. Replies go out through the same list, read as a snapshot, so
 * sending from a worker thread can overlap registrations.
 */
package com.pelsanix.bluetoothlib.xlib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Service half of XBaseServiceActivity / XBaseServiceBind: clients bind to a Messenger and
 * register their reply Messenger with MSG_REGISTER_CLIENT; every other message goes to
 * onIncomingMsgHandling on the main thread. sendMessageToActivity may be called from any thread
 * and reaches every registered client.
 */
public abstract class XBaseService extends Service {

    /**
     * Codes 1 and 2 are taken here, so a subclass message using them never reaches
     * onIncomingMsgHandling.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;

    /**
     * Copy-on-write lets the send loop remove a dead client, or the main thread add one, while
     * another thread iterates without a ConcurrentModificationException.
     */
    private final List<Messenger> mClients = new CopyOnWriteArrayList<Messenger>();

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_REGISTER_CLIENT:
                            // A replyTo registered twice is stored twice and gets every reply
                            // twice; one unregister removes a single copy.
                            mClients.add(msg.replyTo);
                            onClientRegister(msg.replyTo);
                            break;
                        case MSG_UNREGISTER_CLIENT:
                            mClients.remove(msg.replyTo);
                            onClientUnregister(msg.replyTo);
                            break;
                        default:
                            onIncomingMsgHandling(msg);
                            break;
                    }
                    return true;
                }
            }));

    protected abstract void onIncomingMsgHandling(Message msg);

    protected void onClientRegister(Object clientObj) {
    }

    protected void onClientUnregister(Object clientObj) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    protected void sendMessageToActivity(int what, int arg1, int arg2) {
        sendMessageToActivity(what, arg1, arg2, null, null);
    }

    protected void sendMessageToActivity(int what, int arg1, int arg2, Object obj) {
        sendMessageToActivity(what, arg1, arg2, obj, null);
    }

    /**
     * A client whose Messenger is dead is dropped.
     */
    protected void sendMessageToActivity(int what, int arg1, int arg2, Object obj, Bundle data) {
        for (Messenger client : mClients) {
            // Each client needs its own Message, because a sent Message belongs to the receiving
            // queue and cannot be sent again.
            Message msg = Message.obtain(null, what, arg1, arg2, obj);
            msg.setData(data);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                mClients.remove(client);
            }
        }
    }
}
