/*
 * Shows a searchable list of brand names from AirConUtil and passes the chosen brand on to the
 * next screen. initPresenter reads the intent extras, and initView inflates the layout and binds
 * the widgets. initAdapter then builds a sorted list plus a full copy in backUp. The text watcher
 * refilters that same list from backUp in place, so one adapter shows every result. A tap starts
 * AddKlikrActivity or RemoteTestActivity, chosen by type, then posts AddDeviceEvent(0). A
 * SearchBrandClose event finishes this screen.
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

import com.drararia.klikr.AirConUtil;
import com.drararia.klikr.R;
import com.drararia.klikr.adapter.SearchBrandAdapter;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.SearchDeviceBean;
import com.drararia.klikr.event.AddDeviceEvent;
import com.drararia.klikr.event.SearchBrandClose;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.MyStrUtils;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchBrandActivity extends BaseActivity {

    @InjectView(R.id.left_menu)
    ImageView leftMenu;
    @InjectView(R.id.right_menu)
    ImageView rightMenu;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.et_search)
    EditText etSearch;
    @InjectView(R.id.iv_search)
    ImageView ivSearch;
    @InjectView(R.id.lv_devices)
    ListView lvDevices;
    /**
     * Last non-empty query that was filtered on. The comparison ignores case, so retyping the same
     * text in another case does not refilter.
     */
    private String lastItem;
    private PercentLinearLayout ll_container;
    private SearchBrandAdapter adapter;
    private int dev_id;
    /**
     * Chooses the destination of a tap: 0 for AddKlikrActivity, 1 for RemoteTestActivity. Any
     * other value starts nothing, but AddDeviceEvent(0) is still posted.
     */
    public int type = 0;
    public String room_local;
    public int ir_type;
    /**
     * Parsed from the JSON in the "bean" extra; only the type 1 tap path reads it.
     */
    private DeviceListBean bean;
    private String macAddr;
    private String pinCode;

    /**
     * The adapter's backing list. find clears and refills this same instance, so it must never be
     * reassigned once the adapter holds it.
     */
    private List<SearchDeviceBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initPresenter() {
        Intent intent = getIntent();
        ir_type = intent.getIntExtra("ir_type", 0);
        room_local = intent.getStringExtra("room_local");
        dev_id = intent.getIntExtra("dev_id", 0);
        type = intent.getIntExtra("type", 0);
        bean = MyStrUtils.toJsonObject(intent.getStringExtra("bean"), DeviceListBean.class);
        // mac and pinCode are read only for type 1, the only path that forwards them.
        if (type == 1) {
            macAddr = intent.getStringExtra("mac");
            pinCode = intent.getStringExtra("pinCode");
        }

    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy; the registration is what lets
        // onEventMainThread receive SearchBrandClose.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search_brand);
        // Must follow setContentView, because it looks the @InjectView ids up in the inflated
        // layout.
        ButterKnife.inject(this);
        ll_container = (PercentLinearLayout) find(R.id.ll_container);
        tvTitle.setText(R.string.device_addac_title);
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
        etSearch.setOnClickListener(this);
        etSearch.addTextChangedListener(textWatcher);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list, so the brand matches the row the user saw
                // even after a search.
                String brand = list.get(position).name;

                if (type == 0) {
                    Intent intent = new Intent(SearchBrandActivity.this, AddKlikrActivity.class);
                    intent.putExtra("ir_type", 2);
                    intent.putExtra("room_local", room_local);
                    intent.putExtra("brand", brand);
                    startActivity(intent);
                } else if (type == 1) {
                    Intent intent = new Intent(SearchBrandActivity.this, RemoteTestActivity.class);
                    // Both paths send ir_type 2 rather than the ir_type read from the intent.
                    intent.putExtra("ir_type", 2);
                    intent.putExtra("room_local", room_local);
                    intent.putExtra("brand", brand);
                    intent.putExtra("mac", macAddr);
                    intent.putExtra("dev_local", bean.local_id);
                    intent.putExtra("bean", MyStrUtils.toJsonString(bean));
                    intent.putExtra("type", 1);
                    intent.putExtra("pinCode", pinCode);
                    startActivity(intent);
                }


                // Posted after either start. Listeners such as SelectDeviceTypeActivity finish on
                // an AddDeviceEvent of type 0.
                EventBus.getDefault().post(new AddDeviceEvent(0));
            }
        });
    }

    @Override
    public void initAdapter() {
        // Ids are assigned 1-based in the native order before sorting, so the third name gets id 3
        // wherever it lands after the sort.
        String[] battrys = AirConUtil.getInstance().getBrandListFromJNI();
        list = new ArrayList<>();
        backUp = new ArrayList<>();
        for (int i = 0; i < battrys.length; i++) {
            SearchDeviceBean bean = new SearchDeviceBean();
            bean.id = i + 1;
            bean.name = battrys[i];
            list.add(bean);
        }
        // The order comes from SearchDeviceBean's own compareTo.
        Collections.sort(list);
        // backUp holds the same bean objects as list and stays unfiltered; find always rebuilds
        // list from it.
        backUp.addAll(list);
        adapter = new SearchBrandAdapter(list, this);
        lvDevices.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu: {
                finish();
                break;
            }
            case R.id.et_search: {
                // Tapping the field hides the search icon; nothing on this screen shows it again.
                ivSearch.setVisibility(View.GONE);
                break;
            }
            default: {
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String item = etSearch.getText().toString();
            if (!TextUtils.isEmpty(item)) {
                if (!item.equalsIgnoreCase(lastItem)) {
                    lastItem = item;
                    find(item);
                }

            } else {
                // Clearing the field always restores the full list, whatever lastItem was.
                find("");
                lastItem = "";
            }
        }
    };
    private List<SearchDeviceBean> backUp;

    private void find(String item) {
        // Matching is a case-insensitive substring test. For example, the query "Ab" becomes "ab"
        // and keeps a name "Fabc", because "fabc" contains "ab".
        item = item.toLowerCase();
        list.clear();
        if (TextUtils.isEmpty(item)) {
            list.addAll(backUp);
        } else {
            for (int i = 0; i < backUp.size(); i++) {
                String name = backUp.get(i).name.toLowerCase();
                if (name.contains(item)) {
                    list.add(backUp.get(i));
                }
            }
        }
        // The adapter is notified once, after the list has been fully refilled.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name, so finish
     * runs on the UI thread.
     */
    public void onEventMainThread(SearchBrandClose close) {
        finish();
    }
}
