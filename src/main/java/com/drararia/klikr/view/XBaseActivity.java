/*
 * Abstract base activity that fixes the setup order in onCreate: initPresenter, creation of the
 * service messenger, initView, initActionBar, initListener and initAdatper, which subclasses
 * implement. It also offers helpers for a custom action bar view, a single reused toast, typed
 * view lookup and fullscreen windows. Every subclass also acts as a click listener.
 */
package com.drararia.klikr.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelsanix.bluetoothlib.xlib.XBaseServiceActivity;

public abstract class XBaseActivity extends XBaseServiceActivity implements View.OnClickListener {

    private View mActionView;
    private Toast toast = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created first so that the view, listener and adapter hooks that follow
        // can use it.
        initPresenter();
        mMessenger = createMessengerToHandleMessagesFromService();
        initView();
        initActionBar();
        initListener();
        initAdatper();
    }

    /**
     * 自定义ActionBar
     * @param layoutId
     */
    public void setActionBarLayout(int layoutId) {
        ActionBar actionBar = getSupportActionBar();
        // Does nothing when there is no support action bar, and mActionView is then left
        // unchanged.
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mActionView = inflater.inflate(layoutId, null);
            // The view was inflated with no parent, so its size is given here explicitly as
            // match-parent in both directions.
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(mActionView, layout);
        }
    }

    /**
     * 获取自定义的ActionBar的View
     * @return View
     */
    public View getActionView() {
        return mActionView;
    }


    /**
     * One Toast is reused and a later call only swaps its text. For example, showToast("a",
     * LENGTH_LONG) then showToast("b", LENGTH_SHORT) shows "b" for the long duration.
     */
    protected void showToast(String msg,int length){
        if (toast == null){
            toast = Toast.makeText(this,msg,length);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public <T extends View> T find(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment.
        return (T) getWindow().findViewById(id);
    }

    /**
     * 生成全屏的沉浸式
     */
    public void fullWindow() {
        // requestWindowFeature must come before any content is set, so this has to run before
        // initView sets the layout.
        hideTitle();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract void initActionBar();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initAdatper();

    public abstract void initPresenter();
}
