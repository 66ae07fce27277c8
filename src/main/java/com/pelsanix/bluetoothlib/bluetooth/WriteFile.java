package com.pelsanix.bluetoothlib.bluetooth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the lines of a device file dump to a local file; free() closes it.
 */
public class WriteFile {

    private FileOutputStream mOut;

    public WriteFile(File file) throws FileNotFoundException {
        mOut = new FileOutputStream(file);
    }

    public void writeData(byte[] data) {
        try {
            mOut.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void free() {
        try {
            mOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
