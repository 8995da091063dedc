/*
 * The start: runs the app as a user would under Robolectric. It starts the backend stand-in on its data file,
 * signs in through the sign-in stand-in, launches MainActivity and writes what the screen shows to
 * target/screen-start.png. Run it with the README's start command.
 */
package com.tallabex.ehealth.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tallabex.ehealth.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(new File("stubs/data/backend.json"), new File("target/backend-media"));
        try {
            if (!SignIn.signIn(RuntimeEnvironment.getApplication(), backend, "asha", "secret1")) {
                throw new IllegalStateException("sign-in refused");
            }
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            View screen = controller.get().getWindow().getDecorView();
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File out = new File("target/screen-start.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("MainActivity started; the screen is in " + out.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }
}
