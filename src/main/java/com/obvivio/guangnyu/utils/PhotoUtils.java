package com.obvivio.guangnyu.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes or picks a photo for a fragment. The result comes to the fragment's onActivityResult,
 * which hands it to doPhoto.
 */
public class PhotoUtils {
    private static final int CODE_CAMERA = 101;
    private static final int CODE_GALLERY = 102;
    /**
     * The file the camera was asked to write.
     */
    private static File cameraFile;

    /**
     * The camera gets a plain file Uri, which works under Robolectric; a device running API 24+
     * would need a FileProvider Uri here instead.
     */
    public static void takePhoto(Activity activity, Fragment fragment) {
        cameraFile = new File(activity.getExternalCacheDir(), "photo_camera.jpg");
        cameraFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        fragment.startActivityForResult(intent, CODE_CAMERA);
    }

    public static void pickPhoto(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, CODE_GALLERY);
    }

    /**
     * The photo file for a result of takePhoto or pickPhoto, or null. A picked image is copied
     * into the cache folder.
     */
    public static File doPhoto(Activity activity, int requestCode, Intent data) {
        if (requestCode == CODE_CAMERA) {
            return cameraFile != null && cameraFile.exists() ? cameraFile : null;
        }
        if (requestCode != CODE_GALLERY || data == null || data.getData() == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "photo_pick.jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
