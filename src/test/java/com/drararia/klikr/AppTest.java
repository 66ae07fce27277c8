package com.drararia.klikr;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: Robolectric makes a new MyApplication for each test, but Parse keeps its state in
 * statics, so it is torn down after each test; so are the link registries; the device stand-in starts each
 * test fresh and on, with Bluetooth on. The app runs as installed: with the manifest's permissions granted before
 * it starts (Parse's saveEventually queue checks ACCESS_NETWORK_STATE as Parse.initialize makes it) and Wi-Fi on.
 * Screens are never destroyed, so the event subscribers of a test's screens are dropped after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.InstalledApplication.class)
public abstract class AppTest {

    public static class InstalledApplication extends MyApplication {
        @Override
        public void onCreate() {
            try {
                shadowOf(this).grantPermissions(getPackageManager()
                        .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
            super.onCreate();
        }
    }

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
        ControlNotificationCenter.defaultCenter().reset();
        ConnectionNotificationCenter.defaultCenter().reset();
        KlikrDevice.get().reset();
        KlikrDevice.get().powerOn();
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
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
