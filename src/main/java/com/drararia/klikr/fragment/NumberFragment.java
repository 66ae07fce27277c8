/*
 * Shows a remote-control pane of number, colour and power keys for one stored device, and turns
 * key presses into command codes or EventBus events. newInstance packs title, local_id and devMac
 * into arguments, and onCreate reads them and registers on the EventBus. onCreateView injects the
 * views and dims every key behind the visible overlay, and onActivityCreated then enables the pane
 * at once if devMac is already connected. Enabling hides the overlay and hands refreshPane to
 * PaneThreadManager; its initUI reads learned keys from the database and brightens them through
 * setAlpha on the UI thread. Later events re-enable or dim the pane.
 */
package com.drararia.klikr.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.ConnectEvent;
import com.drararia.klikr.event.EditRemoteEvent;
import com.drararia.klikr.event.EnablePaneEvent;
import com.drararia.klikr.event.PowerEvent;
import com.drararia.klikr.event.RefreshPaneEvent;
import com.drararia.klikr.event.RemoteTestEvent;
import com.drararia.klikr.event.SwitchPaneEvent;
import com.drararia.klikr.event.VoiceControlEvent;
import com.drararia.klikr.utils.thread.PaneThreadManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NumberFragment extends BaseFragment {
    @InjectView(R.id.tv_num1)
    TextView tvNum1;
    @InjectView(R.id.tv_num2)
    TextView tvNum2;
    @InjectView(R.id.tv_num3)
    TextView tvNum3;
    @InjectView(R.id.tv_num4)
    TextView tvNum4;
    @InjectView(R.id.tv_num5)
    TextView tvNum5;
    @InjectView(R.id.tv_num6)
    TextView tvNum6;
    @InjectView(R.id.tv_num7)
    TextView tvNum7;
    @InjectView(R.id.tv_num8)
    TextView tvNum8;
    @InjectView(R.id.tv_num9)
    TextView tvNum9;
    @InjectView(R.id.tv_custom)
    TextView tvCustom;
    @InjectView(R.id.tv_zero)
    TextView tvZero;
    @InjectView(R.id.iv_return)
    ImageView ivReturn;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.iv_power)
    ImageView ivPower;
    @InjectView(R.id.tv_edit)
    TextView tvEdit;
    @InjectView(R.id.iv_micro)
    ImageView ivMicro;
    @InjectView(R.id.iv_red)
    ImageView ivRed;
    @InjectView(R.id.iv_green)
    ImageView ivGreen;
    @InjectView(R.id.iv_yellow)
    ImageView ivYellow;
    @InjectView(R.id.iv_blue)
    ImageView ivBlue;
    @InjectView(R.id.rl_pane)
    RelativeLayout rl_pane;
    /**
     * Shown in tvTitle when the view is created. When it is null, the layout's own text stays.
     */
    private String title;
    /**
     * Compared with each event's local_id, so panes for other devices ignore that event; also the
     * key for the database query in initUI.
     */
    private String local_id;
    /**
     * Becomes true when initView finds devMac connected or a RefreshPaneEvent arrives with
     * connectState 1. While it is false, overlay taps ask for a connection.
     */
    private boolean connected;
    /**
     * When this is null or empty, the overlay never posts ConnectEvent and initView never enables
     * the pane.
     */
    private String devMac;
    private int powerType;

    /**
     * These three keys must match the ones onCreate reads. No "connected" key is written here, so
     * onCreate's read of it falls back to false for fragments made this way.
     */
    public static NumberFragment newInstance(String title, String local_id, String devMac) {
        NumberFragment fragment = new NumberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("local_id", local_id);
        bundle.putString("title", title);
        bundle.putString("devMac", devMac);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // From here the onEventMainThread handlers below receive events, delivered on the main
        // thread as that greenrobot naming requires. The matching unregister happens in
        // onDestroyView.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, so no title is shown and initView never
        // enables the pane. local_id is also copied into the inherited myDevLocal field.
        if (getArguments()!=null){
            title = getArguments().getString("title");
            local_id = getArguments().getString("local_id");
            connected = getArguments().getBoolean("connected",false);
            devMac = getArguments().getString("devMac");
            myDevLocal = local_id;
        }
    }

    @Override
    public void cancelPaneClickable(){
        rl_pane.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.number_pane,container,false);
        // Injection must come before every view access below, including initAlpha.
        ButterKnife.inject(this,view);
        if (title!=null) {
            tvTitle.setText(title);
        }
        // Each new view starts dimmed with the overlay shown, even for a connected device.
        // initView in onActivityCreated undoes this when the device is already connected.
        initAlpha();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the injected views already exist.
        initView();
    }

    /**
     * 初始化UI
     */
    private void initAlpha(){
        // Image keys get image alpha 100 of 255 and text keys get 0.4, both about 40 percent
        // opacity. Only ivReturn gets a listener here, so the user can still leave this pane while
        // it is dimmed.
        cancelPaneClickable();
        ivPower.setImageAlpha(100);
        ivMicro.setImageAlpha(100);
        ivRed.setImageAlpha(100);
        ivGreen.setImageAlpha(100);
        ivYellow.setImageAlpha(100);
        ivBlue.setImageAlpha(100);
        ivReturn.setImageAlpha(100);
        tvNum1.setAlpha(0.4f);
        tvNum2.setAlpha(0.4f);
        tvNum3.setAlpha(0.4f);
        tvNum4.setAlpha(0.4f);
        tvNum5.setAlpha(0.4f);
        tvNum6.setAlpha(0.4f);
        tvNum7.setAlpha(0.4f);
        tvNum8.setAlpha(0.4f);
        tvNum9.setAlpha(0.4f);
        tvCustom.setAlpha(0.4f);
        tvZero.setAlpha(0.4f);
        ivReturn.setOnClickListener(paneListener);
        // setAlpha posts its change with runOnUiThread, so ivReturn's full opacity lands after
        // this method returns and overrides the 100 set above.
        setAlpha(ivReturn,255);
    }

    /**
     * 初始化界面
     */
    private void initView() {

        /**
         * 如果是模板界面，点击遮罩层跳转连接界面
         */
        rl_pane.setOnClickListener(container);

        // TextUtils.isEmpty treats null as empty. The state value 1 is the same one the
        // RefreshPaneEvent handler treats as connected. checkListener comes before initPane, in
        // the same order the event handlers use.
        if (!TextUtils.isEmpty(devMac) && BleControl.isConnectMac(devMac)){
            currentConnectState = 1;
            connected = true;
            checkListener();
            initPane();
        }
    }

    /**
     * 点击遮罩层跳转连接界面
     */
    private View.OnClickListener container = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Posts only for a known MAC that is not yet connected; the event carries devMac so
            // its receiver knows which device to connect.
            if (!TextUtils.isEmpty(devMac) && !connected){
                EventBus.getDefault().post(new ConnectEvent(devMac));
            }
        }
    };

    /**
     * setAlpha posts every view change with runOnUiThread, so initUI does not itself need to run
     * on the UI thread when PaneThreadManager runs this.
     */
    private Runnable refreshPane = new Runnable() {
        @Override
        public void run() {
            initUI();
        }
    };

    @Override
    public void initListener(){
        ivPower.setOnClickListener(paneListener);
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        ivRed.setOnClickListener(paneListener);
        ivGreen.setOnClickListener(paneListener);
        ivYellow.setOnClickListener(paneListener);
        ivBlue.setOnClickListener(paneListener);
        tvNum1.setOnClickListener(paneListener);
        tvNum2.setOnClickListener(paneListener);
        tvNum3.setOnClickListener(paneListener);
        tvNum4.setOnClickListener(paneListener);
        tvNum5.setOnClickListener(paneListener);
        tvNum6.setOnClickListener(paneListener);
        tvNum7.setOnClickListener(paneListener);
        tvNum8.setOnClickListener(paneListener);
        tvNum9.setOnClickListener(paneListener);
        tvCustom.setOnClickListener(paneListener);
        tvZero.setOnClickListener(paneListener);
        ivReturn.setOnClickListener(paneListener);
    }

    /**
     * 按键响应事件
     */
    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_return:
                    // Carries local_id so the receiver knows which device's pane to switch from.
                    EventBus.getDefault().post(new SwitchPaneEvent(local_id));
                    break;
                case R.id.iv_red:
                    sendCmd(18,view);
                    break;
                case R.id.iv_green:
                    sendCmd(19,view);
                    break;
                case R.id.iv_yellow:
                    sendCmd(20,view);
                    break;
                case R.id.iv_blue:
                    sendCmd(21,view);
                    break;
                case R.id.tv_num1:
                    sendCmd(22,view);
                    break;
                case R.id.tv_num2:
                    sendCmd(23,view);
                    break;
                case R.id.tv_num3:
                    sendCmd(24,view);
                    break;
                case R.id.tv_num4:
                    sendCmd(25,view);
                    break;
                case R.id.tv_num5:
                    sendCmd(26,view);
                    break;
                case R.id.tv_num6:
                    sendCmd(27,view);
                    break;
                case R.id.tv_num7:
                    sendCmd(28,view);
                    break;
                case R.id.tv_num8:
                    sendCmd(29,view);
                    break;
                case R.id.tv_num9:
                    sendCmd(30,view);
                    break;
                case R.id.tv_zero:
                    sendCmd(31,view);
                    break;
                case R.id.tv_custom:
                    sendCmd(40,view);
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
                case R.id.iv_power:
                    sendCmd(1, view);
                    break;
                case R.id.tv_edit:
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
            }
        }
    };

    /**
     * T is inferred from the caller's target type, so a wrong type fails with ClassCastException
     * at the call site. Only usable while a view exists, since getView returns null before
     * onCreateView and after onDestroyView.
     */
    public<T extends View> T find(int id) {
        return (T) getView().findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before ButterKnife.reset means no event handler runs once the view fields
        // are null.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // If refreshPane is still running after this, initUI passes null views to setAlpha, which
        // skips them.
        ButterKnife.reset(this);
    }

    public void clear(){
    }

    public void onEventMainThread(RemoteTestEvent event){
        // Sets the inherited test flag for any RemoteTestEvent, whatever its local_id.
        test = true;
    }

    public void onEventMainThread(PowerEvent event){
        // event.local_id must be non-null, since equals is called on it. Events for other devices
        // are ignored, and so is this one once the pane is connected.
        if (event.local_id.equals(local_id) && !connected){
            powerType = event.powerType;
        }
    }

    public void onEventMainThread(EnablePaneEvent event){
        // Enables the keys but leaves connected false, so later EnablePaneEvent or PowerEvent
        // messages still apply.
        if (event.local_id.equals(local_id) && !connected){
            checkListener();
            initPane();
        }
    }

    public void onEventMainThread(RefreshPaneEvent event){
        if (event.local_id.equals(local_id)){
            // When the inherited refreshDisconnect flag is false, the pane is refreshed without
            // touching connected or currentConnectState. Otherwise connectState decides: 1 sets
            // connected and enables the keys, while any other value clears connected and lets
            // initAlpha dim the keys and show the overlay. Only this branch records the new state.
            if (!refreshDisconnect){
                checkListener();
                initPane();
            }else {
                if (event.connectState == 1){
                    connected = true;
                    checkListener();
                    initPane();
                }else {
                    connected = false;
                    initAlpha();
                }
                currentConnectState = event.connectState;
            }
        }
    }

    /**
     * 隐藏遮罩层并在后台刷新按键状态
     */
    private void initPane(){
        // The overlay is hidden on the calling thread; key brightness follows once
        // PaneThreadManager runs refreshPane.
        rl_pane.setVisibility(View.GONE);
        PaneThreadManager.getInstance().start(refreshPane);
    }

    /**
     * 已学习的按键高亮显示，未学习的按键半透明
     */
    public void initUI(){
        // The query uses local_id and the inherited email. A null list changes nothing, ivMicro
        // included. Each entry's alpha is 100 when study_cmd is null or empty and 255 otherwise;
        // for example, key_code 30 with a stored command brightens tvNum9 to 255. Unknown codes
        // are skipped, and keys absent from the list keep their alpha. If a code repeats, the
        // later entry's change is posted last. ivMicro becomes fully opaque for any non-null list,
        // even an empty one.
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(),local_id,email);
        if (list!=null){
            for (int i = 0; i < list.size(); i++) {
                int code = list.get(i).key_code;
                String cmd = list.get(i).study_cmd;
                int alpha;
                if (TextUtils.isEmpty(cmd)){
                    alpha = 100;
                }else {
                    alpha = 255;
                }
                switch (code){
                    case 1:
                        setAlpha(ivPower,alpha);
                        break;
                    case 18:
                        setAlpha(ivRed,alpha);
                        break;
                    case 19:
                        setAlpha(ivGreen,alpha);
                        break;
                    case 20:
                        setAlpha(ivYellow,alpha);
                        break;
                    case 21:
                        setAlpha(ivBlue,alpha);
                        break;
                    case 22:
                        setAlpha(tvNum1,alpha);
                        break;
                    case 23:
                        setAlpha(tvNum2,alpha);
                        break;
                    case 24:
                        setAlpha(tvNum3,alpha);
                        break;
                    case 25:
                        setAlpha(tvNum4,alpha);
                        break;
                    case 26:
                        setAlpha(tvNum5,alpha);
                        break;
                    case 27:
                        setAlpha(tvNum6,alpha);
                        break;
                    case 28:
                        setAlpha(tvNum7,alpha);
                        break;
                    case 29:
                        setAlpha(tvNum8,alpha);
                        break;
                    case 30:
                        setAlpha(tvNum9,alpha);
                        break;
                    case 31:
                        setAlpha(tvZero,alpha);
                        break;
                    case 40:
                        setAlpha(tvCustom,alpha);
                        break;
                    default:
                        break;
                }
            }
            setAlpha(ivMicro,255);
        }
    }

    /**
     * 在UI线程设置透明度（0-255）
     */
    private void setAlpha(final View view, final int alpha){
        // ImageViews take the 0 to 255 value directly as image alpha. Other views need a float
        // from 0 to 1: 100 becomes 100/255, about 0.392f, and 255 becomes 1.0f. A null activity or
        // a null view drops the change, and the check before each set skips values that are
        // already applied.
        final Activity activity = getActivity();
        if (view instanceof ImageView){
            if (activity!=null && view!=null){
                final ImageView iv = (ImageView) view;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (iv.getImageAlpha()!=alpha){
                            iv.setImageAlpha(alpha);
                        }
                    }
                });
            }
        }else if (activity!=null && view!=null){
            final float temp = alpha * 1.0f / 255.0f;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view.getAlpha()!=temp){
                        view.setAlpha(temp);
                    }
                }
            });
        }
    }

}
