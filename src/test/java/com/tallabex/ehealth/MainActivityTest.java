/*
 * Tests MainActivity's navigation: which fragment each menu item puts in contents_frame, how back
 * steps through those screens, and that closing the activity while answers are pending causes no
 * crash. Pending answers come from holding the backend's store lock, which leaveWhileLoading
 * releases only after the activity is destroyed.
 */
package com.tallabex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.fragment.changepassword;
import com.tallabex.ehealth.fragment.coversheet;
import com.tallabex.ehealth.fragment.member;
import com.tallabex.ehealth.fragment.showmember;
import com.tallabex.ehealth.fragment.showreports;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contents_frame);
    }

    @Test
    public void startsOnTheMemberListAndItsMenuOpensEachScreen() throws Exception {
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof showmember);

        // items and screens pair by index: each menu click must show the fragment type at the same
        // position.
        int[] items = {R.id.nav_add_member, R.id.nav_coversheet, R.id.nav_reports, R.id.nav_change_password, R.id.nav_members};
        Class<?>[] screens = {member.class, coversheet.class, showreports.class, changepassword.class, showmember.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            idle();
            assertTrue(screens[i].isInstance(shown(main)));
        }

        // Back pops one screen per press: one press returns to change password and two more to the
        // cover sheet. The cover sheet comes back with empty arguments and reloads the first
        // member.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof changepassword);
        main.onBackPressed();
        main.onBackPressed();
        idle();
        coversheet cover = (coversheet) shown(main);
        assertTrue(cover.getArguments().isEmpty());
        waitForText((android.widget.TextView) main.findViewById(R.id.edFirstName), "ravi");
    }

    /** Opens a screen while the backend holds its answer, then closes the app before the answer arrives. */
    private void leaveWhileLoading(Consumer<MainActivity> open) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // With an opener, the activity is set up and its list awaited first, so only the opener's
        // request is held. With null, the setup itself is the held step.
        if (open != null) {
            MainActivity main = controller.setup().get();
            waitFor(() -> main.findViewById(R.id.edel1).getVisibility() == View.VISIBLE);
        }
        synchronized (backend.store) {
            if (open == null) {
                controller.setup();
            } else {
                open.accept(controller.get());
            }
            idle();
            // Destroyed while the lock is still held, so each held answer arrives after
            // destruction.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void leavingAScreenBeforeItsDataArrivesCrashesNothing() throws Exception {
        List<Throwable> crashes = collectCrashes();
        leaveWhileLoading(null);
        leaveWhileLoading(main -> click(main, R.id.lldetails));
        leaveWhileLoading(main -> shadowOf(main).clickMenuItem(R.id.nav_coversheet));
        leaveWhileLoading(main -> shadowOf(main).clickMenuItem(R.id.nav_reports));
        // Crashes on any thread reach the collector from collectCrashes, and an empty list prints
        // as [].
        Thread.sleep(2000); // the held answers arrive
        idle();
        assertEquals("[]", crashes.toString());
    }
}
