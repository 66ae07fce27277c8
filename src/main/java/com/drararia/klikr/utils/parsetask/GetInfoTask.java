/*
 * Downloads one email's rooms, devices and learned keys from the Parse classes RoomInfo,
 * DeviceInfo and StudyInfo, keeping only rows whose delete flag is false, and merges them into the
 * local database through MyDbUtils. start() runs one synchronous chain. getRoom, getDeviceInfo and
 * getStudyCmd each make a blocking query and pass the beans built so far to the next stage, and
 * getStudyCmd keeps paging until it gets a short page. reformData, reformDevInfo and
 * reformLearnInfo then merge rooms, devices and keys in that order; the last of them runs
 * updateAll and starts CheckInfo. All stages share the cancel flag, the retry counter and the
 * fetched ParseObject lists.
 */
package com.drararia.klikr.utils.parsetask;

import android.content.Context;
import android.text.TextUtils;

import com.pelsanix.bluetoothlib.util.KLog;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.utils.MyStrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetInfoTask {
    public static final int LOAD_USER = 10;
    public static final int LOAD_SHARE = 11;
    private String email;
    private Context context;
    /**
     * Failure counter shared by every fetch stage. getRoom and getDeviceInfo reset it to 0 after a
     * successful query. A failing stage increments it and calls itself again only while it is
     * below 2, so a failed query gets one retry.
     */
    private int retryCounts;
    private List<RoomInfo> roomList;
    private List<DeviceListBean> devList;
    private List<LearningBean> learnList;
    /**
     * Raw server objects from the room, device and study queries. updateAll reads them, writes
     * matching bean values into them and saves them.
     */
    private List<ParseObject> roomObject;
    private List<ParseObject> devObject;
    private List<ParseObject> learnObject;
    private boolean isShareStart;
    private int skip;
    /**
     * Timestamp for the elapsed-time logs. It is reset after each StudyInfo page and read again
     * once the learned keys have been merged.
     */
    private long startTime;
    /**
     * Set to true by start; otherwise it changes only through setSend, and isSend reads it.
     */
    private boolean send;
    private ParseDataSource dataSource;
    /**
     * Learned keys gathered across all StudyInfo pages. Each page appends to it, and the whole
     * list goes to reformData after the last page.
     */
    private List<LearningBean> tempLearnList = new ArrayList<>();
    /**
     * Checked before each stage, inside each parse loop and in the merge passes. Setting it true
     * stops the chain at its next check, but a blocking query that is already running is not
     * interrupted.
     */
    private boolean cancel;
    /**
     * Receives the three merged lists in reformData. It is started only after the learned-key pass
     * and updateAll have finished.
     */
    private CheckInfo checkInfo;
    private CallBack callBack;

    /**
     * Allocates the lists and a CheckInfo bound to the same email and context; fetching begins
     * only in start().
     */
    public GetInfoTask(Context context, String email) {
        this.context = context;
        this.email = email;
        checkInfo = new CheckInfo(email, context);
        roomList = new ArrayList<>();
        devList = new ArrayList<>();
        learnList = new ArrayList<>();
        roomObject = new ArrayList<>();
        devObject = new ArrayList<>();
        learnObject = new ArrayList<>();
        skip = 0;
        tempLearnList.clear();
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Clears the fetched lists and the retry counter and creates a new ParseDataSource, but only
     * when the task is not cancelled; a cancelled task keeps its previous state.
     */
    private void init() {
        if (!cancel) {
            roomList.clear();
            devList.clear();
            learnList.clear();
            roomObject.clear();
            devObject.clear();
            learnObject.clear();
            retryCounts = 0;
            dataSource = new ParseDataSource();
            if (cancel) {
            }
        }

    }

    /**
     * Runs the whole fetch-and-merge chain on the calling thread, because every query and save in
     * it is a blocking call. If cancel is already true, init and getRoom both return at once and
     * nothing happens.
     */
    public void start() {
        setSend(true);
        init();
        startTime = System.currentTimeMillis();
        KLog.d("GetInfoTask");
        retryCounts = 0;
        getRoom();

    }

    // 获取房间信息
    private void getRoom() {
        // Rooms come from a single query capped at 1000 rows, filtered to this email and to rows
        // whose delete flag is false; unlike StudyInfo, there is no further paging.
        if (!cancel) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("RoomInfo");
            query.setLimit(1000);
            query.whereEqualTo("user", email);
            query.whereEqualTo("delete", false);
            try {
                List<ParseObject> temp = query.find();
                // A null result counts as a failed query and follows the same retry rule as a
                // ParseException.
                if (temp != null) {
                    roomObject.addAll(temp);
                    // Beans built here go into this local list, which is handed to getDeviceInfo;
                    // the roomList field is a separate list.
                    List<RoomInfo> roomList = new ArrayList<RoomInfo>();
                    for (int i = 0; i < temp.size(); i++) {
                        // Cancelling mid-parse abandons the chain without calling the next stage.
                        if (cancel) {
                            return;
                        }
                        ParseObject object = temp.get(i);
                        RoomInfo roomInfo = new RoomInfo();
                        roomInfo.room_name = object.getString("room_name");
                        roomInfo.room_icon = object.getString("room_icon");
                        roomInfo.room_type = object.getInt("room_type");
                        roomInfo.room_index = object.getInt("room_index");
                        roomInfo.create_time = object.getString("create_time");
                        roomInfo.user = object.getString("user");
                        roomInfo.local_id = object.getString("local_id");
                        // The server objectId becomes unique_id. The merge passes count local rows
                        // by this value and by local_id.
                        roomInfo.unique_id = object.getObjectId();
                        roomInfo.is_uploaded = 1;
                        roomList.add(roomInfo);
                    }
                    retryCounts = 0;
                    if (!cancel) {
                        getDeviceInfo(roomList);
                    }
                    return;
                }
                // Example: a first failure sets retryCounts to 1 and retries. A second failure
                // makes it 2, so the retry is skipped and the chain ends before the devices or the
                // merge.
                retryCounts++;
                if (retryCounts < 2) {
                    getRoom();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                retryCounts++;
                if (retryCounts < 2) {
                    getRoom();
                }
            }
        }
    }

    /**
     * Second stage: the same single-page query, run on DeviceInfo. The rooms from getRoom are not
     * used for filtering; they are only passed on to getStudyCmd.
     */
    private void getDeviceInfo(final List<RoomInfo> roomList) {
        if (!cancel) {
            KLog.d("roomList = " + roomList.size());
            ParseQuery<ParseObject> query = ParseQuery.getQuery("DeviceInfo");
            query.setLimit(1000);
            query.whereEqualTo("user", email);
            query.whereEqualTo("delete", false);
            try {
                List<ParseObject> temp = query.find();
                if (temp != null) {
                    devObject.addAll(temp);
                    List<DeviceListBean> devList = new ArrayList<DeviceListBean>();
                    for (int i = 0; i < temp.size(); i++) {
                        if (cancel) {
                            return;
                        }
                        ParseObject object = temp.get(i);
                        DeviceListBean info = new DeviceListBean();
                        info.dev_name = object.getString("dev_name");
                        info.type_id = object.getInt("type_id");
                        info.create_time = object.getString("create_time");
                        info.dev_icon = object.getString("dev_icon");
                        info.ir_type = object.getInt("ir_type");
                        info.model_id = object.getInt("model_id");
                        info.dev_mac = object.getString("dev_mac");
                        info.brand = object.getString("brand");
                        info.pin_code = object.getString("pin_code");
                        info.user = object.getString("user");
                        // room_local is looked up with getRoomInfoLocal in reformDevInfo, and a
                        // device whose lookup returns 0 is skipped there.
                        info.room_local = object.getString("room_local");
                        info.local_id = object.getString("local_id");
                        info.unique_id = object.getObjectId();
                        info.is_uploaded = 1;
                        devList.add(info);
                    }
                    retryCounts = 0;
                    if (!cancel) {
                        getStudyCmd(roomList, devList);
                    }
                    return;
                }
                retryCounts++;
                if (retryCounts < 2) {
                    getDeviceInfo(roomList);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                retryCounts++;
                if (retryCounts < 2) {
                    getDeviceInfo(roomList);
                }
            }
        }
    }

    /**
     * Third stage, paged: each call fetches up to 1000 StudyInfo rows starting at skip and appends
     * them to tempLearnList. It then either fetches the next page or hands the room, device and
     * key lists to reformData.
     */
    private void getStudyCmd(final List<RoomInfo> roomList, final List<DeviceListBean> devList) {
        if (!cancel) {
            KLog.d("devList = " + devList.size());
            ParseQuery<ParseObject> query = ParseQuery.getQuery("StudyInfo");
            query.setSkip(skip);
            query.setLimit(1000);
            query.whereEqualTo("user", email);
            query.whereEqualTo("delete", false);
            try {
                List<ParseObject> temp = query.find();
                if (temp != null) {
                    learnObject.addAll(temp);
                    for (int i = 0; i < temp.size(); i++) {
                        if (cancel) {
                            return;
                        }
                        ParseObject object = temp.get(i);
                        LearningBean info = new LearningBean();
                        info.key_code = object.getInt("key_code");
                        info.study_cmd = object.getString("study_cmd");
                        info.key_name = object.getString("key_name");
                        info.create_time = object.getString("create_time");
                        info.study_icon = object.getString("study_icon");
                        // dev_local is looked up with getDeviceLocal in reformLearnInfo, and a key
                        // whose lookup returns 0 is skipped there.
                        info.dev_local = object.getString("dev_local");
                        info.user = object.getString("user");
                        info.local_id = object.getString("local_id");
                        info.unique_id = object.getObjectId();
                        info.is_uploaded = 1;
                        tempLearnList.add(info);
                    }
                    long off = System.currentTimeMillis() - startTime;
                    KLog.d("off = " + off);
                    startTime = System.currentTimeMillis();
                    // Sorting uses the beans' own compareTo and runs again on every page;
                    // reformData walks the lists in this sorted order.
                    Collections.sort(roomList);
                    Collections.sort(devList);
                    // Replaces every accumulated key's study_icon with the value MyDbUtils returns
                    // for its key_code, so the server's icon is not kept. Keys from earlier pages
                    // are recomputed on each page.
                    for (int i = 0; i < tempLearnList.size(); i++) {
                        LearningBean bean = tempLearnList.get(i);
                        bean.study_icon = MyDbUtils.getStudyIcon(context, bean.key_code);
                    }
                    if (!cancel) {
                        KLog.d("list.size() = " + temp.size());
                        // A full page means more results may follow
                        if (temp.size() == 1000) {
                            // Example: 2500 rows arrive as pages of 1000, 1000 and 500, fetched at
                            // skip 0, 1000 and 2000, and the 500-row page ends the paging. Exactly
                            // 1000 rows cost one extra query that returns an empty page.
                            skip += 1000;
                            getStudyCmd(roomList, devList);
                        } else {
                            reformData(roomList, devList, tempLearnList);
                        }
                    }
                    return;
                }
                // A retry reuses the current skip, so only the page that failed is requested
                // again.
                retryCounts++;
                if (retryCounts < 2) {
                    getStudyCmd(roomList, devList);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                retryCounts++;
                if (retryCounts < 2) {
                    getStudyCmd(roomList, devList);
                }
            }
        }
    }

    /**
     * Copies the room bean onto the server object in memory without saving it, because the caller
     * saves in one batch. local_id is written only when non-empty, so an empty local value never
     * clears the server's, and delete is set back to false.
     */
    private void updateInfo(RoomInfo roomInfo, ParseObject object) {
        if (!cancel) {
            object.put("room_name", roomInfo.room_name);
            object.put("room_icon", roomInfo.room_icon);
            object.put("room_type", roomInfo.room_type);
            object.put("create_time", roomInfo.create_time);
            if (!TextUtils.isEmpty(roomInfo.local_id)) {
                object.put("local_id", roomInfo.local_id);
            }
            object.put("delete", false);
            object.put("user", roomInfo.user);
            object.put("room_index", roomInfo.room_index);
        }
    }

    /**
     * Same rule as the room overload: room_local and local_id are written only when non-empty,
     * delete is reset to false, and nothing is saved here.
     */
    private void updateInfo(DeviceListBean info, ParseObject object) {
        if (!cancel) {
            object.put("dev_name", info.dev_name);
            object.put("type_id", info.type_id);
            object.put("dev_icon", info.dev_icon);
            object.put("ir_type", info.ir_type);
            object.put("model_id", info.model_id);
            if (!TextUtils.isEmpty(info.room_local)) {
                object.put("room_local", info.room_local);
            }
            object.put("dev_mac", info.dev_mac);
            object.put("brand", info.brand);
            object.put("pin_code", info.pin_code);
            object.put("create_time", info.create_time);
            if (!TextUtils.isEmpty(info.local_id)) {
                object.put("local_id", info.local_id);
            }
            object.put("delete", false);
            object.put("user", info.user);
        }
    }

    /**
     * Same copy rule for keys: dev_local and local_id are written only when non-empty. study_icon
     * carries the value that getStudyCmd took from the local database.
     */
    private void updateInfo(LearningBean info, ParseObject object) {
        if (!cancel) {
            object.put("key_code", info.key_code);
            object.put("study_cmd", info.study_cmd);
            object.put("study_icon", info.study_icon);
            object.put("key_name", info.key_name);
            object.put("create_time", info.create_time);
            object.put("delete", false);
            if (!TextUtils.isEmpty(info.dev_local)) {
                object.put("dev_local", info.dev_local);
            }
            if (!TextUtils.isEmpty(info.local_id)) {
                object.put("local_id", info.local_id);
            }
            object.put("user", info.user);
        }
    }

    private void insertData() {
        if (dataSource.roomList != null)
            if (dataSource.devList != null) {
                if (dataSource.learnList != null) {
                    reformData(dataSource.roomList, dataSource.devList,
                            learnList);
                }
            }
    }

    /**
     * First merge pass, over rooms. A positive getDeleteExist result for a room's local_id sends
     * the room to deleteParseData. Otherwise, the counts by unique_id and by local_id decide the
     * outcome: 0 and 0 inserts the room, 0 and 1 writes the server id onto the existing local row,
     * and any other pair leaves the local row unchanged.
     */
    private void reformData(List<RoomInfo> roomList, List<DeviceListBean> devList, List<LearningBean> learnList) {
        if (!cancel) {
            checkInfo.setRoomList(roomList);
            checkInfo.setDevList(devList);
            checkInfo.setLearnList(learnList);
            KLog.d("learnList = " + learnList.size());
            for (int i = 0; i < roomList.size(); i++) {
                if (cancel) {
                    return;
                }
                RoomInfo roomInfo = roomList.get(i);
                int exist_delete = MyDbUtils.getDeleteExist(context, roomInfo.local_id);
                if (exist_delete > 0) {
                    deleteParseData("RoomInfo", roomInfo.unique_id, roomInfo.local_id);
                } else {
                    int count1 = MyDbUtils.getRoomInfoUnique(context, roomInfo.unique_id, email);
                    int count2 = MyDbUtils.getRoomInfoLocal(context, roomInfo.local_id, email);
                    if (count1 == 0 && count2 == 0) {
                        MyDbUtils.insertRoomInfo(roomInfo, context);
                    } else if (count1 == 0 && count2 == 1) {
                        MyDbUtils.updateRoomUniqueByLocal(context, roomInfo.unique_id, roomInfo.local_id, email);
                    }
                }
            }
            // Rooms are merged first so that the room lookup in reformDevInfo can find rooms
            // inserted in this pass. The same ordering lets learned keys find the devices inserted
            // before them.
            reformDevInfo(devList, learnList);
        }
    }

    /**
     * Second pass, over devices. A device is skipped when getRoomInfoLocal returns 0 for its
     * room_local. The deletion check runs before that skip, so a locally deleted device is still
     * marked deleted on the server even when it has no room.
     */
    private void reformDevInfo(List<DeviceListBean> devList, List<LearningBean> learnList) {
        if (!cancel) {
            for (int i = 0; i < devList.size(); i++) {
                DeviceListBean info = devList.get(i);
                int exist_delete = MyDbUtils.getDeleteExist(context, info.local_id);
                int count3 = MyDbUtils.getRoomInfoLocal(context, info.room_local, email);
                if (exist_delete > 0) {
                    deleteParseData("DeviceInfo", info.unique_id, info.local_id);
                } else {
                    if (count3 == 0) {
                        continue;
                    }
                    int count1 = MyDbUtils.getDeviceUniqueCount(context, info.unique_id, email);
                    int count2 = MyDbUtils.getDeviceLocal(context, info.local_id, email);
                    // When exactly one local row shares the local_id, updateLocal first reconciles
                    // the device by create_time. The insert-or-link choice below still uses the
                    // counts taken before that call.
                    if (count2 == 1) {
                        updateLocal(info);
                    }
                    if (count1 == 0 && count2 == 0) {
                        MyDbUtils.insertDeviceList(info, context);
                    } else if (count1 == 0 && count2 == 1) {
                        MyDbUtils.updateDeviceUniqueByLocal(context, info.unique_id, info.local_id, email);
                    }
                }
            }
            reformLearnInfo(learnList);
        }
    }

    /**
     * Third pass, over learned keys. A key is skipped when getDeviceLocal returns 0 for its
     * dev_local; otherwise it is reconciled and then inserted or linked exactly as devices are.
     * This pass ends the chain by running updateAll and then starting checkInfo.
     */
    private void reformLearnInfo(List<LearningBean> learnList) {
        if (!cancel) {
            for (int i = 0; i < learnList.size(); i++) {
                LearningBean info = learnList.get(i);
                int exist_delete = MyDbUtils.getDeleteExist(context, info.local_id);
                int count3 = MyDbUtils.getDeviceLocal(context, info.dev_local, email);
                if (exist_delete > 0) {
                    deleteParseData("StudyInfo", info.unique_id, info.local_id);
                } else {
                    if (count3 == 0) {
                        continue;
                    }
                    int count1 = MyDbUtils.getStudyInfoUniqueCount(context, info.unique_id, email);

                    int count2 = MyDbUtils.getStudyInfoLocal(context, info.local_id, email);
                    if (count2 == 1) {
                        // 根据local_id更新学习码信息
                        updateLocal(info);
                    }
                    if (count1 == 0 && count2 == 0) {
                        MyDbUtils.insertStudyKey(info, context);
                    } else if (count1 == 0 && count2 == 1) {
                        MyDbUtils.updateStudyUniqueByLocal(context, info.unique_id, info.local_id, email);
                    }
                }
            }
            updateAll();
            // off measures the time from the last StudyInfo page to this point, which is the time
            // spent merging.
            long off = System.currentTimeMillis() - startTime;
            checkInfo.start();
            KLog.d("off2 = " + off);
        }
    }

    /**
     * 删除已删除并成功上传但服务器依然存在的情况
     */
    private void deleteParseData(String dataClass, String value, String local_id) {
        // A null unique_id skips the server call entirely.
        if (!cancel && value != null) {
            ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery(dataClass);
            try {
                // get blocks on the network. A lookup that fails or finds no object throws, and
                // the exception is only logged, leaving the local state as it was.
                ParseObject tempObject = parseQuery.get(value);
                if (tempObject != null) {
                    // The local row is updated before the server write is confirmed.
                    // saveEventually queues the soft delete (delete set to true) until it can be
                    // sent, so the row drops out of later delete=false queries rather than being
                    // removed.
                    MyDbUtils.deleteSuccessState(context, local_id);
                    tempObject.put("delete", true);
                    tempObject.saveEventually();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs each fetched server object with the bean in the roomList, devList or learnList field
     * that has the same non-empty local_id. It copies the bean's values into the object, removes
     * both from their lists and collects the object. All collected objects go out in one blocking
     * saveAll, and a failure there is only logged.
     */
    private void updateAll() {
        if (!cancel) {
            List<ParseObject> allObject = new ArrayList<ParseObject>();
            for (int i = 0; i < roomObject.size(); i++) {
                ParseObject object = roomObject.get(i);
                String local_id = object.getString("local_id");

                if (!TextUtils.isEmpty(local_id)) {
                    for (int j = 0; j < roomList.size(); j++) {
                        RoomInfo bean = roomList.get(j);
                        if (!TextUtils.isEmpty(bean.local_id)
                                && local_id.equals(bean.local_id)) {
                            updateInfo(bean, object);
                            roomObject.remove(i);
                            roomList.remove(j);
                            allObject.add(object);
                            // Both removals shift later elements down by one, so the indexes step
                            // back to revisit the slot. For example, removing index 2 moves the
                            // old index 3 to 2, and i-- followed by the loop's i++ lands on it
                            // again.
                            i--;
                            j--;
                        }
                    }
                }
            }
            // A second room scan repeats the pairing but stops at the first match for each object.
            for (int i = 0; i < roomObject.size(); i++) {
                ParseObject object = roomObject.get(i);
                String local_id = object.getString("local_id");

                if (!TextUtils.isEmpty(local_id)) {
                    for (int j = 0; j < roomList.size(); j++) {
                        RoomInfo bean = roomList.get(j);
                        if (!TextUtils.isEmpty(bean.local_id)
                                && local_id.equals(bean.local_id)) {
                            updateInfo(bean, object);
                            roomObject.remove(i);
                            roomList.remove(j);
                            allObject.add(object);
                            i--;
                            j--;
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < devObject.size(); i++) {
                ParseObject object = devObject.get(i);
                String local_id = object.getString("local_id");

                if (!TextUtils.isEmpty(local_id)) {
                    for (int j = 0; j < devList.size(); j++) {
                        DeviceListBean bean = devList.get(j);
                        if (!TextUtils.isEmpty(bean.local_id)
                                && local_id.equals(bean.local_id)) {
                            updateInfo(bean, object);
                            devObject.remove(i);
                            devList.remove(j);
                            allObject.add(object);
                            i--;
                            j--;
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < learnObject.size(); i++) {
                ParseObject object = learnObject.get(i);
                String local_id = object.getString("local_id");
                if (!TextUtils.isEmpty(local_id)) {
                    for (int j = 0; j < learnList.size(); j++) {
                        LearningBean bean = learnList.get(j);
                        if (!TextUtils.isEmpty(bean.local_id)
                                && local_id.equals(bean.local_id)) {
                            updateInfo(bean, object);
                            learnObject.remove(i);
                            learnList.remove(j);
                            allObject.add(object);
                            i--;
                            j--;
                            break;
                        }
                    }
                }
            }
            KLog.d("allObject = " + allObject.size());
            try {
                ParseObject.saveAll(allObject);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconciles one key with the local row that has the same local_id, passing the local and
     * server create_time to MyStrUtils.compareTime. Result 1 writes the server bean into the local
     * database. Result 2 pushes the local study_cmd and create_time to the server with a blocking
     * save. Any other result, or a null local row, changes nothing.
     */
    private void updateLocal(LearningBean bean) {
        if (!cancel) {
            LearningBean temp = MyDbUtils.getKeyByLocal(context, bean.local_id, email);
            if (temp != null) {
                int state = MyStrUtils.compareTime(temp.create_time, bean.create_time);
                if (state == 1) {
                    // 根据拿到的local_id,更新本地学习码
                    MyDbUtils.updateStudyKey(context, bean, email);
                } else if (state == 2) {
                    // 根据拿到的local_id,更新远程学习码
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("StudyInfo");
                    try {
                        // Fetches the object again by unique_id rather than reusing learnObject; a
                        // failed fetch or save is only logged.
                        ParseObject object = query.get(bean.unique_id);
                        if (object != null) {
                            object.put("study_cmd", temp.study_cmd);
                            object.put("create_time",
                                    temp.create_time);
                            object.save();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Same create_time rule as the key overload. On result 2, only model_id, brand and create_time
     * are pushed to the server, and the other device fields keep their server values.
     */
    private void updateLocal(DeviceListBean bean) {
        if (!cancel) {
            DeviceListBean temp = MyDbUtils.getDeviceByLocal(context, bean.local_id, email);
            if (temp != null) {
                int state = MyStrUtils.compareTime(temp.create_time, bean.create_time);
                if (state == 1) {
                    // 根据拿到的local_id,更新本地设备信息
                    MyDbUtils.updateDevice(context, bean, email);
                } else if (state == 2) {
                    // 根据拿到的local_id,更新远程设备信息
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("DeviceInfo");
                    try {
                        ParseObject object = query.get(bean.unique_id);
                        if (object != null) {
                            object.put("model_id", temp.model_id);
                            object.put("brand", temp.brand);
                            object.put("create_time", temp.create_time);
                            object.save();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Listener stored by setCallBack; its refresh method takes an int flag.
     */
    public interface CallBack {
        public void refresh(int flag);
    }

}
