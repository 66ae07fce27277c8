/*
 * Encodes the "data" extra as a QR code with ZXing and shows it as a bitmap sized from the screen
 * width. initPresenter reads the extra before initView draws. When the extra is missing, the image
 * view keeps whatever its layout gives it.
 */
package com.drararia.klikr.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.drararia.klikr.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelsanix.bluetoothlib.util.KLog;

/**
 * Shows the QR code of the intent's "data" extra: the name under which the shared rooms are stored
 * in the Parse class qrdata.
 */
public class QRCreateActivity extends BaseActivity {
    private String data;
    private ImageView iv_qr;

    @Override
    public void initPresenter() {
        data = getIntent().getStringExtra("data");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_qr_create);
        iv_qr = (ImageView) findViewById(R.id.iv_qr);
        // The code takes 70% of the screen width.
        int size = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
        // For example, a screen 1080 pixels wide asks for a 756x756 code.
        Bitmap bitmap = createQRBitmap(data, size);
        if (bitmap != null) {
            iv_qr.setImageBitmap(bitmap);
        }
    }

    /**
     * Black modules on white; null when there is nothing to encode.
     */
    private Bitmap createQRBitmap(String text, int size) {
        if (text == null || size <= 0) {
            return null;
        }
        try {
            // The writer scales the modules up to fill the requested size, quiet zone included, so
            // the matrix is at least size by size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major order with index y * width + x, the layout Bitmap.createBitmap
                    // expects when the stride equals the width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            KLog.d("createQRBitmap failed: " + e);
            return null;
        }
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
