/*
 * Same setup-hook order and toast, lookup and full-screen helpers as BaseActivity, but built on a
 * plain Activity with no action bar setup.
 */
package com.drararia.klikr.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public abstract class BaseActivity2 extends Activity implements View.OnClickListener{
    private View mActionView;
    private Toast toast=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run in this fixed order. Subclasses implement initAdatper under that exact
        // spelling.
        initPresenter();
        initView();
        initActionBar();
        initListener();
        initAdatper();
    }

    public abstract void initPresenter();

    public abstract void initView();

    public abstract void initActionBar();

    public abstract void initListener();

    public abstract void initAdatper();

    public View getActionView() {
        return mActionView;
    }

    protected void showToast(String msg,int length) {
        // The single reused Toast keeps the length it was first created with.
        if (toast == null) {
            toast = Toast.makeText(this, msg, length);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }


    public <T extends View> T find(int id) {
        return (T) getWindow().findViewById(id);
    }

    public void fullWindow() {
        // hideTitle's requestWindowFeature must run before setContentView, so call this before the
        // content is set.
        hideTitle();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideTitle(){
		/*隐藏标题*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
