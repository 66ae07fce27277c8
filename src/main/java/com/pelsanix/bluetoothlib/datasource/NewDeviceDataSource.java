/*
 * Keeps one shared in-memory list of discovered Bluetooth devices, each wrapped with its latest
 * signal strength, its raw advertising bytes and a pin-code flag parsed from those bytes. Scan
 * results come in through addItem or changItemRssi, which match entries by object reference or by
 * MAC address ignoring case. A second list of MAC strings records each address added since the
 * last clearScan. removeItem and clear touch only the device list, so containFromScan keeps
 * returning true for removed devices until clearScan runs.
 */
package com.pelsanix.bluetoothlib.datasource;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.pelsanix.bluetoothlib.util.StrUtils;

import java.util.ArrayList;

public class NewDeviceDataSource {

    private ArrayList<ExtBluetoothDevice> mExtBluetoothDevice;
    /**
     * Nothing removes single entries from this list, so an address can stay here after its device
     * entry is gone.
     */
    private ArrayList<String> mScanMacAddr;

    /**
     * Created by the first defaultSrc call and then reused; nothing here resets it.
     */
    private static NewDeviceDataSource mSrcObj = null;

    private NewDeviceDataSource() {
        mExtBluetoothDevice = new ArrayList<>();
        mScanMacAddr = new ArrayList<>();
    }

    public int count() {
        return mExtBluetoothDevice.size();
    }

    /**
     * An index at or past the end gives null instead of an exception, but a negative index still
     * reaches ArrayList.get and throws.
     */
    public ExtBluetoothDevice itemAtIndex(int nIndex) {
        if (nIndex < mExtBluetoothDevice.size()) {
            return mExtBluetoothDevice.get(nIndex);
        }
        return null;
    }
    /**
     * Returns the first entry whose address matches ignoring case, or null; entries with a null
     * device are skipped.
     */
    public ExtBluetoothDevice itemAtMacAddr(String macAddr) {
        ExtBluetoothDevice _dev = null;
        for (ExtBluetoothDevice _bleDev : mExtBluetoothDevice) {
            if (_bleDev.bluetoothDevice != null &&
                    _bleDev.bluetoothDevice.getAddress().equalsIgnoreCase(macAddr)) {
                _dev = _bleDev;
                break;
            }
        }
        return _dev;
    }
    
    /**
     * ExtBluetoothDevice does not override equals, so this compares wrapper identity, not
     * addresses.
     */
    public boolean contain(ExtBluetoothDevice newItem) {
        return mExtBluetoothDevice.contains(newItem);
    }

    /**
     * Matching by address as well as by reference lets a new device object from a later scan still
     * find its entry.
     */
    public boolean contain(BluetoothDevice newItem) {
        for (ExtBluetoothDevice _bleDev : mExtBluetoothDevice) {
            if (_bleDev.bluetoothDevice == newItem ||
                    _bleDev.bluetoothDevice.getAddress().equalsIgnoreCase(newItem.getAddress())){
                return true;
            }
        }
        return false;
    }

    public boolean contain(String macAddr) {
        for (ExtBluetoothDevice _bleDev : mExtBluetoothDevice) {
            if (_bleDev.bluetoothDevice.getAddress().equalsIgnoreCase(macAddr)){
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the MAC history list, while the logged size is that of the device list.
     */
    public boolean containFromScan(String macAddr) {
        Log.d("BleControl", " contain mac:" + macAddr + " size:"
                + mExtBluetoothDevice.size());
        for (String _macAddr : mScanMacAddr) {
            Log.d("BleControl", "mac:" + _macAddr + " == " + macAddr);
            if (_macAddr.equalsIgnoreCase(macAddr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Because contains compares identity, a second wrapper for an address already listed is
     * appended anyway, and its address is recorded again.
     */
    public void addItem(ExtBluetoothDevice newItem) {
        if (!mExtBluetoothDevice.contains(newItem)) {
            mScanMacAddr.add(newItem.bluetoothDevice.getAddress());
            mExtBluetoothDevice.add(newItem);
        }
    }

    /**
     * A known device is refreshed in place, so list order and indexes stay stable across repeated
     * scan results; the pin-code flag is recomputed because the scan record changed.
     */
    public void addItem(BluetoothDevice newItem, int rssi, byte[] scanRecord) {
        if (contain(newItem)) {
            for (ExtBluetoothDevice _bleDev : mExtBluetoothDevice) {
                if (_bleDev.bluetoothDevice == newItem ||
                        _bleDev.bluetoothDevice.getAddress().equalsIgnoreCase(newItem.getAddress())) {
                    _bleDev.rssi = rssi;
                    _bleDev.scanRecord = scanRecord;
                    // Stores the newest device object, so later reference comparisons match on the
                    // first test.
                    _bleDev.bluetoothDevice = newItem;
                    _bleDev.isExistPinCode = _bleDev.getIsExistPinCodeFromScanRecord();
                    break;
                }
            }
        } else {
            // The new wrapper parses its own pin-code flag in its constructor.
            mExtBluetoothDevice.add(new ExtBluetoothDevice(newItem, rssi, scanRecord));
            mScanMacAddr.add(newItem.getAddress());
        }
    }

    /**
     * Does the same in-place refresh as addItem, but ignores a device that is not listed.
     */
    public void changItemRssi(BluetoothDevice item, int rssi, byte[] scanRecord){
        for (ExtBluetoothDevice _bleDev : mExtBluetoothDevice) {
            if (_bleDev.bluetoothDevice == item ||
                    _bleDev.bluetoothDevice.getAddress().equalsIgnoreCase(item.getAddress())) {
                _bleDev.rssi = rssi;
                _bleDev.scanRecord = scanRecord;
                _bleDev.bluetoothDevice = item;
                _bleDev.isExistPinCode = _bleDev.getIsExistPinCodeFromScanRecord();
                break;
            }
        }
    }

    public void removeItem(ExtBluetoothDevice item) {
        if (mExtBluetoothDevice.contains(item)) {
            mExtBluetoothDevice.remove(item);
        }
    }

    /**
     * Matches only the exact object, so a device object from a later scan with the same address
     * leaves the entry in place; the MAC overload matches by address.
     */
    public void removeItem(BluetoothDevice item) {
        ExtBluetoothDevice dev = null;
        for (ExtBluetoothDevice _bleDev : mExtBluetoothDevice) {
            if (_bleDev.bluetoothDevice == item) {
                dev = _bleDev;
                break;
            }
        }
        if (dev != null) {
            mExtBluetoothDevice.remove(dev);
        }
    }

    public void removeItem(String macAddr) {
        ExtBluetoothDevice dev = null;
        // With no break, the last entry with that address is chosen; remove then deletes that same
        // object, since equality is identity.
        for (ExtBluetoothDevice d : mExtBluetoothDevice) {
            if (d.bluetoothDevice != null &&
                    macAddr.equalsIgnoreCase(d.bluetoothDevice.getAddress())) {
                dev = d;
            }
        }
        if (dev != null) {
            mExtBluetoothDevice.remove(dev);
        }
    }

    /**
     * The MAC history list is kept; clearScan resets it.
     */
    public void clear() {
        Log.d("BleControl", " mExtBluetoothDevice.clear()....");
        mExtBluetoothDevice.clear();
    }

    public void clearScan() {
        Log.d("BleControl", " mScanMacAddr.clear()....");
        mScanMacAddr.clear();
    }

    public static NewDeviceDataSource defaultSrc() {
        if (mSrcObj == null) {
            mSrcObj = new NewDeviceDataSource();
        }
        return mSrcObj;
    }

    /**
     * Not static, so each wrapper belongs to the outer instance that created it.
     */
    public class ExtBluetoothDevice {
        public BluetoothDevice bluetoothDevice;
        public int rssi;
        public byte[] scanRecord;
        /**
         * Set at construction and on each refresh; the parser returns false, not null, when the
         * flag cannot be read.
         */
        public Boolean isExistPinCode;

        public ExtBluetoothDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            this.bluetoothDevice = bluetoothDevice;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
            this.isExistPinCode = getIsExistPinCodeFromScanRecord();
        }

        /**
         * Walks the advertising data as length-prefixed structures. The byte at i is a length and
         * the next byte is a type: type 0 ends the walk, and type 0xFF sets _margic to its first
         * payload byte. Otherwise i += _len moves from the type byte to the next length byte.
         * Example: bytes 2,01,06,5,FF give length 2 at index 0 and type 01 at 1, then a jump to 3;
         * length 5 and type FF at 4 give _margic 5.
         */
        public String getMacaddrFromScanRecord() {
            int i, j;
            if (scanRecord != null) {
                i = 0;
                int _len;
                int _margic = 0;
                while (i < scanRecord.length) {
                    _len = scanRecord[i] & 0xFF; // length

                    if (++i < scanRecord.length) {
                        if (scanRecord[i] == 0) {
                            break;
                        } else {
                            if ((scanRecord[i] & 0xFF) == 0xFF) {
                                _margic = i + 1;
                                break;
                            }
                        }
                        i += _len;
                    } else {
                        break;
                    }
                }
                // _margic is at least 2 when found, so 0 means no 0xFF structure. All six bytes
                // _margic to _margic+5 must exist; they are copied in reverse, so a,b,c,d,e,f
                // become f,e,d,c,b,a before formatting.
                if (_margic != 0 && _margic + 5 < scanRecord.length) { //find margic number
                    byte[] _data = new byte[6];
                    for (i = 0, j = _margic + 5; j >= _margic; ) {
                        _data[i++] = scanRecord[j--];
                    }
                    return StrUtils.hexByte2MacString(_data);
                }
            }
            return null;
        }

        /**
         * Finds the payload the same way, then reads the bytes after its first six as a name that
         * ends at the first zero byte or at the end of the record.
         */
        public String getNameFromScanRecord() {
            int i, j;
            if (scanRecord != null) {
                i = 0;
                int _len;
                int _margic = 0;
                while (i < scanRecord.length) {
                    _len = scanRecord[i] & 0xFF; // length

                    if (++i < scanRecord.length) {
                        if (scanRecord[i] == 0) {
                            break;
                        } else {
                            if ((scanRecord[i] & 0xFF) == 0xFF) {
                                _margic = i + 1;
                                break;
                            }
                        }
                        i += _len;
                    } else {
                        break;
                    }
                }
                if (_margic != 0) { //find margic number
                    j = 0;
                    for (i = _margic + 6; i < scanRecord.length; ++i) {
                        if (scanRecord[i] == 0) {
                            break;
                        }
                        ++j;
                    }
                    // An empty name gives null; the bytes are decoded with the platform default
                    // charset.
                    if (j > 0) {
                        byte[] _data = new byte[j];
                        for (i = 0, j = _margic + 6; j < _margic + 6 + _data.length; ) {
                            _data[i++] = scanRecord[j++];
                        }
                        return new String(_data);
                    }
                }
            }
            return null;
        }

        /**
         * Finds the name as getNameFromScanRecord does, then reads the byte just after its
         * terminator: 1 gives true and any other value false.
         */
        public Boolean getIsExistPinCodeFromScanRecord(){
            int i, j;
            if (scanRecord != null) {
                i = 0;
                int _len;
                int _margic = 0;
                while (i < scanRecord.length) {
                    _len = scanRecord[i] & 0xFF; // length
                    if (++i < scanRecord.length) {
                        if (scanRecord[i] == 0) {
                            break;
                        } else {
                            if ((scanRecord[i] & 0xFF) == 0xFF) {
                                _margic = i + 1;
                                break;
                            }
                        }
                        i += _len;
                    } else {
                        break;
                    }
                }
                if (_margic != 0) { //find margic number
                    j = 0;
                    for (i = _margic + 6; i < scanRecord.length; ++i) {
                        if (scanRecord[i] == 0) {
                            break;
                        }
                        ++j;
                    }
                    if (j > 0) {
                        // Example: with _margic 5 and a three-byte name, the name is at 11 to 13,
                        // the terminator at 14 and the flag at 15; a name running to the end puts
                        // i past the end, giving false.
                        i = _margic + 6 + j + 1;
                        Log.d("TESTTEST", "ispincode:" + StrUtils.hexByte2String(scanRecord));
                        if (i < scanRecord.length) {
                            Log.d("TESTTEST", "isPincode[" + i + "]: " + scanRecord[i]);
                            return scanRecord[i] == 1 ? true :false;
                        }
                    }
                }
            }
            // A null record, a missing 0xFF structure, an empty name or a short record all end
            // here.
            return false;
        }
    }
}
