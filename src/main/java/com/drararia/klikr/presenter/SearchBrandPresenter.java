/*
 * Fills a list of brand entries that it shares with its list view and filters that list by search
 * text in place. ir_type 3 loads entries from the database, ir_type 1 builds them from a fixed
 * array of brand names, and other types add nothing. The list passed in goes to both the
 * superclass and this class, so each change here becomes visible when iListView.refreshList() is
 * called. The view must be an Activity, because the constructor casts it for database access.
 */
package com.drararia.klikr.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.drararia.klikr.aircon.AirModel;
import com.drararia.klikr.bean.SearchDeviceBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.iview.IListView;
import com.drararia.klikr.model.SearchBrandModel;
import com.drararia.klikr.utils.MyStrUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchBrandPresenter extends EListViewPresenter<SearchDeviceBean>{

    private List<SearchDeviceBean> list;
    private SearchBrandModel model;
    private Activity context;
    private int ir_type;
    @Override
    public int getTotal() {
        return 0;
    }
    @Override
    public void loadMore() {

    }
    public SearchBrandPresenter(IListView iListView, List<SearchDeviceBean> list, int ir_type) {
        super(iListView, list);
        this.list = list;
        this.context = (Activity) iListView;
        this.ir_type = ir_type;
    }
    @Override
    public void initModel(IListView iListView, List<SearchDeviceBean> list) {
        model = new SearchBrandModel(iListView,list);
    }

    @Override
    public void getLoadData() {
        // Appends fresh entries without clearing first, so each call adds a full copy to whatever
        // the list already holds.
        if(list != null){
            initData();
            iListView.refreshList();
        }
    }

    /**
     * Rebuilds the full list, then keeps only names containing item, ignoring case; an empty item
     * leaves the full list.
     */
    public void getLoadData(String item) {
        if(list != null){
            list.clear();
            initData();
            if(!TextUtils.isEmpty(item)) {
                find(item);

            }
            iListView.refreshList();
        }
    }
    private void find(String item) {
        if (TextUtils.isEmpty(item)) {
            list.clear();
        } else {

            item = item.toLowerCase();
            clear(item);
        }
    }
    /**
     * Removes the first non-matching entry and restarts from the top until every name contains
     * item. Example: [Sony, LG, Samsung] with "s" drops LG, and the rescan finds both remaining
     * names match.
     */
    private void clear(String item){
        for(int i=0;i<list.size();i++){
            String str = list.get(i).name.toLowerCase();
            if(!str.contains(item)){
                list.remove(i);
                clear(item);
                break;
            }
        }
    }
    public void selectBrand(int room_id, int position) {
        AirModel.getModel(list.get(position).id);
    }

    private void initData() {
        List<SearchDeviceBean> listModel = new ArrayList<>();
        if(ir_type == 3){
            listModel.addAll(MyDbUtils.getAirList(context));
        }else if(ir_type == 1){
            String[] strings = MyStrUtils.getBrands();
            for(int i=0;i<strings.length;i++){
                String temp = strings[i];
                SearchDeviceBean t = new SearchDeviceBean();
                // Every fixed brand entry gets id 2.
                t.id = 2;
                t.name = temp;
                listModel.add(t);
            }
        }
        list.addAll(listModel);
    }
}
