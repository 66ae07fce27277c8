/*
 * Reconciles the user's local rooms, devices and learned keys with lists fetched from the Parse
 * server and passed in through the setters. start() runs one blocking chain: rooms, then devices,
 * then keys. Each pass drops entries found on both sides by local_id, deletes leftovers that had
 * been uploaded, and uploads those never uploaded. Uploads write the server object id back into
 * the local database, and the callback fires between the room and device passes.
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

import java.util.List;

public class CheckInfo
{
    /**
     * Remote lists from the setters. The matching passes remove matched entries from these lists,
     * so start() shrinks the caller's lists.
     */
    private List<RoomInfo> roomList;
    private List<DeviceListBean> devList;
    private List<LearningBean> learnList;

    private Context context;
    private CheckCallBack checkCallBack;
    private String email;
    /**
     * Set when checkRoom begins, and checkKey logs the time since then.
     */
    private long start;

    public void setRoomList(List<RoomInfo> roomList)
    {
        this.roomList = roomList;
    }

    public void setDevList(List<DeviceListBean> devList)
    {
        this.devList = devList;
    }

    public void setLearnList(List<LearningBean> learnList)
    {
        this.learnList = learnList;
    }

    public CheckInfo(String email,Context context)
    {
        this.email = email;
        this.context = context;
    }

    /**
     * Setters must be called before this. The Parse save() and find() calls block on the network,
     * so this must run off the Android main thread.
     */
    public void start()
    {
        checkRoom();
    }

    public void setCheckCallBack(CheckCallBack checkCallBack)
    {
        this.checkCallBack = checkCallBack;
    }

    //检测本地数据库是否与服务器一致
    private void checkRoom()
    {
        start = System.currentTimeMillis();

        List<RoomInfo> roomLocal = MyDbUtils.getRoomInfoList(context, email);
        // A null list here ends the whole chain. The callback is not called, and devices and keys
        // are not checked.
        if (roomLocal == null) return;
        if (roomList == null) return;

        checkOwnRoom(roomLocal);
        // Fires after rooms are settled, while device and key work is still to come.
        if (checkCallBack!=null)
            checkCallBack.handle();
        checkDevice();
    }

    private void checkOwnRoom(List<RoomInfo> roomLocal)
    {
        // Worked example: local [A, B], remote [C, B]. A matches nothing; B matches remote index
        // 1, and both are removed. i then steps back so the item that slides into that index is
        // not skipped, leaving local [A] and remote [C].
        for(int i=0; i<roomLocal.size(); i++)
        {
            RoomInfo lBean = roomLocal.get(i);
            for(int j=0; j<roomList.size(); j++)
            {
                RoomInfo rBean = roomList.get(j);
                // Only local_id is compared, so a room present on both sides with other fields
                // changed is left as it is.
                if (rBean.local_id.equals(lBean.local_id))
                {
                    roomLocal.remove(i); i--;
                    roomList.remove(j); j--;
                    break;
                }
            }
        }

        // Leftovers exist only locally. A room with a unique_id and is_uploaded 1 is deleted, and
        // one with is_uploaded 0 is uploaded. Any other mix, such as is_uploaded 1 with an empty
        // unique_id, is left untouched.
        for (int i=0; i<roomLocal.size(); i++)
        {
            RoomInfo bean = roomLocal.get(i);
            if (!TextUtils.isEmpty(bean.unique_id) && bean.is_uploaded == 1)
                checkDelete(bean);
            else if (bean.is_uploaded==0)
                uploadInfo(bean);
        }
    }

    private void checkDevice()
    {
        List<DeviceListBean> deviceLocal = MyDbUtils.getAllDeviceList(context, email);
        if (deviceLocal == null) return;
        if (devList == null) return;

        // Devices whose room_local matches no local room (count 0) are deleted with their
        // commands. They remain in deviceLocal, so the passes below still see them.
        for (int i=0; i<deviceLocal.size(); i++)
        {
            DeviceListBean dBean = deviceLocal.get(i);
            int count = MyDbUtils.getRoomInfoLocal(context, dBean.room_local, email);
            if (count == 0)
                checkDelete(dBean);
        }

        for (int i=0; i<deviceLocal.size(); i++)
        {
            DeviceListBean lBean = deviceLocal.get(i);
            for (int j=0; j<devList.size(); j++)
            {
                DeviceListBean rBean = devList.get(j);
                if (rBean.local_id.equals(lBean.local_id))
                {
                    deviceLocal.remove(i); i--;
                    devList.remove(j); j--;
                    break;
                }
            }
        }

        for (int i=0; i<deviceLocal.size(); i++)
        {
            DeviceListBean bean = deviceLocal.get(i);
            if (!TextUtils.isEmpty(bean.unique_id) && bean.is_uploaded == 1)
                checkDelete(bean);
            else if (bean.is_uploaded==0)
                uploadInfo(bean);
        }

        checkKey();
    }

    private void checkKey()
    {
        // Loaded only after the room and device deletions above, so it reflects what those
        // deletions removed.
        List<LearningBean> studyList = MyDbUtils.getAllStudyList(context, email);
        if (studyList == null) return;

KLog.d("studyList = " + studyList.size());
        for (int i=0; i<studyList.size(); i++)
        {
            LearningBean lBean = studyList.get(i);
            for (int j=0; j<learnList.size(); j++)
            {
                LearningBean rBean = learnList.get(j);
                if (rBean.local_id.equals(lBean.local_id))
                {
                    studyList.remove(i); i--;
                    learnList.remove(j); j--;
                    break;
                }
            }
        }
KLog.d("resize = " + studyList.size());

        for (int i=0; i<studyList.size(); i++)
        {
            LearningBean bean = studyList.get(i);
            if (!TextUtils.isEmpty(bean.unique_id) && bean.is_uploaded == 1)
                checkDelete(bean);
            else if (bean.is_uploaded==0)
                uploadInfo(bean);
        }
// Milliseconds taken by the whole chain.
KLog.d("off = " + (System.currentTimeMillis()-start));
    }

    /**
     * Removes the room row first, then everything filed under its local_id.
     */
    private void checkDelete(RoomInfo bean)
    {
KLog.d("room - " + bean.local_id);
        MyDbUtils.deleteRoomInfo(context, bean.local_id, email);
        MyDbUtils.deleteDeviceAndCmdByRoom(context, bean.local_id, email);
    }

    private void checkDelete(DeviceListBean bean)
    {
KLog.d("dev - " + bean.local_id);
        MyDbUtils.deleteDeviceByLocal(context, bean.local_id, email);
        MyDbUtils.deleteStudyCmdByDevice(context, bean.local_id, email);
    }

    private void checkDelete(LearningBean bean)
    {
KLog.d("learn - " + bean.local_id);
        MyDbUtils.deleteStudyCmdByLocal(context, bean.local_id, email);
    }



    /**
     * Creates a ShareRoom row for user and unique only when none exists for that pair.
     * saveEventually queues the row, so it may not be on the server yet when this method returns.
     */
    private void uploadShareInfo(String user, String unique)
    {
        ParseQuery<ParseObject> query = new ParseQuery<>("ShareRoom");
        query.whereEqualTo("unique_id", unique);
        query.whereEqualTo("user", user);
        try
        {
            List<ParseObject> lists = query.find();
            if (lists!=null && lists.size()==0)
            {
                ParseObject list = new ParseObject("ShareRoom");
                list.put("user", user);
                list.put("unique_id", unique);
                list.saveEventually();
            }
        } catch (ParseException e1)
        {
            e1.printStackTrace();
        }

    }

    /**
     * Saves a new RoomInfo with delete set to false, then stores the server's object id as the
     * local unique_id. On a ParseException nothing local is written, so the room stays a leftover
     * for the next run.
     */
    private void uploadInfo(RoomInfo bean)
    {
        ParseObject list = new ParseObject("RoomInfo");
        list.put("room_name", bean.room_name);
        list.put("room_icon", bean.room_icon);
        list.put("room_type", bean.room_type);
        list.put("create_time", bean.create_time);
        list.put("local_id", bean.local_id);
        list.put("room_index", bean.room_index);
        list.put("delete", false);
        list.put("user", bean.user);
        try
        {
            list.save();

            bean.unique_id = list.getObjectId();
            MyDbUtils.updateRoomUnique(bean.unique_id, bean.local_id, context, email);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for a device. It links to its room through room_local, not through the room's
     * unique_id.
     */
    private void uploadInfo(DeviceListBean bean)
    {
        ParseObject list = new ParseObject("DeviceInfo");
        list.put("dev_name", bean.dev_name);
        list.put("type_id", bean.type_id);
        list.put("dev_icon", bean.dev_icon);
        list.put("ir_type", bean.ir_type);
        list.put("model_id", bean.model_id);
        list.put("room_local", bean.room_local);
        list.put("dev_mac", bean.dev_mac);
        list.put("brand", bean.brand);
        list.put("pin_code", bean.pin_code);
        list.put("create_time", bean.create_time);
        list.put("local_id", bean.local_id);
        list.put("delete", false);
        list.put("user", bean.user);
        try
        {
            list.save();

            bean.unique_id = list.getObjectId();
            MyDbUtils.updateDeviceUnique(bean.unique_id, bean.local_id, context, email);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for a learned key, linked to its device through dev_local.
     */
    private void uploadInfo(LearningBean bean)
    {
        ParseObject list = new ParseObject("StudyInfo");
        list.put("key_code", bean.key_code);
        list.put("study_cmd", bean.study_cmd);
        list.put("key_name", bean.key_name);
        list.put("study_icon", bean.study_icon);
        list.put("create_time", bean.create_time);
        list.put("delete", false);
        list.put("dev_local", bean.dev_local);
        list.put("local_id", bean.local_id);
        list.put("user", bean.user);
        try
        {
            list.save();
            bean.unique_id = list.getObjectId();
            MyDbUtils.updateStudykeyUnique(bean.unique_id, bean.local_id, context, email);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks up server rooms with this local_id. With no match, an uploaded room gets a ShareRoom
     * entry for this email. With exactly one match, a set delete flag removes this email's share
     * rows; otherwise a room not yet uploaded adopts that object's id. Two or more matches change
     * nothing.
     */
    private void checkShareRoom(RoomInfo bean)
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("RoomInfo");
        query.whereEqualTo("local_id", bean.local_id);
        try
        {
            List<ParseObject> lists = query.find();
            if (lists!=null)
            {
                if (lists.size() == 0)
                {
                    if (bean.is_uploaded == 1)
                        uploadShareInfo(email, bean.unique_id);
                } else if (lists.size() == 1){
                    ParseObject list = lists.get(0);
                    boolean isDelete = list.getBoolean("delete");
                    if (isDelete)
                    {
                        deleteShareRoom(list);
                    } else if (bean.is_uploaded==0)
                    {
                        bean.unique_id = list.getObjectId();
                        MyDbUtils.updateRoomUnique(bean.unique_id, bean.local_id, context, email);
                    }
                }
            }
        } catch (ParseException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Deletes, without waiting, every ShareRoom row tying this email to the object's id.
     */
    private void deleteShareRoom(final ParseObject object)
    {
        ParseQuery<ParseObject> query = new ParseQuery<>("ShareRoom");
        query.whereEqualTo("unique_id", object.getObjectId());
        query.whereEqualTo("user", email);
        try
        {
            List<ParseObject> lists = query.find();
            if (lists!=null && lists.size()>0)
            {
                for (int j = 0; j < lists.size(); j++)
                {
                    ParseObject list = lists.get(j);
                    list.deleteInBackground();
                }
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called at most once per start(), on the thread that ran start().
     */
    public interface CheckCallBack
    {
        public void handle();
    }

}
