package com.obvivio.guangnyu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the host part only. It starts the shop server stand-in, launches the manifest's
 * launcher as Robolectric's phone does, waits for the main window's home tab, writes its picture to target/screens/
 * and prints the activity's name and the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity main = startApp();
        waitFor("the home tab's categories", () -> {
            GridView grid = main.findViewById(R.id.gv_main_class);
            return grid != null && grid.getCount() > 0;
        });
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens/" + main.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + main.getClass().getName() + " (" + file + ")");
        for (String text : texts(screen)) System.out.println("  " + text);
    }
}
