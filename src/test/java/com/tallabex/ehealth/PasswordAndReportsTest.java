package com.tallabex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallabex.ehealth.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PasswordAndReportsTest extends AppTestBase {

    private MainActivity openChangePassword() throws Exception {
        MainActivity main = startMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.nav_change_password));
        idle();
        return main;
    }

    private static void changePassword(MainActivity main, String current, String password, String verification) {
        type(main, R.id.input_Cpassword, current);
        type(main, R.id.input_password, password);
        type(main, R.id.input_Vpassword, verification);
        click(main, R.id.btn_signup);
    }

    private String passwordOfAsha() throws Exception {
        return backend.find("users", "userid", "7").getString("password");
    }

    @Test
    public void aValidChangeWithTheRightPasswordChangesItOnTheServer() throws Exception {
        MainActivity main = openChangePassword();
        changePassword(main, "secret1", "newer2", "newer2");
        waitFor(() -> main.getString(R.string.succhnagP).equals(latestToast()));
        assertEquals("newer2", passwordOfAsha());
        assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void eachCheckGivesItsToastAndSendsNothing() throws Exception {
        MainActivity main = openChangePassword();
        String[][] cases = {
                {"", "newer2", "newer2", main.getString(R.string.CurrPass)},
                {"secret1", "n", "n", main.getString(R.string.NPreq)},
                {"secret1", "secret1", "secret1", main.getString(R.string.NCPassMis)},
                {"secret1", "newer2", "", main.getString(R.string.VeriPass)},
                {"secret1", "newer2", "newer3", main.getString(R.string.PassMis)}};
        for (String[] c : cases) {
            changePassword(main, c[0], c[1], c[2]);
            assertEquals(c[3], latestToast());
        }
        idle();
        assertEquals("secret1", passwordOfAsha());
    }

    @Test
    public void aWrongCurrentPasswordGets400AndNoServerGetsTheErrorToast() throws Exception {
        MainActivity main = openChangePassword();
        changePassword(main, "wrong", "newer2", "newer2");
        waitFor(() -> main.getString(R.string.CurrPasswrong).equals(latestToast()));
        assertEquals("secret1", passwordOfAsha());

        backend.stop();
        assertTrue(shadowOf(main).clickMenuItem(R.id.nav_change_password));
        idle();
        changePassword(main, "secret1", "newer2", "newer2");
        waitFor(() -> main.getString(R.string.ISE).equals(latestToast()));
        assertNull(nextStarted(main));
    }

    @Test
    public void reportsListTheUsersReportsAndPullToRefreshShowsNewOnes() throws Exception {
        MainActivity main = startMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.nav_reports));
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fishPriceList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Blood test, March", ((TextView) list.getChildAt(0).findViewById(R.id.tvReportDesc)).getText().toString());
        assertEquals("Chest X-ray, May", ((TextView) list.getChildAt(1).findViewById(R.id.tvReportDesc)).getText().toString());
        waitForColor((ImageView) list.getChildAt(0).findViewById(R.id.ivReport), REPORT_PHOTO_COLOR);

        synchronized (backend.store) {
            backend.store.getJSONArray("reports").put(new JSONObject()
                    .put("id", "4").put("owner", "asha").put("desc", "Allergy panel").put("pic", "report1.png"));
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> list.getChildCount() == 3 && !swipe.isRefreshing());
        assertEquals("Allergy panel", ((TextView) list.getChildAt(2).findViewById(R.id.tvReportDesc)).getText().toString());
    }
}
