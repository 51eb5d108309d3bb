/*
 * Starts the app with AppStart and prints the shown activity, its WebView URL, the channel and the
 * push reg id. It then tries to draw the decor view into target/screen.png. Native graphics mode
 * is set so drawing produces real pixels. It asserts nothing, and any drawing failure is printed
 * instead of failing the run.
 */
package com.mi.crazygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.mi.xgame.R;
import com.xiaomi.d.appinfo.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric and prints what shows. Not part of the test run:
 * {@code mvn -q test -Dtest=Launch} (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrazyGameApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Activity shown = AppStart.launch();
        WebView webView = shown.findViewById(R.id.web_view);
        System.out.println("activity: " + shown.getClass().getName());
        // The shown screen may have no web_view, so null is printed in that case.
        System.out.println("web view url: " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
        System.out.println("channel: " + AppInfo.getChannel());
        System.out.println("push reg id: " + AppStart.pushRegId());
        try {
            View decor = shown.getWindow().getDecorView();
            // A decor view with zero width or height makes createBitmap throw, which the catch
            // below reports.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("screen: not drawn (" + e + ")");
        }
    }
}
