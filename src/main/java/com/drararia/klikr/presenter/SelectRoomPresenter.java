/*
 * Lists room types read from the local database and opens the naming screen for the one picked.
 * getLoadData appends the database rows to the shared list and asks the view to redraw.
 * intentActivity reads the entry at the given position from that list and passes its name, icon
 * URL and type id on.
 */
package com.drararia.klikr.presenter;

import android.app.Activity;
import android.content.Intent;

import com.drararia.klikr.bean.RoomTypeBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.iview.IListView;
import com.drararia.klikr.model.SelectRoomModel;
import com.drararia.klikr.view.NameRoomActivity;
import com.drararia.klikr.view.dialog.LoadingBar;

import java.util.List;

public class SelectRoomPresenter extends EListViewPresenter<RoomTypeBean>{
    private SelectRoomModel model;
    private List<RoomTypeBean> list;
    private Activity context;
    private LoadingBar loadingBar;
    public SelectRoomPresenter(IListView iListView,Activity context,List<RoomTypeBean> list) {
        super(iListView, list);
        this.list=list;
        this.context=context;
        loadingBar=new LoadingBar(context);
    }
    /**
     * pos indexes the shared list as loaded by getLoadData.
     */
    public void intentActivity(int pos){
        Intent intent=new Intent(context,NameRoomActivity.class);
        intent.putExtra("room_name",list.get(pos).type_name);
        intent.putExtra("room_icon",list.get(pos).img_url);
        intent.putExtra("room_type",list.get(pos).type_id);
        context.startActivity(intent);
    }

    @Override public void initModel(IListView iListView, List<RoomTypeBean> list) {
        model=new SelectRoomModel(iListView,list);
    }

    /**
     * Appends without clearing first, so each call adds the database rows to whatever the list
     * already holds.
     */
    @Override public void getLoadData() {
        if (list!=null){
            initData();
            iListView.refreshList();
        }
    }
    private void initData(){
        List<RoomTypeBean> temp= MyDbUtils.getRoomTypeList(context);
        if (temp!=null){
            list.addAll(temp);
        }
    }

    /**
     * Reports zero, and loadMore does nothing; all rows arrive through getLoadData.
     */
    @Override public int getTotal() {
        return 0;
    }

    @Override public void loadMore() {

    }
}
