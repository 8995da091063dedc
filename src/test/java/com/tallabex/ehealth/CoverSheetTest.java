/*
 * Tests the cover-sheet screen that MainActivity's navigation menu opens. It covers the first
 * member's details and figures, the record list, the date, doctor and injury filters with Done and
 * Clear, the photo that opens the gallery, and switching member through a spinner. It also covers
 * the graph buttons that start ChartExample and screen behaviour when answers are late or the
 * server is gone. Most tests begin with openCoverSheet, which waits for the sheet to fill before
 * acting.
 */
package com.tallabex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallabex.ehealth.activity.ChartExample;
import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.gallery.GalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CoverSheetTest extends AppTestBase {

    private MainActivity openCoverSheet() throws Exception {
        MainActivity main = startMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.nav_coversheet));
        idle();
        // All four values must be present together, so later steps never act on a half-filled
        // sheet.
        waitFor(() -> "ravi".equals(text(main, R.id.edFirstName)) && rows(main) == 3 && "118".equals(text(main, R.id.txdia))
                && spinner(main, R.id.spinnerinjury).getCount() == 3);
        return main;
    }

    private static Spinner spinner(MainActivity main, int id) {
        return (Spinner) main.findViewById(id);
    }

    private static int rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Gives -1 while the list has no adapter, so row-count conditions cannot pass before the
        // records load.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String treatmentOfRow(MainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Builds a fresh row view from the adapter rather than reading a laid-out child, so it
        // works whether or not the row is on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.hisTreatment)).getText().toString();
    }

    private static void filter(MainActivity main, int spinnerId, String value) throws Exception {
        Spinner spinner = spinner(main, spinnerId);
        // Starts at 1, so position 0 is never chosen by value. A value not in the spinner leaves
        // the selection as it was.
        for (int i = 1; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Selection listeners run through the main looper, hence the idle.
        idle();
    }

    @Test
    public void coverSheetShowsTheFirstMemberAndListsTheRecordsTheFiltersMatch() throws Exception {
        MainActivity main = openCoverSheet();
        assertEquals("46", text(main, R.id.edage));
        assertEquals("1980-04-12", text(main, R.id.eddob));
        assertEquals("33", text(main, R.id.txco));
        assertEquals("Within 1 year", text(main, R.id.txim));
        assertEquals(3, spinner(main, R.id.spinnerdate).getCount());
        assertEquals(3, spinner(main, R.id.spinnerhos).getCount());
        waitForColor((ImageView) main.findViewById(R.id.ppic), MEMBER_PHOTO_COLOR);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Tabs are added after the data arrives. Eight are expected, and the sixth (index 5) is
        // the blood type tab.
        waitFor(() -> tabs.getTabCount() == 8);
        assertEquals("Blood type", tabs.getTabAt(5).getText().toString());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The first pager page is itself a TextView carrying the first tab's value.
        assertEquals("175", ((TextView) pager.getChildAt(0)).getText().toString());

        filter(main, R.id.spinnerdate, "2026-05-10");
        // Choosing a date marks the date label with the accent colour, read back as a
        // ColorDrawable background.
        assertEquals(main.getResources().getColor(R.color.colorAccent),
                ((ColorDrawable) main.findViewById(R.id.tvcdate).getBackground()).getColor());
        click(main, R.id.doneF);
        // Done applies the filters: 3 records narrow to 2 by date, then to 1 when the doctor is
        // added, and Clear brings back all 3.
        waitFor(() -> rows(main) == 2);
        filter(main, R.id.spinnerhos, "Dr. Rao");
        click(main, R.id.doneF);
        waitFor(() -> rows(main) == 1);
        assertEquals("X-ray", treatmentOfRow(main, 0));
        click(main, R.id.clearF);
        waitFor(() -> rows(main) == 3);

        click(main, R.id.ppic);
        Intent gallery = nextStarted(main);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        // Position 1 of the member spinner loads the second member, whose name, single record and
        // txthy value replace the first member's.
        spinner(main, R.id.spinner).setSelection(1);
        waitFor(() -> "meera".equals(text(main, R.id.edFirstName)) && rows(main) == 1 && "4.2".equals(text(main, R.id.txthy)));
        assertEquals("Levothyroxine", treatmentOfRow(main, 0));
    }

    @Test
    public void filtersThatMatchNothingGiveTheNoRecordsToast() throws Exception {
        MainActivity main = openCoverSheet();
        filter(main, R.id.spinnerhos, "Dr. Rao");
        // The doctor together with the 'None' injury matches no record, so the list empties and
        // the nrf string is toasted.
        filter(main, R.id.spinnerinjury, "None");
        click(main, R.id.doneF);
        waitFor(() -> rows(main) == 0);
        assertEquals(main.getString(R.string.nrf), latestToast());
    }

    /**
     * Clicks a graph button and checks that ChartExample is started with the first member's id and
     * the button's condition key. It returns the intent so the chart can be built from it.
     */
    private static Intent chartOf(MainActivity main, int graphId, String condition) {
        click(main, graphId);
        Intent chart = nextStarted(main);
        assertEquals(ChartExample.class.getName(), chart.getComponent().getClassName());
        assertEquals("11", chart.getStringExtra("memberid"));
        assertEquals(condition, chart.getStringExtra("condition"));
        return chart;
    }

    @Test
    public void eachGraphButtonChartsItsOwnConditionOverTheHistory() throws Exception {
        MainActivity main = openCoverSheet();
        chartOf(main, R.id.diaG, "diabetes");
        chartOf(main, R.id.AstG, "asthma");
        chartOf(main, R.id.EkgG, "a_ekg");
        // Building the activity from the intent renders the chart: three bars, the second taller
        // than the first with label 35, and the empty label hidden.
        ChartExample chart = Robolectric.buildActivity(ChartExample.class, chartOf(main, R.id.ArtG, "artery_disease")).setup().get();
        LinearLayout bars = (LinearLayout) chart.findViewById(R.id.chartBars);
        waitFor(() -> bars.getChildCount() == 3);
        assertEquals("35", ((TextView) bars.getChildAt(1)).getText().toString());
        assertTrue(bars.getChildAt(1).getLayoutParams().height > bars.getChildAt(0).getLayoutParams().height);
        assertEquals(View.GONE, chart.findViewById(R.id.chartEmpty).getVisibility());

        // A condition with no data must give no bars and show chartEmpty.
        ChartExample empty = Robolectric.buildActivity(ChartExample.class, chartOf(main, R.id.CanG, "cancer")).setup().get();
        waitFor(() -> empty.findViewById(R.id.chartEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((LinearLayout) empty.findViewById(R.id.chartBars)).getChildCount());
    }

    @Test
    public void clearBeforeTheFiltersLoadAndASearchWithNoServerLeaveTheSheetUsable() throws Exception {
        MainActivity main = startMain();
        // While the test holds backend.store, the backend's answers wait. So the sheet opens and
        // Clear is clicked before any filter data arrives, and after release the sheet must still
        // reach three rows and close its progress dialog.
        synchronized (backend.store) {
            assertTrue(shadowOf(main).clickMenuItem(R.id.nav_coversheet));
            idle();
            click(main, R.id.clearF);
        }
        waitFor(() -> rows(main) == 3 && !ShadowDialog.getLatestDialog().isShowing());

        // With the backend stopped, the search that Done sends fails, and the dialog it shows must
        // still close.
        backend.stop();
        click(main, R.id.doneF);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
