package com.drararia.klikr.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.drararia.klikr.R;
import com.pelsanix.bluetoothlib.util.KLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Clips the picture file of the "path" extra to its centre square and shows it. Confirm saves the
 * square as a file of the app and returns RESULT_OK with that file's path as extra "bitmap"; Back
 * returns nothing.
 */
public class ClipPictureActivity extends BaseActivity {
    /**
     * Side of the clipped picture in pixels.
     */
    private static final int CLIP_SIZE = 400;
    private Bitmap clipped;
    private ImageView iv_clip;
    private View btn_confirm;

    @Override
    public void initPresenter() {
        clipped = clip(getIntent().getStringExtra("path"));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_clip_picture);
        iv_clip = (ImageView) findViewById(R.id.iv_clip);
        btn_confirm = findViewById(R.id.btn_confirm);
        if (clipped == null) {
            // An unreadable picture gives nothing to clip.
            finish();
            return;
        }
        iv_clip.setImageBitmap(clipped);
    }

    /**
     * Decodes the picture at no less than CLIP_SIZE on its short side, takes the centre square and
     * scales it to CLIP_SIZE; null when the file is no picture.
     */
    private Bitmap clip(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        if (shortSide <= 0) {
            return null;
        }
        int sample = 1;
        while (shortSide / (sample * 2) >= CLIP_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, CLIP_SIZE, CLIP_SIZE, true);
    }

    private void saveAndReturn() {
        File file = new File(getFilesDir(), "clip_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                clipped.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            Intent intent = new Intent();
            intent.putExtra("bitmap", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
        } catch (Exception e) {
            KLog.d("clip save failed: " + e);
        }
        finish();
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void initListener() {
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                saveAndReturn();
                break;
        }
    }
}
