package com.tallabex.ehealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tallabex.ehealth.activity.ImageChangeProfileNO;
import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.gallery.GalleryActivity;
import com.tallabex.ehealth.gallery.TouchImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AddMemberAndGalleryTest extends AppTestBase {
    private static final String MEDIA = "https://api.example:8084/media/";

    private MainActivity openAddMember() throws Exception {
        MainActivity main = startMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.nav_add_member));
        idle();
        return main;
    }

    private int membersOfAsha() throws Exception {
        int count = 0;
        for (int i = 0; i < backend.store.getJSONArray("members").length(); i++) {
            count += backend.store.getJSONArray("members").getJSONObject(i).getString("userid").equals("7") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void addMemberRefusesANameThatFailsItsPattern() throws Exception {
        MainActivity main = openAddMember();
        type(main, R.id.edFirstName, "1ab");
        click(main, R.id.btnmember);
        assertEquals(main.getString(R.string.NNreq), latestToast());
        idle();
        assertEquals(3, membersOfAsha());
    }

    @Test
    public void addMemberPostsTheFormWithThePickedPhotoAndTheListShowsIt() throws Exception {
        MainActivity main = openAddMember();
        type(main, R.id.edFirstName, "Tara");
        type(main, R.id.edheight, "150");

        click(main, R.id.dprofile);
        Intent pick = nextStarted(main);
        Intent picked = pickImage(pick, Uri.fromFile(new File("stubs/data/report1.png").getAbsoluteFile()));
        File copy = new File(picked.getStringExtra("editTextValue"));
        assertTrue(copy.getPath().startsWith(app.getFilesDir().getPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/report1.png").toPath()), Files.readAllBytes(copy.toPath()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        waitForColor((ImageView) main.findViewById(R.id.dprofile), REPORT_PHOTO_COLOR);

        click(main, R.id.btnmember);
        waitFor(() -> backend.find("members", "name", "Tara") != null && main.getString(R.string.memberadded).equals(latestToast()));
        JSONObject added = backend.find("members", "name", "Tara");
        assertEquals("7", added.getString("userid"));
        assertEquals("150", added.getString("height"));

        MainActivity reloaded = startMain(nextStarted(main));
        waitForText((android.widget.TextView) reloaded.findViewById(R.id.name4), "Tara");
        waitForColor((ImageView) reloaded.findViewById(R.id.imv4), REPORT_PHOTO_COLOR);
    }

    @Test
    public void aMemberTheServerRefusesGetsTheErrorToastAndTheFormStays() throws Exception {
        synchronized (backend.store) {
            backend.store.getJSONArray("members").put(new JSONObject().put("memberid", "14").put("userid", "7").put("name", "zoya"));
        }
        MainActivity main = openAddMember();
        type(main, R.id.edFirstName, "Tara");
        click(main, R.id.btnmember);
        waitFor(() -> main.getString(R.string.ISE).equals(latestToast()));
        assertNull(nextStarted(main));
        assertEquals("Tara", text(main, R.id.edFirstName));
        assertEquals(4, membersOfAsha());
    }

    /** Runs ImageChangeProfileNO as started, answers its image picker with the uri; returns its result. */
    private static Intent pickImage(Intent start, Uri image) {
        assertEquals(ImageChangeProfileNO.class.getName(), start.getComponent().getClassName());
        ImageChangeProfileNO picker = Robolectric.buildActivity(ImageChangeProfileNO.class, start).setup().get();
        Intent chooser = nextStarted(picker);
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        if (image == null) {
            shadowOf(picker).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        }
        assertTrue(picker.isFinishing());
        assertEquals(image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void aCancelledPickReturnsNothing() {
        assertNull(pickImage(new Intent(app, ImageChangeProfileNO.class), null));
    }

    private static GalleryActivity openGallery(String... images) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("position", 0)
                .putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList(images)));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();
        return gallery;
    }

    @Test
    public void galleryCountsItsImagesZoomsAndSavesTheShownOne() throws Exception {
        GalleryActivity single = openGallery(MEDIA + "member1.png");
        assertEquals("1/1", text(single, R.id.tv_show_no_of_images));
        assertEquals(View.GONE, single.findViewById(R.id.iv_left_navigator).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.iv_right_navigator).getVisibility());

        GalleryActivity gallery = openGallery(MEDIA + "member1.png", MEDIA + "report1.png");
        assertEquals("1/2", text(gallery, R.id.tv_show_no_of_images));
        assertEquals(View.GONE, gallery.findViewById(R.id.iv_left_navigator).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.iv_right_navigator).getVisibility());
        click(gallery, R.id.iv_right_navigator);
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            gallery.getWindow().getDecorView().draw(frame); // a frame drawn runs the pager's scroll
            return gallery.findViewById(R.id.iv_right_navigator).getVisibility() == View.GONE;
        });
        assertEquals("2/2", text(gallery, R.id.tv_show_no_of_images));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.iv_left_navigator).getVisibility());

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_pager);
        TouchImageView image = (TouchImageView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.imgDisplay);
        waitForColor(image, REPORT_PHOTO_COLOR);
        float before = scaleOf(image);
        pinch(image, 100, 600);
        assertTrue(scaleOf(image) > before * 1.5f);

        click(gallery, R.id.iv_save);
        PopupWindow popup = ReflectionHelpers.getField(gallery, "popupWindow");
        ListView rows = (ListView) popup.getContentView();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvPopuptext).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "report1.png");
        waitFor(() -> "Image saved.".equals(latestToast()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/report1.png").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aCrashWithTheGalleryOpenStillReachesThePlatformsHandler() throws Exception {
        List<Throwable> caught = collectCrashes();
        openGallery(MEDIA + "member1.png");
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), caught);
    }

    private static float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on the view's middle row, spreading from `from` to `to` pixels apart. */
    private static void pinch(View view, int from, int to) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float middle = view.getWidth() / 2f;
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, y, middle - from / 2f));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                y, middle - from / 2f, middle + from / 2f));
        for (int span = from; span <= to; span += 50) {
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, y, middle - span / 2f, middle + span / 2f));
        }
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                y, middle - to / 2f, middle + to / 2f));
    }

    private static MotionEvent event(long down, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
