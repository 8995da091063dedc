/*
 * Tests the member screens against the backend's members records. It covers the list in
 * MainActivity, the profile dialog that the first list load opens when the first-launch flag is
 * set, the detail fragment, the editor, delete, and how each reacts when the server no longer has
 * the member. Saves are checked by reading the backend record with member(id). Each save's
 * RESULT_OK is then handed back to MainActivity, which starts a new MainActivity whose list must
 * show the change.
 */
package com.tallabex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallabex.ehealth.activity.ActOpenDialog;
import com.tallabex.ehealth.activity.EditMembr;
import com.tallabex.ehealth.activity.ImageChangeProfileNO;
import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.commonutils.PrefManager;
import com.tallabex.ehealth.fragment.DetailMember;
import com.tallabex.ehealth.gallery.GalleryActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MembersTest extends AppTestBase {

    @Test
    public void memberListShowsTheServersMembers() throws Exception {
        MainActivity main = startMain();
        assertEquals("Ravi", text(main, R.id.name1));
        assertEquals("Meera", text(main, R.id.name2));
        assertEquals("Kabir", text(main, R.id.name3));
        assertEquals("1980-04-12", text(main, R.id.email1));
        assertEquals("2012-01-15", text(main, R.id.email3));
        waitForColor((ImageView) main.findViewById(R.id.imv1), MEMBER_PHOTO_COLOR);
        // Three members fill three rows, so the fourth row's delete control stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.edel4).getVisibility());
    }

    private ActOpenDialog openProfileDialogOnFirstLoad(MainActivity main) {
        Intent intent = nextStarted(main);
        assertEquals(ActOpenDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals("11", intent.getStringExtra("memberid"));
        return Robolectric.buildActivity(ActOpenDialog.class, intent).setup().get();
    }

    @Test
    public void firstListLoadOpensTheProfileDialogWhoseSaveUpdatesTheMember() throws Exception {
        // Overrides the flag cleared in setup, so the list load starts ActOpenDialog for the first
        // member.
        new PrefManager(app).setFirstTimeLaunchMem(true);
        MainActivity main = startMain();
        // peek leaves the intent queued for openProfileDialogOnFirstLoad but keeps it for the
        // receiveResult call later.
        Intent dialogIntent = shadowOf(main).peekNextStartedActivity();
        ActOpenDialog dialog = openProfileDialogOnFirstLoad(main);
        assertEquals("ravi", text(dialog, R.id.edFirstName));

        // Back is refused with a toast while the form is incomplete, and the dialog stays open.
        dialog.onBackPressed();
        assertEquals("Please fill the form", latestToast());
        assertFalse(dialog.isFinishing());

        click(dialog, R.id.eddob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Accepting the picker fills dob, and age is derived as the current year minus the birth
        // year.
        picker.updateDate(2000, Calendar.JANUARY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2000-01-01", text(dialog, R.id.eddob));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2000), text(dialog, R.id.edage));

        type(dialog, R.id.edheight, "200");
        type(dialog, R.id.edweight, "120");
        // A lone '.' as height must not break the computation, and 200 restores it. With height
        // 200 and weight 120, BMI is 120 / 2.0² = 30.0, which is the overweight category, and
        // ideal weight is 70.
        type(dialog, R.id.edheight, ".");
        type(dialog, R.id.edheight, "200");
        assertEquals("30.0", text(dialog, R.id.edbmi));
        assertEquals(dialog.getString(R.string.overweight), text(dialog, R.id.edbmiCat));
        assertEquals("70", text(dialog, R.id.edidealweight));

        type(dialog, R.id.edFirstName, "Ravi Kumar");
        click(dialog, R.id.btnmember);
        // Finishing marks a completed save, after which the backend record holds both the typed
        // and the derived values.
        waitFor(dialog::isFinishing);
        JSONObject saved = member("11");
        assertEquals("Ravi Kumar", saved.getString("name"));
        assertEquals("2000-01-01", saved.getString("dob"));
        assertEquals("200", saved.getString("height"));
        assertEquals("30.0", saved.getString("bmi"));
        assertEquals(dialog.getString(R.string.overweight), saved.getString("bmi_category"));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // Feeding the dialog's result to MainActivity makes it start the list again. The queue is
        // cleared, and the null check on the reloaded activity shows that the reload does not open
        // the dialog again.
        shadowOf(main).receiveResult(dialogIntent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        Intent listAgain = nextStarted(main);
        shadowOf(main).clearNextStartedActivities();
        MainActivity reloaded = startMainShowing(listAgain, R.id.name1, "Ravi Kumar");
        assertNull(nextStarted(reloaded));
    }

    @Test
    public void profileDialogRefusesAShortNameOrNoDateOfBirth() throws Exception {
        new PrefManager(app).setFirstTimeLaunchMem(true);
        ActOpenDialog dialog = openProfileDialogOnFirstLoad(startMain());

        // Two letters are rejected with Nreq, and an emptied dob gets its own toast. Neither save
        // reaches the backend, whose name stays unchanged.
        type(dialog, R.id.edFirstName, "Ra");
        click(dialog, R.id.btnmember);
        assertEquals(dialog.getString(R.string.Nreq), latestToast());

        type(dialog, R.id.edFirstName, "Ravi");
        type(dialog, R.id.eddob, "");
        click(dialog, R.id.btnmember);
        assertEquals("D-O-B is Required", latestToast());

        idle();
        assertFalse(dialog.isFinishing());
        assertEquals("ravi", member("11").getString("name"));
    }

    @Test
    public void tappingAMemberShowsItsDetailsWithGalleryAndEdit() throws Exception {
        MainActivity main = startMain();
        // lldetails opens DetailMember for the first member, filled from its record.
        click(main, R.id.lldetails);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contents_frame) instanceof DetailMember
                && "ravi".equals(text(main, R.id.edFirstName)));
        assertEquals("Penicillin", text(main, R.id.edallergy));
        assertEquals("Socially", text(main, R.id.spinnerAlType));
        assertEquals("Migraine", text(main, R.id.edother));
        assertTrue(((CheckBox) main.findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.checkBox3)).isChecked());
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.radio_male)).isChecked());

        DetailMember details = (DetailMember) main.getSupportFragmentManager().findFragmentById(R.id.contents_frame);
        // Edited under the store lock, since the backend's threads use this same object.
        synchronized (backend.store) {
            member("11").put("heart", "").put("other", "");
        }
        // A result carrying ValueUpdated makes the fragment reload. With heart and other emptied,
        // the first checkbox clears and llother hides.
        details.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("ValueUpdated", "updated"));
        waitFor(() -> !((CheckBox) main.findViewById(R.id.checkBox)).isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.llother).getVisibility());

        click(main, R.id.dprofile);
        Intent gallery = nextStarted(main);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the member photo's full URL as its first image.
        assertEquals("https://ehealth.example:8084/media/member1.png", gallery.getStringArrayListExtra("image_list").get(0));

        click(main, R.id.btnmember);
        Intent edit = nextStarted(main);
        assertEquals(EditMembr.class.getName(), edit.getComponent().getClassName());
        // The editor opened from the detail screen is prefilled, including ideal weight and the
        // lastimmune spinner.
        EditMembr editor = Robolectric.buildActivity(EditMembr.class, edit).setup().get();
        assertEquals("70", text(editor, R.id.edidealweight));
        assertEquals("Within 1 year", ((Spinner) editor.findViewById(R.id.lastimmune)).getSelectedItem());
    }

    @Test
    public void editSendsThePutWithAPickedPhotoAndTheListShowsIt() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.btedit2);
        Intent editIntent = nextStarted(main);
        EditMembr edit = Robolectric.buildActivity(EditMembr.class, editIntent).setup().get();
        assertEquals("meera", text(edit, R.id.edFirstName));
        type(edit, R.id.edFirstName, "Meera Das");
        // A height of zero must not show Infinity as BMI. Then 100 / 2.0² gives 25.0, the normal
        // category.
        type(edit, R.id.edheight, ".");
        type(edit, R.id.edheight, "0");
        assertNotEquals("Infinity", text(edit, R.id.edbmi));
        type(edit, R.id.edheight, "200");
        type(edit, R.id.edweight, "100");
        assertEquals("25.0", text(edit, R.id.edbmi));
        assertEquals(edit.getString(R.string.normal), text(edit, R.id.edbmiCat));

        click(edit, R.id.dprofile);
        Intent pick = nextStarted(edit);
        assertEquals(ImageChangeProfileNO.class.getName(), pick.getComponent().getClassName());
        File photo = new File(app.getFilesDir(), "picked.png");
        // The copied file stands as the picked photo. Returned under editTextValue, it is sent
        // with the save, and the reloaded list shows it in imv2.
        Files.copy(new File("stubs/data/report1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("editTextValue", photo.getPath()));

        click(edit, R.id.btnmember);
        waitFor(edit::isFinishing);
        JSONObject saved = member("12");
        assertEquals("Meera Das", saved.getString("name"));
        assertEquals("100", saved.getString("weight"));
        assertEquals(edit.getString(R.string.normal), saved.getString("bmi_category"));
        // Gender, untouched by the edit, still holds its value after the save.
        assertEquals("F", saved.getString("gender"));

        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        MainActivity reloaded = startMainShowing(nextStarted(main), R.id.name2, "Meera Das");
        waitForColor((ImageView) reloaded.findViewById(R.id.imv2), REPORT_PHOTO_COLOR);
    }

    @Test
    public void deleteRemovesTheMemberAndTheListReloadsWithoutIt() throws Exception {
        MainActivity main = startMain();
        // btdetails2 deletes the second member. Once the record is gone and the delete toast
        // shows, the list MainActivity starts has the third member in row 2 and row 3 hidden.
        click(main, R.id.btdetails2);
        waitFor(() -> member("12") == null && main.getString(R.string.delete).equals(latestToast()));
        MainActivity reloaded = startMain(nextStarted(main));
        assertEquals("Kabir", text(reloaded, R.id.name2));
        assertEquals(View.INVISIBLE, reloaded.findViewById(R.id.edel3).getVisibility());
    }

    @Test
    public void whenTheServerNoLongerHoldsAMemberProfileEditAndDeleteSaySoAndStay() throws Exception {
        new PrefManager(app).setFirstTimeLaunchMem(true);
        MainActivity main = startMain();
        ActOpenDialog dialog = openProfileDialogOnFirstLoad(main);
        click(main, R.id.btedit2);
        EditMembr edit = Robolectric.buildActivity(EditMembr.class, nextStarted(main)).setup().get();
        // Index 1 is removed before index 0, so 0 still names the first record. The dialog and
        // editor stay open on both removed members.
        synchronized (backend.store) {
            backend.store.getJSONArray("members").remove(1);
            backend.store.getJSONArray("members").remove(0);
        }
        String error = app.getString(R.string.ISE);

        // The dialog save, editor save and delete each get the ISE toast and stay put.
        click(dialog, R.id.btnmember);
        waitFor(() -> error.equals(latestToast()));
        assertFalse(dialog.isFinishing());

        // Reset so that the next wait cannot pass on the previous toast.
        ShadowToast.reset();
        click(edit, R.id.btnmember);
        waitFor(() -> error.equals(latestToast()));
        assertFalse(edit.isFinishing());

        ShadowToast.reset();
        // Cleared so the null check sees only what the failed delete might start.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.btdetails2);
        waitFor(() -> error.equals(latestToast()));
        assertNull(nextStarted(main));
    }

    /**
     * Starts the given list intent and waits for one row's name, since the list fills after setup.
     */
    private MainActivity startMainShowing(Intent intent, int nameId, String name) throws Exception {
        MainActivity main = startMain(intent);
        waitForText((TextView) main.findViewById(nameId), name);
        return main;
    }
}
