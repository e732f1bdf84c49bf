package com.CalreVik.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.CalreVik.driver.api2.ApiConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app in Robolectric from its launcher activity, follows
 * the activities it opens, prints the one in front and writes its screen to target/screen.png.
 * Not a test (surefire's default includes leave it out); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        ApiConstants.API_URL = System.getProperty("api.url", "http://127.0.0.1:1/");
        ApiConstants.LOCATION_API_URL = ApiConstants.API_URL;
        AppRunner.prepareDevice();
        Activity front = AppRunner.launch();
        for (Activity next = AppRunner.next(5000); next != null; next = AppRunner.next(3000)) {
            front = next;
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity in front: " + front.getClass().getName());
        View view = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
