package com.tallabex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import com.tallabex.ehealth.activity.updatereminder;
import com.tallabex.ehealth.commonutils.DbHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class ReminderTest extends AppTestBase {
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /** updatereminder as the reminder list starts it, over the member's tasks row and the server's reminder of that id. */
    private updatereminder openReminder(String id, String member) {
        ContentValues row = new ContentValues();
        row.put("_id", Integer.parseInt(id));
        row.put("title", member);
        row.put("description", "Take medicine");
        row.put("type", "Alert");
        row.put("time", "09:00");
        row.put("date", "2026-12-20");
        new DbHelper(app).getWritableDatabase().insert("tasks", null, row);
        Intent intent = new Intent(app, updatereminder.class).putExtra("reportid", id).putExtra("date", "2026-12-20")
                .putExtra("time", "09:00").putExtra("desc", "Take medicine").putExtra("membername", member);
        return Robolectric.buildActivity(updatereminder.class, intent).setup().get();
    }

    private String[] taskRow() {
        return taskRow("5");
    }

    private String[] taskRow(String id) {
        SQLiteDatabase db = new DbHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT type, time, date, description FROM tasks WHERE _id = ?", new String[]{id})) {
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
    }

    @Test
    public void saveWithoutDateAndTimeGivesItsToastAndChangesNothing() throws Exception {
        updatereminder reminder = openReminder("5", "Ravi");
        assertEquals("Take medicine", text(reminder, R.id.description));
        type(reminder, R.id.description, "Changed");
        click(reminder, R.id.btnmember);
        assertEquals(reminder.getString(R.string.seletdatetime), latestToast());
        idle();
        assertEquals("Take medicine", taskRow()[3]);
        assertEquals("Take medicine", backend.find("reminders", "id", "5").getString("desc"));
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    private ShadowAlarmManager.ScheduledAlarm saveReminder(int type) throws Exception {
        return saveReminder("5", "Ravi", type);
    }

    /** Picks the type, 5 January next year at 14:30 and the description, saves; returns the alarm it set. */
    private ShadowAlarmManager.ScheduledAlarm saveReminder(String id, String member, int type) throws Exception {
        updatereminder reminder = openReminder(id, member);
        ((Spinner) reminder.findViewById(R.id.spinnerNoteType)).setSelection(type);
        type(reminder, R.id.description, "Take two tablets");
        click(reminder, R.id.btndatepicker);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(YEAR, Calendar.JANUARY, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(reminder, R.id.btntimepicker);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(reminder, R.id.btnmember);
        waitFor(() -> "".equals(text(reminder, R.id.description)));
        assertEquals(reminder.getString(R.string.reminderset), latestToast());
        assertEquals("", text(reminder, R.id.btndatepicker));

        JSONObject onServer = backend.find("reminders", "id", id);
        assertEquals(YEAR + "-01-05", onServer.getString("start_date"));
        assertEquals("14:30:00", onServer.getString("start_time"));
        assertEquals("Take two tablets", onServer.getString("desc"));
        String[] row = taskRow(id);
        assertEquals("14:30", row[1]);
        assertEquals(YEAR + "-01-05", row[2]);
        assertEquals("Take two tablets", row[3]);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(new GregorianCalendar(YEAR, Calendar.JANUARY, 5, 14, 30).getTimeInMillis(), alarm.getTriggerAtMs());
        return alarm;
    }

    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void anAlertSetsTheAlarmWhoseReceiverNotifiesTheMembersNameAndDescription() throws Exception {
        Notification notification = fire(saveReminder(0));
        assertEquals("Alert", taskRow()[0]);
        assertEquals("Ravi\nTake two tablets", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aNotifySetsTheAlarmWhoseReceiverNotifiesTitleAndContent() throws Exception {
        Notification notification = fire(saveReminder(1));
        assertEquals("Notify", taskRow()[0]);
        assertEquals("Ravi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Take two tablets", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void twoRemindersKeepTheirOwnAlarmsAndTexts() throws Exception {
        ShadowAlarmManager.ScheduledAlarm ravi = saveReminder("5", "Ravi", 0);
        ShadowAlarmManager.ScheduledAlarm meera = saveReminder("6", "Meera", 0);
        assertEquals("Ravi\nTake two tablets", shadowOf(ravi.operation).getSavedIntent().getStringExtra(app.getString(R.string.alert_title)));
        assertEquals("Meera\nTake two tablets", shadowOf(meera.operation).getSavedIntent().getStringExtra(app.getString(R.string.alert_title)));
    }
}
