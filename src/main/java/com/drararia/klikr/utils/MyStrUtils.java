package com.drararia.klikr.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String helpers: e-mail check, the create_time stamp and its comparison, local ids and JSON.
 */
public class MyStrUtils {
    // create_time is written and compared in this one format.
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    public static String getTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * 1 when the server time is newer, 2 when the local time is newer, 0 when they are equal or
     * either cannot be read.
     */
    public static int compareTime(String local, String server) {
        if (TextUtils.isEmpty(local) || TextUtils.isEmpty(server)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        try {
            long localTime = format.parse(local).getTime();
            long serverTime = format.parse(server).getTime();
            if (serverTime > localTime) {
                return 1;
            } else if (localTime > serverTime) {
                return 2;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A new id on every call, so beans with the same name still get different ids, e.g.
     * "RoomInfo_3f2a...".
     */
    public static String createLocalCode(Object bean, String name) {
        return bean.getClass().getSimpleName() + "_"
                + UUID.randomUUID().toString().replace("-", "");
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * An empty or null text gives null.
     */
    public static <T> T toJsonObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /**
     * TV brands (ir_type 1).
     */
    public static String[] getBrands() {
        return new String[]{"LG", "Panasonic", "Philips", "Samsung", "Sharp", "Sony", "Toshiba"};
    }
}
