/*
 * Base for ActionBarActivity screens. onCreate calls five abstract setup hooks in a fixed order,
 * and helpers cover a custom action bar view, a reused toast, typed view lookup and full-screen
 * mode. A subclass that needs views or its presenter in its own onCreate must call super.onCreate
 * first.
 */
package com.drararia.klikr.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public abstract class BaseActivity extends ActionBarActivity implements View.OnClickListener{
    private View mActionView;
    private Toast toast=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run in this order, so initView can rely on initPresenter's state, and
        // initListener runs before the adapter exists.
        initPresenter();
        initView();
        initActionBar();
        initListener();
        initAdapter();
    }

    public abstract void initPresenter();

    public abstract void initView();

    public abstract void initActionBar();

    public abstract void initListener();

    public abstract void initAdapter();

    public void setActionBarLayout(int layoutId) {
        ActionBar actionBar = getSupportActionBar();
        // Does nothing without a support action bar, which leaves getActionView returning null.
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mActionView = inflator.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(mActionView, layout);
        }
    }

    public View getActionView() {
        return mActionView;
    }


    protected void showToast(String msg,int length) {
        // One Toast is reused, so a new message replaces the visible text instead of queuing.
        // length only takes effect on the first call.
        if (toast == null) {
            toast = Toast.makeText(this, msg, length);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }


    public <T extends View> T find(int id) {
        // Unchecked cast: a mismatched T fails with ClassCastException where the caller assigns
        // the result.
        return (T) getWindow().findViewById(id);
    }

    public void fullWindow() {
        hideTitle();
        // Calls hideTitle first, whose requestWindowFeature must run before setContentView, so
        // call this before the content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideTitle(){
		/*隐藏标题*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
