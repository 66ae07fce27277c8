/*
 * Runs the splash screen. It stores the device's country, temperature-unit choice and screen size
 * in preferences, and it prepares the remote.db database. It then plays an intro animation and
 * routes to MainActivity or HomeActivity, depending on whether a login is remembered. Country
 * detection runs on a worker thread started from initView. The database copy or upgrade runs in
 * initListener, and the animation starts in initAdatper. The stored screen width is later read
 * back through PreferenceUtils.getScreenWidth, for example to size dialogs.
 */
package com.drararia.klikr.view;

import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.pelsanix.bluetoothlib.util.KLog;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.CountryInfo;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.NetworkUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.parsetask.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class LaunchActivity extends BaseActivity2 {
    private RelativeLayout rl_content;

    @Override
    public void initView() {
        fullWindow();
        setContentView(R.layout.activity_launch);
        // The layout must be set before this lookup, because find resolves views inside the
        // content view set just above.
        rl_content = (RelativeLayout) find(R.id.rl_content);
        // Country detection may make a blocking HTTP request in getNetworkInfo, so it runs off the
        // UI thread. Its preference writes can therefore finish after the animation has already
        // started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();
        BackgroundTools.transDark(rl_content);
        screenUtils();
        String country = getResources().getConfiguration().locale.getCountry();
        System.out.println("ss = " + country);
        String language = Locale.getDefault().toString();
        System.out.println("s = " + language);

    }

    /**
     * Builds 100 "TestObject" records, each holding its index plus a 900-character string (9
     * characters repeated 100 times). It saves them in one batch call, then logs the elapsed
     * milliseconds and every assigned objectId from the callback.
     */
    private void ccc() {
        final long start = System.currentTimeMillis();
        final ArrayList<ParseObject> objectList = new ArrayList<ParseObject>();
        String repeated = "";
        for (int i = 0; i < 100; i++) {
            repeated += "asdfghjkl";
        }

        for (int i = 0; i < 100; i++) {
            ParseObject object = new ParseObject("TestObject");
            object.put("foo", i + " - " + repeated);
            objectList.add(object);
        }

        ParseObject.saveAllInBackground(objectList, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                KLog.d(e + " - done = " + (System.currentTimeMillis() - start));
                for (int i = 0; i < 100; i++) {
                    String objectId = objectList.get(i).getObjectId();
                    KLog.d("objectId = " + objectId);
                }
            }
        });
    }

    /**
     * Uses the IP-based lookup when a network is available and otherwise falls back to the phone's
     * locale. Both paths save a country code and a display name.
     */
    private void initData() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            getLocalInfo();
        } else {
            getNetworkInfo();
        }
    }

    /**
     * Derives the country from the default Locale, lowercased. For example, a US locale yields
     * "us" and the English display name "United States".
     */
    private void getLocalInfo() {
        String country = Locale.getDefault().getCountry().toLowerCase();
        String displayCountry = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
        KLog.d("country = " + country);
        KLog.d("displayCountry = " + displayCountry);
        PreferenceUtils.saveCountryName(getApplicationContext(), displayCountry);
        PreferenceUtils.saveCountryCode(getApplicationContext(), country);
        boolean isLogin = PreferenceUtils.getIsLogin(getApplicationContext());
        // The temperature unit is only seeded for users who are not logged in, so a logged-in
        // user's stored choice is not overwritten. A code containing "us" stores 0, and any other
        // code stores 1.
        if (!isLogin) {
            if (country.contains("us")) {
                PreferenceUtils.saveTemperatureUnit(getApplicationContext(), 0);
            } else {
                PreferenceUtils.saveTemperatureUnit(getApplicationContext(), 1);
            }
        }

    }

    /**
     * Sends a GET request to the URL held in the country_api string resource and parses the JSON
     * body into CountryInfo. The result is accepted only when status equals "success", ignoring
     * case. An empty response or a different status falls back to getLocalInfo.
     */
    private void getNetworkInfo() {
        String result = HttpUtils.sendGet(getString(R.string.country_api));
        if (!TextUtils.isEmpty(result)) {
            try {
                CountryInfo info = JSON.parseObject(result, CountryInfo.class);
                if (info != null) {
                    if (info.status != null && info.status.equalsIgnoreCase("success")) {
                        // Lowercased so the "us" test below matches the same way as the locale
                        // path. A null countryCode throws here and lands in the catch, before
                        // anything is saved.
                        String country = info.countryCode.toLowerCase();
                        PreferenceUtils.saveCountryCode(getApplicationContext(), country);
                        PreferenceUtils.saveCountryName(getApplicationContext(), info.country);
                        KLog.d("country = " + country);
                        KLog.d("displayCountry = " + info.country);
                        boolean isLogin = PreferenceUtils.getIsLogin(getApplicationContext());
                        if (!isLogin) {
                            if (country.contains("us")) {
                                PreferenceUtils.saveTemperatureUnit(getApplicationContext(), 0);
                            } else {
                                PreferenceUtils.saveTemperatureUnit(getApplicationContext(), 1);
                            }
                        }
                    } else {
                        getLocalInfo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getLocalInfo();
        }
    }

    /**
     * Reads the real display metrics from the window manager and saves height, width and density
     * together. LearningActivity later reads the saved width to size its dialog at 70% of the
     * screen.
     */
    private void screenUtils() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        //把屏幕数据保存到SP里面去
        PreferenceUtils.saveScreenInfo(this, metric.heightPixels, metric.widthPixels, metric.density);
        int width = metric.widthPixels;       //屏幕宽度（像素）
        int height = metric.heightPixels;      //屏幕高度（像素）
        float density = metric.density;

        KLog.d(width + "-" + height);
        KLog.d("density = " + density);
    }


    @Override
    public void initListener() {
        // Runs the database copy or upgrade on the main thread, before the animation in
        // initAdatper starts.
        CopyAndLoadDB();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initActionBar() {

    }

    /**
     * Loads the launch animation and uses its end callback as the routing point, so the next
     * screen opens only after the animation completes.
     */
    @Override
    public void initAdatper() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.launch);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String emailAddr = PreferenceUtils.getEmailAddr(LaunchActivity.this);
                KLog.d("emailAddr = " + emailAddr);
                ParseUser user = ParseUser.getCurrentUser();
                String sessionToken = null;
                if (user != null) {
                    sessionToken = user.getSessionToken();
                    KLog.d("sessionToken present = " + !TextUtils.isEmpty(sessionToken));
                }
                // Only when there is neither a Parse session token nor a saved email does the flow
                // go to MainActivity. Either one alone is enough to open HomeActivity.
                if (TextUtils.isEmpty(sessionToken) && TextUtils.isEmpty(emailAddr)) {
                    Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash screen from the back stack, so Back does not
                    // return to it.
                    finish();
                } else {
                    Intent intent = new Intent(LaunchActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        rl_content.startAnimation(animation);
    }

    /**
     * Holds one learned key with renamed fields. copy maps key_name to name, study_cmd to cmd and
     * study_icon to icon.
     */
    public class Test {
        public int key_code;//Key序号
        public String name;//名称
        public String cmd;//学习码
        public String icon;//图标名称

        public void copy(LearningBean temp) {
            this.key_code = temp.key_code;
            this.name = temp.key_name;
            this.cmd = temp.study_cmd;
            this.icon = temp.study_icon;
        }
    }


    /**
     * Copies the packaged asset into a "remote" folder under the databases path, unless a file of
     * that name is already there. In that case it only logs the existing file's size.
     */
    private void copyAssets() {

        AssetManager assetManager = getAssets();
        String filename = "klikr.mp4";
        try {
            InputStream in = assetManager.open(filename);

            File fold = getDatabasePath("remote");
            if (!fold.exists()) {
                fold.mkdirs();
            }

            File outFile = new File(getDatabasePath("remote"), filename);
            if (outFile.exists()) {
                long length = outFile.length();
                Log.d("System.out", "outFile = " + length);
            } else {
                OutputStream out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + filename, e);
        }
    }

    /**
     * On first run, streams the asset byte for byte into databases/remote.db in 1 KB chunks. On
     * later runs it reads the stored data version and upgrades the database when that version is
     * below 1.0.1.
     */
    private void CopyAndLoadDB() {
        AssetManager assetManager = getAssets();
        try {
            String filename = "klikr.mp4";
            // Uses the parent folder of the remote.db path and creates it if it is missing, so the
            // FileOutputStream below has a directory to write into.
            File dir = getDatabasePath("remote.db").getParentFile();
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdir();
            }
            File file = new File(dir, "remote.db");
            if (!file.exists()) {
                // 资源文件复制为 remote.db
                InputStream is = assetManager.open(filename);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            } else {
                String verStr = MyDbUtils.getVersion(this);
                // Removes the dots to turn the version into an integer. For example, "1.0.0"
                // becomes 100, which is below 101, so updateDBData runs and the version is set to
                // "1.0.1". A version of "1.0.1" becomes 101 and nothing is upgraded. A version
                // that is not numeric throws and is caught below.
                int ver = Integer.parseInt(verStr.replace(".", ""));
                KLog.d("ver = " + ver);
                if (101 > ver) {
                    MyDbUtils.updateDBData(this, ver);
                    MyDbUtils.updateVersion("1.0.1", this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies until read returns -1 (end of stream). The caller owns both streams and must flush
     * and close them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
