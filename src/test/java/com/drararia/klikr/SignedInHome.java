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
import com.drararia.klikr.view.RoomDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in start (LaunchActivity's splash, then the Home it opens, bound to MainService), a room
 * holding the device stand-in as an air-con remote (rows inserted with MyDbUtils as the presenters
 * do), and the screens Home opens.
 */
public final class SignedInHome {

    private SignedInHome() {
    }

    public static ActivityController<HomeActivity> start(String email) {
        PreferenceUtils.saveEmailAddr(RuntimeEnvironment.getApplication(), email);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
    }

    public static void addRoomWithAirCon(String email) {
        Context context = RuntimeEnvironment.getApplication();
        RoomInfo room = new RoomInfo();
        room.room_name = "Office";
        room.room_icon = "office_icon";
        room.room_type = 5;
        room.room_index = 1;
        room.create_time = MyStrUtils.getTime();
        room.user = email;
        room.local_id = MyStrUtils.createLocalCode(room, room.room_name);
        MyDbUtils.insertRoomInfo(room, context);
        addAirCon(context, email, room.local_id, 100);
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

    /** Taps a view of a resumed screen and returns the screen it starts, built and resumed; the first is paused. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, int viewId,
                                                           Class<T> screen) {
        from.get().findViewById(viewId).performClick();
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        from.pause();
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Brings Home to the front again (onResume reloads its rooms) and taps the first room. */
    public static ActivityController<RoomDetailActivity> openRoom(ActivityController<HomeActivity> home) {
        home.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return open(home, R.id.ll_item, RoomDetailActivity.class);
    }

    /** Runs the main looper until the condition holds (Parse and the device answer from other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("waited 15 s", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
