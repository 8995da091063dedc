package com.tallabex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.fragment.changepassword;
import com.tallabex.ehealth.fragment.coversheet;
import com.tallabex.ehealth.fragment.member;
import com.tallabex.ehealth.fragment.showmember;
import com.tallabex.ehealth.fragment.showreports;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contents_frame);
    }

    @Test
    public void startsOnTheMemberListAndItsMenuOpensEachScreen() throws Exception {
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof showmember);

        int[] items = {R.id.nav_add_member, R.id.nav_coversheet, R.id.nav_reports, R.id.nav_change_password, R.id.nav_members};
        Class<?>[] screens = {member.class, coversheet.class, showreports.class, changepassword.class, showmember.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            idle();
            assertTrue(screens[i].isInstance(shown(main)));
        }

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
}
