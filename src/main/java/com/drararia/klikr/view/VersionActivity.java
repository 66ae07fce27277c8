/*
 * Shows the installed app's versionName, read from the package manager, inside a text built from a
 * string resource. The title bar has a back button that closes the screen.
 */
package com.drararia.klikr.view;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.pelsanix.bluetoothlib.util.KLog;

/**
 * Shows the version of the installed app.
 */
public class VersionActivity extends BaseActivity {
    private ImageView left_menu;

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_version);
        left_menu = (ImageView) findViewById(R.id.left_menu);
        // The title bar's left icon becomes a back button; its click finishes the activity.
        left_menu.setImageResource(R.drawable.back_icon);
        left_menu.setBackgroundResource(R.drawable.back_btn);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.version_title);
        // Stays empty when the package lookup fails, so the text then shows no number.
        String version = "";
        try {
            // Flag 0 asks for the basic package info only.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KLog.d("version not found: " + e);
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_content).replace("{version}", String.valueOf(version)));
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void initListener() {
        left_menu.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu:
                finish();
                break;
        }
    }
}
