/*
 * Turns a recognised spoken sentence into an infrared command for one of the user's devices and
 * reports a reply text through VoiceControlCallBack. analyzeSentence lowercases the text, then
 * finds a device type, an action key and a room. It checks words against VoiceConstant and counts
 * matching devices in MyDbUtils for the stored email. When the device or room is unclear it asks a
 * follow-up question and keeps the key, device type and sentence in the last* fields, so the next
 * answer can finish the request. Air conditioners take a separate path that changes a stored
 * AirConState and builds the command through AirConUtil. receiveCmdResult is expected after each
 * send; it resets the state and produces the final reply.
 */
package com.drararia.klikr.voice;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.AirConUtil;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.AirConState;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.RefreshAirCond;
import com.drararia.klikr.event.RefreshAirUi;
import com.drararia.klikr.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class VoiceControlManger {
    /**
     * Values for targetFlag. With NO_TARGET_FLAG the device is found from the sentence; with
     * DEVICE_TARGET_FLAG the device given to setDeviceInfo is used and only the action is parsed.
     */
    public final static int NO_TARGET_FLAG = 241;
    public final static int DEVICE_TARGET_FLAG = 242;

    /**
     * Reply codes understood by addResultMsg and changeState. Values 2 and 3 also serve as
     * conversation states, because changeState stores them in state and analyzeSentence later
     * compares state with NEED_DEVICE and NEED_ROOM_LOCATION, which have the same values.
     */
    public final static int NO_FOUND = -1;
    public final static int ACTION_MISSING_STATE = 1;
    public final static int DEVICE_MISSING_STATE = 2;
    public final static int ROOM_MISSING_STATE = 3;

    public final static int RESTART = 5;
    public final static int NO_FUNCTION = 6;
    public final static int COMMAND_SENT = 7;
    public final static int COMMAND_FAIL = 8;

    public final static int NORMAL_STATE = 0;

    private int targetFlag = NO_TARGET_FLAG;

    public int devId = 0;

    private String language = "";

    private VoiceConstant constr;

    public Context ctx;
    /**
     * Conversation state: NORMAL_STATE starts a fresh search, 2 waits for a device name and 3
     * waits for a room name. Besides the constructor and setState, only changeState and
     * receiveCmdResult write it.
     */
    private int state = NORMAL_STATE;

    /**
     * Device type of the request in progress. 2 is the air-conditioner type in searchDevice;
     * receiveCmdResult and createAction read this value after the send.
     */
    private int lastDeviceType = 0;
    /**
     * Reply template chosen by getActionKey or searchAirConCmd. createAction fills in its {device}
     * placeholder when COMMAND_SENT is reported.
     */
    private String lastAction = "";
    /**
     * Last command string handed to sendCmd by reformatCmd.
     */
    private String lastCmd = "";
    /**
     * Action key saved while the user is asked for a device or room, so the answer can be turned
     * into a command without repeating the action.
     */
    private int lastKeyId = 0;
    //to record the last sentence
    private String lastSentence;

    //处理写UI的代码
    private VoiceControlCallBack mVoiceControlCallBack;
    /**
     * packageName and resources are used with getIdentifier to turn a device type name from
     * MyDbUtils into this app's string resource.
     */
    private String packageName;

    private Resources resources;
    /**
     * Device, room, key and command lookups in MyDbUtils all pass this address, read once in the
     * constructor, so results are limited to this user's data.
     */
    private String email;
    /**
     * Loaded or created by setAirConState and then changed in place by searchAirConCmd before it
     * is saved and sent.
     */
    private AirConState airState;
    /**
     * Used only in DEVICE_TARGET_FLAG mode; while it is null, analyzeSentence drops the sentence
     * in that mode without a reply.
     */
    private DeviceListBean deviceBean;

    /**
     * Request codes for callBack. DEVICE_COMMAND_NOT_SUPPORTED has the same value as NO_FUNCTION,
     * so both give the same reply text and both return the state to NORMAL_STATE.
     */
    public final static int NEED_DEVICE = 2;
    public final static int NEED_ROOM_LOCATION = 3;
    private final static int RESTART_CONVERSATION = 4;
    private final static int DEVICE_COMMAND_NOT_SUPPORTED = 6;


    /**
     * Reads the resources, package name, preference email and locale language once. getActionKey
     * later depends on that language.
     */
    public VoiceControlManger(Context context) {
        this.ctx = context;
        //set the target flag init ,because the flag is the judgement for the target sentence.
        this.targetFlag = NO_TARGET_FLAG;
        //set the state init, because this value is the target as next instruction' judgement
        state = NORMAL_STATE;
        resources = context.getResources();

        packageName = ctx.getPackageName();

        email = PreferenceUtils.getEmailAddr(ctx);

        constr = new VoiceConstant(context.getApplicationContext());

        Locale locale = context.getResources().getConfiguration().locale;
        // getActionKey returns no key unless this language code contains "zh".
        language = locale.getLanguage();
        KLog.d("language = " + language);
    }

    public void setVoiceControlCallBack(VoiceControlCallBack mVoiceControlCallBack) {
        this.mVoiceControlCallBack = mVoiceControlCallBack;
    }

    /**
     * set the target flag,use to filter the return sentence
     *
     * @param targetFlag
     */
    public void setTargetFlag(int targetFlag) {
        this.targetFlag = targetFlag;
    }

    /**
     * set state, use to filter the return sentence
     *
     * @param state
     */
    public void setState(int state) {
        // Any int is accepted, but in NO_TARGET_FLAG mode analyzeSentence only acts on 0, 2 and 3.
        this.state = state;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    /**
     * Without a registered callback the command is dropped and nothing reports it.
     */
    private void sendCmd(String cmd, String dev_mac) {
        if (null != mVoiceControlCallBack) {
            mVoiceControlCallBack.sendCmd(cmd, dev_mac);
        }
    }

    /**
     * Called with the outcome of a send. Only 7 (COMMAND_SENT) gives the success reply built from
     * lastAction and lastDeviceType; any other value reports COMMAND_FAIL. For the air-conditioner
     * type it also posts RefreshAirCond. The state goes back to NORMAL_STATE in both cases.
     */
    public void receiveCmdResult(int result) {
        KLog.d("result = " + result);
        if (2 == lastDeviceType) {
            KLog.d("RefreshAirCond");
            EventBus.getDefault().post(new RefreshAirCond());
        }
        state = NORMAL_STATE;
        if(result == 7){
            KLog.d("call");
            callBack(7);
        }else{
            KLog.d("call");
            callBack(8);
        }
    }

    /**
     * The state changes before the message is built. The device name fills the {device name}
     * placeholder in replies 1 and 3; the one-argument form passes an empty name.
     */
    private void callBack(int wrong_state, String device) {
        changeState(wrong_state);
        if (null != mVoiceControlCallBack) {
            mVoiceControlCallBack.msgCallBack(addResultMsg(wrong_state, device), wrong_state);
        }
    }

    private void callBack(int wrong_state) {
        changeState(wrong_state);
        if (null != mVoiceControlCallBack) {
            mVoiceControlCallBack.msgCallBack(addResultMsg(wrong_state, ""), wrong_state);
        }
    }

    /**
     * Only 2 and 3 move into a waiting state. RESTART, 6, 7 and 8 return to NORMAL_STATE.
     * RESTART_CONVERSATION, NO_FOUND and unlisted codes leave the state as it is, so an empty
     * sentence keeps a pending question open.
     */
    private void changeState(int wrong_state) {
        switch (wrong_state) {
            case NEED_DEVICE:
                state = DEVICE_MISSING_STATE;
                break;
            case NEED_ROOM_LOCATION:
                state = ROOM_MISSING_STATE;
                break;
            case RESTART_CONVERSATION:
                break;
            case RESTART:
                state = NORMAL_STATE;
                break;
            case DEVICE_COMMAND_NOT_SUPPORTED:
                state = NORMAL_STATE;
                break;
            case COMMAND_SENT:
                state = NORMAL_STATE;
                break;
            case COMMAND_FAIL:
                state = NORMAL_STATE;
                break;
            case NO_FOUND:
                break;
            default:
                break;
        }
    }

    private void reset() {
        // Schedules a one-shot check 5000 ms later on a new Timer thread. If a question is still
        // pending at that time, the RESTART reply is sent from that thread, not from the caller's.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (state != NORMAL_STATE) {
                    KLog.d("call");
                    callBack(RESTART);
                }
            }
        };
        timer.schedule(task, 5000);
    }

    /**
     * This method use to analyze the instruction that came from voice.
     * the explain of variable number:
     * targetFlag: use to filter the null instruction,it could avoid doing research blindly.
     */
    public void analyzeSentence(String sentence) {
        // A null or empty sentence only gets the RESTART_CONVERSATION reply and leaves the state
        // unchanged.
        if (TextUtils.isEmpty(sentence)) {
            KLog.d("call");
            callBack(RESTART_CONVERSATION);
            return;
        }

        // All word matching below works on this lowercased text.
        sentence = sentence.toLowerCase();
        //if the flag is null, do research as null instruction
        if (targetFlag == NO_TARGET_FLAG) {
            // In NO_TARGET_FLAG mode, a state other than 0, 2 or 3 gets no reply at all.
            if (state == NORMAL_STATE) {
                targetSearch(sentence);
            } else if (state == NEED_DEVICE) {
                targetDevice(sentence);
            } else if (state == NEED_ROOM_LOCATION) {
                targetRoom(sentence);
            }
        } else if (targetFlag == DEVICE_TARGET_FLAG) {
            if (deviceBean != null)
                targetAction(sentence);
        }
    }

    public void setDeviceInfo(DeviceListBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    /**
     * Handles the answer to the NEED_DEVICE question, using the lastKeyId and lastSentence that
     * targetSearch stored. The new sentence only supplies the device type and, when there are
     * several devices of that type, the room.
     */
    private void targetDevice(String sentence) {
        KLog.d("targetDevice");
        int findDevice = searchDevice(sentence);
        //没有这个设备
        if (findDevice == -1) {
            KLog.d("call");
            callBack(RESTART);
        } else {
            //有这个设备
            KLog.d("deviceType = " + findDevice);
            //判断设备是否存在
            int count = MyDbUtils.getDeviceCountByType(ctx, findDevice, email);
            KLog.d("deviceCount = " + count);
            if (count == 0) {
                KLog.d("call");
                callBack(RESTART);
            } else if (count == 1) {
                //有一个设备
                //判断指令是否存在
                DeviceListBean dbean = MyDbUtils.getDeviceIdType(ctx, findDevice, email);
                if (dbean == null) {
                    KLog.d("call");
                    callBack(RESTART);
                    return;
                }
                // The single device must have exactly one learned key with lastKeyId; zero or
                // several give NO_FUNCTION.
                int dcount = MyDbUtils.getDeviceKeyByType(ctx, dbean.local_id, lastKeyId, email);
                KLog.d("keyCount = " + dcount);
                if (dcount == 1) {
                    lastDeviceType = findDevice;
                    KLog.d("connectToSend");
                    connectToSend(lastKeyId,dbean,lastSentence);
                    // RESTART returns state to NORMAL_STATE without a reply.
                    changeState(RESTART);
                } else {
                    KLog.d("call");
                    callBack(NO_FUNCTION);
                }
            } else if (count > 1) {
                // With several devices of the type, a room named in the same answer picks one.
                // Otherwise the user is asked for the room, and the question names the device
                // type.
                List<RoomInfo> roomList = searchRoom(sentence);
                if (roomList == null || roomList.size() != 1) {
                    lastDeviceType = findDevice;
                    String deviceTypeId = MyDbUtils.getTypeNameById(ctx, findDevice);
                    // The type name from the database must name a string resource in this package;
                    // otherwise getIdentifier gives 0 and getString throws
                    // Resources.NotFoundException.
                    String lastDevice = ctx.getString(resources.getIdentifier(deviceTypeId, "string", packageName));
                    KLog.d("strId = " + deviceTypeId);
                    KLog.d("typeName = " + lastDevice);
                    KLog.d("call");
                    callBack(NEED_ROOM_LOCATION, lastDevice);
                } else if (roomList.size() == 1) {
                    lastDeviceType = findDevice;
                    // The current answer, not lastSentence, is passed on, so the on/off choice
                    // made in searchCmd is read from this answer.
                    targetRoom(sentence,roomList);
                }
            }

        }
    }

    /**
     * Handles the answer to the NEED_ROOM_LOCATION question. Exactly one room must match; no rooms
     * or several matches give RESTART.
     */
    private void targetRoom(String sentence) {
        List<RoomInfo> roomList = searchRoom(sentence);
        if (roomList == null) {
            KLog.d("call");
            callBack(RESTART);
        } else {
            KLog.d("roomList.size() = " + roomList.size());
            if (roomList.size() != 1) {
                KLog.d("call");
                callBack(RESTART);
            } else {
                // The earlier request (lastSentence) is parsed instead, since the action and
                // temperature words were in it, not in the room answer.
                if (lastDeviceType != 2) {
                    connectToSend(lastKeyId,lastDeviceType,roomList.get(0).local_id,lastSentence);
                    changeState(RESTART);
                } else {
                    // On this air-conditioner path the state is not reset here. It stays at the
                    // room question until a later callBack or receiveCmdResult sets it.
                    KLog.d("airCon");
                    searchAirDevice(roomList.get(0).local_id, lastKeyId,lastSentence);
                }
            }
        }
    }

    /**
     * Used when the first sentence already named the room. Unlike the one-argument form, it reads
     * the given sentence and resets the state after either path.
     */
    private void targetRoom(String sentence,List<RoomInfo> roomList) {
        KLog.d("roomList.size() = " + roomList.size());
        if (roomList.size() != 1) {
            KLog.d("call");
            callBack(RESTART);
        } else {
            if (lastDeviceType != 2) {
                connectToSend(lastKeyId,lastDeviceType,roomList.get(0).local_id,sentence);
            } else {
                KLog.d("airCon");
                searchAirDevice(roomList.get(0).local_id, lastKeyId,sentence);
            }
            changeState(RESTART);
        }
    }

    /**
     * Key 1 is power for both on and off. A two-part stored command is split by reformatCmd: a
     * sentence with "on " or " on" picks part 0, anything else picks part 1. Example: "turn on tv"
     * contains " on", so part 0 is sent; "turn off tv" has neither, so part 1 is sent. Other keys
     * always use part 0. The caller sets lastDeviceType.
     */
    private void connectToSend(int keyId, DeviceListBean bean,String sentence) {
        String cmd = MyDbUtils.getStudyKeyCmd(ctx, keyId, bean.local_id, email);
        KLog.d("keyCmd = " + cmd);
        KLog.d("bean.local_id = " + bean.local_id);
        KLog.d("bean.dev_mac = " + bean.dev_mac);
        if(keyId == 1){
            //拆分cmd
            if(sentence.contains("on ") || sentence.contains(" on")){
                reformatCmd(0,cmd,bean.dev_mac);
            }else{
                reformatCmd(1,cmd,bean.dev_mac);
            }
        }else{
            reformatCmd(0,cmd,bean.dev_mac);
        }
    }

    /**
     * Looks the device up by type alone, which fits the single-device case. A null result ends
     * with RESTART.
     */
    private void connectToSend(int keyId,int deviceType,String sentence) {
        DeviceListBean bean = MyDbUtils.getDeviceIdType(ctx, deviceType, email);
        if (bean == null) {
            KLog.d("call");
            callBack(RESTART);
            return;
        }
        searchCmd(keyId,bean,sentence);
    }

    /**
     * Picks the device of the type that is registered in the given room; a null result ends with
     * RESTART.
     */
    private void connectToSend(int keyId,int deviceType,String roomId,String sentence){
        DeviceListBean bean = MyDbUtils.getDeviceByRoomAndType(ctx, deviceType, roomId, email);
        if (bean == null) {
            KLog.d("call");
            callBack(RESTART);
            return;
        }
        searchCmd(keyId,bean,sentence);
    }

    /**
     * Makes the same part choice as the bean overload of connectToSend. It also records the
     * device's type_id in lastDeviceType, so the later success reply names this device.
     */
    private void searchCmd(int keyId,DeviceListBean bean,String sentence){
        lastDeviceType = bean.type_id;
        String cmd = MyDbUtils.getStudyKeyCmd(ctx, keyId, bean.local_id, email);
        KLog.d("keyCmd = " + cmd);
        KLog.d("bean.local_id = " + bean.local_id);
        KLog.d("bean.dev_mac = " + bean.dev_mac);
        if(keyId == 1){
            //拆分cmd
            if(sentence.contains("on ") || sentence.contains(" on")){
                reformatCmd(0,cmd,bean.dev_mac);
            }else{
                reformatCmd(1,cmd,bean.dev_mac);
            }
        }else{
            reformatCmd(0,cmd,bean.dev_mac);
        }
    }

    /**
     * Only command strings containing ">irda" are sent. The string is split on ';'. A single part
     * is sent whole; with two parts, the part at flag (0 or 1) is sent; three or more parts send
     * nothing and give no reply. String.split drops trailing empty parts, so "X;" counts as one
     * part and is sent as "X". An empty command gives the not-supported reply.
     */
    private void reformatCmd(int flag,String cmd,String dev_mac){
        if (TextUtils.isEmpty(cmd)) {
            KLog.d("call");
            callBack(DEVICE_COMMAND_NOT_SUPPORTED);
        } else {
            if (cmd.contains(">irda")) {
                String []list = cmd.split(";");
                if(list.length == 1){
                    String start = cmd.replace(";","");
                    KLog.d("lastCmd = " + lastCmd);
                    // Both branches send the same text; lastCmd is only rewritten when the new
                    // command differs from it.
                    if(!TextUtils.isEmpty(lastCmd) && lastCmd.equals(start)){
                        sendCmd(lastCmd,dev_mac);
                    }else{
                        KLog.d("power = " + start);
                        lastCmd = start;
                        if(start.contains("\r\n")){
                            KLog.d("rrrrnnnn");
                        }
                        sendCmd(start, dev_mac);
                    }
                }else if(list.length == 2){
                    list[flag] = list[flag].replace(";","");
                    if(!TextUtils.isEmpty(lastCmd) && lastCmd.equals(list[flag])){
                        sendCmd(lastCmd,dev_mac);
                    }else{
                        KLog.d("split[pos] = " + list[flag]);
                        lastCmd = list[flag];
                        if(list[flag].contains("\r\n")){
                            KLog.d("rrrrnnnn");
                        }
                        sendCmd(list[flag], dev_mac);
                    }
                }
            }
        }
    }

    /**
     * DEVICE_TARGET_FLAG path with a fixed device, so only the action is parsed. Air conditioners
     * go through findAirConAction and the stored AC state; other types go through getActionKey and
     * the learned keys.
     */
    private void targetAction(String sentence) {
        if (2 == deviceBean.type_id) {
            int key = findAirConAction(sentence);
            KLog.d("airActionKey = " + key);
            if (key == -1) {
                KLog.d("airActionKey = " + key);
                KLog.d("call");
                callBack(DEVICE_COMMAND_NOT_SUPPORTED);
            } else {
                searchAirConCmd(deviceBean,key,sentence);
            }
        } else {
            int key = getActionKey(sentence);
            if (key == -1) {
                KLog.d("actionKey = " + key);
                KLog.d("call");
                callBack(DEVICE_COMMAND_NOT_SUPPORTED);
            } else {
                KLog.d("connectToSend");
                searchCmd(key,deviceBean,sentence);
                changeState(RESTART);
            }
        }
    }

    /**
     * Fresh request. A temperature, fan or degree word forces the air-conditioner type 2;
     * otherwise searchDevice names the type. The number of devices of that type then decides what
     * happens: none asks for a device, one sends at once, and several need a room, either from
     * this sentence or from a follow-up question.
     */
    private void targetSearch(String sentence) {
        int deviceType;
        if (findDeviceTypeByAction(sentence)) {
            deviceType = 2;
        } else {
            deviceType = searchDevice(sentence);
        }
        int count = MyDbUtils.getDeviceCountByType(ctx, deviceType, email);
        KLog.d("deviceType = " + deviceType);
        KLog.d("deviceCount = " + count);
        int key;
        if (deviceType != 2) {
            key = getActionKey(sentence);
            KLog.d("actionKey = " + key);
            // The tests run in this order. With no device and no action, or no type and no action,
            // the conversation restarts. With an action but no device of the type, the user is
            // asked which device is meant.
            if (count == 0 && key == -1) {
                KLog.d("call");
                callBack(RESTART);
            } else if (deviceType == -1 && key == -1) {
                KLog.d("call");
                callBack(RESTART);
            } else if (count == 0) {
                KLog.d("actionKey = " + key);
                KLog.d("call");
                callBack(NEED_DEVICE);
                // Saved after the reply is sent; targetDevice reads both values when the next
                // sentence arrives.
                lastKeyId = key;
                lastSentence = sentence;
            } else if (count == 1) {
                KLog.d("actionKey = " + key);
                if (key == -1) {
                    KLog.d("actionKey = " + key);
                    KLog.d("call");
                    callBack(DEVICE_COMMAND_NOT_SUPPORTED);
                } else {
                    KLog.d("connectToSend");
                    connectToSend(key,deviceType,sentence);
                    changeState(RESTART);
                }
            } else if (count > 1) {
                if (key == -1) {
                    KLog.d("actionKey = " + key);
                    KLog.d("call");
                    callBack(DEVICE_COMMAND_NOT_SUPPORTED);
                } else {
                    // Example: with two TVs, a sentence naming one room gives one match and the
                    // command goes to that room. A sentence naming no room, or using a word that
                    // appears in two room names, asks which room is meant.
                    List<RoomInfo> roomlist = searchRoom(sentence);
                    if (roomlist == null || roomlist.size() != 1) {
                        lastKeyId = key;
                        lastSentence = sentence;
                        lastDeviceType = deviceType;
                        String deviceTypeId = MyDbUtils.getTypeNameById(ctx, deviceType);
                        String lastDevice = ctx.getString(resources.getIdentifier(deviceTypeId, "string", packageName));
                        KLog.d("strId = " + deviceTypeId);
                        KLog.d("typeName = " + lastDevice);
                        KLog.d("call");
                        callBack(NEED_ROOM_LOCATION, lastDevice);
                    } else if (roomlist.size() == 1) {
                        lastKeyId = key;
                        lastDeviceType = deviceType;
                        targetRoom(sentence,roomlist);
                    }
                }
            }
        } else {
            KLog.d("air cond");
            // Reached for type 2 whether it came from a temperature, fan or degree word or from an
            // air-conditioner name. The action is then parsed by findAirConAction instead of
            // getActionKey, so it works in any locale.
            int airActionKey = findAirConAction(sentence);
            KLog.d("airActionKey = " + airActionKey);
            KLog.d("deviceCount = " + count);
            // if no action, return
            if(airActionKey == -1) {
                KLog.d("airActionKey = " + airActionKey);
                KLog.d("call");
                callBack(DEVICE_COMMAND_NOT_SUPPORTED);
            } else if (count == 1) {
                KLog.d("airActionKey = " + airActionKey);
                searchAirDevice(airActionKey,sentence);
            } else if (count > 1) {
                List<RoomInfo> roomlist = searchRoom(sentence);
                if (roomlist == null || roomlist.size() != 1) {
                    lastKeyId = airActionKey;
                    lastDeviceType = deviceType;
                    String deviceTypeId = MyDbUtils.getTypeNameById(ctx, deviceType);
                    String lastDevice = ctx.getString(resources.getIdentifier(deviceTypeId, "string", packageName));
                    KLog.d("strId = " + deviceTypeId);
                    KLog.d("typeName = " + lastDevice);
                    KLog.d("call");
                    lastSentence = sentence;
                    KLog.d("lastSentence = " + lastSentence);
                    callBack(NEED_ROOM_LOCATION, lastDevice);
                } else if (roomlist.size() == 1) {
                    lastKeyId = airActionKey;
                    lastDeviceType = deviceType;
                    targetRoom(sentence,roomlist);
                }
            }else { //no device, no need to call target room and display room message
                KLog.d("call");
                callBack(RESTART);
            }

        }
    }

    /**
     * Returns Action.DEGREE for degree phrasing, TEMPERATURE for temperature, FAN for fan, ON for
     * on/start, OFF for off/stop, and -1 otherwise. Words are checked left to right and the first
     * matching word decides, so "fan temperature" gives FAN.
     */
    private int findAirConAction(String sentence) {
        // A sentence containing the whole DEGREE phrase returns DEGREE at once. Otherwise a word
        // counts as degree phrasing when it is part of constr.DEGREE, so an empty token from two
        // spaces in a row also gives DEGREE.
        if(!sentence.contains(constr.DEGREE)){
            String[] word_array = sentence.split(" ");
            for (int j = 0; j < word_array.length; ++j) {
                if (constr.DEGREE.contains(word_array[j])) {
                    return Action.DEGREE;
                } else if (constr.TEMPERATURE.equals(word_array[j])) {
                    return Action.TEMPERATURE;
                } else if (constr.FAN.equals(word_array[j])) {
                    return Action.FAN;
                } else if (constr.ON.equals(word_array[j]) || constr.START.equals(word_array[j])) {
                    return Action.ON;
                } else if (constr.OFF.equals(word_array[j]) || constr.STOP.equals(word_array[j])) {
                    return Action.OFF;
                }
            }
            return -1;
        }
        return Action.DEGREE;
    }

    /**
     * 最后空调查询设备 airCond action
     *
     * @param airActionKey
     */
    private void searchAirDevice(int airActionKey,String sentence) {
        // Used when only one air conditioner exists, so the type lookup alone picks it. A null
        // result is handled in searchAirConCmd with RESTART.
        KLog.d("searchAirDevice");
        DeviceListBean dbean = MyDbUtils.getDeviceIdType(ctx, 2, email);
        KLog.d("bean = " + dbean);
        if (dbean != null) {
            KLog.d("bean.local_id = " + dbean.local_id);
        }
        searchAirConCmd(dbean,airActionKey,sentence);
    }

    /**
     * Picks the air conditioner registered in the given room; a null result is handled in
     * searchAirConCmd.
     */
    private void searchAirDevice(String room_local_id, int airActionKey,String sentence) {
        KLog.d("searchAirDevice roomId");
        DeviceListBean bean = MyDbUtils.getDeviceByRoomAndType(ctx, 2, room_local_id, email);
        KLog.d("bean = " + bean);
        if (bean != null) {
            KLog.d("bean.local_id = " + bean.local_id);
        }
        searchAirConCmd(bean,airActionKey,sentence);
    }

    /**
     * Loads the device's AirConState, applies the action to it and sends the whole state. pos is
     * the action code handed to the command builder: 1 for power, 2 for a temperature rise, 3 for
     * a drop and 5 for fan speed. lastDeviceType and lastAction are set here for the success
     * reply.
     */
    private void searchAirConCmd(DeviceListBean bean,int key,String sentence){
        if (bean == null) {
            KLog.d("call");
            callBack(RESTART);
        } else {
            lastDeviceType = bean.type_id;
            setAirConState(bean.local_id);
            String[] word_array = sentence.split(" ");
            boolean ac = false;
            int pos = 0;

            switch (key) {
                case Action.ON:
                    ac = true;
                    pos = 1;
                    airState.power_state = 1;
                    lastAction = constr.TURN_ON_REPLY;

                    break;
                case Action.OFF:
                    ac = true;
                    pos = 1;
                    airState.power_state = 0;
                    lastAction = constr.TURN_OFF_REPLY;
                    break;
                case Action.TEMPERATURE:
                    // Increase phrases are tested before decrease phrases, so a sentence holding
                    // both raises the temperature. Example: 29 becomes 30; at 30 it stays 30 and a
                    // command is still sent.
                    if (sentence.contains(constr.INCREASE_TEMPERATURE.toLowerCase()) || sentence.contains(constr.UP_TEMPERATURE.toLowerCase())) {
                        //调高温度
                        ac = true;
                        pos = 2;
                        lastAction = constr.UP_TEMPERATURE_REPLY;

                        if (airState.temp_state < 30) {
                            airState.temp_state = airState.temp_state + 1;
                        } else {
                            //超过最大值
                            airState.temp_state = 30;
                        }
                    } else if (sentence.contains(constr.DECREASE_TEMPERATURE.toLowerCase()) || sentence.contains(constr.DOWN_TEMPERATURE.toLowerCase())) {
                        //调低温度
                        ac = true;
                        pos = 3;
                        lastAction = constr.DOWN_TEMPERATURE_REPLY;
                        // At 16 or below, lowering is refused with the not-supported reply instead
                        // of being clamped.
                        if (airState.temp_state > 16) {
                            airState.temp_state--;
                        } else {
                            //超过最低值
                            KLog.d("call");
                            callBack(DEVICE_COMMAND_NOT_SUPPORTED);
                            return;
                        }
                    }
                    if (!ac) {
                        KLog.d("call");
                        callBack(DEVICE_COMMAND_NOT_SUPPORTED);
                        return;
                    }
                    break;
                case Action.FAN:
                    if (sentence.contains(constr.INCREASE_FAN.toLowerCase()) || sentence.contains(constr.UP_FAN.toLowerCase())) {
                        //风扇速度 调高
                        ac = true;
                        pos = 5;
                        lastAction = constr.UP_FAN_REPLY;
                        // Raising steps 0 to 1 to 2 to 3, but at 3 it steps back to 2; values
                        // above 3 are refused.
                        if (airState.wind_speed < 3) {
                            airState.wind_speed = airState.wind_speed + 1;
                        } else if (airState.wind_speed == 3) {
                            airState.wind_speed = airState.wind_speed - 1;
                        } else {
                            KLog.d("call");
                            callBack(DEVICE_COMMAND_NOT_SUPPORTED);
                            return;
                        }
                    } else if (sentence.contains(constr.DECREASE_FAN.toLowerCase()) || sentence.contains(constr.DOWN_FAN.toLowerCase())) {
                        //风扇速度 调低
                        ac = true;
                        pos = 5;
                        lastAction = constr.DOWN_FAN_REPLY;
                        // Lowering steps down toward 0, and at 0 it moves up to 1; negative values
                        // are refused.
                        if (airState.wind_speed > 0) {
                            airState.wind_speed = airState.wind_speed - 1;
                        } else if (airState.wind_speed == 0) {
                            airState.wind_speed = airState.wind_speed + 1;
                        } else {
                            KLog.d("call");
                            callBack(DEVICE_COMMAND_NOT_SUPPORTED);
                            return;
                        }
                    }
                    if (!ac) {
                        KLog.d("call");
                        callBack(DEVICE_COMMAND_NOT_SUPPORTED);
                        return;
                    }
                    break;
                case Action.DEGREE:
                    int length = word_array.length;
                    // The first all-digit word is the target, and 16 to 30 is accepted. Example:
                    // with 25 stored, "set 22 degrees" gives pos 3 and 22, while "28" gives pos 2.
                    // A digit run beyond the int range makes Integer.parseInt throw
                    // NumberFormatException.
                    String reg = "^\\d+$";
                    for (int a = 0; a < length; ++a) {
                        String cs = word_array[a];
                        boolean match = Pattern.matches(reg, cs);
                        if (match) {
                            ac = true;
                            int t = Integer.parseInt(cs);
                            if (t < 16 || t > 30) {
                                KLog.d("call");
                                callBack(DEVICE_COMMAND_NOT_SUPPORTED);
                                return;
                            }
                            lastAction = constr.SET_DEGREES_REPLY.replace("{temp}", "" + t);
                            if (airState.temp_state >= t) {
                                KLog.d("airState.temp_state = " + airState.temp_state);
                                KLog.d("temp = " + t);
                                pos = 3;
                                airState.temp_state = t;
                            } else {
                                pos = 2;
                                KLog.d("airState.temp_state = " + airState.temp_state);
                                KLog.d("temp = " + t);
                                airState.temp_state = t;
                            }
                            // This break only ends the word loop; the switch case ends after the
                            // check below.
                            break;
                        }
                    }
                    if (!ac) {
                        KLog.d("call");
                        callBack(DEVICE_COMMAND_NOT_SUPPORTED);
                        return;
                    }
                    break;
            }

            // Any key other than 2 switches power on before saving. A key that matches no case
            // leaves ac false, so nothing is saved or sent and no reply is given. The state is
            // saved and the UI refresh posted here, and sendAirCmd does both again before building
            // the command.
            if (ac) {
                if(key != 2){
                    airState.power_state = 1;
                }
                MyDbUtils.updateAirconState(airState, ctx);//save the send value to db
                EventBus.getDefault().post(new RefreshAirUi());//refresh UI

                sendAirCmd(bean, airState, pos);
            }
        }
    }

    /**
     * Reads the stored state for the device. The first time, it creates one with power 1, mode 1,
     * 25 degrees and wind speed and wind mode 0, and inserts it so that later calls find it.
     */
    private void setAirConState(String dev_local_id) {
        KLog.d("dev_local = " + dev_local_id);
        airState = MyDbUtils.getAirconState(dev_local_id, ctx);
        if (airState == null) {
            KLog.d("createAirState");
            //air state local is not store ,should be init the air state object.
            airState = new AirConState();
            airState.dev_local = dev_local_id;
            airState.power_state = 1;
            airState.mode_state = 1;
            airState.temp_state = 25;
            airState.wind_speed = 0;
            airState.wind_mode = 0;
            MyDbUtils.insertAirconState(airState, ctx);
        }
    }

    /**
     * The builder gets the brand, the model, the state in the fixed order power, mode,
     * temperature, wind speed, wind mode, and the action code. Its result goes through reformatCmd
     * with part 0, so a two-part result sends only its first part.
     */
    private void sendAirCmd(DeviceListBean bean, AirConState airState, int actionKey) {
        int[] intArray = new int[]{airState.power_state, airState.mode_state, airState.temp_state, airState.wind_speed, airState.wind_mode};
        KLog.d("updateAirconState");
        MyDbUtils.updateAirconState(airState, ctx);
        EventBus.getDefault().post(new RefreshAirUi());
        String cmd = AirConUtil.getInstance().getIrDAStringFromJNI(bean.brand, bean.model_id, intArray, actionKey);
        int pos = 0;
        reformatCmd(pos,cmd,bean.dev_mac);
    }

    private boolean findDeviceTypeByAction(String sentence) {

        // Exact word match only, unlike the part-of test in findAirConAction; any one of these
        // words routes the sentence to the air conditioner.
        String[] word_array = sentence.split(" ");
        for (int d = 0; d < word_array.length; ++d) {
            if (constr.TEMPERATURE.equals(word_array[d]) || constr.FAN.equals(word_array[d]) || constr.DEGREE.equals(word_array[d])) {
                return true;
            }
        }
        return false;
    }

    private int getActionKey(String sentence) {
        // Returns the learned-key id for a spoken action and stores the matching reply template in
        // lastAction. ON and OFF both give key 1, which leaves the on/off choice to the command
        // split in searchCmd. The first matching phrase in the listed order wins. A language code
        // without "zh" returns -1 before any phrase is checked.
        int result_keyid = -1;
        String[] word_array = sentence.split(" ");

        if (!language.contains("zh")) {
            return result_keyid;
        }
        if (sentence.contains(constr.ON)) {
            lastAction = constr.TURN_ON_REPLY;
            result_keyid = 1;
        } else if (sentence.contains(constr.OFF)) {
            lastAction = constr.TURN_OFF_REPLY;
            result_keyid = 1;
        } else if (sentence.contains(constr.VOLUME_UP) || sentence.contains(constr.INCREASE_VOLUME)) {
            lastAction = constr.VOLUME_UP_REPLY;
            result_keyid = 3;
        } else if (sentence.contains(constr.VOLUME_DOWN) || sentence.contains(constr.DECREASE_VOLUME)) {
            lastAction = constr.VOLUME_DOWN_REPLY;
            result_keyid = 2;
        } else if (sentence.contains(constr.CHANNEL_UP) || sentence.contains(constr.INCREASE_CHANNEL)) {
            lastAction = constr.CHANNEL_UP_REPLY;
            result_keyid = 6;
        } else if (sentence.contains(constr.CHANNEL_DOWN) || sentence.contains(constr.DECREASE_CHANNEL)) {
            lastAction = constr.CHANNEL_DOWN_REPLY;
            result_keyid = 7;
        } else if (sentence.contains(constr.MUTE) || sentence.contains(constr.UNMUTE)) {
            lastAction = constr.MUTE_DEVICE_REPLY;
            result_keyid = 12;
        } else if (sentence.contains(constr.PAUSE)) {
            lastAction = constr.PAUSE_DEVICE_REPLY;
            result_keyid = 51;
        } else if (sentence.contains(constr.PLAY)) {
            lastAction = constr.PLAY_DEVICE_REPLY;
            result_keyid = 8;
        } else if (sentence.contains(constr.STOP)) {
            lastAction = constr.STOP_DEVICE_REPLY;
            result_keyid = 9;
        } else {
            for (int i = 0; i < word_array.length; ++i) {
                if (constr.ON.equals(word_array[i])) {
                    lastAction = constr.TURN_ON_REPLY;
                    result_keyid = 1;
                    break;
                } else if (constr.OFF.equals(word_array[i])) {
                    lastAction = constr.TURN_OFF_REPLY;
                    result_keyid = 1;
                    break;
                } else if (sentence.contains(constr.VOLUME_UP) || sentence.contains(constr.INCREASE_VOLUME)) {
                    lastAction = constr.VOLUME_UP_REPLY;
                    result_keyid = 3;
                    break;
                } else if (sentence.contains(constr.VOLUME_DOWN) || sentence.contains(constr.DECREASE_VOLUME)) {
                    lastAction = constr.VOLUME_DOWN_REPLY;
                    result_keyid = 2;
                    break;
                } else if (sentence.contains(constr.CHANNEL_UP) || sentence.contains(constr.INCREASE_CHANNEL)) {
                    lastAction = constr.CHANNEL_UP_REPLY;
                    result_keyid = 6;
                    break;
                } else if (sentence.contains(constr.CHANNEL_DOWN) || sentence.contains(constr.DECREASE_CHANNEL)) {
                    lastAction = constr.CHANNEL_DOWN_REPLY;
                    result_keyid = 7;
                    break;
                } else if (sentence.contains(constr.MUTE) || sentence.contains(constr.UNMUTE)) {
                    lastAction = constr.MUTE_DEVICE_REPLY;
                    result_keyid = 12;
                    break;
                } else if (sentence.contains(constr.PAUSE)) {
                    lastAction = constr.PAUSE_DEVICE_REPLY;
                    result_keyid = 51;
                    break;
                } else if (sentence.contains(constr.PLAY)) {
                    lastAction = constr.PLAY_DEVICE_REPLY;
                    result_keyid = 8;
                    break;
                } else if (sentence.contains(constr.STOP)) {
                    lastAction = constr.STOP_DEVICE_REPLY;
                    result_keyid = 9;
                    break;
                }
            }
        }

        return result_keyid;
    }

    private int searchDevice(String sentence) {
        // Maps the first device name found to a type id, or -1 when none is found. The checks run
        // in a fixed order, so a sentence matching several names takes the earliest type listed.
        int result_deviceType = -1;

        if (sentence.contains(constr.APPLE_TV)) {
            result_deviceType = 13;
        } else if ((sentence.contains(constr.TV)) || (sentence.contains(constr.TELEVISION))) {
            result_deviceType = 1;
        } else if ((sentence.contains(constr.BLURAY)) || (sentence.contains(constr.BLU_RAY))) {
            result_deviceType = 3;
        } else if (sentence.contains(constr.DVD)) {
            result_deviceType = 6;
        } else if ((sentence.contains(constr.HIFI))
                || (sentence.contains(constr.SPEAKER)) || (sentence.contains(constr.SOUND_BAR))
                || (sentence.contains(constr.SOUND_SYSTEM)) || (sentence.contains(constr.HI_FI))) {
            result_deviceType = 8;
        } else if (sentence.contains(constr.CD)) {
            result_deviceType = 5;
        } else if (sentence.contains(constr.PROJECTOR)) {
            result_deviceType = 7;
        } else if ((sentence.contains(constr.VCR))
                || (sentence.contains(constr.VIDEO_PLAYER)) || (sentence.contains(constr.VIDEO_RECORDER))) {
            result_deviceType = 11;
        } else if ((sentence.contains(constr.SATELLITE_RECEIVER))
                || (sentence.contains(constr.CABLE_BOX))
                || (sentence.contains(constr.SET_UP_BOX))) {
            result_deviceType = 4;
        } else if (sentence.contains(constr.ROKU)) {
            result_deviceType = 15;
        } else if ((sentence.contains(constr.AIR_CONDITIONER))
                || (sentence.contains(constr.AIR_COND))
                || (sentence.contains(constr.AIR_CONDITIONER2))
                || (sentence.contains(constr.AIR_COND2))) {
            result_deviceType = 2;
        } else if ((sentence.contains(constr.AUDIO))
                || (sentence.contains(constr.AUDIO_VIDEO))) {
            result_deviceType = 9;
        }else if (sentence.contains(constr.STREAM)) {
            result_deviceType = 10;
        }

        return result_deviceType;
    }

    private List<RoomInfo> searchRoom(String sentence) {
        // Returns the user's rooms whose stored name, or the generic room word inside that name,
        // appears in the sentence; returns null when no rooms are stored. A room is added once
        // even if both tests match. Two rooms sharing a generic word both match a sentence with
        // that word, so callers see two rooms and ask again.
        List<RoomInfo> roomInfolist = MyDbUtils.getRoomInfoList(ctx, email);
        if (roomInfolist == null) {
            return null;
        }

        int roomCount = roomInfolist.size();
        if (roomCount == 0) {
            return null;
        }

        List<RoomInfo> roomlist = new ArrayList<RoomInfo>();
        for (int i = 0; i < roomCount; i++) {
            RoomInfo tmpRoom = roomInfolist.get(i);
            String roomNameInDB = tmpRoom.room_name.toLowerCase();
            // check if the big room word name exist
            String roomNameTarget = getRoomTarget(roomNameInDB);

            KLog.d("sentence = " + sentence);
            KLog.d("roomName = " + roomNameInDB);
            KLog.d("roomTarget = " + roomNameTarget);

            if (!TextUtils.isEmpty(roomNameTarget) && sentence.contains(roomNameTarget)) {
                KLog.d("add1");
                roomlist.add(tmpRoom);
            } else if (!TextUtils.isEmpty(roomNameInDB) && sentence.contains(roomNameInDB)) {
                KLog.d("add2");
                roomlist.add(tmpRoom);
            }
        }

        return roomlist;
    }

    private String getRoomTarget(String roomNameInDB) {

        // Returns the first generic room word contained in the stored name, checked in this order.
        // With none found it returns "", and searchRoom then matches on the full name only.
        String roomNameTarget = "";
        if (roomNameInDB.contains(constr.LIVING)){
            roomNameTarget = constr.LIVING;
        } else if (roomNameInDB.contains(constr.DINING)){
            roomNameTarget = constr.DINING;
        } else if (roomNameInDB.contains(constr.KITCHEN)){
            roomNameTarget = constr.KITCHEN;
        } else if (roomNameInDB.contains(constr.BEDROOM)){
            roomNameTarget = constr.BEDROOM;
        } else if (roomNameInDB.contains(constr.OFFICE)){
            roomNameTarget = constr.OFFICE;
        } else if (roomNameInDB.contains(constr.BATHROOM)){
            roomNameTarget = constr.BATHROOM;
        } else if (roomNameInDB.contains(constr.GARAGE)){
            roomNameTarget = constr.GARAGE;
        } else if (roomNameInDB.contains(constr.BASEMENT)){
            roomNameTarget = constr.BASEMENT;
        } else if (roomNameInDB.contains(constr.ATTIC)){
            roomNameTarget = constr.ATTIC;
        } else if (roomNameInDB.contains(constr.LAUNDRY)){
            roomNameTarget = constr.LAUNDRY;
        } else if (roomNameInDB.contains(constr.WARDROBE)){
            roomNameTarget = constr.WARDROBE;
        } else if (roomNameInDB.contains(constr.OTHER)){
            roomNameTarget = constr.OTHER;
        }

        return roomNameTarget;
    }

    private String addResultMsg(int runningMsg, String deviceName) {

        // Turns a reply code into text; NO_FOUND and unlisted codes give "". NEED_ROOM_LOCATION
        // has the same value 3 as ROOM_MISSING_STATE, so it gets reply 3 with the device name
        // filled in.
        String msg = "";

        switch (runningMsg) {
            case NO_FOUND:
                break;
            case ACTION_MISSING_STATE:
                msg = ctx.getString(R.string.voice_control_reply1).replace("{device name}", deviceName);
                break;
            case DEVICE_MISSING_STATE:
                msg = ctx.getString(R.string.voice_control_reply2);
                break;
            case ROOM_MISSING_STATE:
                msg = ctx.getString(R.string.voice_control_reply3).replace("{device name}", deviceName);
                break;
            case RESTART_CONVERSATION:
                msg = ctx.getString(R.string.voice_control_reply4);
                break;
            case RESTART:
                msg = ctx.getString(R.string.voicecontrol_title);
                break;
            case NO_FUNCTION:
                msg = ctx.getString(R.string.voice_control_reply5);
                break;
            case COMMAND_SENT:
                // The success text is built from the action and device type of the request that
                // was just sent.
                msg = createAction();
                break;
            case COMMAND_FAIL:
                msg = ctx.getString(R.string.voice_control_reply7);
                break;
            default:
                break;
        }

        return msg;
    }

    private String createAction() {
        // Fills {device} in lastAction with the display name for lastDeviceType, found through a
        // string resource named after the type. If any step throws, such as when no such resource
        // exists, the reply is "".
        String msg = "";
        try {
            String deviceTypeId = MyDbUtils.getTypeNameById(ctx, lastDeviceType);
            String lastDevice = ctx.getString(resources.getIdentifier(deviceTypeId, "string", packageName));
            msg = lastAction.replace("{device}", lastDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Implemented by the screen: msgCallBack receives the reply text and its code, and sendCmd
     * receives an infrared command and the target device's MAC address.
     */
    public interface VoiceControlCallBack {
        void msgCallBack(String msg, int runningMsg);

        void sendCmd(String cmd, String dev_mac);

        void otherCallBack(int responseState);
    }
}
