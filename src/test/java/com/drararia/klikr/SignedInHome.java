package com.drararia.klikr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.host.KlikrDevice;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.HomeActivity;
import com.drararia.klikr.view.LaunchActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in start (LaunchActivity, then HomeActivity bound to MainService), rows put in the local
 * database the way the app stores them, and idling until a screen starts another.
 */
public final class SignedInHome {

    private SignedInHome() {
    }

    /** Signs in as email and starts the app; Home stays alive for the test. */
    public static HomeActivity start(String email) {
        PreferenceUtils.saveEmailAddr(Robolectric.setupActivity(Activity.class), email);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent home = startedBy(launch, 10);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    public static String addRoom(Context context, String email, String name) {
        RoomInfo room = new RoomInfo();
        room.room_name = name;
        room.user = email;
        room.local_id = MyStrUtils.createLocalCode(room, name);
        MyDbUtils.insertRoomInfo(room, context);
        return room.local_id;
    }

    /** An air-con of brand Daikin on the device stand-in; model is the library's model index. */
    public static DeviceListBean addAirCon(Context context, String email, String roomLocal, int model) {
        DeviceListBean bean = new DeviceListBean();
        bean.dev_name = "Air-Con";
        bean.type_id = 2;
        bean.ir_type = 2;
        bean.dev_icon = "air_conditioner";
        bean.brand = "Daikin";
        bean.model_id = model;
        bean.dev_mac = KlikrDevice.ADDRESS;
        bean.pin_code = PreferenceUtils.getPinCode(context);
        bean.room_local = roomLocal;
        bean.user = email;
        bean.local_id = MyStrUtils.createLocalCode(bean, bean.dev_name);
        MyDbUtils.insertDeviceList(bean, context);
        return bean;
    }

    /** Runs the main looper (and lets other threads work) for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
    }

    /** Idles until activity starts another screen (at most seconds); null when it starts none. */
    public static Intent startedBy(Activity activity, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep();
        }
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
