/*
 * Shows one room's devices as a swipeable pager of device control panes, with a wheel of device
 * icons underneath, and keeps a Bluetooth connection to whichever device is selected. The device
 * list is shared with the presenter: the fragment list, the pager pages and the wheel icons are
 * all built from it, and currpos indexes all of them at once. Selecting a page updates currpos,
 * the scroll direction and the background, turns the wheel, and queues a connect on the
 * presenter's background task. Event-bus messages from panes and other screens send commands,
 * reload the room after an add or delete, or open editors. Long-pressing the wheel enters a
 * delete-edit mode that is confirmed or cancelled from the action bar, and onDestroy stores the
 * current device as the room's last device before closing connections.
 */
package com.drararia.klikr.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.squareup.picasso.Picasso;
import com.drararia.klikr.R;
import com.drararia.klikr.adapter.RoomPagerAdapter;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.AddDeviceEvent;
import com.drararia.klikr.event.AirconPaneEvent;
import com.drararia.klikr.event.CheckRoomOpen;
import com.drararia.klikr.event.ConnectEvent;
import com.drararia.klikr.event.DeleteDeviceEvent;
import com.drararia.klikr.event.EditRemoteEvent;
import com.drararia.klikr.event.PaneEvent;
import com.drararia.klikr.event.PauseEvent;
import com.drararia.klikr.event.RoomOpenEvent;
import com.drararia.klikr.event.UpdateFinishEvent;
import com.drararia.klikr.event.VoiceControlEvent;
import com.drararia.klikr.fragment.AirConFragment;
import com.drararia.klikr.fragment.AmazonFireFragment;
import com.drararia.klikr.fragment.AppleTvFragment;
import com.drararia.klikr.fragment.OtherFragment;
import com.drararia.klikr.fragment.RokuFragment;
import com.drararia.klikr.fragment.SwitchFragment;
import com.drararia.klikr.iview.IRoomDetailView;
import com.drararia.klikr.presenter.RoomDetailPresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.CommonUtils;
import com.drararia.klikr.utils.MyResUtils;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.dialog.BatteryDialog;
import com.drararia.klikr.view.dialog.MessageDialog;
import com.drararia.klikr.widget.FixedSpeedScroller;
import com.drararia.klikr.widget.MyViewPager;
import com.drararia.klikr.widget.WheelView;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A activity for room detail
 */

public class RoomDetailActivity extends BaseActivity implements IRoomDetailView {
    private TextView tv_title;
    /**
     * Within this class it is only read for a log line in saveLastDevId and is never assigned.
     */
    public int dev_id;
    private LinearLayout ll_leftMenu, ll_rightMenu;
    private ImageView iv_cancel, iv_add, iv_confirm, iv_home;
    private RoomDetailPresenter presenter;
    private LayoutInflater inflater;
    /**
     * Device rows for this room, in pager order. This same object is passed to the presenter in
     * initPresenter, so entries loaded or changed there are the ones read here, and index i
     * matches fragment i and page i.
     */
    private List<DeviceListBean> list = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Devices taken out of the list by deleteItem during edit mode. The presenter reads them
     * through getDeleteList.
     */
    private List<DeviceListBean> deleleList = new ArrayList<>();
    /**
     * Snapshot filled by backUpList and copied back into a caller's list by recoverList.
     */
    private List<DeviceListBean> backup = new ArrayList<>();
    /**
     * True while delete-edit mode is on. It stops a second long-press from re-entering the mode,
     * and cancel and confirm clicks do nothing unless it is set.
     */
    private boolean enableEditor = false;
    /**
     * Index into list of the selected device. It stays -1 until initViewPager runs, which is why
     * the handlers check its range before calling list.get.
     */
    public int currpos = -1;
    private MyViewPager mPager;
    private WheelView wheelView;
    private String roomName;
    private String room_local;
    private String lastDevLocal;
    private RoomPagerAdapter pagerAdapter;
    private List<Fragment> fragList;
    private Dialog dialog1;
    /**
     * canscroll is cleared when a drag starts and set again when the pager settles. onPageSelected
     * uses it to pick a direction, and changePager uses it to wrap at the ends. firstCreate comes
     * from an intent extra and gates the ready dialog in onCreate.
     */
    private boolean canscroll, firstCreate;
    /**
     * Last ViewPager scroll state seen by changePager, using ViewPager's values: 0 idle, 1
     * dragging, 2 settling.
     */
    private int previousState;
    /**
     * Time of the last accepted add-button click, used for a 1500 ms debounce.
     */
    private long lastClickTime;
    private ObjectAnimator animator;
    private String email;
    private PercentLinearLayout ll_container;
    private FrameLayout bottom;
    private MessageDialog readyDialog;
    private BatteryDialog batteryDialog;
    private boolean running;
    /**
     * Set by an add-device event. While it is true, onPageSelected ignores page changes; onResume
     * then handles the new device and clears the flag.
     */
    private boolean justAdd;
    /**
     * Time of the latest page selection. The connect runnable logs how long after this time it
     * actually ran.
     */
    private long switchTime;
    private int currScrollState;
    /**
     * LEFT or RIGHT from the latest page change. It decides which way the wheel animates.
     */
    private int scrollDirection;
    private final int LEFT = 1, RIGHT = 2;
    private boolean showhint;

    /**
     * Screen-state receiver. On screen off it asks the presenter to drop every connection; the
     * other actions are only logged. It is registered in initScreenListener and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                KLog.d("screen on");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                KLog.d("screen off");
                presenter.disconnectAll();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                KLog.d("screen unlock");
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                KLog.i(" receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. getData must fill the shared list first, then initViewPager
        // builds the pages and sets currpos from the last-used device, and only then can
        // initConnection select and connect that device.
        super.onCreate(savedInstanceState);
        fragList = new ArrayList<>();
        presenter.getData(room_local);
        initViewPager();
        initConnection();
        // The ready dialog appears only on a first creation and only when currpos is a valid index
        // whose device has an ir_type other than 2.
        if (firstCreate && currpos < list.size() && currpos >= 0 && list.get(currpos).ir_type != 2)
            showReadyDialog();
        presenter.addConnectionNotificationCenterHandler();
        initAnimation();
        Log.d("MainService", "RoomDetailActivity onCreate...");
        // finish() does not return, so the code below still runs; the receiver registered next is
        // removed again in onDestroy.
        if (!HomeActivity.isHomeActivityIsExist(this)) {
            finish();
        }
        initScreenListener();
    }

    /**
     * Listens for screen off, screen on, unlock and close-system-dialogs broadcasts, all handled
     * by mBatInfoReceiver.
     */
    private void initScreenListener() {
        //监听屏幕变亮屏幕变暗
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBatInfoReceiver, filter);
    }

    /* 初始化标题栏 */
    @Override
    public void initActionBar() {
        // Registers for EventBus so the onEventMainThread handlers below receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each image is inflated with its menu as parent but not attached, so it gets that
        // parent's layout params; it is added explicitly further down.
        iv_home = (ImageView) inflater.inflate(R.layout.actionbar_img_item, ll_leftMenu, false);
        iv_cancel = (ImageView) inflater.inflate(R.layout.actionbar_img_item, ll_leftMenu, false);
        iv_add = (ImageView) inflater.inflate(R.layout.actionbar_img_item, ll_rightMenu, false);
        iv_confirm = (ImageView) inflater.inflate(R.layout.actionbar_img_item, ll_rightMenu, false);
        iv_home.setId(R.id.iv_item1);
        iv_add.setId(R.id.iv_add);
        iv_confirm.setId(R.id.iv_confirm);
        iv_cancel.setId(R.id.iv_cancel);
        // Icons are sized to 80% of the action bar height, truncated by the int cast; for example,
        // a 56 px bar gives 44.8, which becomes 44.
        int height = (int) (CommonUtils.getActionbarHeight(this) * 0.8);
        iv_home.setImageResource(R.drawable.home_icon);
        Picasso.with(this).load(R.drawable.add_icon).resize(height, height).into(iv_add);/* 加载图片 */
        Picasso.with(this).load(R.drawable.confirm_icon).resize(height, height).into(iv_confirm);
        Picasso.with(this).load(R.drawable.delete_icon).resize(height, height).into(iv_cancel);
        ll_leftMenu.addView(iv_home);
        ll_leftMenu.addView(iv_cancel);
        ll_rightMenu.addView(iv_add);
        ll_rightMenu.addView(iv_confirm);
        // Cancel and confirm stay hidden until enableItemEditor shows them, which also hides add
        // and home.
        iv_cancel.setVisibility(View.GONE);
        iv_confirm.setVisibility(View.GONE);
        // Reads the room identifiers from the launching intent. room_local must be set before
        // onCreate passes it to presenter.getData.
        room_local = getIntent().getStringExtra("room_local");
        roomName = getIntent().getStringExtra("roomName");
        lastDevLocal = getIntent().getStringExtra("lastDevLocal");
        firstCreate = getIntent().getBooleanExtra("firstCreate", false);
        // The room name extra replaces the title set from the "name" extra in initView.
        if (roomName != null)
            tv_title.setText(MyResUtils.getFinalReplace(this, roomName));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_room_detail);
        email = PreferenceUtils.getEmailAddr(this);
        ll_container = find(R.id.ll_container);
        ll_rightMenu = find(R.id.ll_rightMenu);
        ll_leftMenu = find(R.id.ll_leftMenu);
        tv_title = find(R.id.tv_title);/* 获得标题栏 */
        mPager = find(R.id.mPager);
        wheelView = find(R.id.wheelView);
        bottom = find(R.id.bottom);
        // ButterKnife injection runs in addition to the manual find calls above.
        ButterKnife.inject(this);
        String title = getIntent().getStringExtra("name");/* 获取传来的房间名 */
        if (title != null)
            tv_title.setText(title);/* 显示房间名 */
        batteryDialog = new BatteryDialog(this);
        inflater = LayoutInflater.from(this);/* 获得布局装载器 */
        canscroll = true;
        // canscroll starts true, so the first page selection is treated as a settled scroll.
        speed();
    }


    @Override
    public void initListener() {
        iv_home.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        iv_confirm.setOnClickListener(this);
        // The pager keeps up to three pages on each side of the current one alive, so nearby
        // device panes are not rebuilt on every swipe.
        mPager.setOffscreenPageLimit(3);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skipped while a device has just been added, so the rebuild in the add-device
                // handler does not trigger connects or wheel movement here.
                if (!justAdd) {
                    presenter.setSendPin(false);
                    switchTime = System.currentTimeMillis();
                    long start = System.currentTimeMillis();
                    // When canscroll is true, moving to a lower index means RIGHT and a higher
                    // index means LEFT; when it is false the mapping flips. For example, going
                    // from currpos 2 to position 1 with canscroll true gives RIGHT, which calls
                    // smoothScrollToNextPage. If the position equals currpos, both currpos and the
                    // direction stay as they were.
                    if (canscroll) {
                        if (currpos > position) {
                            currpos = position;
                            scrollDirection = RIGHT;
                        } else if (currpos < position) {
                            currpos = position;
                            scrollDirection = LEFT;
                        }
                    } else {
                        if (currpos > position) {
                            currpos = position;
                            scrollDirection = LEFT;
                        } else if (currpos < position) {
                            currpos = position;
                            scrollDirection = RIGHT;
                        }
                    }
                    String dev_mac = list.get(position).dev_mac;
                    // The connect is handed to the presenter's background task, and the runnable
                    // reads currpos when it runs rather than when it is queued.
                    presenter.runBackgroundTask(runnable);
                    refreshBackground(position);
                    KLog.d("off = " + (System.currentTimeMillis() - start));
                    if (scrollDirection == LEFT) {
                        wheelView.smoothScrollToPrePage();
                    } else {
                        wheelView.smoothScrollToNextPage();
                    }
                    Log.d("BleControl", "addOnPageChangeListener switchTime:" + switchTime);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                changePager(state);
            }
        });

        // Long-press on the icon strip turns on edit mode once, in both the presenter and the
        // wheel. Returning true consumes the press.
        bottom.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!enableEditor) {
                    enableEditor = true;
                    KLog.d(" enableEditor= " + enableEditor);
                    presenter.showItemEditor();
                    wheelView.enableEditor();
                }
                return true;
            }
        });

        // A wheel click in edit mode asks whether to delete; the reported position is later used
        // directly as an index into list.
        wheelView.setWheelClickListener(new WheelView.WheelClickListener() {
            @Override
            public void clickEvent(View view, int position) {
                KLog.d("position = " + position);
                showDeleteDialog(position);
            }
        });
    }

    /**
     * Moves one page with wrap-around and turns the wheel to match. For example, with 4 devices,
     * LEFT from index 0 goes to 3 and RIGHT from 3 goes to 0. The background is then refreshed for
     * the new index.
     */
    private void scrollPager(int scrollDirection) {
        if (scrollDirection == LEFT) {
            if (currpos > 0)
                currpos = currpos - 1;
            else
                currpos = list.size() - 1;
            mPager.setCurrentItem(currpos);
            wheelView.smoothScrollToPrePage();
        } else if (scrollDirection == RIGHT) {
            if (currpos < list.size() - 1)
                currpos = currpos + 1;
            else
                currpos = 0;
            mPager.setCurrentItem(currpos);
            wheelView.smoothScrollToNextPage();
        }
        refreshBackground(currpos);
    }


    /**
     * Replaces ViewPager's private mScroller field with a FixedSpeedScroller through reflection,
     * which changes page animation speed. If the field is missing or cannot be set, the exception
     * is ignored and the default scroller stays in place.
     */
    private void speed() {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext());
            mScroller.set(mPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException ec) {
        } catch (IllegalAccessException e1) {
        }
    }

    /**
     * Tracks scroll-state transitions. A fling (1 to 2) or a settle (2 to 0) sets canscroll, and
     * the start of a drag (0 to 1) clears it. A drag released without moving pages (1 to 0) while
     * canscroll is still false, at either end, jumps without animation to the other end. For
     * example, with 3 devices at index 0 it jumps to 2; that jump goes through onPageSelected like
     * any other page change.
     */
    private void changePager(int state) {
        currScrollState = state;
        if (previousState == 1 && state == 2) {
            canscroll = true;
        } else if (previousState == 2 && state == 0) {
            canscroll = true;
        } else if (previousState == 1 && state == 0) {
            // Wrapping needs at least two devices; with fewer, previousState is not updated on
            // this path.
            if (list.size() < 2) return;
            if (!canscroll) {
                if (currpos == 0) {
                    mPager.setCurrentItem(list.size() - 1, false);
                } else if (currpos == list.size() - 1) {
                    mPager.setCurrentItem(0, false);
                }
            }
        } else if (previousState == 0 && state == 1) {
            canscroll = false;
        }
        previousState = state;
    }


    @Override
    public void initAdapter() {

    }

    /**
     * Rebuilds every page from the current list, sets currpos to the last-used device, then
     * rebuilds the icon strip, which needs currpos for its initial wheel position.
     */
    private void initViewPager() {
        initFragment();
        pagerAdapter = new RoomPagerAdapter(getSupportFragmentManager(), fragList);
        mPager.setAdapter(pagerAdapter);
        currpos = getLastDevPos();
        initBottom();
    }

    /**
     * With no devices it only darkens the container. Otherwise it selects the last-used device, or
     * index 0 when there is no match, sets its background and connects. The index-0 branch skips
     * setCurrentItem.
     */
    private void initConnection() {
        if (list.size() <= 0) {
            BackgroundTools.transDark(ll_container);
        } else {
            int pos = getLastDevPos();
            if (pos == 0) {
                refreshBackground(0);
                KLog.d("connect");
                currpos = 0;
                connectDevice();
            } else {
                currpos = getLastDevPos();
                mPager.setCurrentItem(currpos);
                refreshBackground(currpos);
                connectDevice();
            }
        }
    }

    /**
     * Returns the index of the first device whose local_id equals lastDevLocal, or 0 when nothing
     * matches, including an empty list or a null lastDevLocal.
     */
    private int getLastDevPos() {
        DeviceListBean bean;
        for (int i = 0; i < list.size(); i++) {
            bean = list.get(i);
            if (bean.local_id.equals(lastDevLocal)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Looks up the drawable named in the device's background field. getIdentifier returns 0 for an
     * unknown name, and a 0 resource clears the background before it is darkened.
     */
    private void refreshBackground(int loca) {
        String backName = list.get(loca).background;
        int id = getResources().getIdentifier(backName, "drawable",
                getPackageName());
        ll_container.setBackgroundResource(id);
        BackgroundTools.transDark(ll_container);
    }

    /**
     * Builds one fragment per list entry, in list order, so page i shows device i; getFragment can
     * return null for an unknown type.
     */
    private void initFragment() {
        fragList.clear();
        DeviceListBean temp;
        for (int i = 0; i < list.size(); i++) {
            temp = list.get(i);
            fragList.add(getFragment(temp.type_id, temp.local_id, i));/* 获得对应的Fragment */
        }
    }

    /**
     * Rebuilds the icon strip shifted by one position: slot 0 shows the last device and slot i
     * shows device i-1, and each view's tag holds its device index. For example, devices A, B and
     * C appear as C, A, B with tags 2, 0, 1. A single device shows only itself.
     */
    private void initBottom() {
        bottom.removeAllViews();
        int len = list.size();
        Resources resources = getResources();
        String packageName = getPackageName();
        for (int i = 0; i < len; i++) {
            View view = inflater.inflate(R.layout.room_detail_list_item, null);
            ImageView iv_item = (ImageView) view.findViewById(R.id.iv_item);
            int id;
            if (len > 1) {
                if (i == 0) {
                    int k = len - 1;
                    String img = list.get(k).dev_icon;
                    id = resources.getIdentifier(img, "drawable", packageName);
                    view.setTag(k);
                    KLog.d("img = " + img);
                    KLog.d("pos = " + view.getTag());
                } else {
                    int k = i - 1;
                    String img = list.get(k).dev_icon;
                    id = resources.getIdentifier(img, "drawable", packageName);
                    view.setTag(k);
                    KLog.d("img = " + img);
                    KLog.d("pos = " + view.getTag());
                }
            } else {
                String img = list.get(i).dev_icon;
                id = resources.getIdentifier(img, "drawable", packageName);
                view.setTag(i);
            }
            iv_item.setImageResource(id);
            bottom.addView(view);
        }
        // Waits for the next layout pass, because the wheel cannot scroll before it is measured.
        // The listener removes itself first, so it runs only once per rebuild.
        wheelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wheelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (currpos >= 0 && currpos <= list.size() - 1) {
                    //使wheelview立即进入有效状态
                    wheelView.scrollToNextPag(currpos);
                }
            }
        });
        if (!enableEditor)
            initAnimation();
    }

    /**
     * Picks a pane by device type: types 1 and 3 to 11 use SwitchFragment, 2 uses AirConFragment
     * with the whole bean, and 12 to 15 each have their own fragment. Any other type gets null.
     * dev_type and devType are both taken from type_id.
     */
    private Fragment getFragment(int dev_type, String dev_local, int i) {
        Fragment pane = null;
        String mac = list.get(i).dev_mac;
        String name = MyResUtils.getFinalReplace(this, list.get(i).dev_name);
        int devType = list.get(i).type_id;
        switch (dev_type) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                pane = SwitchFragment.newInstance(dev_type, dev_local, devType, mac, name);
                break;
            case 2:
                pane = AirConFragment.createFragment(list.get(i));
                break;
            case 12:
                pane = OtherFragment.createFragment(dev_local, mac, name);
                break;
            case 13:
                pane = AppleTvFragment.createFragment(dev_local, mac, name);
                break;
            case 14:
                pane = AmazonFireFragment.createFragment(dev_local, mac, name);
                break;
            case 15:
                pane = RokuFragment.createFragment(dev_local, mac, name);
                break;
            default:
                break;
        }
        return pane;
    }

    private void initAnimation() {

    }

    private void stopAnimation() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // Opens the add-device flow only if at least 1500 ms have passed since the last
                // accepted click; for example, clicks at 0 s and 1.2 s open it once.
                if (System.currentTimeMillis() - lastClickTime >= 1500L) {
                    lastClickTime = System.currentTimeMillis();
                    canscroll = true;
                    Intent intent = new Intent(this, SelectDeviceTypeActivity.class);
                    intent.putExtra("room_local", room_local);
                    startActivity(intent);
                }
                break;
            case R.id.iv_cancel:
                // Cancel and confirm only act in edit mode, and both put the wheel back to normal.
                // Confirm passes the room so the presenter can apply the deletions.
                if (enableEditor) {
                    presenter.cancelDeletion();
                    wheelView.disableEditor();
                }
                break;
            case R.id.iv_confirm:
                if (enableEditor) {
                    presenter.confirmDeletion(room_local);
                    wheelView.disableEditor();
                    initAnimation();
                }
                break;
            case R.id.iv_item1:
                finish();
                break;
            default:
                break;
        }
    }

    //presenter初始化
    @Override
    public void initPresenter() {
        // The presenter receives the same list instance this activity reads, which is how getData
        // results become visible here.
        presenter = new RoomDetailPresenter(this, this, list);/* 初始化presenter */
        readyDialog = new MessageDialog(this);
    }


    @Override
    public void refreshList() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the presenter the screen is in use; onPause clears this.
        presenter.setUsing(true);
        // Runs once after an add-device event, when currpos already points at the last entry. The
        // pin is sent to that device, and unless its ir_type is 2 the ready dialog waits for the
        // next layout pass.
        if (justAdd) {
            if (list != null) {
                if (list.size() > 1) {
                    presenter.sendPin(list.get(currpos).dev_mac);
                    mPager.setCurrentItem(currpos);
                    if (list.get(currpos).ir_type != 2) {
                        wheelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                wheelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                showReadyDialog();
                            }
                        });
                    }
                } else if (list.size() == 1) {
                    // With a single device, the rebuild never moves the pager, so the device is
                    // connected here before its pin is sent.
                    currpos = 0;
                    KLog.d("connect");
                    connectDevice();
                    presenter.sendPin(list.get(currpos).dev_mac);
                    if (list.get(currpos).ir_type != 2) {
                        wheelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                wheelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                showReadyDialog();
                            }
                        });
                    }
                }
            }
            // Cleared so later resumes, and page selections, behave normally again.
            justAdd = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        KLog.d("pause");
        presenter.setUsing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Queued on page selection; it connects the device at currpos at the moment it runs.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("BleControl", "runnable time:" + (System.currentTimeMillis() - switchTime));
            KLog.d("connect");
            connectDevice();
        }
    };

    private void connectDevice() {
        // Does nothing for an out-of-range index or an empty MAC. If BleControl does not report
        // the MAC as connected, it resets the connected flag and starts a connection. Otherwise it
        // only records the MAC and posts connection state 1 for it.
        if (list != null && currpos >= 0 && currpos <= list.size() - 1) {
            String dev_mac = list.get(currpos).dev_mac;
            Log.d("BleControl", "RoomDetailActivity connectDevice:mac:" + dev_mac);
            if (!TextUtils.isEmpty(dev_mac)) {
                if (!BleControl.isConnectMac(dev_mac)) {
                    presenter.setIsConnected(false);
                    presenter.connectDevice(dev_mac);
                    presenter.setCurrDeviceMac(dev_mac);
                } else {
                    presenter.setCurrDeviceMac(dev_mac);
                    presenter.sendConnectStateEvent(dev_mac, 1);
                }
            }
        }
    }


    @Override
    public void enableItemEditor() {
        enableEditor = true;
        // Pager swiping is turned off during edit mode, and the home and add buttons are swapped
        // for cancel and confirm.
        mPager.setScanScroll(false);
        iv_cancel.setVisibility(View.VISIBLE);
        iv_confirm.setVisibility(View.VISIBLE);
        iv_add.setVisibility(View.GONE);
        iv_home.setVisibility(View.GONE);
    }

    @Override
    public void disableItemEditor() {
        enableEditor = false;
        // Restores swiping and the normal action-bar buttons.
        mPager.setScanScroll(true);
        iv_cancel.setVisibility(View.GONE);
        iv_confirm.setVisibility(View.GONE);
        iv_add.setVisibility(View.VISIBLE);
        iv_home.setVisibility(View.VISIBLE);
    }

    @Override
    public void lastItemListener(View v) {

    }

    @Override
    public void performanClick(int location) {

    }

    @Override
    public void panelClickListener(View v) {

    }

    @Override
    public void backUpList(List<DeviceListBean> devices) {
        // Copies the devices so recoverList can restore them later.
        backup.clear();
        backup.addAll(devices);
    }

    @Override
    public void recoverList(List<DeviceListBean> devices) {
        // Clears the given list and refills it from backup; given the shared list, this undoes
        // deleteItem removals.
        devices.clear();
        devices.addAll(backup);
    }

    @Override
    public List<DeviceListBean> getDeleteList() {
        return deleleList;
    }

    @Override
    public void setCurrPos(int pos) {
        this.currpos = pos;
    }

    @Override
    public void refreshBottom() {
        // The wheel is marked uninitialised before each rebuild.
        wheelView.setInit(false);
        initBottom();
    }

    @Override
    public void recoverBottom() {
        wheelView.setInit(false);
        initBottom();
        wheelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wheelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * initViewPager sets currpos from the last-used device, but the line after it overrides that
     * with 0. An empty room shows the default home background instead.
     */
    @Override
    public void refreshAll() {
        wheelView.setInit(false);
        initViewPager();
        currpos = 0;
        if (list.size() > 0) {
            refreshBackground(0);
            connectDevice();
        } else {
            ll_container.setBackgroundResource(R.drawable.home_bg);
            BackgroundTools.transDark(ll_container);
        }
    }

    @Override
    public void showReadyDialog() {
        // The ready and error messages share one MessageDialog.
        readyDialog.show(getString(R.string.learning_popup_finish_title), getString(R.string.learning_popup_finish_content));
    }

    @Override
    public void showErrorDialog(int id) {
        readyDialog.show(getString(R.string.signup_popup_error_title), getString(id));
    }

    @Override
    public void showLowBatteryDialog(String dev_mac) {
        // Matches MACs case-insensitively and shows the dialog for the first match only; with no
        // match nothing is shown.
        DeviceListBean bean;
        for (int i = 0; i < list.size(); i++) {
            bean = list.get(i);
            if (bean.dev_mac.equalsIgnoreCase(dev_mac)) {
                batteryDialog.show(bean.dev_name, roomName);
                break;
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void onEventMainThread(final PaneEvent event) {
        KLog.d("RoomDetailPresenter", " currpos= " + currpos);
        // The command is sent from the presenter's background task using values captured here.
        if (currpos >= 0 && currpos < list.size() && event != null) {
            // list and currpos are read when the event arrives, not when the background task runs.
            final String localId = list.get(currpos).local_id;
            final String devMac = list.get(currpos).dev_mac;
            presenter.runBackgroundTask(new Runnable() {
                @Override
                public void run() {
                    presenter.sendCMD(event.keyId, localId, event.currCount, devMac);
                }
            });
        }
    }

    public void onEventMainThread(UpdateFinishEvent event) {
        // Forwards the update-finished notice to the presenter.
        presenter.setUpdateFinish();
    }

    public void onEventMainThread(EditRemoteEvent event) {
        KLog.d("editRemote");
        editRemote();
    }

    public void onEventMainThread(VoiceControlEvent event) {
        // Opens voice control, marked as launched from a room, with a fade transition.
        if (currpos < list.size()) {
            Intent intent = new Intent(this, VoiceControlActivity.class);
            intent.putExtra("fromRoom", true);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void onEventMainThread(AirconPaneEvent event) {
        // Air-conditioner commands are text and are sent on the main thread with the current index
        // and MAC.
        if (!TextUtils.isEmpty(event.cmd)) {
            presenter.sendCMD(event.cmd, currpos, list.get(currpos).dev_mac);
        }
    }

    public void onEventMainThread(ConnectEvent event) {
        // An event carrying a MAC connects that device; an empty one reconnects the current
        // device.
        if (!TextUtils.isEmpty(event.macAddress))
            presenter.connectDevice(event.macAddress);
        else {
            KLog.d("onEventMainThread connectDevice ");
            connectDevice();
        }
    }

    public void onEventMainThread(PauseEvent event) {
        if (currpos >= 0 && event != null) {
            KLog.d(" event.type = " + event.type);
            // Event types 0 and 1 each map to their own command code, and any other type to a
            // third; the command goes to the current device with count 0.
            if (event.type == 0) {
                presenter.sendCMD(51, list.get(currpos).local_id, 0, list.get(currpos).dev_mac);
            } else if (event.type == 1) {
                presenter.sendCMD(12, list.get(currpos).local_id, 0, list.get(currpos).dev_mac);
            } else {
                presenter.sendCMD(8, list.get(currpos).local_id, 0, list.get(currpos).dev_mac);
            }
        }
    }

    public void onEventMainThread(AddDeviceEvent event) {
        if (event != null) {
            // Only type 2 is handled. It reloads the room, rebuilds the pager, and selects the
            // last entry without running onPageSelected logic, because justAdd is already set when
            // onResume runs.
            if (event.type == 2) {
                wheelView.setInit(false);
                presenter.getData(room_local);
                initViewPager();
                justAdd = true;
                // With an empty list after reload this would be -1, and the next line indexes with
                // it.
                currpos = list.size() - 1;
                presenter.setCurrDeviceMac(list.get(currpos).dev_mac);
                refreshBackground(currpos);
            }
        }
    }

    public void onEventMainThread(DeleteDeviceEvent event) {
        if (event != null) {
            //删除设备
            MyDbUtils.deleteDeviceByLocal(this, event.local_id, email);
            //删除设备指令
            MyDbUtils.deleteStudyCmdByDevice(this, event.local_id, email);
            wheelView.setInit(false);
            presenter.getData(room_local);
            // Only a room left with one device is reconnected here.
            if (list != null) {
                if (list.size() == 1) {
                    currpos = 0;
                    KLog.d("connect");
                    connectDevice();
                }
            }
        }
    }


    public void onEventMainThread(CheckRoomOpen event) {
        // Replies to the room-open check, which lets other components learn that this screen
        // exists.
        EventBus.getDefault().post(new RoomOpenEvent());
    }


    private void editRemote() {
        // A device with ir_type other than 2 opens LearningActivity; ir_type 2 opens
        // SearchBrandActivity with the bean as JSON. Both receive type 1 plus the device ids, and
        // the presenter then changes the connection for that MAC.
        if (currpos >= 0 && currpos < list.size()) {
            DeviceListBean bean = list.get(currpos);
            KLog.d("RoomDetailPresenter", " local_id = " + bean.local_id);
            Intent intent;
            if (bean.ir_type != 2) {
                intent = new Intent(RoomDetailActivity.this, LearningActivity.class);
            } else {
                intent = new Intent(RoomDetailActivity.this, SearchBrandActivity.class);
                intent.putExtra("bean", MyStrUtils.toJsonString(bean));
            }
            intent.putExtra("type", 1);
            intent.putExtra("dev_local", bean.local_id);
            intent.putExtra("ir_type", bean.ir_type);
            intent.putExtra("mac", bean.dev_mac);
            intent.putExtra("pinCode", bean.pin_code);
            startActivity(intent);
            presenter.changeConnection(bean.dev_mac);
        }
    }

    @Override
    protected void onDestroy() {
        // The order matters: saveLastDevId reads list before it is cleared, and the presenter
        // calls must run before recycle nulls presenter.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mBatInfoReceiver);
        saveLastDevId();
        presenter.closeConnection();
        presenter.removeNotication();
        fragList.clear();
        backup.clear();
        list.clear();
        recycle();
        stopAnimation();
        super.onDestroy();
    }

    private void saveLastDevId() {
        // Stores the selected device's local_id as the room's last device in the database; nothing
        // is stored when currpos is out of range.
        if (currpos >= 0 && currpos < list.size()) {
            String dev_local = list.get(currpos).local_id;
            KLog.d("save = " + dev_id);
            MyDbUtils.updateRoomLastDevLocal(dev_local, room_local, email, this);
        }
    }

    private void showDeleteDialog(final int position) {
        createForgetDialog(position);
        dialog1.show();/* 显示对话框 */
        // Window size is applied after show; the width is 85% of the stored screen width, for
        // example 1080 px gives 918.
        WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
        params.width = (int) (PreferenceUtils.getScreenWidth(this) * 0.85);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog1.getWindow().setAttributes(params);
        showhint = true;
    }

    private void createForgetDialog(final int position) {
        // A new dialog is built for every request; confirm dismisses it and deletes the device at
        // the captured position.
        View view = View.inflate(this, R.layout.delete_device_dialog, null);
        //取消按钮
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        //确定按钮
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                deleteItem(position);
            }
        });
        dialog1 = new Dialog(this, R.style.mydialog);/* 创建对话框，并设置样式主题 */
        dialog1.setContentView(view);/* 向该Dialog添加View组件 */
    }

    private void deleteItem(int position) {
        // Moves the entry from list into deleleList, which shifts later indices down by one, and
        // redraws the icon strip. The database is not touched here.
        String devName = list.get(position).dev_name;
        KLog.d("dev = " + devName);
        deleleList.add(list.get(position));
        list.remove(position);
        refreshBottom();
    }

    private void recycle() {
        // Drops the activity's references at the end of onDestroy, after the steps that still use
        // them.
        tv_title = null;
        presenter = null;
        list = null;
        ll_leftMenu = null;
        ll_rightMenu = null;
        iv_home = null;
        handler = null;
        deleleList = null;
        backup = null;
        roomName = null;
        mPager = null;
        pagerAdapter = null;
        fragList = null;
    }



}
