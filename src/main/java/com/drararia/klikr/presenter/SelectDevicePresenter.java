/*
 * Shows device types from the local database and turns the chosen one into the next screen.
 * getLoadData empties the shared list, refills it from MyDbUtils and asks the view to redraw.
 * searching, learn and searchBrand read entries by position from that list, so positions must
 * match the list as last loaded. searching and learn build a DeviceListBean from the chosen type,
 * the room and the stored pin code and email, then pass it as JSON. searching sends it to stream
 * selection; learn first makes the name unique in the room, opens the add screen and finishes.
 */
package com.drararia.klikr.presenter;

import android.app.Activity;
import android.content.Intent;

import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.DeviceTypeBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.iview.IListView;
import com.drararia.klikr.iview.ISelectDeviceView;
import com.drararia.klikr.model.SelectDeviceModel;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.AddKlikrActivity;
import com.drararia.klikr.view.NameDeviceActivity;
import com.drararia.klikr.view.SearchBrandActivity;
import com.drararia.klikr.view.SelectStreamActivity;

import java.util.List;

public class SelectDevicePresenter extends EListViewPresenter<DeviceTypeBean>{
    private Activity context;
    private SelectDeviceModel model;
    /**
     * Same list object handed to the superclass; it is emptied and refilled in place, never
     * replaced.
     */
    private List<DeviceTypeBean> list;
    /**
     * Read once at construction for the name check in checkDevName, while the beans read the email
     * afresh.
     */
    private String email;
    public SelectDevicePresenter(ISelectDeviceView iListView,List<DeviceTypeBean> list,Activity context) {
        super(iListView, list);
        this.context=context;
        this.list=list;
        email=PreferenceUtils.getEmailAddr(context);
    }

    @Override public void initModel(IListView iListView, List<DeviceTypeBean> list) {
        model=new SelectDeviceModel(iListView,list);
    }

    /**
     * With a null list nothing loads and the view is not refreshed.
     */
    @Override public void getLoadData() {
        if (list!=null){
            list.clear();
            initData();
            iListView.refreshList();
        }
    }
    private void initData(){
        List<DeviceTypeBean> temp= MyDbUtils.getDeviceTypeList(context,0);
        if (temp!=null){
            list.addAll(temp);
        }
    }

    /**
     * dev_name is the type name unchanged, unlike learn, and this activity stays open so the user
     * can come back to it.
     */
    public void searching(int position,String room_local){
        DeviceListBean bean=new DeviceListBean();
        bean.dev_name=list.get(position).type_name;
        bean.type_id=list.get(position).type_id;
        bean.room_local=room_local;
        bean.ir_type= list.get(position).ir_type;
        bean.dev_icon= list.get(position).img_url;
        bean.model_id=0;
        bean.pin_code= PreferenceUtils.getPinCode(context);
        bean.create_time= MyStrUtils.getTime();
        bean.user=PreferenceUtils.getEmailAddr(context);

        Intent intent=new Intent(context, SelectStreamActivity.class);
        intent.putExtra("room_local", room_local);
        intent.putExtra("ir_type", list.get(position).ir_type);
        intent.putExtra("bean", MyStrUtils.toJsonString(bean));
        context.startActivity(intent);
    }
    /**
     * The type name is made unique within the room before it goes into the bean.
     */
    public void learn(int position,String room_local){
        DeviceListBean bean=new DeviceListBean();
        bean.dev_name=checkDevName(list.get(position).type_name,room_local);
        bean.type_id=list.get(position).type_id;
        bean.ir_type= list.get(position).ir_type;
        bean.dev_icon= list.get(position).img_url;
        bean.model_id=0;
        bean.room_local=room_local;
        bean.pin_code= PreferenceUtils.getPinCode(context);
        bean.create_time= MyStrUtils.getTime();
        bean.user=PreferenceUtils.getEmailAddr(context);

        Intent intent=new Intent(context, AddKlikrActivity.class);
        intent.putExtra("room_local", room_local);
        intent.putExtra("ir_type", list.get(position).ir_type);
        intent.putExtra("bean", MyStrUtils.toJsonString(bean));
        context.startActivity(intent);
        context.finish();
    }
    /**
     * Tries the name, then name plus 2, 3 and so on until the database count for the room and
     * email is zero. Example: with "TV" and "TV 2" taken, "TV" counts 1, "TV 2" counts 1, and "TV
     * 3" counts 0, so "TV 3" is returned. A free name is returned unchanged.
     */
    private String checkDevName(String name,String room_local){
        int count=MyDbUtils.getDeviceNameCount(context,name,room_local,email);
        String temp="";
        int num=1;
        if (count!=0){
            while (count!=0){
                num++;
                temp=name+" "+num;
                count=MyDbUtils.getDeviceNameCount(context,temp,room_local,email);
            }
            name=temp;
        }
        return name;
    }

    /**
     * Reports zero, and loadMore does nothing; the whole list comes from getLoadData.
     */
    @Override public int getTotal() {
        return 0;
    }

    @Override public void loadMore() {

    }
    public void nameDevice(String room_local){
        Intent intent=new Intent(context, NameDeviceActivity.class);
        intent.putExtra("room_local",room_local);
        context.startActivity(intent);
    }

    /**
     * Passes only the room and the type's ir_type, with no bean.
     */
    public void searchBrand(int position,String room_local){
        Intent intent=new Intent(context, SearchBrandActivity.class);
        intent.putExtra("room_local",room_local);
        intent.putExtra("ir_type", list.get(position).ir_type);
        context.startActivity(intent);
    }
}
