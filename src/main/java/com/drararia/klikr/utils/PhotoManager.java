package com.drararia.klikr.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelsanix.bluetoothlib.util.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture for the activity: from the gallery (request code 10) or from the camera app
 * (request code 11). The activity's onActivityResult then asks for the picture as a file.
 */
public class PhotoManager {
    public static final int PICK_PHOTO = 10;
    public static final int TAKE_PHOTO = 11;
    private Activity activity;
    /**
     * The file the camera app was asked to write.
     */
    private File photoFile;

    public PhotoManager(Activity activity) {
        this.activity = activity;
    }

    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_PHOTO);
    }

    public void photograph() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Copies the picked picture into a file of the app's cache; null when it cannot be read.
     */
    public File selectPhoto(Uri uri) {
        if (uri == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file;
        } catch (Exception e) {
            KLog.d("selectPhoto failed: " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                KLog.d("selectPhoto close failed: " + e);
            }
        }
    }

    /**
     * The picture the camera app wrote, or null when it wrote none.
     */
    public File takePhoto() {
        if (photoFile != null && photoFile.length() > 0) {
            return photoFile;
        }
        return null;
    }
}
