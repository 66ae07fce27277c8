package com.drararia.klikr;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.drararia.klikr.host.KlikrDevice;
import com.pelsanix.bluetoothlib.datasource.GattDataSource;
import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.notify.ControlNotificationCenter;
import com.pelsanix.bluetoothlib.observer.MainService;
import com.parse.Parse;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: Robolectric makes a new MyApplication for each test, but Parse keeps its state in
 * statics, so it is torn down after each test; so are the link registries; the device stand-in starts each
 * test fresh and on, with Bluetooth on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private ServiceController<MainService> service;

    /** What Android does when an activity binds MainService: the service is created and hands out its binder. */
    @Before
    public void offerMainService() {
        service = Robolectric.buildService(MainService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.get().onBind(new Intent(app, MainService.class)));
    }

    @Before
    public void powerOnDevice() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GattDataSource.defaultSrc().clear();
        NewDeviceDataSource.defaultSrc().clear();
        KlikrDevice.get().reset();
        KlikrDevice.get().powerOn();
    }

    /** Screens a test leaves open (they live on in statics) hear no events or link replies of the next test. */
    @After
    public void forgetOpenScreens() throws Exception {
        ConnectionNotificationCenter.defaultCenter().reset();
        ControlNotificationCenter.defaultCenter().reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void destroyParse() throws Exception {
        service.destroy();
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
