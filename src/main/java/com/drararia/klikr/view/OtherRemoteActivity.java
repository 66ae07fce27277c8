/*
 * Shows a remote-control test screen for one infrared device, hosting a button-pad fragment chosen
 * by the device type and asking the user whether the remote works. Intent extras give the type,
 * room and device ids plus a JSON device description, and these feed an OtherRemotePresenter built
 * in initPresenter. On confirmation the device is saved, through the presenter for TVs and
 * straight to the database otherwise, then the connection is closed and the screen finishes. Each
 * time the window gains focus a RemoteTestEvent is posted on the default EventBus.
 */
package com.drararia.klikr.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.RemoteTestEvent;
import com.drararia.klikr.fragment.AmazonFireFragment;
import com.drararia.klikr.fragment.AppleTvFragment;
import com.drararia.klikr.fragment.DVDFragment;
import com.drararia.klikr.fragment.OtherFragment;
import com.drararia.klikr.fragment.ProjectorFragment;
import com.drararia.klikr.fragment.RokuFragment;
import com.drararia.klikr.fragment.TVFragment;
import com.drararia.klikr.presenter.OtherRemotePresenter;
import com.drararia.klikr.utils.MyStrUtils;

import de.greenrobot.event.EventBus;

public class OtherRemoteActivity extends BaseActivity {
	private ImageView left_menu;
	private TextView tv_title;
	private Button btn_work, btn_notwork;
	/**
	 * Counts presses of the not-work button, capped at 2 by onClick.
	 */
	private int count; //测试按键计数;
	/**
	 * Parsed from the "bean" JSON extra and may be null, so each use checks it first.
	 */
	private DeviceListBean bean; //设备信息
	private FragmentManager fragManager;
	private OtherRemotePresenter presenter;
	/**
	 * Defaults to 0 when the extra is missing; 0 matches no fragment in initAdapter.
	 */
	public int ir_type;
	public int room_id;
	public int dev_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// presenter is used right after super.onCreate, so initPresenter must already have
		// assigned it or these calls throw NullPointerException.
		presenter.addConnectionNotificationCenterHandler();
		presenter.search();
	}

	@Override
	public void initPresenter() {
		Intent intent = getIntent();
		ir_type = intent.getIntExtra("ir_type", 0);
		room_id = intent.getIntExtra("room_id", 0);
		dev_id = intent.getIntExtra("dev_id", 0);
		bean = MyStrUtils.toJsonObject(intent.getStringExtra("bean"),
				DeviceListBean.class);
		presenter = new OtherRemotePresenter(this, ir_type, dev_id, room_id);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_other_remote);
		setActionBarLayout(R.layout.actionbar_sign_in);
		left_menu = (ImageView) find(R.id.left_menu);
		tv_title = (TextView) find(R.id.tv_title);
		tv_title.setText(R.string.actest_title);
		btn_work = (Button) find(R.id.btn_work);
		btn_notwork = (Button) find(R.id.btn_notwork);
		left_menu.setImageResource(R.drawable.back_icon);
		left_menu.setBackgroundResource(R.drawable.back_btn);
		fragManager = getSupportFragmentManager();
	}

	@Override
	public void initActionBar() {

	}

	@Override
	public void initListener() {
		left_menu.setOnClickListener(this);
		btn_work.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
		// 按设备类型把对应的fragment放到R.id.content上
		FragmentTransaction transaction = fragManager.beginTransaction();
		// For example, ir_type 7 puts an AppleTvFragment in R.id.content, while 0, 3, 4 or any
		// other unlisted value leaves the content empty and commits an empty transaction.
		switch (ir_type) {
		case 1:// TV
			TVFragment pane1frag = new TVFragment();
			transaction.replace(R.id.content, pane1frag);
			break;
		case 2:// DVD
			DVDFragment pane2frag = new DVDFragment();
			transaction.replace(R.id.content, pane2frag);
			break;
		case 5:// Projector
			ProjectorFragment pane5frag = new ProjectorFragment();
			transaction.replace(R.id.content, pane5frag);
			break;
		case 6:// Others
			OtherFragment pane6frag = new OtherFragment();
			transaction.replace(R.id.content, pane6frag);
			break;
		case 7:// Apple
			AppleTvFragment pane7frag = new AppleTvFragment();
			transaction.replace(R.id.content, pane7frag);
			break;
		case 8:// Amazon
			AmazonFireFragment pane8frag = new AmazonFireFragment();
			transaction.replace(R.id.content, pane8frag);
			break;
		case 9:// Roku
			RokuFragment pane9frag = new RokuFragment();
			transaction.replace(R.id.content, pane9frag);
			break;

		default:
			break;
		}

		transaction.commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			presenter.closeConnection();
			finish();
			break;
		case R.id.btn_work:
			// 如果是电视，交给presenter添加；否则直接添加设备
			if (ir_type == 1 && bean != null) {
				presenter.addTv(bean);
			} else {
				addDevice();
			}
			// 断开链接
			presenter.closeConnection();
			finish();
			break;
		case R.id.btn_notwork:
			// Further presses after the second leave count at 2.
			if (count < 2) {
				count++;
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 窗口获得焦点时发送测试事件
		if (hasFocus) {
			// Posted on every focus gain, so returning to this window sends the event again.
			EventBus.getDefault().post(new RemoteTestEvent());
		}
	}

	/**
	 * 往数据库添加设备
	 */
	private void addDevice() {
		if (bean != null) {
			MyDbUtils.insertDeviceList(bean, this);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the connection and detaches the presenter's notification and callback hooks
		// before the activity is torn down.
		presenter.closeConnection();
		presenter.removeNotication();
		presenter.removeCallback();
		super.onDestroy();
	}

}
