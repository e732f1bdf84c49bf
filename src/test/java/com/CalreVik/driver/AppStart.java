package com.CalreVik.driver;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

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
        AppRunner.useLocalServers();
        System.out.println("Backend replacement at " + AppRunner.backend.url());
        AppRunner.prepareDevice();
        Activity front = AppRunner.launch();
        for (Activity next = AppRunner.next(5000); next != null; next = AppRunner.next(3000)) {
            front = next;
        }
        System.out.println("Activity in front: " + front.getClass().getName());
        File file = AppRunner.screenshot(front, "screen");
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
