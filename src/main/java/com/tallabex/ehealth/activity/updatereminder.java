/*
 * Edits an existing reminder passed in through intent extras. The date and time picker callbacks
 * fill shared fields (Syear, Smonth, Sday, Shour, Sminute, datevalue, timeValue) that the save
 * handler and the upload task read later, so a date and a time must both be picked before saving
 * proceeds. On save the activity updates the matching row of the local tasks table, schedules a
 * wake-up broadcast through AlarmManager for the Alert or Notify types, and then runs an AsyncTask
 * that sends the new date, time and description to the server with an HTTP PUT. The reminder id
 * from the extras serves as the row id, the PendingIntent request code and the server path
 * segment.
 */
package com.tallabex.ehealth.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.adapter.ReminderAdapter;
import com.tallabex.ehealth.commonutils.AlarmReceiver;
import com.tallabex.ehealth.commonutils.AndroidMultiPartEntity;
import com.tallabex.ehealth.commonutils.DbHelper;
import com.tallabex.ehealth.commonutils.FontManager;
import com.tallabex.ehealth.commonutils.NotificationManager2;
import com.tallabex.ehealth.commonutils.PrefUtils;
import com.tallabex.ehealth.model.Model;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import uk.co.onemandan.materialtextview.MaterialTextView;

public class updatereminder extends AppCompatActivity {
    public static final String PREF_COLOR = "pref_color";
    public static final String DRAW_SELECTED = "draw_selected";
    DbHelper mDbHelper;
    SQLiteDatabase db;
    EditText mDescriptionText;
    Spinner mSpinner;
    /**
     * Rdesc and membersendname come from the launching intent; datevalue holds the formatted date
     * chosen in the picker and stays null until a date is picked, which the save handler checks.
     */
    String membersendname, membersendid, Rdesc, datevalue, Rdate, Rtime;
    ArrayList<Model> members;
    ArrayList<String> memberNames;
    Spinner spinner, spinnerMedType;
    ListView list;
    /**
     * Byte length of the multipart body, set just before the request is sent and used as the
     * denominator when turning bytes transferred into a percentage.
     */
    long totalSize = 0;
    /**
     * statusCode is written by the background upload and read in onPostExecute; the S fields hold
     * the picker's last chosen date and time parts and stay zero until a picker callback runs.
     */
    int statusCode, Shour, Sminute, Syear, Smonth, Sday;
    String serUserId;
    private ProgressDialog progressDialog;
    int colorSelected, colorSelectedLight;

    int year;
    int month;
    int day;
    /**
     * Initial hour and minute for the time picker, taken from the current time in onCreate; being
     * static they are shared by every instance of this activity.
     */
    static int hour;
    static int min;

    Calendar c;

    /**
     * Picked time as a java.sql.Time; null until a time is chosen, which blocks saving. Its
     * toString text is both shown on the button and sent as start_time.
     */
    Time timeValue;

    private RecyclerView ReminderList;
    Toolbar toolbar;
    TextView tvToolName, tvToolbarMenu;

    private ReminderAdapter mAdapter;
    MaterialTextView btndatepicker, btntimepicker;

    String token, reportid;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * slanguage is derived from the saved language preference: 2 for hi, 3 for es, 1 otherwise.
     */
    int slanguage, imageslected;

    /**
     * Wires the toolbar, reads preferences and the reminder extras, sets up both pickers and
     * spinners, opens the database and installs the save handler; nothing is written until the
     * save button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatereminder);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvToolbarMenu = (TextView) findViewById(R.id.tvToolbarMenu);
        tvToolName = (TextView) findViewById(R.id.tvToolName);
        Typeface faF = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(tvToolbarMenu, faF);
        tvToolbarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar icon acts exactly like the system back button.
                onBackPressed();
            }
        });
        tvToolName.setText(R.string.updatereminder);

        // Use the current time as the default values for the picker
        c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // The token read here is later sent in the Authorization header of the upload request.
        serUserId = PrefUtils.getFromPrefs(updatereminder.this, "__USERIDServer__", null);
        token = PrefUtils.getFromPrefs(updatereminder.this, "PRIVACY", null);
        String lan = PrefUtils.getFromPrefs(updatereminder.this, "COMPATITION", null);
        // Example: a stored value of es gives slanguage 3; any value other than hi or es falls
        // back to 1.
        if (lan.equals("hi")) {
            slanguage = 2;
        } else if (lan.equals("es")) {
            slanguage = 3;
        } else {
            slanguage = 1;
        }
        // The extras carry the reminder's id, date, time, description and member name. reportid
        // must be a numeric string because it is parsed to an int as the alarm request code.
        Bundle createbundle = getIntent().getExtras();
        reportid = createbundle.getString("reportid");
        Rdate = createbundle.getString("date");
        Rtime = createbundle.getString("time");
        Rdesc = createbundle.getString("desc");

        membersendname = createbundle.getString("membername");

        mSpinner = (Spinner) findViewById(R.id.spinnerNoteType);
        spinnerMedType = (Spinner) findViewById(R.id.spinnerMedType);

        mDescriptionText = (EditText) findViewById(R.id.description);
        Button saveButton = (Button) findViewById(R.id.btnmember);
        btndatepicker = (MaterialTextView) findViewById(R.id.btndatepicker);
        btntimepicker = (MaterialTextView) findViewById(R.id.btntimepicker);

        // Only the description is prefilled; the picker buttons start empty, so datevalue and
        // timeValue are null until the user picks again.
        mDescriptionText.setText(Rdesc);


        btndatepicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens at the date captured in onCreate, not at the reminder's stored
                // date.
                DatePickerDialog mdDialog = new DatePickerDialog(updatereminder.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int selectedyear,
                                                  int selectedmonth, int selectedday) {
                                try {

                                    // Raw picked parts are kept for the Calendar built on save;
                                    // the month is zero-based, so picking the third month gives
                                    // Smonth 2, and the string built below uses Smonth + 1, which
                                    // is 3.
                                    Syear = selectedyear;
                                    Smonth = selectedmonth;
                                    Sday = selectedday;
                                    // The picked date is parsed and reformatted with one pattern,
                                    // and the result is both shown on the button and kept in
                                    // datevalue; a parse failure is swallowed and leaves datevalue
                                    // unchanged.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-mm-dd");
                                    Date date = simpleDateFormat.parse(selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday);

                                    btndatepicker.setContentText(simpleDateFormat.format(date), null);

                                    datevalue = simpleDateFormat.format(date);
                                } catch (Exception e) {

                                }

                            }
                        }, year, month, day);
                // The minimum date is the current moment, so earlier days cannot be chosen.
                mdDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                mdDialog.show();
            }
        });
        btntimepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts at the hour and minute captured in onCreate and uses 24-hour
                // mode only when the device setting asks for it.
                TimePickerDialog mTimePicker = new TimePickerDialog(updatereminder.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        try {
                            Shour = selectedHour;
                            Sminute = selectedMinute;


                            // Builds an unpadded hour:minute string, such as 9:5 for five past
                            // nine, parses it with the pattern from the hour_minutes resource and
                            // wraps the result as a java.sql.Time; any exception is swallowed and
                            // timeValue keeps its previous value.
                            String time = selectedHour + ":" + selectedMinute;
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.hour_minutes));
                            Date date = simpleDateFormat.parse(time);
                            timeValue =new Time(date.getTime());

                            btntimepicker.setContentText(String.valueOf(timeValue), null);

                        } catch (Exception e) {

                        }

                    }
                }, hour, min, DateFormat.is24HourFormat(updatereminder.this));
                mTimePicker.show();
            }
        });

        // The selected text of this spinner decides on save whether an Alert or a Notify alarm is
        // scheduled; the listener itself only reads the item.
        ArrayAdapter<CharSequence> cha = ArrayAdapter.createFromResource(this, R.array.note_type, R.layout.simple_spinner_item1);
        cha.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        mSpinner.setAdapter(cha);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String item = mSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The document type spinner shows a toast for each selection, but the save handler never
        // reads its value.
        ArrayAdapter<CharSequence> chs = ArrayAdapter.createFromResource(this, R.array.doc_type, R.layout.simple_spinner_item1);
        chs.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinnerMedType.setAdapter(chs);
        spinnerMedType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String item = spinnerMedType.getSelectedItem().toString();
                Toast.makeText(getApplicationContext(), item, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Create database helper
        mDbHelper = new DbHelper(this);

        // Gets the database in write mode
        db = mDbHelper.getWritableDatabase();

        // Only when both a date and a time have been picked does this update the row and start the
        // upload; otherwise it shows a prompt and nothing is written.
        saveButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                String description = mDescriptionText.getText().toString();
                String notetype = mSpinner.getSelectedItem().toString();

                // The title column takes the member name from the extras, not text from the form.
                ContentValues values = new ContentValues();
                values.put("title", membersendname);
                values.put("description", description);
                values.put("type", notetype);

                if (datevalue != null && timeValue !=null) {

                    // Only the exact strings Alert and Notify schedule an alarm and store time and
                    // date; any other type still updates title, description and type and leaves
                    // the stored time and date columns untouched.
                    if (notetype.equals("Alert")) {
                        // Clearing the calendar zeroes every field not set below, such as
                        // milliseconds, so the alarm instant depends only on the picked parts.
                        final Calendar date = Calendar.getInstance();
                        date.clear();

                        date.set(Calendar.MONTH, Smonth);
                        date.set(Calendar.DAY_OF_MONTH, Sday);
                        date.set(Calendar.YEAR, Syear);
                        date.set(Calendar.HOUR, Shour);
                        date.set(Calendar.MINUTE, Sminute);
                        date.set(Calendar.SECOND, 0);
                        // The same instant is formatted with the hour_minutes and dateformate
                        // resource patterns to produce the time and date strings saved to the row.
                        String format = new SimpleDateFormat(getString(R.string.hour_minutes)).format(new Date(date.getTimeInMillis()));
                        String dates = new SimpleDateFormat(getString(R.string.dateformate)).format(new Date(date.getTimeInMillis()));

                        System.out.println("@@@@@@@@@@@@@@@@@@@@@calget" + date.getTimeInMillis());

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // AlarmReceiver gets a single extra that joins the member name and the
                        // description with a newline.
                        Intent intent = new Intent(updatereminder.this, AlarmReceiver.class);
                        String Title_content = membersendname + "\n" + mDescriptionText.getText().toString();
                        intent.putExtra(getString(R.string.alert_title), Title_content);


                        // The reminder id is the request code, so with FLAG_UPDATE_CURRENT a later
                        // save of the same reminder and type reuses this PendingIntent and set()
                        // replaces its pending alarm rather than adding one; a non-numeric id
                        // throws NumberFormatException here.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(updatereminder.this, Integer.parseInt(reportid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // RTC_WAKEUP fires at the wall-clock instant and wakes the device if it is
                        // asleep.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);


                        values.put("time", format);
                        values.put("date", dates);

                    } else if (notetype.equals("Notify")) {
                        final Calendar dates = Calendar.getInstance();
                        dates.clear();

                        dates.set(Calendar.MONTH, Smonth);
                        dates.set(Calendar.DAY_OF_MONTH, Sday);
                        dates.set(Calendar.YEAR, Syear);
                        dates.set(Calendar.HOUR, Shour);
                        dates.set(Calendar.MINUTE, Sminute);
                        dates.set(Calendar.SECOND, 0);
                        String format = new SimpleDateFormat(getString(R.string.hour_minutes)).format(new Date(dates.getTimeInMillis()));
                        String dbdate = new SimpleDateFormat(getString(R.string.dateformate)).format(new Date(dates.getTimeInMillis()));
                        System.out.println("@@@@@@@@@@@@@@@@@@@@@calget" + dates.getTimeInMillis());

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // The Notify path targets NotificationManager2 and passes title and
                        // description as separate extras, unlike the Alert path.
                        Intent intent = new Intent(updatereminder.this, NotificationManager2.class);
                        String Title_content = membersendname;
                        String content = mDescriptionText.getText().toString();
                        intent.putExtra(getString(R.string.alert_title), Title_content);
                        intent.putExtra(getString(R.string.alert_content), content);


                        PendingIntent pendingIntent = PendingIntent.getBroadcast(updatereminder.this, Integer.parseInt(reportid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, dates.getTimeInMillis(), pendingIntent);

                        values.put("time", format);
                        values.put("date", dbdate);


                    }

                    System.out.println("@@@@@@@@@@@@@@@@@@@@@@Vvv" + values);

                    // The row whose _id equals reportid is updated first, and the upload is
                    // started afterwards, so the local change is kept whatever the server replies.
                    db.update("tasks", values, "_id=?", new String[]{String.valueOf(reportid)});
                    new UploadFileToServer().execute();
                } else {
                    Toast.makeText(updatereminder.this, R.string.seletdatetime, Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    @Override
    protected void onDestroy() {
        // Closes the database helper created in onCreate before the activity goes away.
        mDbHelper.close();
        super.onDestroy();
    }

    /**
     * Sends the updated reminder to the server
     */

    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // A horizontal 0 to 100 dialog that cannot be cancelled, so the user waits until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(updatereminder.this);
            progressDialog.setTitle(R.string.Pleasewait);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Receives the percentages published by the entity's transferred callback during the
            // upload.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;
            // Reset to 0 so that a failed request leaves a non-200 code and onPostExecute shows
            // the error toast.
            statusCode = 0;
            HttpClient httpclient = new DefaultHttpClient();


            // The reminder id is the last path segment of the update endpoint, and the stored
            // token is sent with the Token scheme.
            HttpPut httpPut = new HttpPut("https://reminders.example:8084/api/reminder/update/" + reportid + "/");
            httpPut.setHeader("Authorization", "Token " + token);
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Converts bytes sent into a percentage of totalSize; for example
                                // 512 of 2048 bytes gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                // Three text parts go to the server: start_date from datevalue, start_time from
                // the Time's text, and desc encoded as UTF-8.
                entity.addPart("start_date", new StringBody(datevalue));
                entity.addPart("start_time", new StringBody(String.valueOf(timeValue)));
                entity.addPart("desc", new StringBody(mDescriptionText.getText().toString(), Charset.forName("UTF-8")));
                // The size is measured after every part is added and before sending, so the
                // progress callback has its denominator in place.
                totalSize = entity.getContentLength();

                httpPut.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httpPut);
                HttpEntity r_entity = response.getEntity();

                // The status code is stored in the field for onPostExecute, and the body is read
                // as a string for logging.
                statusCode = response.getStatusLine().getStatusCode();
                // Server response
                responseString = EntityUtils.toString(r_entity);

            } catch (ClientProtocolException e) {
                // On a protocol or I/O failure the exception text becomes the result and
                // statusCode stays 0.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // A new client is made for each upload, and its connection manager is shut down
                // whether the call succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {


            System.out.println("Response from server: " + result);
            progressDialog.dismiss();
            // Any status other than 200, including 0 after an exception, shows the error toast and
            // returns early, so the form keeps its contents.
            if (statusCode != 200) {
                Toast.makeText(updatereminder.this, R.string.ISE, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(updatereminder.this, R.string.reminderset, Toast.LENGTH_SHORT).show();
            // On success the picker labels and the description field are cleared after the
            // confirmation toast.
            btndatepicker.setContentText("", null);
            btntimepicker.setContentText("", null);
            mDescriptionText.setText("");

            super.onPostExecute(result);
        }

    }

}
