/*
 * Shows a searchable list of streaming device types for a room. When a type is picked, or the user
 * taps the "not listed" entry, it builds a new device record and hands it to AddKlikrActivity.
 * initPresenter reads the room, the IR type and a JSON device bean from the starting Intent, and
 * initView inflates the layout and injects the widgets. initAdapter loads the types once into two
 * lists, and the text watcher filters the shown list from the backup copy. Both learn methods pick
 * a unique name, start the next screen, post an AddDeviceEvent and finish.
 */
package com.drararia.klikr.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.drararia.klikr.R;
import com.drararia.klikr.adapter.SelectStreamAdapter;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.DeviceTypeBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.AddDeviceEvent;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectStreamActivity extends BaseActivity {
    @InjectView(R.id.left_menu)ImageView leftMenu;
    @InjectView(R.id.right_menu)ImageView rightMenu;
    @InjectView(R.id.tv_title)TextView tvTitle;
    @InjectView(R.id.et_search)EditText etSearch;
    @InjectView(R.id.iv_search)ImageView ivSearch;
    @InjectView(R.id.lv_devices)ListView lvDevices;
    @InjectView(R.id.tv_notListed)TextView tvNotListed;

	public int dev_id;
	public String room_local;
	public int ir_type;
	
	/**
	 * Holds the last non-empty query that was filtered on. It is compared ignoring case, so a
	 * change in case alone does not filter again, and it is null until text is first typed.
	 */
	private String lastItem;
	private SelectStreamAdapter adapter;
	/**
	 * The adapter's backing list, which find clears and refills in place; backUp keeps the full
	 * loaded set that every search filters from.
	 */
	private List<DeviceTypeBean> list;
	private List<DeviceTypeBean> backUp;
	
	private String email;
	private DeviceListBean bean;
	private PercentLinearLayout ll_container;
	/**
	 * Set on the first pick or "not listed" tap and never reset in this class, so a second tap
	 * before finish() takes effect cannot start AddKlikrActivity twice.
	 */
	private boolean isClicked;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initPresenter() {
        email = PreferenceUtils.getEmailAddr(this);

    	Intent intent = getIntent();
        ir_type = intent.getIntExtra("ir_type", 0);
        room_local = intent.getStringExtra("room_local");
		dev_id = intent.getIntExtra("dev_id", 0);
		// The "bean" extra is JSON text, parsed here into a DeviceListBean.
		bean = MyStrUtils.toJsonObject(intent.getStringExtra("bean"), DeviceListBean.class);
	}

    @Override
    public void initView() {
        setContentView(R.layout.activity_select_stream);
        // Injection must follow setContentView because the views are looked up in the inflated
        // layout; until it runs, the widget fields are null.
        ButterKnife.inject(this);

        ll_container = (PercentLinearLayout) find(R.id.ll_container);

        tvTitle.setText(R.string.device_addstreaming_title);

        leftMenu.setImageResource(R.drawable.back_icon);
        leftMenu.setBackgroundResource(R.drawable.back_btn);

        BackgroundTools.transDark(ll_container);
    }

	@Override
	public void initActionBar() {

	}

	@Override
    public void initListener() {
		leftMenu.setOnClickListener(this);
		tvNotListed.setOnClickListener(this);
		etSearch.setOnClickListener(this);
		etSearch.addTextChangedListener(textWatcher);
		
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isClicked) {
                    isClicked = true;
                    learn(position);
                }
            }
        });
	}
	
	@Override
    public void initAdapter() {
		list = new ArrayList<DeviceTypeBean>();
		backUp = new ArrayList<DeviceTypeBean>();
		// Loads device types with the argument 10, the same type_id that learn() gives an unlisted
		// device. A null result leaves both lists empty, so the list shows nothing instead of
		// failing.
		List<DeviceTypeBean> temp = MyDbUtils.getDeviceTypeList(this, 10);
		if (temp != null) {
    		list.addAll(temp);
    		backUp.addAll(temp);
		}
		
		adapter = new SelectStreamAdapter(list, this);
		lvDevices.setAdapter(adapter);
	}
	
	@Override
    public void onClick(View v){
		switch (v.getId()) {
		case R.id.left_menu:
			finish();
			break;
			
		case R.id.et_search:
			ivSearch.setVisibility(View.GONE);
			break;
			
		case R.id.tv_notListed:
            if (!isClicked) {
                isClicked = true;
                learn();
            }
			break;

		default:
			break;
		}
	}

	/**
	 * pos indexes the filtered list, not backUp, so it matches the row the user sees after a
	 * search. The record copies that type's name, ids and image, takes a name made unique by
	 * checkDevName, and is passed on as JSON.
	 */
	public void learn(int pos) {
        DeviceListBean bean = new DeviceListBean();
        bean.dev_name = checkDevName(list.get(pos).type_name, room_local);
        bean.type_id = list.get(pos).type_id;
        bean.ir_type = list.get(pos).ir_type;
        bean.dev_icon = list.get(pos).img_url;
        bean.room_local = room_local;
        bean.model_id = 0;
        bean.pin_code = PreferenceUtils.getPinCode(this);
        bean.create_time = MyStrUtils.getTime();
        bean.user = PreferenceUtils.getEmailAddr(this);

        Intent intent = new Intent(this, AddKlikrActivity.class);
        intent.putExtra("room_local", room_local);
        intent.putExtra("ir_type", list.get(pos).ir_type);
        intent.putExtra("bean", MyStrUtils.toJsonString(bean));
        startActivity(intent);
        // Posts AddDeviceEvent(0) after starting the next screen, then finishes so this picker is
        // not left on the back stack.
        EventBus.getDefault().post(new AddDeviceEvent(0));

		finish();
	}

	/**
	 * Same flow as learn(int) for a type that isn't listed: the record gets the fixed type_id 10,
	 * ir_type 3 and icon name instead of values from a row.
	 */
	public void learn(){
        DeviceListBean bean = new DeviceListBean();
        bean.dev_name = checkDevName(getString(R.string.device_add_streaming), room_local);
        bean.type_id = 10;
        bean.ir_type = 3;
        bean.dev_icon = "streaming_icon";
        bean.model_id = 0;
        bean.room_local = room_local;
        bean.create_time = MyStrUtils.getTime();
        bean.pin_code = PreferenceUtils.getPinCode(this);
        bean.user = PreferenceUtils.getEmailAddr(this);

        Intent intent = new Intent(this, AddKlikrActivity.class);
        intent.putExtra("room_local", room_local);
        intent.putExtra("ir_type", 3);
        intent.putExtra("bean", MyStrUtils.toJsonString(bean));

		startActivity(intent);
        EventBus.getDefault().post(new AddDeviceEvent(0));
		finish();
	}
	
	// Appends " 2", " 3", ... until the name is unused in this room
	private String checkDevName(String str, String room_local){
		String newStr = str;
		int i = 1;
		// Counts devices with this name in the room for the current user's email. For example,
		// with "Box" and "Box 2" taken, the loop tries "Box 2" (count 1), then "Box 3" (count 0),
		// and returns "Box 3"; the first suffix tried is 2, not 1.
		int count = MyDbUtils.getDeviceNameCount(this, newStr, room_local, email);
		
		while(count != 0) {
			i ++;
			newStr = str + " " + i;
			count = MyDbUtils.getDeviceNameCount(this, newStr, room_local, email);
		}
		
		return newStr;
	}
	
	/**
	 * Rebuilds list from backUp by case-insensitive substring match on type_name, keeping backUp's
	 * order. For example, the query "BO" becomes "bo" and keeps "Set-top Box", while an empty
	 * query restores every type. The adapter is notified because it holds this same list object.
	 */
	private void find(String item) {
		item = item.toLowerCase();
		list.clear();
		if (TextUtils.isEmpty(item)) {
			list.addAll(backUp);
		} else {

			for(int i=0; i<backUp.size(); i++){
				String iType = backUp.get(i).type_name;
				iType = iType.toLowerCase();
				if (iType.contains(item)) {
					list.add(backUp.get(i));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
        		int after) {

        }
        
        @Override
        public void afterTextChanged(Editable text) {
        	String newItem = etSearch.getText().toString();
        	if(!TextUtils.isEmpty(newItem)) {
        		// equalsIgnoreCase returns false against a null lastItem, so the first non-empty
        		// text always filters.
        		if(!newItem.equalsIgnoreCase(lastItem)) {
        			lastItem = newItem;
            		find(newItem);
        		}
        		
        	}else{
        		// Clearing the box restores the full list and resets lastItem, so retyping the
        		// previous query filters again.
        		find("");
        		lastItem = "";
        	}
            
        }
    };
}
