/*
 * Takes a picture through PhotoManager, decodes a QR code from it on a background thread, then
 * looks its text up on Parse and finishes with the result. Control runs from onCreate to the
 * camera app, to onActivityResult, to decodeQR in MyAsyncTool's background step, to update on the
 * UI thread, to queryShare and its Parse callback. The decoded text passes from the background
 * step to the UI step through the qrText field. Every path ends in finish, and a result is set
 * only when the Parse row is found.
 */
package com.drararia.klikr.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.drararia.klikr.R;
import com.drararia.klikr.utils.MyAsyncTool;
import com.drararia.klikr.utils.PhotoManager;
import com.drararia.klikr.view.dialog.LoadingBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pelsanix.bluetoothlib.util.KLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Scans a shared-rooms QR code: takes a picture with the camera app, reads the QR code in it, and
 * looks the name it holds up in the Parse class qrdata (field dataname). On success it returns
 * result code 1111 with extra "result" = that row's datainfo (the shared rooms as JSON).
 */
public class CaptureActivity extends BaseActivity {
    /**
     * Set only when the qrdata row is found; any other outcome leaves the activity's default
     * result.
     */
    public static final int RESULT_SHARE = 1111;
    /**
     * Longest side, in pixels, of the picture that is searched for the code.
     */
    private static final int MAX_SIDE = 1024;
    private PhotoManager manager;
    private LoadingBar loadingBar;
    private String qrText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, so recreating the activity does not open the camera a second
        // time; manager must already be set by initPresenter here.
        if (savedInstanceState == null) {
            manager.photograph();
        }
    }

    @Override
    public void initPresenter() {
        manager = new PhotoManager(this);
        loadingBar = new LoadingBar(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PhotoManager.TAKE_PHOTO) {
            return;
        }
        final File photo = manager.takePhoto();
        // A cancelled capture or an empty file ends the activity with no result.
        if (resultCode != RESULT_OK || photo == null) {
            finish();
            return;
        }
        loadingBar.show();
        new MyAsyncTool().execute(new MyAsyncTool.AysncListenr() {
            @Override
            public void background() {
                // Runs off the UI thread; the result reaches update() through the qrText field.
                qrText = decodeQR(photo.getAbsolutePath());
            }

            @Override
            public void update() {
                if (qrText == null) {
                    loadingBar.close();
                    showToast(getString(R.string.capture_no_qr), Toast.LENGTH_SHORT);
                    finish();
                } else {
                    queryShare(qrText);
                }
            }
        });
    }

    /**
     * The text of the QR code in the picture file, or null when none is found.
     */
    private String decodeQR(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side fits MAX_SIDE. For example, a 4000x3000 picture
        // goes 4000, 2000, 1000, which gives sample 4 and about 1000x750 pixels. An unreadable
        // file leaves the bounds at -1, so the loop never runs and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The ARGB pixels become luminance values, binarised per local block, before the reader
        // searches them.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        // TRY_HARDER trades speed for a more thorough search, which suits a single still picture.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            KLog.d("no QR code: " + e);
            return null;
        }
    }

    /**
     * Finds the qrdata row whose dataname is the scanned text and returns its datainfo.
     */
    private void queryShare(String name) {
        KLog.d("scanned = " + name);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("qrdata");
        query.whereEqualTo("dataname", name);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // The Parse callback runs on the UI thread, so the bar can be closed and the toast
                // shown here.
                loadingBar.close();
                if (e == null && object != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", object.getString("datainfo"));
                    setResult(RESULT_SHARE, intent);
                } else {
                    KLog.d("qrdata not found: " + e);
                    showToast(getString(R.string.capture_no_share), Toast.LENGTH_SHORT);
                }
                finish();
            }
        });
    }

    @Override
    public void initView() {
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void onClick(View v) {
    }
}
