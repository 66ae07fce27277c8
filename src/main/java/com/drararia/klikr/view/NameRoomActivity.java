/*
 * Lets the user name a new room, keep or replace its icon, and create it. initAdapter fills the
 * name fields and the icon from the room_name, room_type and room_icon extras. A tap on the add
 * button turns the localized name into its stored form and rejects a duplicate with a hint dialog.
 * Otherwise it stores a RoomInfo, posts it for upload and opens SelectDeviceTypeActivity with the
 * room's local_id. The photo flow runs from gallery or camera through ClipPictureActivity, whose
 * returned path replaces bean.img_url. EventBus is registered in initView and unregistered in
 * onDestroy, which also clears the BitmapManager.
 */
package com.drararia.klikr.view;

import android.app.AlertDialog;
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
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.bean.RoomTypeBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.AddRoomEvent;
import com.drararia.klikr.event.UploadData;
import com.drararia.klikr.iview.INameRoomView;
import com.drararia.klikr.presenter.NameRoomPresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.BitmapManager;
import com.drararia.klikr.utils.MyResUtils;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PhotoManager;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.constant.ResItem;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.io.File;

public class NameRoomActivity extends BaseActivity implements INameRoomView {


    @InjectView(R.id.iv_camera)
    ImageView iv_camera;
    @InjectView(R.id.et_roomName)
    EditText et_roomName;
    @InjectView(R.id.btn_addroom)
    Button btn_addroom;
    //容器
    private PercentLinearLayout ll_container;
    //Presenter层
    private NameRoomPresenter presenter;
    private ImageView left_menu, right_menu;
    private TextView tv_title;
    private TextView tv_name;
    /**
     * Holds the room type and icon; img_url carries either a drawable resource name from the
     * intent or, after cropping, a file path.
     */
    private RoomTypeBean bean;
    private BitmapManager bitmapManger;
    private PhotoManager manager;
    /**
     * Hint for a duplicate room name; it is created lazily by createHintDialog and then reused.
     */
    private AlertDialog hintDialog;
    private String email;
    private final int CLIP_PHOTO = 101;//裁剪图片
    private Dialog dialog;

    @Override
    public void initActionBar() {

    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_name_room);
        email = PreferenceUtils.getEmailAddr(this);
        //从xml文件中拿到 控件
        ll_container = (PercentLinearLayout) find(R.id.ll_container);
        left_menu = (ImageView) find(R.id.left_menu);
        right_menu = (ImageView) find(R.id.right_menu);
        tv_title = (TextView) find(R.id.tv_title);
        tv_name = (TextView) find(R.id.tv_name);
        //装载布局控件
        ButterKnife.inject(this);
        //ActionBar
        tv_title.setText(R.string.home_addroom_rename_title);
        left_menu.setImageResource(R.drawable.back_icon);
        left_menu.setBackgroundResource(R.drawable.back_btn);
        //实例化bitmap图片管理类
        bitmapManger = new BitmapManager();
        //实例化照相机图片管理类
        manager = new PhotoManager(this);
        //初始化键盘背后背景的颜色
        BackgroundTools.transDark(ll_container);
    }

    @Override
    public void initListener() {
        left_menu.setOnClickListener(this);
        btn_addroom.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {
        //得到英文 房间名称
        String room_name = getIntent().getStringExtra("room_name");
        // With no room_name extra, or when MyResUtils finds no resource for it (resId 0), both
        // name views keep their layout text.
        if (room_name != null) {
            //通过资源工具类 MyResUtils 获得资源ID
            ResItem resId = MyResUtils.getResItem(room_name);
            //如果 获取的id 不为0
            if (resId.resId != 0) {
                //那么我们的name 房间名称，和获取的资源id有关，给予控件
                tv_name.setText(resId.resId);
                //右边的 输入框 设置name
                et_roomName.setText(resId.resId);
            }
        }
        bean = new RoomTypeBean();
        //房间类型
        bean.type_id = getIntent().getIntExtra("room_type", 0);
        //房间图标的名字
        String room_icon = getIntent().getStringExtra("room_icon");
        //如果 不为null
        if (room_icon != null) {
            //图片的url 存放的为 图片的名字
            bean.img_url = room_icon;
            //根据图片的名字查找 drawable 资源
            int picId = getResources().getIdentifier(
                    room_icon, "drawable", getPackageName());
            //图片赋值
            iv_camera.setImageResource(picId);
        }
    }

    /**
     * 创建 房间名称重复的提示对话框
     */
    private void createHintDialog() {
        // Built only on the first duplicate; later calls just show it again.
        if (hintDialog == null) {
            //根据布局文件，装入界面
            View view = View.inflate(this, R.layout.rename_dialog, null);
            //拿到确定按钮
            TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            //点击事件
            tv_confirm.setOnClickListener(this);
            //AlertDialog的创建
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            hintDialog = builder.create();
            //获取窗口
            WindowManager.LayoutParams params = hintDialog.getWindow().getAttributes();
            //设置大小
            params.width = (int) (PreferenceUtils.getScreenWidth(this) * 0.7);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            hintDialog.getWindow().setAttributes(params);
        }
        //显示dialog
        hintDialog.show();
        // The size is set again after show(), on every call, so the 70 percent width also applies
        // to the window once it is shown.
        hintDialog.getWindow().setLayout((int) (PreferenceUtils.getScreenWidth(this) * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu:
                finish();
                break;
            case R.id.iv_camera:
                presenter.showPhotoDialog();
                break;
            //点击建立房间
            case R.id.btn_addroom:
                String name = et_roomName.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    //getEnglish 英文转换
                    String roomName = getEnglish(name);
                    System.out.println("finalReplace = " + roomName);
                    //房间名称唯一值校验
                    if (MyDbUtils.getRoomName(this, roomName, email)) {
                        //房间名称重复，提示栏提示,创建一个提示对话框。
                        createHintDialog();
                    } else {
                        // Same replacement as getEnglish: if the localized string for resId is "A"
                        // and resItem.name is "B", the input "A 2" is stored as "B 2".
                        ResItem resItem = MyResUtils.getResItem(this, name);
                        if (resItem.resId != 0) {
                            String name1 = getString(resItem.resId);
                            String finalReplace = name.replace(name1, resItem.name);
                            KLog.d("roomName = " + finalReplace);
                            bean.type_name = finalReplace;
                        } else {
                            bean.type_name = name;
                        }
                        RoomInfo info = new RoomInfo();
                        //房间 自定义名称
                        info.room_name = bean.type_name;
                        //房间图标
                        info.room_icon = bean.img_url;
                        //房间类型
                        info.room_type = bean.type_id;
                        // Next position after the user's existing rooms, e.g. 2 stored rooms give
                        // room_index 3.
                        info.room_index = MyDbUtils.getRoomCount(this, email) + 1;
                        info.create_time = MyStrUtils.getTime();
                        //user
                        info.user = PreferenceUtils.getEmailAddr(this);
                        // Generated after the other fields are filled and before the insert; it is
                        // the value passed to the next screen as room_local.
                        info.local_id = MyStrUtils.createLocalCode(info, info.room_name);
                        //插入数据库
                        MyDbUtils.insertRoomInfo(info, this);
                        //发送上传事件
                        UploadData uploadData = new UploadData();
                        uploadData.info = info;
                        // The stored RoomInfo is also posted on EventBus as an UploadData event
                        // for any subscriber to that type.
                        EventBus.getDefault().post(uploadData);

                        Intent intent = new Intent(this, SelectDeviceTypeActivity.class);
                        //存储ROOM LOCATION
                        intent.putExtra("room_local", info.local_id);
                        //启动添加设备类型Activity
                        startActivity(intent);
                        finish();
                        // Posted after finish(); each registered NameRoomActivity, this one
                        // included until onDestroy, closes on type 0.
                        EventBus.getDefault().post(new AddRoomEvent(0));
                    }
                }
                break;

            default:
                break;
            //提示框 确定按钮
            case R.id.tv_confirm:
                if (hintDialog != null) {
                    hintDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void initPresenter() {
        presenter = new NameRoomPresenter(this, this);
    }

    /**
     * EventBus 事件监听
     */
    public void onEventMainThread(AddRoomEvent event) {
        switch (event.type) {
            case 0:
                finish();
                break;
        }
    }

    /**
     * 本地资源获取中英文名称
     *
     * @param name
     * @return
     */
    private String getEnglish(String name) {
        String roomName = null;
        //通过资源工具类 MyResUtils 获得资源ID
        ResItem resItem = MyResUtils.getResItem(this, name);
        //如果 获取的id 不为0
        if (resItem.resId != 0) {
            String name1 = getString(resItem.resId);
            roomName = name.replace(name1, resItem.name);
        } else {
            roomName = name;
        }
        return roomName;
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
        //取消按钮的点击事件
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
        // Created once; the view passed on later calls is ignored.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.mydialog);
            dialog.setContentView(view);
        }
        dialog.show();
        // Reapplied after each show(): bottom gravity, full screen width, and a height that wraps
        // the content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = PreferenceUtils.getScreenWidth(this);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * @param requestCode 请求码 按钮请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //如果 图片是相册里拿的(请求码10)，则进行图片的处理
        try {
            // Both results become a file that is sent to ClipPictureActivity under CLIP_PHOTO; a
            // null file ends the flow there.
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
                // The cropped file's path replaces the drawable name in img_url, and the preview
                // is decoded from that file.
                String bitmap = data.getStringExtra("bitmap");
                KLog.d("bitmap = " + bitmap);
                bean.img_url = bitmap;
                Bitmap b = BitmapFactory.decodeFile(bitmap);
                iv_camera.setImageBitmap(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 注销EventBus，清除图片缓存
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        bitmapManger.clearAll();
    }
}
