/*
 * Fills two public lists with sample voice phrases: action sentences in which {device} marks where
 * a device name goes, and lowercased device names read from string resources. The constructor only
 * stores the Context, so both lists stay empty until addList runs; addList appends the actions
 * first and then the devices. The device entries use the same resource ids, the same order and the
 * same lowercasing as VoiceConstant uses for its device fields.
 */
package com.drararia.klikr.voice;

import android.content.Context;

import com.drararia.klikr.R;

import java.util.ArrayList;
import java.util.List;

public class TestStr {
    /**
     * Final only fixes the list references; callers can still add, remove or clear entries, and
     * nothing here copies the lists.
     */
    public final List<String> actionList = new ArrayList<>();
    public final List<String> deviceList = new ArrayList<>();
    private Context ctx;

    /**
     * No resources are read here; a null context only fails later, when addList reaches its first
     * getString call.
     */
    public TestStr(Context context) {
        this.ctx = context;
    }

    /**
     * Entries are appended without clearing first, so a second call leaves every phrase and device
     * name in the lists twice.
     */
    public void addList() {
        addAction();
        addDevices();
    }

    /**
     * The plain action templates are fixed English text, while the temperature and fan entries
     * come from resources and are added with their resource casing, not lowercased.
     */
    private void addAction() {
        actionList.add("Turn on the {device}."); // 打开
        actionList.add("Turn off the {device}."); // 关闭
        actionList.add("Volume up the {device}."); // 调整音量
        actionList.add("Volume down the {device}.");
        actionList.add("increase volume the {device}.");
        actionList.add("decrease volume the {device}.");
        actionList.add("Channel up the {device}."); // 调整频道
        actionList.add("Channel down the {device}.");
        actionList.add("increase Channel the {device}.");
        actionList.add("decrease Channel the {device}.");
        actionList.add("Mute the {device}."); // 静音
        actionList.add("Pause the {device}."); // 暂停
        actionList.add("Play the {device}."); // 播放
        actionList.add("Stop the {device}."); // 停止播放
        actionList.add(ctx.getString(R.string.up_temperature)); // 升高空调温度
        actionList.add(ctx.getString(R.string.increase_temperature));
        actionList.add(ctx.getString(R.string.down_temperature)); // 降低空调温度
        actionList.add(ctx.getString(R.string.decrease_temperature));
        actionList.add(ctx.getString(R.string.up_fan)); // 增加风扇转速
        actionList.add(ctx.getString(R.string.increase_fan));
        actionList.add(ctx.getString(R.string.decrease_fan)); // 降低风扇转速
        actionList.add(ctx.getString(R.string.down_fan));
        // This last entry has no {device} placeholder and carries the fixed value 25.
        actionList.add("Set the temperature to 25 degrees"); // 设定温度
    }

    /**
     * Each name is lowercased with the default locale, so a resource reading "Sound Bar" would be
     * stored as "sound bar".
     */
    private void addDevices() {
        deviceList.add(ctx.getString(R.string.apple_tv_voice).toLowerCase());
        deviceList.add(ctx.getString(R.string.tv).toLowerCase());
        deviceList.add(ctx.getString(R.string.television).toLowerCase());
        deviceList.add(ctx.getString(R.string.bluray).toLowerCase());
        deviceList.add(ctx.getString(R.string.blu_ray).toLowerCase());
        deviceList.add(ctx.getString(R.string.dvd).toLowerCase());
        deviceList.add(ctx.getString(R.string.speaker).toLowerCase());
        deviceList.add(ctx.getString(R.string.sound_bar).toLowerCase());
        deviceList.add(ctx.getString(R.string.sound_system).toLowerCase());
        deviceList.add(ctx.getString(R.string.audio).toLowerCase());
        deviceList.add(ctx.getString(R.string.audio_video).toLowerCase());
        deviceList.add(ctx.getString(R.string.hifi).toLowerCase());
        deviceList.add(ctx.getString(R.string.cd).toLowerCase());
        deviceList.add(ctx.getString(R.string.projector).toLowerCase());
        deviceList.add(ctx.getString(R.string.vcr).toLowerCase());
        deviceList.add(ctx.getString(R.string.satellite_receiver).toLowerCase());
        deviceList.add(ctx.getString(R.string.cable_box).toLowerCase());
        deviceList.add(ctx.getString(R.string.set_up_box).toLowerCase());
        deviceList.add(ctx.getString(R.string.box).toLowerCase());
        deviceList.add(ctx.getString(R.string.roku_voice).toLowerCase());
        deviceList.add(ctx.getString(R.string.air_conditioner).toLowerCase());
        deviceList.add(ctx.getString(R.string.air_cond).toLowerCase());
        deviceList.add(ctx.getString(R.string.video_recorder).toLowerCase());
        deviceList.add(ctx.getString(R.string.video_player).toLowerCase());
        deviceList.add(ctx.getString(R.string.device_add_streaming).toLowerCase());
    }
}
