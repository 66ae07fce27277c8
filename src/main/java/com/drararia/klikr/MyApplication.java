package com.drararia.klikr;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects Parse to the server named in res/values/settings.xml before any screen starts.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
