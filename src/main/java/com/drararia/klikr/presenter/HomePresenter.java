/*
 * Presents the home screen's room list and keeps rooms, devices and learned keys in step between
 * the local database and Parse. initData refills the shared list from the database and asks the
 * view to redraw. Sharing packs the selected rooms, with their devices and keys, into JSON, saves
 * it as a "qrdata" object and opens the QR screen with that object's name; parseJson imports such
 * a list and posts EventBus events. Deletion renumbers rooms, removes the chosen ones locally and
 * flags or removes their Parse rows. It also starts, binds and releases MainService and relays
 * Bluetooth notifications through handlers registered with the notification centers.
 */
package com.drararia.klikr.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelsanix.bluetoothlib.bluetooth.BluetensShell;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.notify.ControlNotificationCenter;
import com.pelsanix.bluetoothlib.observer.MainService;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.xlib.XLog;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.bean.RoomShareInfo;
import com.drararia.klikr.bean.ShareList;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.UpdateEvent;
import com.drararia.klikr.event.UploadData;
import com.drararia.klikr.iview.IHomeView;
import com.drararia.klikr.iview.IListView;
import com.drararia.klikr.model.HomeModel;
import com.drararia.klikr.utils.MyAsyncTool;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.NetworkUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.parsetask.CheckInfo;
import com.drararia.klikr.utils.parsetask.GetInfoTask;
import com.drararia.klikr.view.HomeActivity;
import com.drararia.klikr.view.QRCreateActivity;
import com.drararia.klikr.view.dialog.LoadingBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;
import com.pelsanix.bluetoothlib.notify.ControlNotify;

/**
 * The list given to the constructor is kept and refilled in place by initData, never replaced, so
 * any holder of that list sees new contents after refreshList.
 */
public class HomePresenter extends EListViewPresenter<RoomInfo> {
    private final String TAG = "HomePresenter";
    private HomeModel model;
    /**
     * Same list object handed to the base class; cleared and refilled, and its isShare flags drive
     * initQR.
     */
    private List<RoomInfo> list;
    private HomeActivity context;
    private IHomeView iHomeView;
    /**
     * Request code used both when IncomingHandler asks the user to enable Bluetooth and when
     * activityResult matches the result.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private String mDefBluensMac = null;
    private final String mNewBluetensName = "KlickR";

    private BluetensShell bluetensShell;

    private LoadingBar loadingBar;

    private GetInfoTask getInfoTask;
    private CheckInfo checkInfo;
    /**
     * Created only by initBackgroundHandler; closeConnection checks it for null because it may
     * never have been started.
     */
    private HandlerThread backgroundThread;
    private Handler background;

    /**
     * Read once at construction and used by most database and Parse calls; initData and parseJson
     * read the address from preferences again instead.
     */
    private String email;
    /**
     * Registered with ControlNotificationCenter in serviceConntection; the Handler binds to the
     * looper of the thread that constructs this presenter.
     */
    private Handler mControlNotifyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XLog.v(TAG, "mControlNotifyHandler sendMessageToService:" + msg.what);
            // Forwarding happens before the switch, so every control message reaches the service
            // whatever its type.
            context.sendMessageToService(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

            switch (msg.what) {
                case ControlNotify.CTL_NOTIFY_CONNECT: {
                    if (msg.arg1 == 0) {
                    } else if (1 == msg.arg1) {
                    }
                }
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private byte STOP_TYPE_NONE = 0x00;
    private byte STOP_TYPE_USER_STOP = 0x01;    //用户STOP
    private byte STOP_TYPE_TIME_OVER = 0x02;    //时间到STOP
    private byte STOP_TYPE_DEVICES_STOP = 0x03;    //硬件取消STOP
    private byte STOP_TYPE_CONNECT_FINAL = 0x04;    //硬件断开STOP
    private byte STOP_TYPE_READ_DATA_FINAL = 0x05;    //读数据结束STOP
    private byte STOP_TYPE_UPDATE = 0x06;    //升级STOP
    private byte mBluetensStopType = STOP_TYPE_NONE;

    /**
     * The view is passed both to the base class as a list view and kept here as IHomeView for edit
     * and share modes.
     */
    public HomePresenter(IHomeView iListView, List<RoomInfo> list, HomeActivity
            context) {
        super(iListView, list);
        this.list = list;
        this.iHomeView = iListView;
        this.context = context;
        bluetensShell = new BluetensShell();
        loadingBar = new LoadingBar(context);
        email = PreferenceUtils.getEmailAddr(context);
    }

    /**
     * Both task callbacks post initData to mConnectionHandler instead of calling it directly, so
     * the list reload and refreshList run on that handler's looper rather than on the task's
     * thread.
     */
    private void initTask() {
        getInfoTask = new GetInfoTask(context, email);
        getInfoTask.setCallBack(new GetInfoTask.CallBack() {
            @Override
            public void refresh(final int data) {
                mConnectionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnectionHandler.removeCallbacks(this);
                        initData();
                    }
                });

                KLog.d("type = " + data);
                // Only a refresh type of 11 goes on to start the CheckInfo task; any other type
                // just reloads the list.
                if (data == 11) {
                    checkInfo.start();
                }
            }
        });

        checkInfo = new CheckInfo(email, context);
        checkInfo.setCheckCallBack(new CheckInfo.CheckCallBack() {
            @Override
            public void handle() {
                mConnectionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnectionHandler.removeCallbacks(this);
                        initData();
                    }
                });
            }
        });
    }

    /**
     * Runs a dedicated "parseTask" looper; closeConnection quits it.
     */
    private void initBackgroundHandler() {
        backgroundThread = new HandlerThread("parseTask");
        backgroundThread.start();
        background = new Handler(backgroundThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });
    }

    @Override
    public void initModel(IListView iListView, List<RoomInfo> list) {
        model = new HomeModel(iListView, list);
    }

    /**
     * Reloads only when a list was supplied to the constructor.
     */
    @Override
    public void getLoadData() {
        if (list != null) {
            initData();
        }
    }

    /**
     * 网络数据
     */
    public synchronized void getNetworkData() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }
    }

    @Override
    public int getTotal() {
        return 0;
    }

    @Override
    public void loadMore() {
    }

    /**
     * Clears before reading, so when the database returns null for this email the list ends up
     * empty and the view still refreshes; it touches the view, which is why confirmDeletion
     * observes its result on the main thread before calling it.
     */
    private void initData() {
        list.clear();

        String email = PreferenceUtils.getEmailAddr(context);
        List<RoomInfo> temp = MyDbUtils.getRoomInfoList(context, email);
        if (temp != null) {
            list.addAll(temp);
        }

        iListView.refreshList();
    }


    /**
     * The list is backed up before edit mode starts so cancelDeletion can restore it with
     * recoverList.
     */
    public void showItemEditor() {
        iHomeView.backUpList(list);
        iHomeView.enableItemEditor();
    }

    public void hideItemEditor() {
        iHomeView.disableItemEditor();
    }

    /**
     * Every isShare flag is reset so the share selection starts empty each time share mode opens.
     */
    public void showShare() {
        iHomeView.enableItemShare();

        for (int i = 0; i < list.size(); i++) {
            list.get(i).isShare = false;
        }
    }

    /**
     * The first pass only decides whether any room is selected; with none, no loading bar, JSON or
     * upload happens. Otherwise the second pass builds one RoomShareInfo per selected room and
     * clears its flag, e.g. rooms A, B, C with B and C selected give a two-entry list unless
     * createInfo returns null for one whose room is no longer in the database.
     */
    public void initQR() {
        boolean flag = false;
        int i;
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).isShare) {
                flag = true;
                break;
            }
        }

        if (flag) {
            loadingBar.show();

            ShareList shareList = new ShareList();
            for (i = 0; i < list.size(); i++) {
                if (list.get(i).isShare) {
                    // Created lazily on the first selected room, which the first pass guarantees
                    // exists.
                    if (shareList.list == null) {
                        shareList.list = new ArrayList<RoomShareInfo>();
                    }

                    //create room share info
                    String room_local = list.get(i).local_id;
                    RoomShareInfo info = createInfo(room_local);
                    if (info != null) {
                        shareList.list.add(info);
                    }
                    list.get(i).isShare = false;
                }
            }

            //generate json
            String json = generateJson(shareList);

            uploadInfo(json);

        }
    }

    /**
     * Gathers the room, its devices and every learned key of those devices from the database for
     * the current email; e.g. a room with two devices holding three and zero keys gives a
     * learnList of three. Returns null when the room itself is missing, otherwise deviceList and
     * learnList are never null, so parseJson can loop over both without checks.
     */
    private RoomShareInfo createInfo(String room_local) {
        RoomShareInfo shareInfo = new RoomShareInfo();

        //获取RoomInfo
        shareInfo.roomInfo = MyDbUtils.getRoomInfo(context,
                room_local, email);

        //获取DeviceList
        shareInfo.deviceList = MyDbUtils.getDeviceList(context,
                room_local, email);

        //获取StudyList
        if (shareInfo.deviceList != null) {
            // learnList is only built when a device list exists; the null case is filled with an
            // empty list further down.
            shareInfo.learnList = new ArrayList<>();
            for (int i = 0; i < shareInfo.deviceList.size(); i++) {
                String dev_local = shareInfo.deviceList.get(i).local_id;

                List<LearningBean> studyList = MyDbUtils.getStudyList(context,
                        dev_local, email);
                if (studyList != null) {
                    shareInfo.learnList.addAll(studyList);
                }
            }
        }

        if (shareInfo.roomInfo != null) {
            if (shareInfo.deviceList != null) {
                for (int i = 0; i < shareInfo.deviceList.size(); i++) {
                }
            } else {
                shareInfo.deviceList = new ArrayList<>();
            }

            if (shareInfo.learnList != null) {
                for (int i = 0; i < shareInfo.learnList.size(); i++) {
                }
            } else {
                shareInfo.learnList = new ArrayList<>();
            }

        } else {
            // A missing room drops the whole entry; initQR skips null results.
            shareInfo = null;
        }

        return shareInfo;
    }

    /**
     * Serialises with fastjson; any exception yields null, which uploadInfo treats as nothing to
     * upload.
     */
    private String generateJson(ShareList shareList) {
        String json = null;

        try {
            json = JSON.toJSONString(shareList);
        } catch (Exception e) {
        }

        return json;
    }

    public void hideShare() {
        iHomeView.disableItemShare();
    }

    /**
     * The object name "share" plus the current milliseconds is stored as dataname and also passed
     * to the QR screen, so the QR carries the name while the JSON stays on Parse. The loading bar
     * shown by initQR is closed in the save callback on both success and failure.
     */
    private void uploadInfo(String json) {
        if (json != null) {
            final String name = "share" + System.currentTimeMillis();
            KLog.d("json = " + json);
            ParseObject gameScore = new ParseObject("qrdata");
            gameScore.put("dataname", name);
            gameScore.put("datainfo", json);
            gameScore.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    loadingBar.close();

                    if (e == null) {
                        //create share
                        createShare(name);
                    } else {
                        // Error code 101 gets a toast; every other code is only logged.
                        KLog.d("code = " + e.getCode() + ", msg = " + e.getMessage());
                        switch (e.getCode()) {
                            case 101: {
                                showHint(R.string.email_signin_popup_error_match);
                            }
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * The shared object's name travels to QRCreateActivity under the "data" extra.
     */
    private void createShare(String info) {
        Intent intent = new Intent(context, QRCreateActivity.class);
        intent.putExtra("data", info);
        context.startActivity(intent);
    }


    /**
     * Every message is first rebroadcast to ConnectionNotificationCenter, then acted on here. A
     * Bluetooth check result with arg1 0 asks the user to enable Bluetooth, and the answer comes
     * back through activityResult.
     */
    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ConnectionNotificationCenter connNotifyCenter = ConnectionNotificationCenter.defaultCenter();
            connNotifyCenter.notify(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
            XLog.v(TAG, "IncomingHandler :" + msg.what);
            switch (msg.what) {
                case ConnectionNotify.CONN_NOTIFY_BT_CHECK_RET: {
                    if (msg.arg1 == 0) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        context.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                }
                break;
                case ConnectionNotify.CONN_NOTIFY_CONNECTION: {
                    XLog.e(TAG, "CONN_NOTIFY_CONNECTION arg1:" + msg.arg1 + " " + (String) msg.obj);
                    if (1 == msg.arg1) {

                    } else if (msg.arg1 == 0) {

                    }
                }
                break;
                case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED:
                    msg.getData();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The import runs in MyAsyncTool's background step; update closes the loading bar and reloads
     * through getLoadData. For each shared room, a local count of 0 means the room is new: room,
     * devices and keys are inserted under the current email and an UploadData event is posted. A
     * non-zero count means the room exists: only its learned keys are updated and an UpdateEvent
     * is posted. A parse or database exception closes the loading bar through UIchange.
     */
    public void parseJson(final String json) {
        loadingBar.show();

        MyAsyncTool asyncTool = new MyAsyncTool();
        asyncTool.execute(new MyAsyncTool.AysncListenr() {
            @Override
            public void background() {

                try {
                    ShareList shareList = JSON.parseObject(json, ShareList.class);
                    if (shareList != null && shareList.list != null) {
                        int len = shareList.list.size();

                        //parse All data
                        String email = PreferenceUtils.getEmailAddr(context);
                        for (int i = 0; i < len; i++) {
                            RoomShareInfo shareInfo = shareList.list.get(i);

                            //insert data
                            RoomInfo roomInfo = shareInfo.roomInfo;
                            // Decides the branch for this room; e.g. importing a room whose
                            // local_id is already stored for this email gives a non-zero count and
                            // takes the update path.
                            int localCount = MyDbUtils.getRoomInfoLocal(context, roomInfo.local_id, email);

                            // The shared data's Parse id is cleared so the imported row carries
                            // none, and ownership moves to the current user.
                            roomInfo.unique_id = null;
                            roomInfo.user = email;
                            if (localCount == 0) {
                                MyDbUtils.insertRoomInfo(roomInfo, context);
                            }

                            if (localCount == 0) {
                                for (int j = 0; j < shareInfo.deviceList.size(); j++) {
                                    DeviceListBean bean = shareInfo.deviceList.get(j);
                                    bean.user = email;
                                    bean.unique_id = null;

                                    MyDbUtils.insertDeviceList(bean, context);
                                }
                            }

                            if (localCount == 0) {
                                for (int k = 0; k < shareInfo.learnList.size(); k++) {
                                    LearningBean bean = shareInfo.learnList.get(k);
                                    bean.unique_id = null;
                                    for (int j = 0; j < shareInfo.deviceList.size(); j++) {
                                        DeviceListBean dev = shareInfo.deviceList.get(j);
                                        if (bean.dev_local.equals(dev.local_id)) {
                                            break;
                                        }
                                    }
                                    //dev_local需要验证
                                    bean.user = email;

                                    MyDbUtils.insertStudyKey(bean, context);
                                }
                            } else {
                                List<DeviceListBean> deviceList = MyDbUtils.getDeviceList(context,
                                        roomInfo.local_id, email);
                                // With no local devices for an existing room, the room is skipped
                                // entirely, including its UpdateEvent.
                                if (deviceList == null) {
                                    continue;
                                }

                                //更新list
                                for (int k = 0; k < shareInfo.learnList.size(); k++) {
                                    LearningBean bean = shareInfo.learnList.get(k);
                                    // The key's Parse id is looked up from the local row with the
                                    // same local_id, so updateStudyInfo writes to the local key
                                    // rather than using the sharer's id.
                                    bean.unique_id = MyDbUtils.getKeyUnique(context,
                                            bean.local_id, email);
                                    for (int j = 0; j < deviceList.size(); j++) {
                                        DeviceListBean dev = deviceList.get(j);
                                        if (bean.dev_local.equals(dev.local_id)) {
                                            break;
                                        }
                                    }

                                    //dev_local需要验证
                                    MyDbUtils.updateStudyInfo(context, bean, email);
                                }
                            }

                            //upload Data
                            UploadData uploadData = new UploadData();
                            // New rooms hand over room, devices and keys for upload; existing
                            // rooms only report their changed keys.
                            if (localCount == 0) {
                                uploadData.info = shareInfo.roomInfo;
                                uploadData.deviceList = shareInfo.deviceList;
                                uploadData.learnList = shareInfo.learnList;
                                EventBus.getDefault().post(uploadData);
                            } else {

                                UpdateEvent event = new UpdateEvent();
                                event.learnList = shareInfo.learnList;
                                EventBus.getDefault().post(event);
                                KLog.d("UpdateEvent");
                            }
                        }

                    }
                } catch (Exception e) {
                    asyncTool.UIchange(new Runnable() {
                        @Override
                        public void run() {
                            loadingBar.close();
                        }
                    });

                }
            }

            @Override
            public void update() {
                loadingBar.close();

                // Reloads from the database so the imported rooms appear.
                getLoadData();
            }
        });
    }

    /**
     * Used for rooms received by sharing: finds ShareRoom rows for this id and user, marks the
     * local delete as done and deletes every matching row. On a query error or zero matches
     * nothing changes locally.
     */
    private void deleteShareInfo(String uniqueId, final String email, final String local_id) {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ShareRoom");
        query.whereEqualTo("unique_id", uniqueId);
        query.whereEqualTo("user", email);
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null && objects.size() > 0) {

                    MyDbUtils.deleteSuccessState(context, local_id);
                    for (int i = 0; i < objects.size(); i++) {
                        objects.get(i).deleteInBackground();
                    }
                }
            }
        });
    }

    /**
     * Inserts a ShareRoom row only when the query succeeds and finds none for this id and user, so
     * repeated calls do not create duplicates.
     */
    private void uploadShareInfo(final String email, final String uniqueId) {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ShareRoom");
        query.whereEqualTo("unique_id", uniqueId);
        query.whereEqualTo("user", email);
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null && objects.size() == 0) {
                    ParseObject parseObject = new ParseObject("ShareRoom");
                    parseObject.put("user", email);
                    parseObject.put("unique_id", uniqueId);
                    parseObject.saveEventually();
                }
            }
        });
    }

    private void showHint(int id) {
        Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
    }

    /**
     * Renumbering and deletion run on an IO thread because both do database work; the reload then
     * runs on the main thread. hideItemEditor is called right away and does not wait for the
     * background work.
     */
    public void confirmDeletion() {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                checkRoomIndexChange();
                deleteRoomInfo();

                subscriber.onNext(0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        initData();
                    }
                });

        hideItemEditor();
    }

    /**
     * Discards the pending deletions and restores the list backed up by showItemEditor.
     */
    public void cancelDeletion() {
        iHomeView.getDeleteList().clear();
        iHomeView.recoverList(list);

        hideItemEditor();
        iHomeView.refreshList();
    }

    /**
     * For each room to delete, its devices are collected and disconnected by MAC, the room id is
     * queued in the delete list, and its Parse data is handled by is_share: 0 flags the RoomInfo
     * object deleted, 1 removes the ShareRoom rows. Devices must be read before
     * deleteDeviceListByRoom runs, because the later device loop and the key thread rely on them.
     */
    private void deleteRoomInfo() {
        List<RoomInfo> deleteList = iHomeView.getDeleteList();

        final List<DeviceListBean> deviceList = new ArrayList<>();
        int i;
        for (i = 0; i < deleteList.size(); i++) {
            List<DeviceListBean> temp = MyDbUtils.getDeviceList(context,
                    deleteList.get(i).local_id, email);
            if (temp != null) {
                deviceList.addAll(temp);

                // The loop walks the accumulated list, so devices of earlier rooms are
                // disconnected again; rooms with two and three devices give two calls, then five.
                for (int j = 0; j < deviceList.size(); j++) {
                    BleControl.disconnecttMac(deviceList.get(j).dev_mac);
                }
            }

            //获取当前roomInfo
            RoomInfo info = deleteList.get(i);
            MyDbUtils.insertDeleteList(context, info.local_id);
            if (info.is_share == 0) {
                deleteParseData("RoomInfo", info.unique_id, info.local_id);
            } else if (info.is_share == 1) {
                deleteShareInfo(info.unique_id, info.user, info.local_id);
            }
        }

        //删除数据
        for (i = 0; i < deleteList.size(); i++) {
            MyDbUtils.deleteRoomInfo(context, deleteList.get(i).local_id, email);
            MyDbUtils.deleteDeviceListByRoom(context, deleteList.get(i).local_id, email);
        }

        for (i = 0; i < deviceList.size(); i++) {
            DeviceListBean temp = deviceList.get(i);
            MyDbUtils.insertDeleteList(context, temp.local_id);

            // ir_type 2 devices also have a stored aircon state, removed here.
            if (temp.ir_type == 2) {
                MyDbUtils.deleteAirconState(context, temp.local_id, email);
            }

            // Only devices with is_share 0 have their own Parse DeviceInfo and StudyInfo rows
            // flagged deleted.
            if (temp.is_share == 0) {
                deleteParseData("DeviceInfo", temp.unique_id, temp.local_id);
                deleteStudyData(temp.local_id);
            }
        }

        // Clears the view's list itself, so the next edit session starts with no pending
        // deletions.
        iHomeView.getDeleteList().clear();

        // Learned keys are listed and queued in the delete list before the batch delete per
        // device; reversing these steps would find no keys to queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取学习列表
                List<LearningBean> learnList = new ArrayList<>();
                int i;
                for (i = 0; i < deviceList.size(); i++) {
                    String dev_local = deviceList.get(i).local_id;
                    List<LearningBean> temp = MyDbUtils.getStudyList(context, dev_local, email);
                    if (temp != null) {
                        learnList.addAll(temp);
                    }
                }

                //将学习数据加入parse数据库删除
                for (i = 0; i < learnList.size(); i++) {
                    MyDbUtils.insertDeleteList(context, learnList.get(i).local_id);
                }

                //再进行批量删除
                for (i = 0; i < deviceList.size(); i++) {
                    String dev_local = deviceList.get(i).local_id;
                    MyDbUtils.deleteStudyCmdByDevice(context, dev_local, email);
                }
            }
        }).start();
    }

    /**
     * Gives each room its 1-based position in list order and writes it to the database only where
     * it differs, also refreshing create_time; e.g. X stored as 2 and Y as 1 in order [X, Y] both
     * change. The event gets a copy of the list so a later initData clear does not empty it.
     */
    private void checkRoomIndexChange() {
        for (int i = 0; i < list.size(); i++) {
            RoomInfo temp = list.get(i);
            temp.room_index = i + 1;

            int roomIndex = MyDbUtils.getRoomIndex(context, temp.local_id, email);

            if (temp.room_index != roomIndex) {
                temp.create_time = MyStrUtils.getTime();
                MyDbUtils.updateRoomIndex(context, temp.room_index, temp.local_id, email);
            }
        }

        UpdateEvent event = new UpdateEvent();
        event.roomList = new ArrayList<>();
        event.roomList.addAll(list);
        EventBus.getDefault().post(event);
    }

    /**
     * Marks a Parse object deleted instead of removing it, and records local success once the
     * fetch succeeds; a null objectId (never uploaded) skips both the remote call and the local
     * mark.
     */
    private void deleteParseData(String dataClass, String objectId, final String localId) {
        if (objectId != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(dataClass);
            query.getInBackground(objectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null && object != null) {
                        MyDbUtils.deleteSuccessState(context, localId);
                        object.put("delete", true);
                        object.saveEventually();
                    }
                }
            });
        }
    }

    /**
     * A null local_id makes no query, and a query error leaves every row unflagged.
     */
    private void deleteStudyData(String local_id) {
        if (local_id != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("StudyInfo");
            // All StudyInfo rows of the device are matched by dev_local and flagged deleted in
            // one batch save.
            query.whereEqualTo("dev_local", local_id);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null && list != null) {

                        for (int i = 0; i < list.size(); i++) {
                            ParseObject temp = list.get(i);
                            temp.put("delete", true);
                        }

                        ParseObject.saveAllInBackground(list);
                    }
                }
            });
        }
    }

    /**
     * Turns Bluetooth on directly, without the user prompt used by IncomingHandler; devices
     * without an adapter are left alone.
     */
    public void openBlueTooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }
    }

    public void closeBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
        }
    }


    private void startService() {
        Intent service = new Intent(context, MainService.class);
        context.startService(service);
    }

    /**
     * The service is started before it is bound so it keeps running after unbinding until
     * freeService stops it. mConnectionHandler is registered under the activity, the same key
     * freeService later removes.
     */
    public void initService() {
        startService();
        Log.d(TAG, "initService");
        context.doBindService(new Intent(context, MainService.class));
        Log.d(TAG, "doBindService");
        ConnectionNotificationCenter.defaultCenter().addObserver(context, mConnectionHandler);
        Log.d(TAG, "defaultCenter");
    }

    /**
     * Each call returns a new handler bound to the calling thread's looper.
     */
    public IncomingHandler getIncomHanlder() {
        return new IncomingHandler();
    }

    /**
     * The control center is reset before this presenter's handler is added; serviceDisconnected
     * only resets it.
     */
    public void serviceConntection() {
        ControlNotificationCenter ctlNotifyCenter = ControlNotificationCenter.defaultCenter();
        ctlNotifyCenter.reset();
        ctlNotifyCenter.addObserver(this, mControlNotifyHandler);
    }

    public void serviceDisconnected() {
        ControlNotificationCenter ctlNotifyCenter = ControlNotificationCenter.defaultCenter();
        ctlNotifyCenter.reset();
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Only a cancelled enable request gives the toast; any other request code or result, such
        // as RESULT_OK, starts discovery.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            //User chose not to enable Bluetooth.
            Toast.makeText(context, R.string.bluetooth_not_enable, Toast.LENGTH_LONG).show();
        } else {
            context.sendMessageToService(ControlNotify.CTL_NOTIFY_DISCOVERY, 0, 0, null, null);
        }
    }

    /**
     * Undoes initService in reverse: observer removed, service unbound, then stopped.
     */
    public void freeService() {
        ConnectionNotificationCenter.defaultCenter().removeObserver(context);
        context.doUnbindService();
        stopService();
        Log.d(TAG, "freeService");
    }

    private void stopService() {
        Intent service = new Intent(context, MainService.class);
        context.stopService(service);
    }

    /**
     * Logs received payloads by decoding the bundle's "data" bytes with the platform default
     * charset.
     */
    private Handler mConnectionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XLog.v(TAG, "mConnectionHandler :" + msg.what);
            switch (msg.what) {
                case ConnectionNotify.CONN_NOTIFY_CONNECTION: {
                    if (msg.arg1 == 0) {

                    }
                }
                break;
                case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED:
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        byte[] data = bd.getByteArray("data");
                        Log.d(TAG, new String(data));
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Sends a broadcast whose action is the MainService class name, then quits the background
     * looper when it was started.
     */
    public void closeConnection() {
        Intent intent = new Intent();
        intent.setAction("com.pelsanix.bluetoothlib.observer.MainService");
        context.sendBroadcast(intent);

        if (backgroundThread != null) {
            backgroundThread.getLooper().quit();
        }
    }


    /**
     * saveEventually queues the save; once it succeeds the new object id is written to info and to
     * the database, which later updateRoomIndex and deleteParseData look up by.
     */
    public void uploadRoominfo(final RoomInfo info) {
        ParseObject roomInfo = new ParseObject("RoomInfo");
        roomInfo.put("room_name", info.room_name);
        roomInfo.put("room_icon", info.room_icon);
        roomInfo.put("room_type", info.room_type);
        roomInfo.put("create_time", info.create_time);
        roomInfo.put("local_id", info.local_id);
        roomInfo.put("room_index", info.room_index);
        roomInfo.put("delete", false);
        roomInfo.put("user", PreferenceUtils.getEmailAddr(context));
        roomInfo.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    info.unique_id = roomInfo.getObjectId();

                    KLog.d("roomInfo.getObjectId() = " + roomInfo.getObjectId());
                    MyDbUtils.updateRoomUnique(info.unique_id, info.local_id, context, email);
                }
            }
        });
    }

    /**
     * Same device upload as the single-argument version, plus one StudyInfo upload per learned
     * key; the key uploads start immediately and do not wait for the device save.
     */
    public void uploadDeviceInfo(final DeviceListBean info, List<LearningBean> list) {
        KLog.d("info.local_id = " + info.local_id);
        final ParseObject deviceInfo = new ParseObject("DeviceInfo");
        deviceInfo.put("dev_name", info.dev_name);
        deviceInfo.put("type_id", info.type_id);
        deviceInfo.put("dev_icon", info.dev_icon);
        deviceInfo.put("ir_type", info.ir_type);
        deviceInfo.put("model_id", info.model_id);
        deviceInfo.put("dev_mac", info.dev_mac);
        deviceInfo.put("brand", info.brand);
        deviceInfo.put("pin_code", info.pin_code);
        deviceInfo.put("create_time", info.create_time);
        deviceInfo.put("local_id", info.local_id);
        deviceInfo.put("room_local", info.room_local);
        deviceInfo.put("delete", false);
        deviceInfo.put("user", PreferenceUtils.getEmailAddr(context));
        deviceInfo.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    String objectId = deviceInfo.getObjectId();
                    info.unique_id = objectId;
                    KLog.d("deviceInfo.getObjectId() = " + deviceInfo.getObjectId());
                    MyDbUtils.updateDeviceUnique(info.unique_id, info.local_id, context, email);
                }
            }
        });

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LearningBean temp = list.get(i);
                uploadStudyCmdInfo(temp);
            }
        }
    }

    /**
     * The device's new object id is stored locally on success, which updateDevice and
     * deleteParseData need later.
     */
    public void uploadDeviceInfo(final DeviceListBean info) {
        KLog.d("info.local_id = " + info.local_id);
        final ParseObject deviceInfo = new ParseObject("DeviceInfo");
        deviceInfo.put("dev_name", info.dev_name);
        deviceInfo.put("type_id", info.type_id);
        deviceInfo.put("dev_icon", info.dev_icon);
        deviceInfo.put("ir_type", info.ir_type);
        deviceInfo.put("model_id", info.model_id);
        deviceInfo.put("dev_mac", info.dev_mac);
        deviceInfo.put("brand", info.brand);
        deviceInfo.put("pin_code", info.pin_code);
        deviceInfo.put("create_time", info.create_time);
        deviceInfo.put("local_id", info.local_id);
        deviceInfo.put("room_local", info.room_local);
        deviceInfo.put("delete", false);
        deviceInfo.put("user", PreferenceUtils.getEmailAddr(context));
        deviceInfo.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    String objectId = deviceInfo.getObjectId();
                    info.unique_id = objectId;

                    KLog.d("deviceInfo.getObjectId() = " + deviceInfo.getObjectId());
                    MyDbUtils.updateDeviceUnique(info.unique_id, info.local_id, context, email);
                }
            }
        });
    }

    /**
     * On success the key's object id is written back to the bean and the database, which
     * updateStudyKey needs.
     */
    public void uploadStudyCmdInfo(final LearningBean info) {
        ParseObject learnInfo = new ParseObject("StudyInfo");
        learnInfo.put("key_code", info.key_code);
        learnInfo.put("study_cmd", info.study_cmd);
        learnInfo.put("key_name", info.key_name);
        learnInfo.put("create_time", info.create_time);
        learnInfo.put("delete", false);
        learnInfo.put("dev_local", info.dev_local);
        learnInfo.put("study_icon", info.study_icon);
        learnInfo.put("local_id", info.local_id);
        learnInfo.put("user", PreferenceUtils.getEmailAddr(context));
        learnInfo.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    info.unique_id = learnInfo.getObjectId();
                    MyDbUtils.updateStudykeyUnique(info.unique_id, info.local_id, context, email);
                }
            }
        });
    }

    /**
     * Needs unique_id from an earlier successful upload; only study_cmd and create_time are
     * changed, and a fetch error leaves the object untouched.
     */
    public void updateStudyKey(final LearningBean bean) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("StudyInfo");

        query.getInBackground(bean.unique_id, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject gameScore, ParseException e) {
                if (e == null) {
                    gameScore.put("study_cmd", bean.study_cmd);
                    gameScore.put("create_time", bean.create_time);
                    gameScore.saveEventually();
                }
            }
        });
    }

    /**
     * Changes only model_id, brand and create_time of the DeviceInfo object named by unique_id.
     */
    public void updateDevice(final DeviceListBean bean) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DeviceInfo");

        query.getInBackground(bean.unique_id, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject gameScore, ParseException e) {
                if (e == null) {
                    gameScore.put("model_id", bean.model_id);
                    gameScore.put("brand", bean.brand);
                    gameScore.put("create_time", bean.create_time);
                    gameScore.saveEventually();
                }
            }
        });
    }

    /**
     * Pushes the index set by checkRoomIndexChange to the RoomInfo object named by unique_id.
     */
    public void updateRoomIndex(final RoomInfo bean) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("RoomInfo");

        query.getInBackground(bean.unique_id, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject gameScore, ParseException e) {
                if (e == null) {
                    gameScore.put("room_index", bean.room_index);
                    gameScore.saveEventually();
                }
            }
        });
    }

}
