package com.drararia.klikr.update;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelsanix.bluetoothlib.util.KLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the last firmware version reply of each device (mac to "v.a.b.c") in a JSON file in the
 * app's files folder, so it survives between visits to a room.
 */
public class FileVersionManager {
    private static final String FILE_NAME = "versions.json";
    private File file;

    public FileVersionManager(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Creates the empty file when it does not exist yet.
     */
    public void checkFileAvailable() {
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                KLog.d("createNewFile failed: " + e);
            }
        }
    }

    /**
     * The saved versions, or null when nothing has been saved or the file cannot be read.
     */
    public JSONObject getVersions() {
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            String text = out.toString("UTF-8");
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            return JSON.parseObject(text);
        } catch (Exception e) {
            KLog.d("getVersions failed: " + e);
            return null;
        }
    }

    /**
     * Replaces the file's content with versions.
     */
    public void writeToFile(JSONObject versions) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(versions.toJSONString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            KLog.d("writeToFile failed: " + e);
        }
    }
}
