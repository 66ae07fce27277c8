/*
 * Tests the Bluetooth path through MainService once Home has started. An observer on
 * ConnectionNotificationCenter records each message as "what arg1 obj", followed by the data bytes
 * when present. BleControl then scans, connects and writes a line, and the test waits for the
 * matching record of each step in turn.
 */
package com.pelsanix.bluetoothlib.observer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.SignedInHome;
import com.drararia.klikr.host.KlikrDevice;
import com.drararia.klikr.utils.BleTools;
import com.drararia.klikr.utils.constant.Constant;
import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.util.BleControl;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** With Home bound to MainService, a screen's BleControl commands reach the device and its replies reach the screen. */
public class MainServiceTest extends AppTest {

    @Test
    public void scanConnectAndWrittenLineComesBackToTheScreen() throws Exception {
        SignedInHome.start("link-" + System.currentTimeMillis() + "@example.com").get();
        // Copy-on-write, so reads by the waits stay consistent while the handler adds entries.
        final List<String> screen = new CopyOnWriteArrayList<>();
        ConnectionNotificationCenter.defaultCenter().addObserver(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                byte[] data = msg.getData().getByteArray("data");
                // For example, the version reply is recorded as "1012 0 <mac> v.1.0.17\r\n".
                screen.add(msg.what + " " + msg.arg1 + " " + msg.obj + (data == null ? "" : " " + new String(data)));
            }
        });
        final String mac = KlikrDevice.ADDRESS;

        BleControl.doDiscovery();
        // Discovery is reported as what 1010 with the device's MAC as obj.
        SignedInHome.waitUntil(() -> screen.contains("1010 0 " + mac));
        // The first discovered device must carry a name the app recognises as its own.
        assertTrue(Constant.isSelfDeviceName(NewDeviceDataSource.defaultSrc().itemAtIndex(0).bluetoothDevice.getName()));

        BleControl.connectMac(mac, false);
        // The connection is reported as 1011 with arg1 set to 1.
        SignedInHome.waitUntil(() -> screen.contains("1011 1 " + mac));

        BleTools.writeOldUpdateData(mac, ">ver\r\n".getBytes());
        // The written ">ver" comes back as a 1012 message carrying the version line with its
        // "\r\n".
        SignedInHome.waitUntil(() -> screen.contains("1012 0 " + mac + " v.1.0.17\r\n"));
        // Only the written line reached the device's shell, with its line end stripped; scanning
        // and connecting sent no commands.
        assertEquals(Arrays.asList(">ver"), KlikrDevice.get().getCommandLines());
    }
}
