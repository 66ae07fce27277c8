/*
 * Runs the home screen: a two-column grid of rooms with an edit mode for drag reordering and
 * deletion, a share mode for picking rooms to put in a QR code, and a path back from the QR
 * scanner. HomePresenter owns the data work and fills the same room list the adapter shows, then
 * calls back into the IHomeView methods here to switch modes or redraw. The flags enableEditor and
 * enableShare, read by the action-bar handlers, must agree with the adapter's isShow and isShare,
 * which the click and back handlers read. EventBus events push uploads, updates, logout and
 * share-count changes into the screen, and the presenter is tied to a background service through a
 * Messenger.
 */
package com.drararia.klikr.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.squareup.picasso.Picasso;
import com.drararia.klikr.AirConUtil;
import com.drararia.klikr.R;
import com.drararia.klikr.adapter.HomeItemAdapter;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.CheckShareData;
import com.drararia.klikr.event.LogoutEvent;
import com.drararia.klikr.event.UpdateEvent;
import com.drararia.klikr.event.UploadData;
import com.drararia.klikr.iview.IHomeView;
import com.drararia.klikr.presenter.HomePresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.CommonUtils;
import com.drararia.klikr.utils.MyAnimationUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.drararia.klikr.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.drararia.klikr.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.drararia.klikr.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends XBaseActivity implements IHomeView {

	private final String TAG = "MainTabServiceActivity";

	private LinearLayout ll_rightMenu, ll_leftMenu, ptr_scv;

	private TextView tv_title;

	private PercentRelativeLayout rl_pane, rl_shareHint, rl_deleteHint;

    private TextView tv_name, tv_klikr, tv_noRoom,tv_createQR;

	private RecyclerView mRecyclerView;
	private ImageView iv_settings, iv_cancel, iv_confirm, iv_add, iv_sharePane, iv_voice;
    /**
     * The room list shown on screen, passed by reference to both the adapter and the presenter, so
     * the presenter fills it and the adapter draws it with no copying.
     */
    private List<RoomInfo> list = new ArrayList<RoomInfo>();

    /**
     * Snapshot filled by backUpList and copied back by recoverList.
     */
    private List<RoomInfo> backup = new ArrayList<RoomInfo>();

	/**
	 * True only between enableItemEditor and disableItemEditor; onClick uses it with enableShare
	 * to decide what the cancel and confirm buttons do.
	 */
	private    boolean enableEditor = false;
	private    boolean enableShare = false;

	private RecyclerViewDragDropManager  mRecyclerViewDragDropManager;

    /**
     * Rooms marked for deletion, shared with the adapter and handed to the presenter through
     * getDeleteList.
     */
    private List<RoomInfo> deleteList = new ArrayList<RoomInfo>();
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.Adapter mWrappedAdapter;

	private RecyclerView.LayoutManager mLayoutManager;
	private ObjectAnimator animator;
	private HomePresenter homePresenter;
	/**
	 * Time of the last accepted add-button tap, used to ignore repeat taps within one second.
	 */
	private long lastClickTime;

	private boolean enableVoiceControl ;

	private Handler handler = new Handler();

	private HomeItemAdapter itemAdapter ;

    /**
     * Request code for the scanner; onActivityResult pairs it with result code 1111 before reading
     * the scanned text.
     */
    private final int CAPTURE = 333;

	private  HomeItemAdapter.MyClickListener myClickListener = new HomeItemAdapter.MyClickListener() {
		@Override
		public void click(int position) {
			// A tap opens the room only in normal mode; in edit or share mode the adapter handles
			// taps itself. Request code 111 lets the presenter react when the room screen returns.
			if(!itemAdapter.isShow()&&!itemAdapter.isShare()){
                Intent intent = new Intent(HomeActivity.this,RoomDetailActivity.class);
                intent.putExtra("room_local", list.get(position).local_id);
                intent.putExtra("roomName", list.get(position).room_name);
				intent.putExtra("lastDevLocal",MyDbUtils.getLastDevLocal(HomeActivity.this,list.get(position).local_id,list.get(position).user));
                startActivityForResult(intent,111);
			}
		}
	};

	private  HomeItemAdapter.MyLongClickListener myLongClickListener = new HomeItemAdapter.MyLongClickListener() {
		@Override
		public void click(int position) {
			// A long press toggles edit mode, but is ignored in share mode so the two modes never
			// overlap.
			if(!itemAdapter.isShare()){
				if(!itemAdapter.isShow()){
					homePresenter.showItemEditor();
				}else{
					homePresenter.hideItemEditor();
				}
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // homePresenter is already in use right after super.onCreate, so initPresenter must have
        // run by this point.
        homePresenter.initService();
		homePresenter.openBlueTooth();
        initPinCode();
        // Static flag read by isHomeActivityIsExist; it stays true until onDestroy.
        isActivityExist = true;
		AirConUtil.getInstance();
        initAnimation();
        Log.d("MainService", "onCreate .isActivityExist:" + isActivityExist);
    }

   private void initPinCode(){
       // Runs only when no PIN is stored. It derives one from the decimal text of the email's
       // hashCode: for an address of six or more characters it keeps the first six characters of
       // that text, so "1234567890" gives "123456"; shorter addresses keep the whole text.
       String temp = PreferenceUtils.getPinCode(this);
       if(TextUtils.isEmpty(temp)){
           String emailAddr= PreferenceUtils.getEmailAddr(this);
           String hash = String.valueOf(emailAddr.hashCode());
           if(!TextUtils.isEmpty(emailAddr)) {
               if (emailAddr.length() >= 6) {
                   String pin_code = hash.substring(0,6);
                   PreferenceUtils.savePinCode(this,pin_code);
               } else {
                   String pin_code = hash;
                   PreferenceUtils.savePinCode(this,pin_code);
               }
           }
       }
   }
    @Override
    public void initActionBar() {
		// Inflates four image buttons from one layout without attaching them, gives each the id
		// that onClick switches on, then adds them in order: cancel before settings on the left,
		// confirm before add on the right.
		LayoutInflater inflater = LayoutInflater.from(this);
		iv_confirm = (ImageView) inflater.inflate(R.layout.actionbar_img_item, ll_rightMenu,false);
		iv_settings = (ImageView) inflater.inflate(R.layout.actionbar_img_item,ll_leftMenu,false);
        iv_cancel = (ImageView) inflater.inflate(R.layout.actionbar_img_item,ll_leftMenu,false);
		iv_add = (ImageView) inflater.inflate(R.layout.actionbar_img_item,ll_rightMenu,false);
        iv_cancel.setId(R.id.iv_cancel);
		iv_confirm.setId(R.id.iv_confirm);
		iv_settings.setId(R.id.iv_settings);
		iv_add.setId(R.id.iv_add);
		// Icons are scaled to 80% of the action bar height, truncated to int; a 56 px bar gives 44
		// px.
		int height = (int) (CommonUtils.getActionbarHeight(this) *0.8);
		Picasso.with(HomeActivity.this).load(R.drawable.confirm_icon).resize(height,height).into(iv_confirm);
        Picasso.with(HomeActivity.this).load(R.drawable.delete_icon).resize(height, height).into(iv_cancel);
		Picasso.with(HomeActivity.this).load(R.drawable.settings).resize(height,height).into(iv_settings);
        Picasso.with(HomeActivity.this).load(R.drawable.add_icon).resize(height,height).into(iv_add);
        // Confirm and cancel start hidden and appear only in edit or share mode.
        iv_confirm.setVisibility(View.GONE);
        iv_cancel.setVisibility(View.GONE);
        ll_leftMenu.addView(iv_cancel);
		ll_leftMenu.addView(iv_settings);
		ll_rightMenu.addView(iv_confirm);
		ll_rightMenu.addView(iv_add);
	}

    @Override
    public void initView() {
		setContentView(R.layout.activity_home);

		tv_title = (TextView)find(R.id.tv_title);
		ptr_scv = (LinearLayout) find(R.id.ptr_scv);
		ll_rightMenu = (LinearLayout) find(R.id.ll_rightMenu);
		ll_leftMenu = (LinearLayout) find(R.id.ll_leftMenu);
		rl_pane = (PercentRelativeLayout)find(R.id.rl_pane);
		rl_shareHint  = (PercentRelativeLayout)find(R.id.rl_shareHint);
        rl_deleteHint = (PercentRelativeLayout)find(R.id.rl_deleteHint);
        iv_voice = (ImageView)find(R.id.iv_voice);
		iv_sharePane = (ImageView)find(R.id.iv_sharePane);
		tv_name = (TextView)find(R.id.tv_name);
		tv_klikr = (TextView)find(R.id.tv_klikr);
        tv_noRoom = (TextView) find(R.id.tv_noRoom);
		tv_title.setText(R.string.home_title);
        mRecyclerView =(RecyclerView) find(R.id.recycler_view);
		int screenWidth = PreferenceUtils.getScreenWidth(this);
		// Right and bottom padding is about 2.86% of the stored screen width; 1080 px gives 30 px
		// after truncation.
		int right = (int)(screenWidth*0.028572);
		mRecyclerView.setPadding(0,0,right,right);
        BackgroundTools.transDark(ptr_scv);
		String firstName = PreferenceUtils.getFirstName(this);
		// The view keeps its layout text unless a first name is stored.
		if(!TextUtils.isEmpty(firstName))
			tv_name.setText(firstName);
    }

    /**
     * Shows the device count for the stored email, plural above one: 0 gives "0 KlikR" with the
     * voice icon hidden, 1 gives "1 KlikR", 3 gives "3 KlikRs". setVoiceIconVisible still hides
     * the icon when voice control is off. Device discovery is stopped first.
     */
    private void refreshCount() {
		BleControl.stopDiscovery();
		String email = PreferenceUtils.getEmailAddr(this);
        int count = MyDbUtils.getAllDeviceCount(this,email);
        if(count>1){
			tv_klikr.setText(""+count+" KlikRs");
            setVoiceIconVisible(true);
		}else{
			tv_klikr.setText(""+count+" KlikR");
            if(count == 0){
                setVoiceIconVisible(false);
            }else{
                setVoiceIconVisible(true);
            }
		}
    }
    
	private void initAnimation() {
	}

	private void stopAnimation(){
	}
	@Override
    public void initListener() {

        iv_sharePane.setOnClickListener(this);
        iv_voice.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
		iv_confirm.setOnClickListener(this);
		iv_settings.setOnClickListener(this);

    }


    @Override
    public void initAdatper() {
		// Two columns, vertical scrolling. Drag starting on move stays off until edit mode turns
		// it on.
		mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
		mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
		mRecyclerViewDragDropManager.setInitiateOnMove(false);

		 itemAdapter = new HomeItemAdapter(list,deleteList,this);
        itemAdapter.setClickListener(myClickListener);
        itemAdapter.setLongClickListener(myLongClickListener);
		mAdapter = itemAdapter;
		// The drag manager wraps the real adapter; the RecyclerView must get the wrapper, while
		// data changes are still signalled on itemAdapter.
		mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(itemAdapter);
        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);

        if (supportsViewElevation()) {
            // Lollipop or later has native drop shadow feature.
        }

        // Attached last, after the layout manager, adapter and animator are set on the
        // RecyclerView.
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
	}
    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= 21);
    }
    private Animation abAnimation1;
    private Animation abAnimation2;
	private Animation abAnimation3;
    private Animation abAnimation4;

	private Animation abAnimation5;
	/**
	 * Builds each animation on first use and caches it. Styles 2 and 3 map to MyAnimationUtils
	 * styles 3 and 2. Styles 1 and 4 both use style 1 but are separate objects, because each ends
	 * by restoring a different pair of buttons. Any other style returns null.
	 */
	private Animation getAnimation(int style){
		Animation result = null ;
		switch (style){
			case 0:
				if(abAnimation1 == null){
					abAnimation1 = MyAnimationUtils.getAnimation(this,0);
				}
				result = abAnimation1;
				break;
			case 1:
				if(abAnimation2 == null){
					abAnimation2 = MyAnimationUtils.getAnimation(this,1);
					// Attached once at creation: when the exit animation ends, confirm hides and
					// add comes back.
					abAnimation2.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
								iv_confirm.setVisibility(View.GONE);
								iv_add.setVisibility(View.VISIBLE);
						}
					});
				}
				result = abAnimation2;
				break;
			case 2:
				if(abAnimation3 == null){
					abAnimation3 = MyAnimationUtils.getAnimation(this,3);
				}
				result = abAnimation3;
				break;
			case 3:
				if(abAnimation4 == null){
					abAnimation4 = MyAnimationUtils.getAnimation(this,2);
				}
				result = abAnimation4;
				break;
			case 4:
				if(abAnimation5 == null){
					abAnimation5 = MyAnimationUtils.getAnimation(this,1);
				}
				// Attached again on every call, replacing the previous listener: when the exit
				// animation ends, cancel hides and settings comes back.
				abAnimation5.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						iv_cancel.setVisibility(View.GONE);
						iv_settings.setVisibility(View.VISIBLE);
					}
				});
				result = abAnimation5;
				break;

			default:
				result = null;
				break;
		}

		return result;
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The preference is read before refreshCount, because setVoiceIconVisible checks
		// enableVoiceControl.
		enableVoiceControl = PreferenceUtils.getIsEnableVoiceControl(this);
		int i = (enableVoiceControl?View.VISIBLE:View.GONE);
		iv_voice.setVisibility(i);
		refreshCount();
		// Reloads rooms on every return to the screen, so changes made in other screens show up.
		homePresenter.getLoadData();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// The presenter sees every result first; the scanner case is then handled here.
		homePresenter.activityResult(requestCode,resultCode,data);
        if(resultCode == 1111){       //从CaptureActivity返回
            if (requestCode == CAPTURE) {
				String result = data.getStringExtra("result");
				if( result != null){
					KLog.d("result = " + result);
					// The scanned text goes to the presenter as JSON; a null result is skipped.
					homePresenter.parseJson(result);
				}
            }
        }
    }

	private Dialog shareDialog;

	private void showShareDialog(){
		// The dialog and its views are built once and reused; only the create-QR option is updated
		// on each show.
		if(shareDialog == null){
			View view = View.inflate(this, R.layout.share_dialog, null);
			tv_createQR = (TextView) view.findViewById(R.id.tv_createQR);
			TextView tv_scan = (TextView) view.findViewById(R.id.tv_scan);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_scan.setOnClickListener(this);
            tv_cancel.setOnClickListener(this);
			shareDialog = new Dialog(this, R.style.loadingDialog);
			shareDialog.setContentView(view);
		}
		// With no rooms the create-QR option is greyed and loses its listener, so there is nothing
		// to share.
		if(list.size() == 0){
			tv_createQR.setTextColor(getResources().getColor(R.color.gray_black));
			tv_createQR.setOnClickListener(null);
		}else{
			tv_createQR.setTextColor(getResources().getColor(R.color.blue_text));
			tv_createQR.setOnClickListener(this);
		}
		shareDialog.show();
		// Window attributes are set after show(): bottom-aligned and 90% of screen width, so 1080
		// px gives 972 px.
		WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
		int screenWidth = PreferenceUtils.getScreenWidth(this);
		params.gravity = Gravity.BOTTOM;
		params.width = (int)(screenWidth*0.9);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		shareDialog.getWindow().setAttributes(params);
		shareDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_add:
				// Taps less than 1000 ms after the last accepted one are dropped, so a double tap
				// opens one room-type screen.
				if(System.currentTimeMillis() - lastClickTime >= 1000L) {
					lastClickTime = System.currentTimeMillis();
					Intent intent2 = new Intent(this, SelectRoomTypeActivity.class);
					startActivity(intent2);
				}
				break;
			case R.id.iv_cancel:
				// Cancel means different things by mode: undo pending deletions in edit mode,
				// leave share mode in share mode; if both flags or neither are set it does
				// nothing.
				if(enableEditor && !enableShare){
                    homePresenter.cancelDeletion();
                    KLog.d("cancelDeletion ");
				}else if(!enableEditor && enableShare){
                    homePresenter.hideShare();
                    KLog.d("hideShare ");
                }
				break;
            case R.id.iv_confirm:
                    if(enableEditor && !enableShare){
                        homePresenter.confirmDeletion();
                    }else if(!enableEditor && enableShare) {
                        // In share mode the QR is built from the selected rooms before share mode
                        // is left, since leaving clears the selection state.
                        homePresenter.initQR();
						homePresenter.hideShare();
					}
				// Runs after either branch, since a deletion can change the device count.
				refreshCount();
                break;
            case R.id.iv_settings:
                Intent intent = new Intent(this,SettingActivity.class);
                startActivity(intent);
                break;
			case R.id.left_menu:
				Toast.makeText(this, "left ~", Toast.LENGTH_SHORT).show();
				break;
			case R.id.right_menu:
				Toast.makeText(this, "right ~", Toast.LENGTH_SHORT).show();
				break;
			case R.id.iv_sharePane:
                	showShareDialog();
				break;
            case R.id.iv_voice:
                Intent intent1 = new Intent(this,VoiceControlActivity.class);
                startActivity(intent1);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            case R.id.tv_cancel:			//取消分享
                if(shareDialog!=null){
                    shareDialog.dismiss();
                }
                break;
            case R.id.tv_createQR:			//生成二维码
                if(shareDialog!=null){
                    shareDialog.dismiss();
                }
                // Reloads the rooms before entering share mode so the selection starts from
                // current data.
                homePresenter.getLoadData();
                homePresenter.showShare();
                break;
            case R.id.tv_scan:			//扫描二维码
                if(shareDialog!=null){
                    shareDialog.dismiss();
                }
                Intent intent3 = new Intent(this,CaptureActivity.class);
                // Uses CAPTURE so onActivityResult can tell the scanner result apart.
                startActivityForResult(intent3, CAPTURE);
                break;
			default:
				break;
		}
	}

	@Override
	public void refreshList() {
		itemAdapter.notifyDataSetChanged();
        if(list.size() == 0){
            tv_noRoom.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else{
            tv_noRoom.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
		refreshCount();
        initAnimation();
	}

	@Override
	protected void onPause() {
		// Cancels any drag in progress before the activity pauses, so a dragged item is not left
		// floating.
		mRecyclerViewDragDropManager.cancelDrag();

		super.onPause();
	}

	@Override
	public void initPresenter() {
		// The presenter gets this view and the same list the adapter draws, so its loads show up
		// after refreshList.
		homePresenter = new HomePresenter(this,list,this);
	}

	@Override
	public void onBackPressed() {
		// Back leaves share mode first, then edit mode; only in normal mode does it close the
		// screen.
		if(itemAdapter.isShare()){
			homePresenter.hideShare();
		} else {
            if (itemAdapter.isShow()) {
                homePresenter.hideItemEditor();
            } else {
                super.onBackPressed();
            }
        }
	}

	@Override
	public void enableItemEditor() {
		// Turning on drag on move lets items be dragged without a long press while editing.
		mRecyclerViewDragDropManager.setInitiateOnMove(true);
		enableEditor = true;
		itemAdapter.setVisbility(true);
		itemAdapter.notifyDataSetChanged();
		iv_confirm.startAnimation(getAnimation(0));
		iv_cancel.startAnimation(getAnimation(0));
		iv_confirm.setVisibility(View.VISIBLE);
		// enableEditor was set true just above, so cancel is always shown here.
		if(enableEditor){
			iv_cancel.setVisibility(View.VISIBLE);
		}
		iv_add.setVisibility(View.GONE);
		iv_settings.setVisibility(View.GONE);
		tv_title.setText(R.string.home_edit_title);
		rl_pane.setVisibility(View.GONE);
        rl_deleteHint.setVisibility(View.VISIBLE);
	}

	@Override
	public void disableItemEditor() {
		mRecyclerViewDragDropManager.setInitiateOnMove(false);
		enableEditor = false;
		itemAdapter.setVisbility(false);
		itemAdapter.notifyDataSetChanged();
        if(!enableEditor) {
            iv_cancel.startAnimation(getAnimation(4));
        }
		iv_confirm.startAnimation(getAnimation(1));
		tv_title.setText(R.string.home_title);
		rl_pane.setVisibility(View.VISIBLE);
        rl_deleteHint.setVisibility(View.GONE);
	}

	@Override
	public void enableItemShare() {
		enableShare = true;
		itemAdapter.setIsShare(true);
		itemAdapter.notifyDataSetChanged();
		tv_title.setText(R.string.home_share_selection_title);
		iv_cancel.startAnimation(getAnimation(0));
        iv_add.setVisibility(View.GONE);
        iv_settings.setVisibility(View.GONE);
		iv_cancel.setVisibility(View.VISIBLE);
		rl_pane.setVisibility(View.GONE);
        rl_shareHint.setVisibility(View.VISIBLE);
	}

	@Override
	public void disableItemShare() {

		enableShare = false;
		itemAdapter.setIsShare(false);
		itemAdapter.notifyDataSetChanged();
		tv_title.setText(R.string.home_title);
        // Same exit animations as leaving edit mode, restoring settings and add when they end.
        iv_cancel.startAnimation(getAnimation(4));
        iv_confirm.startAnimation(getAnimation(1));
		rl_pane.setVisibility(View.VISIBLE);
        rl_shareHint.setVisibility(View.GONE);
	}

	@Override
	public void backUpList(List<RoomInfo> list) {
		// Clears first so repeated backups do not pile up entries.
		backup.clear();
		backup.addAll(list);
	}

	@Override
	public void recoverList(List<RoomInfo> list) {
		// Clears and refills the list passed in, in place, so any holder of that same list object,
		// such as the adapter, sees the restored rooms.
		list.clear();
		list.addAll(backup);
	}

	@Override
	public List<RoomInfo> getDeleteList() {
		return deleteList;
	}

    @Override
    public void setVoiceIconVisible(boolean show) {
        if(show && enableVoiceControl){
            iv_voice.setVisibility(View.VISIBLE);
        }else{
            iv_voice.setVisibility(View.GONE);
        }
    }

    @Override
    protected Messenger createMessengerToHandleMessagesFromService() {
        // Messages from the service are handled by the presenter's handler, not by this activity.
        Messenger aNewMessenger = new Messenger(homePresenter.getIncomHanlder());
        return aNewMessenger;
    }

    @Override
    protected void onServiceConnection(ComponentName className,
                                       IBinder service) {
        homePresenter.serviceConntection();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        homePresenter.serviceDisconnected();
    }

    @Override
    protected void onDestroy() {
        // Teardown: close the service connection, stop discovery, unregister from EventBus so no
        // event reaches a dead screen, free the service, then release the grid.
        homePresenter.closeConnection();
        BleControl.stopDiscovery();
        EventBus.getDefault().unregister(this);
        homePresenter.freeService();
        stopAnimation();
        AirConUtil.release();
        destroyRecycle();
        super.onDestroy();
        // Cleared after super.onDestroy, so isHomeActivityIsExist reports false only once teardown
        // is complete.
        isActivityExist = false;
        Log.d("MainService", "onDestroy .isActivityExist:" + isActivityExist);

    }

    private void destroyRecycle(){
		// The drag manager is released before the adapter is detached, then the wrapper chain is
		// released and every grid reference is dropped.
		if (mRecyclerViewDragDropManager != null) {
			mRecyclerViewDragDropManager.release();
			mRecyclerViewDragDropManager = null;
		}

		if (mRecyclerView != null) {
			mRecyclerView.setItemAnimator(null);
			mRecyclerView.setAdapter(null);
			mRecyclerView = null;
		}

		if (mWrappedAdapter != null) {
			WrapperAdapterUtils.releaseAll(mWrappedAdapter);
			mWrappedAdapter = null;
		}
		mAdapter = null;
		mLayoutManager = null;
	}
    /**
     * The event arrives on the main thread. The uploads run on a new thread to keep them off it.
     * Order: room, then the device together with its learn list, then each listed device, then
     * each learn entry on its own when no device came with them.
     */
    public void onEventMainThread(UploadData event) {
        KLog.d("UploadData");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The event is read inside the new thread, so each presenter upload call runs off
                // the main thread.
                RoomInfo info = event.info;
                if(info!=null)HomeActivity.this.homePresenter.uploadRoominfo(info);
                if(event.deviceBean != null)HomeActivity.this.homePresenter.uploadDeviceInfo(event.deviceBean,event.learnList);
                if(event.deviceList!= null){
                    for(int i = 0;i<event.deviceList.size();i++){
                        DeviceListBean bean = event.deviceList.get(i);
                        homePresenter.uploadDeviceInfo(bean);
                    }
                }
                // With a device present the learn list was already sent alongside it, so entries
                // are uploaded one by one only without one.
                if(event.learnList!=null && event.deviceBean == null){
                    for(int i = 0;i<event.learnList.size();i++){
                        LearningBean temp = event.learnList.get(i);
                        homePresenter.uploadStudyCmdInfo(temp);
                    }
                }
            }
        }).start();
    }
    private boolean logout = false;
    public void onEventMainThread(LogoutEvent event){
        // Set before finish so the flag is already true during teardown.
        logout = true;
		finish();
    }

	public void onEventMainThread(CheckShareData event) {
		// Counts selected rooms; confirm is visible only when at least one is selected, so 0 hides
		// it and 2 shows it.
		int count = 0;
		for(int i = 0 ;i<list.size();i++){
			RoomInfo info = list.get(i);
			if(info.isShare){
				count++;
			}
		}
		if(count >0){
			iv_confirm.setVisibility(View.VISIBLE);
		}else{
			iv_confirm.setVisibility(View.GONE);
		}

	}

	public void onEventMainThread(UpdateEvent event) {
		// Each part of the event is optional; the room indexes, the device and the learned keys
		// are each passed to the presenter only when present.
		if(event!= null){
			if(event.roomList!=null){
                for(int i = 0;i<event.roomList.size();i++) {
                	RoomInfo info = event.roomList.get(i);
                   homePresenter.updateRoomIndex(info);
                }
			}
            if(event.deviceBean!=null){
                homePresenter.updateDevice(event.deviceBean);
            }
            if(event.learnList!=null){
                KLog.d("HomePresenter", "event.learnList = " + event.learnList.size());
                for(int i = 0;i<event.learnList.size();i++) {
                    LearningBean learningBean = event.learnList.get(i);
                    homePresenter.updateStudyKey(learningBean);
                }
            }
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

    /**
     * Reports the static flag, shared by all instances, set in onCreate and cleared in onDestroy.
     */
    public static boolean isHomeActivityIsExist(Context cxt){
        Log.d("MainService", "isHomeActivityIsExist .isActivityExist:" + isActivityExist);
        return isActivityExist;
    }
    private static boolean isActivityExist = false;

	private Runnable gctask = new Runnable() {
		@Override
		public void run() {
			// Requests garbage collection, then removes any further posts of this same task from
			// the handler.
			System.gc();
			Runtime.getRuntime().gc();
			handler.removeCallbacks(this);
		}
	};
}
