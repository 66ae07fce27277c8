package com.drararia.klikr.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.host.KlikrDevice;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.drararia.klikr.SignedInHome.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives a signed-in start to Home (alive and bound to MainService) and the room screens it opens; rows are
 * inserted with MyDbUtils the way NameRoomActivity and LearningPresenter.addDevice insert them. The
 * screens built here are destroyed after each test, so none stays registered on the EventBus.
 */
public abstract class RoomScreens extends AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final String email = "room-" + System.currentTimeMillis() + "@example.com";
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    protected <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Closes a screen as Back does. */
    protected void close(ActivityController<?> screen) {
        screens.remove(screen);
        screen.pause().stop().destroy();
    }

    /** Builds the screen that activity started last, checking that it is of that class. */
    protected <T extends Activity> ActivityController<T> follow(Activity activity, Class<T> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return build(screen, next);
    }

    /** LaunchActivity for a user who signed in as Ann, then the Home it opens. */
    protected ActivityController<HomeActivity> signedInHome() {
        PreferenceUtils.saveEmailAddr(context, email);
        PreferenceUtils.saveFirstName(context, "Ann");
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return follow(launch, HomeActivity.class);
    }

    protected RoomInfo addRoom(String name, String icon, int type) {
        RoomInfo info = new RoomInfo();
        info.room_name = name;
        info.room_icon = icon;
        info.room_type = type;
        info.room_index = MyDbUtils.getRoomCount(context, email) + 1;
        info.create_time = MyStrUtils.getTime();
        info.user = email;
        info.local_id = MyStrUtils.createLocalCode(info, info.room_name);
        MyDbUtils.insertRoomInfo(info, context);
        return info;
    }

    /** A device on the stand-in's MAC with learned keys: key code, then its study_cmd. */
    protected DeviceListBean addDevice(String roomLocal, String name, int typeId, Object... keys) {
        DeviceListBean bean = new DeviceListBean();
        bean.dev_name = name;
        bean.type_id = typeId;
        bean.ir_type = typeId == 2 ? 2 : 1;
        bean.dev_icon = "television_icon";
        bean.dev_mac = KlikrDevice.ADDRESS;
        bean.pin_code = PreferenceUtils.getPinCode(context);
        bean.user = email;
        bean.create_time = MyStrUtils.getTime();
        bean.local_id = MyStrUtils.createLocalCode(bean, bean.dev_name);
        bean.room_local = roomLocal;
        MyDbUtils.insertDeviceList(bean, context);
        for (int i = 0; i < keys.length; i += 2) {
            LearningBean key = new LearningBean();
            key.key_code = (Integer) keys[i];
            key.key_name = "KEY_" + keys[i];
            key.study_cmd = (String) keys[i + 1];
            key.create_time = bean.create_time;
            key.user = email;
            key.dev_local = bean.local_id;
            key.local_id = MyStrUtils.createLocalCode(key, key.key_name);
            MyDbUtils.insertStudyKey(key, context);
        }
        return bean;
    }

    /** Taps the room tile at position on Home and builds the room screen it opens. */
    protected ActivityController<RoomDetailActivity> openRoom(ActivityController<HomeActivity> home, int position)
            throws Exception {
        backTo(home);
        RecyclerView rooms = (RecyclerView) home.get().findViewById(R.id.recycler_view);
        rooms.getChildAt(position).findViewById(R.id.ll_item).performClick();
        return follow(home.get(), RoomDetailActivity.class);
    }

    /** Home shown again (it reloads the rooms in onResume) and laid out. */
    protected void backTo(ActivityController<HomeActivity> home) throws Exception {
        home.pause().resume();
        idle(300);
    }

    /** Clicks the view with that id in the screen's current pane and lets the command go out. */
    protected void press(Activity screen, int id) throws Exception {
        View key = screen.findViewById(id);
        assertTrue(key.isShown());
        key.performClick();
        idle(300);
    }

    protected static String irda(String code) {
        return ">irda M38000 L" + code + "\r\n";
    }
}
