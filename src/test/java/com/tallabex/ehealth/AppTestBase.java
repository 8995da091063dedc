/*
 * Shared base for the app's Robolectric tests. Before each test it starts the backend from a JSON
 * data file and signs in. It also clears the first-launch flag, so MainActivity does not open the
 * profile dialog unless a test sets the flag again. After each test it stops the backend and
 * restores the default crash handler. The helpers advance the main looper until a condition holds,
 * start MainActivity and wait for its member list, read and set view text, and wait for images
 * loaded into ImageViews by checking their centre pixel. Setup must have run before startMain is
 * called.
 */
package com.tallabex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.commonutils.PrefManager;
import com.tallabex.ehealth.stubs.AppRunner;
import com.tallabex.ehealth.stubs.Backend;
import com.tallabex.ehealth.stubs.SignIn;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in on its data file and signs in as asha, as the start does. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Full ARGB value (alpha byte included, as Bitmap.getPixel returns it) that waitForColor
     * expects at the centre of a member's photo.
     */
    protected static final int MEMBER_PHOTO_COLOR = 0xFFE91E63;
    /**
     * Centre-pixel value expected once a photo uploaded from report1.png is shown, as MembersTest
     * checks after an edit.
     */
    protected static final int REPORT_PHOTO_COLOR = 0xFF4CAF50;
    protected Backend backend;
    protected Application app;
    /**
     * Handler in place before the test. It is saved so collectCrashes can replace it and
     * stopBackend can restore it, which keeps one test's collector from catching another test's
     * crashes.
     */
    private Thread.UncaughtExceptionHandler crashHandlerBefore;

    @Before
    public void startBackendAndSignIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        crashHandlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        // Each test starts its own backend from this data file and has it keep media under
        // target/backend-media.
        backend = Backend.start(new File("stubs/data/backend.json"), new File("target/backend-media"));
        // Setup fails at once if the backend refuses the seeded account, instead of failing later
        // in a screen.
        assertTrue(SignIn.signIn(app, backend, "asha", "secret1"));
        new PrefManager(app).setFirstTimeLaunchMem(false);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Undoes any collectCrashes call made during the test.
        Thread.setDefaultUncaughtExceptionHandler(crashHandlerBefore);
    }

    /** Collects what reaches the default crash handler from now on; the test's end puts the earlier one back. */
    protected static List<Throwable> collectCrashes() {
        // Copy-on-write list, because the handler adds from whichever thread crashed while the
        // test reads on its own thread.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    /** Runs the main looper, as the device would, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, so a condition that never holds raises an
        // AssertionError after about 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass moves the looper clock 50 ms forward so delayed posts run, then sleeps 20
            // ms of real time so background threads can deliver answers.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A last idle runs whatever the final check's work queued, so the caller sees a settled
        // UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle() throws Exception {
        // The condition is true at once, so this only runs the final idle of the main looper.
        waitFor(() -> true);
    }

    protected static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(() -> text.equals(view.getText().toString()));
    }

    /** MainActivity started, its member list loaded. */
    protected MainActivity startMain() throws Exception {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected MainActivity startMain(Intent intent) throws Exception {
        // Catches being handed an intent for another activity, such as the wrong next-started one.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // edel1 turning visible is taken as the sign that the member list has arrived.
        waitFor(() -> main.findViewById(R.id.edel1).getVisibility() == View.VISIBLE);
        return main;
    }

    protected static Intent nextStarted(Activity activity) {
        // Removes the intent it returns, so repeated calls walk the queue and give null once it is
        // empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected JSONObject member(String memberid) throws Exception {
        // Record from the backend's members collection by memberid. The delete test relies on this
        // being null once the record is gone.
        return backend.find("members", "memberid", memberid);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText fires any TextWatcher, which is how the tests make the BMI fields recompute.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the ImageView shows a bitmap (Picasso delivers it) whose middle pixel is of that colour. */
    protected static void waitForColor(final ImageView view, final int color) throws Exception {
        waitFor(() -> {
            Bitmap bitmap = bitmapOf(view.getDrawable());
            // Any drawable that is not a BitmapDrawable, or no drawable, counts as not yet loaded.
            return bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color;
        });
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
