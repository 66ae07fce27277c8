/*
 * Walks the user through learning infrared codes for a device's keys, one key at a time.
 * LearningPresenter fills the shared list and drives the connection and learning. The activity
 * shows the keys in a horizontal RecyclerView, updates the hint text and dialogs, and stores each
 * received code on the selected key. Selecting a key starts learning it. After a key is learned,
 * the screen advances to the next key after one second. Save runs addDevice (type 0) or update
 * (type 1) on an IO thread and then closes the screen. The type value also decides how onDestroy
 * releases the connection.
 */
package com.drararia.klikr.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;
import com.drararia.klikr.adapter.LearningAdapter;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.event.CheckRoomOpen;
import com.drararia.klikr.event.RefreshPaneEvent;
import com.drararia.klikr.event.RoomOpenEvent;
import com.drararia.klikr.iview.ILearningView;
import com.drararia.klikr.presenter.LearningPresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.dialog.DialogBuilder;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.drararia.klikr.utils.constant.Constant;

/**
 * 学习红外按键
 */
public class LearningActivity extends BaseActivity implements ILearningView, LearningAdapter.MyItemClickListener {

    //返回按键
    private ImageView left_menu;
    //保存按键
    private TextView right_menu;
    //标题
    private TextView tv_title;
    //提示内容
    private TextView tv_hint;
    //查看ir长串编码
    private TextView tv_log;
    //数据适配器
    private LearningAdapter adapter;
    /**
     * Assigned only in initPresenter and used right after super.onCreate, so the base class must
     * call initPresenter during its own onCreate.
     */
    private LearningPresenter presenter;
    //学习按键集合
    private List<LearningBean> list = new ArrayList<>();
    //根view
    private PercentLinearLayout ll_container;
    //列表显示红外按键
    @InjectView(R.id.rv_devices)
    RecyclerView rv_devices;
    /**
     * Set to horizontal orientation in initView, so the keys scroll sideways.
     */
    private LinearLayoutManager mLayoutManager;
    //获取hint名字
    private Resources resources;
    //包名
    private String packageName;
    /**
     * Runs on the main thread. It schedules the one-second advance to the next key and the delayed
     * connection close in onDestroy.
     */
    private Handler handler = new Handler();
    //mac地址
    private String macAddr;
    //房间local
    public String room_local;
    //当前位置
    private int currpos = 0;
    //设备local
    public String dev_local;
    //页面类型 0:添加 1:更新
    public int type = 0;
    /**
     * Read from the "ir_type" extra and passed into the presenter's constructor.
     */
    public int ir_type = 0;
    //设备信息
    private DeviceListBean bean;
    /**
     * Set on the first Save tap so that repeated taps cannot start a second add or update.
     */
    private boolean isClicked;
    //记录上一个点击位置
    private int lastClickPosition = -1;
    //学习超时对话框
    private AlertDialog timeOutDialog;
    /**
     * Becomes true once addDevice has been called, so onDestroy does not close a connection that
     * the saved device still uses.
     */
    private boolean insert;
    //搜索到多个设备对话框
    private AlertDialog moreDeviceDialog;
    //提示学习对话框
    private AlertDialog learnHintDialog;
    /**
     * Shadowed in initPresenter by a local variable, so this field itself is never assigned.
     */
    private String pinCode;
    private AlertDialog learnAgainDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Loads the key list and registers for connection notifications before the auto-start
        // check below, which needs a non-empty list.
        presenter.getLoadData();
        presenter.addConnectionNotificationCenterHandler();
        EventBus.getDefault().post(new CheckRoomOpen());
        KLog.d("type = " + type);
        if (type == 1) {
            right_menu.setVisibility(View.VISIBLE);
        }
        // Starts learning the first key at once, but only when a MAC address was supplied, that
        // device is already connected and the list holds at least one key.
        if (!TextUtils.isEmpty(macAddr) && BleControl.isConnectMac(macAddr) && list.size() > 0) {
            performanClick(0);
        }
    }


    @Override
    public void initActionBar() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_learning);
        left_menu = (ImageView) find(R.id.left_menu);
        right_menu = (TextView) find(R.id.right_menu);
        tv_title = (TextView) find(R.id.tv_title);
        ll_container = (PercentLinearLayout) find(R.id.ll_container);
        tv_log = (TextView) find(R.id.tv_log);
        // Binds rv_devices through the generated injector. It must run before the RecyclerView
        // setup below uses that field.
        ButterKnife.inject(this);
        right_menu.setVisibility(View.GONE);
        tv_title.setText(R.string.learning_title);
        tv_hint = (TextView) find(R.id.tv_hint);
        left_menu.setImageResource(R.drawable.back_icon);
        left_menu.setBackgroundResource(R.drawable.back_btn);
        rv_devices.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_devices.setLayoutManager(mLayoutManager);
        rv_devices.setItemAnimator(new DefaultItemAnimator());
        BackgroundTools.transDark(ll_container);
        resources = getResources();
        packageName = getPackageName();
    }

    @Override
    public void initListener() {
        left_menu.setOnClickListener(this);
        right_menu.setOnClickListener(this);
        // The adapter wraps the same list object the presenter fills, so refreshList only needs to
        // notify the adapter.
        adapter = new LearningAdapter(this, list, rv_devices);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initAdapter() {
        rv_devices.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu:
                if (type == 0) {
                    presenter.closeConnection();
                }
                finish();
                break;
            // Save hides the loading work on an IO thread. There it switches the connection, adds
            // or updates the device, and waits two seconds. The final step then runs on the main
            // thread to close the loading view, open the room and finish.
            case R.id.right_menu:
                if (!isClicked) {
                    presenter.setIsFinished(true);
                    isClicked = true;
                    presenter.showLoading();
                    Observable.create(new Observable.OnSubscribe<Integer>() {
                        @Override
                        public void call(Subscriber<? super Integer> subscriber) {
                            presenter.changeConnection();
                            if (type == 0) {
                                presenter.addDevice(room_local);
                                insert = true;
                            } else if (type == 1) {
                                presenter.update();
                            }
                            SystemClock.sleep(2000);
                            subscriber.onNext(0);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            presenter.closeLoading();
                            presenter.openRoom();
                            finish();
                        }
                    });
                }
                break;
            // Both the timeout dialog and the multiple-device dialog are built with this activity
            // as their listener and share the tv_confirm button. Whichever one is showing is
            // dismissed, and the device search restarts with init cleared.
            case R.id.tv_confirm:
                if (timeOutDialog != null && timeOutDialog.isShowing()) {
                    timeOutDialog.dismiss();
                    presenter.setInit(false);
                    presenter.search();
                }
                if (moreDeviceDialog != null && moreDeviceDialog.isShowing()) {
                    moreDeviceDialog.dismiss();
                    presenter.setInit(false);
                    presenter.search();
                }
                break;
            // Retry starts learning the current key again even if the hint dialog was not showing.
            case R.id.tv_retry:
                if (learnHintDialog != null && learnHintDialog.isShowing()) {
                    learnHintDialog.dismiss();
                }
                presenter.startLearning();
                break;
            case R.id.tv_cancel:
                if (learnHintDialog != null && learnHintDialog.isShowing()) {
                    learnHintDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initPresenter() {
        //注册事件总线
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        ir_type = intent.getIntExtra("ir_type", 0);
        type = intent.getIntExtra("type", 0);
        room_local = intent.getStringExtra("room_local");
        dev_local = intent.getStringExtra("dev_local");
        // The device arrives as a JSON string extra. It is converted to DeviceListBean and passed
        // on only when the conversion gives a non-null result.
        bean = MyStrUtils.toJsonObject(intent.getStringExtra("bean"), DeviceListBean.class);
        presenter = new LearningPresenter(this, this, list, ir_type);
        macAddr = intent.getStringExtra("mac");
        if (bean != null) {
            presenter.setDeviceBean(bean);
        }
        // A supplied MAC address is handed over differently by mode: as the device to update for
        // type 1, or as the address to connect to for type 0. In both cases the presenter starts
        // in its initialised state. Without a MAC address, the init flag is left unchanged.
        if (type == 1 && !TextUtils.isEmpty(macAddr)) {
            presenter.setUpdateDeviceMac(macAddr);
            presenter.setInit(true);
        } else if (type == 0 && !TextUtils.isEmpty(macAddr)) {
            presenter.setMacAddr(macAddr);
            presenter.setInit(true);
        }
        presenter.setType(type);
        if (type == 1) {
            // The PIN code is only read from the intent when updating an existing device.
            String pinCode = intent.getStringExtra("pinCode");
            presenter.setPinCode(pinCode);
        }
        presenter.setDevLocal(dev_local);
    }


    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
        initState();
    }

    //初始化
    private void initState() {
        boolean first = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isClick) {
                first = false;
                break;
            }
        }
        if (first && list.size() > 0) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(View view, int position) {
        // When the user moves away from a key that was learned before, that key is marked with
        // learnState 2 and redrawn. For example, tapping key 3 after key 1 marks key 1 this way if
        // key 1 has hasStudyBefore.
        if (lastClickPosition != -1 && position != lastClickPosition) {
            LearningBean bean = list.get(lastClickPosition);
            if (bean.hasStudyBefore) {
                bean.learnState = 2;
                adapter.notifyItemChanged(lastClickPosition);
            }
        }
        // Clears the selection on every key and redraws only the ones that were selected, so
        // exactly one key is highlighted afterwards.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isClick) {
                list.get(i).isClick = false;
                adapter.notifyItemChanged(i);
            }
            list.get(i).isClick = false;
        }
        KLog.d("counts = " );
        // The presenter learns how many presses this key needs (its counts value), and its
        // progress counter is reset to 0 before learning starts.
        presenter.setShouldLearnTime(list.get(position).counts);
        presenter.setCurrLearnTime(0);
        list.get(position).isClick = true;
        list.get(position).learnState = 0;
        adapter.notifyItemChanged(position);
        refreshHint(list.get(position).key_name);
        currpos = position;
        lastClickPosition = position;
        list.get(currpos).learned = false;
        presenter.startLearning();
    }

    /**
     * key_name must be the name of a string resource. Otherwise getIdentifier returns 0 and
     * getString throws. The key's label replaces "{key}" in the learning_content2 template.
     */
    private void refreshHint(String img) {
        int strId = resources.getIdentifier(img, "string", packageName);
        String button = getString(strId);
        String hint = getString(R.string.learning_content2).replace("{key}", button);
        tv_hint.setText(hint);
    }

    @Override
    public void performanClick(int position) {
        // Passes the RecyclerView child found at this index along with the position, so the
        // adapter can run its own click handling.
        adapter.performanClick(position, rv_devices.getChildAt(position));
    }

    /**
     * 学习完成
     */
    public void setLearnedDevice() {

        // After a successful learn, the Save button is revealed and the item redrawn. One second
        // later, the next key is selected.
        if (currpos >= 0) {
            hasLearn();
            adapter.notifyItemChanged(currpos);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    pressNext();
                }
            }, 1000);
        }
    }

    /**
     * Called on the main thread by EventBus when a RoomOpenEvent is posted. It tells the presenter
     * that the referring screen is the open room.
     */
    public void onEventMainThread(RoomOpenEvent event) {
        presenter.setRefer(Constant.OPEN_ROOM);
    }

    /**
     * 下一个按键
     */
    private void pressNext() {
        // Stops at the last key. With 5 keys, currpos 4 is not below 4, so nothing more is
        // selected.
        int len = list.size() - 1;
        if (currpos < len) {
            currpos = currpos + 1;
            rv_devices.smoothScrollToPosition(currpos);
            performanClick(currpos);
        }
    }

    /**
     * Stores a received code on the selected key according to its press count. With counts 1, each
     * code replaces the previous one. With counts 2, codes are joined with ";", so "A" then "B"
     * gives "A;B". Keys with any other counts value are left unchanged.
     */
    public void insertKeys(String cmd) {
        if (currpos >= 0) {
            LearningBean bean = list.get(currpos);
            if (bean.counts == 1) {
                bean.study_cmd = cmd;
            } else if (bean.counts == 2) {
                if (TextUtils.isEmpty(bean.study_cmd)) {
                    bean.study_cmd = cmd;
                } else {
                    bean.study_cmd += ";" + cmd;
                }
            }
        }
    }

    public LearningBean getCurrItem() {
        return list.get(currpos);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        presenter.setClose(true);
        presenter.removeNotication();
        //移除所有CallBack
        presenter.removeCallback();
        BleControl.stopDiscovery();
        handler.removeCallbacksAndMessages(null);
        // The callbacks are cleared first so the delayed close posted here is the only one
        // pending. An add that was never saved releases its connection after 100 ms.
        if (type == 0 && !insert) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    presenter.closeConnection();
                }
            }, 100);
        }
        // After an update, the connection is switched back and a refresh event for this device's
        // dev_local is posted, so other screens can redraw its pane.
        if (type == 1) {
            presenter.changeConnection();
            EventBus.getDefault().post(new RefreshPaneEvent(1, dev_local, true));
        }
        super.onDestroy();
    }

    public void hasLearn() {
        if (right_menu.getVisibility() != View.VISIBLE) {
            right_menu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建学习超时对话框
     */
    public void createTimeOutDialog() {
        // Built once and reused. This activity is its click listener, so its tv_confirm button is
        // handled in onClick.
        if (timeOutDialog == null) {
            timeOutDialog = DialogBuilder.createTimeoutDialog(this, this,
                    R.string.newklikr_popup_timeout_content);
        }
        timeOutDialog.show();
    }

    /**
     * 创建搜索到多个设备对话框
     */
    public void createMoreDeviceDialog() {
        if (moreDeviceDialog == null) {
            moreDeviceDialog = DialogBuilder.createTimeoutDialog(this, this,
                    R.string.newklikr_popup_many_content);
        }
        moreDeviceDialog.show();
    }

    /**
     * 创建学习提示对话框
     */
    public void createLearnHintDialog() {
        // The dialog is inflated once, with retry and cancel wired to onClick. Its width is 70% of
        // the screen width that LaunchActivity saved.
        if (learnHintDialog == null) {
            View view = View.inflate(this, R.layout.learn_timeout_dialog, null);
            TextView tv_retry = (TextView) view.findViewById(R.id.tv_retry);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_retry.setOnClickListener(this);
            tv_cancel.setOnClickListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            learnHintDialog = builder.create();
            WindowManager.LayoutParams params = learnHintDialog.getWindow().getAttributes();
            params.width = (int) (PreferenceUtils.getScreenWidth(this) * 0.7);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            learnHintDialog.getWindow().setAttributes(params);
        }
        learnHintDialog.show();
        // The 70% width is applied again after show() so it holds on the shown dialog window.
        learnHintDialog.getWindow().setLayout((int) (PreferenceUtils.getScreenWidth(this) * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
    }


    public void refreshItem() {
        if (currpos >= 0) {
            adapter.notifyItemChanged(currpos);
        }
    }

    /**
     * 刷新再按一次按键的提示
     */
    public void refreshPressAgainHint() {
        // The template must contain "{key}", because its index, taken before the replacement,
        // splits the two colour spans. For example, "Press {key} again" gives index 6. It becomes
        // "Press Power again", with characters 0 to 6 in the first colour and the rest in the
        // second.
        if (currpos >= 0) {
            int strId = resources.getIdentifier(list.get(currpos).key_name, "string", packageName);
            String button = getString(strId);
            String hint = getString(R.string.learning_content3);
            int endIndex = hint.indexOf("{key}");
            hint = hint.replace("{key}", button);
            SpannableString ss = new SpannableString(hint);
            int orange = -999566;
            ss.setSpan(new ForegroundColorSpan(orange), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(-1), endIndex, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_hint.setText(ss);
        }
    }


    /**
     * Shows CR LF pairs as the literal text \r\n so they are visible in the log view. Null or
     * empty text leaves the previous log text in place.
     */
    public void showLog(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("\r\n")) {
                String info = text.replace("\r\n", "\\r\\n");
                tv_log.setText(info);
            } else {
                tv_log.setText(text);
            }
        }

    }
}
