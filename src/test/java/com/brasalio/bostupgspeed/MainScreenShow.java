package com.brasalio.bostupgspeed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brasalio.bostupgspeed.gcactivity.GcMainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's command that starts the app here. Robolectric creates GcApplication and
 * the launcher activity GcMainActivity from the manifest, on a device with two games installed;
 * this prints what the main screen shows and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class MainScreenShow extends AppTestBase {

    @Test
    public void show() throws Exception {
        installApp("com.example.chess", "Chess", true);
        installApp("com.example.racer", "Racer", true);
        GcMainActivity activity = startMain().get();
        if (latestDialog() != null) {
            latestDialog().dismiss();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Main screen shows: " + texts(screen));
        System.out.println("Game grid: " + texts(activity.findViewById(R.id.rcvApps)));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }
}
