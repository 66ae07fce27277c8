/*
 * Lets the user name a new custom device and give it a cropped photo, then stores a new device
 * type and passes a description of the device on to LearningActivity. initView reads the saved
 * email and the room_local extra and registers with EventBus, and initAdapter prepares the
 * DeviceTypeBean. Tapping the camera image goes through the presenter to the photo dialog. The
 * gallery or camera result is sent to ClipPictureActivity, and the path it returns becomes
 * bean.img_url. Saving needs both that image and a non-empty name.
 */
package com.drararia.klikr.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.DeviceTypeBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.AddDeviceEvent;
import com.drararia.klikr.iview.INameDeviceView;
import com.drararia.klikr.presenter.NameDevicePresenter;
import com.drararia.klikr.utils.BitmapManager;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PhotoManager;
import com.drararia.klikr.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class NameDeviceActivity extends BaseActivity implements INameDeviceView{

	@InjectView(R.id.iv_camera) ImageView iv_camera;
	@InjectView(R.id.et_deviceName) EditText et_deviceName;
	@InjectView(R.id.btn_addroom) Button btn_addroom;
	private NameDevicePresenter presenter;
	private ImageView left_menu,right_menu;
	private TextView tv_title;
	private BitmapManager bitmapManger;
	private PhotoManager manager;
	private Dialog dialog;
	/**
	 * Device type being built; img_url stays null until a cropped picture returns, and saving is
	 * refused while it is null.
	 */
	private DeviceTypeBean bean;
	private String room_local;
	/**
	 * Request code for ClipPictureActivity, kept apart from the gallery and camera codes handled
	 * in onActivityResult.
	 */
	private final int CLIP_PHOTO = 101;//裁剪图片
	private String email;
	@Override
	public void initActionBar() {

	}

	@Override
	public void initView() {
        email = PreferenceUtils.getEmailAddr(this);
		//注册事件EventBus
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_name_device);
		setActionBarLayout(R.layout.actionbar_sign_in);
		left_menu = (ImageView) find(R.id.left_menu);
		right_menu = (ImageView) find(R.id.right_menu);
		tv_title = (TextView) find(R.id.tv_title);
        //装载布局控件
		ButterKnife.inject(this);
		//ActionBar
		left_menu.setImageResource(R.drawable.back_icon);
		left_menu.setBackgroundResource(R.drawable.back_btn);
		//获取房间的location
		room_local = getIntent().getStringExtra("room_local");
		bitmapManger = new BitmapManager();
		manager = new PhotoManager(this);
	}

	@Override
	public void initListener() {
		left_menu.setOnClickListener(this);
		btn_addroom.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
		bean = new DeviceTypeBean();
		bean.isDefault = 1;
		// One past the count of stored device types, e.g. 3 stored types give type_id 4; it is
		// read once here and does not change while the screen is open.
		bean.type_id = MyDbUtils.getDeviceTypeCount(this) + 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			finish();
			break;
			//点击进入相册或者打开camera
		case R.id.iv_camera:
			presenter.showPhotoDialog();
			break;
		case R.id.btn_addroom:
			// Without a cropped image, or with an empty name, the tap does nothing and shows no
			// message.
			if(bean.img_url != null){
				String name = et_deviceName.getText().toString();
				if(!TextUtils.isEmpty(name)){
					bean.type_name = name;
					// Only the new type is inserted here; the device itself is not stored on this
					// screen and travels as JSON in the intent.
					MyDbUtils.insertDeviceType(bean, this);

					DeviceListBean devicebean = new DeviceListBean();
					devicebean.dev_name = name;
					devicebean.type_id = bean.type_id;
					devicebean.dev_icon = bean.img_url;
					devicebean.ir_type = 1;
					devicebean.model_id = 0;
					devicebean.room_local = room_local;
					devicebean.create_time = MyStrUtils.getTime();
					
					Intent intent = new Intent(NameDeviceActivity.this,LearningActivity.class);
					intent.putExtra("room_local", room_local);
					intent.putExtra("ir_type", 1);
					intent.putExtra("bean", MyStrUtils.toJsonString(devicebean));
					startActivity(intent);
					finish();
					// Posted after finish(); each registered NameDeviceActivity, this one included
					// until onDestroy unregisters it, handles type 0 by finishing.
					EventBus.getDefault().post(new AddDeviceEvent(0));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initPresenter() {
		presenter = new NameDevicePresenter(this, this);
	}
	/**
	 * EventBus 事件监听
	 */
	public void onEventMainThread(AddDeviceEvent event) {
		switch (event.type) {
		case 0:
			finish();
			break;
		}
	}
	/** 注销EventBus */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 创建拍照Dialog
	 */
	@Override
	public View createPhotoView() {
		View view = LayoutInflater.from(this).inflate(R.layout.shrew_exit_dialog, null);
		Button btn_choose = (Button) view.findViewById(R.id.btn_choose);
		Button btn_photograph = (Button) view.findViewById(R.id.btn_photograph);
		Button btn_exit = (Button) view.findViewById(R.id.btn_exit);
		//选择相册按钮
		btn_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.pickPhoto();
				dialog.dismiss();
			}
		});
		//拍照按钮
		btn_photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.photograph();
				dialog.dismiss();
			}
		});
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return view;
	}

	/**
	 * 弹出拍照Dialog
	 */
	@Override
	public void showPhotoDialog(View view) {
		// The dialog is built once; on later calls the view passed in is ignored and the first one
		// is shown again.
		if(dialog == null){
			dialog = new Dialog(this,R.style.mydialog);
			dialog.setContentView(view);
		}
		dialog.show();
		// Window attributes are applied after show() on each call, which pins the dialog to the
		// bottom at full screen width.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = PreferenceUtils.getScreenWidth(this);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
	}
	/**
	 * 获取设备名字name
	 */
	@Override
	public String getDeviceName() {
		String device = et_deviceName.getText().toString();
		return device;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//如果 图片是相册里拿的(请求码10)，则进行图片的处理
        try {
            // Gallery and camera results both go through PhotoManager to a file and then to
            // ClipPictureActivity; a null file ends the flow here.
            if (requestCode == 10 && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                File choosedFile = manager.selectPhoto(uri);
                if (choosedFile != null) {
                    Intent intent = new Intent(this, ClipPictureActivity.class);
                    intent.putExtra("path", choosedFile.getAbsolutePath());
                    startActivityForResult(intent, CLIP_PHOTO);
                }
                //如果图片是相机拍出来的(请求码11)，则进行图片的处理
            } else if (requestCode == 11 && resultCode == RESULT_OK) {
                File photoFile = manager.takePhoto();
                if (photoFile != null) {
                    Intent intent = new Intent(this, ClipPictureActivity.class);
                    intent.putExtra("path", photoFile.getAbsolutePath());
                    startActivityForResult(intent, CLIP_PHOTO);
                }
            } else if (requestCode == CLIP_PHOTO && resultCode == RESULT_OK) {
                // The cropped file's path is stored as img_url, and the preview is decoded from
                // that file on disk.
                String bitmap = data.getStringExtra("bitmap");
                KLog.d("bitmap = " + bitmap);
                bean.img_url = bitmap;
                Bitmap b = BitmapFactory.decodeFile(bitmap);
                iv_camera.setImageBitmap(b);
            }
        }catch (Exception e){
             e.printStackTrace();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
}
