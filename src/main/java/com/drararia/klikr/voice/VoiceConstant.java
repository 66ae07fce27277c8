/*
 * Loads the words used to recognize and answer voice commands from Android string resources into
 * public string fields, all in one pass at construction. The constructor stores the Context and
 * runs four loaders, and each loader fills one group of fields: action keywords, reply texts,
 * device names and room names. Keywords, device names and room names are lowercased, while reply
 * texts keep their resource casing. The fields are non-final instance members, so each instance
 * reads the resources again, and any holder of an instance can reassign them.
 */
package com.drararia.klikr.voice;

import android.content.Context;

import com.drararia.klikr.R;

// I define some constants in this file for voice command.
public class VoiceConstant {

    /**
     * Every field starts as null and is set by the constructor, so a fully built instance has no
     * null field. These action keywords are filled by initActionStr.
     */
    public String ON = null;
    public String OFF = null;
    public String START = null;
    public String STOP = null;

    public String MUTE = null;
    public String UNMUTE = null;

    public String PAUSE = null;
    public String PLAY = null;

    /**
     * FAN and FAN1 are read from two separate resources, so either word can be checked for a fan
     * command.
     */
    public String TEMPERATURE = null;
    public String FAN = null;
    public String FAN1 = null;
    public String DEGREE = null;


    /**
     * These keywords are whole phrases, such as the volume_up resource text, rather than single
     * words.
     */
    public String VOLUME_UP = null;
    public String VOLUME_DOWN = null;
    public String CHANNEL_UP = null;
    public String CHANNEL_DOWN = null;

    public String INCREASE_VOLUME = null;
    public String DECREASE_VOLUME = null;

    public String INCREASE_CHANNEL = null;
    public String DECREASE_CHANNEL = null;

    /**
     * These read the same resource ids as the temperature and fan reply fields below, but
     * lowercased; the reply copies keep their original casing.
     */
    public String UP_TEMPERATURE = null;
    public String INCREASE_TEMPERATURE = null;
    public String DOWN_TEMPERATURE = null;
    public String DECREASE_TEMPERATURE= null;

    public String UP_FAN = null;
    public String DOWN_FAN= null;
    public String INCREASE_FAN = null;
    public String DECREASE_FAN= null;


    /**
     * Reply texts are filled by initCompleteAction and are not lowercased.
     */
    public String TURN_ON_REPLY = null;
    public String TURN_OFF_REPLY = null;
    public String VOLUME_UP_REPLY = null;
    public String VOLUME_DOWN_REPLY = null;

    public String CHANNEL_UP_REPLY = null;
    public String CHANNEL_DOWN_REPLY = null;

    public String MUTE_DEVICE_REPLY = null;
    public String PAUSE_DEVICE_REPLY = null;
    public String PLAY_DEVICE_REPLY = null;
    public String START_DEVICE_REPLY = null;
    public String STOP_DEVICE_REPLY = null;

    public String UP_TEMPERATURE_REPLY = null;
    public String INCREASE_TEMPERATURE_REPLY = null;
    public String DOWN_TEMPERATURE_REPLY = null;
    public String DECREASE_TEMPERATURE_REPLY= null;

    public String UP_FAN_REPLY = null;
    public String DOWN_FAN_REPLY= null;
    public String INCREASE_FAN_REPLY = null;
    public String DECREASE_FAN_REPLY= null;
    /**
     * SET_DEGREES_REPLY is the only reply without a matching keyword field; DEGREE holds the
     * lowercased word instead.
     */
    public String SET_DEGREES_REPLY = null;

    /**
     * Device names are filled by initDeviceName, and each value is lowercased.
     */
    public String APPLE_TV = null;
    public String TV = null;
    public String TELEVISION = null;
    public String BLURAY = null;
    public String BLU_RAY = null;
    public String DVD = null;
    public String SPEAKER = null;
    public String SOUND_BAR = null;
    public String SOUND_SYSTEM = null;
    public String AUDIO = null;
    public String HIFI = null;
    public String CD = null;
    public String PROJECTOR = null;
    public String VCR = null;
    public String SATELLITE_RECEIVER = null;
    public String VIDEO_RECORDER = null;
    public String VIDEO_PLAYER = null;
    public String CABLE_BOX = null;
    public String SET_UP_BOX = null;
    public String BOX = null;
    public String ROKU = null;
    public String AIR_CONDITIONER = null;
    public String AIR_COND = null;
    public String STREAM = null;

    /**
     * AUDIO_VIDEO comes from a resource, while the other three are fixed literals set in
     * initDeviceName and so are the same in every locale.
     */
    public String AUDIO_VIDEO = null;
    public String HI_FI = null;
    public String AIR_CONDITIONER2= null;
    public String AIR_COND2 = null;

    /**
     * Room names are filled by initRoomName, and each value is lowercased.
     */
    public String LIVING = null;
    public String DINING = null;
    public String KITCHEN = null;
    public String BEDROOM = null;
    public String OFFICE = null;
    public String BATHROOM = null;
    public String GARAGE = null;
    public String BASEMENT = null;
    public String ATTIC = null;
    public String LAUNDRY = null;
    public String WARDROBE = null;
    public String OTHER = null;

    /**
     * The context is kept after construction, although all loading finishes inside the
     * constructor.
     */
    private Context ctx;

    /**
     * The four loaders each write only their own fields, so their order does not change any value.
     * A null context throws at the first getString call, and a missing resource id throws
     * Resources.NotFoundException.
     */
    public VoiceConstant(Context context) {
        this.ctx = context;
        initActionStr();
        initCompleteAction();
        initDeviceName();
        initRoomName();
    }

    /**
     * toLowerCase() uses the default locale, so a resource reading "Blu-Ray" is stored as
     * "blu-ray".
     */
    private void initDeviceName() {
        APPLE_TV = ctx.getString(R.string.apple_tv_voice).toLowerCase();
        TV = ctx.getString(R.string.tv).toLowerCase();
        TELEVISION = ctx.getString(R.string.television).toLowerCase();
        BLURAY = ctx.getString(R.string.bluray).toLowerCase();
        BLU_RAY = ctx.getString(R.string.blu_ray).toLowerCase();
        DVD = ctx.getString(R.string.dvd).toLowerCase();
        SPEAKER = ctx.getString(R.string.speaker).toLowerCase();
        SOUND_BAR = ctx.getString(R.string.sound_bar).toLowerCase();
        SOUND_SYSTEM = ctx.getString(R.string.sound_system).toLowerCase();
        AUDIO = ctx.getString(R.string.audio).toLowerCase();
        AUDIO_VIDEO = ctx.getString(R.string.audio_video).toLowerCase();
        HIFI = ctx.getString(R.string.hifi).toLowerCase();
        CD = ctx.getString(R.string.cd).toLowerCase();
        PROJECTOR = ctx.getString(R.string.projector).toLowerCase();
        VCR = ctx.getString(R.string.vcr).toLowerCase();
        SATELLITE_RECEIVER = ctx.getString(R.string.satellite_receiver).toLowerCase();
        CABLE_BOX = ctx.getString(R.string.cable_box).toLowerCase();
        SET_UP_BOX = ctx.getString(R.string.set_up_box).toLowerCase();
        BOX = ctx.getString(R.string.box).toLowerCase();
        ROKU = ctx.getString(R.string.roku_voice).toLowerCase();
        AIR_CONDITIONER = ctx.getString(R.string.air_conditioner).toLowerCase();
        AIR_COND = ctx.getString(R.string.air_cond).toLowerCase();
        VIDEO_RECORDER = ctx.getString(R.string.video_recorder).toLowerCase();
        VIDEO_PLAYER = ctx.getString(R.string.video_player).toLowerCase();
        STREAM = ctx.getString(R.string.device_add_streaming).toLowerCase();

        // These literals bypass the resources and lowercasing: HI_FI is already lowercase, but the
        // two air-conditioner variants keep their capitals.
        HI_FI = "hi-fi";
        AIR_CONDITIONER2 = "Air-conditioner";
        AIR_COND2 = "Air-Con";


    }

    /**
     * Each room resource is lowercased the same way as the device names, for example "Living Room"
     * becomes "living room".
     */
    private void initRoomName() {
        LIVING = ctx.getString(R.string.living_room).toLowerCase();
        DINING = ctx.getString(R.string.dining_room).toLowerCase();
        KITCHEN = ctx.getString(R.string.kitchen).toLowerCase();
        BEDROOM = ctx.getString(R.string.bedroom).toLowerCase();
        OFFICE = ctx.getString(R.string.office).toLowerCase();
        BATHROOM = ctx.getString(R.string.bathroom).toLowerCase();
        GARAGE = ctx.getString(R.string.garage).toLowerCase();
        BASEMENT = ctx.getString(R.string.basement).toLowerCase();
        ATTIC = ctx.getString(R.string.attic).toLowerCase();
        LAUNDRY = ctx.getString(R.string.laundry_room).toLowerCase();
        WARDROBE = ctx.getString(R.string.wardrobe).toLowerCase();
        OTHER = ctx.getString(R.string.other).toLowerCase();
    }

    /**
     * The resource text is stored unchanged. The temperature and fan ids here are the same as in
     * initActionStr, which stores lowercased copies of them.
     */
    private void initCompleteAction() {
        TURN_ON_REPLY = ctx.getString(R.string.turn_on_device);
        TURN_OFF_REPLY = ctx.getString(R.string.turn_off_device);
        VOLUME_UP_REPLY = ctx.getString(R.string.volume_up_device);
        VOLUME_DOWN_REPLY = ctx.getString(R.string.volume_down_device);
        CHANNEL_UP_REPLY = ctx.getString(R.string.channel_up_device);
        CHANNEL_DOWN_REPLY = ctx.getString(R.string.channel_down_device);
        MUTE_DEVICE_REPLY = ctx.getString(R.string.mute_device);
        PAUSE_DEVICE_REPLY = ctx.getString(R.string.pause_device);
        PLAY_DEVICE_REPLY = ctx.getString(R.string.play_device);
        START_DEVICE_REPLY = ctx.getString(R.string.start_device);
        STOP_DEVICE_REPLY = ctx.getString(R.string.stop_device);
        UP_TEMPERATURE_REPLY = ctx.getString(R.string.up_temperature);
        INCREASE_TEMPERATURE_REPLY = ctx.getString(R.string.increase_temperature);
        DOWN_TEMPERATURE_REPLY = ctx.getString(R.string.down_temperature);
        DECREASE_TEMPERATURE_REPLY= ctx.getString(R.string.decrease_temperature);
        UP_FAN_REPLY = ctx.getString(R.string.up_fan);
        INCREASE_FAN_REPLY= ctx.getString(R.string.increase_fan);
        DECREASE_FAN_REPLY = ctx.getString(R.string.decrease_fan);
        DOWN_FAN_REPLY= ctx.getString(R.string.down_fan);
        // set_temperature is read only here; it has no lowercased keyword counterpart.
        SET_DEGREES_REPLY = ctx.getString(R.string.set_temperature);
    }

    /**
     * Every action keyword is lowercased with the default locale, so "Volume Up" in a resource is
     * stored as "volume up".
     */
    private void initActionStr() {
        ON = ctx.getString(R.string.on).toLowerCase();
        OFF = ctx.getString(R.string.off).toLowerCase();
        START = ctx.getString(R.string.start).toLowerCase();
        STOP = ctx.getString(R.string.stop).toLowerCase();

        MUTE = ctx.getString(R.string.mute).toLowerCase();
        UNMUTE = ctx.getString(R.string.unmute).toLowerCase();

        PAUSE = ctx.getString(R.string.pause).toLowerCase();
        PLAY = ctx.getString(R.string.play).toLowerCase();

        TEMPERATURE = ctx.getString(R.string.temperature).toLowerCase();
        FAN = ctx.getString(R.string.fan).toLowerCase();
        // FAN1 is read from its own fan1 resource, giving a second word alongside FAN.
        FAN1= ctx.getString(R.string.fan1).toLowerCase();
        DEGREE = ctx.getString(R.string.degree).toLowerCase();

        VOLUME_UP = ctx.getString(R.string.volume_up).toLowerCase();
        VOLUME_DOWN = ctx.getString(R.string.volume_down).toLowerCase();
        CHANNEL_UP = ctx.getString(R.string.channel_up).toLowerCase();
        CHANNEL_DOWN = ctx.getString(R.string.channel_down).toLowerCase();

        INCREASE_VOLUME = ctx.getString(R.string.increase_volume).toLowerCase();
        DECREASE_VOLUME = ctx.getString(R.string.decrease_volume).toLowerCase();

        INCREASE_CHANNEL = ctx.getString(R.string.increase_channel).toLowerCase();
        DECREASE_CHANNEL = ctx.getString(R.string.decrease_channel).toLowerCase();

        // These four and the four fan keywords below use the same ids as the matching reply
        // fields; only the lowercasing differs.
        UP_TEMPERATURE = ctx.getString(R.string.up_temperature).toLowerCase();
        INCREASE_TEMPERATURE = ctx.getString(R.string.increase_temperature).toLowerCase();
        DOWN_TEMPERATURE = ctx.getString(R.string.down_temperature).toLowerCase();
        DECREASE_TEMPERATURE= ctx.getString(R.string.decrease_temperature).toLowerCase();

        UP_FAN = ctx.getString(R.string.up_fan).toLowerCase();
        INCREASE_FAN = ctx.getString(R.string.increase_fan).toLowerCase();
        DECREASE_FAN = ctx.getString(R.string.decrease_fan).toLowerCase();
        DOWN_FAN= ctx.getString(R.string.down_fan).toLowerCase();
    }

}
