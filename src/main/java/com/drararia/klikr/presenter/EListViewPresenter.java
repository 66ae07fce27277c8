/*
 * Abstract presenter for a paged list view, where the subclass supplies the model, loading, paging
 * and the total count.
 */
package com.drararia.klikr.presenter;

import com.drararia.klikr.iview.IListView;
import com.drararia.klikr.model.IListViewCallback;

import java.util.List;

public abstract class EListViewPresenter<T>{

    public IListView iListView;

    /**
     * initModel is called from this constructor, so a subclass's version runs before that
     * subclass's own field initializers.
     */
    public EListViewPresenter(IListView iListView,List<T> list){
        this.iListView = iListView;
        initModel(iListView,list);
    }
    public abstract void initModel(IListView iListView, List<T> list);
    //获取加载更多的数据
    public abstract void getLoadData();
    //获取加载更多的数据
    public abstract void loadMore();
    //获取表格总数
    public abstract int getTotal();

    public void getData(IListViewCallback iListViewCallback){

    }
}
