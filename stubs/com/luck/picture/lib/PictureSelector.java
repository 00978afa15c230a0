// Stand-in for PictureSelector 2.x (com.luck.picture.lib.PictureSelector): picks pictures with the system's picker and previews one.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * create(activity).openGallery(...)...forResult(code) starts the system's picture picker; the
 * activity's onActivityResult hands its data to obtainMultipleResult, which gives the pictures
 * passed in as already selected followed by the picked ones, up to the most allowed. A picked
 * content address is copied to a file in the cache folder, so every result has a file path.
 */
public class PictureSelector {
    /** Of the picker started last: the pictures already selected and the most allowed in all. */
    static List<LocalMedia> selected = new ArrayList<>();
    static int maxSelectNum = Integer.MAX_VALUE;
    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** mimeType: PictureMimeType.ofImage(), the only kind offered. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /** Shows the picture at position full screen; a tap closes it. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView view = new ImageView(activity);
        view.setImageBitmap(BitmapFactory.decodeFile(medias.get(position).getPath()));
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    /** The selection from the picker's result data. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> picked = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        List<LocalMedia> result = new ArrayList<>(selected);
        for (Uri uri : picked) {
            String path = pathOf(uri);
            if (result.size() < maxSelectNum && path != null) {
                result.add(new LocalMedia(path));
            }
        }
        return result;
    }

    /** A file address's path, or a copy of a content address's picture in the cache folder; null if unreadable. */
    private static String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            File file = File.createTempFile("picture", ".jpg", appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
