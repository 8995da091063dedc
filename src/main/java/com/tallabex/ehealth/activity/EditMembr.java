/*
 * Lets the user edit one family member's health profile and saves it back with a single multipart
 * HTTP PUT. onCreate fills every view from the launching intent's string extras, treating the text
 * "null" as no value. It then wires listeners: height and weight edits recompute BMI and its
 * category, the date picker fills the birth date and age, and a tap on the photo starts a picker
 * whose returned path is kept in filePath. The save button maps the gender radio and the condition
 * check boxes into fields and starts UploadFileToServer, which reads every view, sends the form
 * and, on HTTP 200 only, finishes with RESULT_OK.
 */
package com.tallabex.ehealth.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.commonutils.AndroidMultiPartEntity;
import com.tallabex.ehealth.commonutils.FontManager;
import com.tallabex.ehealth.commonutils.PrefUtils;
import com.tallabex.ehealth.entitymime.MultipartEntity;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one member, chosen by the "memberid" extra. The launching intent must carry every
 * extra read in onCreate, because each one is dereferenced with equals and a missing key would
 * throw before the screen is built.
 */
public class EditMembr extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so one pair is shared by every instance of this screen; onCreate overwrites both
     * from the clock each time it runs.
     */
    static int hour, min;
    Spinner spinnerTobType, spinnerSmoType, spinnerDietType, spinnerAlType;
    Spinner lastimmune, edblood;
    /**
     * slanguage is the numeric language code put into the upload URL path. strdie, strtob, strsmo
     * and stralco keep the raw stored values from the extras until checkboc turns them into
     * spinner positions.
     */
    String slanguage, strdie, strtob, strsmo, stralco;
    Calendar c;
    TextView eddob, tvToolbarMenu, tvToolName;
    Time timeValue;
    /**
     * The date on which onCreate ran, with month zero-based as Calendar gives it. It is used only
     * as the date picker's starting date, not the member's saved birth date.
     */
    int day, month, year;
    Toolbar toolbar;
    EditText edage, edheight, edweight, edbp, edbmi, edinsurance, edpolicy, edpno, edpperiod, edallergy, edpcp, edAbout, edpcpCNO, edothers, edidealweight, edbmiCat;
    View viewother;
    CheckBox ch, ch1, ch2, ch3, ch4, ch5, ch6, ch7;
    /**
     * Each holds either its condition's label or a single space. The save click sets them and the
     * upload sends each as its own part, so every condition part always has a value.
     */
    String ckhri, ckdis, ckcan, ckoth, ckthy, ckhyp, ckarth, ckstr;
    private RadioButton radioGenderButton;
    private RadioGroup radioGroupId;
    private RadioButton radio_male, radio_female, radio_other;
    private ProgressDialog progressDialog;
    /**
     * Request code passed to startActivityForResult for the photo picker and checked again in
     * onActivityResult, so only that picker's result changes filePath.
     */
    private int PICK_IMAGE_REQUEST = 1;
    ImageView dprofile;
    /**
     * gendr becomes "M", "F" or "o" on each save click. serUserId and token come from preferences,
     * and memberid comes from the intent; all three are used to build each request.
     */
    String gendr, serUserId, memberid, token;
    EditText edFirstName;
    private MultipartEntity reqEntity;
    /**
     * Stays null until the photo picker returns a path. Null makes the upload take the branch with
     * no file part.
     */
    private String filePath = null;
    /**
     * Byte length of the multipart body. It is set just before the request is sent so the progress
     * listener can turn byte counts into a percentage.
     */
    long totalSize = 0;
    SimpleDateFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvToolbarMenu = (TextView) findViewById(R.id.tvToolbarMenu);
        tvToolName = (TextView) findViewById(R.id.tvToolName);

        Typeface font = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(tvToolbarMenu, font);
        tvToolbarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvToolName.setText(R.string.editmember);
        serUserId = PrefUtils.getFromPrefs(EditMembr.this, "__USERIDServer__", null);
        // The stored value is sent as "Token <value>" in the Authorization header of each request
        // made from this screen.
        token = PrefUtils.getFromPrefs(EditMembr.this, "PRIVACY", null);

        final Bundle extras = getIntent().getExtras();
        // Identifies the member being edited; it becomes a segment of the PUT URL.
        memberid = extras.getString("memberid");

        // One snapshot of the current time feeds every date and time field below, so they all
        // describe the same moment.
        c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        serUserId = PrefUtils.getFromPrefs(EditMembr.this, "__USERIDServer__", null);
        // The stored language code picks the number sent in the upload URL: "hi" gives "2", "es"
        // gives "3" and any other code gives "1".
        String lan = PrefUtils.getFromPrefs(EditMembr.this, "COMPATITION", null);
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@lan" + lan);
        if (lan.equals("hi")) {
            slanguage = "2";
        } else if (lan.equals("es")) {
            slanguage = "3";
        } else {
            slanguage = "1";
        }
        ch = (CheckBox) findViewById(R.id.checkBox);
        ch1 = (CheckBox) findViewById(R.id.checkBox2);
        ch2 = (CheckBox) findViewById(R.id.checkBox3);
        ch3 = (CheckBox) findViewById(R.id.checkBox4);
        ch4 = (CheckBox) findViewById(R.id.checkBox5);
        ch5 = (CheckBox) findViewById(R.id.checkBox6);
        ch6 = (CheckBox) findViewById(R.id.checkBox7);
        ch7 = (CheckBox) findViewById(R.id.checkBox8);
        spinnerTobType = (Spinner) findViewById(R.id.spinnerTobType);
        spinnerSmoType = (Spinner) findViewById(R.id.spinnerSmoType);
        spinnerDietType = (Spinner) findViewById(R.id.spinnerDietType);
        spinnerAlType = (Spinner) findViewById(R.id.spinnerAlType);
        radioGroupId = (RadioGroup) findViewById(R.id.radioGenderGroup);
        radio_male = (RadioButton) findViewById(R.id.radio_male);
        radio_female = (RadioButton) findViewById(R.id.radio_female);
        radio_other = (RadioButton) findViewById(R.id.radio_other);

        Button btnnext = (Button) findViewById(R.id.btnmember);
        edFirstName = (EditText) findViewById(R.id.edFirstName);
        edidealweight = (EditText) findViewById(R.id.edidealweight);
        edbmiCat = (EditText) findViewById(R.id.edbmiCat);
        edpcpCNO = (EditText) findViewById(R.id.edpcpCNO);
        edothers = (EditText) findViewById(R.id.edothers);
        viewother = findViewById(R.id.viewother);
        eddob = (TextView) findViewById(R.id.eddob);
        edage = (EditText) findViewById(R.id.edage);
        edheight = (EditText) findViewById(R.id.edheight);
        edweight = (EditText) findViewById(R.id.edweight);
        edbp = (EditText) findViewById(R.id.edbp);
        edbmi = (EditText) findViewById(R.id.edbmi);
        edinsurance = (EditText) findViewById(R.id.edinsurance);
        edpolicy = (EditText) findViewById(R.id.edpolicy);
        edpno = (EditText) findViewById(R.id.edpno);
        edpperiod = (EditText) findViewById(R.id.edpperiod);
        edallergy = (EditText) findViewById(R.id.edallergy);
        edblood = (Spinner) findViewById(R.id.edblood);
        lastimmune = (Spinner) findViewById(R.id.lastimmune);
        edpcp = (EditText) findViewById(R.id.edpcp);
        edAbout = (EditText) findViewById(R.id.edAbout);
        dprofile = (ImageView) findViewById(R.id.dprofile);
        // Opens the photo picker for a result; the chosen file path comes back through
        // onActivityResult.
        dprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditMembr.this, ImageChangeProfileNO.class);
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });
        eddob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date from the onCreate snapshot, not on the birth
                // date already shown in eddob.
                DatePickerDialog datePickerDialog = new DatePickerDialog(EditMembr.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                try {
                                    SimpleDateFormat sdf;
                                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    // Month is zero-based from the picker, hence the +1. The parts
                                    // are not zero-padded, so month 3 and day 5 give "-3-5";
                                    // parsing and formatting again with yyyy-MM-dd turns them into
                                    // "-03-05". If anything throws, eddob and the age are left as
                                    // they were.
                                    String string = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                    Date d = sdf.parse(string);
                                    eddob.setText(sdf.format(d));
                                    // getAge writes the age into edage itself. It takes the same
                                    // zero-based month the picker delivered, matching Calendar's
                                    // months.
                                    getAge(year, monthOfYear, dayOfMonth);
                                } catch (Exception e) {

                                }
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });
        // Save: reads the gender and condition flags into fields, checks the name, then starts the
        // upload. Nothing is sent while the name check fails.
        btnnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The gender code depends on the checked button's visible text: "Male" gives "M",
                // "Female" gives "F" and any other text gives "o". The same codes are read back
                // from the "gender" extra further down.
                int selectedId = radioGroupId.getCheckedRadioButtonId();
                radioGenderButton = (RadioButton) findViewById(selectedId);
                gendr = radioGenderButton.getText().toString();
                if (gendr.equals("Male")) {
                    gendr = "M";
                } else if (gendr.equals("Female")) {
                    gendr = "F";
                } else {
                    gendr = "o";
                }
                // A name that is empty or shorter than three characters blocks the save with a
                // toast; "Al" is rejected, "Ali" is accepted.
                if (edFirstName.getText().toString().equals("") || edFirstName.getText().toString().length() < 3) {
                    Toast.makeText(EditMembr.this, R.string.Nreq, Toast.LENGTH_SHORT).show();
                } else {
                    // The labels written here are the exact strings that the loading code below
                    // compares against, so a saved condition is checked again the next time the
                    // screen opens. ch6 is not read here; its text goes out as the "other" part
                    // instead.
                    if (ch.isChecked()) {
                        ckhri = "Heart Related Issue";
                    } else {
                        ckhri = " ";
                    }
                    if (ch1.isChecked()) {
                        ckdis = "Diabetes";
                    } else {
                        ckdis = " ";
                    }
                    if (ch2.isChecked()) {
                        ckcan = "Cancer";
                    } else {
                        ckcan = " ";
                    }
                    if (ch3.isChecked()) {
                        ckthy = "Thyroid";
                    } else {
                        ckthy = " ";
                    }
                    if (ch4.isChecked()) {
                        ckhyp = "Hypertension";
                    } else {
                        ckhyp = " ";
                    }
                    if (ch5.isChecked()) {
                        ckarth = "Arthritis";
                    } else {
                        ckarth = " ";
                    }
                    if (ch7.isChecked()) {
                        ckstr = "Stroke";
                    } else {
                        ckstr = " ";
                    }
                    System.out.println("@@@@@@@@@@@@@@@@@@@@@@" + filePath);
                    // filePath is handed over as it stands, so the upload includes a picture part
                    // only if the picker returned a path earlier.
                    new UploadFileToServer(filePath).execute();
                }
            }
        });

        // The server's missing values arrive as the literal text "null". Each such field keeps its
        // layout default instead of showing the word.
        if (!extras.getString("name").equals("null")) {
            edFirstName.setText(extras.getString("name"));
        }
        if (!extras.getString("dob").equals("null")) {
            eddob.setText(extras.getString("dob"));
        }
        if (!extras.getString("age").equals("null")) {
            edage.setText(extras.getString("age"));
        }
        if (!extras.getString("height").equals("null")) {
            edheight.setText(extras.getString("height"));
        }
        if (!extras.getString("weight").equals("null")) {
            edweight.setText(extras.getString("weight"));
        }
        if (!extras.getString("bp").equals("null")) {
            edbp.setText(extras.getString("bp"));
        }
        if (!extras.getString("bmi").equals("null")) {
            edbmi.setText(extras.getString("bmi"));
        }
        if (!extras.getString("ideal").equals("null")) {
            edidealweight.setText(extras.getString("ideal"));
        }
        if (!extras.getString("insurance_company").equals("null")) {
            edinsurance.setText(extras.getString("insurance_company"));
        }
        if (!extras.getString("policy_limit").equals("null")) {
            edpolicy.setText(extras.getString("policy_limit"));
        }
        if (!extras.getString("policy_no").equals("null")) {
            edpno.setText(extras.getString("policy_no"));
        }
        if (!extras.getString("policy_period").equals("null")) {
            edpperiod.setText(extras.getString("policy_period"));
        }
        if (!extras.getString("allergies").equals("null")) {
            edallergy.setText(extras.getString("allergies"));
        }
        // edpcp is filled from "pcp" here and again from "pcpn" below; when both are present, the
        // later "pcpn" value is the one shown.
        if (!extras.getString("pcp").equals("null")) {
            edpcp.setText(extras.getString("pcp"));
        }
        // Codes match those produced by the save click; any other value leaves the radio group as
        // the layout sets it.
        if (extras.getString("gender").equals("F")) {
            radio_female.setChecked(true);
        } else if (extras.getString("gender").equals("M")) {
            radio_male.setChecked(true);
        } else if (extras.getString("gender").equals("o")) {
            radio_other.setChecked(true);
        }
        if (!extras.getString("desc").equals("null")) {
            edAbout.setText(extras.getString("desc"));
        }
        if (!extras.getString("bmi_category").equals("null")) {
            edbmiCat.setText(extras.getString("bmi_category"));
        }
        if (!extras.getString("pcpn").equals("null")) {
            edpcp.setText(extras.getString("pcpn"));
        }
        if (!extras.getString("pcpcn").equals("null")) {
            edpcpCNO.setText(extras.getString("pcpcn"));
        }
        // A box is checked only when its extra equals the exact label the save click sends. Any
        // other text, including the single space sent for an unchecked box, leaves it unchecked.
        if (!extras.getString("heart").equals("null")) {
            if (extras.getString("heart").equals("Heart Related Issue")) {
                ch.setChecked(true);
            }
        }
        if (!extras.getString("diabetes1").equals("null")) {
            if (extras.getString("diabetes1").equals("Diabetes")) {
                ch1.setChecked(true);
            }
        }
        if (!extras.getString("hypertension").equals("null")) {
            if (extras.getString("hypertension").equals("Hypertension")) {
                ch4.setChecked(true);
            }
        }
        if (!extras.getString("cancer1").equals("null")) {
            if (extras.getString("cancer1").equals("Cancer")) {
                ch2.setChecked(true);
            }
        }
        if (!extras.getString("stroke").equals("null")) {
            if (extras.getString("stroke").equals("Stroke")) {
                ch7.setChecked(true);
            }
        }
        if (!extras.getString("thyroid1").equals("null")) {
            if (extras.getString("thyroid1").equals("Thyroid")) {
                ch3.setChecked(true);
            }
        }
        if (!extras.getString("arthritis").equals("null")) {
            if (extras.getString("arthritis").equals("Arthritis")) {
                ch5.setChecked(true);
            }
        }
        // ch6 has no label of its own: any non-empty "other" text checks it and reveals the text
        // field with its divider.
        if (!extras.getString("other").equals("null")) {
            if (!TextUtils.isEmpty(extras.getString("other"))) {
                ch6.setChecked(true);
                edothers.setText(extras.getString("other"));
                edothers.setVisibility(View.VISIBLE);
                viewother.setVisibility(View.VISIBLE);
            }
        }
        if (!extras.getString("fh").equals("null")) {

        }
        // The "pic" extra is treated as a location Picasso can load directly into the avatar view.
        if (!extras.getString("pic").equals("null")) {
            Picasso.with(EditMembr.this)
                    .load(extras.getString("pic"))
                    .into(dprofile);
        }

        // Height and weight both call calculateBMI on every keystroke, so BMI and its category
        // follow whichever field changes last.
        edheight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                calculateBMI();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edweight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                calculateBMI();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Unchecking clears the text as well as hiding it, so the upload then sends an empty
        // "other" part.
        ch6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ch6.isChecked()) {
                    edothers.setVisibility(View.VISIBLE);
                    viewother.setVisibility(View.VISIBLE);
                } else {
                    edothers.setText("");
                    edothers.setVisibility(View.GONE);
                    viewother.setVisibility(View.GONE);
                }
            }
        });
        // The immunization and blood type spinners show their selected text as a toast each time a
        // selection is made.
        ArrayAdapter<CharSequence> adapterspi = ArrayAdapter.createFromResource(this,
                R.array.immune_type, R.layout.simple_spinner_item1);
        adapterspi.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        lastimmune.setAdapter(adapterspi);
        lastimmune.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = lastimmune.getSelectedItem().toString();
                Toast.makeText(getApplicationContext(),selectedItem,Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
                R.array.blood_type, R.layout.simple_spinner_item1);
        adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        edblood.setAdapter(adapter1);
        edblood.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedItem = edblood.getSelectedItem().toString();
                Toast.makeText(getApplicationContext(), selectedItem, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.tob_type, R.layout.simple_spinner_item1);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinnerTobType.setAdapter(adapter);
        spinnerTobType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = spinnerTobType.getSelectedItem().toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The smoking spinner reuses the tob_type array, so both spinners offer the same options
        // and checkboc maps both with the same Yes, No and Former positions.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.tob_type, R.layout.simple_spinner_item1);
        adapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinnerSmoType.setAdapter(adapter2);
        spinnerSmoType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = spinnerSmoType.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this,
                R.array.diet_type, R.layout.simple_spinner_item1);
        adapter3.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinnerDietType.setAdapter(adapter3);
        spinnerDietType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = spinnerDietType.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this,
                R.array.Alcohol_type, R.layout.simple_spinner_item1);
        adapter4.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinnerAlType.setAdapter(adapter4);
        spinnerAlType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = spinnerAlType.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Raw values kept for checkboc. It runs only after every adapter is attached, because
        // setSelection needs the items to be present.
        stralco = extras.getString("alcohol");
        strsmo = extras.getString("sh");
        strdie = extras.getString("diet");
        strtob = extras.getString("tobacco_use");
        if (!extras.getString("blood_type").equals("null")) {
            if (extras.getString("blood_type") != null) {
                // getPosition finds the entry by exact text, so the stored blood type must match
                // an entry of the blood_type array to be selected.
                int spinnerPosition = adapter1.getPosition(extras.getString("blood_type"));
                edblood.setSelection(spinnerPosition);
            }
        }
        if (!extras.getString("immunization").equals("null")) {
            if (extras.getString("immunization") != null) {
                int spinnerPosition = adapterspi.getPosition(extras.getString("immunization"));
                lastimmune.setSelection(spinnerPosition);
            }
        }
        // Must stay after all setAdapter calls above; choosing a position on a spinner without its
        // adapter would not select the intended item.
        checkboc();
    }

    /**
     * Maps each stored text value to a fixed spinner index. The indices must follow the entry
     * order of the tob_type, Alcohol_type and diet_type arrays. A null, empty or unknown value
     * leaves that spinner on the item it already shows.
     */
    private void checkboc() {
        if (!TextUtils.isEmpty(strtob)) {
            if (strtob.equals("Yes")) {
                spinnerTobType.setSelection(0);
            }
            if (strtob.equals("No")) {
                spinnerTobType.setSelection(1);
            }
            if (strtob.equals("Former")) {
                spinnerTobType.setSelection(2);
            }
        }
        if (!TextUtils.isEmpty(strsmo)) {
            if (strsmo.equals("Yes")) {
                spinnerSmoType.setSelection(0);
            }
            if (strsmo.equals("No")) {
                spinnerSmoType.setSelection(1);
            }
            if (strsmo.equals("Former")) {
                spinnerSmoType.setSelection(2);
            }
        }
        if (!TextUtils.isEmpty(stralco)) {
            if (stralco.equals("Once a Day")) {
                spinnerAlType.setSelection(0);
            }
            if (stralco.equals("Once a Week")) {
                spinnerAlType.setSelection(1);
            }
            if (stralco.equals("Once a Month")) {
                spinnerAlType.setSelection(2);
            }
            if (stralco.equals("Occasionally")) {
                spinnerAlType.setSelection(3);
            }
            if (stralco.equals("Socially")) {
                spinnerAlType.setSelection(4);
            }
        }
        if (!TextUtils.isEmpty(strdie)) {
            if (strdie.equals("Vegetarian")) {
                spinnerDietType.setSelection(0);
            }
            if (strdie.equals("Non-Vegetarian")) {
                spinnerDietType.setSelection(1);
            }
            if (strdie.equals("Vegan")) {
                spinnerDietType.setSelection(2);
            }
            if (strdie.equals("Ketogenic")) {
                spinnerDietType.setSelection(3);
            }
            if (strdie.equals("Atkins")) {
                spinnerDietType.setSelection(4);
            }
        }
    }

    /**
     * Runs only when both fields hold text. For 170 and 65, height becomes 1.7 m, its square is
     * about 2.89, and BMI is about 22.49, which displayBMI labels normal.
     */
    private void calculateBMI() {
        String heightString = edheight.getText().toString();
        String weightString = edweight.getText().toString();
        if (((heightString != null) && !"".equals(heightString)) &&
                ((weightString != null) && !"".equals(weightString))) {
            // height is entered in centimetres
            try {
                // Dividing by 100 turns the typed centimetres into metres, because the BMI formula
                // uses metres: 170 becomes 1.7.
                float heightValue = Float.parseFloat(heightString) / 100;
                float weightValue = Float.parseFloat(weightString);
                float bmi = weightValue / (heightValue * heightValue);
                // Float division by a zero height gives infinity or NaN rather than an exception,
                // so this check is what keeps a zero or negative height from reaching the display.
                if (heightValue > 0) displayBMI(bmi);
            } catch (NumberFormatException e) {
                // a figure still being typed, such as ".", gives no BMI yet
            }
        }
    }

    /**
     * Each band includes its upper bound: 18.5 is underweight, 18.6 is normal, 25 is normal, 25.1
     * is overweight, and anything above 40 is obese class III. The BMI is written unrounded, with
     * whatever digits String.valueOf produces.
     */
    private void displayBMI(float bmi) {
        String bmiLabel = "";

        if (Float.compare(bmi, 15f) <= 0) {
            bmiLabel = getString(R.string.very_severely_underweight);
        } else if (Float.compare(bmi, 15f) > 0 && Float.compare(bmi, 16f) <= 0) {
            bmiLabel = getString(R.string.severely_underweight);
        } else if (Float.compare(bmi, 16f) > 0 && Float.compare(bmi, 18.5f) <= 0) {
            bmiLabel = getString(R.string.underweight);
        } else if (Float.compare(bmi, 18.5f) > 0 && Float.compare(bmi, 25f) <= 0) {
            bmiLabel = getString(R.string.normal);
        } else if (Float.compare(bmi, 25f) > 0 && Float.compare(bmi, 30f) <= 0) {
            bmiLabel = getString(R.string.overweight);
        } else if (Float.compare(bmi, 30f) > 0 && Float.compare(bmi, 35f) <= 0) {
            bmiLabel = getString(R.string.obese_class_i);
        } else if (Float.compare(bmi, 35f) > 0 && Float.compare(bmi, 40f) <= 0) {
            bmiLabel = getString(R.string.obese_class_ii);
        } else {
            bmiLabel = getString(R.string.obese_class_iii);
        }
        String bmiValue = String.valueOf(bmi);
        edbmi.setText(bmiValue);
        edbmiCat.setText(bmiLabel);
    }

    /**
     * Starts from the difference in calendar years, then takes one off when this year's birthday
     * has not yet come. The caller relies on the side effect of writing edage.
     */
    private String getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dob.set(year, month, day);
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Someone born on 10 March is still one year short of the plain year difference on 9
        // March, so the count drops by one; on 10 March it stays.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
            && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        String ageS = String.valueOf(age);
        edage.setText(ageS);
        return ageS;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful photo pick counts. The picker returns a local file path under
        // "editTextValue", which is kept for the upload and previewed at once from that file.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            filePath = data.getStringExtra("editTextValue");
            System.out.println("##$$$$$$$$$$$$$$$$$$$$$$$" + filePath);
            Picasso.with(EditMembr.this)
                    .load(new File(filePath))
                    .into(dprofile);
        }


    }

    /**
     * Builds form-URL-encoded text from the object's keys, in the order params.keys() returns
     * them. {"name":"A B","age":"30"} becomes "name=A+B&age=30", since URLEncoder turns spaces
     * into "+". Non-string values are encoded through toString.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Sends a smaller set of fields as an encoded form in a PUT to the member URL without the
     * language segment. A blocking progress dialog stays up until onPostExecute.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();


            try {
                dialog = new ProgressDialog(EditMembr.this);
                dialog.setMessage("Loading...");
                dialog.setCancelable(false);

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String doInBackground(String... arg0) {

            try {

                // The member's URL is built from memberid, with a trailing slash after the id.
                URL url = new URL("https://backend.example:8084/api/member/" + memberid + "/");

                JSONObject postDataParams = new JSONObject();

                postDataParams.put("name", edFirstName.getText().toString());
                postDataParams.put("userid", serUserId);
                postDataParams.put("dob", eddob.getText().toString());
                postDataParams.put("age", edage.getText().toString());
                postDataParams.put("height", edheight.getText().toString());
                postDataParams.put("weight", edweight.getText().toString());
                postDataParams.put("bp", edbp.getText().toString());
                postDataParams.put("bmi", edbmi.getText().toString());
                postDataParams.put("insurance_company", edinsurance.getText().toString());
                postDataParams.put("policy_limit", edpolicy.getText().toString());
                postDataParams.put("policy_no", edpno.getText().toString());
                postDataParams.put("policy_period", edpperiod.getText().toString());
                postDataParams.put("allergies", edallergy.getText().toString());
                postDataParams.put("blood_type", edblood.getSelectedItem().toString());
                postDataParams.put("pcp", edpcp.getText().toString());
                postDataParams.put("pic", "");
                // Sends the radio button's visible text rather than the one-letter code. It relies
                // on radioGenderButton having been set by a save click.
                postDataParams.put("gender", radioGenderButton.getText().toString());
                postDataParams.put("desc", edAbout.getText().toString());
                Log.e("params", postDataParams.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Connect and read each give up after 15 seconds; a timeout is caught below and
                // returned as exception text.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Token " + token);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is the form-encoded text from getPostDataString, written in UTF-8 and
                // closed before the status code is read.
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // 200 and 201 are read the same way. The loop breaks after the first line, so only
                // the first line of the response body is returned.
                if (responseCode == 200) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();

                    return sb.toString();
                } else if (responseCode == 201) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();

                    return sb.toString();
                } else {
                    // Any other status comes back as its number in text form, and any exception as
                    // "Exception: " followed by its message.
                    return String.valueOf(responseCode);
                }
            } catch (Exception e) {
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a body that parses as a JSON object opens MainActivity. Status-code text or
            // exception text fails to parse, is printed, and leaves the user on this screen.
            try {
                JSONObject jsonObject = new JSONObject(result);
                System.out.println("#####################aa#########" + jsonObject);
                Intent moveToProfile = new Intent(EditMembr.this, MainActivity.class);
                startActivity(moveToProfile);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Outside the try, so the dialog closes whether or not the result parsed.
            if (dialog != null) {
                dialog.dismiss();
            }

        }
    }

    /**
     * Sends the whole form as multipart data and reports upload progress. The path is fixed when
     * the task is built. statusCode stays 0 until a response arrives, which onPostExecute treats
     * as a failure.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        String path;
        int statusCode;

        UploadFileToServer(String path) {
            super();
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A horizontal bar from 0 to 100 that cannot be cancelled; onProgressUpdate moves it
            // and onPostExecute dismisses it.
            progressDialog = new ProgressDialog(EditMembr.this);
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
            // updating progress bar value
            progressDialog.setProgress(progress[0]);

        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread; the string it returns goes to onPostExecute on the UI
            // thread.
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut("https://backend.example:8084/api/member/" + memberid + "/" + slanguage + "/");
            httpPut.setHeader("Authorization", "Token " + token);
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // num is the bytes written so far and totalSize the whole body, so
                                // 50,000 of 200,000 bytes reports 25. totalSize is set before the
                                // request runs, which is when bytes are counted.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@" + path);
                System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@name: " + edFirstName.getText().toString());
                // Both branches send the same text parts in the same order; the only difference is
                // a leading "pic" file part when a new image was chosen.
                if (path == null) {
                    // Name and most free-text parts are encoded as UTF-8. Parts built without a
                    // charset use StringBody's default.
                    entity.addPart("name", new StringBody(edFirstName.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("userid", new StringBody(serUserId));
                    entity.addPart("dob", new StringBody(eddob.getText().toString()));
                    entity.addPart("age", new StringBody(edage.getText().toString()));
                    entity.addPart("height", new StringBody(edheight.getText().toString()));
                    entity.addPart("weight", new StringBody(edweight.getText().toString()));
                    entity.addPart("bp", new StringBody(edbp.getText().toString()));
                    entity.addPart("bmi", new StringBody(edbmi.getText().toString()));
                    entity.addPart("ideal", new StringBody(edidealweight.getText().toString()));
                    entity.addPart("insurance_company", new StringBody(edinsurance.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("policy_limit", new StringBody(edpolicy.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("policy_no", new StringBody(edpno.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("policy_period", new StringBody(edpperiod.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("allergies", new StringBody(edallergy.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("blood_type", new StringBody(edblood.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("immunization", new StringBody(lastimmune.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("pcp", new StringBody(edpcp.getText().toString(), Charset.forName("UTF-8")));
                    // gendr and the condition fields hold values here because this task is started
                    // only from the save click, after that click has set them.
                    entity.addPart("gender", new StringBody(gendr));
                    entity.addPart("other", new StringBody(edothers.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("arthritis", new StringBody(ckarth));
                    entity.addPart("thyroid1", new StringBody(ckthy));
                    entity.addPart("stroke", new StringBody(ckstr));
                    entity.addPart("cancer1", new StringBody(ckcan));
                    entity.addPart("hypertension", new StringBody(ckhyp));
                    entity.addPart("diabetes1", new StringBody(ckdis));
                    entity.addPart("heart", new StringBody(ckhri));
                    entity.addPart("pcpcn", new StringBody(edpcpCNO.getText().toString(), Charset.forName("UTF-8")));
                    // "pcp" and "pcpn" both carry the text of edpcp, so the two parts always
                    // match.
                    entity.addPart("pcpn", new StringBody(edpcp.getText().toString(), Charset.forName("UTF-8")));
                    // Family history is always sent empty.
                    entity.addPart("fh", new StringBody(""));
                    entity.addPart("diet", new StringBody(spinnerDietType.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("alcohol", new StringBody(spinnerAlType.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("sh", new StringBody(spinnerSmoType.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("tobacco_use", new StringBody(spinnerTobType.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("bmi_category", new StringBody(edbmiCat.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("desc", new StringBody(edAbout.getText().toString(), Charset.forName("UTF-8")));
                } else {
                    File sourceFile = new File(path);
                    entity.addPart("pic", new FileBody(sourceFile));
                    entity.addPart("name", new StringBody(edFirstName.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("userid", new StringBody(serUserId));
                    entity.addPart("dob", new StringBody(eddob.getText().toString()));
                    entity.addPart("age", new StringBody(edage.getText().toString()));
                    entity.addPart("height", new StringBody(edheight.getText().toString()));
                    entity.addPart("weight", new StringBody(edweight.getText().toString()));
                    entity.addPart("bp", new StringBody(edbp.getText().toString()));
                    entity.addPart("bmi", new StringBody(edbmi.getText().toString()));
                    entity.addPart("ideal", new StringBody(edidealweight.getText().toString()));
                    entity.addPart("insurance_company", new StringBody(edinsurance.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("policy_limit", new StringBody(edpolicy.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("policy_no", new StringBody(edpno.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("policy_period", new StringBody(edpperiod.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("allergies", new StringBody(edallergy.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("blood_type", new StringBody(edblood.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("immunization", new StringBody(lastimmune.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("pcp", new StringBody(edpcp.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("gender", new StringBody(gendr));
                    entity.addPart("other", new StringBody(edothers.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("arthritis", new StringBody(ckarth));
                    entity.addPart("thyroid1", new StringBody(ckthy));
                    entity.addPart("stroke", new StringBody(ckstr));
                    entity.addPart("cancer1", new StringBody(ckcan));
                    entity.addPart("hypertension", new StringBody(ckhyp));
                    entity.addPart("diabetes1", new StringBody(ckdis));
                    entity.addPart("heart", new StringBody(ckhri));
                    entity.addPart("pcpcn", new StringBody(edpcpCNO.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("pcpn", new StringBody(edpcp.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("fh", new StringBody(""));
                    entity.addPart("diet", new StringBody(spinnerDietType.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("alcohol", new StringBody(spinnerAlType.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("sh", new StringBody(spinnerSmoType.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("tobacco_use", new StringBody(spinnerTobType.getSelectedItem().toString(), Charset.forName("UTF-8")));
                    entity.addPart("bmi_category", new StringBody(edbmiCat.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("desc", new StringBody(edAbout.getText().toString(), Charset.forName("UTF-8")));
                }
                // Must come before execute so that progress percentages are computed against the
                // real body length.
                totalSize = entity.getContentLength();
                httpPut.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httpPut);
                HttpEntity r_entity = response.getEntity();

                // Read later in onPostExecute to decide success; only 200 counts.
                statusCode = response.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(r_entity);

            } catch (ClientProtocolException e) {
                // On either exception the message becomes the result and statusCode keeps its
                // earlier value, 0 for a new task, so the failure toast is shown.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // In finally, so the client's connections are released whether or not the request
                // succeeded.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            // Logs the raw server reply or exception text before the status decides the outcome.
            Log.e(TAG, "Response from server: " + result);

            progressDialog.dismiss();
            super.onPostExecute(result);
            if (statusCode != 200) {
                // nothing was saved: the edits stay on the screen
                Toast.makeText(EditMembr.this, R.string.ISE, Toast.LENGTH_LONG).show();
                return;
            }
            // On success the calling screen receives RESULT_OK with "ValueUpdated" set to
            // "updated", and this screen closes.
            Toast.makeText(EditMembr.this, R.string.memberupdated, Toast.LENGTH_SHORT).show();
            Intent i = new Intent();
            i.putExtra("ValueUpdated", "updated");
            setResult(RESULT_OK, i);
            finish();
        }

    }
}
