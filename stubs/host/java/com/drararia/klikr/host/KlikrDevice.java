// Stand-in for the KlikR device (the BLE infrared blaster): its state, its command shell and the
// control a run or test has over it. The shadows ShadowKlikrAdapter, ShadowKlikrDevice and
// ShadowKlikrGatt plug it into Robolectric's Bluetooth. Replies follow the app's own parsing.
package com.drararia.klikr.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.drararia.klikr.update.FirmwareUpdate;
import com.pelsanix.bluetoothlib.bluetooth.CrcTest;
import com.pelsanix.bluetoothlib.uuid.CharacteristicUUID;
import com.pelsanix.bluetoothlib.uuid.ServiceUUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KlikrDevice {
    public static final String NAME = "KlickR-1";
    public static final String ADDRESS = "A4:C1:38:00:00:01";
    private static final int RSSI = -60;
    private static final int PACKET_SIZE = 20;
    private static final int LEARN_DELAY_MS = 300;

    private static final KlikrDevice DEVICE = new KlikrDevice();

    private boolean poweredOn;
    private int battery;
    private String version;
    private String pin;
    private boolean learnTimeout;
    private boolean answering;
    private int captureCount;
    private String lastIrLine;
    private final List<String> irLines = new ArrayList<>();
    private final List<String> commandLines = new ArrayList<>();

    // The open link: one gatt, its service, and what this connection has received so far.
    private BluetoothGatt linkGatt;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean pinAccepted;
    private ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
    private ByteArrayOutputStream packetBuffer;

    // The firmware image being received: announced length and CRC, data, 16-byte blocks seen.
    private int otaLength;
    private int otaCrc;
    private byte[] firmware;
    private boolean[] otaBlocks;
    private int otaBlocksLeft;

    private KlikrDevice() {
        reset();
    }

    public static KlikrDevice get() {
        return DEVICE;
    }

    /** Back to the defaults: off, 4000 mV, the app's own firmware version, no PIN, nothing received. */
    public synchronized void reset() {
        poweredOn = false;
        battery = 4000;
        version = FirmwareUpdate.FU_LOCAL_VERSION;
        pin = null;
        learnTimeout = false;
        answering = true;
        captureCount = 0;
        lastIrLine = null;
        irLines.clear();
        commandLines.clear();
        firmware = null;
        linkGatt = null;
    }

    /** Starts advertising; a scan already running sees the device. */
    public synchronized void powerOn() {
        poweredOn = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : shadowAdapter.getLeScanCallbacks()) {
            advertise(adapter, callback);
        }
    }

    /** Stops advertising and drops an open link. */
    public synchronized void powerOff() {
        poweredOn = false;
        final BluetoothGatt gatt = linkGatt;
        linkGatt = null;
        if (gatt != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
                    if (shadowGatt.isConnected()) {
                        shadowGatt.notifyDisconnection(ADDRESS);
                    }
                }
            }, 0);
        }
    }

    public synchronized boolean isPoweredOn() {
        return poweredOn;
    }

    public synchronized void setBattery(int mV) {
        battery = mV;
    }

    public synchronized void setVersion(String version) {
        this.version = version;
    }

    /** The PIN the device holds; null for none (then the first ">pin" sets it). */
    public synchronized void setPin(String code) {
        pin = code;
    }

    public synchronized String getPin() {
        return pin;
    }

    /** When true, ">sr" ends in "err" instead of a captured code. */
    public synchronized void setLearnTimeout(boolean timeout) {
        learnTimeout = timeout;
    }

    /** From now on the device takes everything written to it and replies nothing. */
    public synchronized void stopAnswering() {
        answering = false;
    }

    /** IR lines it was asked to send (">irda ..." without the line end), ">ss" repeats included. */
    public synchronized List<String> getIrLines() {
        return new ArrayList<>(irLines);
    }

    /** Every command line received, without the line end. */
    public synchronized List<String> getCommandLines() {
        return new ArrayList<>(commandLines);
    }

    /** The firmware image of the last ">ota" (announced length), or null. */
    public synchronized byte[] getFirmware() {
        return firmware == null ? null : firmware.clone();
    }

    // *********************************************************************************************
    // Radio side, called by the shadows
    // *********************************************************************************************

    /** One advertisement to a scan callback, posted on the main looper. */
    synchronized void advertise(final BluetoothAdapter adapter, final BluetoothAdapter.LeScanCallback callback) {
        if (!poweredOn) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
                if (isPoweredOn() && shadowAdapter.getLeScanCallbacks().contains(callback)) {
                    BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
                    ((ShadowBluetoothDevice) Shadow.extract(device)).setName(NAME);
                    callback.onLeScan(device, RSSI, scanRecord());
                }
            }
        }, 0);
    }

    /** Flags, complete name, and manufacturer data: MAC reversed, name, 0, 1 when a PIN is held. */
    private byte[] scanRecord() {
        byte[] name = NAME.getBytes();
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        record.write(name.length + 1);
        record.write(0x09);
        record.write(name, 0, name.length);
        record.write(1 + 6 + name.length + 2);
        record.write(0xFF);
        String[] mac = ADDRESS.split(":");
        for (int i = mac.length - 1; i >= 0; i--) {
            record.write(Integer.parseInt(mac[i], 16));
        }
        record.write(name, 0, name.length);
        record.write(0);
        record.write(getPin() != null ? 1 : 0);
        return Arrays.copyOf(record.toByteArray(), 62);
    }

    /** A new gatt for this device: offer the service and report the connection when on. */
    synchronized void onConnectGatt(final BluetoothGatt gatt) {
        if (!poweredOn || !ADDRESS.equalsIgnoreCase(gatt.getDevice().getAddress())) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(ServiceUUID.SERVICE_BOLUTEK,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int writeProperties = BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notifyProperties = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        boolean shared = CharacteristicUUID.BODY_TONER_BOLUTEK.equals(CharacteristicUUID.BODY_TONER_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(CharacteristicUUID.BODY_TONER_BOLUTEK,
                shared ? notifyProperties | writeProperties : notifyProperties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(CharacteristicUUID.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        if (!shared) {
            service.addCharacteristic(new BluetoothGattCharacteristic(CharacteristicUUID.BODY_TONER_WRITE,
                    writeProperties, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);

        linkGatt = gatt;
        // Notifications carry their value on a copy: the app's writer thread sets the value of the
        // shared characteristic for every chunk it writes (a real stack hands each its own value).
        notifyCharacteristic = new BluetoothGattCharacteristic(notify.getUuid(), notify.getProperties(),
                notify.getPermissions());
        pinAccepted = false;
        lineBuffer = new ByteArrayOutputStream();
        packetBuffer = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (isLink(gatt)) {
                    ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyConnection(ADDRESS);
                }
            }
        }, 0);
    }

    private synchronized boolean isLink(BluetoothGatt gatt) {
        return poweredOn && gatt == linkGatt;
    }

    /** Bytes the app wrote to a characteristic of a gatt. */
    synchronized void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        if (data == null || !isLink(gatt) || !CharacteristicUUID.BODY_TONER_WRITE.equals(characteristic.getUuid())) {
            return;
        }
        for (byte b : data) {
            if (packetBuffer != null) {
                packetBuffer.write(b);
                if (packetBuffer.size() == PACKET_SIZE) {
                    onOtaPacket(packetBuffer.toByteArray());
                    packetBuffer.reset();
                }
            } else if (b == '\n') {
                String line = lineBuffer.toString();
                lineBuffer.reset();
                onCommand(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
            } else {
                lineBuffer.write(b);
            }
        }
    }

    // *********************************************************************************************
    // Command shell
    // *********************************************************************************************

    private void onCommand(String line) {
        commandLines.add(line);
        String[] words = line.trim().split("\\s+", 2);
        String command = words[0];
        String argument = words.length > 1 ? words[1].trim() : "";

        if (command.equals(">pin")) {
            if (argument.isEmpty() || (pin != null && !pin.equals(argument))) {
                reply("pin fail");
            } else {
                pin = argument;
                pinAccepted = true;
                reply("pin ok 0: ok");
            }
        } else if (pin != null && !pinAccepted) {
            // A device that holds a PIN does nothing for a link that has not given it.
            reply("pin fail");
        } else if (command.equals(">bat")) {
            reply("battery=" + battery + " mv");
        } else if (command.equals(">ver")) {
            reply(version);
        } else if (command.equals(">sr")) {
            final String captured = learnTimeout ? "err" : capture();
            replyLater(captured, LEARN_DELAY_MS);
        } else if (command.equals(">irda")) {
            lastIrLine = line;
            irLines.add(line);
            reply("ok irda");
        } else if (command.equals(">ss")) {
            if (lastIrLine != null) {
                irLines.add(lastIrLine);
            }
            reply("ok ss");
        } else if (command.equals(">dt")) {
            reply("ok");
        } else if (command.equals(">ota")) {
            startOta(argument);
        } else {
            reply("command not understood");
        }
    }

    /** A learned code in the device's own ">irda" form (NEC-style frame), new for every capture. */
    private String capture() {
        int code = ++captureCount & 0xFF;
        return String.format(">irda M38000 B11,11,1,11,33,1 P171,85 L20DF%02X%02X P11,1700,171,43 P11",
                code, ~code & 0xFF);
    }

    // *********************************************************************************************
    // Firmware update
    // *********************************************************************************************

    private void startOta(String argument) {
        Matcher length = Pattern.compile("-s=(\\d+)").matcher(argument);
        Matcher crc = Pattern.compile("-c=(\\d+)").matcher(argument);
        if (!length.find() || !crc.find() || Integer.parseInt(length.group(1)) <= 0) {
            reply("generial failure");
            return;
        }
        otaLength = Integer.parseInt(length.group(1));
        otaCrc = Integer.parseInt(crc.group(1));
        firmware = new byte[otaLength];
        otaBlocks = new boolean[(otaLength + 15) / 16];
        otaBlocksLeft = otaBlocks.length;
        packetBuffer = new ByteArrayOutputStream();
        reply("0: ok");
    }

    /** Offset lo/hi, CRC lo/hi over the 16 data bytes, 16 data bytes; the link stays in this mode. */
    private void onOtaPacket(byte[] packet) {
        int offset = (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8;
        int crc = (packet[2] & 0xFF) | (packet[3] & 0xFF) << 8;
        byte[] data = Arrays.copyOfRange(packet, 4, PACKET_SIZE);
        if ((CrcTest.CRC16_CCITT(data, data.length, 0) & 0xFFFF) != crc || offset % 16 != 0 || offset >= otaLength) {
            return;
        }
        System.arraycopy(data, 0, firmware, offset, Math.min(16, otaLength - offset));
        reply(String.valueOf(offset));
        if (!otaBlocks[offset / 16]) {
            otaBlocks[offset / 16] = true;
            if (--otaBlocksLeft == 0) {
                if ((CrcTest.CRC16_CCITT(firmware, otaLength, 0) & 0xFFFF) == otaCrc) {
                    version = FirmwareUpdate.FU_LOCAL_VERSION;
                    reply("0: ok");
                } else {
                    reply("crc error");
                }
            }
        }
    }

    // *********************************************************************************************
    // Notifications
    // *********************************************************************************************

    private void reply(String line) {
        replyLater(line, 0);
    }

    /** Sends a "\r\n"-ended line as notifications of at most 20 bytes, on the main looper. */
    private void replyLater(String line, int delayMs) {
        if (!answering) {
            return;
        }
        final BluetoothGatt gatt = linkGatt;
        final BluetoothGattCharacteristic characteristic = notifyCharacteristic;
        final byte[] bytes = (line + "\r\n").getBytes();
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bytes.length; i += PACKET_SIZE) {
                    ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
                    if (!isLink(gatt) || !shadowGatt.isConnected()) {
                        return;
                    }
                    characteristic.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PACKET_SIZE)));
                    shadowGatt.getGattCallback().onCharacteristicChanged(gatt, characteristic);
                }
            }
        }, delayMs);
    }

    private static void post(Runnable runnable, int delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
